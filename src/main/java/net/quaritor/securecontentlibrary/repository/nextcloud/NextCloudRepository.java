/*
 * Talks to a WebDAV repository server. It checks that paths exist and reads file properties with
 * PROPFIND, uploads files, opens GET downloads that resume from a partial local file, verifies
 * account access by authenticating and fetching the root listing, and runs a DAV SEARCH whose
 * streamed reply is parsed one <d:response> element at a time. Request URLs, headers and the root
 * request come from requestBuilder, and requestThrottler.checkInterrupted is called between
 * network steps so that cancellation arrives as an InterruptedException. Search results are
 * buffered in a SearchCountDownTimer, which a Timer flushes to the listener every two seconds, so
 * setListener must be called before search. Failures become numeric result codes on the returned
 * context objects, or ParserException codes.
 */
package net.quaritor.securecontentlibrary.repository.nextcloud;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.quaritor.securecontentlibrary.authentication.Authenticator;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.XmlUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.contracts.ListAndItemListener;
import net.quaritor.securecontentlibrary.models.ContentOperation;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.FileFilter;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.DownloadContext;
import net.quaritor.securecontentlibrary.models.SearchCriteria;
import net.quaritor.securecontentlibrary.models.SearchContext;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthErrorResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoDownloadResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.parser.PathParser;
import net.quaritor.securecontentlibrary.parser.SearchParserProvider;
import net.quaritor.securecontentlibrary.parser.WebDavParser;
import net.quaritor.securecontentlibrary.parser.search.NextCloudSearchParser;
import net.quaritor.securecontentlibrary.parser.search.SearchParser;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.ValidPathContext;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import app.remote.model.Repository;
import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;
import exceptions.ParserException;
import exceptions.DbOperationException;
import cz.msebera.android.httpclient.client.ClientProtocolException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/***
 * <p>
 * This class contains the functionality to communicate with NextCloud repository
 * </p>
 */
public class NextCloudRepository implements RepositoryClient {

    /**
     * Timeout of download requests in milliseconds.
     */
    private static final int timeoutMillis = 60000;
    /**
     * Device settings used to build the "Device" header whenever a repository is reached through
     * its proxy.
     */
    private final AppSettings deviceInfo;
    /**
     * Builds the credentials attached to every request, one set per repository.
     */
    private final SourceHelper credentialsProvider;
    /**
     * Executes every request. Property and account requests close its connections in finally
     * blocks, but a successful download leaves its response open inside the returned
     * DownloadContext.
     */
    private final NetworkClient httpClient;
    private final UriUtils urlBuilder;
    /**
     * checkInterrupted is called before and after network steps; it throws InterruptedException
     * when the running work should stop.
     */
    private final TaskUtils requestThrottler;
    /**
     * Supplies file URLs, request headers and the root request, and receives the status of each
     * account check through recordStatus.
     */
    private final NextCloudRequestBuilder requestBuilder;
    /**
     * Writes the root listing stream of a successful account check to the temp file chosen by
     * requestBuilder.
     */
    private final FileCopier fileWriter;
    private final Context context;
    /**
     * Passed to the property parser and to ContentUtils.downloadContent after an upload.
     */
    private final FileDao fileCache;
    private long lastRequestTime = 0;
    private static String exceptionPrefix = "Exception:";
    /**
     * Equals the length of "</d:response>" (13 characters), so adding it to the tag's index cuts a
     * search element up to and including its closing tag.
     */
    private static final int responseEndTagLength = 13;
    /**
     * Chooses the search parser by repository type; a fresh parser is taken for each extracted
     * response element.
     */
    @Inject
    private SearchParserProvider searchParserFactory;
    /**
     * Storage handed to ContentUtils.downloadContent once an upload completes.
     */
    @Inject
    private ContentDbWrapper fileStorage;
    /**
     * Passed to createFileRequest when removeStaleTempFile refreshes a file's properties.
     */
    @Inject
    private ApplicationState applicationState;
    /**
     * Used only when a repository has no authorisation token yet.
     */
    @Inject
    private Authenticator authenticator;
    /**
     * Decides, from the uploaded file's name and repository, whether a successful upload also runs
     * completeUpload.
     */
    @Inject
    private PathParser pathValidator;
    /**
     * Splits I/O failures into the "connected" result codes and 1421, which is used when the
     * device is offline.
     */
    @Inject
    private NetworkUtils networkMonitor;
    @Inject
    private FolderDao storageHelper;
    /**
     * Persists a token that the authenticator obtained during getAccountStatus.
     */
    @Inject
    private RepositoryDao repositoryDao;
    /**
     * Receives search batches and the final search status. It stays null until setListener is
     * called, and search dereferences it.
     */
    private ListAndItemListener listener;
    /**
     * Replaced on every search call; addResults and run share its pending list across two threads.
     */
    private SearchCountDownTimer searchTimer;

    @Inject
    public NextCloudRepository(AppSettings deviceInfo, SourceHelper credentialsProvider,
                               NetworkClient httpClient, UriUtils urlBuilder,
                               TaskUtils requestThrottler, NextCloudRequestBuilder requestBuilder,
                               FileCopier fileWriter, Context context,
                               FileDao fileCache) {
        this.deviceInfo = deviceInfo;
        this.credentialsProvider = credentialsProvider;
        this.httpClient = httpClient;
        this.urlBuilder = urlBuilder;
        this.requestThrottler = requestThrottler;
        this.requestBuilder = requestBuilder;
        this.fileWriter = fileWriter;
        this.context = context;
        this.fileCache = fileCache;
    }

    /**
     * Puts the request headers.
     *
     * @param request the header map to fill
     * @param deviceDetails the request device details
     * @param repository the request repository
     */
    private void putRequestHeaders(Map<String, String> request, AppSettings deviceDetails, Repository repository) {
        // Depth 0 limits a PROPFIND to the resource itself, so the multistatus reply carries one
        // entry and not the folder's children.
        request.put("Accept-Encoding", "gzip, deflate");
        request.put("Depth", "0");
        // Proxied repositories need the device string and the real server URL, because the request
        // itself goes to the proxy.
        if (repository.isProxyEnabled()) {
            request.put("Device", urlBuilder.buildDeviceQueryString(deviceDetails));
            // Spaces in the repository URL are percent-encoded first, so a path "my files" is sent
            // as "my%20files".
            request.put("serverUrl", urlBuilder.buildServerUrl(repository.getUrl().replaceAll(" ", "%20")));
        }
    }

    /**
     * Sets the secure XML processing features on a TransformerFactory to prevent XXE attacks.
     *
     * @param transformerFactory The TransformerFactory to configure securely.
     */
    private void secureTransformer(final TransformerFactory transformerFactory) {

        // Secure processing is switched on, and then external DTD and stylesheet access are
        // restricted, each through its own XmlUtils.configure call on the factory.
        XmlUtils.configure(transformerFactory, dbf -> dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true));
        XmlUtils.configure(transformerFactory, dbf -> dbf.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", ""));
        XmlUtils.configure(transformerFactory, dbf -> dbf.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", ""));
    }

    /**
     * Stores the token on the repository record. Interruption and database errors are only
     * printed, so a failed save never stops the account check that called it.
     */
    private void saveAccessToken(Repository repository, String oAuthToken) {
        try {
            repositoryDao.updateRepositoryAccessToken(repository, oAuthToken, null);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (DbOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the token now on the repository object only when this call authenticated, so an
     * existing token is not rewritten on every check.
     */
    private void saveTokenIfNew(boolean isTokenNew, Repository repository) {
        if(isTokenNew) {
            saveAccessToken(repository, repository.getAuthorisationToken());
        }
    }

    /**
     * Shared by downloadFile (writeMode true) and getFileHandle (writeMode false). It never throws
     * an Exception; every outcome is a result code on descriptor. A 200, 201 or 204 sets 1411, a
     * 401 sets 1423, and any other status stores the reason phrase with 1412. Interruption gives
     * 1413. Other I/O errors give 1412 when connected and 1421 when offline, and anything else
     * gives 1412.
     */
    private ContentCreationContext doCreateContent(ContentCreationContext descriptor, RepoFile localFile,
                                                  boolean writeMode, Object notifier) {

        try {
            // The HTTP exchange is done by UploadRequest with the same file, write mode and
            // notifier; only its status line is read here.
            HttpResponse reply = new UploadRequest(localFile, writeMode, notifier).execute();
            int responseCode = reply.getStatusLine().getStatusCode();
            String errorText = reply.getStatusLine().getReasonPhrase();

            if (responseCode == HttpStatus.SC_CREATED || responseCode == HttpStatus.SC_OK || responseCode == HttpStatus.SC_NO_CONTENT) {

                descriptor.setResultCode(1411);
                // Only names that match the repository's pattern run completeUpload. Other names
                // keep 1411 without content info. If completeUpload throws, a later catch
                // overwrites the 1411, for example with 1412 after a JSONException.
                if (pathValidator.matchesPattern(localFile.getName(), localFile.getRepository())) {

                    completeUpload(descriptor, localFile);
                }

            } else if (responseCode == HttpStatus.SC_UNAUTHORIZED) {

                descriptor.setResultCode(1423);

            } else {

                descriptor.setMessage(errorText);
                descriptor.setResultCode(1412);
            }

        } catch (InterruptedIOException ex) {
            Logger.logError("[NextCloudModule][contentCreate] exception: " + ex);
            descriptor.setResultCode(1413);
        } catch (InterruptedException ex) {
            Logger.logError("[NextCloudModule][contentCreate] exception: " + ex);
            descriptor.setResultCode(1413);
        } catch (IOException ex) {
            Logger.logError("[NextCloudModule][contentCreate] exception: " + ex);
            if(networkMonitor.isConnected()) {
                descriptor.setResultCode(1412);
            } else {
                descriptor.setResultCode(1421);
            }
        } catch (Exception ex) {
            Logger.logError("[NextCloud][contentCreate] exception: " + ex);
            descriptor.setResultCode(1412);
        }

        return descriptor;
    }

    /**
     * Static accessors used by the inner timer task through NextCloudRepository.this to reach the
     * listener and throttler.
     */
    static ListAndItemListener getListener(NextCloudRepository r) {
        return r.listener;
    }

    static TaskUtils getThrottler(NextCloudRepository r) {
        return r.requestThrottler;
    }

    /**
     * Checks that a path exists with a PROPFIND and returns only a status code, no parsed entry:
     * 200 or 207 gives 1401, 401 gives 1423, and any other status gives 1402. An I/O failure gives
     * 1403 when connected and 1421 when offline, and interruption gives 1403. A null item returns
     * a context whose status was never set.
     */
    private ValidPathContext statFile(RepoFile item) {
        ValidPathContext path = new ValidPathContext();
        if (item != null) {
            try {
                NetworkRequest req = new NetworkRequest();
                req.setRequestType(HttpMethod.PROPFIND);
                req.setUrl(requestBuilder.buildRequestUrl(item));
                req.setHeaders(requestBuilder.buildRequestHeaders(item));
                req.setUserCredentials(credentialsProvider.buildCredentials(item.getRepository()));
                // Requests the same property set that createFileRequest and the search query ask
                // for, including the file id.
                req.setBody("<?xml version='1.0'?>\n<d:propfind xmlns:d='DAV:' " +
                        "xmlns:oc=\"http://owncloud.org/ns\" xmlns:nc=\"http://nextcloud.org/ns\">\n" +
                        "<d:prop>\n" + "<d:getlastmodified/>\n" +
                        "<d:getcontentlength/>\n" +
                        "<d:getcontenttype/>\n" +
                        "<d:creationdate/>\n" +
                        "<d:resourcetype/>\n" +
                        "<d:displayname/>\n" +
                        "<d:iscollection/>\n" +
                        "<oc:fileid/>\n" +
                        "</d:prop>\n" + "</d:propfind>");

                // Checked before sending, so a cancelled task does not start a network call.
                requestThrottler.checkInterrupted();
                CloseableHttpResponse response = httpClient.execute(req);
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_MULTI_STATUS) {

                    path.setStatusCode(1401);

                } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {

                    path.setStatusCode(1423);

                } else {

                    path.setStatusCode(1402);
                }

                // A second check after the status is mapped: if interruption arrives here, even a
                // 207 result is overwritten with 1403 by the catch below.
                requestThrottler.checkInterrupted();
            } catch (IOException ex) {

                if(networkMonitor.isConnected()) {
                    path.setStatusCode(1403);
                } else {
                    path.setStatusCode(1421);
                }

            } catch (InterruptedException e) {

                path.setStatusCode(1403);

            } finally {

                // Runs on every path, including failures, because the response is never read or
                // closed in this method.
                httpClient.closeConnections();
            }
        }

        return path;
    }

    /**
     * Builds the search query
     *
     * @param searchText the search text
     * @param searchUrl the path to search in
     * @return the built search query
     */
    private String buildSearchQuery(String searchText, String searchUrl) {

        // Builds a DAV basicsearch document. It selects the same properties as the PROPFIND
        // requests, scopes the search to /files/<searchUrl> at infinite depth, matches displayname
        // against the text with a like clause, and limits the reply to 1000 results. Returns null
        // if no DocumentBuilder can be created or serialization fails.
        Document query = null;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            query = docBuilder.newDocument();
        } catch (ParserConfigurationException ex) {
            System.err.println("ParserConfigurationException: " + ex.getLocalizedMessage());
            return null;
        }

        Element rootElement = query.createElementNS("DAV:", "d:searchrequest");
        Node basicSearchElement = query.createElementNS("DAV:", "d:basicsearch");
        Node selectElement = query.createElementNS("DAV:", "d:select");
        Node propElement = query.createElementNS("DAV:", "d:prop");
        Element displayNameElement = query.createElementNS("DAV:", "d:displayname");
        Element contentTypeElement = query.createElementNS("DAV:", "d:getcontenttype");
        Element resourceTypeElement = query.createElementNS("DAV:", "d:resourcetype");
        Element contentLengthElement = query.createElementNS("DAV:", "d:getcontentlength");
        Element lastModifiedElement = query.createElementNS("DAV:", "d:getlastmodified");
        Element creationDateElement = query.createElementNS("DAV:", "d:creationdate");
        Element isCollectionElement = query.createElementNS("DAV:", "d:iscollection");
        Element fileidElement = query.createElementNS("http://owncloud.org/ns", "oc:fileid");
        propElement.appendChild(displayNameElement);
        propElement.appendChild(contentTypeElement);
        propElement.appendChild(resourceTypeElement);
        propElement.appendChild(contentLengthElement);
        propElement.appendChild(lastModifiedElement);
        propElement.appendChild(creationDateElement);
        propElement.appendChild(isCollectionElement);
        propElement.appendChild(fileidElement);

        Node fromElement = query.createElementNS("DAV:", "d:from");
        Node scopeElement = query.createElementNS("DAV:", "d:scope");
        Node hrefElement = query.createElementNS("DAV:", "d:href");
        Node depthElement = query.createElementNS("DAV:", "d:depth");
        // The scope is prefixed with "/files/"; search passes a path that begins with the
        // repository's authorisation token, so searchUrl "t/Docs" becomes "/files/t/Docs".
        Text hrefURL = query.createTextNode("/files/" + searchUrl);
        Text depthQuery = query.createTextNode("infinity");

        Node whereElement = query.createElementNS("DAV:", "d:where");
        Node likeElement = query.createElementNS("DAV:", "d:like");
        Node likePropElement = query.createElementNS("DAV:", "d:prop");
        Element likePropDNameElement = query.createElementNS("DAV:", "d:displayname");
        Node likePropDLitElement = query.createElementNS("DAV:", "d:literal");
        // The text is wrapped in % wildcards, so "report" matches any display name containing it,
        // such as "report-final.pdf".
        Text textsearch = query.createTextNode("%" + searchText + "%");

        Element orderbyElement = query.createElementNS("DAV:", "d:orderby");

        Node limitElement = query.createElementNS("DAV:", "d:limit");
        Node nResultElement = query.createElementNS("DAV:", "d:nresults");
        // Caps the server's result count at 1000 matches per search.
        Text resultMax = query.createTextNode("1000");

        rootElement.setAttribute("xmlns:oc", "http://nextcloud.com/ns");
        query.appendChild(rootElement);
        rootElement.appendChild(basicSearchElement);
        basicSearchElement.appendChild(selectElement);
        basicSearchElement.appendChild(fromElement);
        basicSearchElement.appendChild(whereElement);
        selectElement.appendChild(propElement);
        fromElement.appendChild(scopeElement);
        scopeElement.appendChild(hrefElement);
        scopeElement.appendChild(depthElement);
        hrefElement.appendChild(hrefURL);
        depthElement.appendChild(depthQuery);

        whereElement.appendChild(likeElement);

        likeElement.appendChild(likePropElement);
        likeElement.appendChild(likePropDLitElement);
        likePropElement.appendChild(likePropDNameElement);
        likePropDLitElement.appendChild(textsearch);

        // Appended after where and before limit, so the serialized order is select, from, where,
        // orderby, limit.
        basicSearchElement.appendChild(orderbyElement);

        limitElement.appendChild(nResultElement);
        nResultElement.appendChild(resultMax);
        basicSearchElement.appendChild(limitElement);

        return documentToString(query);
    }


    /**
     * Sends the root request to the repository
     *
     * @return the http response
     * @throws IOException          the exception in reading stream/response
     * @throws InterruptedException the interrupted exception
     */
    private CloseableHttpResponse executeRootRequest() throws IOException, InterruptedException {

        // The response is returned open so that getAccountStatus can copy its body; that caller's
        // finally block closes the connections.
        NetworkRequest req = requestBuilder.buildRootRequest();
        CloseableHttpResponse response = httpClient.execute(req);
        requestThrottler.checkInterrupted();

        return response;
    }

    /**
     * Encodes filepath to make valid URI for filename with special characters
     *
     * @param path the path to be encoded
     * @return encoded path
     */
    private String encodePath(String path) {

        // Uri.encode keeps the listed characters and percent-encodes the rest, so "a b/c#d"
        // becomes "a%20b/c%23d" and the slashes stay as separators.
        return Uri.encode(path, "&_:=,/");
    }

    /**
     * Resolves the search path relative to the repository's filter.
     *
     * @param repository the source repository
     * @param criteria the search criteria
     * @return the resolved search path
     */
    private String resolveSearchPath(Repository repository, SearchCriteria criteria) {
        // Turns the criteria folder into a path relative to the repository's filter folder. An
        // empty result stays empty, so search uses the filter root; any other result gets a
        // leading slash. With an empty filter, folder "Docs" becomes "/Docs".
        String filteredPath;

        // A filter path of "" means no filter, so the folder path is used unchanged; otherwise the
        // filter prefix is removed through AppUtils.replaceFirstIgnoreCase.
        if ("".equalsIgnoreCase(repository.getFilterFromFolder().getFilterPath())) {
            filteredPath = criteria.getFolderPath();
        } else {
            String filterPath = repository.getFilterFromFolder().getFilterPath();
            filteredPath = AppUtils.replaceFirstIgnoreCase(criteria.getFolderPath(), filterPath, "");
        }

        if ("".equalsIgnoreCase(filteredPath)) {
            return filteredPath;
        }

        if (!filteredPath.startsWith("/")) {
            filteredPath = "/" + filteredPath;
        }

        return filteredPath;
    }

    /**
     * Parses the first entry from the HTTP response.
     *
     * @param request   the file whose properties were requested
     * @param response  the HTTP response
     * @param parser    the application state
     * @return the parsed RepoFile
     * @throws IOException if the response cannot be read
     * @throws ParserException if parsing fails
     */
    private RepoFile parseFirstEntry(RepoFile request, CloseableHttpResponse response, ApplicationState parser)
            throws IOException, ParserException {

        // Parses the Depth 0 multistatus with parse(repository, false) and keeps only the first
        // entry. The folder repository id, entity id and URI are copied from the requested file so
        // that the result matches the local record. Returns null when nothing was parsed. The
        // stream is not closed here; createFileRequest closes the connections afterwards.
        HttpEntity responseEntity = response.getEntity();
        InputStream contentBuffer = new BufferedInputStream(responseEntity.getContent());

        NextCloudSearchParser parsingService = new NextCloudSearchParser(new WebDavParser(), parser, fileCache, deviceInfo);
        parsingService.setInputStream(contentBuffer);

        List<RepoFile> parsedEntries = parsingService.parse(request.getRepository(), false);
        RepoFile firstEntry = (parsedEntries != null && !parsedEntries.isEmpty()) ? parsedEntries.get(0) : null;

        if (firstEntry != null) {
            firstEntry.setFolderRepositoryId(request.getFolderRepositoryId());
            firstEntry.setEntityId(request.getEntityId());
            firstEntry.setUri(request.getUri());
        }

        return firstEntry;
    }

    /**
     * Builds HTTP headers for the given repository.
     *
     * @param deviceDetails repository to build headers for
     * @return map of HTTP headers
     */
    private Map<String, String> buildHeaders(Repository deviceDetails) {
        // Used only for SEARCH requests: the body is XML, and proxied repositories add the device
        // string and the repository base URL as serverUrl.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/xml; charset=utf-8");

        if (deviceDetails.isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(this.deviceInfo));
            headers.put("serverUrl", urlBuilder.getRepositoryBaseUrl(deviceDetails.getUrl()));
        }

        return headers;
    }

    /**
     * Builds the base URL for the given repository.
     *
     * @param repository the source repository
     * @return the built URL
     */
    private String buildBaseUrl(final Repository repository) {
        // Chooses the proxy URL or the repository's base URL, removes one trailing slash and
        // appends the DAV endpoint, so "base/" and "base" both become "base/remote.php/dav".
        String baseUrl;

        if (repository.isProxyEnabled()) {
            baseUrl = repository.getProxyUrl();
        } else {
            String urlToRepository = repository.getUrl();
            baseUrl = urlBuilder.getRepositoryBaseUrl(urlToRepository);
        }

        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        baseUrl += "/remote.php/dav";

        return baseUrl;
    }

    /**
     * Converts a Document object to its string representation.
     *
     * @param document the document to convert
     * @return the converted string or null if conversion failed
     */
    private String documentToString(final Document document) {
        // Any transformation failure is logged and turned into null, which search then sends as
        // the request body.
        if (document == null) {
            return null;
        }
        try {
            DOMSource domSource = new DOMSource(document);
            StringWriter strWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(strWriter);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();

            // The factory must be configured before newTransformer, because its settings apply
            // only to transformers it creates afterwards.
            secureTransformer(transformerFactory);

            Transformer transformService = transformerFactory.newTransformer();
            transformService.transform(domSource, streamResult);

            return strWriter.toString();
        } catch (Exception ex) {
            Logger.logException("Exception during XML to String transformation", ex);
            return null;
        }
    }

    /**
     * Completes the upload process by updating file status and synchronizing content.
     *
     * @param descriptor the content creation context to update
     * @param localFile the local file that was uploaded
     * @throws IOException if there's an I/O error
     * @throws JSONException if there's a JSON parsing error
     */
    private void completeUpload(ContentCreationContext descriptor, RepoFile localFile)
            throws IOException, JSONException {
        // Marks the file as synced and attaches it to the result before the follow-up call, so the
        // context already holds the file if downloadContent throws. IOException and JSONException
        // go back to doCreateContent's catch blocks.
        localFile.setSynced(true);
        descriptor.setContentInfo(localFile);

        net.quaritor.securecontentlibrary.common.ContentUtils.downloadContent(fileStorage, fileCache, localFile, true);
    }

    /**
     * Removes the stale temporary file if the remote file has been modified since download.
     *
     * @param remoteFile the remote file to check
     * @return the current properties of the file on the repository, or null if not found
     * @throws ParserException if parsing the remote file fails
     * @throws InterruptedException if the operation is interrupted
     */
    private RepoFile removeStaleTempFile(RepoFile remoteFile) throws ParserException, InterruptedException {
        // Re-reads the file's properties through createFileRequest. If the server copy is newer
        // than the one recorded locally, the partial local download is deleted, so getFileAccess
        // computes a zero offset and fetches the whole file again.
        Logger.logDebug("[NextCloudModule][removeTempPathWhenFileModified]file :" + remoteFile.getUri());

        DownloadResult result = createFileRequest(remoteFile, applicationState);
        RepoFile currentFile = result.getEntry();

        if (currentFile != null && currentFile.getModifiedTime() > remoteFile.getModifiedTime()) {
            File tempFile = net.quaritor.securecontentlibrary.common.ContentUtils.getDownloadFile(context, remoteFile);
            // The boolean result of delete is ignored; if deletion fails, the old file length is
            // still used as the resume offset.
            tempFile.delete();
        }

        return currentFile;
    }

    @Override
    public NetworkClient getRepository() {

        return this.httpClient;
    }

    @Override
    public void setListener(ListAndItemListener listener) {

        this.listener = listener;
    }

    @Override
    public ValidPathContext fetchFolder(ContentEntity item) {

        // Only RepoFile entities can be checked; any other entity type yields null and no request
        // is sent.
        if (item instanceof RepoFile) {
            return statFile((RepoFile) item);
        }

        return null;
    }

    @Override
    public ContentCreationContext downloadFile(RepoFile localFile, ContentUploadListener2 notifier)
            throws ParserException, InterruptedException {

        // A null file returns null without any request; otherwise the upload runs with writeMode
        // true and this listener type.
        if (localFile == null) {
            return null;
        }

        return doCreateContent(new ContentCreationContext(), localFile, true, notifier);
    }

    @Override
    public void search(Repository repository, SearchCriteria criteria)
            throws ParserException, IOException, InterruptedException {

        // Sends one SEARCH to the DAV endpoint and streams the reply, parsing each <d:response>
        // element as soon as it is complete. A timer delivers the parsed results to the listener
        // in batches, and after the stream ends the listener gets the HTTP status through
        // onItemChecked.
        Logger.logDebug("[NextCloud][search] : Start - for Repository:" + repository);
        HttpResponse connection;
        String baseUrl = buildBaseUrl(repository);

        NetworkRequest request = new NetworkRequest();

        request.setRequestType(HttpMethod.SEARCH);
        request.setUrl(baseUrl);
        request.setUserCredentials(credentialsProvider.buildCredentials(repository));
        request.setHeaders(buildHeaders(repository));

        // The scope path starts with the repository's authorisation token, then the filter path,
        // then the resolved folder. With token "t", no filter and folder "Docs", it becomes
        // "t/Docs".
        String finalPath = repository.getAuthorisationToken();

        FileFilter filter = repository.getFilterFromFolder();
        if (!TextUtils.isEmpty(filter.getFilterPath())) {
            finalPath = finalPath + "/" + filter.getFilterPath();
        }

        String path = resolveSearchPath(repository, criteria);

        if (!TextUtils.isEmpty(path)) {
            // When the prefix already ends with "/", the leading slash of the resolved path is
            // dropped so the scope never contains "//".
            if (finalPath.endsWith("/")) {
                finalPath = finalPath + path.substring(1);
            } else {
                finalPath = finalPath + path;
            }
        }

        // If query building fails this is null, and the request is sent with a null body.
        String searchQuery = buildSearchQuery(criteria.getQuery(), finalPath);
        Logger.logError("Search Query = " + searchQuery);

        request.setBody(searchQuery);

        // The status is read once here and passed to onItemChecked only after the whole body has
        // been consumed.
        connection = httpClient.execute(request);

        int statusCode = connection.getStatusLine().getStatusCode();
        int characters;
        InputStream stream;
        InputStreamReader responseContent;

        stream = connection.getEntity().getContent();
        responseContent = new InputStreamReader(stream);
        // A daemon Timer thread, so a search that is still flushing does not keep the process
        // alive.
        Timer flushTimer = new Timer(true);
        try {

        char bufferOne[] = new char[1];

        // Read one character at a time and hand each complete <d:response> element to the parser
        String inputStrUntil;
        String srcResponse = "";

        searchTimer = new SearchCountDownTimer();
        // The first flush comes after one second and then every two seconds while the reply is
        // being read.
        flushTimer.schedule(searchTimer, 1000, 2000);

        while ((characters = responseContent.read(bufferOne, 0, bufferOne.length)) != -1) {
            String str = new String(bufferOne, 0, characters);
            srcResponse = srcResponse.concat(str);

            // Each time a closing tag has arrived, the text from the first "<d:response" through
            // its closing tag is cut out. The opening tag is matched without ">", so it may carry
            // attributes. Text before it, such as the XML prolog and multistatus opening, stays in
            // the buffer. String.replace removes every identical copy of that element.
            if (srcResponse.contains("</d:response>")) {
                inputStrUntil = srcResponse.substring((srcResponse.indexOf("<d:response")),
                        (srcResponse.indexOf("</d:response>") + responseEndTagLength));
                srcResponse = srcResponse.replace(inputStrUntil, "");

                requestThrottler.checkInterrupted();
                // Each element gets its own parser with a SearchContext callback and
                // parse(repository, true). The parsed items go to the timer's buffer rather than
                // straight to the listener.
                SearchParser searchParser = searchParserFactory.getParser(repository.getType());
                searchParser.setCallback(new SearchContext(repository, criteria));
                searchParser.setInputStream(new ByteArrayInputStream(inputStrUntil.getBytes()));
                List parsedContent = searchParser.parse(repository, true);
                searchTimer.addResults(parsedContent);
            }
        }
        // Whatever is left after the last element, typically the closing multistatus text, is only
        // logged.
        Logger.logError("[NextCloud][search]SearchResponse : " + srcResponse);
        requestThrottler.checkInterrupted();
        // The three-second pause is longer than the two-second flush period, so at least one more
        // flush runs and delivers buffered results before onItemChecked is called.
        Thread.sleep(3000);
        requestThrottler.checkInterrupted();
        responseContent.close();

        Logger.logDebug("[NextCloudModule][Search] Search of WebDav Complete");

        // Reached only when the stream ended normally; an exception skips the status callback, but
        // the finally block still stops the timer.
        listener.onItemChecked(repository, statusCode);
        searchTimer.cancel();
        } finally {
            responseContent.close();
            // Cancelling the Timer stops its thread even when parsing or interruption ends the
            // loop early.
            flushTimer.cancel();
        }

    }

    /**
     * Collects parsed search items on the reading thread and hands them to the listener on the
     * Timer thread. Both sides lock the same list, and every run sends one batch, which may be
     * empty.
     */
    public class SearchCountDownTimer extends TimerTask {

        private List<RepoFile> pendingResults;

        public SearchCountDownTimer() {
            super();
            pendingResults = new ArrayList<RepoFile>();
        }

        /**
         * The list passed in must hold RepoFile items; search passes a raw List from the parser.
         */
        public void addResults(final List<RepoFile> list) {
            synchronized (pendingResults) {
                pendingResults.addAll(list);
            }
        }

        @Override
        public void run() {
            try {
                // An interruption is only logged here, and the batch is still delivered.
                getThrottler(NextCloudRepository.this).checkInterrupted();
            } catch (InterruptedException e) {
                Logger.logError("[NextCloudModule][SearchCountDownTimer][run]" + e);
            }

            // The listener receives a copy of the pending list, and the list is then emptied for the
            // next batch.
            List<RepoFile> batch;
            // The copy and clear happen under the lock, so no item added in between is lost or
            // sent twice.
            synchronized (pendingResults) {
                batch = new ArrayList<RepoFile>(pendingResults);
                pendingResults.clear();
            }
            // The listener is called outside the lock, so a slow listener does not block
            // addResults on the reading thread.
            getListener(NextCloudRepository.this).onListLoaded(batch);
        }
    }

    /***
     * Requests the properties of the given file from the repository
     *
     * @param path the file to be checked
     * @param parser the application state
     * @return the download result containing the response code and the parsed file
     * @throws ParserException      the file exception
     */
    @Override
    public DownloadResult createFileRequest(RepoFile path, ApplicationState parser) throws ParserException {
        // Reads one file's properties with a Depth 0 PROPFIND and returns the raw HTTP status,
        // plus a parsed entry only for 207. An unknown host gives ParserException 1000, a protocol
        // error 1002 and any other I/O error 1003; the catch order puts the subclasses first.
        // Interruption sets status 10101 instead of throwing.
        CloseableHttpResponse rsp = null;
        DownloadResult filesList = new DownloadResult();
        Map<String, String> reqHdr = new HashMap<String, String>();

        try {
            putRequestHeaders(reqHdr, deviceInfo, path.getRepository());
            String uri = requestBuilder.buildFileUrl(path.getRepository(), path.getFullPath2());
            String req = "<?xml version='1.0'?>\n<d:propfind xmlns:d='DAV:' " +
                    "xmlns:oc=\"http://owncloud.org/ns\" xmlns:nc=\"http://nextcloud.org/ns\">\n" +
                    "<d:prop>\n<d:getlastmodified/>\n<d:getcontentlength/>\n<d:getcontenttype/>\n" +
                    "<d:creationdate/>\n<d:resourcetype/>\n<d:displayname/>\n<d:iscollection/>\n<oc:fileid/>\n" +
                    "</d:prop>\n</d:propfind>";
            NetworkRequest reqProp = new NetworkRequest();
            reqProp.setRequestType(HttpMethod.PROPFIND);
            reqProp.setUrl(uri);
            reqProp.setHeaders(reqHdr);
            reqProp.setUserCredentials(credentialsProvider.buildCredentials(path.getRepository()));
            reqProp.setBody(req);
            // Checked before sending, so a cancelled task does not start the PROPFIND.
            requestThrottler.checkInterrupted();
            rsp = httpClient.execute(reqProp);
            int statusCode = rsp.getStatusLine().getStatusCode();
            filesList.setStatusCode(statusCode);
            // Only 207 is parsed. Other statuses leave the entry null, and the caller sees the
            // HTTP code through setStatusCode.
            if (statusCode == HttpStatus.SC_MULTI_STATUS) {
                RepoFile file = parseFirstEntry(path, rsp, parser);
                filesList.setEntry(file);
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                Logger.logDebug("[NextCloudModule][getFileProp] user unauthorized ");
            } else {
                Logger.logDebug("[NextCloudModule][getFileProp] error while finding properties");
            }
        } catch (UnknownHostException e) {
            Logger.logException("[NextCloudModule][getFileProp] UnknownHostException observed", e);
            throw new ParserException(1000, e);
        } catch (ClientProtocolException e) {
            Logger.logException("[NextCloudModule][getFileProp] ClientProtocolException observed", e);
            throw new ParserException(1002, e);
        } catch (IOException e) {
            Logger.logException("[NextCloudModule][getFileProp] IOException observed", e);
            throw new ParserException(1003, e);
        } catch (InterruptedException exc) {
            // Interruption turns into status 10101 rather than an exception, so callers must check
            // the status code as well as the entry.
            filesList.setStatusCode(10101);
        }
        finally {
            // Closed on every path, after parseFirstEntry has finished reading the body.
            httpClient.closeConnections();
        }
        try {
            // A late interruption overwrites even a 207 with 10101, but any entry already parsed
            // stays in the result.
            requestThrottler.checkInterrupted();
        } catch (InterruptedException exc) {
            filesList.setStatusCode(10101);
        }
        return filesList;
    }

    /***
     * Uploads the given file to the repository
     *
     * @param path the file to be uploaded
     * @param notifier the upload listener
     * @return the content creation context containing the result code
     * @throws ParserException      the file exception
     * @throws InterruptedException the interrupted exception
     */
    @Override
    public ContentCreationContext getFileHandle(RepoFile path, ContentUploadListener notifier)
            throws ParserException, InterruptedException {

        // The same upload path as downloadFile, but with writeMode false and a
        // ContentUploadListener.
        if (path == null) {
            return null;
        }

        return doCreateContent(new ContentCreationContext(), path, false, notifier);
    }

    /**
     * Not supported for NextCloud.
     *
     * @return always null
     * @throws InterruptedException If the attempt to wait has been interrupted.
     */
    @Override
    public ContentOperation getAccountInfo(FolderRequest reqFolder) throws InterruptedException {

        return null;
    }

    @Override
    public RepoAuthenticationResponse getAccountStatus(FolderRequest reqFolder) throws InterruptedException {

        // Verifies that the account can be reached. With no token, it authenticates first and
        // sends the root request only on 200; with a token, it sends the root request directly. A
        // 207 writes the listing to a temp file, a 401 returns an undone RepoDownloadResponse, and
        // any other status becomes a RepoAuthErrorResponse carrying it. For example, an
        // authentication status of 403 skips the root request and returns code 403.
        if (reqFolder == null) {
            return null;
        }

        RepoAuthenticationResponse result = null;

        try {
            requestThrottler.checkInterrupted();
            // Runs before any token check or request is made.
            requestBuilder.prepareAccountRequest(reqFolder);
            boolean refreshTokenUpdated = false;
            boolean shouldFetchRoot = false;
            int status = HttpStatus.SC_OK;
            HttpResponse httpResponse = null;

            if (TextUtils.isEmpty(reqFolder.getRepo().getAuthorisationToken())) {
                status = authenticator.authenticate(reqFolder.getRepo());
                refreshTokenUpdated = status == HttpStatus.SC_OK;
                shouldFetchRoot = refreshTokenUpdated;
            } else {
                shouldFetchRoot = true;
            }

            if (shouldFetchRoot) {
                httpResponse = executeRootRequest();
                status = httpResponse.getStatusLine().getStatusCode();
            }

            // The final status is recorded whether it came from authenticate or from the root
            // request.
            requestBuilder.recordStatus(status);

            if (status == HttpStatus.SC_MULTI_STATUS) {
                // The token is saved only after the root listing has succeeded with it.
                saveTokenIfNew(refreshTokenUpdated, reqFolder.getRepo());
                result = new RepoDownloadResponse();
                File tempFile = requestBuilder.buildDownloadTarget(reqFolder.getRepo());
                requestThrottler.checkInterrupted();

                // The body is copied to the temp file here, before the finally block closes the
                // connections.
                InputStream listStream = new BufferedInputStream(httpResponse.getEntity().getContent());
                fileWriter.writeStream(tempFile, listStream);

                result.setFailed(true);
                ((RepoDownloadResponse) result).setStatusCode(status);
                ((RepoDownloadResponse) result).setFile(tempFile);
                ((RepoDownloadResponse) result).setDone(true);

            } else if (status == HttpStatus.SC_UNAUTHORIZED) {
                result = new RepoDownloadResponse();
                result.setFailed(true);
                ((RepoDownloadResponse) result).setStatusCode(status);
                ((RepoDownloadResponse) result).setDone(false);
            } else {
                result = new RepoAuthErrorResponse();
                result.setFailed(false);
                ((RepoAuthErrorResponse) result).setCode(status);
            }
        } catch (IOException ex) {
            Logger.logExceptionDetails("[NextCloudModule][list] IOException observed", ex, true);
            result = new RepoAuthErrorResponse();
            // Every exception, including interruption caught by the general handler, records -1
            // and returns error code 5.
            requestBuilder.recordStatus(-1);
            result.setFailed(false);
            ((RepoAuthErrorResponse) result).setCode(5);
        } catch (Exception ex) {
            Logger.logExceptionDetails("[NextCloudModule][list] exception observed", ex, true);
            result = new RepoAuthErrorResponse();
            requestBuilder.recordStatus(-1);
            result.setFailed(false);
            ((RepoAuthErrorResponse) result).setCode(5);
        } finally {
            // Always runs, with whichever response object was built, and the connections are
            // closed after it.
            requestBuilder.releaseResponse(result);
            httpClient.closeConnections();
        }

        return result;
    }

    /***
     *  Create the request for a file corresponding to the given handle
     *
     *  @param path the path requested
     *  @return the DownloadContext created
     *  @throws ParserException the parser exception
     *  @throws InterruptedException the interrupted exception
     */
    @Override
    public DownloadContext getFileAccess(RepoFile path) throws ParserException, InterruptedException {

        // Prepares a download of the file and returns its open response. The file's properties are
        // refreshed first, and the request resumes from the bytes already on disk. The caller owns
        // the open connection in the returned context. Any status other than 200, 206 or 207
        // becomes a ParserException carrying that status.
        if (path == null) {
            return null;
        }
        Repository repository = path.getRepository();
        DownloadContext downloadContext = null;
        Logger.logDebug("[NextCloudModule][getDownloadContext] : sending request : " + path.getUri());
        downloadContext = new DownloadContext();
        CloseableHttpResponse connection;
        Map<String, String> reqHdr = new HashMap<String, String>();

        try {
            if (repository.isProxyEnabled()) {
                reqHdr.put("Device", urlBuilder.buildDeviceQueryString(deviceInfo));
                // Proxied downloads send the device string and the resolved base URL, as the other
                // proxied requests do.
                reqHdr.put("serverUrl", urlBuilder.resolveBaseUrl(true, repository.getUrl()));
            }

            String uri = requestBuilder.buildFileUrl(path.getRepository(), path.getFullPath2());

            // Must run before the local file length is read: if the server copy is newer, the
            // partial file is deleted here and the offset below becomes zero.
            RepoFile item = removeStaleTempFile(path);

            if (item != null) {
                // The refreshed entry replaces the requested one only when the names match, so the
                // request uses the current size; a mandatory file keeps its original mapping URI.
                if (path.getName().equals(item.getName())) {
                    if (path.isMandatory()) {
                        item.setMappingUri(path.getMappingUri());
                    }
                    path = item;
                }
            }

            File storageFile = net.quaritor.securecontentlibrary.common.ContentUtils.getDownloadFile(context, path);
            long offset = storageFile.length();
            // A non-empty partial file triggers a range request from its length to the file size;
            // with 4096 bytes on disk and a size of 10000, the header is "bytes=4096-10000".
            if (offset > 0) {
                reqHdr.put("Accept-Ranges", "bytes");
                reqHdr.put("Range", "bytes=" + offset + "-" + path.getFileSize());
            }

            NetworkRequest reqDownload = new NetworkRequest();
            reqDownload.setRequestType(HttpMethod.GET);
            reqDownload.setUrl(uri);
            reqDownload.setHeaders(reqHdr);
            reqDownload.setUserCredentials(credentialsProvider.buildCredentials(path.getRepository()));
            // Only downloads set this 60-second timeout; the other requests use the client's
            // defaults.
            reqDownload.setTimeout(timeoutMillis);

            requestThrottler.checkInterrupted();
            connection = httpClient.execute(reqDownload);
            int statusCode = connection.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_MULTI_STATUS || statusCode == HttpStatus.SC_OK
                    || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                // The response stays open for the caller to stream; this method never closes it or
                // the client's connections.
                downloadContext.setRequest(connection);
                downloadContext.setRepository(httpClient);
                downloadContext.setProgress(statusCode);
                downloadContext.setContentInfo(path);
            } else {
                throw new ParserException(statusCode);
            }
        } catch (IllegalStateException e) {
            // IllegalStateException from the request path becomes ParserException 1001. The
            // remaining catches map unknown host to 1000, protocol errors to 1002 and other I/O
            // errors to 1003.
            Logger.logException("[NextCloudModule][getDownloadContext] : IllegalStateException observed:", e);
            throw new ParserException(1001, e);
        } catch (UnknownHostException e) {
            Logger.logException("[NextCloudModule][getDownloadContext] : UnknownHostException observed:", e);
            throw new ParserException(1000, e);
        } catch (ClientProtocolException e) {
            Logger.logException("[NextCloudModule][getDownloadContext] : ClientProtocolException observed:", e);
            throw new ParserException(1002, e);
        } catch (IOException e) {
            Logger.logException("[NextCloudModule][getDownloadContext] : IOException observed:", e);
            throw new ParserException(1003, e);
        }
        return downloadContext;
    }
}
