/*
 * Builds the POST that undoes a SharePoint check-out. The URL is the item URI with
 * "/undocheckout()" appended, then resolved by UrlUtils against the repository. The headers use a
 * bearer token for SharePoint Online or the request digest for other types, plus Device and
 * serverUrl when the proxy is enabled. The repository's contact details from SourceHelper are
 * attached to the request.
 */
package net.quaritor.securecontentlibrary.repository.sharepoint;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;

/**
 * Generates network requests for undoing checked-out items. Provides method to undo the check-out SharePoint repo item.
 */
public class SharePointUndoCheckOutRequestHelper {
    /**
     * Supplies the contact details attached to each undo request.
     */
    private final SourceHelper bodyFactory;
    private final AppSettings deviceContext;
    private final UriUtils urlBuilder;

    @Inject
    public SharePointUndoCheckOutRequestHelper(final EventLogger eventLogger, final Context context,
                                               final SourceHelper bodyFactory, final AppSettings deviceContext,
                                               final UriUtils urlBuilder) {
        this.bodyFactory = bodyFactory;
        this.deviceContext = deviceContext;
        this.urlBuilder = urlBuilder;
    }

    /*
          * Appends /undocheckout() to the uri
          */
    private String appendUndoCheckoutSyntax(final String uri) {
        String url = uri;
        StringBuilder sb = new StringBuilder(url);
        sb.append("/undocheckout()");
        url = sb.toString();
        return url;

    }
    /**
     * The suffix is added before UrlUtils resolves the address against the repository.
     */
    private String buildUndoCheckOutUrl(final RepoFile file) {

        return UrlUtils.resolveUrl(appendUndoCheckoutSyntax(file.getUri()), file.getRepository());
    }


    /*
* Creates a Request header for undo check-out request
*/
    private Map<String, String> buildHeaders(final Repository source, final DigestProperties props) {
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        headers.put("accept", "application/json; odata=verbose");
        if (source.getType() == RepositoryType.SHAREPOINT_ON_LINE) {
            headers.put("Authorization", "Bearer " + source.getAuthorisationToken());
        } else {
            headers.put("X-RequestDigest", props.getRequestDigestValue());
        }

        // Under the proxy, Device and the effective URL are added alongside the authentication
        // header.
        if (source.isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(deviceContext));
            headers.put("serverUrl", source.getEffectiveUrl());
        }

        return headers;
    }

    /**
     * @param file        - sharepoint item which needs undo checkOut.
     * @param digestProps - The digest properties of the repository
     * @return NetworkRequest - The network request which contains the HTTP request
     */
    public NetworkRequest createUndoCheckOutRequest(final RepoFile file, final DigestProperties digestProps) {
        final Repository source = file.getRepository();
        final String url = buildUndoCheckOutUrl(file);
        final Map<String, String> headers = buildHeaders(source, digestProps);
        final ContactDetails entity = bodyFactory.getContactDetails(source);

        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.POST);
        request.setUrl(url);
        request.setHeaders(headers);
        request.setContactDetails(entity);
        return request;
    }

}
