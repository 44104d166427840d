/*
 * Answers whether a repository file has a local copy, and when it was downloaded, by asking the
 * injected FileDao; the other public methods forward to these two.
 */
package net.quaritor.securecontentlibrary.common;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

public class FileStateChecker {

    /**
     * Filled by injection after the empty constructor runs, so it is still null inside the
     * constructor.
     */
    @Inject
    private FileDao fileRepository;

    @Inject
    public FileStateChecker() {

    }

    public String getFileDownloadedTime(@androidx.annotation.NonNull RepoFile file) {
        return fileRepository.getFileDownloadedTime(file);
    }

    public boolean isFileDownloaded(RepoFile file) {
        // A null file counts as not downloaded and never reaches the DAO.
        if (file == null) {
            return false;
        }
        return fileRepository.isFileDownloaded(file);
    }

    public boolean isDownloaded(RepoFile file) {
        return isFileDownloaded(file);
    }

    public boolean isAvailableLocally(RepoFile file) {
        return isFileDownloaded(file);
    }

    public String resolveDownloadDate(@androidx.annotation.NonNull RepoFile file) {
        return getFileDownloadedTime(file);
    }
}
