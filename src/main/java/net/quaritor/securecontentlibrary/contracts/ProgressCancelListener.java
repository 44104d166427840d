package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Progress is an int with no file attached; cancellation carries no data.
 */
public interface ProgressCancelListener {
    void onFilePropComplete(RepoFile fileProperty);
    void onProgressChanged(int progress);
    void onCancelled();
}
