/*
 * Builds a GET request for the SharePoint search REST endpoint from a SearchContext given through
 * setContext. createRequest reads that stored context and assembles the URL from a filename query,
 * a path restriction and optional file-type refinement filters, then adds headers and the
 * credentials resolved for the repository. setContext must be called before createRequest, because
 * the context field starts out null. When the repository is proxied, the URL is based on the proxy
 * address and the real server URL travels in a header instead.
 */
package net.quaritor.securecontentlibrary.repository.sharepoint;

import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.SearchContext;
import app.remote.model.Repository;

public class SharePointSearchRequestHelper {

    private final SourceHelper authProvider;
    /**
     * Field-injected, so it is only set once the injector has processed this instance;
     * buildHeaders reads it only for proxied repositories.
     */
    @Inject
    private AppSettings deviceInfo;
    private UriUtils urlHelper;
    private SearchContext context;

    @Inject
    public SharePointSearchRequestHelper(SourceHelper authProvider, UriUtils urlHelper) {
        this.authProvider = authProvider;
        this.urlHelper = urlHelper;
    }

    /**
     * Build microsoft search query.
     *
     * @param query search term(s)
     * @return query as string in microsoft specific format
     */
    private String buildSearchQuery(String query) {
        String actualQuery = null;
        // Spaces and commas both split terms, so "budget report" and "budget,report" both give
        // ["budget","report"]; two separators in a row give an empty term, which still yields a
        // "filename:**" clause.
        String[] searchQueries = query.trim().replaceAll(" ", ",").split(",");
        for (String searchQuery : searchQueries) {

            String encodedQuery = null;
            try {
                // URLEncoder form-encodes spaces as "+", so they are rewritten to %20 and "+"
                // stays reserved for joining clauses.
                encodedQuery = URLEncoder.encode(searchQuery, "utf-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                Logger.error("Error while encoding search query parameters", e);
            }

            // The first term starts the query and later ones are appended with "+", e.g.
            // ["budget","report"] becomes "filename:*budget*+filename:*report*".
            if (actualQuery == null) {
                actualQuery = "filename:*" + encodedQuery + "*";
            } else {
                actualQuery += "+filename:*" + encodedQuery + "*";
            }
        }

        return actualQuery;
    }

    /**
     * Get relative path for this operation.
     *
     * @return relative path
     */
    private String getRelativePath(SearchContext context) {
        String searchPath = context.getCriteria().getFolderPath();
        String rootPath = context.getRepository().getFilterFromFolder().getTarget();
        // Removes the repository root prefix, e.g. root "/sites/a" and folder "/sites/a/docs"
        // leave "/docs", and the next step drops the leading slash to give "docs"; a folder
        // outside the root is kept whole.
        if (searchPath.startsWith(rootPath)) searchPath = searchPath.substring(rootPath.length());
        if (!searchPath.isEmpty() && searchPath.startsWith("/"))
            searchPath = searchPath.substring(1);
        return searchPath;
    }

    private String buildPathQuery(SearchContext context) {
        String constructedUrl = context.getRepository().getEffectiveUrl();
        // The trailing slash is dropped so that the joins below add exactly one separator between
        // segments.
        String repoPath = urlHelper.encodeUriPath(constructedUrl);

        if (repoPath.endsWith("/")) {
            repoPath = repoPath.substring(0, repoPath.length() - 1);
        }

        String filterFolderPath = context.getRepository().getFilterFromFolder().getFilterPath();
        String fullPath = "";
        // With an empty filter path the repository URL alone is the base of the search path.
        if (!filterFolderPath.isEmpty()) {
            fullPath += "/" + context.getRepository().encodePath(filterFolderPath);
        }
        fullPath = repoPath + fullPath;
        String relativePath = getRelativePath(context);
        // A slash is inserted before the relative path only when fullPath does not already end
        // with one.
        if (fullPath.endsWith("/")) {
            fullPath += context.getRepository().encodePath(relativePath);
        } else {
            fullPath += context.getRepository().encodePath("/" + relativePath);
        }
        // %22 is an encoded double quote, so the path is sent as a quoted phrase, path:"...".
        return "path:%22" + fullPath + "%22";
    }

    private String getRefinementFiltersQuery(SearchContext context) {
        String filters = context.getRepository().getFilterFromFolder().getSource();
        // A "*.*" filter means every file type, so null is returned and getSearchRequestUrl leaves
        // the refinement clause out.
        if(filters.contains("*.*")) return null;
        // The closing "'" ends the refinementfilters value that the prefix opened.
        String refinementFilters = getRefinementPrefix(context) + "(" + getRefinementValues(context) + ")'";
        Logger.debug("[SharePointSearchRequestHelper][getRefinementFiltersQuery]:SharePoint Search Refinement Query" +
                refinementFilters + "");
        return refinementFilters;
    }

    private String getRefinementPrefix(SearchContext context) {
        String filters = context.getRepository().getFilterFromFolder().getSource();
        String prefix;
        // The regex removes each "*" and the character after it, so "*.pdf,*.docx" becomes
        // "pdf,docx"; two or more types need the "or" operator, giving filetype:or(...), one type
        // gives filetype:(...).
        String[] filterTypes = filters.replaceAll("\\*.", "").split(",");

        if (filterTypes.length > 1) {
            prefix = "&refinementfilters='filetype:or";
        } else {
            prefix = "&refinementfilters='filetype:";
        }

        return prefix;
    }

    private String getRefinementValues(SearchContext context) {
        String filters = context.getRepository().getFilterFromFolder().getSource();
        String finalExtensions = null;
        String[] extensions = filters.replaceAll("\\*.", "").split(",");
        for (String extesion : extensions) {

            // Each extension is wrapped in encoded quotes and joined with commas, e.g. "pdf,docx"
            // becomes %22pdf%22,%22docx%22.
            String temp = "%22"
                    + extesion
                    + "%22";

            if (finalExtensions == null) {
                finalExtensions = temp;
            } else {
                finalExtensions += "," + temp;
            }
        }
        Logger.debug("[SharePointSearchRequestHelper][getRefinementFiltersQuery]:SharePoint Search Refinement Query Filter Value" +
                finalExtensions + "");
        return finalExtensions;
    }

    private String getSiteUrl(SearchContext context) {
        String siteUrl;
        if (context.getRepository().isProxyEnabled()) {
            siteUrl = context.getRepository().getProxyUrl();
            // SEARCH_QUERY is appended straight after the site URL, so the proxy URL is forced to
            // end with "/"; the effective URL is used as it is.
            if (!siteUrl.endsWith("/")) {
                siteUrl += "/";
            }
        } else {
            siteUrl = context.getRepository().getEffectiveUrl();
        }

        return siteUrl;
    }

    private Map<String, String> buildHeaders(SearchContext context) {
        Map<String, String> headers = new ConcurrentHashMap<>();
        headers.put("accept", SharePointConstants.JSON_FORMAT_VERBOSE);
        if (context.getRepository().isProxyEnabled()) {
            // The URL points at the proxy, so the device query string and the real server URL are
            // passed as headers.
            headers.put("Device", urlHelper.buildDeviceQueryString(deviceInfo));
            headers.put("serverUrl", context.getRepository().getEffectiveUrl());
        }
        return headers;
    }

    /**
     * Build request URL to search in SharePoint repository.
     */
    private String getSearchRequestUrl(SearchContext context) {
        String siteUrl = getSiteUrl(context);

        String query = buildSearchQuery(context.getCriteria().getQuery());
        String pathParam = buildPathQuery(context);

        String requestQuery = query + "+" + pathParam;

        String url;
        String refinementFilters = getRefinementFiltersQuery(context);

        // The query text is wrapped in single quotes after "querytext='", then the optional
        // refinement clause and the limits follow, asking for at most 200 rows with duplicates
        // kept.
        if (refinementFilters == null) {
            url = siteUrl + SharePointConstants.SEARCH_QUERY + requestQuery + "'" +
                    SharePointConstants.SEARCH_FILTERS_LIMITS;
        } else {
            url = siteUrl + SharePointConstants.SEARCH_QUERY + requestQuery + "'" +
                    refinementFilters + SharePointConstants.SEARCH_FILTERS_LIMITS;
        }
        Logger.debug("[SharePointSearchRequestHelper][getSharePointSearchRequestUrl]:SharePoint Search Request Url" + url);
        return url;
    }

    /**
     * Create request to SharePoint server.
     *
     * @return request
     */
    public NetworkRequest createRequest() {
        // context must already be set through setContext; a null context fails here.
        Repository repository = context.getRepository();
        String url = getSearchRequestUrl(context);
        Map<String, String> headers = buildHeaders(context);
        ContactDetails credentials = authProvider.resolveCredentials(repository);
        Logger.debug("Parameters of Network Request for SharePoint Repository: " + repository + "are :" + SharePointConstants.SP_SEARCH_REQUEST_URL + ": " + url +", " + SharePointConstants.HEADERS + ": " + headers.toString() + "USER NAME: " + credentials.getAddress());
        NetworkRequest request = new NetworkRequest();
        request.setRequestType(HttpMethod.GET);
        request.setUrl(url);
        request.setHeaders(headers);
        request.setUserCredentials(credentials);
        return request;
    }

    public void setContext(SearchContext context) {
        this.context = context;
    }
}
