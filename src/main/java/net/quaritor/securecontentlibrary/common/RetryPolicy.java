package net.quaritor.securecontentlibrary.common;

public class RetryPolicy {

    /**
     * Allows a retry while the retry count is at most 3, unless the error code
     * is one of 400, 401, 403, 404, 1001 or 1003.
     */
    public boolean shouldRetry(int currentRetryCount, int errorCode) {

        // Counts 0 to 3 allow a retry, so a count starting at 0 permits four.
        boolean shouldRetry = true;

        // These codes never retry, whatever the count.
        if (errorCode == 400
                || errorCode == 401
                || errorCode == 403
                || errorCode == 404
                || errorCode == 1001
                || errorCode == 1003) {
            shouldRetry = false;
        } else if (currentRetryCount <= 3) {
            shouldRetry = true;
        } else {
            shouldRetry = false;
        }

        return shouldRetry;
    }
}
