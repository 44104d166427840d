package net.quaritor.securecontentlibrary.common;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;

/**
 * Builds the collation request that follows a successful authentication.
 */
public class CollationUtils {

    /**
     * A request for the folder with the authentication results; a null list gives an empty one.
     */
    public SyncRequest createSyncRequest(final Folder folder, final List<RepoAuthenticationResponse> responses,
                                         final RequestType requestType) {
        SyncRequest request = new SyncRequest();
        request.setFolder(folder);
        request.setResponses(responses == null ? new ArrayList<RepoAuthenticationResponse>() : responses);
        request.setType(requestType);
        return request;
    }

    public SyncRequest buildCollation(final Folder folder, final List<RepoAuthenticationResponse> credentials,
                                      final RequestType requestType) {
        return createSyncRequest(folder, credentials, requestType);
    }
}
