package net.quaritor.securecontentlibrary.models.repoAuthenticationResponse;

import java.io.File;

import app.remote.model.Repository;

/**
 * Links a repository to a local file. valid is false until setValid is called.
 */
public class RepoFileResponse {

    private Repository repository;
    private File file;
    private boolean valid;

    public File getFile() {
        return file;
    }

    public Repository getRepository() {
        return repository;
    }

    public boolean isValid() {
        return valid;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setRepository(Repository repository) {
        this.repository = repository;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
