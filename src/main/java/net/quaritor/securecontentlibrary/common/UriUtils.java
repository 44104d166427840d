/*
 * Builds and rewrites repository and file URLs. It percent-encodes path segments, cuts a URL down
 * to scheme, host and port, moves a path onto a proxy's scheme and authority, and joins a
 * repository's relative path with its folder filter. encodeUriPath runs before java.net.URI
 * parsing in buildHostUrl and getRepositoryBaseUrl, so that spaces and other unencoded characters
 * in segments don't make parsing fail. getRelativePath subtracts buildHostUrl's result from the
 * repository URL, and buildFullPath builds on that result. Methods that parse URIs log
 * URISyntaxException and return an empty string instead of throwing.
 */
package net.quaritor.securecontentlibrary.common;

import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import app.remote.model.DeviceInformation;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * The class holds no fields, so each method depends only on its arguments.
 */
public class UriUtils {

    /**
     * constructs base url with scheme and authority for the given uri
     *
     * @param url - uri
     * @return host uri
     */
    private String buildHostUrl(String url) {
        String hostUrl = "";
        try {
            url = encodeUriPath(url);
            URI uri = new URI(url);
            URI baseUri = new URI(uri.getScheme(), null, uri.getHost(),
                    uri.getPort(), null, null, uri.getFragment());
            hostUrl = baseUri.toString();
            Logger.debug("[UriUtils][getAuthorityFromUri] :" + uri + ", modified url : " + hostUrl);
        } catch (URISyntaxException e) {
            Logger.error("[UriUtils][getAuthorityFromUri] malformed Url", e);
        }
        return hostUrl;
    }

    /**
     * create proxy url by replacing repo url  authority(scheme and host) with proxy url's authority.
     */
    public String changeToProxyUrl(@NotNull String repoUrl, @NotNull String proxyUrl) {
        String modifiedUrl = "";
        try {
            // repoUrl is parsed without encoding first, so a raw space makes this throw and the
            // method returns an empty string.
            URI repoUri = new URI(repoUrl);
            URI proxyUri = new URI(proxyUrl);
            String authority = proxyUri.getAuthority();
            URI proxiedUri = new URI(proxyUri.getScheme(), authority, repoUri.getPath(), repoUri.getFragment());
            modifiedUrl = proxiedUri.toString();
            Logger.debug("[UriUtils][changeToProxyUrl] :" + repoUrl + ",modified url : " + modifiedUrl);
        } catch (URISyntaxException e) {
            Logger.error("[UriUtils][changeToProxyUrl] malformed Url" + e);
        }
        return modifiedUrl;
    }

    /**
     * Decodes a x-www-form-urlencoded string into string representation.Given path is decoded, if possible.
     */
    public String decodeString(String encodedPath) {
        String decodedString = null;
        try {
            // URLDecoder also turns '+' into a space.
            decodedString = URLDecoder.decode(encodedPath, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.debug("[UriUtils][decodeString] Fail to decode string : " + encodedPath);
        }
        if (decodedString != null) {
            return decodedString;
        }
        // Reached only when decoding threw, so the input comes back unchanged.
        return encodedPath;
    }

    /**
     * Translates the path segments of a uri string into x-www-form-urlencoded format.
     *
     * @param url - uri string
     * @return x-www-form-urlencoded url
     */
    public String encodeUriPath(String url) {
        StringBuilder encodedUrl = new StringBuilder();
        StringBuilder modifiedUrl = new StringBuilder();
        String scheme, schemePrefix;
        String host;
        // Everything before '://' is kept verbatim as the prefix.
        int schemeIndex = url.indexOf("://");
        if (schemeIndex != -1) {
            scheme = url.substring(0, schemeIndex);
            schemePrefix = scheme + "://";
        } else {
            schemePrefix = "";
        }
        String urlWithoutScheme = url;
        if (URLUtil.isHttpUrl(url)) {
            urlWithoutScheme = url.substring(7);
        } else if (URLUtil.isHttpsUrl(url)) {
            urlWithoutScheme = url.substring(8);
        }
        if (urlWithoutScheme.contains("/")) {
            // split drops trailing empty strings, so a trailing slash is lost here, but the loop
            // below appends a slash after every segment.
            String[] urlList = urlWithoutScheme.split("/");
            //add host after http/https
            host = urlList[0];
            ArrayList<String> list = new ArrayList<>(Arrays.asList(urlList));
            list.remove(0);
            for (String value : list) {
                try {
                    // URLEncoder encodes a literal '+' as %2B, so any '+' left stands for a space
                    // and becomes %20. Characters such as '?', '#' and '&' are percent-encoded
                    // too, so the whole remainder is treated as path.
                    encodedUrl.append(URLEncoder.encode(value, "utf-8").replace("+", "%20"));
                    encodedUrl.append("/");
                } catch (UnsupportedEncodingException e) {
                    Logger.error("[UriUtils][encodeURIApi] + UnsupportedEncodingException in : " + value + " exception:", e);
                }
            }
            modifiedUrl.append(schemePrefix);
            modifiedUrl.append(host);
            modifiedUrl.append("/");
            modifiedUrl.append(encodedUrl);
        } else {
            modifiedUrl = new StringBuilder(url);
        }
        return modifiedUrl.toString();
    }

    /**
     * @return query string which contains device id and device type
     */
    public String buildDeviceQueryString(AppSettings settings) {
        DeviceInformation deviceInformation = settings.getDeviceInformation();
        // The result has no leading '?' and its values are appended as they are, for example
        // 'DeviceId=abc&DeviceType=phone'.
        return "DeviceId=" + deviceInformation.getDeviceId() + "&DeviceType=" + deviceInformation.getDeviceType();
    }

    /**
     * @return constant url for graph api
     */
    public String getGraphRootUrl() {
        // The URL ends with 'root:/' so that a drive item path can be appended directly.
        return "https://graph.microsoft.com/v1.0/me/drive/root:/";
    }

    /**
     * Extracts quoted sequence from given URI.
     *
     * @return quoted sequence from given URI
     */
    public String extractQuotedSegment(RepoFile file) {
        String uri = file.getUri();
        // Takes the text between the first and the last single quote, so "…('Shared Docs')" gives
        // 'Shared Docs'. With no quote, the end index is -1 and substring throws
        // StringIndexOutOfBoundsException.
        return uri.substring(uri.indexOf("'") + 1, uri.lastIndexOf("'"));
    }

    /**
     * Joins the encoded relative path of the repository and the encoded folder path of its filter
     */
    public String buildFullPath(RepoFile file) {
        Repository repository = file.getRepository();
        // Both parts go through the repository's own encodePath before they are joined.
        String repositoryPath = repository.encodePath(getRelativePath(repository));
        if (repositoryPath.endsWith("/")) {
            // Remove the trailing slash
            repositoryPath = repositoryPath.substring(0, repositoryPath.length() - 1);
        }
        String filterFolderPath = repository.encodePath(repository.getFilterFromFolder().getFilterPath());
        if (filterFolderPath.endsWith("/")) {
            // Remove the trailing slash
            filterFolderPath = filterFolderPath.substring(0, filterFolderPath.length() - 1);
        }
        // For example, encoded parts '/sites/a/' and 'Docs/' become '/sites/a/Docs', while an
        // empty filter path leaves the result ending in '/'.
        return repositoryPath + "/" + filterFolderPath;
    }

    public String getRepositoryBaseUrl(String repoUrl) {
        String baseUrl = "";
        try {
            // Performs the same reduction as buildHostUrl; buildServerUrl delegates here.
            URI uri = new URI(encodeUriPath(repoUrl));
            URI baseUri = new URI(uri.getScheme(), null, uri.getHost(),
                    uri.getPort(), null, null, uri.getFragment());
            baseUrl = baseUri.toString();
            Logger.debug("[UriUtils][getRepositoryBaseURL] :" + repoUrl + ", modified url: " + baseUrl);
        } catch (URISyntaxException e) {
            Logger.error("[UriUtils][getRepositoryBaseURL] malformed Url" + e);
        }
        return baseUrl;
    }

    /**
     * Selects appropriate base url depending on ProxyUrl availability
     *
     * @return target base url
     */
    public String resolveBaseUrl(boolean isProxyAvailable, String url) {
        // Only the proxy case trims the URL to scheme, host and port; otherwise the full URL is
        // returned.
        if (isProxyAvailable) {
            return buildHostUrl(url);
        }
        return url;
    }

    /**
     * Returns the path of the repository url without its host part
     */
    public String getRelativePath(Repository repository) {
        String filterPath = repository.getFilterFromFolder().getFilterPath();
        String url = repository.getUrl();
        String path = url.replace(buildHostUrl(url), "");
        // With no filter, one trailing slash is cut; with a filter, a trailing slash is ensured so
        // that the filter path can follow.
        if (filterPath.isEmpty()) {
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
        } else {
            if (!path.endsWith("/")) {
                path = path + "/";
            }
        }
        return path;
    }

    public String getProxyUrl(final RepoFile resource) {
        // The file URI keeps its path but takes the scheme and authority of the repository's
        // proxy.
        return changeToProxyUrl(resource.getUri(), resource.getRepository().getProxyUrl());
    }

    public String buildServerUrl(String repoUrl) {
        return getRepositoryBaseUrl(repoUrl);
    }
}
