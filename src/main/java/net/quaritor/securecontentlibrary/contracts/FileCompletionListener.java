/*
 * Signals that work on one RepoFile has completed.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FileCompletionListener {
    void onCompleted(RepoFile content);
}
