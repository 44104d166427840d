package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.ContentOperation;

/**
 * Callback to handle results of content operations.
 */
public interface ResultListener {
    /**
     * Called when the operation starts.
     */
    void onStarted();

    /**
     * Called with the result of the content operation.
     *
     * @param operation the operation result.
     */
    void onResult(ContentOperation operation);
}
