package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Callbacks for delete, open and move events on a repository file.
 */
public interface FileOperationListener2 {

    void onFileDeleted(RepoFile deletedFile);

    void onFileOpened(RepoFile fileOpened);

    void onFileMoved(DigestProperties digestProperties, RepoFile file);

}
