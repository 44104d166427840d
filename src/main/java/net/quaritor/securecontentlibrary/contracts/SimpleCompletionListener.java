package net.quaritor.securecontentlibrary.contracts;

/**
 * Generic callback for signaling the completion of a task.
 */
public interface SimpleCompletionListener {
    /**
     * Called when a task has completed.
     */
    void onCompleted();
}
