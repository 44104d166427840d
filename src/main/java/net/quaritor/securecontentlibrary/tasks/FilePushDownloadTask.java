package net.quaritor.securecontentlibrary.tasks;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import callbacks.FilePushObserver;
import callbacks.TaskGroupCallback;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.SecureContentDatabaseSchema;

/**
 * Pushes a mandatory folder: collects the files of the folder and of its subfolders, as the
 * database holds them after the repository's collation, marks them mandatory (mapped from the
 * folder) and hands each to the observer, which downloads it. The observer then hears that the
 * folder is done, or that it failed when nothing could be read.
 */
public class FilePushDownloadTask extends BackgroundTask<List<RepoFile>> {

    private final Folder folder;
    private final FilePushObserver observer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TaskGroupCallback callback;
    private boolean started;

    @Inject
    private FileDao fileDao;
    @Inject
    private FolderDao folderDao;
    @Inject
    private TaskGroupManager taskGroupManager;

    public FilePushDownloadTask(final Folder folder, final FilePushObserver observer) {
        this.folder = folder;
        this.observer = observer;
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    @Override
    protected List<RepoFile> doInBackground() {
        synchronized (this) {
            if (isCancelled()) {
                return null;
            }
            started = true;
        }
        Logger.info("[FilePushDownloadTask][doInBackground] pushing folder " + folder.getMappingUri());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onStarted();
            }
        });
        List<RepoFile> files = null;
        // A folder the collation did not find has no rows to read its files from.
        if (folder.getRepositoryMap() == null || folder.getRepositoryMap().isEmpty()) {
            Logger.error("[FilePushDownloadTask][doInBackground] folder not found: " + folder.getMappingUri());
            return null;
        }
        try {
            files = new ArrayList<>();
            collectFiles(folder, files);
            for (final RepoFile file : files) {
                file.setMandatory(true);
                file.setMandatoryFile(folder.getRepoInfo());
                fileDao.insertOrUpdateMandatoryFileMapping(file, SecureContentDatabaseSchema.MandatoryFileMappingTable.MappingKind.Folder);
            }
        } catch (RuntimeException e) {
            Logger.error("[FilePushDownloadTask][doInBackground] unable to read folder " + folder.getMappingUri(), e);
            files = null;
        }
        if (isCancelled()) {
            releaseFromGroup();
            return null;
        }
        return files;
    }

    @Override
    protected void onPostExecute(final List<RepoFile> files) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (files == null) {
                    observer.onFailed();
                    return;
                }
                Logger.info("[FilePushDownloadTask][onPostExecute] " + files.size() + " files in " + folder.getMappingUri());
                for (final RepoFile file : files) {
                    observer.onFileReady(file);
                }
                observer.onCompleted();
            }
        });
        super.onPostExecute(files);
    }

    /**
     * A task that has not run is taken out of its group here; one that is running is taken out
     * when it stops.
     */
    @Override
    protected void onCancelled() {
        Logger.info("[FilePushDownloadTask][onCancelled] folder " + folder.getMappingUri());
        if (!started) {
            TaskGroupRelease.release(taskGroupManager, this, false);
        }
    }

    private void collectFiles(final Folder parent, final List<RepoFile> files) {
        if (isCancelled()) {
            return;
        }
        files.addAll(fileDao.fetchChildFiles(parent));
        for (final Folder child : folderDao.fetchChildFolders(parent)) {
            collectFiles(child, files);
        }
    }

    /**
     * The group hears through its callback that this folder is handled; without a callback the
     * task group manager is told.
     */
    private void releaseFromGroup() {
        if (callback != null) {
            callback.handleTask(this);
        } else {
            TaskGroupRelease.release(taskGroupManager, this, true);
        }
    }

    public Folder getFolder() {
        return folder;
    }

    /**
     * The folder's files are read from the database, so the task holds no network client.
     */
    public NetworkClient getNetworkClient() {
        return null;
    }

    public void setCallback(final TaskGroupCallback callback) {
        this.callback = callback;
    }
}
