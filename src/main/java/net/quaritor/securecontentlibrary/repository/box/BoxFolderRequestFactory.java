/*
 * Builds Box folder-listing GET requests from the FolderRequest held in the inherited
 * requestContext. Two URL variants exist. One lists items with dates, path and size, for the id
 * passed to createFolderRequest; the other lists names only. Each picks Box's root folder "0", a
 * stored id or the folder's title depending on the mapping URI and the repository filter. As with
 * files, a proxied repository gets the proxy URL, and the Box URL moves into the serverUrl header.
 * Each request asks for at most 1000 items.
 */
package net.quaritor.securecontentlibrary.repository.box;

import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.repository.BaseLoginRequestHelper;

public class BoxFolderRequestFactory extends BaseLoginRequestHelper {
    private final UriUtils pathResolver;
    /**
     * Empty until createFolderRequest stores its id; read only by the items URL for a root folder
     * under a non-empty filter path.
     */
    private String folderId = "";
    @Inject
    private AppSettings appSettings;

    @Inject
    public BoxFolderRequestFactory(EventLogger eventLogger, Context activity, UriUtils pathResolver) {
        super(eventLogger, activity);
        this.pathResolver = pathResolver;
    }

    /**
     * The header map is built the same way for both requests; only the serverUrl value differs.
     */
    private Map<String, String> buildHeaders(FolderRequest networkData, String serverUrl) {
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        headers.put("accept", "application/json");
        headers.put("authorization", "Bearer " + networkData.getRepo().getAuthorisationToken());
        // Through the proxy, the Box API URL travels in the serverUrl header.
        if (networkData.getRepo().isProxyEnabled()) {
            headers.put("Device", pathResolver.buildDeviceQueryString(appSettings));
            headers.put("serverUrl", serverUrl);
        }
        return headers;
    }

    private String resolveUrl(FolderRequest networkData) {
        if (networkData.getRepo().isProxyEnabled()) {
            return networkData.getRepo().getProxyUrl();
        } else {
            return encodeUrl(networkData);
        }
    }

    private String encodeUrl(FolderRequest container) {
        String unencodedUrl = buildFolderItemsUrl(container);
        return Uri.encode(unencodedUrl, " ?&_:=,/");
    }

    /**
     * Root case, where the mapping URI is "/" or equals the filter target: folder "0" with no
     * filter path, else the folder's title. A URI with the fixed marker prefix also maps to "0";
     * any other folder uses its title. Only names are requested.
     */
    private String buildFolderListUrl(FolderRequest networkData) {
        ContentEntity container = networkData.getFolder();
        if (container.getMappingUri().equals("/") || container.getMappingUri().equals(container.getRepository().getFilterFromFolder().getTarget())) {

            if (networkData.getRepo().getFilterFromFolder().getFilterPath().isEmpty()) {
                return "https://api.box.com/2.0/folders/0" + "/items?fields=name&limit=1000";
            } else {
                return "https://api.box.com/2.0/folders/" + container.getTitle() + "/items?fields=name&limit=1000";
            }
        } else if (container.getUri().startsWith("!!!! <. **&&SCL&&** .> !!!!")) {
            return "https://api.box.com/2.0/folders/" + "0" + "/items?fields=name&limit=1000";
        }
        return "https://api.box.com/2.0/folders/" + container.getTitle() + "/items?fields=name&limit=1000";
    }

    /**
     * Same choice as the list URL, except the filtered root uses the stored folderId instead of
     * the title, and dates, path collection, name and size are requested.
     */
    private String buildFolderItemsUrl(FolderRequest container) {
        ContentEntity folder = container.getFolder();
        if (folder.getMappingUri().equals("/") || folder.getMappingUri().equals(folder.getRepository().getFilterFromFolder().getTarget())) {

            if (container.getRepo().getFilterFromFolder().getFilterPath().isEmpty()) {
                return "https://api.box.com/2.0/folders/0" + "/items?fields=created_at,modified_at,path_collection,name,size&limit=1000";
            } else {
                return "https://api.box.com/2.0/folders/" + folderId + "/items?fields=created_at,modified_at,path_collection,name,size&limit=1000";
            }
        } else if (folder.getUri().startsWith("!!!! <. **&&SCL&&** .> !!!!")) {
            return "https://api.box.com/2.0/folders/" + "0" + "/items?fields=created_at,modified_at,path_collection,name,size&limit=1000";
        }
        return "https://api.box.com/2.0/folders/" + folder.getTitle() + "/items?fields=created_at,modified_at,path_collection,name,size&limit=1000";
    }

    /**
     * The id is stored before any URL is built, so the encoded items URL in this same call already
     * uses it, both as the direct URL and as serverUrl.
     */
    public NetworkRequest createFolderRequest(String id) {
        this.folderId = id;
        Repository model = requestContext.getRepo();
        String url = resolveUrl(requestContext);
        Map<String, String> headers = buildHeaders(requestContext, encodeUrl(requestContext));
        // Only header names are logged, so values such as the bearer token are not written.
        Logger.debug("Parameters of Network Request for BOX Repository: " + model + "are :" + "OD_LOGIN_REQUEST_URL: " + url + ", HEADERS: " + headers.keySet());

        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setRequestType(HttpMethod.GET);
        networkRequest.setUrl(url);
        networkRequest.setHeaders(headers);

        return networkRequest;
    }

    /**
     * The serverUrl header is built from the unencoded list URL before url is swapped for the
     * proxy URL; moving that swap earlier would send the proxy address as serverUrl.
     */
    public NetworkRequest createItemsRequest() {
        String url = buildFolderListUrl(requestContext);
        Map<String, String> headers = buildHeaders(requestContext, url);
        if (requestContext.getRepo().isProxyEnabled()) {
            url = requestContext.getRepo().getProxyUrl();
        }
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setRequestType(HttpMethod.GET);
        networkRequest.setUrl(url);
        networkRequest.setHeaders(headers);
        return networkRequest;
    }
}
