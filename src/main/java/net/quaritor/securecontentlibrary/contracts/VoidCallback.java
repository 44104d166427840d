/*
 * No-argument callback fired when an operation completes.
 */
package net.quaritor.securecontentlibrary.contracts;

public interface VoidCallback {
    void onComplete();
}
