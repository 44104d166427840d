package net.quaritor.securecontentlibrary.contracts;

import java.io.File;

/**
 * Listener for notifying file download lifecycle.
 */
public interface DownloadListener {
    /**
     * Called when a download starts.
     *
     * @param pathId   unique path or ID of the file.
     * @param progress initial progress.
     */
    void onDownloadStarted(String pathId, Integer progress);

    /**
     * Called when a download completes.
     *
     * @param pathId   unique path or ID of the file.
     * @param progress final progress.
     * @param file     downloaded File object.
     */
    void onDownloadFinished(String pathId, Integer progress, File file);
}
