package net.quaritor.securecontentlibrary.contracts;

import java.util.List;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import errors.AuthenticationError;

/**
 * Listener interface to handle authentication results for repositories.
 */
public interface AuthenticationListener {

    /**
     * Called when authentication is successful.
     *
     * @param folder      The folder.
     * @param responses   List of authentication responses.
     * @param requestType The type of request.
     */
    void authenticationSuccess(Folder folder, List<RepoAuthenticationResponse> responses, RequestType requestType);

    /**
     * Called when app-level login is required.
     *
     * @param repositories List of repositories.
     */
    void authenticationAppLogin(List<Repository> repositories);

    /**
     * Called when authentication fails.
     *
     * @param error The authentication error.
     */
    void authenticationFailure(AuthenticationError error);

    /**
     * Called when a cached version of the folder is available.
     *
     * @param folder      The folder loaded from cache.
     * @param requestType The type of request.
     */
    void authenticationCacheAvailable(Folder folder, RequestType requestType);
}
