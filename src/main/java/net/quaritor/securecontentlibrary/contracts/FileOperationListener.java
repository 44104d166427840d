/*
 * Reports RepoFile position changes: updated gives the new position, changed the old one, and
 * moved the target. The update and change calls also take a searchBy int.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FileOperationListener {
    void onFileUpdated(RepoFile content, int newPosition, int searchBy);
    void onFileChanged(RepoFile content, int oldPosition, int searchBy);
    void onFileMoved(int toPosition, RepoFile content);
    void onFileSelected(RepoFile repoFile);
}
