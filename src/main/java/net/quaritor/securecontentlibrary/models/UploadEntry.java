package net.quaritor.securecontentlibrary.models;

/**
 * Data Model of UploadEntry
 */
public class UploadEntry {

    /**
     * File and status start null, retryCount 0 and uploaded false. The uploaded flag and status
     * are kept independently; setting one does not change the other.
     */
    private RepoFile file;
    private int retryCount;
    private boolean uploaded;
    private UploadStatus status;


    /**
     * The file to be uploaded in this task.
     *
     * @return the file
     */
    public RepoFile getFile() {
        return file;
    }


    /**
     * Retry count
     *
     * @return count
     */
    public int getRetryCount() {
        return retryCount;
    }


    /**
     * Gets the current status of the file upload task.
     *
     * @return the upload status
     */
    public UploadStatus getStatus() {
        return status;
    }


    /**
     * Whether the upload has successfully completed or not.
     *
     * @return true if the file has uploaded, false otherwise
     */
    public boolean isUploaded() {
        return uploaded;
    }


    /**
     * Set the file to be uploaded
     *
     * @param file The selected file for upload
     */
    public void setFile(final RepoFile file) {
        this.file = file;
    }


    /**
     * Sets the retry count
     *
     * @param retryCount The number of attempts so far
     */
    public void setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
    }


    /**
     * Sets whether the upload has completed.
     *
     * @param uploaded flag indicating the status of upload
     */
    public void setUploaded(final boolean uploaded) {
        this.uploaded = uploaded;
    }


    /**
     * The state of the upload task.
     *
     * @param status the upload status
     */
    public void setStatus(final UploadStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Requires a file to be set. The status prints as null until assigned.
        return "file name:" + file.getName() + "status:" + status;
    }
}
