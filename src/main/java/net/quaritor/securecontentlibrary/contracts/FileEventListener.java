package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Listener for the request digest's request made for a file.
 */
public interface FileEventListener {
    /**
     * Called when the request digest is ready and the file can go on.
     */
    void onDigestReady(RepoFile file);

    /**
     * Called with the HTTP status when the request digest could not be had.
     */
    void onDigestFailed(RepoFile file, Integer status);

    /**
     * Called when the request digest request starts.
     */
    void onDigestRequestStarted(RepoFile file);
}
