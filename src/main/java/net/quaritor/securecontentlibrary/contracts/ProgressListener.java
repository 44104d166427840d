package net.quaritor.securecontentlibrary.contracts;

/**
 * Interface to monitor progress-related lifecycle events.
 */
public interface ProgressListener {
    /**
     * Called when a progress operation starts.
     */
    void onStarted();

    /**
     * Called with progress updates.
     *
     * @param percentage progress percentage.
     */
    void onProgress(int percentage);

    /**
     * Called when the operation has finished.
     */
    void onFinished();
}
