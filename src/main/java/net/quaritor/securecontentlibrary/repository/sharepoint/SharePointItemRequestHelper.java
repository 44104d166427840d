/*
 * Builds the SharePoint file download ("/$value") and checked-out lookup
 * ("?$expand=CheckedOutByUser") GET requests, and parses a JSON response into a RepoFile. Both
 * URLs start from the item URI, or, when the proxy is enabled, from buildServerRelativeUrl, which
 * swaps the repository address for the proxy base. No Authorization header is added; every request
 * carries SourceHelper's contact details. parseResponse drives the injected parser through its
 * setters, then parse, then loadItem.
 */
package net.quaritor.securecontentlibrary.repository.sharepoint;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.SharePointJsonParser;

/**
 * Generates network requests for retrieval of SharePoint files. Provides methods to download streams or listing metadata of files.
 */
public class SharePointItemRequestHelper {
    private final SourceHelper bodyFactory;
    private final AppSettings deviceContext;
    private final UriUtils urlBuilder;
    private final SharePointJsonParser parser;

    @Inject
    public SharePointItemRequestHelper(final SourceHelper bodyFactory,
                                       final AppSettings deviceContext, final UriUtils urlBuilder,
                                       final SharePointJsonParser parser) {

        this.bodyFactory = bodyFactory;
        this.deviceContext = deviceContext;
        this.urlBuilder = urlBuilder;
        this.parser = parser;
    }

    /**
     * Turns "<uri>" into "<uri>/$value", the OData segment that addresses the raw file content
     * rather than its metadata.
     */
    private String appendValueSyntax(final String uri) {
        String url = uri;
        StringBuilder sb = new StringBuilder(url);
        sb.append("/$value");
        url = sb.toString();
        return url;
    }

    /**
     * The proxy rewrite happens first, so "/$value" is always the last segment.
     */
    private String buildDownloadUrl(final RepoFile file) {
        String url;
        if (file.getRepository().isProxyEnabled()) {
            url = buildServerRelativeUrl(file);
        } else {
            url = file.getUri();
        }

        return appendValueSyntax(url);
    }

    private String buildServerRelativeUrl(final RepoFile file) {
        final String effectiveUrl = file.getRepository().getEffectiveUrl();
        String relPath = urlBuilder.encodeUriPath(effectiveUrl);
        relPath = relPath.endsWith("/") ? relPath.substring(0, relPath.length() - 1) : relPath;
        String serverUrl = file.getRepository().getProxyUrl();
        serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        return serverUrl + file.getUri().replace(relPath, "");
    }

    /**
     * Without the proxy, the map is empty. Download headers also omit the accept header that
     * metadata requests carry.
     */
    private Map<String, String> buildDownloadHeaders(final RepoFile file) {
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        if (file.getRepository().isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(deviceContext));
            headers.put("serverUrl", file.getRepository().getEffectiveUrl());
        }

        return headers;
    }

    /* It adds the accept header for the checked-out request
    */
    private Map<String, String> buildMetadataHeaders(final RepoFile file) {
        // Repeats the proxy headers and adds an accept header asking for verbose OData JSON.
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        headers.put("accept", "application/json; odata=verbose");
        if (file.getRepository().isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(deviceContext));
            headers.put("serverUrl", file.getRepository().getEffectiveUrl());
        }
        return headers;
    }

    /**
     * Example: "<uri>" becomes "<uri>?$expand=CheckedOutByUser". The query is appended directly,
     * after any proxy rewrite.
     */
    private String buildCheckedOutUrl(final RepoFile file) {
        String url;
        if (file.getRepository().isProxyEnabled()) {
            url = buildServerRelativeUrl(file);
        } else {
            url = file.getUri();
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append("?$expand=CheckedOutByUser");
        url = sb.toString();
        return url;
    }

    /**
     * The URL comes from buildDownloadUrl and the headers from buildDownloadHeaders. The contact
     * details come from the file's repository.
     */
    public NetworkRequest createDownloadRequest(final RepoFile file) {
        Map<String, String> headers = buildDownloadHeaders(file);
        String url = buildDownloadUrl(file);
        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.GET);
        request.setUrl(url);
        request.setHeaders(headers);
        request.setContactDetails(bodyFactory.getContactDetails(file.getRepository()));
        return request;
    }

    /**
     * @param file - sharepoint item
     * @return NetworkRequest - The network request which contains the HTTP request
     */
    public NetworkRequest createCheckedOutRequest(final RepoFile file) {

        final Repository source = file.getRepository();
        final String url = buildCheckedOutUrl(file);
        final Map<String, String> headers = buildMetadataHeaders(file);
        final ContactDetails entity = bodyFactory.getContactDetails(source);
        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.GET);
        request.setUrl(url);
        request.setHeaders(headers);
        request.setContactDetails(entity);
        return request;
    }

    /*
    Creates a Repo File using the given parameters and returns it.
    */
    public RepoFile parseResponse(final RepoFile parent, final CloseableHttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        BufferedInputStream istream = new BufferedInputStream(entity.getContent());
        parser.setInputStream(istream);
        parser.setParentItem(parent);
        parser.parse();
        RepoFile file = parser.loadItem();
        file.setLocalState(parent.getLocalState());
        file.setEntityId(parent.getEntityId());
        return file;

    }

}
