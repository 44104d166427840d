package net.quaritor.securecontentlibrary.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;

/**
 * SyncRequest
 */

public class SyncRequest implements Serializable {

    /**
     * Type and folder are null until set.
     */
    private RequestType type;
    private Folder folder;
    private List<RepoAuthenticationResponse> credentials;

    public SyncRequest() {
        // Credentials start as an empty list, so getCredentials returns a list until
        // setCredentials replaces it, possibly with null.
        credentials = new ArrayList<>();
    }

    /**
     * Type of request to be processed
     * @return  Request type
     * @see RequestType
     */
    public RequestType getType() { return this.type; }

    /**
     * Folder to be processed add to request
     * @return  Attached folder to process
     */
    public Folder getFolder() {
        return this.folder;
    }

    /**
     * List of the repository for authentication
     * @return list of credentials
     */
    public List<RepoAuthenticationResponse> getCredentials() {
        return credentials;
    }

    /**
     * Assign type of request to be process
     * @param requestType  Request Type
     */
    public void setType(final RequestType requestType) {
        this.type = requestType;
    }

    /**
     * Folder to be part of request
     * @param folder  Folder to process
     */
    public void setFolder(final Folder folder) {
        this.folder = folder;
    }

    /**
     * List of the repository for authentication
     * @param credentials List of credentials
     */
    public void setCredentials(final List<RepoAuthenticationResponse> credentials) {
        // Stores the caller's list itself, not a copy.
        this.credentials = credentials;
    }
}
