package listeners;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Progress of the upload of newly created content.
 */
public interface ContentUploadListener {

    void newContentUploadStarted(RepoFile file);

    void newContentUploadProgress(RepoFile file);

    void newContentUploadFailed(RepoFile file, int errorCode, String message);

    void newContentUploadSuccess(RepoFile file);
}
