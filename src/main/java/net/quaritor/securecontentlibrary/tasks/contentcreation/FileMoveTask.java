/*
 * Moves the local file of a file record into storage for a new duplicate record, then saves that
 * duplicate as downloaded and returns it as the task result. The duplicate is built first because
 * the target path is derived from it. Each failure (no local file, no duplicate, no target folder,
 * failed move) is logged where needed and returns null, with the source left where it was.
 */
package net.quaritor.securecontentlibrary.tasks.contentcreation;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

/**
 * Keeps new content whose upload was cancelled before it ran: the local file moves into the root
 * of My Files under a time-stamped name and is stored there as a downloaded file.
 */
public class FileMoveTask extends BackgroundTask<RepoFile> {

    private final RepoFile file;
    private final Context context;

    @Inject
    private FolderDao folderDao;
    @Inject
    private RepositoryDao repositoryDao;
    @Inject
    private FileDao fileDao;
    @Inject
    private ContentDbWrapper contentDbWrapper;

    public FileMoveTask(final RepoFile file, final Context context) {
        this.file = file;
        this.context = context;
        // Fills the injected DAO fields, so they are set before doInBackground reads them.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    @Override
    protected RepoFile doInBackground() {
        if (file.getLocalPath() == null) {
            return null;
        }
        final File source = new File(file.getLocalPath());
        // False for a missing path as well as for a directory.
        if (!source.isFile()) {
            Logger.info("[FileMoveTask][doInBackground] nothing to move at " + source.getPath());
            return null;
        }
        final RepoFile copy = ContentUtils.createDuplicateContent(file, folderDao, repositoryDao);
        if (copy == null) {
            Logger.error("[FileMoveTask][doInBackground] My Files root folder not found");
            return null;
        }
        final File target = new File(ContentUtils.getDownloadPath(context, copy));
        final File directory = target.getParentFile();
        // The exists check is needed because mkdirs also returns false when the folder is already
        // there.
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            Logger.error("[FileMoveTask][doInBackground] unable to create " + directory.getPath());
            return null;
        }
        try {
            // REPLACE_EXISTING overwrites any file already at the target path instead of failing.
            java.nio.file.Files.move(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.error("[FileMoveTask][doInBackground] unable to move " + source.getPath(), e);
            return null;
        }
        // Read from the target after the move, so the stored size matches the bytes now on disk.
        copy.setSize(target.length());
        Logger.info("[FileMoveTask][doInBackground] moved " + source.getPath() + " to " + target.getPath());
        return ContentUtils.downloadContent(contentDbWrapper, fileDao, copy, true);
    }
}
