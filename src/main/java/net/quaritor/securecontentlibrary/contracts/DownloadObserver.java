/*
 * Observes downloads: one callback serves both completion and failure, passing the progress int
 * and the RepoFile. Unsupported file types and generic Object updates arrive separately.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface DownloadObserver {
    void onDownloadCompleteOrFailure(int downloadProgress, RepoFile repositoryFile);

    void onFileTypeNotSupportedCallBack(RepoFile repositoryFile);

    void update(Object message);

}
