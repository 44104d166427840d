/*
 * Holds one content request: its type, target folder, repository and a single-file flag. Only the
 * flag is fixed at construction; the other fields start null and are filled by setters.
 */
package net.quaritor.securecontentlibrary.models;

import app.remote.model.Repository;

/**
 * Data model to represent content operation request
 */
public class ContentOperation {

    protected Repository repo;
    private RequestType requestType;
    private Folder folder;
    /**
     * Final, so the single-file choice cannot change after construction.
     */
    private final boolean singleFile;

    /**
     * ContentOperation constructor
     */
    public ContentOperation(final boolean singleFile) {
        this.singleFile = singleFile;
    }

    /**
     * get Request Type
     * @return RequestType
     */
    public RequestType getRequestType() {
        return requestType;
    }

    public Folder getFolder() {
        return folder;
    }

    public Repository getRepo() {
        return repo;
    }

    public boolean isSingleFile() {
        return singleFile;
    }

    public void setRequestType(final RequestType requestType) {
        this.requestType = requestType;
    }

    public void setFolder(final Folder folder) {
        this.folder = folder;
    }

    public void setRepo(final Repository repo) {
        this.repo = repo;
    }

    /**
     * Second name for setRepo; both write the same repo field, which subclasses can also read
     * directly.
     */
    public void setRepository(final Repository repository) {
        setRepo(repository);
    }

}
