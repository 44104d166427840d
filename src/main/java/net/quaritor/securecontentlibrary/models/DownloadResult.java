package net.quaritor.securecontentlibrary.models;

/**
 * A wrapper containing a {@code RepoFile} and the status of the request that fetched it.
 */
public class DownloadResult {
    /**
     * The entry is null and the status code is 0 until set.
     */
    private RepoFile entry;
    private int statusCode;

    /**
     * Gets the downloaded {@code RepoFile}.
     *
     * @return the file.
     */
    public RepoFile getEntry() {
        return entry;
    }

    /**
     * The request's status: the HTTP status, or the app's code when the request did not complete
     *
     * @return the status code.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Sets the downloaded file entry.
     *
     * @param entry The downloaded file
     */
    public void setEntry(final RepoFile entry) {
        this.entry = entry;
    }

    /**
     * Sets the request's status
     *
     * @param statusCode the status code
     */
    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }
}
