package net.quaritor.securecontentlibrary.models;

import com.google.inject.Inject;

import app.remote.model.Repository;

/**
 * Sync request for folder
 */
public class FolderRequest {

    /**
     * All three values are fixed at construction, and the class has no setters.
     */
    private final Folder folder;
    private final RequestType requestType;
    private final Repository repo;

    /**
     * Parameterized Constructor
     * @param folder    Folder
     * @param requestType   Request type
     * @param repo    Repository
     */
    @Inject
    public FolderRequest(final Folder folder, final RequestType requestType, final Repository repo) {
        // The arguments are stored as given, without null checks.
        this.folder = folder;
        this.requestType = requestType;
        this.repo = repo;
    }

    /**
     * Request type
     * @see RequestType
     * @return  Request type
     */
    public RequestType getRequestType() {
        return this.requestType;
    }

    /**
     * Folder
     * @return the folder of this request
     */
    public Folder getFolder() {
        return this.folder;
    }

    /**
     * Repo
     * @return the repository of this request
     */
    public Repository getRepo() {
        return repo;
    }
}
