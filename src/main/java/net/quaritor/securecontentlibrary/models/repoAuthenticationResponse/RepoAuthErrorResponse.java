package net.quaritor.securecontentlibrary.models.repoAuthenticationResponse;

/**
 * Authentication response subtype used for errors.
 */
public class RepoAuthErrorResponse extends RepoAuthenticationResponse {

    private int code;

    public void setCode(int code) {
    }
}
