/*
 * Delivers results either as files alone or as files and folders in two separate lists.
 */
package net.quaritor.securecontentlibrary.contracts;

import java.util.List;

import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FileListsListener {

    void onFilesResult(List<RepoFile> files);

    void onFilesAndFolders(List<RepoFile> files, List<Folder> folders);
}
