package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Registry to manage listeners for file events.
 */
public interface ListenerRegistry {

    /**
     * Adds a file callback.
     */
    void addFileCallback(FileReadyCallback fileReadyCallback);

    /**
     * Removes a file callback.
     */
    void removeFileCallback(FileReadyCallback fileReadyCallback);

    /**
     * Called when a file has been selected.
     */
    void onFileSelected(RepoFile repoFile);
}
