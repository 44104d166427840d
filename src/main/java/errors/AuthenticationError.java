package errors;

import app.remote.model.Repository;

/**
 * Why the authentication of a repository failed: 1 connection issue, 2 the login failed or must
 * be repeated, 3 no network. Carries the repository it belongs to.
 */
public class AuthenticationError {

    private final int errorCode;
    private Repository repository;

    public AuthenticationError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Repository getRepository() {
        return repository;
    }

    public void setRepository(Repository repository) {
        this.repository = repository;
    }
}
