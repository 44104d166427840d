/*
 * Builds Box GET requests for downloading a file's content and for reading its metadata, and
 * parses a downloaded response back into a RepoFile. With the repository's proxy enabled, the
 * request goes to the proxy URL. The real Box API URL then travels in a serverUrl header together
 * with a Device header. Otherwise it goes straight to the Box API with the file's title in the
 * file path segment. Every request carries the repository token as a Bearer authorization header.
 */
package net.quaritor.securecontentlibrary.repository.box;

import android.net.Uri;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.ResponseParser;

public class BoxFileRequestFactory {
    private final ResponseParser parser;
    @Inject
    private UriUtils uriUtils;
    @Inject
    private AppSettings appSettings;

    @Inject
    public BoxFileRequestFactory(final ResponseParser parser) {
        this.parser = parser;
    }

    /**
     * Uri.encode percent-encodes everything except letters, digits, its own unreserved marks and
     * the listed characters, so slashes, colon, query separators and spaces are kept as written.
     */
    private String encodeContentUrl(String title) {
        return Uri.encode("https://api.box.com/2.0/files/" + title + "/content", " ?&_:=,/");
    }


    private String buildSharedLinkUrl(RepoFile file) {
        return trimTrailingSlash(file);
    }

    private String buildFileUrl(RepoFile file) {
        return "https://api.box.com/2.0/files/" + file.getTitle();
    }

    /**
     * Used for metadata: the proxy URL with one trailing slash removed, or the unencoded
     * files/<title> URL, which also goes in serverUrl.
     */
    private String resolveDownloadUrl(RepoFile file) {
        if (file.getRepository().isProxyEnabled()) {
            return buildSharedLinkUrl(file);
        } else {
            return buildFileUrl(file);
        }
    }

    private Map<String, String> buildDownloadHeaders(RepoFile file, long bytesRead) {
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        headers.put("authorization", "Bearer " + file.getRepository().getAuthorisationToken());
        addProxyHeaders(headers, file, encodeContentUrl(file.getTitle()));
        // A resumed download asks only for the rest: with 1000 bytes read and a size of 5000, the
        // header is "bytes=1000-4999". At zero, no Range header is sent and the whole file comes
        // back.
        if(bytesRead > 0) {
            headers.put("Range", "bytes=" + bytesRead + "-" + (file.getSize() - 1));
        }
        return headers;
    }

    private Map<String, String> buildMetadataHeaders(RepoFile file) {
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        headers.put("accept", "application/json");
        headers.put("authorization", "Bearer " + file.getRepository().getAuthorisationToken());
        addProxyHeaders(headers, file, buildFileUrl(file));
        return headers;
    }

    /**
     * Through the proxy, the Box API URL travels in the serverUrl header.
     */
    private void addProxyHeaders(Map<String, String> headers, RepoFile file, String serverUrl) {
        if (file.getRepository().isProxyEnabled()) {
            headers.put("Device", uriUtils.buildDeviceQueryString(appSettings));
            headers.put("serverUrl", serverUrl);
        }
    }

    public NetworkRequest createDownloadRequest(RepoFile file, long totalBytesRead) {
        Map<String, String> headers = buildDownloadHeaders(file, totalBytesRead);
        // Unlike the metadata path, the direct URL here is the encoded content URL, which is also
        // what the proxy receives in serverUrl.
        String url = resolveFileUrl(file);
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setRequestType(HttpMethod.GET);
        networkRequest.setUrl(url);
        networkRequest.setHeaders(headers);
        return networkRequest;
    }

    public NetworkRequest createMetadataRequest(RepoFile file) {
        String url = resolveDownloadUrl(file);
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setRequestType(HttpMethod.GET);
        networkRequest.setUrl(url);
        networkRequest.setHeaders(buildMetadataHeaders(file));
        return networkRequest;
    }

    private static String trimTrailingSlash(RepoFile file) {
        String url = file.getRepository().getProxyUrl();

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private String resolveFileUrl(RepoFile file) {
        if (file.getRepository().isProxyEnabled()) {
            return trimTrailingSlash(file);
        } else {
            return encodeContentUrl(file.getTitle());
        }
    }

    /**
     * The parser is a shared field, so the stream, file and repository must be set before parse is
     * called. Afterwards the original folder repository id, entity id and title are copied onto
     * the result, so the parsed file keeps its local identity.
     */
    public RepoFile parseDownloadedFile(RepoFile file, CloseableHttpResponse response) throws IOException, InterruptedException {
        HttpEntity entity = response.getEntity();
        BufferedInputStream inputStream = new BufferedInputStream(entity.getContent());
        parser.setInputStream(inputStream);
        parser.setFile(file);
        parser.setRepository(file.getRepository());
        RepoFile updatedFile = parser.parse();
        updatedFile.setFolderRepositoryId(file.getFolderRepositoryId());
        updatedFile.setEntityId(file.getEntityId());
        updatedFile.setTitle(file.getTitle());
        return updatedFile;
    }
}
