package net.quaritor.securecontentlibrary.repository.nextcloud;

import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.repository.BaseLoginRequestHelper;

/**
 * Builds the WebDAV requests of a Nextcloud repository. Files live below
 * "remote.php/dav/files/" plus the user id, which the OCS user call stored as the repository's
 * authorisation token, then the filter path and the item's path. Call prepareAccountRequest
 * before buildRootRequest and the response builders, because they read the prepared folder
 * request.
 */
public class NextCloudRequestBuilder extends BaseLoginRequestHelper {

    /**
     * Asks for the properties the collation and search parsers read.
     */
    private static final String PROPFIND_BODY = "<?xml version='1.0'?>\n<d:propfind xmlns:d='DAV:' "
            + "xmlns:oc=\"http://owncloud.org/ns\" xmlns:nc=\"http://nextcloud.org/ns\">\n"
            + "<d:prop>\n<d:getlastmodified/>\n<d:getcontentlength/>\n<d:getcontenttype/>\n"
            + "<d:creationdate/>\n<d:resourcetype/>\n<d:displayname/>\n<d:iscollection/>\n<oc:fileid/>\n"
            + "</d:prop>\n</d:propfind>";

    private final SourceHelper credentialsProvider;
    private final AppSettings deviceInfo;
    private final UriUtils urlBuilder;

    @Inject
    public NextCloudRequestBuilder(EventLogger eventLogger, Context context, SourceHelper credentialsProvider,
                                   AppSettings deviceInfo, UriUtils urlBuilder) {
        super(eventLogger, context);
        this.credentialsProvider = credentialsProvider;
        this.deviceInfo = deviceInfo;
        this.urlBuilder = urlBuilder;
    }

    /**
     * Through the proxy, the proxy gets the device and the server's base URL, with spaces sent as
     * %20.
     */
    private Map<String, String> buildHeaders(Repository repository, String depth) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Depth", depth);
        headers.put("Content-Type", "text/xml; charset=utf-8");
        if (repository.isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(deviceInfo));
            headers.put("serverUrl", urlBuilder.buildServerUrl(repository.getUrl().replaceAll(" ", "%20")));
        }
        return headers;
    }

    /**
     * The URL of a path below the user's files: the server's base URL (the proxy's through the
     * proxy), "remote.php/dav/files/", the user id and the encoded path.
     */
    public String buildFileUrl(Repository repository, String path) {
        String baseUrl = repository.isProxyEnabled() ? repository.getProxyUrl() : urlBuilder.getRepositoryBaseUrl(repository.getUrl());
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        String filePath = path == null ? "" : path;
        if (!filePath.isEmpty() && !filePath.startsWith("/")) {
            filePath = "/" + filePath;
        }
        return baseUrl + "/remote.php/dav/files/" + Uri.encode(repository.getAuthorisationToken(), "&_:=,")
                + Uri.encode(filePath, "&_:=,/");
    }

    public String buildRequestUrl(RepoFile file) {
        return buildFileUrl(file.getRepository(), file.getFullPath2());
    }

    /**
     * Depth 0 asks for the file itself.
     */
    public Map<String, String> buildRequestHeaders(RepoFile file) {
        return buildHeaders(file.getRepository(), "0");
    }

    public void prepareAccountRequest(FolderRequest folderRequest) {
        setRequestContext(folderRequest);
    }

    /**
     * PROPFIND with depth 1 of the prepared folder: the folder and its direct children. The root
     * and the virtual folders above the filter target are listed at the filter path.
     */
    public NetworkRequest buildRootRequest() {
        Repository repository = requestContext.getRepo();
        String path = requestContext.getFolder().isRoot() ? repository.getFilterFromFolder().getFilterPath()
                : requestContext.getFolder().getFullPath3();
        String url = buildFileUrl(repository, path);
        Map<String, String> headers = buildHeaders(repository, "1");
        Logger.info("Parameters of Network Request for NextCloud Repository: " + repository + "are :NEXTCLOUD_LIST_REQUEST_URL: " + url
                + ", HEADERS: " + headers);
        NetworkRequest request = new NetworkRequest();
        request.setRequestType(HttpMethod.PROPFIND);
        request.setUrl(url);
        request.setHeaders(headers);
        request.setUserCredentials(credentialsProvider.buildCredentials(repository));
        request.setBody(PROPFIND_BODY);
        return request;
    }

    /**
     * Logs the authentication outcome of the prepared request; -1 stands for a network failure.
     */
    public void recordStatus(int statusCode) {
        handleResponseCode(statusCode);
    }

    public File buildDownloadTarget(Repository repository) {
        return createTempFile(repository);
    }

    public RepoAuthenticationResponse releaseResponse(RepoAuthenticationResponse response) {
        return fillAuthenticationResponse(response);
    }
}
