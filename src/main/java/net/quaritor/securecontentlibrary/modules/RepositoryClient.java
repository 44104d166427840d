/*
 * Defines the common interface of the repository backends that RepositoryProviderFactory hands
 * out. It covers folder fetch, file download and access, search, file request creation and account
 * queries. Several calls declare InterruptedException, so they can block and be interrupted by the
 * calling thread.
 */
package net.quaritor.securecontentlibrary.modules;

import java.io.IOException;

public interface RepositoryClient {

    // -- Get repository from client
    net.quaritor.securecontentlibrary.repository.NetworkClient getRepository();

    // -- Register the listener for results
    void setListener(net.quaritor.securecontentlibrary.contracts.ListAndItemListener listener);

    /**
     * Resolves a ContentEntity path into a ValidPathContext and may fail with ParserException.
     */
    net.quaritor.securecontentlibrary.repository.ValidPathContext fetchFolder(
            net.quaritor.securecontentlibrary.models.ContentEntity path) throws exceptions.ParserException, InterruptedException;

    net.quaritor.securecontentlibrary.models.ContentCreationContext downloadFile(final net.quaritor.securecontentlibrary.models.RepoFile repoFile,
                                                                             listeners.ContentUploadListener2 contentUploadListener2) throws exceptions.ParserException, InterruptedException;

    /**
     * Returns nothing. SearchModule first registers itself through setListener and takes results
     * through its ListAndItemListener methods. This is the only call here that may also throw
     * IOException.
     */
    void search(app.remote.model.Repository repository, net.quaritor.securecontentlibrary.models.SearchCriteria criteria)
            throws exceptions.ParserException, InterruptedException, IOException;

    /**
     * The only call here that takes ApplicationState and cannot throw InterruptedException.
     */
    net.quaritor.securecontentlibrary.models.DownloadResult createFileRequest(net.quaritor.securecontentlibrary.models.RepoFile itemDetail, net.quaritor.securecontentlibrary.common.ApplicationState applicationState)
            throws exceptions.ParserException;

    /**
     * Returns the same ContentCreationContext type as downloadFile, but takes a
     * ContentUploadListener instead of a ContentUploadListener2.
     */
    net.quaritor.securecontentlibrary.models.ContentCreationContext getFileHandle(
            final net.quaritor.securecontentlibrary.models.RepoFile file, listeners.ContentUploadListener contentUploadListener)
            throws exceptions.ParserException, InterruptedException;

    net.quaritor.securecontentlibrary.models.DownloadContext getFileAccess(net.quaritor.securecontentlibrary.models.RepoFile repoFile) throws exceptions.ParserException, InterruptedException;

    net.quaritor.securecontentlibrary.models.ContentOperation getAccountInfo(net.quaritor.securecontentlibrary.models.FolderRequest folderRequest) throws InterruptedException;

    /**
     * Takes the same FolderRequest as getAccountInfo but returns the repository authentication
     * response instead of a ContentOperation.
     */
    net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse getAccountStatus(net.quaritor.securecontentlibrary.models.FolderRequest folderRequest)
            throws InterruptedException;
}
