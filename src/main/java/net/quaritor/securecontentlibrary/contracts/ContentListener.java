package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.Folder;
import errors.ContentFetchError;

/**
 * Callback interface for receiving results of a content fetch operation.
 */
public interface ContentListener {

    /**
     * Called when a folder with content is successfully found.
     *
     * @param folder The folder containing the fetched content.
     */
    void onContentFound(Folder folder);

    /**
     * Called when the content fetch fails.
     *
     * @param error The error that occurred during the fetch.
     */
    void onContentFetchFailed(ContentFetchError error);
}
