package net.quaritor.securecontentlibrary.contracts;

/**
 * Simple completion callback.
 */
public interface SimpleCompletionCallback {
    /**
     * Called when the operation completes.
     */
    void onCompleted();
}
