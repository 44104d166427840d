/*
 * Load start signal, then completion carrying the RepoAuthenticationResponse data.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;

public interface LoadListener {
    void onLoadStart();

    void onLoadComplete(RepoAuthenticationResponse data);
}
