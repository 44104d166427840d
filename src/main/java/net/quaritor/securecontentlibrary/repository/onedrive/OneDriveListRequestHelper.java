/*
 * Builds the GET request that lists a OneDrive folder's children through Microsoft Graph, either
 * directly or through a configured proxy. createListRequest reads the inherited request context
 * and passes it to buildListUrl and buildMetadataHeaders. Both of these use getChildrenUrl, which
 * for the root or a marker-prefixed URI goes through getRootChildrenUrl, getRelativePath and
 * buildRootPath to build a path-based Graph URL. In proxy mode the request is sent to the proxy
 * URL, and the real Graph URL travels in the serverUrl header.
 */
package net.quaritor.securecontentlibrary.repository.onedrive;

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
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.repository.BaseLoginRequestHelper;

/**
 * This class is used to create the one drive list network request
 */
public class OneDriveListRequestHelper extends BaseLoginRequestHelper {

    private final SourceHelper credentialProvider;
    private final AppSettings appSettings;
    private final UriUtils urlHelper;

    @Inject
    public OneDriveListRequestHelper(EventLogger eventLogger, Context context, SourceHelper credentialProvider, AppSettings appSettings, UriUtils urlHelper) {
        super(eventLogger, context);
        this.credentialProvider = credentialProvider;
        this.appSettings = appSettings;
        this.urlHelper = urlHelper;
    }

    /**
     * This method is used to build the root path to one drive
     * @param listRequest
     * @return
     */
    private String buildRootPath(FolderRequest listRequest) {
        // Joins the repository filter path with the folder's mapping URI once the filter target is
        // taken out of it. For example, with target "/" and filter path "/Docs", a mapping of
        // "/Reports" yields "/Docs/Reports".
        String domainOfFilter = listRequest.getRepo().getFilterFromFolder().getFilterPath();
        ContentEntity folder = listRequest.getFolder();
        String aPath = folder.getMappingUri();
        String domain = listRequest.getRepo().getFilterFromFolder().getTarget();
        if (!"/".equalsIgnoreCase(domain)) {
            aPath = AppUtils.replaceFirstIgnoreCase(aPath, domain, "");
        }
        // A mapping of exactly "/" adds nothing, so the filter path is returned on its own instead
        // of gaining a trailing slash.
        if ("/".equalsIgnoreCase(aPath)) {
            return domainOfFilter;
        }
        return domainOfFilter + aPath;
    }

    /**
     * This method is used to get the headara data for one drive request
     * @param requestContext
     * @return
     */
    private Map<String, String> buildMetadataHeaders(FolderRequest requestContext) {
        // ConcurrentHashMap rejects null values, so a null device string or children URL would
        // throw NullPointerException here.
        Map<String, String> headers = new ConcurrentHashMap<>();
        headers.put("accept", "application/json");
        headers.put("authorization", "Bearer" + " " + requestContext.getRepo().getAuthorisationToken());
        // Behind a proxy, the device string and the real Graph children URL are carried in
        // headers, because buildListUrl points the request at the proxy instead.
        if (requestContext.getRepo().isProxyEnabled()) {
            headers.put("Device", urlHelper.buildDeviceQueryString(appSettings));
            headers.put("serverUrl", getChildrenUrl(requestContext));
        }
        return headers;
    }

    /**
     * This method is used to build the list url for one drive
     * @param listRequest
     * @return
     */
    private String buildListUrl(FolderRequest listRequest) {
        String baseUrl;
        if (listRequest.getRepo().isProxyEnabled()) {
            baseUrl = listRequest.getRepo().getProxyUrl();
        } else {
            baseUrl = getChildrenUrl(listRequest);
        }
        // Appended in both modes, this asks for up to 5000 children in one response.
        return baseUrl + "?$top=5000";
    }

    /**
     * This method is used to get the children url of parent folder
     * @param listRequest
     * @return
     */
    private String getChildrenUrl(FolderRequest listRequest) {
        ContentEntity folder = listRequest.getFolder();
        // The root folder, or a folder whose URI starts with the fixed marker prefix, is listed by
        // its path from the drive root. Any other folder appends ":/children" to its own URI.
        String childrenUrl = (folder.getMappingUri().equals("/")) ? getRootChildrenUrl(listRequest):
                (folder.getUri().startsWith("!!!! <. **&&SCL&&** .> !!!!")) ? getRootChildrenUrl(listRequest) :
                        (folder.getUri() + ":/children");

        return urlHelper.encodeUriPath(childrenUrl);
    }

    /**
     * This method is used to get the relative path
     * @param listRequest
     * @return
     */
    private String getRelativePath(FolderRequest listRequest) {
        String basePath = buildRootPath(listRequest);
        // Drops one leading slash so the path fits after "root:/". For example, "/Docs/Reports"
        // becomes "Docs/Reports", and "/" becomes empty.
        if (basePath.startsWith("/")) {
            return basePath.substring(1);
        }
        return basePath;
    }

    /**
     * This method is used to get root children url
     * @param listRequest
     * @return
     */
    private String getRootChildrenUrl(FolderRequest listRequest) {
        String relativePath = getRelativePath(listRequest);
        // An empty relative path means the drive root itself, which is listed at root/children.
        // The path form would leave an empty segment between "root:/" and ":/children".
        if (relativePath.length() > 0) {
            return "https://graph.microsoft.com/v1.0/me/drive/root:/" + relativePath
                    + ":/children";
        }
        return "https://graph.microsoft.com/v1.0/me/drive/root/children";
    }

    /**
     * The inherited requestContext must already hold the folder request, because it is read at
     * once. The local NetworkRequest declared below shadows that field only from its declaration
     * on.
     */
    public NetworkRequest createListRequest() {
        Repository repository = requestContext.getRepo();
        String listUrl = buildListUrl(requestContext);
        Map<String, String> headers = buildMetadataHeaders(requestContext);
        // The contact details are used only for the user name in the log message.
        ContactDetails credential = credentialProvider.getContactDetails(repository);
        // The access token is kept out of the log
        Map<String, String> loggedHeaders = new ConcurrentHashMap<>(headers);
        // Removing the token from the copy leaves the headers sent with the request intact.
        loggedHeaders.remove("authorization");
        String message = "Parameters of Network Request for OneDrive Repository: "
                + repository + "are :" +
                "OD_LOGIN_REQUEST_URL: " + listUrl + ", " +
                "HEADERS: " + loggedHeaders + "USER NAME: " + credential.getAddress();

        Logger.info(message);

        NetworkRequest requestContext = new NetworkRequest();
        requestContext.setRequestType(HttpMethod.GET);
        requestContext.setUrl(listUrl);
        requestContext.setHeaders(headers);
        return requestContext;
    }

}
