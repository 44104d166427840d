package callbacks;

import net.quaritor.securecontentlibrary.tasks.FilePushDownloadTask;

/**
 * Notified by a FilePushDownloadTask when it has handled its folder, so the task group can move on.
 */
public interface TaskGroupCallback {
    void handleTask(FilePushDownloadTask task);
}
