/*
 * Single UI update after a check-out discard, carrying the file and an int status.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface DiscardCheckoutUiListener {
    void discardCheckoutUIUpdate(RepoFile repoFile, int status);
}
