package sharepoint;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;

import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.repository.sharepoint.SharePointRequestBuilder;

/**
 * Builds the GET request that lists one SharePoint Online folder: the same folder request as
 * SharePoint on premises, signed with the repository's bearer token. Call setFolderRequest first,
 * because every step reads the folder request.
 */
public class ContentHelper extends SharePointRequestBuilder {

    @Inject
    public ContentHelper(EventLogger eventLogger, Context context, SourceHelper credentialsProvider, AppSettings appSettings,
                         UriUtils urlBuilder) {
        super(eventLogger, context, credentialsProvider, appSettings, urlBuilder);
    }

    public void setFolderRequest(FolderRequest folderRequest) {
        setRequestContext(folderRequest);
    }

    public NetworkRequest createRequest() {
        NetworkRequest request = buildRequest();
        request.getHeaders().put("Authorization", "Bearer " + requestContext.getRepo().getAuthorisationToken());
        return request;
    }

    /**
     * Logs the authentication outcome of the folder request; -1 stands for a network failure.
     */
    public void setResponseCode(int statusCode) {
        handleResponseCode(statusCode);
    }

    public File createTargetFile(Repository repository) {
        return createTempFile(repository);
    }

    public RepoAuthenticationResponse onResponse(RepoAuthenticationResponse response) {
        return fillAuthenticationResponse(response);
    }
}
