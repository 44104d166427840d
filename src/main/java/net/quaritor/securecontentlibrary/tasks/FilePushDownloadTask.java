package net.quaritor.securecontentlibrary.tasks;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import callbacks.FilePushObserver;
import callbacks.TaskGroupCallback;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.CollationListener;
import net.quaritor.securecontentlibrary.managers.CollationManager;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoDownloadResponse;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.modules.RepositoryProviderFactory;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.SecureContentDatabaseSchema;

/**
 * Pushes a mandatory folder: asks the server for the listing of the folder and of its subfolders
 * (a FOLDER_PUSH request through the repository's client), stores each listing through
 * CollationManager, collects the stored files, marks them mandatory (mapped from the folder) and
 * hands each to the observer, which downloads it. The observer then hears that the folder is
 * done, or that it failed when the folder could not be read.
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
    @Inject
    private RepositoryProviderFactory repositoryProviderFactory;
    @Inject
    private Provider<CollationManager> collationManagerProvider;
    private volatile RepositoryClient client;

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
        List<RepoFile> files = new ArrayList<>();
        client = repositoryProviderFactory.getRepository(folder.getRepository().getType());
        try {
            // A folder the server does not list cannot be pushed.
            if (!collectFiles(folder, files)) {
                Logger.error("[FilePushDownloadTask][doInBackground] folder not found: " + folder.getMappingUri());
                files = null;
            } else {
                for (final RepoFile file : files) {
                    file.setMandatory(true);
                    file.setMandatoryFile(folder.getRepoInfo());
                    fileDao.insertOrUpdateMandatoryFileMapping(file, SecureContentDatabaseSchema.MandatoryFileMappingTable.MappingKind.Folder);
                }
            }
        } catch (InterruptedException e) {
            Logger.info("[FilePushDownloadTask][doInBackground] interrupted: " + folder.getMappingUri());
            files = null;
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

    /**
     * Lists the folder on the server, then its subfolders. A subfolder that cannot be listed is
     * logged and left out.
     *
     * @return false when the folder itself could not be listed
     */
    private boolean collectFiles(final Folder parent, final List<RepoFile> files) throws InterruptedException {
        if (isCancelled()) {
            return true;
        }
        final Folder listedFolder = listFolder(parent);
        if (listedFolder == null) {
            return false;
        }
        files.addAll(fileDao.fetchChildFiles(listedFolder));
        for (final Folder child : folderDao.fetchChildFolders(listedFolder)) {
            if (!collectFiles(child, files)) {
                Logger.error("[FilePushDownloadTask][collectFiles] subfolder not read: " + child.getMappingUri());
            }
        }
        return true;
    }

    /**
     * Asks the server for the folder's listing and stores it; CollationManager reports on the main
     * thread, which this worker waits for.
     *
     * @return the stored folder, or null when the server did not list it
     */
    private Folder listFolder(final Folder parent) throws InterruptedException {
        if (client == null) {
            Logger.error("[FilePushDownloadTask][listFolder] no client for " + parent.getRepository().getType());
            return null;
        }
        final RepoAuthenticationResponse response = client.getAccountStatus(new FolderRequest(parent, RequestType.FOLDER_PUSH, parent.getRepository()));
        if (!(response instanceof RepoDownloadResponse) || !((RepoDownloadResponse) response).isDone()) {
            Logger.error("[FilePushDownloadTask][listFolder] the server gave no listing of " + parent.getMappingUri()
                    + (response instanceof RepoDownloadResponse ? ", status " + ((RepoDownloadResponse) response).getStatusCode() : ""));
            return null;
        }
        final CountDownLatch collated = new CountDownLatch(1);
        final Folder[] listedFolder = new Folder[1];
        final CollationManager collationManager = collationManagerProvider.get();
        collationManager.initCollation(new CollationListener() {
            @Override
            public void showContent(final Folder collatedFolder, final RequestType requestType) {
            }

            @Override
            public void collationSuccess(final Folder collatedFolder, final RequestType requestType) {
                listedFolder[0] = collatedFolder;
                collated.countDown();
            }

            @Override
            public void collationFailure() {
                collated.countDown();
            }
        }, RequestType.FOLDER_PUSH);
        final SyncRequest syncRequest = new SyncRequest();
        syncRequest.setType(RequestType.FOLDER_PUSH);
        syncRequest.setFolder(parent);
        final List<RepoAuthenticationResponse> responses = new ArrayList<>();
        responses.add(response);
        syncRequest.setResponses(responses);
        collationManager.startCollation(syncRequest);
        collated.await();
        return listedFolder[0];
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
     * The client of the listing requests, so a caller can shut it down; null before the task runs.
     */
    public NetworkClient getNetworkClient() {
        final RepositoryClient current = client;
        return current != null ? current.getRepository() : null;
    }

    public void setCallback(final TaskGroupCallback callback) {
        this.callback = callback;
    }
}
