package net.quaritor.securecontentlibrary.contracts;

import java.util.List;

import net.quaritor.securecontentlibrary.models.Folder;

/**
 * Callback used to notify when folder lists are loaded.
 */
public interface FolderListCallback {
    /**
     * Called when folders have been loaded.
     *
     * @param folders list of Folder objects.
     */
    void onFoldersLoaded(List<Folder> folders);
}
