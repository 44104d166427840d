package net.quaritor.securecontentlibrary.repository.sharepoint;

import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.Logger;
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
 * Generates network requests for checking-in items. Provides method to check-in SharePoint repo item.
 */
public class SharePointCheckInRequestHelper {
    private final SourceHelper bodyFactory;
    private final AppSettings deviceContext;
    private final UriUtils urlBuilder;

    @Inject
    public SharePointCheckInRequestHelper(final SourceHelper bodyFactory, final AppSettings deviceContext,
                                          final UriUtils urlBuilder) {
        this.bodyFactory = bodyFactory;
        this.deviceContext = deviceContext;
        this.urlBuilder = urlBuilder;
    }

/*
* Appends /CheckIn(comment='abc',checkintype=0) to the uri
*/
    private static String appendCheckInSyntax(final String uri, String checkInMessage) {
        // Produces "…/CheckIn(comment='…',checkintype=0)". A "/" is added only when the uri does
        // not already end in one.
        String url = uri;
        try {
            // Encode the check-in comment to apply escape characters such as '%20' before sending the check-in request.
            // Single quotes are doubled so the comment stays inside the OData string literal.
            checkInMessage = URLEncoder.encode(checkInMessage.replace("'", "''"), "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            Logger.error("[SharePointCheckInRequestHelper][appendSPCheckInSyntax] exception UnsupportedEncodingException encoding checkIn message" + e.getMessage());
        }

        StringBuilder sb = new StringBuilder(url);
        if (url.endsWith("/")) {
            sb.append("CheckIn(comment=");
            sb.append("'" + checkInMessage + "'");
            sb.append(",checkintype=0)");
        } else {
            sb.append("/CheckIn(comment=");
            sb.append("'" + checkInMessage + "'");
            sb.append(",checkintype=0)");
        }
        url = sb.toString();
        return url;
    }

    /**
     * @param file        - sharepoint item object
     * @param checkInMessage - The check-in message
     * @return String value of the url for checkin
     */
    private static String buildCheckInUrl(final RepoFile file, final String checkInMessage) {
        return UrlUtils.resolveUrl(appendCheckInSyntax(file.getUri(), checkInMessage), file.getRepository());
    }

    /*
* Creates a Request header for check-in request
*/
    private Map<String, String> buildHeaders(final Repository source, final DigestProperties props) {
        // SharePoint Online authenticates with the bearer token, and other types send the request
        // digest. props is therefore read only for non-Online repositories, and may be null for
        // Online ones.
        Map<String, String> headers = new ConcurrentHashMap<String, String>();
        headers.put("accept", "application/json; odata=verbose");
        if (source.getType() == RepositoryType.SHAREPOINT_ON_LINE) {
            headers.put("Authorization", "Bearer " + source.getAuthorisationToken());
        } else {
            headers.put("X-RequestDigest", props.getRequestDigestValue());
        }

        if (source.isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(deviceContext));
            headers.put("serverUrl", source.getEffectiveUrl());
        }

        return headers;
    }
    /**
    * @param file        - sharepoint item which needs to be checked-in.
    * @param digestProps - The digest properties of the repository
    * @param checkInDescription - The check-in message
    * @return NetworkRequest - The network request which contains the HTTP request
    */
    public NetworkRequest createCheckInRequest(final RepoFile file, final DigestProperties digestProps, final String checkInDescription) {
        // A null description is sent as an empty comment, comment=''.
        final String checkInMessage = (checkInDescription == null) ? "" : checkInDescription;
        final Repository source = file.getRepository();
        final String url = buildCheckInUrl(file, checkInMessage);
        final Map <String, String> headers = buildHeaders(source, digestProps);
        final ContactDetails entity = bodyFactory.getContactDetails(source);
        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.POST);
        request.setUrl(url);
        request.setHeaders(headers);
        request.setContactDetails(entity);
        return request;
    }

}
