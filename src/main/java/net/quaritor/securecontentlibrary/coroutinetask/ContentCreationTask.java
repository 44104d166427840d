package net.quaritor.securecontentlibrary.coroutinetask;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

import coroutines.DispatcherProvider;

import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;

/**
 * Saves the content chosen in Save As (the "FILE" of the result): a folder is created, a file
 * gets the content at the given path and is saved. The content is copied off the main thread: into
 * My Files at the file's place there, or for another repository to the file's edit path, which is
 * then uploaded. Without a path the file keeps its own local path. The save is started on the main
 * thread.
 */
public class ContentCreationTask {

    public void execute(final ContentCreationManager contentCreationManager, final Context context, final TaskUtils taskUtils,
                        final Intent data, final String contentPath, final DispatcherProvider dispatchers) {
        final ContentEntity target = (ContentEntity) data.getSerializableExtra("FILE");
        if (target == null) {
            Logger.error("[ContentCreationTask][execute] no content in the result");
            return;
        }
        final boolean isFolder = target instanceof Folder;
        dispatchers.getIo().execute(new Runnable() {
            @Override
            public void run() {
                if (!isFolder && target instanceof RepoFile && contentPath != null && !contentPath.isEmpty()) {
                    if (!copyContent(context, taskUtils, (RepoFile) target, contentPath)) {
                        return;
                    }
                }
                dispatchers.getMain().execute(new Runnable() {
                    @Override
                    public void run() {
                        contentCreationManager.startSave(isFolder, target);
                    }
                });
            }
        });
    }

    private static boolean copyContent(final Context context, final TaskUtils taskUtils, final RepoFile file, final String contentPath) {
        if (!new File(contentPath).isFile()) {
            Logger.error("[ContentCreationTask][copyContent] no content at " + contentPath);
            return false;
        }
        try {
            if (file.getRepository().getType() == RepositoryType.MY_FILES) {
                final String downloadPath = ContentUtils.getDownloadPathForSaveAs(context, file.getRepository(), file);
                if (!downloadPath.equals(contentPath)) {
                    FileCopier.copyFile(contentPath, downloadPath, taskUtils);
                }
                file.setLocalPath(contentPath);
            } else {
                final String editPath = ContentUtils.getEditPathForSaveAs(context, file.getRepository(), file);
                if (!editPath.equals(contentPath)) {
                    FileCopier.copyFile(contentPath, editPath, taskUtils);
                }
                file.setLocalPath(editPath);
            }
            Logger.debug("[ContentCreationTask][copyContent] content of " + file.getName() + " from " + contentPath);
            return true;
        } catch (IOException e) {
            Logger.error("[ContentCreationTask][copyContent] copy failed for " + contentPath, e);
        } catch (InterruptedException e) {
            Logger.error("[ContentCreationTask][copyContent] copy interrupted for " + contentPath, e);
        }
        return false;
    }
}
