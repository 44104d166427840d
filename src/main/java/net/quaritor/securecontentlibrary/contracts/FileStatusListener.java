/*
 * Reports an int status event for a single RepoFile.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FileStatusListener {
    void onFileEvent(RepoFile file, int status);
}
