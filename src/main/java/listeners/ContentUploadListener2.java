package listeners;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Progress of the upload of a new version of existing content.
 */
public interface ContentUploadListener2 {

    void contentUploadStarted(RepoFile file);

    void contentUploadProgress(RepoFile file);

    void contentUploadFailed(RepoFile file, int errorCode, String message);

    void contentUploadSuccess(RepoFile file);
}
