package net.quaritor.securecontentlibrary.models;

/**
 * the current status of an upload task.
 */
public enum UploadStatus {

    NOT_UPLOADING(0), QUEUE_UPLOAD(1), UPLOADING(2), CHECK_IN(3);

    private final int id;

    UploadStatus(final int id) {
        this.id = id;
    }

    /**
     * Gets the UploadStatus from a int value
     *
     * @param value int value of type
     * @return the UploadStatus
     */
    public static UploadStatus fromInt(final int value) {
        // An unknown value yields NOT_UPLOADING rather than failing.
        for (UploadStatus status : UploadStatus.values()) {
            if (status.toInt() == value) {
                return status;
            }
        }
        return NOT_UPLOADING;
    }

    /**
     * The stored id, 0 to 3, as read back by fromInt.
     */
    public int toInt() {
        return id;
    }

}
