package net.quaritor.securecontentlibrary.models;

import java.io.File;

/**
 * data model to represent File system request
 */
public class FileContentOperation extends ContentOperation {

    private File file;

    /**
     * Default Constructor
     */
    public FileContentOperation() {
        // A file operation always targets one file, so singleFile is fixed to true.
        super(true);
    }

    /**
     * getter method for File
     *
     * @return File
     */
    public File getFile() {
        return file;
    }

    /**
     * setter method for File
     *
     * @param file File
     */
    public void setFile(final File file) {
        this.file = file;
    }
}
