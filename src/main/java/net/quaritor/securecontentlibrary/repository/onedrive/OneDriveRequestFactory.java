package net.quaritor.securecontentlibrary.repository.onedrive;

import android.text.TextUtils;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpEntity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.GraphPathParser;
import net.quaritor.securecontentlibrary.parser.OneDriveFilePropertyParser;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;

/**
 * This class is used to manage the one drive request params to build Network request and response
 */
public class OneDriveRequestFactory {

    private final AppSettings appSettings;
    private final UriUtils uriUtils;
    private final OneDriveFilePropertyParser filePropertyParser;
    private final GraphPathParser graphPathParser;
    private final FileDao fileDao;
    private final FolderDao folderDao;

    @Inject
    public OneDriveRequestFactory(AppSettings appSettings, UriUtils uriUtils, OneDriveFilePropertyParser filePropertyParser, GraphPathParser graphPathParser, FileDao fileDao, FolderDao folderDao) {
        this.appSettings = appSettings;
        this.uriUtils = uriUtils;
        this.filePropertyParser = filePropertyParser;
        this.graphPathParser = graphPathParser;
        this.fileDao = fileDao;
        this.folderDao = folderDao;
    }

    /**
     * This method is used to build the content url
     * @param url
     * @return - the content of the url
     */
    private String buildContentUrl(String url) {
        // Appends the Graph ":/content" suffix to the item URI before encoding, so
        // ".../root:/a.txt" becomes ".../root:/a.txt:/content".
        String result = url + ":/content";
        return uriUtils.encodeUriPath(result);
    }

    /**
     * Used to make the path relative to the parent
     * @param file
     * @return - relative path of the file
     */
    private String getRelativePath(RepoFile file) {
        // Strips the filter domain from the front of the full path unless the domain is "/", then
        // prefixes the repository base path. Example: domain "/Docs" and full path "/Docs/a.txt"
        // give basePath + "/a.txt".
        String basePath = graphPathParser.getBasePath(file.getRepository());
        String fullPath = file.getMappingUri();
        String domain = file.getRepository().getFilterFromFolder().getTarget();

        if (!domain.equals("/") && fullPath.startsWith(domain)) {
            fullPath = fullPath.substring(domain.length());
        }
        return basePath + fullPath;
    }

    /**
     * This method build the download url of file
     * @param file
     * @return - Download url of the file
     */
    private String getDownloadUrl(RepoFile file) {
        String downloadUrl;
        // With a proxy, the request goes to the proxy base URL and the real content URL is sent in
        // the serverUrl header instead.
        if (file.getRepository().isProxyEnabled()) {
            downloadUrl = getBaseUrl(file);
        } else {
            downloadUrl = buildContentUrl(file.getUri());
        }
        return downloadUrl;
    }

    /**
     * Used to get full download url through the proxy
     * @param file
     * @return - full download url
     */
    private String getFullDownloadUrl(RepoFile file) throws UnsupportedEncodingException {
        // The item URL is encoded the same way as the file URI so it can be cut out of it. What
        // remains is appended to the proxy URL after its trailing slash is removed.
        String encodedUri = getItemUrl(file);
        encodedUri = uriUtils.encodeUriPath(encodedUri);
        String proxyUrl = file.getRepository().getProxyUrl();
        if (proxyUrl.endsWith("/")) {
            proxyUrl = proxyUrl.substring(0, proxyUrl.length()-1);
        }
        return proxyUrl + uriUtils.encodeUriPath(file.getUri()).replace(encodedUri, "");
    }

    /**
     * This method build the Get request url of one drive
     * @param file
     * @return
     * @throws UnsupportedEncodingException
     */
    private String getItemUrl(RepoFile file) throws UnsupportedEncodingException {

        String getUrl;

        // Files already downloaded are always addressed by path, even when an item ID is known.
        if (!TextUtils.isEmpty(file.getItemId()) && !fileDao.isFileDownloaded(file)) { //If the file has Item ID property set and is not downloaded then build the URL using ItemId
            getUrl = "https://graph.microsoft.com/v1.0/me/drive/items/" + file.getItemId();
        } else { //Otherwise build the url using the path relative to the repository root
            String relativePath = getRelativePath(file);
            // URLEncoder turns spaces into "+" and a literal "+" into "%2B", so the replace only
            // affects spaces: "My File" becomes "My%20File". Slashes are encoded as "%2F" as well.
            relativePath = URLEncoder.encode(relativePath, "utf-8").replace("+", "%20");
            getUrl = "https://graph.microsoft.com/v1.0/me/drive/root:" + relativePath;
        }
        return getUrl;
    }

    /**
     * This method is used to build the header for one drive
     * @param file
     * @param position
     * @return
     */
    private Map<String, String> buildDownloadHeaders(RepoFile file, long position) {
        // ConcurrentHashMap rejects null values, so every header value put here must be non-null.
        Map<String, String> headers = new ConcurrentHashMap<>();
        headers.put("authorization", "Bearer" + " " + file.getRepository().getAuthorisationToken());
        if (file.getRepository().isProxyEnabled()) {
            headers.put("Device", uriUtils.buildDeviceQueryString(appSettings));
            headers.put("serverUrl", buildContentUrl(file.getUri()));
        }
        // The Range end is inclusive, so the last byte is size minus one: position 100 of a
        // 1000-byte file gives "bytes=100-999". Position 0 sends no Range and fetches the whole
        // file.
        if (position > 0) { // Request only the bytes from the given position on
            headers.put("Range", "bytes=" + position + "-" + (file.getFileSize() - 1));
        }
        return headers;
    }

    /**
     * This method is used to build the header for metadata
     * @param file
     * @return
     */
    private Map<String, String> buildMetadataHeaders(RepoFile file) {
        Map<String, String> headers = new ConcurrentHashMap<>();
        headers.put("accept", "application/json");
        headers.put("authorization", "Bearer" + " " + file.getRepository().getAuthorisationToken());
        if (file.getRepository().isProxyEnabled()) {
            headers.put("Device", uriUtils.buildDeviceQueryString(appSettings));
            // For metadata the proxy forwards to the repository's effective URL, not to the item's
            // content URL.
            headers.put("serverUrl", file.getRepository().getEffectiveUrl());
        }
        return headers;
    }

    /**
     * This method is used to get url of metadata
     * @param file
     * @return - url of the metadata request
     * @throws UnsupportedEncodingException
     */
    private String getMetadataUrl(RepoFile file) throws UnsupportedEncodingException {
        String getUrl;
        if (file.getRepository().isProxyEnabled()) {
            getUrl = getFullDownloadUrl(file);
        } else {
            getUrl = getItemUrl(file);
        }
        return getUrl;
    }

    /**
     * This method is used to build the header for upload infor
     * @param file
     * @return
     */
    private Map<String, String> buildUploadHeaders(RepoFile file) {
        Map<String, String> headers = new ConcurrentHashMap<>();
        headers.put("authorization", "Bearer " + file.getRepository().getAuthorisationToken());
        if (file.getRepository().isProxyEnabled()) {
            headers.put("Device", uriUtils.buildDeviceQueryString(appSettings));
            headers.put("serverUrl", buildUploadSessionUrl(file));
        }
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * gets the base url to which call needs to be send
     */
    private static String getBaseUrl(RepoFile writable) {
        String baseUrl = writable.getRepository().getProxyUrl();
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl;
    }

    /**
     * This method is used to build upload url
     * @param file
     * @return
     */
    private String buildUploadSessionUrl(RepoFile file) {
        String fullPath = file.getMappingUri();
        String domain = file.getRepository().getFilterFromFolder().getTarget();
        // Same domain stripping as getRelativePath. The trailing ":" is encoded together with the
        // path, which yields "...root:<encoded path>%3A/createUploadSession".
        if (!domain.equals("/") && fullPath.startsWith(domain)) {
            fullPath = fullPath.substring(domain.length());
        }
        String basePath = graphPathParser.getBasePath(file.getRepository());
        String encodedUri = basePath + fullPath;
        String getUrl = null;
        try {
            getUrl = "https://graph.microsoft.com/v1.0/me/drive/root:" +
                    URLEncoder.encode(encodedUri + ":", "utf-8").replace("+", "%20") + "/createUploadSession";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return getUrl;
    }

    /**
     * This method is use to build download request of on drive
     * @param file
     * @param position
     * @return
     */
    public NetworkRequest createDownloadRequest(RepoFile file, long position) {
        Map<String, String> headers = buildDownloadHeaders(file, position);
        String downloadUrl = getDownloadUrl(file);
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setRequestType(HttpMethod.GET);
        networkRequest.setUrl(downloadUrl);
        networkRequest.setHeaders(headers);
        return networkRequest;
    }

    /**
     * This method use to build metadata request of one drive
     * @param file
     * @return
     * @throws UnsupportedEncodingException
     */
    public NetworkRequest createMetadataRequest(RepoFile file) throws UnsupportedEncodingException {
        String metadataUrl = getMetadataUrl(file);
        Map<String, String> headers = buildMetadataHeaders(file);
        NetworkRequest requestContext = new NetworkRequest();
        requestContext.setRequestType(HttpMethod.GET);
        requestContext.setUrl(metadataUrl);
        requestContext.setHeaders(headers);
        return requestContext;
    }

    /**
     * This method is used to build upload request of one drive
     * @param file
     * @return
     */
    public NetworkRequest createUploadRequest(RepoFile file) {
        String uploadUrl = file.getRepository().isProxyEnabled() ? getBaseUrl(file) : buildUploadSessionUrl(file);
        NetworkRequest requestContext = new NetworkRequest();
        requestContext.setRequestType(HttpMethod.POST);
        requestContext.setUrl(uploadUrl);
        requestContext.setHeaders(buildUploadHeaders(file));
        return requestContext;
    }

    /**
     * This method is used to create one drive repo file using the repo response
     * @param file
     * @param response
     * @return
     * @throws IOException
     */
    public RepoFile readResponse(RepoFile file, cz.msebera.android.httpclient.client.methods.CloseableHttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        // The shared parser is given its stream and parent item before parse is called. The stream
        // is not closed here.
        BufferedInputStream bis = new BufferedInputStream(entity.getContent());
        filePropertyParser.setInputStream(bis);
        filePropertyParser.setParentItem(file);
        filePropertyParser.parse(file.getRepository());
        RepoFile parsedFile = filePropertyParser.getItem();
        // The folder repository ID and the shared flag are copied from the requested file onto the
        // parsed one.
        parsedFile.setFolderRepositoryId(file.getFolderRepositoryId());
        parsedFile.setShared(file.getShared());
        return parsedFile;
    }

}
