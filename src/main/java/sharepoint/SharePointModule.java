/*
 * Carries out repository operations against a SharePoint server. Most public methods follow one
 * pattern: a helper builds a NetworkRequest, sessionHelper.checkInterrupted stops work if the task
 * was interrupted, and connectionManager executes the request. The HTTP status is then returned as
 * is, mapped to a numeric result code or result object, or passed to a listener. Search hands its
 * context to the stateful SearchQueryBuilder and gives parsed matches to the listener from
 * setListener, which must be set first. downloadStatus, createFileRequest and getAccountStatus
 * close connections in finally blocks, while getFileAccess hands its open response to the caller.
 */
package sharepoint;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.regex.Pattern;

import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.contracts.ListAndItemListener;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.DownloadContext;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.ContentOperation;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.SearchContext;
import net.quaritor.securecontentlibrary.models.SearchCriteria;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthErrorResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoDownloadResponse;
import net.quaritor.securecontentlibrary.modules.ContentTransferer;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.parser.PathParser;
import net.quaritor.securecontentlibrary.parser.SearchParserProvider;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.ValidPathContext;
import net.quaritor.securecontentlibrary.repository.sharepoint.SharePointCheckInRequestHelper;
import net.quaritor.securecontentlibrary.repository.sharepoint.SharePointCheckOutRequestHelper;
import net.quaritor.securecontentlibrary.repository.sharepoint.SharePointUndoCheckOutRequestHelper;
import net.quaritor.securecontentlibrary.repository.sharepoint.SharePointUploader;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.RequestDigestDao;

import org.json.JSONException;

import contextinfo.RequestContext;
import exceptions.ParserException;
import net.quaritor.securecontentlibrary.parser.search.SearchParser;
import app.remote.model.Repository;
import listeners.ContentUploadListener2;
import listeners.ContentUploadListener;

/**
 * SharePoint Repository Module implements SharePoint
 * repository methods
 *
 */
public class SharePointModule implements RepositoryClient, ContentTransferer {

    /**
     * Client that executes the requests; getFileAccess also returns it inside the DownloadContext.
     */
    private final NetworkClient connectionManager;
    /**
     * Stateful builder: search stores the context in it before asking it for the request.
     */
    private final SearchQueryBuilder searchHelper;
    private final DownloadRequestBuilder requestBuilder;
    private final SharePointCheckInRequestHelper checkInRequestHelper;
    private final SourceHelper authProvider;
    private final ApplicationState config;
    private final FileCopier fileWriter;
    private final ContentHelper downloadHelper;
    private final TaskUtils sessionHelper;
    private final AppSettings context;
    /**
     * Receives search results and statuses; set through setListener and read by search with no
     * null check.
     */
    private ListAndItemListener listener;
    private ItemRequestBuilder contextInfoRequestBuilder;
    private SharePointCheckOutRequestHelper checkOutRequestHelper;
    private SharePointUndoCheckOutRequestHelper undoCheckOutRequestHelper;

    /**
     * Also assigned in the constructor; Guice injects annotated fields after the constructor runs,
     * so this field ends up holding the field-injected instance.
     */
    @Inject
    private RequestDigestDao requestDigestDao;

    @Inject
    private SearchParserProvider searchParserProvider;

    @Inject
    private NetworkUtils networkChecker;

    /**
     * Second DownloadRequestBuilder, used only by storeCreatedContent to parse an uploaded file;
     * the other methods use requestBuilder.
     */
    @Inject
    private DownloadRequestBuilder contentBuilder;

    @Inject
    private ContentDbWrapper localStorage;

    @Inject
    private FileDao storageCache;

    @Inject
    private PathParser pathParser;

    @Inject
    public SharePointModule(NetworkClient connectionManager,
                            TaskUtils sessionHelper,
                            ContentHelper downloadHelper,
                            FileCopier fileWriter,
                            SearchQueryBuilder searchHelper,
                            DownloadRequestBuilder requestBuilder,
                            ItemRequestBuilder contextInfoRequestBuilder,
                            RequestDigestDao requestDigestDao,
                            SharePointCheckOutRequestHelper checkOutRequestHelper,
                            SharePointUndoCheckOutRequestHelper undoCheckOutRequestHelper,
                            SharePointCheckInRequestHelper checkInRequestHelper, SourceHelper authProvider,
                            ApplicationState config,
                            AppSettings context) {
        this.connectionManager = connectionManager;
        this.fileWriter = fileWriter;
        this.searchHelper = searchHelper;
        this.contextInfoRequestBuilder = contextInfoRequestBuilder;
        this.checkOutRequestHelper = checkOutRequestHelper;
        this.undoCheckOutRequestHelper = undoCheckOutRequestHelper;
        this.checkInRequestHelper = checkInRequestHelper;
        this.downloadHelper = downloadHelper;
        this.sessionHelper = sessionHelper;
        this.requestBuilder = requestBuilder;
        this.requestDigestDao = requestDigestDao;
        this.authProvider = authProvider;
        this.config = config;
        this.context = context;
    }

    @Override
    public NetworkClient getRepository() {
        return this.connectionManager;
    }

    /**
     * Sends the request from createCheckOutRequest for the item and properties and returns the raw
     * HTTP status without reading the body.
     */
    @Override
    public int downloadItem(RepoFile item, DigestProperties properties) throws InterruptedException, IOException {
        NetworkRequest request = checkOutRequestHelper.createCheckOutRequest(item, properties);
        sessionHelper.checkInterrupted();
        HttpResponse response = connectionManager.execute(request);
        return response.getStatusLine().getStatusCode();
    }

    /**
     * Sends the request from createUndoCheckOutRequest and returns the raw HTTP status.
     */
    @Override
    public int uploadItem(RepoFile item, DigestProperties properties) throws InterruptedException, IOException {
        NetworkRequest request = undoCheckOutRequestHelper.createUndoCheckOutRequest(item, properties);
        sessionHelper.checkInterrupted();
        HttpResponse response = connectionManager.execute(request);
        return response.getStatusLine().getStatusCode();
    }

    @Override
    public long getItemLength(RepoFile item, DigestProperties properties) throws InterruptedException, IOException {
        return 0;
    }

    @Override
    public ContentOperation getAccountInfo(FolderRequest header) throws InterruptedException {
        return null;
    }

    @Override
    public void setListener(ListAndItemListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the request from createCheckInRequest with the destination path and returns the raw
     * HTTP status.
     */
    @Override
    public int copyItem(RepoFile item, DigestProperties properties, String destinationPath) throws InterruptedException, IOException {
        NetworkRequest request = checkInRequestHelper.createCheckInRequest(item, properties, destinationPath);
        sessionHelper.checkInterrupted();
        HttpResponse response = connectionManager.execute(request);
        return response.getStatusLine().getStatusCode();
    }

    /**
     * Checks a content entity on the server; folders are not checked.
     *
     * @return null for a null entity or a folder
     */
    @Override
    public ValidPathContext fetchFolder(ContentEntity entity) {
        // Any entity that is not a Folder is cast to RepoFile, so any other subtype would throw
        // ClassCastException.
        if (entity != null) {
            if (entity instanceof Folder) {
                return null;
            }
            return downloadStatus((RepoFile) entity);
        }
        return null;
    }

    /**
     * Checks whether the properties of a RepoFile can be fetched from the server
     *
     * @return result holding the status code of the check
     */
    private ValidPathContext downloadStatus(RepoFile entity) {
        ValidPathContext result = new ValidPathContext();
        HttpResponse resp;
        if (entity != null) {
            try {
                // The root path is quoted so that replaceFirst matches it literally when
                // stripping it from the mapping URI.
                String sharePointContentPath = entity.getRepository().getFilterFromFolder().getTarget();
                // Rewrites the entity's URI in place from its mapping URI before the properties
                // request, so the caller's RepoFile keeps the new URI afterwards.
                entity.setUri(UrlUtils.buildUrl(entity.getMappingUri().replaceFirst(Pattern.quote(sharePointContentPath), "/"), entity.getRepository(), new UriUtils()));
                NetworkRequest request = requestBuilder.createPropertiesRequest(entity);
                sessionHelper.checkInterrupted();
                resp = this.connectionManager.execute(request);
                int statusCode = resp.getStatusLine().getStatusCode();

                // Maps HTTP 200 to 1401, 401 to 1423 and any other status to 1402. An interrupt
                // noticed after this still goes to the InterruptedException branch, which replaces
                // the code with 1403.
                if (statusCode == HttpStatus.SC_OK) {
                    result.setStatusCode(1401);
                } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    result.setStatusCode(1423);
                } else {
                    result.setStatusCode(1402);
                }
                sessionHelper.checkInterrupted();
            } catch (IOException ioe) {
                // An I/O failure gives 1403 when networkChecker reports a network and 1421 when it
                // does not.
                if (networkChecker.isNetworkAvailable()) {
                    result.setStatusCode(1403);
                } else {
                    result.setStatusCode(1421);
                }
            } catch (InterruptedException ioe) {
                result.setStatusCode(1403);
            } finally {
                // Connections are closed on every path, interrupts included; a null entity skips
                // the block and returns a result with no status set.
                connectionManager.closeConnections();
            }
        }
        return result;
    }

    /**
     * Reads the created file's details from the http response, keeps them in the given context
     * and stores the file locally.
     * Throws IOException, JSONException
     */
    private void storeCreatedContent(CloseableHttpResponse response, ContentCreationContext contentCreationContext, RepoFile repoFile)
            throws IOException, JSONException {
        // The parsed file comes from the response, so the folder repository id and entity id are
        // copied from the original item before the file is stored in the context and saved
        // locally.
        RepoFile newFile = contentBuilder.parseFile(repoFile, response);
        newFile.setFolderRepositoryId(repoFile.getFolderRepositoryId());
        newFile.setEntityId(repoFile.getEntityId());
        contentCreationContext.setContentInfo(newFile);
        ContentUtils.downloadContent(this.localStorage, this.storageCache, newFile, true);
    }

    /**
     * Searches a Repository for a given query and passes the matches to the listener
     *
     * @param repository Repository to search from
     * @param criteria  Search query
     * @throws ParserException
     * @throws InterruptedException
     */
    @Override
    public void search(Repository repository, SearchCriteria criteria) throws ParserException, InterruptedException, IOException {
        // The builder keeps this context in a field, so setRequest has to run before
        // createRequest.
        SearchContext req = new SearchContext(repository, criteria);
        sessionHelper.checkInterrupted();
        this.searchHelper.setRequest(req);
        NetworkRequest request = searchHelper.createRequest();
        HttpResponse r = this.connectionManager.execute(request);
        int statusCode = r.getStatusLine().getStatusCode();
        sessionHelper.checkInterrupted();

        // Only a 200 response is parsed, by a parser chosen by repository type with the search
        // context as its callback. onItemChecked gets the status on every path that reaches the
        // end, failures included.
        if (statusCode == HttpStatus.SC_OK) {
            SearchParser parser = this.searchParserProvider.getParser(repository.getType());
            parser.setInputStream(r.getEntity().getContent());
            parser.setCallback(req);
            List entities = parser.parse(repository, true);
            listener.onListLoaded(entities);
        }
        listener.onItemChecked(repository, statusCode);
    }

    /**
     * Fetches the properties of a RepoFile from the server
     *
     * @param item    RepoFile to look up
     * @return DownloadResult holding the status code and the updated RepoFile
     * @throws ParserException - thrown when the request fails
     */
    @Override
    public DownloadResult createFileRequest(RepoFile item, ApplicationState config) throws ParserException {
        DownloadResult context = new DownloadResult();
        CloseableHttpResponse r;
        if (item != null) {
            try {
                NetworkRequest request = requestBuilder.createPropertiesRequest(item);
                sessionHelper.checkInterrupted();
                r = this.connectionManager.execute(request);
                int statusCode = r.getStatusLine().getStatusCode();
                // The raw HTTP status is stored first, so a non-200 result carries that code and
                // no entry.
                context.setStatusCode(statusCode);

                if (statusCode == HttpStatus.SC_OK) {
                    // parseFile may return null; the entry is then set to null and the ids are not
                    // copied.
                    RepoFile e = requestBuilder.parseFile(item, r);
                    if (e != null) {
                        e.setFolderRepositoryId(item.getFolderRepositoryId());
                        e.setEntityId(item.getEntityId());
                    }
                    context.setEntry(e);
                } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    Logger.debug("[SharePointOnlineModule][getFileProp] user unauthorized ");
                } else {
                    Logger.debug("[SharePointOnlineModule][getFileProp] error while finding properties");
                }
            } catch (IOException ioe) {
                // I/O failures are rethrown as ParserException with code 1003, and connections are
                // still closed in finally.
                throw new ParserException(1003, ioe);
            } catch (InterruptedException ioe) {
                context.setStatusCode(10101);
            } finally {
                connectionManager.closeConnections();
            }
            // A second interrupt check after closing replaces the status with 10101, so an
            // interrupt near the end overrides even a successful 200.
            try {
                sessionHelper.checkInterrupted();
            } catch (InterruptedException e) {
                context.setStatusCode(10101);
            }
        }
        return context;
    }

    /**
     * Uploads a RepoFile and returns the result of the upload
     *
     * @param item            RepoFile to upload
     * @param uploadListener listener handed to the uploader
     * @return ContentCreationContext holding the result code of the upload
     */
    @Override
    public ContentCreationContext getFileHandle(RepoFile item, ContentUploadListener uploadListener) throws ParserException, InterruptedException {
        // A null item returns null instead of a context.
        if (item == null) {
            return null;
        }

        CloseableHttpResponse r;
        ContentCreationContext contentCreationContext = new ContentCreationContext();
        try {
            // The uploader is created for each call with the item and listener, and it performs
            // the upload itself rather than going through connectionManager.
            SharePointUploader connection = new SharePointUploader(item, uploadListener);
            r = connection.upload();
            int statusCode = r.getStatusLine().getStatusCode();
            String reason = r.getStatusLine().getReasonPhrase();

            // Both 201 and 200 count as success with code 1411. The created file is parsed and
            // stored locally only when pathParser matches its name against the repository.
            if (statusCode == HttpStatus.SC_CREATED || statusCode == HttpStatus.SC_OK) {
                contentCreationContext.setResultCode(1411);
                if (pathParser.matchesPattern(item.getName(), item.getRepository())) {
                    storeCreatedContent(r, contentCreationContext, item);
                }
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                contentCreationContext.setResultCode(1423);
            } else {
                // For failures other than 401, the server's reason phrase is kept as the message
                // for the caller.
                contentCreationContext.setMessage(reason);
                contentCreationContext.setResultCode(1412);
            }

        } catch (InterruptedIOException e) {
            // InterruptedIOException must be caught before IOException, its superclass, or Java
            // rejects the later catch; both kinds of interrupt give 1413.
            Logger.warn("[SharePointModule][contentCreate] exception: " + e);
            contentCreationContext.setResultCode(1413);
        } catch (InterruptedException e) {
            Logger.warn("[SharePointModule][contentCreate] exception: " + e);
            contentCreationContext.setResultCode(1413);
        } catch (IOException e) {
            Logger.warn("[SharePointModule][contentCreate] exception: " + e);
            // Other I/O failures give 1412 when networkChecker reports a network and 1421 when it
            // does not.
            if (networkChecker.isNetworkAvailable()) {
                contentCreationContext.setResultCode(1412);
            } else {
                contentCreationContext.setResultCode(1421);
            }
        } catch (Exception e) {
            // Any other exception, such as a JSONException from storeCreatedContent, gives 1412
            // and overwrites a 1411 already set for a successful upload.
            Logger.warn("[SharePointModule][contentCreate] exception: " + e);
            contentCreationContext.setResultCode(1412);
        }
        return contentCreationContext;
    }

    @Override
    public int getRepositoryCount(Repository repository) throws InterruptedException, IOException {
        // Sends the request that ItemRequestBuilder builds for the repository. On 200 the JSON
        // body is read into RequestContext with Gson and saved by requestDigestDao for this
        // repository; the status is returned either way.
        NetworkRequest request = contextInfoRequestBuilder.createRequest(repository);
        sessionHelper.checkInterrupted();
        HttpResponse r = this.connectionManager.execute(request);
        int statusCode = r.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            Gson g = new Gson();
            InputStream inputStream = r.getEntity().getContent();
            RequestContext request_context = g.fromJson(new JsonReader(new InputStreamReader(inputStream)), RequestContext.class);
            requestDigestDao.insertRequestDigest(request_context, repository);
        }
        return statusCode;
    }

    /**
     * Returns download context(thin pojo) - which contains the http response for file download and the client
     *
     * @param item
     * @return DownloadContext bean which contains http response and client
     * @throws ParserException when the request fails or returns an unexpected status
     */
    @Override
    public DownloadContext getFileAccess(RepoFile item) throws ParserException, InterruptedException {

        // A null item returns null; InterruptedException from the interrupt check reaches the
        // caller.
        if (item == null) {
            return null;
        }
        String downloadUri = item.getUri();
        Logger.debug("[SharePointOnlineModule][getDownloadContext] : sending request : " + downloadUri);
        DownloadContext context = new DownloadContext();
        try {
            NetworkRequest r = requestBuilder.createDownloadRequest(item);
            sessionHelper.checkInterrupted();
            CloseableHttpResponse response = this.connectionManager.execute(r);
            int statusCode = response.getStatusLine().getStatusCode();
            Logger.debug("[SharePointOnlineModule][getDownloadContext] statusCode" + statusCode);
            // 207 and 200 are both accepted, and the response and connectionManager go back in the
            // context unclosed for the caller to read. Any other status is thrown as a
            // ParserException carrying that status.
            if (statusCode == HttpStatus.SC_MULTI_STATUS || statusCode == HttpStatus.SC_OK) {
                context.setRequest(response);
                context.setRepository(this.connectionManager);
            } else {
                throw new ParserException(statusCode);
            }
        } catch (IOException ioe) {
            // I/O failures become ParserException code 1003.
            throw new ParserException(1003, ioe);
        }
        return context;
    }

    @Override
    public ContentCreationContext downloadFile(RepoFile item, ContentUploadListener2 listener) throws ParserException, InterruptedException {
        return null;
    }

    @Override
    public RepoAuthenticationResponse getAccountStatus(FolderRequest header) throws InterruptedException {
        if (header == null) {
            return null;
        }
        RepoAuthenticationResponse response = null;
        try {
            // downloadHelper must get the folder request before createRequest builds from it, and
            // it gets the raw status before any branching.
            sessionHelper.checkInterrupted();
            downloadHelper.setFolderRequest(header);
            NetworkRequest request = downloadHelper.createRequest();
            HttpResponse r = this.connectionManager.execute(request);
            sessionHelper.checkInterrupted();
            int statusCode = r.getStatusLine().getStatusCode();
            downloadHelper.setResponseCode(statusCode);

            // check for server errors
            if (statusCode == HttpStatus.SC_OK) {
                // On 200 the body is copied into the target file that downloadHelper creates for
                // the repository, and the response records the status, the file and the done flag.
                RepoDownloadResponse repos = new RepoDownloadResponse();
                response = repos;
                final File f = downloadHelper.createTargetFile(header.getRepo());
                sessionHelper.checkInterrupted();
                fileWriter.copyToFile(f, new BufferedInputStream(r.getEntity().getContent()));
                repos.setFailed(true);
                repos.setStatusCode(statusCode);
                repos.setFile(f);
                repos.setDone(true);
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                FileCopier.consume(r.getEntity().getContent());
                RepoDownloadResponse repos = new RepoDownloadResponse();
                response = repos;
                repos.setFailed(true);
                repos.setStatusCode(statusCode);
                repos.setDone(false);
            } else if (statusCode == HttpStatus.SC_FORBIDDEN) {
                FileCopier.consume(r.getEntity().getContent());
                RepoDownloadResponse repos = new RepoDownloadResponse();
                response = repos;
                repos.setFailed(true);
                repos.setStatusCode(HttpStatus.SC_FORBIDDEN);
                repos.setDone(false);
            } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR || statusCode == HttpStatus.SC_NOT_FOUND) {
                // 404 and 500 are both reported as 500. For these and for 401 and 403, the body is
                // drained with FileCopier.consume before a not-done response is returned.
                FileCopier.consume(r.getEntity().getContent());
                RepoDownloadResponse repos = new RepoDownloadResponse();
                response = repos;
                repos.setFailed(true);
                repos.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                repos.setDone(false);
            } else {
                // some other error occurred
                RepoAuthErrorResponse error = new RepoAuthErrorResponse();
                // Any other status returns a RepoAuthErrorResponse holding the raw code.
                response = error;
                error.setFailed(false);
                error.setCode(statusCode);
            }
        } catch (IOException ioe) {
            Logger.logException("[SharePointOnlineModule][list_3] IOException observed", ioe, true);
            RepoAuthErrorResponse error = new RepoAuthErrorResponse();
            response = error;
            downloadHelper.setResponseCode(-1);
            error.setFailed(false);
            error.setCode(5);
        } catch (Exception e) {
            // InterruptedException from checkInterrupted is caught here too, so this method
            // reports an interrupt as error code 5 with response code -1 rather than throwing it.
            Logger.logException("[SharePointOnlineModule][list_3] Exception observed", e, true);
            RepoAuthErrorResponse error = new RepoAuthErrorResponse();
            response = error;
            downloadHelper.setResponseCode(-1);
            error.setFailed(false);
            error.setCode(5);
        } finally {
            // downloadHelper is told about whatever response was built, and then connections are
            // closed, on every path.
            downloadHelper.onResponse(response);
            connectionManager.closeConnections();
        }
        return response;
    }

}
