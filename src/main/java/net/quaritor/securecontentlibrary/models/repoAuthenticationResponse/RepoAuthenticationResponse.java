package net.quaritor.securecontentlibrary.models.repoAuthenticationResponse;

import java.io.Serializable;

import app.remote.model.Repository;

/**
 * Base response. failed starts false, so a new response reports success until setFailed(true) is
 * called.
 */
public class RepoAuthenticationResponse implements Serializable {

    /**
     * Protected so subclasses can set the repository directly.
     */
    protected Repository repository;
    private boolean failed;

    public Repository getRepository() {
        return repository;
    }

    public boolean isSucceeded() {
        return !failed;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setRepository(Repository repository) {
        this.repository = repository;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
