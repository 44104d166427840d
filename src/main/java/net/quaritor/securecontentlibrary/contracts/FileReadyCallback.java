/*
 * Called with a RepoFile once that file is ready.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FileReadyCallback {
    void onFileReady(RepoFile repoFile);
}
