/*
 * One-method callback with no arguments, fired when work is done.
 */
package net.quaritor.securecontentlibrary.contracts;

public interface DoneListener {
    void onDone();
}
