package net.quaritor.securecontentlibrary.contracts;

import java.util.List;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.models.ContentEntity;

/**
 * Listener for search operations.
 */
public interface SearchListener {

    /**
     * Called when search results are available.
     */
    void onSearchResults(List<ContentEntity> results, boolean noPagination);

    /**
     * Called when search fails.
     */
    void onSearchFailed(int errorId);

    /**
     * Called when search is cancelled.
     */
    void onSearchCancel();

    /**
     * Called before search execution begins.
     */
    void onSearchPreExecute(Repository repository);
}
