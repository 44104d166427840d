/*
 * Receives an action's int status with its RepoFile, plus a separate check-in success signal.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FileActionResultListener {
    void onActionResult(int status, RepoFile repoFile);
    void checkInSuccess(RepoFile repoFile);
}
