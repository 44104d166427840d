package upload;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Reports of a running upload to UploadManager.
 */
public interface UploadCallback {

    void onUploadUpdate(RepoFile file);

    void onUploadComplete(RepoFile file, int status);

    void onUploadFailure(RepoFile file, int status, int errorCode);
}
