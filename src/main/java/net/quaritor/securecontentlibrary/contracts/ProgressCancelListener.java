package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * The failure is the status code, with no file attached; the pre-execute step carries no data.
 */
public interface ProgressCancelListener {
    void onFilePropComplete(RepoFile fileProperty);
    void onFailure(int status);
    void onPreExecute();
}
