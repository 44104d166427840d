/*
 * Delivers the list of RepoFiles a lookup found.
 */
package net.quaritor.securecontentlibrary.contracts;

import java.util.List;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FilesFoundListener {
    void onFilesFound(List<RepoFile> repoFiles);
}
