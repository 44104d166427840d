/*
 * Check-out callbacks: progress as a bare int, then success or failure for the RepoFile with an
 * int status.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface CheckOutListener {
    void checkOutRunning(int progress);
    void checkOutSuccess(RepoFile repoFile);
    void checkOutFail(RepoFile repoFile, int status);
}
