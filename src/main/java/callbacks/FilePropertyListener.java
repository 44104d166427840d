package callbacks;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Screens that show a file pushed by FilePushManager; called before the file's download starts.
 */
public interface FilePropertyListener {
    void initializeUI(RepoFile file);

    void updateUIOnLatestFileExists(RepoFile file);
}
