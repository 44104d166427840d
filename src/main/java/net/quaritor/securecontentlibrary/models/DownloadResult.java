package net.quaritor.securecontentlibrary.models;

/**
 * A wrapper containing a {@code RepoFile} and attempt count.
 */
public class DownloadResult {
    /**
     * The entry is null and attempts is 0 until set. Nothing here counts attempts; the caller sets
     * the value.
     */
    private RepoFile entry;
    private int attempts;

    /**
     * Gets the downloaded {@code RepoFile}.
     *
     * @return the file.
     */
    public RepoFile getEntry() {
        return entry;
    }

    /**
     * Attempt count
     *
     * @return Attempt number.
     */
    public int getAttempts() {
        return attempts;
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
     * Sets the current attempt count
     *
     * @param attempt downloaded attempt number
     */
    public void setAttempts(final int attempt) {
        attempts = attempt;
    }
}
