/*
 * Implements the repository client and content transfer operations over the server's _api/web REST
 * endpoints. Each public method gets a NetworkRequest from an injected helper, checks for
 * cancellation through idleGuard, runs the request on the shared httpClient, and turns the HTTP
 * status into a result object, an integer code or listener callbacks. Folder listing and login
 * checks go through requestBuilder, which must be given the FolderRequest via setRequestContext
 * before buildRequest is called. Search results reach the caller only through the listener passed
 * to setListener. Several methods release httpClient connections in finally blocks, while
 * getFileAccess hands its open response to the caller.
 */
package net.quaritor.securecontentlibrary.repository.sharepoint;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import app.remote.model.LoginOption;
import app.remote.model.Repository;

import exceptions.DbOperationException;
import exceptions.ParserException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.regex.Pattern;

import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;

import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.EncryptionUtilities;
import net.quaritor.securecontentlibrary.contracts.ListAndItemListener;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentOperation;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.DownloadContext;
import net.quaritor.securecontentlibrary.models.SearchCriteria;
import net.quaritor.securecontentlibrary.models.SearchContext;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthErrorResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoDownloadResponse;
import net.quaritor.securecontentlibrary.modules.ContentTransferer;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.parser.SearchParserProvider;
import net.quaritor.securecontentlibrary.parser.SharePointJsonParser;
import net.quaritor.securecontentlibrary.parser.search.SearchParser;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.ValidPathContext;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.repository.storage.RequestDigestDao;

import org.json.JSONException;
import org.json.JSONObject;

import contextinfo.RequestContext;

@SuppressWarnings("PMD.ExcessiveImports")
public class SharePointModule implements RepositoryClient, ContentTransferer {

    /**
     * Shared client for every request; getRepository and getFileAccess also hand it out to
     * callers.
     */
    private final NetworkClient httpClient;

    private final FileCopier utils;

    /**
     * Holds the FolderRequest given to setRequestContext, and buildRequest reads it, so each
     * method makes the two calls as a pair and in that order.
     */
    private final SharePointRequestBuilder requestBuilder;

    private final SharePointSearchRequestHelper searchRequestHelper;

    private final SharePointItemRequestHelper itemRequestHelper;

    private SharePointContextInfoRequestHelper contextInfoRequestHelper;

    private SharePointCheckOutRequestHelper checkOutRequestHelper;

    private SharePointUndoCheckOutRequestHelper undoCheckOutRequestHelper;

    private final SharePointCheckInRequestHelper checkInRequestHelper;

    /**
     * Its checkInterrupted throws InterruptedException, which each method either lets propagate or
     * maps to its own status code.
     */
    private final TaskUtils idleGuard;

    private final SourceHelper authHandler;

    /**
     * Also assigned in the constructor; getRepositoryCount stores the parsed context info through
     * it.
     */
    @Inject
    private RequestDigestDao requestDigestDao;

    private final NetworkUtils networkChecker;

    private final AppSettings repoConfig;

    @Inject
    private SearchParserProvider searchParserProvider;

    @Inject
    private RepositoryDao repositoryDao;

    @Inject
    private EncryptionUtilities responseParser;

    @Inject
    private AppStoredPreferences preferences;

    @Inject
    private SharePointJsonParser jsonParser;

    @Inject
    private ContentDbWrapper storageWriter;

    @Inject
    private FileDao storageReader;

    /**
     * Receives search results and the search status; it stays null until setListener is called, so
     * search depends on it being set first.
     */
    private ListAndItemListener listener;

    /**
     * Instantiates a new sharepoint module.
     *
     * @param httpClient             the http client
     * @param idleGuard              the cancellation guard
     * @param requestBuilder         the request builder
     * @param utils                  the utils
     * @param searchRequestHelper         the search request helper
     * @param itemRequestHelper  the item request helper
     * @param contextInfoRequestHelper   the context info request helper
     * @param requestDigestDao        the form digest helper
     * @param checkOutRequestHelper     the checkout request helper
     * @param undoCheckOutRequestHelper     the undo checkout request helper
     * @param checkInRequestHelper     the checkin request helper
     * @param authHandler            the credentials provider
     * @param networkChecker         the connectivity helper
     * @param repoConfig             the application's settings
     */
    @SuppressWarnings("checkstyle:ParameterNumber")
    @Inject
    public SharePointModule(NetworkClient httpClient, TaskUtils idleGuard, SharePointRequestBuilder requestBuilder,
                            FileCopier utils, SharePointSearchRequestHelper searchRequestHelper, SharePointItemRequestHelper itemRequestHelper,
                            SharePointContextInfoRequestHelper contextInfoRequestHelper, RequestDigestDao requestDigestDao,
                            SharePointCheckOutRequestHelper checkOutRequestHelper, SharePointUndoCheckOutRequestHelper undoCheckOutRequestHelper,
                            SharePointCheckInRequestHelper checkInRequestHelper, SourceHelper authHandler, NetworkUtils networkChecker,
                            AppSettings repoConfig) {
        this.httpClient = httpClient;
        this.utils = utils;
        this.requestBuilder = requestBuilder;
        this.searchRequestHelper = searchRequestHelper;
        this.itemRequestHelper = itemRequestHelper;
        this.contextInfoRequestHelper = contextInfoRequestHelper;
        this.checkOutRequestHelper = checkOutRequestHelper;
        this.undoCheckOutRequestHelper = undoCheckOutRequestHelper;
        this.checkInRequestHelper = checkInRequestHelper;
        this.idleGuard = idleGuard;
        this.authHandler = authHandler;
        this.requestDigestDao = requestDigestDao;
        this.networkChecker = networkChecker;
        this.repoConfig = repoConfig;
    }

    /**
     * Rewrites the file's URI, sends a checked-out request and maps the HTTP status into a
     * ValidPathContext: 200 gives 1401, 401 gives 1423 and any other status gives 1402. An
     * IOException gives 1403 while the device is connected and 1421 when it is not, and
     * cancellation gives 1403. A null file returns an empty context with no status set.
     */
    private ValidPathContext mapStatusToResult(RepoFile file) {
        ValidPathContext result = new ValidPathContext();
        if (file != null) {
            try {
                String suffix = file.getRepository().getFilterFromFolder().getTarget();

                // The first occurrence of the filter target in the mapping URI is replaced by '/',
                // and the result is then built into a repository URL. For example, target '/Docs/'
                // turns mapping '/Docs/a.txt' into '/a.txt'.
                UriUtils uriUtils = new UriUtils();

                // The suffix is quoted, so characters such as '.' or '(' in the suffix match
                // literally.
                file.setUri(UrlUtils.buildRepositoryUrl(file.getMappingUri().replaceFirst(Pattern.quote(suffix), "/"), file.getRepository(), uriUtils));

                NetworkRequest request = itemRequestHelper.createCheckedOutRequest(file);

                // The check before executing means a cancelled task sends nothing. The later check
                // after the status mapping turns a late cancellation into 1403 and overwrites the
                // mapped code.
                idleGuard.checkInterrupted();
                final HttpResponse response = httpClient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == HttpStatus.SC_OK) {
                    result.setStatusCode(1401);
                } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    result.setStatusCode(1423);
                } else {
                    result.setStatusCode(1402);
                }
                idleGuard.checkInterrupted();
            } catch (IOException e) {
                if (networkChecker.isConnected()) {
                    result.setStatusCode(1403);
                } else {
                    result.setStatusCode(1421);
                }
            } catch (InterruptedException e) {
                result.setStatusCode(1403);
            } finally {
                // Runs on every path, including the exception paths, so connections are released
                // after each probe.
                httpClient.closeConnections();
            }
        }
        return result;
    }

    /**
     * Folders are not probed: the parent is ignored and an empty context with no status is
     * returned.
     */
    @SuppressWarnings("PMD.UnusedFormalParameter")
    private ValidPathContext createEmptyResult(Folder parent)
            throws ParserException {
        return new ValidPathContext();
    }

    /**
     * Reads the whole upload response body into a string, parses it as JSON and feeds the bytes to
     * jsonParser with item as the parent. The parsed entry takes the folder repository id and
     * entity id of item, is stored on the context and is then passed to
     * ContentUtils.downloadContent. A body that is not JSON throws JSONException, which
     * getFileHandle's generic handler maps to 1412.
     */
    private void populateCreatedItem(ContentCreationContext contentContext,
                                     RepoFile item) throws IOException, JSONException {
        String json = FileCopier.readToString(contentContext.getInputStream());
        JSONObject result = new JSONObject(json);
        // The parser reads the body as re-serialised by JSONObject, not the raw bytes received.
        BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(result.toString().getBytes()));
        jsonParser.setInputStream(stream);
        jsonParser.setParentItem(item);
        jsonParser.parse();

        RepoFile entry = jsonParser.loadItem();
        entry.setFolderRepositoryId(item.getFolderRepositoryId());
        entry.setEntityId(item.getEntityId());

        contentContext.setContentInfo(entry);
        ContentUtils.downloadContent(storageWriter, storageReader, entry, true);
    }

    /**
     * Saves state through updateRepositoryAccessToken and records the user name under the
     * repository id in preferences. Database and interruption errors are only logged, so the
     * caller's result does not change.
     */
    private void markStatus(Repository repo, String state) {
        try {
            repositoryDao.updateRepositoryAccessToken(repo, state, null);
            preferences.setStringValue(repo.getRepositoryId(), repo.getUsername());
        } catch (InterruptedException | DbOperationException e) {
            Logger.logError("[SharePointModule][markStatus] exception observed", e, true);
        }
    }

    @Override
    public NetworkClient getRepository() {
        return httpClient;
    }

    /**
     * Sends a check-out request built from the file and digest and returns only the raw HTTP
     * status. Reading the response and interpreting the code are left to the caller.
     */
    @Override
    public int downloadItem(RepoFile file, DigestProperties digestProperties) throws InterruptedException, IOException {
        NetworkRequest request = checkOutRequestHelper.createCheckOutRequest(file, digestProperties);
        idleGuard.checkInterrupted();

        return httpClient.execute(request).getStatusLine().getStatusCode();
    }

    /**
     * Sends an undo-check-out request for the file and returns the raw HTTP status, with a
     * cancellation check between building and sending.
     */
    @Override
    public int uploadItem(RepoFile uri, DigestProperties attachFile) throws InterruptedException, IOException {
        NetworkRequest request = undoCheckOutRequestHelper.createUndoCheckOutRequest(uri, attachFile);
        idleGuard.checkInterrupted();

        return httpClient.execute(request).getStatusLine().getStatusCode();
    }

    @Override
    public void setListener(ListAndItemListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a check-in request that includes realPath and returns the raw HTTP status.
     */
    @Override
    public int copyItem(RepoFile file, DigestProperties properties, String realPath) throws InterruptedException, IOException {
        NetworkRequest request = checkInRequestHelper.createCheckInRequest(file, properties, realPath);
        idleGuard.checkInterrupted();

        return httpClient.execute(request).getStatusLine().getStatusCode();
    }

    /**
     * Chooses by entity type: a Folder gets an empty context, any other entity is cast to RepoFile
     * and probed through mapStatusToResult, and null gives null.
     */
    @Override
    public ValidPathContext fetchFolder(ContentEntity entity) throws ParserException {
        if (entity != null) {
            if (entity instanceof Folder) {
                return createEmptyResult((Folder) entity);
            } else {
                return mapStatusToResult((RepoFile)entity);
            }
        }
        return null;
    }

    @Override
    public ContentCreationContext downloadFile(RepoFile folder, ContentUploadListener2 listener) throws ParserException, InterruptedException {
        return null;
    }

    /**
     * Builds a search request from the repository and criteria and executes it. On 200 it picks
     * the parser for the repository type, streams the body into it with the search context as
     * callback, and passes the parsed list to onListLoaded. onItemChecked gets the status whatever
     * it is, so a failed search still reports its code. Cancellation and IO errors propagate to
     * the caller.
     */
    @Override
    public void search(Repository repo, SearchCriteria file) throws ParserException, InterruptedException, IOException {
        SearchContext searchContext = new SearchContext(repo, file);
        idleGuard.checkInterrupted();
        // setContext must come before createRequest, because the request is built from that
        // context.
        searchRequestHelper.setContext(searchContext);
        final NetworkRequest request = searchRequestHelper.createRequest();
        final HttpResponse response = httpClient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();

        idleGuard.checkInterrupted();
        if (statusCode == HttpStatus.SC_OK) {
            SearchParser parser = this.searchParserProvider.getParser(repo.getType());
            parser.setInputStream(response.getEntity().getContent());
            parser.setCallback(searchContext);
            List files = parser.parse(repo, true);
            listener.onListLoaded(files);
        }
        listener.onItemChecked(repo, statusCode);
    }

    /**
     * The status code is the raw HTTP status, or 10101 on cancellation. The entry is set only on 200
     * and may be null if parsing yields nothing.
     */
    @Override
    public DownloadResult createFileRequest(RepoFile uri, ApplicationState state) throws ParserException {
        DownloadResult properties = new DownloadResult();
        if (uri != null) {
            try {
                NetworkRequest request;

                request = itemRequestHelper.createCheckedOutRequest(uri);
                idleGuard.checkInterrupted();
                final CloseableHttpResponse response = httpClient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                properties.setStatusCode(statusCode);
                // Only a 200 response is parsed; 401 and other statuses leave the entry null and
                // are only logged.
                if (statusCode == HttpStatus.SC_OK) {
                    RepoFile entry = itemRequestHelper.parseResponse(uri, response);
                    if (entry != null) {
                        entry.setFolderRepositoryId(uri.getFolderRepositoryId());
                        entry.setEntityId(uri.getEntityId());
                    }
                    properties.setEntry(entry);
                } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    Logger.info("[SharePointModule][getFileProp] user unauthorized ");
                } else {
                    Logger.info("[SharePointModule][getFileProp] error while finding properties");
                }
            } catch (IOException e) {
                // Network failures become ParserException with code 1003, after the finally block
                // has released connections.
                throw new ParserException(1003, e);
            } catch (InterruptedException e) {
                properties.setStatusCode(10101);
            } finally {
                httpClient.closeConnections();
            }
            // The second cancellation check runs after the connections are closed and replaces any
            // status with 10101. For example, a 200 with a parsed entry still reports 10101 if the
            // task was cancelled in the meantime, while the entry stays set.
            try {
                idleGuard.checkInterrupted();
            } catch (InterruptedException e) {
                properties.setStatusCode(10101);
            }
        }
        return properties;
    }

    /**
     * The result code carries the outcome, and the reason phrase is kept only for
     * unexpected statuses. A null target gives null.
     */
    @Override
    public ContentCreationContext getFileHandle(RepoFile folder, ContentUploadListener listener)
            throws ParserException, InterruptedException {
        if (folder == null) {
            return null;
        }

        ContentCreationContext context = new ContentCreationContext();
        try {
            // The upload runs through a SharePointUploader built from the target folder and the
            // listener.
            SharePointUploader uploader = new SharePointUploader(folder, listener);
            HttpResponse response = uploader.upload();
            int status = response.getStatusLine().getStatusCode();
            final String content = response.getStatusLine().getReasonPhrase();

            // Both 201 and 200 count as success and give 1411, and a non-null body is parsed into
            // the created item. If that parsing throws, a handler below overrides 1411 with 1412
            // or 1421.
            if ((status == HttpStatus.SC_CREATED) || (status == HttpStatus.SC_OK)) {
                context.setResultCode(1411);
                context.setInputStream(response.getEntity().getContent());
                if (context.getInputStream() != null) {
                    populateCreatedItem(context, folder);
                }
            } else if (status == HttpStatus.SC_UNAUTHORIZED) {
                context.setResultCode(1423);
            } else {
                context.setMessage(content);
                context.setResultCode(1412);
            }

        } catch (InterruptedIOException e) {
            Logger.error("[SharePointModule][contentCreate] exception: " + e);
            context.setResultCode(1413);
        } catch (InterruptedException e) {
            Logger.error("[SharePointModule][contentCreate] exception: " + e);
            context.setResultCode(1413);
        } catch (IOException e) {
            Logger.error("[SharePointModule][contentCreate] exception: " + e);
            if (networkChecker.isConnected()) {
                context.setResultCode(1412);
            } else {
                context.setResultCode(1421);
            }
        } catch (Exception e) {
            Logger.error("[SharePointModule][contentCreate] exception: " + e);
            context.setResultCode(1412);
        }
        return context;
    }

    /**
     * Requests context info for the repository. On 200 Gson deserialises the body into
     * RequestContext, which is stored as the repository's request digest. The raw status is
     * returned whatever it is, and other statuses store nothing.
     */
    @Override
    public int getRepositoryCount(Repository repo) throws InterruptedException, IOException {
        NetworkRequest request = contextInfoRequestHelper.createContextInfoRequest(repo);

        idleGuard.checkInterrupted();

        HttpResponse response = httpClient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {

            Gson gson = new Gson();
            InputStream stream = response.getEntity().getContent();
            JsonReader reader = new JsonReader(new InputStreamReader(stream));
            RequestContext contextInfo = gson.fromJson(reader, RequestContext.class);
            requestDigestDao.insertRequestDigest(contextInfo, repo);
        }

        return statusCode;
    }

    @Override
    public long getItemLength(RepoFile repoFile, DigestProperties digestProperties) throws InterruptedException, IOException {
        return 0L;
    }

    /**
     * Sends a download request. On 200 or 207 it returns a context that holds the still-open
     * response and the shared client, so the caller can stream the body; this method does not
     * close that response. Other statuses close the response and throw ParserException carrying
     * the status, and IO errors throw ParserException 1003.
     */
    @Override
    public DownloadContext getFileAccess(RepoFile fileItem) throws ParserException, InterruptedException {
        if (fileItem == null) {
            return null;
        }
        Logger.info("[SharePointModule][getDownloadContext] : sending request : " + fileItem.getUri());

        DownloadContext context = new DownloadContext();

        try {
            NetworkRequest request = itemRequestHelper.createDownloadRequest(fileItem);
            idleGuard.checkInterrupted();
            CloseableHttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            Logger.info("[SharePointModule][getDownloadContext] statusCode" + statusCode);

            if (statusCode == HttpStatus.SC_MULTI_STATUS || statusCode == HttpStatus.SC_OK) {
                context.setRequest(response);
                context.setRepository(httpClient);
            } else {
                response.close();
                throw new ParserException(statusCode);
            }

        } catch (IOException e) {
            throw new ParserException(1003, e);
        }

        return context;
    }

    /**
     * Lists the folder described by the request and returns a ContentOperation. On 200 the body is
     * copied to a temp file, which is wrapped by buildFileResponse. On 401 an error response is
     * built, and stored credentials are cleared for LDAP login. A null request gives null.
     */
    @Override
    public ContentOperation getAccountInfo(FolderRequest folderRequest) throws InterruptedException {
        if (folderRequest != null) {
            try {
                idleGuard.checkInterrupted();
                // The context must be set before buildRequest, which reads it to form the URL,
                // headers and credentials.
                requestBuilder.setRequestContext(folderRequest);

                NetworkRequest networkRequest = requestBuilder.buildRequest();

                HttpResponse response = httpClient.execute(networkRequest);
                idleGuard.checkInterrupted();

                int statusCode = response.getStatusLine().getStatusCode();
                // Runs for every status before branching, and again with -1 when an IOException is
                // caught.
                requestBuilder.handleResponseCode(statusCode);

                if (statusCode == HttpStatus.SC_OK) {
                    File localFile = requestBuilder.createTempFile(folderRequest.getRepo());
                    idleGuard.checkInterrupted();
                    InputStream inputStream = new BufferedInputStream(response.getEntity().getContent());
                    utils.copyToFile(localFile, inputStream);

                    return requestBuilder.buildFileResponse(localFile);
                } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {

                    final ContentOperation result = requestBuilder.buildResponse(statusCode);
                    if (LoginOption.LDAP_AUTHENTICATION.equals(folderRequest.getRepo().getLoginOption())) {
                        authHandler.clearStorage();
                    }
                    return result;

                } else {

                    // For a status other than 200 or 401, an LDAP repository with valid stored
                    // credentials still gets buildFileResponse(null); for example, a 500 with
                    // valid credentials returns an empty file response. Without valid credentials,
                    // the error response is built and storage is cleared. A fixed-credential
                    // repository also gets buildFileResponse(null), and any other login option
                    // falls through to null.
                    if (LoginOption.LDAP_AUTHENTICATION.equals(folderRequest.getRepo().getLoginOption())) {
                        if (authHandler.hasValidCredentials(folderRequest.getRepo())) {
                            return requestBuilder.buildFileResponse(null);
                        } else {
                            final ContentOperation result = requestBuilder.buildResponse(statusCode);
                            authHandler.clearStorage();
                            return result;
                        }
                    } else if (LoginOption.FIXED_CREDENTIALS.equals(folderRequest.getRepo().getLoginOption())) {
                        return requestBuilder.buildFileResponse(null);
                    }
                }

            } catch (IOException e) {
                // IO failures are logged, reported to the builder as -1 and returned as
                // buildResponse(5).
                Logger.logError("[SharePointModule][list] exception observed", e, true);
                requestBuilder.handleResponseCode(-1);
                return requestBuilder.buildResponse(5);
            }
        }
        return null;
    }

    /**
     * A null request gives null. Cancellation is thrown to the caller.
     */
    @Override
    public RepoAuthenticationResponse getAccountStatus(FolderRequest folderRequest) throws InterruptedException {
        if (folderRequest == null) {
            return null;
        }
        RepoAuthenticationResponse result = null;
        try {
            idleGuard.checkInterrupted();
            requestBuilder.setRequestContext(folderRequest);

            NetworkRequest networkRequest = requestBuilder.buildRequest();

            HttpResponse response = httpClient.execute(networkRequest);
            idleGuard.checkInterrupted();

            int statusCode = response.getStatusLine().getStatusCode();
            requestBuilder.handleResponseCode(statusCode);

            // On 200 the body is saved to a temp file and returned in a RepoDownloadResponse
            // marked done, and markStatus saves "success" for the repository. A 401 gives a
            // RepoDownloadResponse that is not done, and any other status gives a
            // RepoAuthErrorResponse carrying that status.
            if (statusCode == HttpStatus.SC_OK) {
                RepoDownloadResponse downloadResponse = new RepoDownloadResponse();
                result = downloadResponse;
                File localFile = requestBuilder.createTempFile(folderRequest.getRepo());
                idleGuard.checkInterrupted();
                InputStream inputStream = new BufferedInputStream(response.getEntity().getContent());
                utils.copyToFile(localFile, inputStream);
                result.setFailed(true);
                downloadResponse.setStatusCode(statusCode);
                downloadResponse.setFile(localFile);
                markStatus(folderRequest.getRepo(), "success");
                downloadResponse.setDone(true);
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                RepoDownloadResponse downloadResponse = new RepoDownloadResponse();
                result = downloadResponse;
                result.setFailed(true);
                downloadResponse.setStatusCode(statusCode);
                downloadResponse.setDone(false);
            } else {
                RepoAuthErrorResponse failResponse = new RepoAuthErrorResponse();
                result = failResponse;
                result.setFailed(false);
                failResponse.setCode(statusCode);
            }

        } catch (IOException e) {
            // IO failures, and any other exception except cancellation, give a
            // RepoAuthErrorResponse with code 5 after handleResponseCode(-1).
            Logger.logError("[SharePointModule][list_3] IOException observed", e, true);
            RepoAuthErrorResponse failResponse = new RepoAuthErrorResponse();
            result = failResponse;
            requestBuilder.handleResponseCode(-1);
            result.setFailed(false);
            failResponse.setCode(5);
        } catch (InterruptedException e) {
            // Rethrown here so the generic Exception handler below does not turn cancellation into
            // code 5; that handler has to stay after this one.
            throw e;
        } catch (Exception e) {
            Logger.logError("[SharePointModule][list_3] Exception observed", e, true);
            RepoAuthErrorResponse failResponse = new RepoAuthErrorResponse();
            result = failResponse;
            requestBuilder.handleResponseCode(-1);
            result.setFailed(false);
            failResponse.setCode(5);
        } finally {
            // Runs on every path, so connections are always released. result is still null here if
            // cancellation was rethrown before any response object was created.
            requestBuilder.fillAuthenticationResponse(result);
            httpClient.closeConnections();
        }
        return result;
    }
}
