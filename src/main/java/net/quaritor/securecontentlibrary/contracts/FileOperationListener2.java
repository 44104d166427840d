package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Callbacks for the request digest that a file's check-out, check-in or upload waits for: the
 * request started, the digest could not be had, or it is ready.
 */
public interface FileOperationListener2 {

    void onDigestRequestStarted(RepoFile file);

    void onDigestFailed(RepoFile file);

    void onDigestReady(DigestProperties digestProperties, RepoFile file);

}
