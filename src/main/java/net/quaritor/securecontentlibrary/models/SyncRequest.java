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
    private List<RepoAuthenticationResponse> responses;

    public SyncRequest() {
        // The responses start as an empty list, so getResponses returns a list until
        // setResponses replaces it, possibly with null.
        responses = new ArrayList<>();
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
     * The repositories' authentication responses
     * @return list of responses
     */
    public List<RepoAuthenticationResponse> getResponses() {
        return responses;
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
     * The repositories' authentication responses
     * @param responses List of responses
     */
    public void setResponses(final List<RepoAuthenticationResponse> responses) {
        // Stores the caller's list itself, not a copy.
        this.responses = responses;
    }
}
