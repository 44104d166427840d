/*
 * File UI actions: open and download take a RepoFile, while delete takes none. It also covers list
 * refreshes, property completion and back navigation.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FileActionListener {
    void onOpenButtonClicked(RepoFile repoFile);
    void onDownloadButtonClicked(RepoFile repoFile);
    void onDeleteButtonClicked();
    void refreshFavoriteBgList();
    void refreshBgList();
    void onFilePropComplete(RepoFile repoFile);
    void onBackPressed();
}
