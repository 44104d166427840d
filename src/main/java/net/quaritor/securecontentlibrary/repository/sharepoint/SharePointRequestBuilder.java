/*
 * Builds the GET request that lists a folder through the _api/web/getfolderbyserverrelativeurl
 * endpoint, expanding Files, Folders and Files/CheckedOutByUser. buildRequest reads the inherited
 * requestContext, so setRequestContext must be called first. It derives the relative folder path
 * from the repository filter and uses the proxy URL or the repository's effective URL as host. It
 * then adds JSON headers and attaches the repository's credentials from credentialsProvider.
 */
package net.quaritor.securecontentlibrary.repository.sharepoint;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.repository.BaseLoginRequestHelper;

public class SharePointRequestBuilder extends BaseLoginRequestHelper {

    private final SourceHelper credentialsProvider;

    private final AppSettings appSettings;

    private final UriUtils urlBuilder;

    /**
     * Creates a new instance of {@link SharePointRequestBuilder}.
     *
     * @param eventLogger         - {@link EventLogger}
     * @param context             - {@link Context}
     * @param credentialsProvider - {@link SourceHelper}
     * @param appSettings      - {@link AppSettings}
     * @param urlBuilder          - {@link UriUtils}
     */
    @Inject
    public SharePointRequestBuilder(EventLogger eventLogger, Context context, SourceHelper credentialsProvider, AppSettings appSettings,
                                    UriUtils urlBuilder) {
        super(eventLogger, context);
        this.credentialsProvider = credentialsProvider;
        this.appSettings = appSettings;
        this.urlBuilder = urlBuilder;
    }

    /**
     * Removes the first case-insensitive occurrence of the filter target from the folder path,
     * unless the target is '/', and appends what remains to the filter path. A remaining path of
     * exactly '/' returns the filter path alone. For example, filter path '/sites/a/Docs', target
     * '/Docs' and folder '/Docs/x' give '/sites/a/Docs/x'.
     */
    private String getRootUrl(FolderRequest folderRequest) {
        String url = folderRequest.getRepo().getFilterFromFolder().getFilterPath();
        String path = folderRequest.getFolder().getPath();
        String suffix = folderRequest.getRepo().getFilterFromFolder().getTarget();
        if (!"/".equalsIgnoreCase(suffix)) {
            path = AppUtils.replaceFirstIgnoreCase(path, suffix, "");
        }

        if ("/".equalsIgnoreCase(path)) {
            return url;
        } else {
            return url + path;
        }
    }

    /**
     * Every request asks for verbose OData JSON. Proxied repositories also send the device query
     * string and the repository's effective URL as headers.
     */
    private Map<String, String> buildHeaders(FolderRequest folderRequest) {
        Map<String, String> additionalHeaders = new ConcurrentHashMap<>();
        additionalHeaders.put("accept", "application/json; odata=verbose");
        if (folderRequest.getRepo().isProxyEnabled()) {
            additionalHeaders.put("Device", urlBuilder.buildDeviceQueryString(appSettings));
            additionalHeaders.put("serverUrl", folderRequest.getRepo().getEffectiveUrl());
        }
        return additionalHeaders;
    }

    /**
     * Proxied repositories use the proxy URL exactly as given, while direct ones go through
     * buildServerUrl.
     */
    private String buildFolderUrl(FolderRequest folderRequest) {
        if (folderRequest.getRepo().isProxyEnabled()) {
            String relativePath = getRelativePath(folderRequest);
            return folderRequest.getRepo().getProxyUrl() + "/_api/web/getfolderbyserverrelativeurl('" + relativePath
                    + "')/?$expand=Files,Folders,Files/CheckedOutByUser";
        } else {
            return buildServerUrl(folderRequest);
        }
    }

    private String buildServerUrl(FolderRequest folderRequest) {
        String url = folderRequest.getRepo().getEffectiveUrl();

        String relativePath = getRelativePath(folderRequest);

        String serverUrl;

        // Only one trailing slash is trimmed, so the base joins '/_api' without a doubled
        // separator.
        if (url.endsWith("/")) {
            serverUrl = url.substring(0, url.length() - 1);
        } else {
            serverUrl = url;
        }
        return serverUrl + "/_api/web/getfolderbyserverrelativeurl('" + relativePath
                + "')/?$expand=Files,Folders,Files/CheckedOutByUser";
    }

    /**
     * Encodes the root URL through the repository and drops one leading '/', so an encoded
     * '/sites/a' becomes 'sites/a' inside the quoted URL argument.
     */
    private String getRelativePath(FolderRequest folderRequest) {
        String relativePath = getRootUrl(folderRequest);
        relativePath = folderRequest.getRepo().encodePath(relativePath);
        if (relativePath.startsWith("/")) {
            return relativePath.substring(1);
        } else {
            return relativePath;
        }
    }

    /**
     * Assembles a GET request from the stored requestContext, with the folder URL, the headers and
     * the credentials that credentialsProvider returns for the repository.
     */
    public NetworkRequest buildRequest() {
        Repository repo = this.requestContext.getRepo();

        String url = buildFolderUrl(this.requestContext);
        Map<String, String> headers = buildHeaders(this.requestContext);
        final ContactDetails credentials = credentialsProvider.getCredentials(repo);

        Logger.info("Parameters of Network Request for SharePoint Repository: " + repo + "are :SP_LOGIN_REQUEST_URL: " + url + ", HEADERS: "
                + headers + "USER NAME: " + credentials.getAddress());

        NetworkRequest result = new NetworkRequest();
        result.setRequestType(HttpMethod.GET);
        result.setUrl(url);
        result.setHeaders(headers);
        result.setUserCredentials(credentials);
        return result;
    }
}
