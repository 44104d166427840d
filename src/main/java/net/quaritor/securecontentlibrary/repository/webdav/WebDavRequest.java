package net.quaritor.securecontentlibrary.repository.webdav;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.NetworkClientUpload;
import net.quaritor.securecontentlibrary.repository.UploadProgressEntity;

/**
 * One upload of a local file to its place on a WebDAV server: the LOCK before it, the PUT of the
 * file and the UNLOCK after it. The lock token the server gives back is set on this object, so
 * the PUT carries it and the UNLOCK releases it.
 */
public class WebDavRequest {

    private final RepoFile file;
    /**
     * Selects the listener type: ContentUploadListener2 when an existing file is written back,
     * ContentUploadListener for new content.
     */
    private final boolean isDownloadMode;
    private final Object progressListener;
    private String lockToken;

    @Inject
    private NetworkClientUpload uploadClient;
    @Inject
    private WebDavRequestFactory requestFactory;
    @Inject
    private SourceHelper credentialsProvider;
    @Inject
    private UriUtils urlBuilder;
    @Inject
    private AppSettings appSettings;

    /**
     * Instances are created with new for each upload, so the injected fields are filled here from
     * the global injector.
     */
    public WebDavRequest(RepoFile file, boolean isDownloadMode, Object progressListener) {
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        this.file = file;
        this.isDownloadMode = isDownloadMode;
        this.progressListener = progressListener;
    }

    /**
     * Through the proxy, the proxy gets the device and the repository's base URL, with spaces
     * sent as %20.
     */
    private Map<String, String> buildHeaders(Repository repository) {
        Map<String, String> headers = new HashMap<>();
        if (repository.isProxyEnabled()) {
            headers.put(ContentLibraryConstants.RequestKeys.DEVICE, urlBuilder.buildDeviceQueryString(appSettings));
            headers.put(ContentLibraryConstants.RequestKeys.SERVER_URL,
                    urlBuilder.getRepositoryBaseUrl(repository.getEffectiveUrl().replaceAll(" ", "%20")));
        }
        return headers;
    }

    private NetworkRequest buildRequest(HttpMethod method, Map<String, String> headers) {
        Repository repository = file.getRepository();
        NetworkRequest request = new NetworkRequest();
        request.setRequestType(method);
        request.setUrl(requestFactory.createUrl(file, repository.isProxyEnabled()));
        request.setHeaders(headers);
        request.setUserCredentials(credentialsProvider.getCredentials(repository));
        return request;
    }

    public RepoFile getFile() {
        return file;
    }

    public boolean isLocked() {
        return lockToken != null && !lockToken.isEmpty();
    }

    /**
     * The token as the parser reads it, without the opaquelocktoken: prefix.
     */
    public void setLockToken(String lockToken) {
        this.lockToken = lockToken;
    }

    /**
     * An exclusive write lock on the file alone (depth 0).
     */
    public NetworkRequest getLockRequest() {
        Map<String, String> headers = buildHeaders(file.getRepository());
        headers.put(ContentLibraryConstants.RequestKeys.DEPTH_HEADER, ContentLibraryConstants.WebDavProperties.ZERO_STRING);
        headers.put(ContentLibraryConstants.RequestKeys.CONTENT_TYPE_HEADER, ContentLibraryConstants.RequestKeys.TEXT_XML);
        NetworkRequest request = buildRequest(HttpMethod.LOCK, headers);
        request.setBody(ContentLibraryConstants.WebDavXmlBodies.LOCKINFO_BODY);
        Logger.info("[WebDavRequest][getLockRequest] lock request for " + request.getUrl());
        return request;
    }

    /**
     * The Lock-Token header carries the token in angle brackets, with its prefix.
     */
    public NetworkRequest getUnlockRequest() {
        Map<String, String> headers = buildHeaders(file.getRepository());
        headers.put(ContentLibraryConstants.RequestKeys.LOCK_TOKEN_HEADER,
                "<" + ContentLibraryConstants.WebDavProperties.LOCK_TOKEN_PREFIX + lockToken + ">");
        Logger.info("[WebDavRequest][getUnlockRequest] unlock request for " + file.getUri());
        return buildRequest(HttpMethod.UNLOCK, headers);
    }

    /**
     * Sends the local file with PUT. While the file is locked, the If header names the lock token
     * so the server accepts the write.
     */
    public HttpResponse getResponse() throws IOException, InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        Map<String, String> headers = buildHeaders(file.getRepository());
        if (isLocked()) {
            headers.put("If", "(<" + ContentLibraryConstants.WebDavProperties.LOCK_TOKEN_PREFIX + lockToken + ">)");
        }
        NetworkRequest request = buildRequest(HttpMethod.PUT, headers);
        request.setEntity(new UploadProgressEntity(file, isDownloadMode, progressListener));
        Logger.info("[WebDavRequest][getResponse] uploading " + file.getLocalPath() + " to " + request.getUrl());
        return uploadClient.execute(request, file);
    }
}
