package callbacks;

import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Notified after a file or folder has been renamed.
 */
public interface RenameCompletedListener {

    void onFileRenameCompleted(RepoFile file);

    void onFolderRenameCompleted(Folder folder);
}
