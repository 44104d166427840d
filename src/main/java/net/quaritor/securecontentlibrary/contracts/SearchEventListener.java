/*
 * Search callbacks: pre-execute names the Repository, and results arrive as ContentEntity lists,
 * either with query and pagination flag or as a completion list. Failure comes either bare or with
 * the Repository and an error code, and cancel is a separate call.
 */
package net.quaritor.securecontentlibrary.contracts;

import java.util.List;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.models.ContentEntity;

public interface SearchEventListener {
    void onSearchComplete(List<ContentEntity> list);
    void onSearchNodesFound(List<ContentEntity> list, String query, boolean isPagination);
    void onSearchFailure();
    void onSearchPreExecute(Repository repository);
    void onSearchFailure(Repository repository, int errorCode);
    void onSearchCancel();
}
