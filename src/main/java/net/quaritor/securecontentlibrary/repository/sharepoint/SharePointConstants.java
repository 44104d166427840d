package net.quaritor.securecontentlibrary.repository.sharepoint;

/**
 * Constants to use within SharePoint repository support.
 */
public final class SharePointConstants {

    /**
     * Response format requested from the server.
     */
    public static final String JSON_FORMAT_VERBOSE = "application/json; odata=verbose";
    /**
     * Used only as labels in log output.
     */
    public static final String SP_SEARCH_REQUEST_URL = "SP_SEARCH_REQUEST_URL";
    public static final String HEADERS = "HEADERS";
    /**
     * Keeps duplicate hits and caps results at 200 rows.
     */
    public static final String SEARCH_FILTERS_LIMITS = "&trimduplicates=false&rowLimit=200";
    /**
     * Ends with an open quote, which callers must close with "'" after the query text.
     */
    public static final String SEARCH_QUERY = "_api/search/query?querytext='";
}
