/*
 * Per-item menu actions for files and folders, plus open and close notices keyed by the item's int
 * position. Rename and favorite accept a ContentEntity, so one call serves both files and folders.
 * Opening and downloading a file also receive the View involved.
 */
package net.quaritor.securecontentlibrary.contracts;

import android.view.View;

import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FileMenuListener {
    void openFile(RepoFile content, View view);
    void downloadFile(RepoFile content, View view);
    void openFileDetails(RepoFile content);
    void checkOutFile(RepoFile content);
    void discardCheckOut(RepoFile content);
    void checkInFile(RepoFile content);
    void openFolder(Folder content);
    void renameFileOrFolder(ContentEntity content);
    void markAsFavorite(ContentEntity content);
    void uploadFile(RepoFile content);
    void deleteFile(RepoFile content);
    void deleteFolder(Folder content);
    void cancelUploadFile(RepoFile content);
    void cancelDownload(RepoFile content);
    void cancelCheckIn(RepoFile content);
    void fileMenuClosed(int position);
    void fileMenuOpened(int position);
}
