package contentlibrary;

import android.content.Context;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpStatus;

import app.remote.model.Repository;

import exceptions.ParserException;

import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;

import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.ListAndItemListener;
import net.quaritor.securecontentlibrary.contracts.ProgressListener;
import net.quaritor.securecontentlibrary.managers.ContentLibraryServiceManager;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentOperation;
import net.quaritor.securecontentlibrary.models.DownloadContext;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.SearchCriteria;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoDownloadResponse;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.ValidPathContext;

/**
 * Client of the content library that the device-management agent serves. Its items are the files
 * and folders the agent pushes with the configuration (stored by the file push), so a listing asks
 * no server; files come through the agent's content library service, not over HTTP. Nothing is
 * written back to it.
 */
public class ContentLibraryModule implements RepositoryClient {

    private final NetworkClient httpClient;
    private final ContentLibraryServiceManager serviceManager;
    private final Context context;
    private ListAndItemListener listener;

    @Inject
    public ContentLibraryModule(NetworkClient httpClient, ContentLibraryServiceManager serviceManager, Context context) {
        this.httpClient = httpClient;
        this.serviceManager = serviceManager;
        this.context = context;
    }

    @Override
    public NetworkClient getRepository() {
        return httpClient;
    }

    @Override
    public void setListener(ListAndItemListener listener) {
        this.listener = listener;
    }

    /**
     * The items are the agent's, so nothing is checked: a null entity gives null, any other an
     * empty result.
     */
    @Override
    public ValidPathContext fetchFolder(ContentEntity entity) throws ParserException, InterruptedException {
        return entity == null ? null : new ValidPathContext();
    }

    @Override
    public ContentCreationContext downloadFile(RepoFile repoFile, ContentUploadListener2 contentUploadListener2)
            throws ParserException, InterruptedException {
        return null;
    }

    /**
     * The agent offers no search; the listener hears that the search ended with nothing found.
     */
    @Override
    public void search(Repository repository, SearchCriteria criteria) throws ParserException, InterruptedException {
        listener.onItemChecked(repository, HttpStatus.SC_NOT_FOUND);
    }

    /**
     * The stored details of a pushed file are the agent's; the file comes back as it is known.
     */
    @Override
    public DownloadResult createFileRequest(RepoFile file, ApplicationState applicationState) throws ParserException {
        DownloadResult result = new DownloadResult();
        result.setStatusCode(HttpStatus.SC_OK);
        result.setEntry(file);
        return result;
    }

    @Override
    public ContentCreationContext getFileHandle(RepoFile file, ContentUploadListener contentUploadListener)
            throws ParserException, InterruptedException {
        return null;
    }

    /**
     * Asks the agent's service to write the file, by its mapping uri, into its download file from
     * the bytes already held. The context carries no HTTP response: its listener hears the
     * service's progress, which the context keeps below 100 until the service has ended. A service
     * that cannot be reached is error 1001.
     */
    @Override
    public DownloadContext getFileAccess(RepoFile file) throws ParserException, InterruptedException {
        if (file == null) {
            return null;
        }
        final DownloadContext downloadContext = new DownloadContext();
        downloadContext.setContentInfo(file);
        downloadContext.setListener(new ProgressListener() {
            @Override
            public void onStarted() {
                downloadContext.setProgress(0);
            }

            @Override
            public void onProgress(int percentage) {
                downloadContext.setProgress(Math.min(percentage, 99));
            }

            @Override
            public void onFinished() {
                downloadContext.setProgress(100);
            }
        });
        if (!serviceManager.requestDownload(file.getMappingUri(), ContentUtils.getDownloadFile(context, file), downloadContext.getListener())) {
            Logger.error("[ContentLibraryModule][getDownloadContext] content library service not reachable");
            throw new ParserException(1001);
        }
        return downloadContext;
    }

    @Override
    public ContentOperation getAccountInfo(FolderRequest folderRequest) throws InterruptedException {
        return null;
    }

    /**
     * A listing asks no server: the response is done and carries no listing file, so the folder
     * shows the items stored for it.
     */
    @Override
    public RepoAuthenticationResponse getAccountStatus(FolderRequest folderRequest) throws InterruptedException {
        if (folderRequest == null) {
            return null;
        }
        RepoDownloadResponse response = new RepoDownloadResponse();
        response.setFailed(false);
        response.setStatusCode(HttpStatus.SC_OK);
        response.setDone(true);
        response.setRepository(folderRequest.getRepo());
        return response;
    }
}
