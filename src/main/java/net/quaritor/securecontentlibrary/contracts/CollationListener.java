package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RequestType;

/**
 * Interface to handle post-collation operations.
 */
public interface CollationListener {

    /**
     * Called to show folder content.
     *
     * @param collatedFolder       Collated folder content.
     * @param requestType          Type of request.
     */
    void showContent(Folder collatedFolder,  RequestType requestType);

    /**
     * Called when collation completes successfully.
     *
     * @param folder               The folder.
     * @param requestType          Request type.
     */
    void collationSuccess(Folder folder, RequestType requestType);

    /**
     * Called when collation fails.
     */
    void collationFailure();
}
