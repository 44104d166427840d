/*
 * Reports a RepoFile's check-in through two start signals, progress updates, and success or
 * failure with an int status.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface CheckInListener {
    void checkInProcessStarted(RepoFile repoFile);
    void checkInStarted(RepoFile repoFile);
    void checkInSuccess(RepoFile repoFile);
    void updateProgress(RepoFile repoFile);
    void checkInFail(RepoFile repoFile, int status);
}
