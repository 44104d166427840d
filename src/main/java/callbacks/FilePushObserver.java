package callbacks;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Progress of the push of a mandatory folder: onFileReady is called for each file found in it.
 */
public interface FilePushObserver {

    void onStarted();

    void onFailed();

    void onCompleted();

    void onFileReady(RepoFile file);
}
