package net.quaritor.securecontentlibrary.common;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.tasks.DownloadTask;

/**
 * Decides whether a finished download task should report its completion.
 */
public class DownloadTaskUtils {

    private final NetworkUtils networkState;

    @Inject
    public DownloadTaskUtils(NetworkUtils networkState) {
        this.networkState = networkState;
    }

    /**
     * Checks if the `onTaskCompleted` lifecycle method should be called based on the download task's outcome.
     *
     * @param task The download task that has completed.
     * @return `true` if `onTaskCompleted` should be called; otherwise, `false`.
     */
    public boolean shouldCallOnTaskCompleted(DownloadTask task) {
        Logger.debug("[DownloadTaskUtils][checkIfShouldCallOnTaskCompleted] task completed for file :" +
                task.getFileName() + " errorcode :" + task.getErrorCode());

        // Short pause before the network state is checked
        try {
            // Blocks the calling thread for 200 ms, so don't call this on the main thread. An
            // interrupt only shortens the pause; the check still runs.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Logger.error("[DownloadTaskUtils][checkIfShouldCallOnTaskCompleted] exception observed", e);
        }

        // Without a connection the result is false whatever the error code.
        boolean shouldCallOnTaskComplete = false;

        // Only call onTaskCompleted if the network is still connected
        if (networkState.isConnected()) {
            Logger.debug("[DownloadTaskUtils][checkIfShouldCallOnTaskCompleted] network is connected");
            // Error code -2 never reports completion
            if (task.getErrorCode() != -2) {
                shouldCallOnTaskComplete = true;
            }
        }

        return shouldCallOnTaskComplete;
    }
}
