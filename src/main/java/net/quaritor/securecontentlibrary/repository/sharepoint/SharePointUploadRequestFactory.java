/*
 * Builds POST requests that put a local file into a SharePoint folder: one add-file request
 * carrying the whole entity, and chunk requests addressed to the start, continue or finish
 * endpoint under a file URI. Both public methods share the same header and credential building.
 * SharePoint Online repositories get a bearer token, others a request digest that the caller
 * fetched beforehand, and proxied repositories also get device and server headers. Each final URL
 * passes through UrlUtils.resolveRepositoryUrl together with the repository.
 */
package net.quaritor.securecontentlibrary.repository.sharepoint;

import android.content.Context;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import app.remote.model.Repository;

/**
 * Builds requests to upload contents to SharePoint repository.
 */
public class SharePointUploadRequestFactory {

    private final SourceHelper authProvider;
    private final AppSettings deviceInfo;
    private final UriUtils urlHelper;
    @Inject
    private FolderDao storage;

    @Inject
    public SharePointUploadRequestFactory(EventLogger eventLogger, Context context,
                                          SourceHelper authProvider, AppSettings deviceInfo, UriUtils urlHelper) {
        this.authProvider = authProvider;
        this.deviceInfo = deviceInfo;
        this.urlHelper = urlHelper;
    }

    /**
     * Two URL styles are chosen by whether siteUrl ends with "/": with it, the id is passed bare,
     * as in "startupload('id')"; without it, a slash is added and the id is typed, as in
     * "startupload(uploadId=guid'id')". isFinish wins over offset, offset 0 means start and a
     * positive offset means continue; e.g. ".../file" with offset 1024 gives
     * ".../file/continueupload(uploadId=guid'id',fileOffset=1024)".
     */
    private String buildUploadUrl(String siteUrl, String uploadId, int offset, RepoFile contentInfo, boolean isFinish) {
        if (siteUrl.endsWith("/")) {
            if (isFinish) {
                return siteUrl + "finishupload('" + uploadId + "')";
            } else {
                if (offset > 0) {
                    return siteUrl
                            + "continueupload('" + uploadId + "',fileOffset=" + offset + ")";
                } else {
                    return siteUrl + "startupload('" + uploadId + "')";
                }
            }
        } else {
            String url = siteUrl + "/";
            if (isFinish) {
                return url + "finishupload(uploadId=guid'" + uploadId + "')";
            } else {
                if (offset > 0) {
                    return url
                            + "continueupload(uploadId=guid'" + uploadId + "',fileOffset=" + offset + ")";
                } else {
                    return url + "startupload(uploadId=guid'" + uploadId + "')";
                }
            }
        }
    }

    private Map<String, String> buildHeaders(Repository repository, DigestProperties requestDigest) {
        Map<String, String> headers = new ConcurrentHashMap<>();
        headers.put("accept", SharePointConstants.JSON_FORMAT_VERBOSE);
        // Online repositories never read requestDigest, so callers may pass null for them; every
        // other type needs a digest holding a value.
        if (repository.getType() == RepositoryType.SHAREPOINT_ON_LINE) {
            headers.put("Authorization", "Bearer " + repository.getAuthorisationToken());
        } else {
            headers.put("X-RequestDigest", requestDigest.getRequestDigestValue());
        }
        if (repository.isProxyEnabled()) {
            headers.put("Device", urlHelper.buildDeviceQueryString(deviceInfo));
            headers.put("serverUrl", repository.getEffectiveUrl());
        }

        return headers;
    }

    /**
     * Build url to add a new empty file to sharepoint repository.
     */
    private String buildAddFileUrl(RepoFile uploadItem) {
        final Repository repository = uploadItem.getRepository();
        String rootPathUrl = repository.getFilterFromFolder().getTarget();
        // Takes the parent folder of the item path, e.g. "/docs/a.txt" gives "/docs"; a path with
        // no "/" makes substring throw StringIndexOutOfBoundsException.
        String searchPath = uploadItem.getPath().substring(0, uploadItem.getPath().lastIndexOf("/"));
        String url = "";
        // Pattern.quote makes the root path match literally, so regex characters in it are not
        // treated as a pattern; only the first occurrence is replaced.
        String searchPathFinal = searchPath.replaceFirst(Pattern.quote(rootPathUrl), "/");
        String constructedUrl = UrlUtils.buildRepositoryUrl(searchPathFinal, repository, new UriUtils());
        try {
            // The name is form-encoded, then "+" is turned into %20 so spaces stay spaces in the
            // URL. overwrite=true lets the edited copy of a checked-out file replace it; new content
            // was checked not to exist before.
            url = constructedUrl + "/Files/add(url='" + URLEncoder.encode(uploadItem.getName(), "UTF-8").replace("+", "%20")
                    + "',overwrite=true)";
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached in practice; url would
            // stay empty if it were.
            e.printStackTrace();
        }

        return UrlUtils.resolveRepositoryUrl(url, uploadItem.getRepository());
    }

    /**
     * Build url to upload a chunk of bytes of file to {@code uploadItem}.
     *
     * @param uploadItem content info to be uploaded
     * @param offset     number of bytes uploaded prior to this call
     * @param uploadId   unique identifier for this file upload
     * @param isLast     whether it is end of the file
     */
    private String buildUploadChunkUrl(RepoFile uploadItem, int offset, UUID uploadId, boolean isLast) {
        // Chunk endpoints are relative to the item's own URI rather than to its folder.
        String siteUrl = uploadItem.getUri();
        return buildUploadUrl(siteUrl, uploadId.toString(), offset, uploadItem, isLast);
    }

    private String buildBinaryStreamUrl(RepoFile uploadItem) {
        String siteUrl = uploadItem.getUri();
        String url;
        url = siteUrl + "/savebinarystream";
        return UrlUtils.resolveRepositoryUrl(url, uploadItem.getRepository());
    }

    /**
     * Sends the whole entity in one request to Files/add; requestDigest may be null for SharePoint
     * Online.
     */
    public NetworkRequest createStartUploadRequest(HttpEntity entity, RepoFile uploadItem, DigestProperties requestDigest) {
        Repository repository = uploadItem.getRepository();
        Map<String, String> headers = buildHeaders(repository, requestDigest);
        ContactDetails credentials = authProvider.resolveCredentials(repository);
        NetworkRequest request = new NetworkRequest();
        request.setRequestType(HttpMethod.POST);
        request.setHeaders(headers);
        request.setUserCredentials(credentials);
        String requestUrl = buildAddFileUrl(uploadItem);
        request.setEntity(entity);
        request.setUrl(requestUrl);
        return request;
    }

    /**
     * offset, uploadId and isLast only pick the endpoint; the uploadId embedded in the URL is what
     * ties the start, continue and finish calls of one file together.
     */
    public NetworkRequest createChunkUploadRequest(HttpEntity entity, RepoFile uploadItem, DigestProperties requestDigest,
                                                   byte[] chunk, int offset, UUID uploadId, boolean isLast) {
        Repository repository = uploadItem.getRepository();
        Map<String, String> headers = buildHeaders(repository, requestDigest);
        ContactDetails credentials = authProvider.resolveCredentials(repository);
        NetworkRequest request = new NetworkRequest();
        request.setRequestType(HttpMethod.POST);
        request.setHeaders(headers);
        request.setUserCredentials(credentials);
        // Posts to the start, continue or finish upload endpoint under the item's own URI.
        String requestUrl = UrlUtils.resolveRepositoryUrl(
                buildUploadChunkUrl(uploadItem, offset, uploadId, isLast), repository);
        request.setEntity(entity);
        request.setUrl(requestUrl);
        return request;
    }
}
