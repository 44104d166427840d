package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Updates a screen after a check-out; the code is the failure reason, or 1234567 on success.
 */
public interface CheckOutUiCallback {
    void updateCheckOutState(RepoFile file, int responseCode);
}
