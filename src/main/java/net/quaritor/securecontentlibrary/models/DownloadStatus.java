/*
 * Download states, each tied to a fixed int code that toInt and fromInt convert to and from.
 */
package net.quaritor.securecontentlibrary.models;

public enum DownloadStatus {
    NOT_DOWNLOADED(0),
    QUEUED(1),
    DOWNLOADING(2),
    DOWNLOADED(3);

    private final int id;

    DownloadStatus(int id) {
        this.id = id;
    }

    /**
     * Searches the values in order. Any unknown code, such as 7 or -1, falls back to
     * NOT_DOWNLOADED instead of failing.
     */
    public static DownloadStatus fromInt(int id) {
        for (DownloadStatus status : DownloadStatus.values()) {
            if (status.toInt() == id) {
                return status;
            }
        }
        return NOT_DOWNLOADED;
    }

    public int toInt() {
        return id;
    }
}
