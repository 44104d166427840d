/*
 * File property update in three steps: a pre-execute call, then completion with the RepoFile or
 * failure with an int status.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FilePropUpdateListener {
    void onFilePropUIUpdatePreExecute();
    void onFilePropUIUpdateComplete(RepoFile repoFile);
    void onFilePropUIUpdateFailure(int status);
}
