/*
 * Passes a RepoFile with an int code for the chosen action.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FileItemActionListener {
    void onFileAction(RepoFile content, int action);
}
