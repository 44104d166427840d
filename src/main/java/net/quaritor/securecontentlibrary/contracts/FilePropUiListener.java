package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Listener to handle file property updates.
 */
public interface FilePropUiListener {
    /** Called before update starts */
    void onFilePropUIUpdatePreExecute();

    /** Called when properties are successfully updated */
    void onFilePropUIUpdateComplete(RepoFile file);

    /** Called when update fails */
    void onFilePropUIUpdateFailure(int errorStatus);
}
