package net.quaritor.securecontentlibrary.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a folder.
 */
public class FolderContents {
    /**
     * Both lists start empty. The setters store the given reference, so the lists can become null
     * or be shared with the caller.
     */
    private List<Folder> folders = new ArrayList<>();
    private List<RepoFile> files = new ArrayList<>();

    /**
     * Gets list of files
     * @return List of files
     */
    public List<RepoFile> getFiles() {
        return files;
    }

    /**
     * Gets list of folders
     * @return list of folders
     */
    public List<Folder> getFolders() {
        return folders;
    }

    /**
     * Set files
     * @param files List of files
     */
    public void setFiles(final List<RepoFile> files) {
        this.files = files;
    }

    /**
     * Set folders
     * @param folders List of folders
     */
    public void setFolders(final List<Folder> folders) {
        this.folders = folders;
    }
}
