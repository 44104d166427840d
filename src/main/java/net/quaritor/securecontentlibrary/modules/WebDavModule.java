/*
 * Talks to a WebDAV server for a repository, either directly or through a proxy that gets the real
 * server URL in request headers. Single-file PROPFIND requests check whether a file exists and
 * read its properties. A SEARCH reply is streamed and parsed node by node, and a timer task hands
 * the results to the listener in batches. A GET downloads content and resumes from a partial local
 * file, while the upload path locks the resource, reads the upload response, unlocks it and then
 * stores the server's properties locally. Folder and login requests go through the stateful
 * WebDavRequestFactory, cancellation is polled through TaskUtils around network steps, and many
 * failures become numeric result or status codes instead of exceptions.
 */
package net.quaritor.securecontentlibrary.modules;

import android.content.Context;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import exceptions.DbOperationException;
import exceptions.ParserException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;

import app.remote.model.LoginOption;
import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.contracts.ListAndItemListener;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentOperation;
import net.quaritor.securecontentlibrary.models.DownloadContext;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SearchContext;
import net.quaritor.securecontentlibrary.models.SearchCriteria;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthErrorResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoDownloadResponse;
import net.quaritor.securecontentlibrary.parser.PathParser;
import net.quaritor.securecontentlibrary.parser.SearchParserProvider;
import net.quaritor.securecontentlibrary.parser.XmlResponseParser;
import net.quaritor.securecontentlibrary.parser.search.SearchParser;
import net.quaritor.securecontentlibrary.parser.search.WebDavSearchParser;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.ValidPathContext;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.repository.webdav.WebDavRequest;
import net.quaritor.securecontentlibrary.repository.webdav.WebDavRequestFactory;

import cz.msebera.android.httpclient.client.ClientProtocolException;

import org.json.JSONException;

/**
 * WebDav repository implementation.
 */
public class WebDavModule implements RepositoryClient {

    /**
     * Timeout in milliseconds (60 seconds), applied only to the download GET built in
     * getFileAccess.
     */
    private static final int TIMEOUT_MS = 60000;
    /**
     * Length of the literal "</D:response>" (4 + 8 + 1 = 13 characters); search adds it to that
     * tag's index so the extracted node ends just after the closing tag.
     */
    private static final int CLOSING_TAG_LENGTH = 13;

    /**
     * Constructor-injected collaborators. networkClient is shared by every request here, and most
     * request methods close its connections in a finally block; getFileAccess leaves them open on
     * success so the caller can read the body.
     */
    private final AppSettings appSettings;
    private final SourceHelper sourceHelper;
    private final NetworkClient networkClient;
    private final UriUtils uriUtils;
    private final TaskUtils taskUtils;
    private final WebDavRequestFactory requestFactory;
    private final FileCopier fileCopier;
    private final Context context;
    private final FileDao fileDao;

    /**
     * Accumulator for scanFileSize. Recursive calls write the matching file's length here instead
     * of returning it, so findFileSize resets it before each scan.
     */
    private long localFileSize = 0L;

    /**
     * Receives batched search results from SearchProgressTimer and the completion call from
     * search; both call it without a null check, so setListener must run before search.
     */
    private ListAndItemListener searchListener;

    /**
     * Timer task for the search in progress; each call to search replaces it.
     */
    private SearchProgressTimer searchTimer;

    /**
     * Guice injects these fields after the constructor runs, so the public methods can use them
     * but the constructor cannot.
     */
    @Inject
    private SearchParserProvider parserFactory;

    @Inject
    private ContentDbWrapper contentDbWrapper;

    @Inject
    private ApplicationState applicationState;

    @Inject
    private RepositoryDao repositoryDao;

    @Inject
    private NetworkUtils networkChecker;

    @Inject
    private PathParser pathParser;

    @Inject
    public WebDavModule(AppSettings appSettings, SourceHelper sourceHelper, NetworkClient networkClient, UriUtils uriUtils,
            TaskUtils taskUtils, WebDavRequestFactory requestFactory, FileCopier fileCopier, Context context, FileDao fileDao) {
        this.appSettings = appSettings;
        this.sourceHelper = sourceHelper;
        this.networkClient = networkClient;
        this.uriUtils = uriUtils;
        this.taskUtils = taskUtils;
        this.requestFactory = requestFactory;
        this.fileCopier = fileCopier;
        this.context = context;
        this.fileDao = fileDao;
    }

    /**
     * Adds the headers shared by the PROPFIND requests. Depth 0 limits PROPFIND to the target
     * resource and leaves out its children. With a proxy, the device string and the repository's
     * base URL go in headers, because the request URL then points at the proxy.
     */
    private void putDavHeaders(Map<String, String> headers, AppSettings appSettings, Repository repository) {
        headers.put("Accept-Encoding", "gzip, deflate");
        headers.put("Depth", "0");
        if (repository.isProxyEnabled()) {
            headers.put("Device", uriUtils.buildDeviceQueryString(appSettings));
            String url = repository.getEffectiveUrl();
            url = url.replaceAll(" ", "%20");
            headers.put("serverUrl", uriUtils.getRepositoryBaseUrl(url));
        }
    }

    /**
     * Stores a status string on the repository record through the access-token update.
     */
    private void reportStatus(Repository repo, String status) {
        try {
            repositoryDao.updateRepositoryAccessToken(repo, status, null);
        } catch (InterruptedException | DbOperationException e) {
            // failing to record the status does not affect the result
        }
    }

    /**
     * Maps the upload response to a result code on the shared context. Its finally block always
     * closes connections, then releases any lock, then saves the file record, whatever the
     * outcome.
     */
    private ContentCreationContext handleUploadResponse(ContentCreationContext contextParameter, boolean isDownloadMode,
            Object progressParameter, WebDavRequest request) throws ParserException {
        ContentCreationContext response = contextParameter;
        try {
            HttpResponse result = request.getResponse();
            int code = result.getStatusLine().getStatusCode();
            String message = result.getStatusLine().getReasonPhrase();
            Logger.info("[WebDavModule][contentCreate][upload] statuscode: " + code + " message: " + message);
            // 200, 201 and 204 all count as a completed write and give 1411, the only code for
            // which saveFileInDb stores the file. 401 gives 1423, 423 gives 1414 and 413 gives
            // 1415.
            if (code == HttpStatus.SC_CREATED || code == HttpStatus.SC_OK || code == HttpStatus.SC_NO_CONTENT) {
                response.setResultCode(1411);
                Logger.info("[WebDavModule][contentCreate][upload] uploadContent: success ");
            } else if (code == HttpStatus.SC_UNAUTHORIZED) {
                response.setResultCode(1423);
            } else if (code == HttpStatus.SC_LOCKED) {
                response.setResultCode(1414);
                Logger.info("[WebDavModule][contentCreate][upload] failed file as locked");
            } else if (code == HttpStatus.SC_REQUEST_TOO_LONG) {
                response.setResultCode(1415);
                Logger.info("[WebDavModule][contentCreate][upload] file larger than permitted limit");
            } else {
                // Any other status keeps the server's reason phrase as the message next to 1412.
                response.setMessage(message);
                response.setResultCode(1412);
            }

        } catch (InterruptedIOException exception) {
            // An interrupted transfer and an interrupted thread both give 1413.
            // InterruptedIOException extends IOException, so its catch has to stay above the
            // IOException one.
            response.setResultCode(1413);
            Logger.error("[WebDavModule][contentCreate][upload] exception: " + exception);
        } catch (InterruptedException exception) {
            response.setResultCode(1413);
            Logger.error("[WebDavModule][contentCreate][upload] exception: " + exception);
        } catch (IOException exception) {
            Logger.error("[WebDavModule][contentCreate][upload] exception: " + exception);
            // Other I/O failures give 1421 when the device has no connection and 1412 otherwise.
            if (networkChecker.isConnected()) {
                response.setResultCode(1412);
            } else {
                response.setResultCode(1421);
            }
        } catch (Exception exception) {
            Logger.error("[WebDavModule][contentCreate][upload] exception: " + exception);
            response.setResultCode(1412);
        } finally {
            networkClient.closeConnections();
            applyUnlock(request);
            saveFileInDb(request, response);
        }
        return response;
    }

    /**
     * Runs the lock step and then the upload response step on one context. Every path in
     * handleUploadResponse sets a result code, so the code returned comes from the upload step.
     * What applyLock leaves for later is the lock token on the request and any message it set.
     */
    private ContentCreationContext upload(ContentCreationContext contextParameter, RepoFile fileParameter, boolean isDownloadMode,
            Object progressParameter) throws ParserException {
        WebDavRequest webDavRequest = new WebDavRequest(fileParameter, isDownloadMode, progressParameter);
        applyLock(contextParameter, webDavRequest, fileParameter);
        return handleUploadResponse(contextParameter, isDownloadMode, progressParameter, webDavRequest);
    }

    /**
     * Sends the lock request. On 200, 201 or 204 it parses the lock token from the response body
     * into the request. 501 is only logged, and 401, 423 or other statuses set 1423, 1414 or 1412.
     * upload goes on to the upload step in every case.
     */
    private ContentCreationContext applyLock(ContentCreationContext contextParameter, WebDavRequest webDavRequest, RepoFile fileParameter) {
        ContentCreationContext response = contextParameter;
        try {
            NetworkRequest request = webDavRequest.getLockRequest();
            HttpResponse result = networkClient.execute(request);
            int code = result.getStatusLine().getStatusCode();
            String message = result.getStatusLine().getReasonPhrase();
            Logger.info("[WebDavModule][contentCreate][applyLockOnResource] status code: " + code + " message: " + message);
            if (code == HttpStatus.SC_CREATED || code == HttpStatus.SC_OK || code == HttpStatus.SC_NO_CONTENT) {
                // A new parser is made for each response; here WebDavSearchParser only reads the
                // lock token.
                XmlResponseParser xmlParser = new XmlResponseParser();
                WebDavSearchParser searchParser = new WebDavSearchParser(xmlParser, applicationState, fileDao, appSettings);
                searchParser.setInputStream(result.getEntity().getContent());
                webDavRequest.setLockToken(searchParser.readLockToken());
            } else if (code == HttpStatus.SC_NOT_IMPLEMENTED) {
                Logger.info("[WebDavModule][contentCreate][applyLockOnResource] lock not implemented ");
            } else if (code == HttpStatus.SC_UNAUTHORIZED) {
                response.setResultCode(1423);
                Logger.info("[WebDavModule][contentCreate][applyLockOnResource] user unauthorized ");
            } else if (code == HttpStatus.SC_LOCKED) {
                response.setResultCode(1414);
                Logger.info("[WebDavModule][contentCreate][applyLockOnResource] unable to acquire new lock as file already locked");
            } else {
                response.setMessage(message);
                response.setResultCode(1412);
                Logger.info("[WebDavModule][contentCreate][applyLockOnResource] error while locking file");
            }

        } catch (InterruptedIOException exception) {
            response.setResultCode(1413);
            Logger.error("[WebDavModule][contentCreate][applyLockOnResource] exception: " + exception);
        } catch (IOException exception) {
            // Same offline rule as the upload: 1421 without a connection, 1412 otherwise.
            Logger.error("[WebDavModule][contentCreate][applyLockOnResource]  exception" + exception);
            if (networkChecker.isConnected()) {
                response.setResultCode(1412);
            } else {
                response.setResultCode(1421);
            }
        } catch (Exception exception) {
            Logger.error("[WebDavModule][contentCreate][applyLockOnResource]  exception: " + exception);
            response.setResultCode(1412);
        } finally {
            networkClient.closeConnections();
        }
        return response;
    }

    /**
     * Sends an unlock only when the request reports it is locked. All failures are logged and kept
     * inside, so an unlock problem cannot change the upload result.
     */
    private void applyUnlock(WebDavRequest webDavRequest) {
        if (webDavRequest.isLocked()) {
            try {
                NetworkRequest request = webDavRequest.getUnlockRequest();
                HttpResponse response = networkClient.execute(request);
                int code = response.getStatusLine().getStatusCode();
                String message = response.getStatusLine().getReasonPhrase();
                Logger.info("[WebDavModule][contentCreate][applyUnLockOnResource] statusCode: " + code + " message: " + message);
                if (code == HttpStatus.SC_CREATED || code == HttpStatus.SC_OK || code == HttpStatus.SC_NO_CONTENT) {
                    Logger.info("[WebDavModule][contentCreate][applyUnLockOnResource] success");
                } else {
                    Logger.info("[WebDavModule][contentCreate][applyUnLockOnResource] error while unlocking ");
                }
            } catch (InterruptedIOException exception) {
                Logger.error("[WebDavModule][contentCreate][applyUnLockOnResource] IIOException: " + exception);
            } catch (IOException exception) {
                Logger.error("[WebDavModule][contentCreate][applyUnLockOnResource]  IOException" + exception);
            } catch (Exception exception) {
                Logger.error("[WebDavModule][contentCreate][applyUnLockOnResource]  exception: " + exception);
            } finally {
                networkClient.closeConnections();
            }
        }
    }

    /**
     * Checks with a PROPFIND that the file exists and maps the outcome to a status: 200 or 207
     * give 1401, 401 gives 1423 and any other status gives 1402. Network errors give 1421 when
     * offline and 1403 otherwise. A null file returns an empty context and sends no request.
     */
    private ValidPathContext checkFileExist(RepoFile fileParameter) {
        ValidPathContext response = new ValidPathContext();
        if (fileParameter != null) {
            Map<String, String> headers = new HashMap<>();
            try {
                putDavHeaders(headers, appSettings, fileParameter.getRepository());
                NetworkRequest request = new NetworkRequest();
                request.setRequestType(HttpMethod.PROPFIND);
                // The request factory builds the URL and is told whether the proxy is in use.
                request.setUrl(requestFactory.createUrl(fileParameter, fileParameter.getRepository().isProxyEnabled()));
                request.setHeaders(headers);
                request.setUserCredentials(sourceHelper.getCredentials(fileParameter.getRepository()));
                request.setBody("<?xml version='1.0'?>\n" + "<d:propfind xmlns:d='DAV:'>\n" + "<d:prop>\n" + "<d:creationdate/>\n"
                        + "<d:getlastmodified/>\n" + "<d:getcontentlength/>\n" + "<d:displayname/>\n" + "<d:iscollection/>\n"
                        + "<d:isFolder/>\n" + "<d:lockdiscovery/>\n" + "<d:supportedlock/>\n" + "</d:prop>\n" + "</d:propfind>");
                // Checked before sending, so a cancelled task sends no request.
                taskUtils.checkInterrupted();
                HttpResponse result = networkClient.execute(request);
                int code = result.getStatusLine().getStatusCode();
                response.setStatusCode(code);
                if (code == HttpStatus.SC_OK || code == HttpStatus.SC_MULTI_STATUS) {
                    response.setStatusCode(1401);
                } else if (code == HttpStatus.SC_UNAUTHORIZED) {
                    response.setStatusCode(1423);
                    Logger.info("[WebDavRepo][checkFileExist] user unauthorized ");
                } else {
                    response.setStatusCode(1402);
                    Logger.info("[WebDavRepo][checkFileExist] error while finding properties");
                }

            } catch (UnknownHostException e) {
                // All three network catches map the same way: 1421 when the device is offline,
                // 1403 otherwise. UnknownHostException and ClientProtocolException extend
                // IOException, so their catches must stay above it.
                if (networkChecker.isConnected()) {
                    response.setStatusCode(1403);
                } else {
                    response.setStatusCode(1421);
                }
                Logger.error("[WebDavModule][checkFileExist] UnknownHostException observed", e);
            } catch (ClientProtocolException e) {
                if (networkChecker.isConnected()) {
                    response.setStatusCode(1403);
                } else {
                    response.setStatusCode(1421);
                }
                Logger.error("[WebDavModule][checkFileExist] ClientProtocolException observed", e);
            } catch (IOException e) {
                if (networkChecker.isConnected()) {
                    response.setStatusCode(1403);
                } else {
                    response.setStatusCode(1421);
                }
                Logger.error("[WebDavModule][checkFileExist] IOException observed", e);
            } catch (InterruptedException e) {
                response.setStatusCode(1403);
            } finally {
                networkClient.closeConnections();
            }

            // Checks for a cancel after the request as well. An interrupt here overrides any
            // earlier result with 1403.
            try {
                taskUtils.checkInterrupted();
            } catch (InterruptedException e) {
                response.setStatusCode(1403);
            }
        }
        return response;
    }

    /**
     * Acts only after a 1411 result and when the request holds a file. It reads the file's
     * properties again from the server and stores them locally, but only if pathParser accepts the
     * name for the repository. Failures in each step are logged and dropped, so the upload result
     * never changes here.
     */
    private void saveFileInDb(WebDavRequest request, ContentCreationContext creationContext) {
        if ((1411 == creationContext.getResultCode()) && (request.getFile() != null)) {
            DownloadResult fileFromServer = null;
            try {
                fileFromServer = createFileRequest(request.getFile(), applicationState);
            } catch (ParserException e) {
                Logger.info("[WebDavModule][contentCreate][getFilePropAndSaveInDb] exception: " + e.getMessage());
            }
            // A failed property read leaves fileFromServer null, which skips the save.
            RepoFile remoteFileProperties = (fileFromServer != null) ? fileFromServer.getEntry() : null;
            if ((null != remoteFileProperties) && pathParser.matchesPattern(remoteFileProperties.getName(), remoteFileProperties.getRepository())) {
                try {
                    parseAndSaveFileInDb(creationContext, remoteFileProperties);
                } catch (IOException e) {
                    Logger.info("[WebDavModule][contentCreate][getFilePropAndSaveInDb] IOException: " + e.getMessage());
                } catch (JSONException e) {
                    Logger.info("[WebDavModule][contentCreate][getFilePropAndSaveInDb] JSONException: " + e.getMessage());
                }
            }
        } else {
            Logger.info("[WebDavModule][contentCreate][getFilePropAndSaveInDb] unable to save file in db");
        }
    }

    /**
     * Returns the search folder relative to the repository's filter folder, with a leading slash.
     * For example, filter "/docs" and folder "/docs/reports" give "/reports" once
     * replaceFirstIgnoreCase removes the prefix. An empty filter with folder "reports" gives
     * "/reports".
     */
    private String resolveSearchPath(Repository repositoryParameter, SearchCriteria searchParameter) {
        String folderPath;
        if ("".equalsIgnoreCase(repositoryParameter.getFilterFromFolder().getFilterPath())) {
            folderPath = searchParameter.getFolderPath();
        } else {
            String prefixContent = repositoryParameter.getFilterFromFolder().getFilterPath();
            folderPath = AppUtils.replaceFirstIgnoreCase(searchParameter.getFolderPath(), prefixContent, "");
        }
        // An empty path comes back unchanged, and buildRequestUrl reads it as no sub-folder.
        if ("".equalsIgnoreCase(folderPath)) {
            return folderPath;
        }
        if (!folderPath.startsWith("/")) {
            folderPath = "/" + folderPath;
        }
        return folderPath;
    }

    /**
     * Parses a 207 PROPFIND body and returns the first RepoFile the parser produces, or null when
     * there is none. The folder-repository id and entity id are copied onto it from the requested
     * file.
     */
    private RepoFile parseFileProperties(RepoFile fileParameter, CloseableHttpResponse response, ApplicationState applicationStateInterface) throws IOException,
            ParserException {
        RepoFile parsedFile = null;
        HttpEntity entity = response.getEntity();
        InputStream in = entity.getContent();
        InputStream bis = new BufferedInputStream(in);
        XmlResponseParser xmlParser = new XmlResponseParser();
        WebDavSearchParser searchParser = new WebDavSearchParser(xmlParser, applicationStateInterface, fileDao, appSettings);
        searchParser.setInputStream(bis);
        List<RepoFile> entry = searchParser.parse(fileParameter.getRepository(), false);
        if ((null != entry) && !entry.isEmpty()) {
            parsedFile = entry.get(0);
        }
        if (null != parsedFile) {
            parsedFile.setFolderRepositoryId(fileParameter.getFolderRepositoryId());
            parsedFile.setEntityId(fileParameter.getEntityId());
        }
        return parsedFile;
    }

    /**
     * Builds the headers for the SEARCH request: repository account fields, the content type, the
     * allowed file types and the encoded query.
     */
    private Map<String, String> buildSearchHeaders(Repository repositoryParameter, SearchCriteria searchParameter) throws ParserException,
            UnsupportedEncodingException {
        Map<String, String> headers = new HashMap<>();
        headers.put("UServer", repositoryParameter.getUsername());
        headers.put("UPassword", repositoryParameter.getName());
        headers.put("DServer", repositoryParameter.getDomain());
        headers.put("Content-Type", "text/html; charset=utf-8");
        // URLEncoder turns spaces into "+", so they are rewritten as "%20". A literal "+" in the
        // query is already "%2B" and stays as is. Example: "q3 report" becomes "q3%20report".
        String searchString = URLEncoder.encode(searchParameter.getQuery(), "UTF-8");
        headers.put("SearchString", searchString.replace("+", "%20"));
        headers.put("FileExtensions", repositoryParameter.getFilterFromFolder().getSource());
        // With a proxy, serverUrl carries the unencoded target folder URL, while buildSearchUrl
        // sends the request itself to the proxy.
        if (repositoryParameter.isProxyEnabled()) {
            headers.put("Device", uriUtils.buildDeviceQueryString(appSettings));
            headers.put("serverUrl", buildRequestUrl(repositoryParameter, searchParameter));
        }
        return headers;
    }

    /**
     * Without a proxy, the folder URL is path-encoded and used as the request URL.
     */
    private String buildSearchUrl(Repository repositoryParameter, SearchCriteria searchParameter) {
        if (repositoryParameter.isProxyEnabled()) {
            return repositoryParameter.getProxyUrl();
        }
        String url = buildRequestUrl(repositoryParameter, searchParameter);
        return uriUtils.encodeUriPath(url);
    }

    private String buildRequestUrl(Repository repositoryParameter, SearchCriteria searchParameter) {
        String basePath = repositoryParameter.getFilterFromFolder().getFilterPath();
        String url = (repositoryParameter.getUrl().endsWith("/")) ? repositoryParameter.getUrl() : repositoryParameter.getUrl() + "/";
        if (basePath == null) {
            url += "";
        } else {
            url += basePath;
        }
        String searchPath = resolveSearchPath(repositoryParameter, searchParameter);
        if ((searchPath == null) || "".equalsIgnoreCase(searchPath)) {
            return url;
        }
        // A non-empty search path always starts with "/" here, so dropping its first character
        // avoids a double slash after a base that ends in "/".
        if (url.endsWith("/")) {
            searchPath = searchPath.substring(1);
            return url + searchPath;
        } else {
            return url + searchPath;
        }
    }

    /**
     * Marks the file as synced, attaches it to the creation context and writes it through
     * ContentUtils.downloadContent; the record that comes back is only logged.
     */
    private void parseAndSaveFileInDb(ContentCreationContext writeContext, RepoFile fileProperty) throws IOException, JSONException {
        fileProperty.setSynced(true);
        writeContext.setContentInfo(fileProperty);
        RepoFile savedFile = ContentUtils.downloadContent(contentDbWrapper, fileDao, fileProperty, true);

        Logger.info("[WebDavModule][contentCreate][parseAndSaveFileInDb] File uri: " + savedFile.getUri() + " state: " + savedFile.getDownloadState());
    }

    /**
     * Asks the server for the file's current properties and deletes the local download file when
     * the server's modification time is newer. getFileAccess then finds no bytes on disk and does
     * not resume from an older version. A missing entry, or a time that is not newer, keeps the
     * file.
     */
    private void removeTempPathWhenFileModified(RepoFile file) throws ParserException, InterruptedException {
        Logger.info("[WebDavModule][removeTempPathWhenFileModified]file :" + file.getUri());
        DownloadResult fileResponse = createFileRequest(file, applicationState);
        if ((null != fileResponse.getEntry()) && fileResponse.getEntry().getModifiedTime() > file.getModifiedTime()) {
            File tmpFile = ContentUtils.getDownloadFile(context, file);
            tmpFile.delete();
        }
    }

    /**
     * Walks the folder tree depth-first, looking for a file whose name equals the target exactly.
     * Each match overwrites localFileSize, so with duplicates the last one visited in listFiles
     * order wins. Recursive return values can be ignored because the shared field carries the
     * result, and a folder whose listing is null is skipped.
     */
    private long scanFileSize(File repositoryFolderPath, String targetFileString) {
        if (repositoryFolderPath.isDirectory()) {
            File[] subFolder = repositoryFolderPath.listFiles();
            if (subFolder != null) {
                for (File eachFile : subFolder) {

                    if (eachFile.isDirectory()) {
                        scanFileSize(eachFile, targetFileString);
                    } else {

                        if (eachFile.getName().equals(targetFileString)) {
                            Logger.info(" file found :" + targetFileString + " file size :" + eachFile.length());
                            localFileSize = eachFile.length();
                        }

                    }
                }
            }
        }

        return localFileSize;
    }

    /**
     * Exposes the network client that carries every request made here.
     */
    @Override
    public NetworkClient getRepository() {
        return networkClient;
    }

    @Override
    public void setListener(ListAndItemListener listenerParameter) {
        this.searchListener = listenerParameter;
    }

    /**
     * Only RepoFile entities can be checked; any other ContentEntity type gives null, not a
     * status.
     */
    @Override
    public ValidPathContext fetchFolder(ContentEntity fileParameter) {
        if (fileParameter instanceof RepoFile) {
            return checkFileExist((RepoFile) fileParameter);
        }
        return null;
    }

    /**
     * Runs the lock-and-upload path with a fresh context and the download-mode flag set, passing
     * the listener on to the WebDavRequest.
     */
    @Override
    public ContentCreationContext downloadFile(RepoFile fileParameter, ContentUploadListener2 listenerParameter) throws ParserException,
            InterruptedException {
        return upload(new ContentCreationContext(), fileParameter, true, listenerParameter);
    }

    /**
     * Timer task that batches parsed search results. search adds results from its own thread while
     * the Timer thread drains them on each run, so both sides lock pendingResults. The listener is
     * called on the Timer thread.
     */
    public class SearchProgressTimer extends TimerTask {
        private List<RepoFile> pendingResults = new ArrayList<>();

        public void addResults(List<RepoFile> files) {
            synchronized (pendingResults) {
                pendingResults.addAll(files);
            }
        }

        @Override
        public void run() {
            try {
                taskUtils.checkInterrupted();
            } catch (InterruptedException ex) {
                Logger.error("[WebDavModule][SearchCountDownTimer][run]" + ex);
            }
            List<RepoFile> batch;
            synchronized (pendingResults) {
                // Copying and clearing under the lock means results added during the listener call
                // go to the next run. A run with nothing pending delivers an empty list.
                batch = new ArrayList<>(pendingResults);
                pendingResults.clear();
            }
            searchListener.onListLoaded(batch);
        }
    }

    /**
     * Sends a WebDAV SEARCH and parses the streamed reply node by node, so results reach the
     * listener while the body is still arriving. The status code read before the body is passed to
     * onItemChecked at the end and does not change how the body is read.
     */
    @Override
    public void search(Repository repo, SearchCriteria query) throws ParserException, IOException, InterruptedException {
        Logger.info("[WebDavRepo][search] : Start - for Repository:" + repo);
        String url = buildSearchUrl(repo, query);
        NetworkRequest request = new NetworkRequest();
        request.setRequestType(HttpMethod.SEARCH);
        request.setUrl(url);
        request.setUserCredentials(sourceHelper.getCredentials(repo));
        request.setHeaders(buildSearchHeaders(repo, query));
        HttpResponse response = networkClient.execute(request);
        int code = response.getStatusLine().getStatusCode();

        InputStream is = response.getEntity().getContent();
        InputStreamReader isr = new InputStreamReader(is);
        // One-character read buffer; each read overwrites its starting content.
        char[] single = "A".toCharArray();
        String remaining = "";
        int read;
        Logger.info("[WebdavModule][search] response received");
        searchTimer = new SearchProgressTimer();
        Timer progressTimer = new Timer();
        try {
            // First batch after 1 second, then one batch every 2 seconds until the task or timer
            // is cancelled.
            progressTimer.schedule(searchTimer, 1000, 2000);
            // read the streamed response one character at a time and parse each complete response node
            while ((read = isr.read(single, 0, 1)) != -1) {

                String chunk = new String(single, 0, read);
                remaining = remaining.concat(chunk);
                // Once a closing tag is in the buffer, the text from the first "<D:response"
                // through the end of the first "</D:response>" is one complete node. For example,
                // "<D:multistatus><D:response>..</D:response>" yields
                // "<D:response>..</D:response>", and the "<D:multistatus>" prefix stays in the
                // buffer.
                if (remaining.contains("</D:response>")) {
                    String xml = remaining.substring(remaining.indexOf("<D:response"), remaining.indexOf("</D:response>") + CLOSING_TAG_LENGTH);
                    Logger.info("[WebdavModule][search] node found" + xml);
                    remaining = remaining.replace(xml, "");
                    // Checked for every node. A cancel throws out of the loop, and the finally
                    // block still stops the timer and closes the reader.
                    taskUtils.checkInterrupted();
                    // A new parser for each node, chosen by repository type and given the
                    // repository and query as its callback context.
                    SearchParser parser = parserFactory.getParser(repo.getType());
                    parser.setCallback(new SearchContext(repo, query));
                    parser.setInputStream(new ByteArrayInputStream(xml.getBytes()));
                    List<RepoFile> searchResults = (List<RepoFile>) parser.parse(repo, true);
                    searchTimer.addResults(searchResults);
                }
            }
            taskUtils.checkInterrupted();
            // The 3-second pause is longer than the 2-second timer period, which gives the timer a
            // chance to flush the last results before completion is reported.
            Thread.sleep(3000);
            taskUtils.checkInterrupted();
            isr.close();

            Logger.info("[WebDavModule][Search] Search of WebDav Complete");
            searchListener.onItemChecked(repo, code);
            // Cancelling the task stops further runs. The finally block cancels the Timer itself,
            // so its thread ends on every exit, including errors.
            searchTimer.cancel();
        } finally {
            progressTimer.cancel();
            isr.close();
        }

    }

    /**
     * Reads one file's properties with a Depth 0 PROPFIND, sent to the proxy URL when the
     * repository uses one and to the file URI otherwise. Only a 207 reply is parsed into the
     * entry; other statuses leave the entry null and the HTTP code as status. Network failures are
     * thrown as ParserException with 1000 for an unknown host, 1002 for a protocol error or 1003
     * for other I/O.
     */
    @Override
    public DownloadResult createFileRequest(RepoFile fileParameter, ApplicationState appState) throws ParserException {
        DownloadResult response = new DownloadResult();
        Map<String, String> headers = new HashMap<>();
        try {
            putDavHeaders(headers, appSettings, fileParameter.getRepository());
            String url = fileParameter.getRepository().isProxyEnabled() ? uriUtils.getProxyUrl(fileParameter) : fileParameter.getUri();
            NetworkRequest request = new NetworkRequest();
            request.setRequestType(HttpMethod.PROPFIND);
            request.setUrl(url);
            request.setHeaders(headers);
            request.setUserCredentials(sourceHelper.getCredentials(fileParameter.getRepository()));
            request.setBody("<?xml version='1.0'?>\n" + "<d:propfind xmlns:d='DAV:'>\n" + "<d:prop>\n" + "<d:creationdate/>\n"
                    + "<d:getlastmodified/>\n" + "<d:getcontentlength/>\n" + "<d:displayname/>\n" + "<d:iscollection/>\n" + "<d:isFolder/>\n"
                    + "<d:lockdiscovery/>\n" + "<d:supportedlock/>\n" + "</d:prop>\n" + "</d:propfind>");
            // Checked before sending, so a cancelled task makes no request.
            taskUtils.checkInterrupted();
            CloseableHttpResponse result = networkClient.execute(request);
            int code = result.getStatusLine().getStatusCode();
            // The status code is the raw HTTP status, or 10101 when the thread is interrupted.
            response.setStatusCode(code);
            if (code == HttpStatus.SC_MULTI_STATUS) {
                Logger.info("[WebDavRepo][getFileProp] found properties success");
                response.setEntry(parseFileProperties(fileParameter, result, appState));
            } else if (code == HttpStatus.SC_UNAUTHORIZED) {
                Logger.info("[WebDavRepo][getFileProp] user unauthorized ");
            } else {
                Logger.info("[WebDavRepo][getFileProp] error while finding properties");
            }
        } catch (UnknownHostException e) {
            // The specific IOException subclasses stay above the IOException catch so each keeps
            // its own code.
            Logger.error("[WebDavModule][getFileProp] UnknownHostException observed", e);
            throw new ParserException(1000, e);
        } catch (ClientProtocolException e) {
            Logger.error("[WebDavModule][getFileProp] ClientProtocolException observed", e);
            throw new ParserException(1002, e);
        } catch (IOException e) {
            Logger.error("[WebDavModule][getFileProp] IOException observed", e);
            throw new ParserException(1003, e);
        } catch (InterruptedException e) {
            Logger.error("[WebDavModule][getFileProp] InterruptedException observed", e);
            response.setStatusCode(10101);
        } finally {
            networkClient.closeConnections();
        }
        // A second cancel check runs after the connection is closed. An interrupt here overrides
        // the status with 10101.
        try {
            taskUtils.checkInterrupted();
        } catch (InterruptedException e) {
            response.setStatusCode(10101);
        }
        return response;
    }

    /**
     * A null file gives null; otherwise this runs the lock-and-upload path with the download-mode
     * flag off.
     */
    @Override
    public ContentCreationContext getFileHandle(RepoFile fileParameter, ContentUploadListener listenerParameter) throws ParserException,
            InterruptedException {
        if (fileParameter == null) {
            return null;
        }
        return upload(new ContentCreationContext(), fileParameter, false, listenerParameter);
    }

    /**
     * Opens a GET for the file's content, resuming from what is already on disk, and returns the
     * open response in a DownloadContext together with the network client that holds it. A local
     * file older than the server's version is deleted first, so the resume offset then starts from
     * zero.
     */
    @Override
    public DownloadContext getFileAccess(RepoFile fileParameter) throws ParserException, InterruptedException {
        if (fileParameter == null) {
            return null;
        }
        DownloadContext response = new DownloadContext();
        Repository repository = fileParameter.getRepository();
        Logger.info("[WebDavModule][getDownloadContext] : sending request : " + fileParameter.getUri());
        fileParameter.isMandatory();
        Map<String, String> headers = new HashMap<>();
        try {
            // With a proxy, the device string and the real server's base URL go in headers, and
            // the GET goes to the proxy URL.
            if (repository.isProxyEnabled()) {
                headers.put("Device", uriUtils.buildDeviceQueryString(appSettings));
                headers.put("serverUrl", uriUtils.resolveBaseUrl(true, repository.getUrl()));
            }
            String url = repository.isProxyEnabled() ? uriUtils.getProxyUrl(fileParameter) : fileParameter.getUri();
            removeTempPathWhenFileModified(fileParameter);
            File downloadFile = ContentUtils.getDownloadFile(context, fileParameter);
            long fileSize = downloadFile.length();
            // resume a partial download from the bytes already on disk
            if (fileSize > 0) {
                headers.put("Accept-Ranges", "bytes");
                // Example: 4096 bytes on disk and getSize2() of 10000 give "bytes=4096-10000".
                headers.put("Http-Content-Range", "bytes=" + fileSize + "-" + fileParameter.getSize2());
            }
            NetworkRequest request = new NetworkRequest();
            request.setRequestType(HttpMethod.GET);
            request.setUrl(url);
            request.setHeaders(headers);
            request.setUserCredentials(sourceHelper.getCredentials(fileParameter.getRepository()));
            request.setTimeout(TIMEOUT_MS);

            // Last cancel check before the request is sent.
            taskUtils.checkInterrupted();
            CloseableHttpResponse result = networkClient.execute(request);
            int code = result.getStatusLine().getStatusCode();

            // 200, 206 and 207 are accepted. The response stays open and passes to the caller
            // through the DownloadContext, so this method closes repository only for other statuses.
            // Any other status is thrown with the HTTP code as its error code.
            if ((code == HttpStatus.SC_MULTI_STATUS) || (code == HttpStatus.SC_OK) || (code == HttpStatus.SC_PARTIAL_CONTENT)) {
                response.setRequest(result);
                response.setRepository(networkClient);
                response.setProgress(code);
            } else {
                networkClient.closeConnections();
                throw new ParserException(code);
            }
        } catch (IllegalStateException e) {
            // IllegalStateException maps to 1001, and the network failures map to 1000, 1002 or
            // 1003 as in createFileRequest.
            Logger.error("[WebDavModule][getDownloadContext] : IllegalStateException observed:", e);
            throw new ParserException(1001, e);
        } catch (UnknownHostException e) {
            Logger.error("[WebDavModule][getDownloadContext] : UnknownHostException observed:", e);
            throw new ParserException(1000, e);
        } catch (ClientProtocolException e) {
            Logger.error("[WebDavModule][getDownloadContext] : ClientProtocolException observed:", e);
            throw new ParserException(1002, e);
        } catch (IOException e) {
            Logger.error("[WebDavModule][getDownloadContext] : IOException observed:", e);
            throw new ParserException(1003, e);
        }
        return response;
    }

    /**
     * Runs a folder request built by requestFactory and turns its reply into a ContentOperation.
     * The factory calls prepare, buildRequest, setStatusCode and then createFile or buildOperation
     * in that order, so the status reaches the factory before any operation is built. A 207 body
     * is copied into a page file, and the operation is built from that file.
     */
    @Override
    public ContentOperation getAccountInfo(FolderRequest folderRequest) throws InterruptedException {
        ContentOperation response = null;
        if (folderRequest == null) {
            return null;
        }
        try {
            taskUtils.checkInterrupted();
            requestFactory.prepare(folderRequest);
            NetworkRequest request = requestFactory.buildRequest();
            HttpResponse result = networkClient.execute(request);
            taskUtils.checkInterrupted();
            int code = result.getStatusLine().getStatusCode();
            requestFactory.setStatusCode(code);
            if (code == HttpStatus.SC_MULTI_STATUS) {
                File page = requestFactory.createFile(folderRequest.getRepo());
                taskUtils.checkInterrupted();
                fileCopier.copy(page, new BufferedInputStream(result.getEntity().getContent()));
                response = requestFactory.buildOperation(page);
            } else if (code == HttpStatus.SC_UNAUTHORIZED) {
                response = requestFactory.buildErrorOperation(code);
                if (LoginOption.LDAP_AUTHENTICATION.equals(folderRequest.getRepo().getLoginOption())) {
                    sourceHelper.clearStorage();
                }
            } else if (RequestType.LOGIN.equals(folderRequest.getRequestType())) {
                if (LoginOption.LDAP_AUTHENTICATION.equals(folderRequest.getRepo().getLoginOption())) {
                    if (sourceHelper.isCredentialsValid(folderRequest.getRepo())) {
                        response = requestFactory.buildOperation(null);
                    } else {
                        response = requestFactory.buildErrorOperation(code);
                        sourceHelper.clearStorage();
                    }
                } else if (LoginOption.FIXED_CREDENTIALS.equals(folderRequest.getRepo().getLoginOption())) {
                    response = requestFactory.buildOperation(null);
                }
            } else if (RequestType.NAVIGATE.equals(folderRequest.getRequestType()) || RequestType.REFRESH.equals(folderRequest.getRequestType())) {
                response = requestFactory.buildOperation(null);
            }
        } catch (IOException exception) {
            // An I/O failure sets status -1 and returns error operation 5. InterruptedException
            // from the cancel checks is not caught; it propagates after the connections are
            // closed.
            Logger.error("[WebDavModule][list] exception observed", exception, true);
            requestFactory.setStatusCode(-1);
            response = requestFactory.buildErrorOperation(5);
        } finally {
            networkClient.closeConnections();
        }
        return response;
    }

    /**
     * Uses the same request sequence as getAccountInfo but returns an authentication response. A
     * 207 body is saved to a file in a RepoDownloadResponse marked done, and the repository status
     * is recorded as "success". 401 gives a RepoDownloadResponse that is not done, and any other
     * status gives a RepoAuthErrorResponse carrying the HTTP code.
     */
    @Override
    public RepoAuthenticationResponse getAccountStatus(FolderRequest folderRequest) throws InterruptedException {
        RepoAuthenticationResponse response = null;

        if (folderRequest == null) {
            return null;
        }
        try {

            taskUtils.checkInterrupted();
            requestFactory.prepare(folderRequest);
            NetworkRequest request = requestFactory.buildRequest();
            HttpResponse result = networkClient.execute(request);
            taskUtils.checkInterrupted();
            int code = result.getStatusLine().getStatusCode();
            requestFactory.setStatusCode(code);
            if (code == HttpStatus.SC_MULTI_STATUS) {
                response = new RepoDownloadResponse();
                File page = requestFactory.createFile(folderRequest.getRepo());
                taskUtils.checkInterrupted();
                fileCopier.copy(page, new BufferedInputStream(result.getEntity().getContent()));
                response.setFailed(true);
                ((RepoDownloadResponse) response).setStatusCode(code);
                ((RepoDownloadResponse) response).setFile(page);
                ((RepoDownloadResponse) response).setDone(true);

                reportStatus(folderRequest.getRepo(), "success");

            } else if (code == HttpStatus.SC_UNAUTHORIZED) {
                response = new RepoDownloadResponse();
                response.setFailed(true);
                ((RepoDownloadResponse) response).setStatusCode(code);
                ((RepoDownloadResponse) response).setDone(false);
            } else {
                response = new RepoAuthErrorResponse();
                response.setFailed(false);

                ((RepoAuthErrorResponse) response).setCode(code);

            }

        } catch (IOException exception) {
            Logger.error("[WebDavModule][list] IOException observed", exception, true);
            response = new RepoAuthErrorResponse();
            requestFactory.setStatusCode(-1);
            response.setFailed(false);
            ((RepoAuthErrorResponse) response).setCode(5);

        } catch (Exception exception) {
            // This catch also takes InterruptedException from the cancel checks inside the try, so
            // an interruption there returns error response 5 instead of propagating.
            Logger.error("[WebDavModule][list] exception observed", exception, true);
            response = new RepoAuthErrorResponse();
            requestFactory.setStatusCode(-1);
            response.setFailed(false);
            ((RepoAuthErrorResponse) response).setCode(5);

        } finally {
            // The response, possibly null if a cancel check throws out of the try, is handed to
            // the factory before the connections close, on every path.
            requestFactory.release(response);
            networkClient.closeConnections();
        }
        return response;
    }

    /**
     * Returns the size of the last file named targetFileString found under the folder. It returns
     * 0 when the path is not a directory or no file matches.
     */
    public long findFileSize(File repositoryFolderPath, String targetFileString) {

        if (repositoryFolderPath.isDirectory()) {
            localFileSize = 0L;
            return scanFileSize(repositoryFolderPath, targetFileString);
        } else {
            Logger.info("[WebDavModule][searchDirectory]" + repositoryFolderPath.getAbsoluteFile() + " is not a directory!");
        }
        return 0;
    }

}
