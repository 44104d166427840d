/*
 * Holds the files and the folders found at one path as two separate lists, each null until its
 * setter is called.
 */
package net.quaritor.securecontentlibrary.models;

import java.util.List;

/**
 * Defines files and folders located in a specific file path.
 */
public class FileTree {
    private List<RepoFile> files;
    private List<Folder> folders;

    public List<RepoFile> getFiles() {
        return files;
    }

    public List<Folder> getFolders() {
        return folders;
    }

    public void setFiles(final List<RepoFile> files) {
        this.files = files;
    }

    public void setFolders(final List<Folder> folders) {
        this.folders = folders;
    }

}
