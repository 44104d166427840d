/*
 * Builds the form-digest request for a SharePoint Online site. It reuses the on-premises context
 * info request from the superclass and adds a bearer Authorization header from the repository.
 * Injection supplies the collaborators, which the constructor passes unchanged to the superclass.
 */
package sharepoint;

import android.content.Context;

import com.google.inject.Inject;

import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.repository.sharepoint.SharePointContextInfoRequestHelper;

/**
 * Builds the context info request of a SharePoint Online site (POST _api/contextinfo), which
 * answers the form digest, signed with the repository's bearer token.
 */
public class ItemRequestBuilder extends SharePointContextInfoRequestHelper {

    @Inject
    public ItemRequestBuilder(final EventLogger eventLogger, final Context context, final SourceHelper bodyFactory,
                              final AppSettings deviceContext, final UriUtils urlBuilder) {
        super(eventLogger, context, bodyFactory, deviceContext, urlBuilder);
    }

    /**
     * The token is read from the repository on each call, so a renewed token is used the next
     * time. The header goes into the map of the request the superclass just built.
     */
    public NetworkRequest createRequest(final Repository source) {
        NetworkRequest request = createContextInfoRequest(source);
        request.getHeaders().put("Authorization", "Bearer " + source.getAuthorisationToken());
        return request;
    }
}
