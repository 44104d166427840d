/*
 * Builds a Graph folder search GET for OneDrive. setSearchRequest must be called before
 * createRequest. The stored SearchContext supplies the repository, token, proxy flag and query
 * text. The SearchCriteria passed to each call supplies the folder, through its sort-option entity
 * and its repository filter. Without the proxy, the URL is the folder's "root:/...:/" address
 * followed by an encoded search(q='...') segment. With the proxy, the proxy base replaces that
 * address and the repository's effective URL travels in a serverUrl header.
 */
package net.quaritor.securecontentlibrary.repository.onedrive;

import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.SearchContext;
import net.quaritor.securecontentlibrary.models.SearchCriteria;

/**
 * Class responsible to create Search Request for OneDrive.
 */
public class OneDriveSearchRequestHelper {
    /**
     * Null until setSearchRequest is called. createRequest dereferences it, so it throws if that
     * call is missing.
     */
    private SearchContext searchRequest;
    private UriUtils urlBuilder;
    private AppSettings deviceContext;

    @Inject
    public OneDriveSearchRequestHelper(final UriUtils urlBuilder, final AppSettings deviceContext) {
        this.urlBuilder = urlBuilder;
        this.deviceContext = deviceContext;
    }

    /**
     * Joins the filter folder path with the mapping URI after the filter target is removed (unless
     * the target is "/"). A relative path of exactly "/" returns the folder path alone, so no lone
     * trailing slash is appended.
     */
    private String buildItemUrl(final SearchCriteria criteria) {
        final ContentEntity item = criteria.getSortOption();
        final Repository repository = item.getRepository();
        final String folderUrl = repository.getFilterFromFolder().getFilterPath();
        String relPath = item.getMappingUri();
        final String basePath = repository.getFilterFromFolder().getTarget();
        if(!"/".equalsIgnoreCase(basePath)) {
            relPath = AppUtils.replace(relPath, basePath, "");
        }

        if("/".equalsIgnoreCase(relPath))
            return folderUrl;
        else
            return folderUrl + relPath;
    }

    /**
     * Only trims surrounding whitespace; a null query throws.
     */
    private String normalize(final String query) {
        return query.trim();
    }

    /**
     * Removes the filter target from the folder path and then one leading slash. Example:
     * "/Docs/a" with target "/Docs" gives "/a", then "a". The startsWith check is case-sensitive,
     * but the replacement uses (?i).
     */
    private static String getRelativePath(final SearchCriteria criteria) {
        String filePath = criteria.getFolderPath();
        String basePath = criteria.getSortOption().getRepository().getFilterFromFolder().getTarget();
        if (filePath.startsWith(basePath)) {
            filePath = filePath.replaceFirst("(?i)" + Pattern.quote(basePath), "");
        }

        if (!filePath.isEmpty()) {
            if (filePath.startsWith("/")) {
                filePath = filePath.substring(1);
            }
        }
        return filePath;
    }

    /**
     * Drops a single leading slash so the path can follow "root:/" without doubling it.
     */
    private String getRelativePathWithoutSlash(final SearchCriteria criteria) {
        final String uri =  buildItemUrl(criteria);
        return uri.startsWith("/") ? uri.substring(1) : uri;
    }

    private Map <String, String> buildHeaders(final SearchContext request) {
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        headers.put("accept", "application/json");
        headers.put("authorization", "Bearer " + request.getRepository().getAuthorisationToken());
        if (request.getRepository().isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(deviceContext));
            headers.put("serverUrl", request.getRepository().getEffectiveUrl());
        }
        return headers;
    }

    /**
     * Example: the query " a b " is trimmed to "a b", which gives "search(q='a b')". After
     * encoding, with "+" turned into %20, this becomes "search%28q%3D%27a%20b%27%29". Returns null
     * if UTF-8 encoding is reported as unsupported.
     */
    private String buildSearchUrl(final SearchContext request, final SearchCriteria criteria) {
        final String folderPath = getSearchBase(request, criteria);

        // Single quotes are doubled so the query stays inside the OData string literal.
        String searchParam = String.format("search(q='%s')",
                normalize(request.getCriteria().getQuery()).replace("'", "''"));

        try {
            return folderPath + URLEncoder.encode(searchParam, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            Logger.error("[OneDriveSearchRequestHelper][getOneDriveSearchRequestUrl] UnsupportedEncodingException while encoding " + e.getMessage());
        }
        return null;
    }

    /**
     * The proxy base always ends in "/", so the search segment is appended directly after it.
     */
    private String getSearchBase(final SearchContext request, final SearchCriteria criteria) {
        if (request.getRepository().isProxyEnabled()) {
            final String baseUri = request.getRepository().getProxyUrl();
            return baseUri.endsWith("/") ? baseUri : baseUri + "/";
        } else {
            return getRootUrl(criteria);
        }
    }

    private String getRootUrl(final SearchCriteria criteria) {
        return getGraphRootUrl(criteria);
    }

    /**
     * Example: the sub-path "Shared/Reports/" becomes ".../root:/Shared/Reports", then
     * ".../root:/Shared/Reports:/", and is then path-encoded. An empty sub-path falls back to the
     * plain drive root address, which has no colon syntax.
     */
    private String getGraphRootUrl(final SearchCriteria criteria) {
        final String subPath = getRelativePathWithoutSlash(criteria);

        if(subPath.length() > 0) {
            String folderUrl = "https://graph.microsoft.com/v1.0/me/drive/root:/" + subPath;
            if(folderUrl.endsWith("/"))
                folderUrl = folderUrl.substring(0, folderUrl.length() - 1);
            folderUrl += ":/";
            Logger.error("[OneDriveSearchRequestHelper][getUrl] url for search after encoding " + folderUrl);
            return urlBuilder.encodeUriPath(folderUrl);
        } else {
            return "https://graph.microsoft.com/v1.0/me/drive/root/";
        }
    }

    /*
    Creates a Network Request using the given parameters and returns it.
     */
    public NetworkRequest createRequest(final SearchCriteria criteria) {
        // Only the criteria argument varies per call. The repository, headers and query text come from
        // the request passed to setSearchRequest.
        final Repository repository = searchRequest.getRepository();
        final String url = buildSearchUrl(searchRequest, criteria);
        final Map<String, String> headers = buildHeaders(searchRequest);
        // Only header names are logged; the values carry the bearer token.
        Logger.debug("Parameters of Network Request for One Drive Repository: " + repository + "are :" + "OD_SEARCH_REQUEST_URL: " + url + ", HEADERS: " + headers.keySet().toString());

        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.GET);
        request.setUrl(url);
        request.setHeaders(headers);
        return request;
    }

    /**
     * Replaces any earlier context. Every later createRequest call uses this one until it is
     * replaced.
     */
    public void setSearchRequest(SearchContext request) {
        this.searchRequest = request;
    }
}
