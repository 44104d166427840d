package upload;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Listener of UploadManager: the result of an upload as a status code, its progress, and a file
 * whose type cannot be handled.
 */
public interface UploadProgressListener {

    void onUploadEvent(int status, RepoFile file);

    void updateProgress(RepoFile file);

    void onFileTypeNotSupportedCallBack(RepoFile file);
}
