/*
 * OneDrive repository client that uploads local files, lists folders, searches, reads file
 * metadata and opens downloads, each through HTTP requests built by the OneDrive request helpers
 * and factory. Upload is handled here in two steps: create an upload session, then PUT the file to
 * the session's URL. Folder fetch, search, metadata and download opening are handed to an
 * HttpModuleHelper built in the constructor around the same client, guard and network checker. Two
 * calls carry state from an earlier call: search reads the listener from setListener, and listing
 * uses the context set on listRequestHelper just before.
 */
package net.quaritor.securecontentlibrary.repository.onedrive;

import android.content.Context;

import com.google.gson.Gson;
import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.entity.FileEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.Map;

import app.remote.model.Repository;

import exceptions.ParserException;

import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;

import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.contracts.ListAndItemListener;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentOperation;
import net.quaritor.securecontentlibrary.models.DownloadContext;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.SearchContext;
import net.quaritor.securecontentlibrary.models.SearchCriteria;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.parser.PathParser;
import net.quaritor.securecontentlibrary.parser.SearchParserProvider;
import net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel.CreateUploadSession;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.NetworkClientUpload;
import net.quaritor.securecontentlibrary.repository.ValidPathContext;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

/**
 * OneDrive (for Business and personal) repository client over Microsoft Graph. Every request
 * carries the repository's bearer token; through the proxy it goes to the proxy URL with the Graph
 * URL in the serverUrl header.
 */
public class OneDriveModule implements RepositoryClient {

    private final NetworkClient httpClient;
    /**
     * Its checkInterrupted throws InterruptedException when the task is cancelled; the upload and
     * listing paths turn that into result code 1413 or rethrow it.
     */
    private final TaskUtils idleGuard;
    private final OneDriveListRequestHelper listRequestHelper;
    private final OneDriveFileRequestHelper fileRequestHelper;
    private final OneDriveRequestFactory requestFactory;
    private final OneDriveSearchRequestHelper searchRequestHelper;
    private final NetworkUtils networkChecker;
    private final HttpModuleHelper helper;

    /**
     * Parser handed to the helper with each search request.
     */
    @Inject
    private SearchParserProvider fileParser;

    /**
     * Sends the upload PUT; it is closed in upload's finally block, on every path, including the
     * early return after a failed session request.
     */
    @Inject
    private NetworkClientUpload uploadClient;

    /**
     * Decides after an upload whether the file is also marked synced and stored locally.
     */
    @Inject
    private PathParser pathParser;

    @Inject
    private ContentDbWrapper storageWriter;

    @Inject
    private FileDao storageReader;

    /**
     * Null until setListener is called; search passes it on as it is.
     */
    private ListAndItemListener listener;

    @Inject
    public OneDriveModule(NetworkClient httpClient, TaskUtils idleGuard, OneDriveListRequestHelper listRequestHelper,
                          OneDriveFileRequestHelper fileRequestHelper, OneDriveRequestFactory requestFactory,
                          OneDriveSearchRequestHelper searchRequestHelper, FileCopier utils, NetworkUtils networkChecker,
                          Context context) {
        this.httpClient = httpClient;
        this.idleGuard = idleGuard;
        this.listRequestHelper = listRequestHelper;
        this.fileRequestHelper = fileRequestHelper;
        this.requestFactory = requestFactory;
        this.searchRequestHelper = searchRequestHelper;
        this.networkChecker = networkChecker;
        // The helper receives the same client, idle guard and network checker instances as this
        // module.
        this.helper = new HttpModuleHelper(httpClient, idleGuard, networkChecker, utils, context, "OneDriveModule");
    }

    /**
     * Creates an upload session for the file's path and sends the whole file to the session's
     * upload URL in one range. The outcome is kept as the result code: 1411 done, 1423 refused
     * token, 1413 interrupted, 1421 offline, 1412 any other failure with the server's reason.
     */
    private ContentCreationContext upload(ContentCreationContext context, RepoFile file, boolean isWriteBack, Object progressListener) {
        try {
            // A cancelled task stops here, before any request, and ends as result code 1413.
            idleGuard.checkInterrupted();
            CloseableHttpResponse sessionResponse = httpClient.execute(requestFactory.createUploadRequest(file));
            int statusCode = sessionResponse.getStatusLine().getStatusCode();
            // Only 200 counts as a created session here; any other status ends the upload before
            // the file is sent.
            if (statusCode != HttpStatus.SC_OK) {
                httpClient.closeConnections();
                if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    context.setResultCode(1423);
                } else {
                    context.setMessage(sessionResponse.getStatusLine().getReasonPhrase());
                    context.setResultCode(1412);
                }
                return context;
            }
            CreateUploadSession session;
            // The finally block closes connections even when Gson fails; that failure reaches the
            // generic catch and gives 1412.
            try {
                session = new Gson().fromJson(new InputStreamReader(sessionResponse.getEntity().getContent()),
                        CreateUploadSession.class);
            } finally {
                httpClient.closeConnections();
            }

            File localFile = new File(file.getLocalPath());
            // A 1000-byte file gives the header "bytes 0-999/1000": the last byte index is length
            // minus one.
            long length = localFile.length();
            Map<String, String> headers = new java.util.HashMap<>();
            headers.put("Content-Range", "bytes 0-" + (length - 1) + "/" + length);
            NetworkRequest request = new NetworkRequest();
            request.setRequestType(HttpMethod.PUT);
            // The PUT goes to the URL the session returned, not to one built by the request
            // factory.
            request.setUrl(session.getUploadUrl());
            request.setHeaders(headers);
            request.setEntity(new FileEntity(localFile));
            // Checked again because the session request may have taken long; the transfer is the
            // costly step.
            idleGuard.checkInterrupted();
            HttpResponse response = uploadClient.execute(request, file);
            statusCode = response.getStatusLine().getStatusCode();
            // Either 201 or 200 is taken as a finished upload.
            if (statusCode == HttpStatus.SC_CREATED || statusCode == HttpStatus.SC_OK) {
                context.setResultCode(1411);
                reportDone(file, isWriteBack, progressListener);
                // Only a name matching the repository's pattern is marked synced, set as the
                // context's content and stored through the content databases.
                if (pathParser.matchesPattern(file.getName(), file.getRepository())) {
                    file.setSynced(true);
                    context.setContentInfo(file);
                    ContentUtils.downloadContent(storageWriter, storageReader, file, true);
                }
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                context.setResultCode(1423);
            } else {
                context.setMessage(response.getStatusLine().getReasonPhrase());
                context.setResultCode(1412);
            }
        } catch (InterruptedIOException | InterruptedException e) {
            Logger.error("[OneDriveModule][contentCreate] exception: " + e);
            context.setResultCode(1413);
        } catch (IOException e) {
            Logger.error("[OneDriveModule][contentCreate] exception: " + e);
            // The network state tells a server or transfer failure (1412) from a lost connection
            // (1421).
            if (networkChecker.isConnected()) {
                context.setResultCode(1412);
            } else {
                context.setResultCode(1421);
            }
        } catch (Exception e) {
            Logger.error("[OneDriveModule][contentCreate] exception: " + e);
            context.setResultCode(1412);
        } finally {
            uploadClient.close();
        }
        return context;
    }

    /**
     * The whole file goes in one request, so its listener hears once, at 100 percent.
     */
    private void reportDone(RepoFile file, boolean isWriteBack, Object progressListener) {
        // Set before the null check, so the file carries the value 100 even when no listener was
        // given.
        file.setDownloadRetries(100);
        if (progressListener == null) {
            return;
        }
        // The flag picks the cast: downloadFile passes true with a ContentUploadListener2,
        // getFileHandle false with a ContentUploadListener; any other pairing fails the cast.
        if (isWriteBack) {
            ((ContentUploadListener2) progressListener).contentUploadProgress(file);
        } else {
            ((ContentUploadListener) progressListener).newContentUploadProgress(file);
        }
    }

    @Override
    public NetworkClient getRepository() {
        return httpClient;
    }

    @Override
    public void setListener(ListAndItemListener listener) {
        // Replaces any earlier listener; the next search reports to this one.
        this.listener = listener;
    }

    /**
     * A null entity gives null and a folder an empty result; a file is asked for on the server.
     */
    @Override
    public ValidPathContext fetchFolder(ContentEntity entity) throws ParserException, InterruptedException {
        // The helper receives the metadata request builder as a method reference and does the
        // request and status handling.
        return helper.fetchFolder(entity, fileRequestHelper::createMetadataRequest);
    }

    @Override
    public ContentCreationContext downloadFile(RepoFile file, ContentUploadListener2 contentUploadListener2)
            throws ParserException, InterruptedException {
        // A null file returns null before any network use.
        if (file == null) {
            return null;
        }
        // Sends the local file as a write-back upload, so progress goes to a
        // ContentUploadListener2.
        return upload(new ContentCreationContext(), file, true, contentUploadListener2);
    }

    /**
     * setListener must have been called first. onListLoaded fires only on 200, onItemChecked for
     * every status.
     */
    @Override
    public void search(Repository repository, SearchCriteria criteria) throws ParserException, InterruptedException, IOException {
        // A fresh context per call, built from the repository and criteria.
        SearchContext searchContext = new SearchContext(repository, criteria);
        idleGuard.checkInterrupted();
        // The search context is set on the helper before createRequest builds the request from the
        // criteria.
        searchRequestHelper.setSearchRequest(searchContext);
        helper.search(searchContext, searchRequestHelper.createRequest(criteria), fileParser, listener);
    }

    /**
     * The status code is the raw HTTP status, or 10101 on cancellation. The entry is set only on 200.
     */
    @Override
    public DownloadResult createFileRequest(RepoFile file, ApplicationState applicationState) throws ParserException {
        return helper.createFileRequest(file, fileRequestHelper::createMetadataRequest, (parent, response) -> {
            // The parser builds the entry from the response; the parent's folder repository id is
            // then copied onto it, so the entry stays tied to the same folder record.
            RepoFile entry = fileRequestHelper.parseResponse(parent, response);
            entry.setFolderRepositoryId(parent.getFolderRepositoryId());
            return entry;
        });
    }

    @Override
    public ContentCreationContext getFileHandle(RepoFile file, ContentUploadListener contentUploadListener)
            throws ParserException, InterruptedException {
        if (file == null) {
            return null;
        }
        // Same upload as downloadFile, but progress goes to a ContentUploadListener.
        return upload(new ContentCreationContext(), file, false, contentUploadListener);
    }

    /**
     * A partial download on disk is resumed from its length with a Range request. 200 and 206
     * succeed: the open response and the client go to the caller, who reads and closes them. Any
     * other status is thrown as a ParserException carrying it.
     */
    @Override
    public DownloadContext getFileAccess(RepoFile file) throws ParserException, InterruptedException {
        // The file's URI is the address passed to the download request factory; a null file gives
        // null.
        return file == null ? null : helper.getFileAccess(file, requestFactory::createDownloadRequest, file.getUri());
    }

    /**
     * Folder listings come through getAccountStatus; nothing asks OneDrive for this.
     */
    @Override
    public ContentOperation getAccountInfo(FolderRequest folderRequest) throws InterruptedException {
        // Always null, with no request made.
        return null;
    }

    /**
     * Lists the folder's children. On 200 the Graph JSON answer is copied to a file that the
     * response hands over; 401 (token refused) is a response that is not done; any other status
     * is an error response with that code, and a failure one with code 5.
     */
    @Override
    public RepoAuthenticationResponse getAccountStatus(FolderRequest folderRequest) throws InterruptedException {
        if (folderRequest == null) {
            return null;
        }
        // Stays null if the task is interrupted before listingResponse runs; the finally block
        // still passes it to fillAuthenticationResponse.
        RepoAuthenticationResponse result = null;
        try {
            idleGuard.checkInterrupted();
            // The request context must be set before createListRequest, which builds the request
            // from it.
            listRequestHelper.setRequestContext(folderRequest);
            NetworkRequest request = listRequestHelper.createListRequest();
            HttpResponse response = httpClient.execute(request);
            // A cancellation during the request is noticed before the response is read.
            idleGuard.checkInterrupted();
            int statusCode = response.getStatusLine().getStatusCode();
            result = helper.listingResponse(listRequestHelper, folderRequest.getRepo(), statusCode, response);
            // On 401 no listing is kept, so the body is read to its end here before the finally
            // block closes connections.
            if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                FileCopier.consume(response.getEntity().getContent());
            }
        } catch (InterruptedException e) {
            // Rethrown, not turned into a failure response, so cancellation reaches the caller;
            // this catch must stay ahead of the generic one.
            throw e;
        } catch (Exception e) {
            // Any other exception, from the request or from reading the response, becomes the
            // helper's failure response.
            result = helper.listingFailure(listRequestHelper, e);
        } finally {
            // Runs on every outcome, including failure responses, so the listing helper completes
            // whichever response was made.
            listRequestHelper.fillAuthenticationResponse(result);
            // Connections are closed after every listing, whether it succeeded, failed or was
            // interrupted.
            httpClient.closeConnections();
        }
        return result;
    }
}
