package net.quaritor.securecontentlibrary.contracts;

import java.util.List;

import net.quaritor.securecontentlibrary.models.ContentEntity;

/**
 * Listener for search result events.
 */
public interface SearchResultListener {
    /**
     * Called with a list of content entities and the associated path.
     *
     * @param items      List of found content entities
     * @param parentPath The associated path
     */
    void onResults(List<ContentEntity> items, String parentPath);

    /**
     * Called when the search fails.
     *
     * @param errorPath The associated path
     */
    void onFailure(String errorPath);
}
