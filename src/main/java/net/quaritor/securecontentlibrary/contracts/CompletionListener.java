/*
 * Single no-argument callback fired when some work completes.
 */
package net.quaritor.securecontentlibrary.contracts;

public interface CompletionListener {
    void onCompleted();
}
