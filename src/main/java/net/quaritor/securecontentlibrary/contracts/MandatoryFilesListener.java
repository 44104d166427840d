package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.ContentListResult;
import net.quaritor.securecontentlibrary.models.Folder;

/**
 * Callback interface for handling mandatory file fetch results.
 */
public interface MandatoryFilesListener {

    /**
     * Called when mandatory files are found.
     *
     * @param files The resulting list of files.
     */
    void onMandatoryFilesFound(ContentListResult files);

    /**
     * Called when mandatory files are found for a folder.
     *
     * @param files        The resulting list of files.
     * @param targetFolder The folder.
     */
    void onMandatoryFilesFound(ContentListResult files, Folder targetFolder);
}
