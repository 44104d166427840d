/*
 * Builds the download, metadata and upload-session requests for OneDrive items, and turns a
 * metadata response into a RepoFile. Each public method pairs a URL builder with a header builder.
 * When the repository has the proxy enabled, the URL points at the proxy base and a serverUrl
 * header carries the Graph address together with a Device header; otherwise the URL goes straight
 * to Graph. Metadata addresses are either path-based (root:) or item-id based, chosen from the
 * item's title and its download state in FileDao. parseResponse drives the injected parser through
 * its setters, then parse, then getItem.
 */
package net.quaritor.securecontentlibrary.repository.onedrive;

import android.text.TextUtils;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.GraphPathParser;
import net.quaritor.securecontentlibrary.parser.OneDriveFilePropertyParser;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;

import org.json.JSONObject;

/**
 * Generates network requests for retrieval of OneDrive files. Provides methods to stream OneDrive files or to
 * parse Web API response to list files.
 */
public class OneDriveFileRequestHelper {
    /**
     * Read only to build the Device header when the proxy is enabled.
     */
    private final AppSettings deviceContext;
    private final UriUtils urlBuilder;
    private final OneDriveFilePropertyParser parser;
    private final GraphPathParser pathResolver;
    /**
     * Consulted by buildRootUrl, which asks whether the item is already downloaded and so picks
     * the path-based address.
     */
    private final FileDao itemStorage;
    private final FolderDao localStorage;

    @Inject
    public OneDriveFileRequestHelper(final AppSettings deviceContext, final UriUtils urlBuilder, final OneDriveFilePropertyParser parser,
                                     final GraphPathParser pathResolver, final FileDao itemStorage, final FolderDao localStorage) {
        this.deviceContext = deviceContext;
        this.urlBuilder = urlBuilder;
        this.parser = parser;
        this.pathResolver = pathResolver;
        this.itemStorage = itemStorage;
        this.localStorage = localStorage;
    }

    /**
     * Adds the ":/content" suffix before encoding, so a Graph item address such as
     * ".../root:/Docs/a.txt" becomes ".../root:/Docs/a.txt:/content". encodeUriPath then runs over
     * the whole string.
     */
    private String toContentUrl(final String fileLocation) {
        String uri = fileLocation + ":/content";
        return urlBuilder.encodeUriPath(uri);
    }

    /**
     * Makes the item's mapping URI relative to the repository's filter target, then prefixes the
     * Graph base path. Example: base path "/B", target "/Docs", mapping "/Docs/a.txt" gives
     * "/a.txt" and then "/B/a.txt".
     */
    private String getRelativePath(final RepoFile item) {
        final String FILTER_STR = "/";
        String rootPath = pathResolver.getBasePath(item.getRepository());
        String uri = item.getMappingUri();
        String basePath = item.getRepository().getFilterFromFolder().getTarget();
        // A target of "/" is skipped, so the mapping URI keeps its leading slash and nothing else
        // is removed.
        if(!basePath.equals(FILTER_STR)) {
            if(uri.startsWith(basePath)){
                // Pattern.quote makes the target match literally, so regex characters in folder
                // names are not treated as patterns. The startsWith check means the first match is
                // the prefix.
                uri = uri.replaceFirst(Pattern.quote(basePath), "");
            }
        }
        uri = rootPath + uri;
        return uri;
    }

    /**
     * With the proxy enabled, the download URL is only the proxy base. The real content address
     * travels in the serverUrl header built by buildDownloadHeaders.
     */
    private String buildUrl(final RepoFile file) {
        if (file.getRepository().isProxyEnabled()) {
            return stripTrailingSlash(file);
        } else {
            return toContentUrl(file.getUri());
        }
    }

    /**
     * Works out the item's Graph address, encodes it, and removes that encoded prefix from the
     * encoded file URI. The remainder is appended to the proxy URL without its trailing slash. If
     * the encoded prefix is not found in the URI, the whole encoded URI is appended.
     */
    private String buildItemUrl(final RepoFile file) throws UnsupportedEncodingException {
        final String baseUrl = buildRootUrl(file);
        String relPath = urlBuilder.encodeUriPath(baseUrl);
        String serverUrl = file.getRepository().getProxyUrl();
        serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        return serverUrl + urlBuilder.encodeUriPath(file.getUri()).replace(relPath, "");
    }

    private String buildRootUrl(final RepoFile item) throws UnsupportedEncodingException {
        String url;
        // The path-based URL is used when the title is empty or the file is already downloaded;
        // otherwise the item-based URL is used.
        if (TextUtils.isEmpty(item.getTitle()) || itemStorage.isFileDownloaded(item)) {
            url = "https://graph.microsoft.com/v1.0/me/drive/root:";
            // URLEncoder turns spaces into "+", which are swapped for "%20". It also encodes every
            // "/" in the relative path, as %2F. URLEncoder declares UnsupportedEncodingException,
            // which is why this method and its callers declare it.
            url += URLEncoder.encode(getRelativePath(item), "utf-8").replace("+", "%20");
        } else {
            url = "https://graph.microsoft.com/v1.0/me/drive/items/";
            // The title is appended as the item id without any encoding.
            url += item.getTitle();
        }
        return url;
    }

    /**
     * Always carries the bearer token. Proxy mode adds the Device header and the item's content
     * address as serverUrl.
     */
    private Map <String, String> buildDownloadHeaders(final RepoFile file, final long offset) {
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        headers.put("authorization", "Bearer " + file.getRepository().getAuthorisationToken());
        if (file.getRepository().isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(deviceContext));
            headers.put("serverUrl", toContentUrl(file.getUri()));
        }

        // When an offset has been specified include a Range header to download only the
        // portion of the file that follows it.
        if (offset > 0) {
            // The end of the range is the last byte index. Example: offset 100 with size 1000
            // gives "bytes=100-999". An offset of 0 or less adds no Range header, so the whole
            // file is requested.
            headers.put("Range", "bytes=" + offset + "-" + (file.getSize2() - 1));
        }
        return headers;
    }

    /**
     * Asks for JSON. Under the proxy, serverUrl is the repository's effective URL rather than the
     * item's address.
     */
    private Map <String, String> buildJsonHeaders(final RepoFile file) {
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        headers.put("accept", "application/json");
        headers.put("authorization", "Bearer " + file.getRepository().getAuthorisationToken());
        if (file.getRepository().isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(deviceContext));
            headers.put("serverUrl", file.getRepository().getEffectiveUrl());
        }
        return headers;
    }

    /**
     * Proxy mode goes to the proxy with the item suffix kept; direct mode uses the Graph address
     * from buildRootUrl.
     */
    private String buildMetadataUrl(final RepoFile file) throws UnsupportedEncodingException {
        if (file.getRepository().isProxyEnabled()) {
            return buildItemUrl(file);
        } else {
            return buildRootUrl(file);
        }
    }

    /**
     * Carries the same auth and device headers as downloads, with serverUrl set to the
     * upload-session endpoint, plus a JSON content type for the upload-session call.
     */
    private Map <String, String> buildUploadHeaders(final RepoFile file) {
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        headers.put("authorization", "Bearer " + file.getRepository().getAuthorisationToken());
        if (file.getRepository().isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(deviceContext));
            headers.put("serverUrl", buildCreateUploadSessionUrl(file));
        }
        headers.put("Content-Type", "application/json");
        return headers;
    }

    private static String stripTrailingSlash(final RepoFile file) {
        String baseUrl = file.getRepository().getProxyUrl();
        return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /**
     * The file name is appended as is, with or without a ".".
     */
    private String buildCreateUploadSessionUrl(final RepoFile item) {
        String itemId = item.getName();
        String createUploadUrl
                = "https://graph.microsoft.com/v1.0/me/drive/items/DRIVE_ITEM_ID:/"
                + item.getName() +
                ":/createUploadSession";
        return createUploadUrl;
    }

    /**
     * The item properties request a conflict behaviour of "fail". If building the JSON throws, the
     * stack trace is printed and null is returned.
     */
    private String buildUploadSessionBody(final RepoFile item) {
        try {
            JSONObject nestedItem = new JSONObject();
            nestedItem.put("@microsoft.graph.conflictBehavior", "fail");
            nestedItem.put("@odata.type", "microsoft.graph.driveItemUploadableProperties");
            JSONObject json = new JSONObject();
            json.put("item", nestedItem.toString());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
    Creates a Network Request using the given parameters and returns it.
     */
    public NetworkRequest createDownloadRequest(final RepoFile item, final long offset) {
        Map<String, String> headers = buildDownloadHeaders(item, offset);
        String url = buildUrl(item);
        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.GET);
        request.setUrl(url);
        request.setHeaders(headers);
        return request;
    }

    /*
    Creates a Network Request using the given parameters and returns it.
     */
    public NetworkRequest createMetadataRequest(final RepoFile item) throws UnsupportedEncodingException {
        String url = buildMetadataUrl(item);
        Map<String, String> headers = buildJsonHeaders(item);
        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.GET);
        request.setUrl(url);
        request.setHeaders(headers);
        return request;
    }

    /*
    Creates a Network Request using the given parameters and returns it.
     */
    public NetworkRequest createUploadSessionRequest(final RepoFile item) {
        String url = item.getRepository().isProxyEnabled()
                ? stripTrailingSlash(item) : buildCreateUploadSessionUrl(item);
        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.POST);
        request.setUrl(url);
        request.setHeaders(buildUploadHeaders(item));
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
        parser.parse(parent.getRepository());
        RepoFile file = parser.getItem();
        file.setLocalState(parent.getLocalState());
        file.setEntityId(parent.getEntityId());
        return file;
    }
}
