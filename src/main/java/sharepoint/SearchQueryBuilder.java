/*
 * Builds the GET request for a SharePoint search from a SearchContext, which must be stored with
 * setRequest before createRequest is called. createRequest puts the URL together from the site or
 * proxy base, a querytext and an optional file-type refinement filter, then attaches JSON and
 * bearer-token headers. The querytext holds one filename clause per search word and a path clause
 * for the selected folder. Every private builder reads the same repository and its folder filter,
 * so the strings from getTarget, getFilterPath and getSource shape the result.
 */
package sharepoint;

import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.SearchContext;

import app.remote.model.Repository;

/**
 * Helper class for building SharePoint search requests
 */
public class SearchQueryBuilder {

    /**
     * Used only to fetch the user details that createRequest writes to its debug log.
     */
    private final SourceHelper authProvider;

    /**
     * Set by Guice field injection after construction, and passed to buildDeviceQueryString for
     * the Device header when a proxy is enabled.
     */
    @Inject
    private AppSettings deviceInfo;

    private UriUtils urlNormalizer;

    /**
     * Search context kept between setRequest and createRequest; createRequest reads it with no
     * null check, so setRequest has to come first.
     */
    private SearchContext request;

    @Inject
    public SearchQueryBuilder(SourceHelper authProvider, UriUtils urlNormalizer) {
        this.authProvider = authProvider;
        this.urlNormalizer = urlNormalizer;
    }

    /**
     * builds query and escape issues with encoding via {@link URLEncoder}
     *
     * @param query
     * @return query encoded to support URL
     */
    private String buildFilenameQuery(final String query) {
        // Spaces become commas, so words split on either; for "annual report" the loop yields
        // "filename:annual+filename:report". Two spaces in a row leave an empty piece, which
        // becomes a bare "filename:" clause, and an empty query gives just "filename:".
        String[] queryPiece = query.trim()
                .replaceAll(" ", ",")
                .split(",");
        String encodedQuery = null;

        for (String piece : queryPiece) {

            String encodedPiece = null;
            try {
                // Each piece is percent-encoded as UTF-8, and any '+' that URLEncoder writes for a
                // space is turned into %20, so a '+' in the result only separates clauses.
                encodedPiece = URLEncoder.encode(piece, "utf-8")
                        .replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                Logger.error("Error while encoding search query parameters", e);
            }
            if (null == encodedQuery) {
                encodedQuery = "filename:" + encodedPiece;
            } else {
                encodedQuery += "+filename:" + encodedPiece;
            }
        }

        return encodedQuery;
    }

    /**
     * Strips the root path and a leading slash from the folder path of the search criteria
     *
     * @param searchContext
     * @return the folder path relative to the root path
     */
    private String getRelativePath(final SearchContext searchContext) {

        String folder = searchContext.getCriteria().getFolderPath();
        String childPath = searchContext.getRepository().getFilterFromFolder().getTarget();

        // The check is case-sensitive, but replaceFirst matches case-insensitively and reads the
        // root path literally. For example, root "/sites/docs" and folder "/sites/docs/reports"
        // give "/reports".
        if (folder.startsWith(childPath)) {
            folder = folder.replaceFirst("(?i)" + Pattern.quote(childPath), "");
        }

        // Removes one leading slash so buildPathQuery can append the result after its own '/';
        // "/reports" becomes "reports".
        if (!folder.isEmpty() && folder.startsWith("/")) {
            folder = folder.substring(1);
        }
        return folder;
    }

    /**
     * Builds path query with selected folder.
     *
     * @param searchContext
     * @return string parameter to be used in query
     */
    private String buildPathQuery(final SearchContext searchContext) {
        String path = searchContext.getRepository().getEffectiveUrl();
        // The base is the repository's effective URL, encoded by UriUtils, with one trailing slash
        // stripped before folder segments are added.
        String folderPath = urlNormalizer.encodeUriPath(path);

        if (folderPath.endsWith("/")) {
            folderPath = folderPath.substring(0, folderPath.length() - 1);
        }

        String sharePointDocPath = searchContext.getRepository().getFilterFromFolder().getFilterPath();

        // An empty filter path adds nothing; otherwise it is added as an encoded segment after a
        // '/'. For a base ending in /team, filter path Docs and relative path reports, the clause
        // is path:%22.../team/Docs/reports%22, provided encoding leaves those names unchanged.
        if (!sharePointDocPath.isEmpty()) {
            folderPath = folderPath + "/" + searchContext.getRepository().encodePath(sharePointDocPath);
        }
        String relativePath = getRelativePath(searchContext);
        String queryFolderPath;
        if (folderPath.endsWith("/")) {
            queryFolderPath = folderPath + searchContext.getRepository().encodePath(relativePath);
        } else {
            queryFolderPath = folderPath + searchContext.getRepository().encodePath("/" + relativePath);
        }
        return "path:%22" + queryFolderPath + "%22";
    }


    /**
     * Refine result based on file types.
     *
     * @param searchContext
     * @return null if all file types are allowed
     */
    private String buildRefinementQuery(final SearchContext searchContext) {

        // A source filter containing "*.*" means no file-type restriction, and buildSearchUrl then
        // leaves out the refinement parameter.
        if (searchContext.getRepository().getFilterFromFolder().getSource().contains("*.*")) {
            return null;
        }

        // For source "*.pdf,*.docx" the result is
        // &refinementfilters='filetype:or(%22pdf%22,%22docx%22)'; for "*.pdf" it is
        // &refinementfilters='filetype:(%22pdf%22)'.
        String refinementQuery = buildRefinementPrefix(searchContext) + "(" + buildRefinementValues(searchContext) + ")'";
        Logger.debug("[SharePointSearchRequestHelper][getRefinementFiltersQuery]:SharePoint Search Refinement Query" + refinementQuery);
        return refinementQuery;
    }


    private String buildRefinementPrefix(final SearchContext searchContext) {
        // The regex \*. removes each '*' along with the character after it, so "*.pdf,*.docx"
        // splits into two values and selects the "or" form, while a single value uses the plain
        // form.
        String[] refinementPrefix = searchContext.getRepository().getFilterFromFolder()
                .getSource()
                .replaceAll("\\*.", "")
                .split(",");
        if (refinementPrefix.length > 1) {
            return "&refinementfilters='filetype:or";
        } else {
            return "&refinementfilters='filetype:";
        }
    }

    private String buildRefinementValues(final SearchContext searchContext) {
        // Strips and splits the same way as buildRefinementPrefix, then wraps each value in %22
        // quotes and joins the values with commas.
        String[] refinementValues = searchContext.getRepository().getFilterFromFolder()
                .getSource()
                .replaceAll("\\*.", "")
                .split(",");
        String refinementQuery = null;
        for (String refinementValue : refinementValues) {
            refinementValue = "%22" + refinementValue + "%22";
            if (refinementQuery == null) {
                refinementQuery = refinementValue;
            } else {
                refinementQuery += "," + refinementValue;
            }
        }
        Logger.debug("[SharePointSearchRequestHelper][getRefinementFiltersQuery]:SharePoint Search Refinement Query Filter Value" + refinementQuery);
        return refinementQuery;
    }

    /**
     * Returns the proxy url when the proxy is enabled,
     * otherwise the server url
     *
     * @return sharePoint url to request to search the files
     */
    private String getSiteUrl(final SearchContext searchContext) {
        String siteUrl;
        // A proxy URL gets a trailing slash when it lacks one, because buildSearchUrl appends
        // _api/search/query straight onto the base; the effective URL is returned unchanged.
        if (searchContext.getRepository().isProxyEnabled()) {
            siteUrl = searchContext.getRepository().getProxyUrl();
            if (!siteUrl.endsWith("/")) {
                siteUrl += "/";
            }
        } else {
            siteUrl = searchContext.getRepository().getEffectiveUrl();
        }
        return siteUrl;
    }

    /**
     * select the headers to be included in the request.
     */
    private Map<String, String> buildHeaders(final SearchContext searchContext) {
        // ConcurrentHashMap throws NullPointerException on a null value, so with a proxy enabled
        // the device string and the effective URL must not be null. A null token only produces the
        // text "Bearer null".
        Map<String, String> headers = new ConcurrentHashMap<>();
        headers.put("accept", "application/json; odata=verbose");
        headers.put("Authorization", "Bearer " + searchContext.getRepository().getAuthorisationToken());
        if (searchContext.getRepository().isProxyEnabled()) {
            headers.put("Device", urlNormalizer.buildDeviceQueryString(deviceInfo));
            headers.put("serverUrl", searchContext.getRepository().getEffectiveUrl());
        }
        return headers;
    }

    /**
     * Builds search url for query, selected folder path and file types.
     */
    private String buildSearchUrl(final SearchContext searchContext) {
        String directUri;
        String siteUrl = getSiteUrl(searchContext);
        // The filename clauses and the path clause are joined by '+', and the whole querytext is
        // wrapped in single quotes. Any refinement parameter follows it, and every URL asks for at
        // most 200 rows with duplicate trimming turned off.
        String pathQuery = buildFilenameQuery(searchContext.getCriteria().getQuery()) + "+" + buildPathQuery(searchContext);
        String refinementQuery = buildRefinementQuery(searchContext);
        if (null == refinementQuery) {
            directUri = siteUrl + "_api/search/query?querytext=" + "'" + pathQuery + "'" + "&trimduplicates=false&rowLimit=200";
        } else {
            directUri = siteUrl + "_api/search/query?querytext=" + "'" + pathQuery + "'" + refinementQuery
                    + "&trimduplicates=false&rowLimit=200";
        }
        Logger.debug("[SharePointSearchRequestHelper][getSharePointSearchRequestUrl]:SharePoint Search Request Url" + directUri);
        return directUri;
    }

    /**
     * Build NetworkRequest for searching.
     * includes headers and url to be used
     */
    public NetworkRequest createRequest() {
        // Reads the field set by setRequest; the local NetworkRequest below reuses the name
        // request, but this line runs first and so gets the search context.
        final Repository sharePointOnlineRepository = request.getRepository();
        String uri = buildSearchUrl(request);
        Map<String, String> headers = buildHeaders(request);
        // These user details are fetched only for the debug log line that follows.
        ContactDetails user = authProvider.getUserDetails(sharePointOnlineRepository);
        Logger.debug("Parameters of Network Request for SharePoint Repository: " + sharePointOnlineRepository
                + "are :SP_SEARCH_REQUEST_URL: " + uri
                + ", HEADERS: " + headers.keySet() + "USER NAME: " + user.getAddress());
        NetworkRequest request = new NetworkRequest();
        request.setRequestType(HttpMethod.GET);
        request.setUrl(uri);
        request.setHeaders(headers);
        return request;
    }

    public void setRequest(final SearchContext request) {
        this.request = request;
    }
}
