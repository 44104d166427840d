package callbacks;

import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Notified after a file or folder has been deleted.
 */
public interface DeleteCompletedListener {

    void onFileDeleteComplete(RepoFile file);

    void onFolderDeleteComplete(Folder folder);
}
