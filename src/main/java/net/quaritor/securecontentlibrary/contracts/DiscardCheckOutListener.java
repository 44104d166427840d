/*
 * Discarding a check-out reports running text, then success or failure with an int status for the
 * RepoFile.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface DiscardCheckOutListener {
    void discardCheckOutRunning(String message);

    void discardCheckOutSuccess(RepoFile content);

    void discardCheckOutFail(RepoFile repoFile, int status);
}
