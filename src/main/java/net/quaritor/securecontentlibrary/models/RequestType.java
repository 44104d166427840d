package net.quaritor.securecontentlibrary.models;

import java.io.Serializable;

/**
 * Different request types which will expected from service
 */
public enum RequestType implements Serializable {

    /**
     * Login request to repository
     */
    LOGIN,

    /**
     * Navigate request to repository (go inside and outside the repository)
     */
    NAVIGATE,

    /**
     * Refresh request even if it already exist
     */
    REFRESH,

    /**
     * push folder and file to repository locally
     */
    FOLDER_PUSH,

    /**
     * Force app to sync with remote repositories
     */
    MANDATORY_FOLDER_REFRESH

}
