package net.quaritor.securecontentlibrary.models;

import java.io.Serializable;

/**
 * List of actions that can be requested on files, folders and repositories.
 */
public enum ContentAction implements Serializable {

    /**
     * Enum serialization is done by constant name, so renaming a constant breaks previously
     * serialized values.
     */
    ACTION_DOWNLOAD,

    ACTION_PERFORM_ITEM_CLICK,

    ACTION_PERFORM_REPO_CLICK,

    ACTION_OPEN_FOLDER,

    ACTION_OPEN_FILE,

    ACTION_OPEN_MANDATORY_FOLDER,

    ACTION_CHECKOUT,

    //discard changes
    ACTION_DISCARD,

    //commit your changes
    ACTION_CHECK_IN
}
