/*
 * Start, int progress and end signals for an operation.
 */
package net.quaritor.securecontentlibrary.contracts;

public interface StateListener {
    void onStart();
    void onProgress(int value);
    void onEnd();
}
