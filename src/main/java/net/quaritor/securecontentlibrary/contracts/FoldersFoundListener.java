/*
 * Delivers the list of Folders a lookup found.
 */
package net.quaritor.securecontentlibrary.contracts;

import java.util.List;

import net.quaritor.securecontentlibrary.models.Folder;

public interface FoldersFoundListener {
    void onFoldersFound(List<Folder> folders);
}
