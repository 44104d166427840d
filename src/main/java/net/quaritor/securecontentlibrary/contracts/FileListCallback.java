package net.quaritor.securecontentlibrary.contracts;

import java.util.List;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Callback used to notify when file lists are loaded.
 */
public interface FileListCallback {
    /**
     * Called when files have been loaded.
     *
     * @param files list of RepoFile objects.
     */
    void onFilesLoaded(List<RepoFile> files);
}
