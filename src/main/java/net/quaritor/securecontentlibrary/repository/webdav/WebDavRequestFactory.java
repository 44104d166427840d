package net.quaritor.securecontentlibrary.repository.webdav;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentOperation;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.repository.BaseLoginRequestHelper;

/**
 * Builds the PROPFIND request that lists one WebDAV folder, and the responses of a listing. Call
 * prepare first, because buildRequest and the response builders read the prepared folder request.
 */
public class WebDavRequestFactory extends BaseLoginRequestHelper {

    private final SourceHelper credentialsProvider;

    private final AppSettings appSettings;

    private final UriUtils urlBuilder;

    @Inject
    public WebDavRequestFactory(EventLogger eventLogger, Context context, SourceHelper credentialsProvider, AppSettings appSettings,
                                UriUtils urlBuilder) {
        super(eventLogger, context);
        this.credentialsProvider = credentialsProvider;
        this.appSettings = appSettings;
        this.urlBuilder = urlBuilder;
    }

    /**
     * Depth 1 asks for the folder itself and its direct children. Through the proxy, the proxy
     * also gets the device and the repository's base URL, with spaces sent as %20.
     */
    private Map<String, String> buildHeaders(FolderRequest folderRequest) {
        Map<String, String> headers = new HashMap<>();
        headers.put(ContentLibraryConstants.RequestKeys.DEPTH_HEADER, ContentLibraryConstants.WebDavProperties.ONE_STRING);
        headers.put(ContentLibraryConstants.RequestKeys.CONTENT_TYPE_HEADER, ContentLibraryConstants.RequestKeys.TEXT_XML);
        Repository repository = folderRequest.getRepo();
        if (repository.isProxyEnabled()) {
            headers.put(ContentLibraryConstants.RequestKeys.DEVICE, urlBuilder.buildDeviceQueryString(appSettings));
            headers.put(ContentLibraryConstants.RequestKeys.SERVER_URL,
                    urlBuilder.getRepositoryBaseUrl(repository.getEffectiveUrl().replaceAll(" ", "%20")));
        }
        return headers;
    }

    /**
     * A folder's uri is the href the server gave it. Virtual folders above the filter target carry
     * the marker instead, and like the root they are listed from the repository's effective URL
     * plus the filter path. Through the proxy, the proxy's scheme and host replace the server's.
     */
    private String buildFolderUrl(FolderRequest folderRequest) {
        Folder folder = folderRequest.getFolder();
        Repository repository = folderRequest.getRepo();
        String url = folder.getUri();
        if (url == null || url.startsWith(ContentLibraryConstants.SCL_BANNER)) {
            url = repository.getEffectiveUrl() + repository.getFilterFromFolder().getFilterPath();
        }
        url = url.replaceAll(" ", "%20");
        if (repository.isProxyEnabled()) {
            return urlBuilder.changeToProxyUrl(url, repository.getProxyUrl());
        }
        return url;
    }

    public void prepare(FolderRequest folderRequest) {
        setRequestContext(folderRequest);
    }

    public NetworkRequest buildRequest() {
        Repository repository = requestContext.getRepo();
        String url = buildFolderUrl(requestContext);
        Map<String, String> headers = buildHeaders(requestContext);

        Logger.info("Parameters of Network Request for WebDav Repository: " + repository + "are :WEBDAV_LIST_REQUEST_URL: " + url
                + ", HEADERS: " + headers);

        NetworkRequest request = new NetworkRequest();
        request.setRequestType(HttpMethod.PROPFIND);
        request.setUrl(url);
        request.setHeaders(headers);
        request.setUserCredentials(credentialsProvider.getCredentials(repository));
        // Asks for the properties the collation parser reads: dates, length, display name and the
        // two folder flags.
        request.setBody(ContentLibraryConstants.WebDavXmlBodies.PROPFIND_BODY_WEBDAV);
        return request;
    }

    /**
     * Logs the authentication outcome for the prepared request; -1 stands for a network failure.
     */
    public void setStatusCode(int statusCode) {
        handleResponseCode(statusCode);
    }

    public File createFile(Repository repository) {
        return createTempFile(repository);
    }

    public ContentOperation buildOperation(File file) {
        return buildFileResponse(file);
    }

    public ContentOperation buildErrorOperation(int errorCode) {
        return buildResponse(errorCode);
    }

    public RepoAuthenticationResponse release(RepoAuthenticationResponse response) {
        return fillAuthenticationResponse(response);
    }

    /**
     * The file's own uri, or through the proxy the same path on the proxy's scheme and host. New
     * content has no uri yet: it gets the server url of its place below the repository's target.
     */
    public String createUrl(RepoFile file, boolean isProxyEnabled) {
        if (file.getUri() == null || file.getUri().isEmpty()) {
            Repository repository = file.getRepository();
            String path = file.getMappingUri().replaceFirst(Pattern.quote(repository.getFilterFromFolder().getTarget()), "/");
            file.setUri(UrlUtils.toServerPath(path, repository, urlBuilder).replaceAll(" ", "%20"));
        }
        if (isProxyEnabled) {
            return urlBuilder.getProxyUrl(file);
        }
        return file.getUri();
    }
}
