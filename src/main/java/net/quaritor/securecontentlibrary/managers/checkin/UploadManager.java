/*
 * Tracks file uploads to remote repositories and starts them. upload() registers a progress
 * listener. For SharePoint Online and SMB it starts a CheckinTask directly; for other types it
 * passes the file to the check-out manager, whose onDigestReady callback later starts the task.
 * Each started task is recorded in activeUploads, keyed by its file, and submitted to a named
 * sequential task group. The completion, failure and cancel paths update the file's state, untrack
 * the upload and notify listeners, mostly by posting to the main thread. Query methods read
 * activeUploads to say whether a file or repository has an upload.
 */
package net.quaritor.securecontentlibrary.managers.checkin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.contracts.DownloadObserver;
import net.quaritor.securecontentlibrary.contracts.FileOperationListener2;
import net.quaritor.securecontentlibrary.controller.ConfigurationController;
import net.quaritor.securecontentlibrary.managers.CheckOutManager2;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.TaskStatus;
import net.quaritor.securecontentlibrary.models.UploadEntry;
import net.quaritor.securecontentlibrary.models.UploadStatus;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.modules.RepositoryProviderFactory;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.smb.SmbRepository;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.repository.storage.RequestDigestDao;
import net.quaritor.securecontentlibrary.taskgroup.SequentialTaskGroup;
import net.quaritor.securecontentlibrary.taskgroup.TaskGroup;
import net.quaritor.securecontentlibrary.tasks.ContentSaveTask;
import net.quaritor.securecontentlibrary.tasks.checkin.CheckinTask;

import org.jetbrains.annotations.NotNull;

import app.remote.model.Repository;
import upload.UploadCallback;
import upload.UploadProgressListener;

public class UploadManager implements UploadCallback, FileOperationListener2 {

    @Inject
    private RequestDigestDao contentStore;

    /**
     * Digest given to every new CheckinTask. It starts as the constructor's value and is replaced
     * on each onDigestReady, so any task started later uses the latest digest.
     */
    private DigestProperties currentTarget;

    private final Context context;

    private final ContentDbWrapper storage;

    private final RepositoryProviderFactory moduleProvider;

    private final EventLogger eventLogger;

    private final SharedContentEntityList downloadRecords;

    private SmbRepository smbConnector;

    private final FileDao fileChecker;

    private final NetworkUtils uploadConfig;

    private final TaskGroupManager taskGroupManager;

    private final ConfigurationController controller;

    private final AppSettings connectionModel;


    /**
     * Injected into the field rather than through the constructor, so it is only set once
     * injection has finished after construction.
     */
    @Inject
    private CheckOutManager2 checkInScheduler;

    /**
     * Upload tasks keyed by file, in insertion order. Writes happen inside methods or blocks
     * synchronized on this. Key lookups rely on RepoFile equality, while findUploadInfo matches by
     * URI and repository ID instead.
     */
    private final LinkedHashMap<RepoFile, CheckinTask> activeUploads;

    /**
     * Guarded by its own monitor rather than this. Dispatch loops iterate over copies from
     * snapshotListeners, so listeners can be added or removed while events are being delivered.
     */
    private final ArrayList<UploadProgressListener> listeners = new ArrayList<>();

    private final ApplicationState appConfig;

    private final RepositoryDao sourceProvider;


    @Inject
    public UploadManager(Context context,
                         ContentDbWrapper storage,
                         RepositoryProviderFactory moduleProvider,
                         EventLogger eventLogger,
                         SharedContentEntityList downloadRecords,
                         FileDao fileRepository,
                         TaskGroupManager taskGroupManager,
                         ConfigurationController controller,
                         AppSettings connectionModel,
                         NetworkUtils uploadConfig,
                         ApplicationState ssoConfig,
                         RepositoryDao sourceProvider,
                         DigestProperties digestedTarget,
                         SmbRepository smbConnector) {

        this.context = context;
        this.storage = storage;
        this.moduleProvider = moduleProvider;
        this.eventLogger = eventLogger;
        this.downloadRecords = downloadRecords;
        this.fileChecker = fileRepository;
        this.taskGroupManager = taskGroupManager;
        this.controller = controller;
        this.connectionModel = connectionModel;
        this.uploadConfig = uploadConfig;
        this.activeUploads = new LinkedHashMap<>();
        this.appConfig = ssoConfig;
        this.sourceProvider = sourceProvider;
        this.currentTarget = digestedTarget;
        this.smbConnector = smbConnector;
    }

    /**
     * Only tasks whose status is RUNNING get their network client shut down; tasks still waiting
     * in the group are left as they are. The cast expects every task in the group to be a
     * CheckinTask and throws ClassCastException for any other type.
     */
    private void cancelRunningUploads(TaskGroup group) {
        for (BackgroundTask task : group.getTasks()) {
            CheckinTask upload = (CheckinTask) task;
            if (upload.getTaskStatus() != null && upload.getTaskStatus() == TaskStatus.RUNNING) {
                NetworkClient client = upload.getNetworkClient();
                if (client != null) {
                    client.shutDown();
                }
            }
        }
    }


    private static void logUploadSuccess(RepoFile file) {
        Logger.logEvent(file.getName() + " has been uploaded", true);
    }

    /**
     * Synchronized on this, like the put in startUploadTask, so removals and insertions on the
     * non-thread-safe map don't interleave.
     */
    private synchronized void removeActiveUpload(RepoFile file) {
        if (activeUploads.containsKey(file)) {
            activeUploads.remove(file);
        }
    }

    private UploadEntry resolveUploadInfo(RepoFile file) {
        return findUploadInfo(file);
    }

    /**
     * Matches the URI ignoring case plus the repository ID, so a different RepoFile instance for
     * the same remote file is still found. On a hit it returns a new UploadEntry copied from the
     * tracked file's state.
     */
    private UploadEntry findUploadInfo(RepoFile target) {
        for (RepoFile query : activeUploads.keySet()) {
            if (query.getUri().equalsIgnoreCase(target.getUri()) &&
                    query.getRepository().getRepositoryId().equals(target.getRepository().getRepositoryId())) {
                UploadEntry tracking = new UploadEntry();
                tracking.setFile(query);
                tracking.setStatus(query.getUploadState());
                tracking.setRetryCount(query.getDownloadRetries());
                tracking.setUploaded(query.isUploadRunning());
                return tracking;
            }
        }
        // On a miss the method returns null but also updates target: it clears sync-pending only
        // when no uploads at all are tracked, and it sets the download state from the file DAO.
        if (activeUploads.size() == 0) {
            target.setSyncPending(false);
        }
        if (fileChecker.isFileDownloaded(target)) {
            target.setDownloadState(DownloadStatus.DOWNLOADED);
        } else {
            target.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
        }
        return null;
    }


    /**
     * Returns true at the first tracked file whose repository ID equals the given repository's ID.
     * An empty map gives false without looping.
     */
    private boolean matchesAnyUpload(Repository service, LinkedHashMap<RepoFile, CheckinTask> active) {
        if (active.isEmpty()) return false;
        for (RepoFile file : active.keySet()) {
            if (file.getRepository().getRepositoryId().equals(service.getRepositoryId())) return true;
        }
        return false;
    }

    /**
     * Checks each repository in the collated list and stops at the first one with a tracked
     * upload; an empty list gives false.
     */
    private boolean hasUploadInCollatedData() {
        boolean flag = false;
        for (Repository nextRepo : sourceProvider.fetchCollatedRepositoryList()) {
            flag = isCollationUploading(nextRepo);
            if (flag) break;
        }
        return flag;
    }

    private boolean isCollationUploading(Repository source) {
        return matchesAnyUpload(source, activeUploads);
    }

    /**
     * Listeners run later on the main thread, so they see the file's state as it is when the
     * runnable runs. For example, onUploadFailure has already reset the upload state before its
     * event arrives.
     */
    private void notifyListeners(final int status, final RepoFile file) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<UploadProgressListener> observers = snapshotListeners();
                for (UploadProgressListener observer : observers) {
                    observer.onUploadEvent(status, file);
                }
            }
        });
    }

    /**
     * The task is recorded before it is submitted, so a callback from a task that finishes quickly
     * can still find and remove its entry. If submission throws, the exception is only logged and
     * the entry stays recorded.
     */
    private void startUploadTask(RepoFile target) {
        RepositoryClient parser = moduleProvider.getRepository(target.getRepository().getType());
        CheckinTask handler = new CheckinTask(target, context, parser, uploadConfig, currentTarget, this, smbConnector);
        synchronized (this) {
            activeUploads.put(target, handler);
        }
        try {
            taskGroupManager.submitTask("SEQUENTIAL_UPLOAD_TASK_GROUP", handler, SequentialTaskGroup.class);
        } catch (IllegalAccessException e) {
            Logger.logError("[UploadManager][upload] exception observed" + e.getMessage());
        } catch (InstantiationException e) {
            Logger.logError("[UploadManager][upload] exception observed" + e.getMessage());
        }
    }

    /**
     * Synchronized on this. Does nothing if the sequential group has not been created yet.
     */
    public synchronized void cancelSequentialUploads() {
        TaskGroup group = taskGroupManager.getGroup("SEQUENTIAL_UPLOAD_TASK_GROUP");
        if (group != null) {
            cancelRunningUploads(group);
        }
    }

    public void removeListener(DownloadObserver listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Builds a ContentSaveTask from storage, the file's upload state and its repository, then
     * calls doInBackground directly, so the work runs on the calling thread instead of being
     * scheduled.
     */
    public void syncFile(RepoFile target) {
        ContentSaveTask task = new ContentSaveTask(storage, target.getUploadState(), target.getRepository());
        task.setUri(target.getUri());
        task.doInBackground();
    }

    /**
     * The listener is added before dispatch so it gets every event for this upload; addListener
     * ignores duplicates.
     */
    public void upload(RepoFile file, UploadProgressListener listener) {
        addListener(listener);
        // SharePoint Online and SMB uploads run as tasks here; other repositories go through the check-out manager
        if (file.getRepository().getType() == RepositoryType.SHAREPOINT_ON_LINE || file.getRepository().getType() == RepositoryType.SMB) {
            startUploadTask(file);
        } else {
            // This manager is registered as the check-out manager's listener, so results come back
            // through this class's callbacks, for example onDigestReady, which then starts the
            // task.
            checkInScheduler.setListener(this);
            checkInScheduler.addItemForCheckout(file);
        }
    }

    /**
     * Progress is delivered on the caller's thread, unlike the other events, which are posted to
     * the main thread.
     */
    @Override
    public void onUploadUpdate(RepoFile file) {
        Logger.debug(file.getName() + " >>>>>>>>>>>>>>>>> " + (file.getDownloadRetries()));
        ArrayList<UploadProgressListener> observers = snapshotListeners();
        for (UploadProgressListener observer : observers) {
            observer.updateProgress(file);
        }
    }

    /**
     * The status argument is ignored: listeners always receive 1301 here, and success is logged
     * without checking anything.
     */
    @Override
    public void onUploadComplete(RepoFile file, int status) {
        Logger.debug("[UploadManager][onUploadComplete]" + file);
        logUploadSuccess(file);
        removeActiveUpload(file);
        notifyListeners(1301, file);
    }

    /**
     * Only notifies listeners with 1303; no tracked state or file field changes.
     */
    @Override
    public void onDigestFailed(RepoFile file) {
        notifyListeners(1303, file);
    }

    @Override
    public void onDigestReady(DigestProperties target, RepoFile file) {
        // Set before startUploadTask so the task created there receives this digest.
        currentTarget = target;
        startUploadTask(file);
    }

    @Override
    public void onUploadFailure(RepoFile file, int status, int errorCode) {
        Logger.debug("onUploadFailure Upload failed: " + errorCode + " " + file.getName());
        CheckinTask upload = activeUploads.get(file);
        if (upload != null) {
            upload.cancel();
        }
        file.setUploadState(UploadStatus.NOT_UPLOADING);
        file.setSyncPending(false);
        file.setDownloadRetries(0);
        removeActiveUpload(file);
        notifyListeners(status, file);
    }

    @Override
    public void onDigestRequestStarted(RepoFile file) {

    }

    /**
     * Returns true without changes when the file is not tracked or is already in CHECK_IN state.
     * Otherwise the task is cancelled and the file reset.
     */
    public synchronized boolean cancelUpload(@NotNull RepoFile file, boolean cancelActiveUploads) {
        Logger.logEvent("[UploadManager][cancelUpload]" + "  sequential upload has been cancelled" + " name :" + file.getName() + " uri:" + file.getUri(), true);
        if (!activeUploads.containsKey(file) || file.getUploadState() == UploadStatus.CHECK_IN) {
            return true;
        }
        CheckinTask upload = activeUploads.get(file);
        upload.cancel();
        // Captured before the state is overwritten below, because the notification decision for
        // the queued path depends on the old state.
        boolean wasQueued = file.getUploadState() == UploadStatus.QUEUE_UPLOAD;
        file.setUploadState(UploadStatus.NOT_UPLOADING);
        file.setSyncPending(false);
        file.setDownloadRetries(0);
        // A RUNNING or NEW task gets a 1302 notification and returns true. On this path the entry
        // stays in activeUploads, and the task is not aborted.
        if (upload.getTaskStatus() == TaskStatus.RUNNING || upload.getTaskStatus() == TaskStatus.NEW) {
            notifyListeners(1302, file);
            Logger.debug("[UploadManager][cancelUpload] running or new upload cancelled for :" + file.getName());
            return true;
        }
        // For any other task status, the task is aborted with a fixed code, the file is removed
        // from the shared record list, and the uploading or queued database rows for its
        // repository ID and URI are deleted. Listeners hear of it only if the file had been
        // QUEUE_UPLOAD.
        upload.abort(-121212121);
        downloadRecords.removeEntry(file);
        storage.deleteUploadingOrQueuedEntries(file.getRepository().getRepositoryId(), file.getUri());
        if (wasQueued) {
            notifyListeners(1302, file);
        }
        Logger.debug("[UploadManager][cancelUpload] queued upload cancelled for :" + file.getName());
        return false;
    }

    /**
     * Unlike cancelUpload(file, boolean), this removes the entry from activeUploads, sends no
     * listener event and leaves the retry count as it is. It returns false only when nothing was
     * tracked. The nested synchronized call re-enters the same monitor.
     */
    public synchronized boolean cancelUploadSilently(@NotNull RepoFile target) {
        Logger.debug("[UploadManager][cancelUploadSilently] name: " + target.getUri());
        Logger.logEvent("[UploadManager][cancelUploadSilently] name: " + (target.getName()), true);
        if (!activeUploads.containsKey(target)) return false;
        CheckinTask task = activeUploads.get(target);
        task.cancel();
        removeActiveUpload(target);
        target.setUploadState(UploadStatus.NOT_UPLOADING);
        target.setSyncPending(false);
        downloadRecords.removeEntry(target);
        return true;
    }


    public boolean hasActiveUploads() {
        return !activeUploads.isEmpty();
    }

    /**
     * A COLLATED_DATA repository checks every repository in the collated list. Any other type is
     * matched against tracked files by its own repository ID.
     */
    public boolean hasUploadFor(Repository source) {
        if (source.getType() == RepositoryType.COLLATED_DATA) {
            return hasUploadInCollatedData();
        } else {
            return isCollationUploading(source);
        }
    }

    public UploadEntry getUploadInfo(RepoFile file) {
        return resolveUploadInfo(file);
    }

    /**
     * Uses map key equality, so unlike getUploadInfo it finds only a key that equals this RepoFile
     * instance, not just one with the same URI.
     */
    public boolean isUploading(RepoFile file) {
        if (activeUploads.containsKey(file)) return true;
        return false;
    }

    public boolean hasQueuedUploads() {
        return activeUploads.size() > 0;
    }

    public void addListener(UploadProgressListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    private ArrayList<UploadProgressListener> snapshotListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Delegates to the silent variant, so listeners get no event and the boolean result is
     * dropped.
     */
    public void cancelUpload(RepoFile item) {
        cancelUploadSilently(item);
    }

    public void cancelAllUploads() {
        eventLogger.logInfo(context.getString(R.string.event_cancel_all_download), SaveMode.SAVE_IN_DB);
        // The keys are copied first, so changes to activeUploads made while the loop runs can't
        // disturb the iteration. Each file then goes through the two-argument cancelUpload, which
        // may notify listeners.
        CopyOnWriteArrayList<RepoFile> entries = new CopyOnWriteArrayList<>();
        entries.addAll(activeUploads.keySet());
        for (RepoFile entry : entries) {
            cancelUpload(entry, false);
        }
    }
}
