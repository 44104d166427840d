package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Listener for lifecycle events of a file being processed.
 */
public interface FileEventListener {
    /**
     * Called when the file has been opened.
     */
    void onFileOpened(RepoFile file);

    /**
     * Called on file progress updates.
     */
    void onFileProgress(RepoFile file, Integer progress);

    /**
     * Called when the file has been closed.
     */
    void onFileClosed(RepoFile file);
}
