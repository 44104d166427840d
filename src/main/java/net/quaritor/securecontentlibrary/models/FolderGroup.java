package net.quaritor.securecontentlibrary.models;

import java.util.List;

/**
 * List of the folder.
 */
public class FolderGroup {
    /**
     * Both fields stay null until set. The list is stored and returned by reference, not copied.
     */
    private List<Folder> folders;
    private String name;

    /**
     * Gets list of floder
     * @return list of the folder
     */
    public List<Folder> getFolders() {
        return folders;
    }

    /**
     * Gets the group name
     * @return group name
     */
    public String getName() {
        return name;
    }

    /**
     * setter method for list of the folder
     * @param folders list of the folder
     */
    public void setFolders(final List<Folder> folders) {
        this.folders = folders;
    }

    /**
     * Setter method for the group name.
     * @param name group name
     */
    public void setName(final String name) {
        this.name = name;
    }
}
