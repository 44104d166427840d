package net.quaritor.securecontentlibrary.models;

import java.io.File;

import app.remote.model.Repository;

/**
 * data model to encapsulate file upload and download operation
 */
public class FileOperation {

    /**
     * All fields start null and are set one by one. Nothing here checks that the file, folder and
     * repo belong together or are set before use, and getters return whatever was last stored.
     */
    private RequestType type;
    private File file;
    private Folder folder;
    private Repository repo;


    /**
     * getter method for request type
     *
     * @return requestType
     */
    public RequestType getType() {
        return type;
    }


    /**
     * getter method of file to be uploaded
     *
     * @return file
     */
    public File getFile() {
        return file;
    }


    /**
     * getter method for folder
     *
     * @return folder
     */
    public Folder getFolder() {
        return folder;
    }


    /**
     * getter method for repo
     *
     * @return repo
     */
    public Repository getRepo() {
        return repo;
    }


    /**
     * setter method for request type
     *
     * @param type request type
     */
    public void setType(final RequestType type) {
        this.type = type;
    }

    /**
     * Setter method for File to be uploaded.
     *
     * @param file file to be uploaded
     */
    public void setFile(final File file) {
        this.file = file;
    }


    /**
     * setter method for folder
     *
     * @param folder target folder
     */
    public void setFolder(final Folder folder) {
        this.folder = folder;
    }


    /**
     * setter method for repo
     *
     * @param repo repo
     */
    public void setRepo(final Repository repo) {
        this.repo = repo;
    }


}
