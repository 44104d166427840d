/*
 * Builds the POST to a SharePoint repository's "_api/contextinfo" address. The URL joins the
 * effective URL and that path with exactly one slash, then resolves it through UrlUtils. The
 * headers request verbose OData JSON and carry no Authorization or digest header; under the proxy
 * they add Device and serverUrl. The request is sent with a body of "-" and the repository's
 * contact details.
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
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;

/**
 * Generates network requests for retrieval of SharePoint digest properties. Provides method to obtain digest
 * parameters from SharePoint or SharePoint Online API.
 */
public class SharePointContextInfoRequestHelper {
    /**
     * Supplies the contact details attached to the context-info request.
     */
    private final SourceHelper bodyFactory;
    private final AppSettings deviceContext;
    private final UriUtils urlBuilder;

    @Inject
    public SharePointContextInfoRequestHelper(final EventLogger eventLogger, final Context context,
                                               final SourceHelper bodyFactory, final AppSettings deviceContext,
                                               final UriUtils urlBuilder) {
        this.bodyFactory = bodyFactory;
        this.deviceContext = deviceContext;
        this.urlBuilder = urlBuilder;
    }

    /*
 * Creates a Request header for context info request
 */
    private Map<String, String> buildHeaders(final Repository source) {
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        headers.put("accept", "application/json; odata=verbose");
        if (source.isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(deviceContext));
            headers.put("serverUrl", source.getEffectiveUrl());
        }

        return headers;
    }

    private String buildContextInfoUrl(final Repository source) {
        String baseUri = source.getEffectiveUrl();
        String url;
        if (baseUri.endsWith("/")) {
            url = baseUri + "_api/contextinfo";
        } else {
            url = baseUri + "/_api/contextinfo";
        }

        return UrlUtils.resolveUrl(url, source);
    }

    /**
     * @param source - The SharePoint Repository object.
     * @return NetworkRequest - The network request which contains the HTTP request
     */
    public NetworkRequest createContextInfoRequest(final Repository source) {
        final String url = buildContextInfoUrl(source);
        final Map<String, String> headers = buildHeaders(source);
        final ContactDetails entity = bodyFactory.getContactDetails(source);
        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.POST);
        request.setUrl(url);
        request.setHeaders(headers);
        request.setBody("-");
        request.setContactDetails(entity);
        return request;
    }
}
