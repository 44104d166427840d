package net.quaritor.securecontentlibrary.repository.smb;

import com.google.inject.Inject;

import app.remote.model.Repository;

import exceptions.ParserException;

import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;

import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.ListAndItemListener;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentOperation;
import net.quaritor.securecontentlibrary.models.DownloadContext;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.SearchCriteria;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthErrorResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.ValidPathContext;

/**
 * Client of SMB repositories. No SMB client library is in the build, so a share cannot be
 * reached: every request ends as the failure its caller knows for a server that cannot be
 * reached (listing error 5, download error 1001, upload result 1412, check result 1402).
 */
public class SmbModule implements RepositoryClient {

    private final NetworkClient httpClient;
    private ListAndItemListener listener;

    @Inject
    public SmbModule(NetworkClient httpClient) {
        this.httpClient = httpClient;
    }

    private static void logUnavailable(String operation, Repository repository) {
        Logger.warn("[SmbModule][" + operation + "] no SMB client available for " + (repository == null ? null : repository.getUrl()));
    }

    private ContentCreationContext failUpload(RepoFile file) {
        if (file == null) {
            return null;
        }
        logUnavailable("contentCreate", file.getRepository());
        ContentCreationContext context = new ContentCreationContext();
        context.setBufferSize(1412);
        return context;
    }

    @Override
    public NetworkClient getRepository() {
        return httpClient;
    }

    @Override
    public void setListener(ListAndItemListener listener) {
        this.listener = listener;
    }

    @Override
    public ValidPathContext fetchFolder(ContentEntity entity) throws ParserException, InterruptedException {
        if (entity == null) {
            return null;
        }
        logUnavailable("fetchFolder", entity.getRepository());
        ValidPathContext result = new ValidPathContext();
        result.setStatusCode(1402);
        return result;
    }

    @Override
    public ContentCreationContext downloadFile(RepoFile repoFile, ContentUploadListener2 contentUploadListener2)
            throws ParserException, InterruptedException {
        return failUpload(repoFile);
    }

    /**
     * The listener hears that the search ended without results (503, service unavailable).
     */
    @Override
    public void search(Repository repository, SearchCriteria criteria) throws ParserException, InterruptedException {
        logUnavailable("search", repository);
        listener.onItemChecked(repository, 503);
    }

    @Override
    public DownloadResult createFileRequest(RepoFile file, ApplicationState applicationState) throws ParserException {
        logUnavailable("getFileProp", file == null ? null : file.getRepository());
        throw new ParserException(1001);
    }

    @Override
    public ContentCreationContext getFileHandle(RepoFile file, ContentUploadListener contentUploadListener)
            throws ParserException, InterruptedException {
        return failUpload(file);
    }

    @Override
    public DownloadContext getFileAccess(RepoFile file) throws ParserException, InterruptedException {
        if (file == null) {
            return null;
        }
        logUnavailable("getDownloadContext", file.getRepository());
        throw new ParserException(1001);
    }

    @Override
    public ContentOperation getAccountInfo(FolderRequest folderRequest) throws InterruptedException {
        return null;
    }

    @Override
    public RepoAuthenticationResponse getAccountStatus(FolderRequest folderRequest) throws InterruptedException {
        if (folderRequest == null) {
            return null;
        }
        logUnavailable("list", folderRequest.getRepo());
        RepoAuthErrorResponse response = new RepoAuthErrorResponse();
        response.setFailed(false);
        response.setCode(5);
        response.setRepository(folderRequest.getRepo());
        return response;
    }
}
