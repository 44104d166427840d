/*
 * Coordinates file downloads through four in-memory maps from RepoFile to DownloadTask: an ordered
 * sequential queue for most repositories, a separate ordered queue for content library
 * repositories, an unordered priority map and an ordered file push map for mandatory files. Each
 * start method builds a DownloadTask, records it in its map and submits it to a named group
 * through TaskGroupManager. Every such task reports back through the shared downloadListener,
 * which updates the file's state, the database and the status tracker, clears map entries and
 * informs observers. Cancel methods either find a task through the maps or inspect the current
 * task of a named group. Observer events sent by notifyListeners are posted to the main looper
 * rather than delivered on the calling thread.
 */
package net.quaritor.securecontentlibrary.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.DownloadConflictResolver;
import net.quaritor.securecontentlibrary.common.DownloadQueue;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.contracts.DownloadObserver;
import net.quaritor.securecontentlibrary.contracts.FileOperationListener;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.FileDownloadInfo;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.TaskStatus;
import net.quaritor.securecontentlibrary.models.UpdateMode;
import net.quaritor.securecontentlibrary.tasks.DownloadTask;
import net.quaritor.securecontentlibrary.tasks.DownloadTask2;
import net.quaritor.securecontentlibrary.tasks.FilePushDownloadTask;
import net.quaritor.securecontentlibrary.taskgroup.DownloadTaskGroup;
import net.quaritor.securecontentlibrary.taskgroup.FilteredParallelTaskGroup;
import net.quaritor.securecontentlibrary.taskgroup.ParallelTaskGroup;
import net.quaritor.securecontentlibrary.taskgroup.ScheduledDownloadTaskGroup;
import net.quaritor.securecontentlibrary.taskgroup.SequentialTaskGroup;
import net.quaritor.securecontentlibrary.taskgroup.TaskGroup;
import net.quaritor.securecontentlibrary.modules.FilePropModule;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.modules.RepositoryProviderFactory;
import net.quaritor.securecontentlibrary.controller.ConfigurationController;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.smb.SmbRepository;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.repository.storage.SearchOnServerResultDao;

import org.jetbrains.annotations.NotNull;

/**
 * Members marked synchronized share the instance lock, including clearQueuedDownloadEntry, while
 * the unsynchronized members read and write the same maps without taking it.
 */
@SuppressWarnings("PMD.ExcessiveImports")
public class DownloadManager {
    /**
     * Milliseconds that cancelInProgressMandatoryDownload sleeps, while holding the instance lock,
     * before it reads the current task of the file push group.
     */
    public static final int CANCEL_WAIT_MILLIS = 100;
    /**
     * Observers registered through addListener, with equal observers refused. notifyListeners
     * iterates this list later on the main thread, while enqueueDownload, startPriorityDownload
     * and onFileSelected iterate it directly on the caller's thread.
     */
    private final ArrayList<DownloadObserver> listeners = new ArrayList<>();
    /**
     * Single callback object attached to every DownloadTask created by enqueueDownload,
     * startPriorityDownload and startFilePushDownload, so all outcomes of those downloads come
     * back through these four methods into the shared maps.
     */
    @SuppressWarnings("PMD.TooManyMethods")
    private final FileOperationListener downloadListener = new FileOperationListener() {
        // Handles every outcome other than a plain completion, reading codes from two arguments.
        // subCode -1 or -2 requeues and returns early; status 1204 or 1206 may complete the
        // download; subCode 1207 cancels and reconciles with the saved copy; anything else is
        // treated as a failure. Except after the early return, the closing chain then writes at
        // most one event log entry chosen from status, subCode and the file's flags.
        @Override
        public void onFileUpdated(RepoFile file, final int status, final int subCode) {
            // When logging is on, an analytics record with no status and no time is saved before
            // any branch runs, so even requeued files produce one.
            if (settings.isLogEnabled()) {
                analytics.saveRecord(file, null, null);
            }
            Logger.logInfo("onDownloadCompleteOrFailure DownloadManager: " + subCode + " " + file.getName());
            // -1 and -2: the file goes back to the queue
            if (subCode == -1 || subCode == -2) {
                // The file is marked QUEUED and running but keeps its map entries and its task,
                // and observers receive the raw subCode, -1 or -2, as the event type. SharePoint
                // Online and on-premise repositories also get a failure event logged.
                file.setUploadRunning(true);
                file.setDownloadState(DownloadStatus.QUEUED);
                notifyListeners(subCode, file);
                if (file.getRepository().getType().equals(RepositoryType.SHAREPOINT_ON_LINE) || file.getRepository().getType().equals(RepositoryType.SHAREPOINT_ON_PREMISE)) {
                    notifier.logError(file.getFullPath2() + context.getString(R.string.event_download_failed), SaveMode.SAVE_IN_DB);
                }
                return;
            }
            if (status == 1204 || status == 1206) {
                // The stored copy replaces the argument only when it is no longer pending
                // mandatory. Observers get the status itself, and only if the validator finds the
                // file downloaded is it completed with event value 114, which clears its entries
                // without logging success or sending 1201.
                file = resolveLatest(file);
                notifyListeners(status, file);
                if (downloadValidator.isFileDownloaded(file)) {
                    completeDownloadWithAnalyticsTask(file, 1201, 114);
                }
            } else if (subCode == 1207) {
                // For 1207, any queued or priority task of the file is cancelled, then the copy at
                // the download path decides the state: present keeps DOWNLOADED, absent resets to
                // NOT_DOWNLOADED and deletes the stored download entry. Observers get 1203 rather
                // than the incoming status.
                file.setUploadRunning(false);
                // queuedDownloads is checked first and contentLibraryQueuedDownloads only as a
                // fallback; enqueueDownload places a file in just one of the two, chosen by
                // repository type.
                BackgroundTask task = queuedDownloads.get(file);
                if (task == null) {
                    task = contentLibraryQueuedDownloads.get(file);
                }
                if (task != null) {
                    task.cancel();
                }
                task = priorityDownloads.get(file);
                if (task != null) {
                    task.cancel();
                }
                // A directory at the download path counts as missing, because isFile() is false
                // for it.
                File localSavedFile = new File(ContentUtils.getDownloadPath(context, file));
                if (localSavedFile.isFile() && localSavedFile.exists()) {
                    file.setDownloadState(DownloadStatus.DOWNLOADED);
                } else {
                    file.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
                    fileStorage.deleteDownloadedDataEntry(file);
                }
                // Queued and priority entries are always dropped; the file push entry survives
                // when an equal key there is still QUEUED, so a pending mandatory download keeps
                // its place.
                clearQueuedDownloadEntry(file);
                clearPriorityDownloadEntry(file);
                if (isNotInFilePushQueue(file)) {
                    clearFilePushDownloadEntry(file);
                }
                // Sets the tracker entry for this uri and repository id to false, the same call
                // made on every completion, cancel and failure path.
                statusTracker.updateStatus(file.getUri(), false, file.getRepository().getRepositoryId());
                notifyListeners(1203, file);
            } else {
                // Failure path: the running flag and tracker are reset first, then any queued and
                // priority task of the file is cancelled, looked up as in the 1207 branch.
                file.setUploadRunning(false);
                statusTracker.updateStatus(file.getUri(), false, file.getRepository().getRepositoryId());
                BackgroundTask task = queuedDownloads.get(file);
                if (task == null) {
                    task = contentLibraryQueuedDownloads.get(file);
                }
                if (task != null) {
                    task.cancel();
                }
                task = priorityDownloads.get(file);
                if (task != null) {
                    task.cancel();
                }
                // The file returned by getDownloadFile is deleted whenever it exists, and the path
                // from getDownloadPath is checked independently afterwards. With the HAI-9999
                // feature flag on, progress is also reset to 0.
                File localSavedFile = ContentUtils.getDownloadFile(context, file);
                if (localSavedFile != null && localSavedFile.exists()) {
                    localSavedFile.delete();
                    if (settings.isFeatureEnabled("HAI-9999")) {
                        file.setDownloadProgress(0);
                    }
                }
                localSavedFile = new File(ContentUtils.getDownloadPath(context, file));
                // If a copy remains and its stored modified time differs from its size, the
                // modified time is set to the size, the file is marked unsynced but DOWNLOADED,
                // and retryDownload persists that; for example modified time 5000 and size 2048
                // leaves modified time 2048. When both already match nothing is written. Without a
                // copy the state becomes NOT_DOWNLOADED and the stored entry is deleted.
                if (localSavedFile.isFile() && localSavedFile.exists()) {
                    if (file.getModifiedTime() != file.getSize()) {
                        file.setModifiedTime(file.getSize());
                        file.setSynced(false);
                        file.setDownloadState(DownloadStatus.DOWNLOADED);
                        retryDownload(file);
                    }
                } else {
                    file.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
                    fileStorage.deleteDownloadedDataEntry(file);
                }
                clearQueuedDownloadEntry(file);
                clearPriorityDownloadEntry(file);
                if (isNotInFilePushQueue(file)) {
                    clearFilePushDownloadEntry(file);
                }
                // Observers here receive the incoming status unchanged, unlike the 1207 branch,
                // which always sends 1203.
                notifyListeners(status, file);
            }
            // 1202: download cancelled, 1209: not enough space
            if (status == 1202) {
                // Cancellation is logged at info level rather than as an error. The other cases
                // are checked in order: subCode 1209 logs the no-space error, otherwise a
                // non-mandatory file logs the generic failure, and a mandatory file logs it only
                // while downloading as priority, so any other mandatory file logs nothing here.
                notifyCancelled(file);
            } else if (subCode == 1209) {
                notifier.logError(file.getFullPath2() + context.getString(R.string.event_download_failed_no_space), SaveMode.SAVE_IN_DB);
            } else if (!file.isMandatory()) {
                notifier.logError(file.getFullPath2() + context.getString(R.string.event_download_failed), SaveMode.SAVE_IN_DB);
            } else if (file.isDownloadingPriority()) {
                notifier.logError(file.getFullPath2() + context.getString(R.string.event_download_failed), SaveMode.SAVE_IN_DB);
            }
        }

        // Re-reads the file by uri and repository from the DAO. The stored copy is returned only
        // when the in-memory file is pending mandatory and the stored one is not; in every other
        // case the caller's object, with its in-memory progress and flags, is kept.
        private RepoFile resolveLatest(final RepoFile file) {
            RepoFile trueFile = downloadRepository.fetchFileByUri(file.getUri(), file.getRepository());
            if (file.isPendingMandatory() && !trueFile.isPendingMandatory()) {
                return trueFile;
            }
            return file;
        }

        // Forwards to completeDownloadTask with logging and notifications enabled; any subCode
        // other than 1201 is ignored there, so this callback does nothing for other codes.
        @Override
        public void onFileMoved(int subCode, RepoFile file) {
            Logger.logDebug("[Download Manager][on download complete with reason]");
            completeDownloadTask(subCode, file, true);
        }

        // value1 acts as the sub code, so only 1201 has an effect, and value2 selects the notify
        // and log behaviour of the switch in completeDownloadWithAnalyticsTask, for example 111 to
        // notify without logging success.
        @Override
        public void onFileChanged(RepoFile file, int value1, int value2) {
            Logger.logDebug("[Download Manager][on download complete with reason]");
            completeDownloadWithAnalyticsTask(file, value1, value2);
        }

        // Calls update on every observer immediately on the calling thread, not through the
        // main-looper post used by notifyListeners.
        @Override
        public void onFileSelected(RepoFile file) {
            for (DownloadObserver listener : listeners) {
                listener.update(file);
            }
        }
    };
    private final Context context;
    /**
     * Content store that persists download state: DownloadTask2 writes through it, and the cancel
     * paths delete queued or downloading rows from it.
     */
    private final ContentDbWrapper fileStorage;
    private final RepositoryProviderFactory providerModules;
    private final EventLogger notifier;
    /**
     * Per-uri status list; every completion, cancel and failure path sets the file's entry to
     * false by uri and repository id.
     */
    private final SharedContentEntityList statusTracker;
    private final NetworkUtils networkMonitor;
    private final ToastUtils toastUtils;
    /**
     * File DAO used to check whether a row exists or a file is downloaded, to update sync and
     * local edit state, and to re-read stored copies.
     */
    private final FileDao downloadRepository;
    private final FolderDao storagePaths;
    /**
     * Owns the named task groups, which this class refers to only by string name; submitTask takes
     * a group class along with the name and can throw IllegalAccessException and
     * InstantiationException, which every caller here only logs.
     */
    private final TaskGroupManager taskGroupManager;
    private final ConfigurationController downloadController;
    private final AppSettings settings;
    /**
     * Receives files that have no stored row yet, from enqueueDownload and startPriorityDownload;
     * startFilePushDownload does not use it.
     */
    private final DownloadQueue queueManager;
    /**
     * queued downloads of repositories other than the content library
     */
    private final LinkedHashMap<RepoFile, DownloadTask> queuedDownloads;
    /**
     * queued downloads of content library repositories
     */
    private LinkedHashMap<RepoFile, DownloadTask> contentLibraryQueuedDownloads;
    /**
     * RepoFile -> Task Map
     */
    private final Map<RepoFile, DownloadTask> priorityDownloads;
    /**
     * FilePush = mandatory files
     */
    private final LinkedHashMap<RepoFile, DownloadTask> filePushDownloads;
    private final ApplicationState resourceProvider;
    private final FilePropModule moduleConfig;
    private final FileStateChecker downloadValidator;
    private final DownloadConflictResolver policyChecker;
    /**
     * Written only for OneDrive and OneDrive personal repositories, through refreshOneDriveItem
     * after a completion.
     */
    private final SearchOnServerResultDao oneDriveSync;
    /**
     * Source of the collated repository list scanned by hasMandatoryDownloadInProgress.
     */
    private final RepositoryDao selectedFileSource;
    /**
     * Receives records only when logging is enabled, from onFileUpdated and
     * completeDownloadWithAnalyticsTask.
     */
    private final FileEventRecordManager analytics;
    private final SmbRepository smbRepository;

    /**
     * Only stores collaborators and creates the four empty maps; no task is submitted, so nothing
     * downloads until a start method runs. priorityDownloads is a HashMap, so unlike the other
     * three maps it keeps no insertion order.
     */
    @Inject
    public DownloadManager(final Context context,
                           final ContentDbWrapper contentStorage,
                           final RepositoryProviderFactory providerModules,
                           final EventLogger notifier,
                           final ToastUtils toastUtils,
                           final SharedContentEntityList statusTracker,
                           final FolderDao folderStorage,
                           final FileDao downloadRepository,
                           final TaskGroupManager taskGroupManager,
                           final ConfigurationController downloadController,
                           final AppSettings settings,
                           final NetworkUtils networkMonitor,
                           final ApplicationState resourceProvider,
                           final FilePropModule moduleConfig,
                           final DownloadQueue queueManager,
                           final FileStateChecker downloadValidator,
                           final DownloadConflictResolver policyChecker,
                           final SearchOnServerResultDao oneDriveSync,
                           final RepositoryDao selectedFileSource,
                           final FileEventRecordManager analytics,
                           final SmbRepository smbRepository) {
        this.context = context;
        this.fileStorage = contentStorage;
        this.providerModules = providerModules;
        this.notifier = notifier;
        this.statusTracker = statusTracker;
        this.toastUtils = toastUtils;
        this.downloadRepository = downloadRepository;
        this.storagePaths = folderStorage;
        this.taskGroupManager = taskGroupManager;
        this.downloadController = downloadController;
        this.settings = settings;
        queuedDownloads = new LinkedHashMap<>();
        contentLibraryQueuedDownloads = new LinkedHashMap<>();
        priorityDownloads = new HashMap<>();
        filePushDownloads = new LinkedHashMap<>();
        this.resourceProvider = resourceProvider;
        this.moduleConfig = moduleConfig;
        this.downloadValidator = downloadValidator;
        this.policyChecker = policyChecker;
        this.oneDriveSync = oneDriveSync;
        this.selectedFileSource = selectedFileSource;
        this.analytics = analytics;
        this.networkMonitor = networkMonitor;
        this.queueManager = queueManager;
        this.smbRepository = smbRepository;
    }

    /**
     * contains relies on the observer's equals, so registering an equal observer twice still gives
     * one delivery per event.
     */
    public void addListener(final DownloadObserver observer) {
        if (!listeners.contains(observer)) {
            listeners.add(observer);
        }
    }

    /**
     * Both sequential key sets are copied first because cancelDownload removes entries from those
     * maps, which would break direct iteration over them. Priority and file push downloads are
     * untouched. The false argument does not narrow the search, since cancelDownload checks both
     * maps regardless.
     */
    public void cancelAllQueued() {
        final CopyOnWriteArrayList<RepoFile> queuedFiles = new CopyOnWriteArrayList<>();
        queuedFiles.addAll(queuedDownloads.keySet());
        queuedFiles.addAll(contentLibraryQueuedDownloads.keySet());
        for (RepoFile file : queuedFiles) {
            cancelDownload(file, false);
        }
    }

    /**
     * Runs in order: waiting queued tasks of the repository are cancelled and removed, then the
     * current task of each sequential group if it belongs to the repository, then the current file
     * push task after a short sleep. Priority downloads are not covered.
     */
    public void cancelDownloadsFor(final Repository repository) {
        cancelQueuedDownloadsFor(repository);
        cancelInProgressNonMandatoryDownload(repository);
        cancelInProgressMandatoryDownload(repository);
    }

    /**
     * Deletes the downloaded files
     */
    public boolean clearDownloadedFiles() {
        // Deletes the download and edited copies of each non-mandatory downloaded file and resets
        // its local edit state. Only a failed deletion of the download copy sets success to false;
        // the edited copy's result is ignored. isStorageReady runs even after a failure because it
        // is called before the &&, so stored entries are cleared either way; one failed delete
        // with a successful clear returns false.
        boolean success = true;

        final List<RepoFile> files = fileStorage.getNonMandatoryDownloadedFiles();
        for (final RepoFile file : files) {
            // isMandatory is checked again on each returned file, so any mandatory file in the
            // list is skipped.
            if (!file.isMandatory()) {
                final String localFilePath = ContentUtils.getDownloadPath(context, file);
                final File downloadFile = new File(localFilePath);
                if (!FileCopier.deleteFile(downloadFile)) {
                    success = false;
                }
                final File editedFile = ContentUtils.getEditedFile(context, file);
                FileCopier.deleteFile(editedFile);
                downloadRepository.updateFileLocalEditState(file, false, 0L, 0L);
            }
        }
        final boolean isStorageSet = isStorageReady();
        return success && isStorageSet;
    }

    /**
     * Delete folders with downloads
     *
     * @return boolean true if the download folder was deleted
     */
    public boolean deleteAllDownloadFolders() {
        // The edit, shared and logs folders are deleted first with their results ignored; only the
        // outcome of deleting the download directory is returned.
        FileCopier.deleteFile(new File(ContentUtils.getEditDirectory(context)));
        FileCopier.deleteFile(ContentUtils.getSharedDirectory(context));
        FileCopier.deleteLogsFolder(context);
        return FileCopier.deleteFile(new File(ContentUtils.getDownloadDirectory(context)));
    }

    /**
     * Delete downloaded and edited files of the given repositories
     */
    public void deleteDownloadFiles(final List<Repository> repositories) {
        // Both deletions delegate to ContentUtils for the same repository list, download copies
        // first and edited copies second.
        ContentUtils.deleteDownloadFiles(context, repositories);
        ContentUtils.deleteEditFiles(context, repositories);
    }

    /**
     * Each call clears the non-mandatory download entries in the content store and returns whether
     * that succeeded.
     */
    public boolean isStorageReady() {
        return fileStorage.clearNonMandatoryDownloads();
    }

    /**
     * Matches by uri ignoring case plus repository id rather than map key equality, so a different
     * RepoFile object for the same item is found. A mandatory file is looked up in the file push
     * map first and, if absent there, in the sequential queues, whereas getExistingDownloadInfo
     * searches only one side. With no match the file's state is refreshed from the DAO and null is
     * returned.
     */
    public FileDownloadInfo findDownloadInfo(final RepoFile file) {
        if (file.isMandatory()) {
            for (final RepoFile queuedFile : filePushDownloads.keySet()) {
                if (queuedFile.getUri().equalsIgnoreCase(file.getUri())
                        && queuedFile.getRepository().getRepositoryId().equals(file.getRepository().getRepositoryId())) {
                    final FileDownloadInfo downloadInfo = new FileDownloadInfo();
                    downloadInfo.setFile(queuedFile);
                    downloadInfo.setStatus(queuedFile.getDownloadState());
                    // File push entries are always reported as paused, whatever their running
                    // flag.
                    downloadInfo.setPaused(true);
                    downloadInfo.setProgress(queuedFile.getDownloadProgress());
                    return downloadInfo;
                }
            }
        }

        final Set<RepoFile> fileList = new HashSet<>();
        fileList.addAll(queuedDownloads.keySet());
        fileList.addAll(contentLibraryQueuedDownloads.keySet());
        for (final RepoFile queuedFile : fileList) {
            if (queuedFile.getUri().equalsIgnoreCase(file.getUri())
                    && queuedFile.getRepository().getRepositoryId().equals(file.getRepository().getRepositoryId())) {
                final FileDownloadInfo downloadInfo = new FileDownloadInfo();
                downloadInfo.setFile(queuedFile);
                downloadInfo.setStatus(queuedFile.getDownloadState());
                downloadInfo.setProgress(queuedFile.getDownloadProgress());
                // Queued entries report paused from their running flag.
                downloadInfo.setPaused(queuedFile.isUploadRunning());
                return downloadInfo;
            }
        }

        // Progress and the running flag are reset only when both sequential queues are empty; with
        // other files queued but not this one, the file keeps its current values. Priority and
        // file push maps play no part in this check.
        if (fileList.size() == 0) {
            file.setUploadRunning(false);
            file.setDownloadProgress(0);
        }
        if (downloadRepository.isFileDownloaded(file)) {
            file.setDownloadState((DownloadStatus.DOWNLOADED));
        } else {
            file.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
        }
        return null;
    }

    /**
     * priorityDownloads is a HashMap, so the first key is whichever its iteration yields, not the
     * earliest started; returns null when there are none.
     */
    public RepoFile getFirstPriorityDownload() {
        final List<RepoFile> priorityDownloadedFiles = new ArrayList<>();
        priorityDownloadedFiles.addAll(priorityDownloads.keySet());
        return priorityDownloadedFiles.size() > 0 ? priorityDownloadedFiles.get(0) : null;
    }

    /**
     * Returns a new list holding non-content-library entries in insertion order followed by
     * content library entries; changing the list does not touch the maps.
     */
    public LinkedList<RepoFile> getAllQueuedDownloads() {
        final LinkedList<RepoFile> totalQueuedDownloads = new LinkedList<>();
        totalQueuedDownloads.addAll(queuedDownloads.keySet());
        totalQueuedDownloads.addAll(contentLibraryQueuedDownloads.keySet());
        return totalQueuedDownloads;
    }

    /**
     * Uses RepoFile key equality, unlike the uri and repository id match in findDownloadInfo.
     */
    public boolean hasManagedFileQueued(final RepoFile file) {
        return filePushDownloads.containsKey(file);
    }

    public boolean hasQueued(final RepoFile file) {
        return queuedDownloads.containsKey(file) || contentLibraryQueuedDownloads.containsKey(file);
    }

    /**
     * Returns null when the file has no priority entry.
     */
    public DownloadTask getPriorityTask(final RepoFile file) {
        return priorityDownloads.containsKey(file) ? priorityDownloads.get(file) : null;
    }

    public boolean hasPriorityDownload(final RepoFile file) {
        return priorityDownloads.containsKey(file);
    }

    /**
     * Counts both sequential queues and priority downloads but not file push downloads;
     * hasActiveDownloads counts file push but not priority.
     */
    public boolean hasAnyDownloads() {
        return queuedDownloads.size() > 0 || contentLibraryQueuedDownloads.size() > 0 || priorityDownloads.size() > 0;
    }

    public boolean hasAnyFilePushDownloads() {
        return filePushDownloads.size() > 0;
    }

    /**
     * Gives the same result as hasPriorityDownload.
     */
    public boolean isPriorityDownloading(final RepoFile repoFile) {
        if (priorityDownloads.containsKey(repoFile)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A file counts as unsupported when ContentType.identify maps its mime type value to
     * NOTRECOGNIZED.
     */
    public boolean isFileTypeNotSupported(final RepoFile repoFile) {
        return ContentType.identify(repoFile.getMimeType().getValue()) == ContentType.NOTRECOGNIZED;
    }

    /**
     * Removing an observer that was never added does nothing.
     */
    public void removeListener(final DownloadObserver observer) {
        if (listeners.contains(observer)) {
            listeners.remove(observer);
        }
    }

    /**
     * Only logs the four map sizes and stops the four download groups by name; the maps keep their
     * entries and no task is resubmitted here.
     */
    public synchronized void resumeDownloadsOnNetworkChange() {
        Logger.logInfo("DownloadManager][resumeDownloadsOnNetworkChange] Queued Downloads started map size:" + queuedDownloads.size());
        taskGroupManager.stopGroup("SEQUENTIAL_DOWNLOAD_TASK_GROUP");
        Logger.logInfo("DownloadManager][resumeDownloadsOnNetworkChange] Content library queued downloads started map size:" + contentLibraryQueuedDownloads.size());
        taskGroupManager.stopGroup("CONTENT_LIBRARY_SEQUENTIAL_DOWNLOAD_TASK_GROUP");
        Logger.logInfo("[DownloadManager][resumeDownloadsOnNetworkChange] Priority Downloads started map size:" + priorityDownloads.size());
        taskGroupManager.stopGroup("PRIORITY_DOWNLOAD_TASK_GROUP");
        Logger.logInfo("[DownloadManager][resumeDownloadsOnNetworkChange] File Push Downloads started map size:" + filePushDownloads.size());
        taskGroupManager.stopGroup("FILE_PUSH_DOWNLOAD_TASK_GROUP");
    }

    /**
     * Enqueues the given file to be downloaded by background threads.
     *
     * @param targetFile the item to download
     */
    public void enqueueDownload(final RepoFile targetFile) {
        // The target map and group follow from whether the repository type is CONTENT_LIBRARY. An
        // unsupported type shows a toast, logs an error, clears the running flag and calls each
        // observer's not-supported callback directly; nothing is queued or persisted then.
        final boolean queueIntoContentLibrary = targetFile.getRepository().getType() == RepositoryType.CONTENT_LIBRARY;
        if (isFileTypeNotSupported(targetFile)) {
            final String errorMessage = ContentUtils.truncate(settings, targetFile.getName()) + " " + context.getString(R.string.file_type_not_supported);
            toastUtils.showToast(errorMessage);
            notifier.logError(targetFile.getFullPath2() + " " + context.getString(R.string.file_type_not_supported), SaveMode.SAVE_IN_DB);
            targetFile.setUploadRunning(false);
            for (final DownloadObserver listener : listeners) {
                listener.onFileTypeNotSupportedCallBack(targetFile);
            }
        } else {
            // QUEUED is written synchronously by calling doInBackground on the current thread, so
            // the stored status is in place before the task reaches a group.
            targetFile.setDownloadState(DownloadStatus.QUEUED);
            final DownloadTask2 saveDownloadStatusTask = new DownloadTask2(fileStorage, targetFile.getDownloadState(), targetFile.getRepository());
            saveDownloadStatusTask.setUri(targetFile.getUri());
            saveDownloadStatusTask.setVersion(targetFile.getVersion2());
            saveDownloadStatusTask.doInBackground();

            // Only files without a stored row are handed to the download queue.
            if (!downloadRepository.existsByFile(targetFile)) {
                queueManager.enqueue(targetFile);
            }

            final RepositoryClient client = providerModules.getRepository(targetFile.getRepository().getType());
            // The client is chosen by repository type, and the shared listener is attached before
            // the task is stored, so its outcomes reach onFileUpdated and the completion handlers.
            final DownloadTask task = new DownloadTask(targetFile, context, client, fileStorage, downloadController, settings, networkMonitor, resourceProvider, moduleConfig,
                    taskGroupManager, downloadValidator, smbRepository);
            task.setDownloadListener(downloadListener);
            // put on an equal key replaces the stored task but keeps the earlier key object and
            // its queue position in the LinkedHashMap.
            if (queueIntoContentLibrary) {
                contentLibraryQueuedDownloads.put(targetFile, task);
            } else {
                queuedDownloads.put(targetFile, task);
            }
            try {
                // If submission throws, the exception is only logged and the task stays in the
                // map above.
                taskGroupManager.submitTask(queueIntoContentLibrary ? "CONTENT_LIBRARY_SEQUENTIAL_DOWNLOAD_TASK_GROUP" :
                                "SEQUENTIAL_DOWNLOAD_TASK_GROUP",
                        task, ScheduledDownloadTaskGroup.class);
            } catch (IllegalAccessException e) {
                Logger.logException("[DownloadManager][addItemToDownloadQueue] exception observed", e);
            } catch (InstantiationException e) {
                Logger.logException("[DownloadManager][addItemToDownloadQueue] exception observed", e);
            }
        }
    }

    /**
     * Cancels the task of a queued file.
     *
     * @return true if the task was already running or new, false if it was only queued
     */
    private boolean cancelTask(final DownloadTask task, final RepoFile file) {
        // A task that is neither RUNNING nor NEW is only waiting, so this branch does the full
        // cleanup: cancel, a fixed error code, map removal, NOT_DOWNLOADED, deletion of stored
        // queued or downloading rows, tracker reset and a 1202 event. For a running or new task
        // only cancel, the 1202 event and map removal happen, leaving file state and stored rows
        // as they are.
        if (task.getTaskStatus() != TaskStatus.RUNNING && task.getTaskStatus() != TaskStatus.NEW) {
            task.cancel();
            task.setErrorCode(-121212121);
            clearQueuedDownloadEntry(file);
            file.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
            fileStorage.deleteDownloadingOrQueuedEntries(file.getRepository().getRepositoryId(), file.getUri());
            statusTracker.updateStatus(file.getUri(), false, file.getRepository().getRepositoryId());
            notifyListeners(1202, file);
            Logger.logInfo("[DownloadManager][cancelDownload] queued download cancelled for :" + file.getName());
            return false;
        } else {
            task.cancel();
            notifyListeners(1202, file);
            clearQueuedDownloadEntry(file);
            Logger.logInfo("[DownloadManager][cancelDownload] running or new download cancelled for :" + file.getName());
            return true;
        }
    }

    /**
     * Does not call cancel(); for a RUNNING DownloadTask or FilePushDownloadTask it shuts down the
     * task's network client if one exists. Tasks of other types or states, including a null
     * status, are left alone.
     */
    private void cancelTaskIfRunning(final BackgroundTask backgroundTask) {
        if (backgroundTask instanceof DownloadTask) {
            final DownloadTask downloadTask = (DownloadTask) backgroundTask;
            if (downloadTask.getTaskStatus() != null && downloadTask.getTaskStatus() == TaskStatus.RUNNING) {
                final NetworkClient networkClient = downloadTask.getNetworkClient();
                if (networkClient != null) {
                    networkClient.shutDown();
                }
            }
        } else if (backgroundTask instanceof FilePushDownloadTask) {
            final FilePushDownloadTask filePushDownloadFolderTask = (FilePushDownloadTask) backgroundTask;
            if (filePushDownloadFolderTask.getTaskStatus() != null && filePushDownloadFolderTask.getTaskStatus() == TaskStatus.RUNNING) {
                final NetworkClient networkClient = filePushDownloadFolderTask.getNetworkClient();
                if (networkClient != null) {
                    networkClient.shutDown();
                }
            }
        }
    }

    /**
     * Clear given item from the managed file download list
     *
     * @param file target file to clear
     */
    private void clearFilePushDownloadEntry(final RepoFile file) {
        // The running flag is cleared even when the file has no file push entry, and the logged
        // size is taken before removal.
        Logger.logInfo("[DownloadManager][clearDownloadMapOfFilePush] download filePushDownloadTaskMap number : " + filePushDownloads.size());
        file.setUploadRunning(false);
        if (filePushDownloads.containsKey(file)) {
            filePushDownloads.remove(file);
        }
    }

    /**
     * Clear given item from the priority download list
     *
     * @param file target file to remove from the download queue
     */
    private void clearPriorityDownloadEntry(final RepoFile file) {
        // Clears the running flag whether or not a priority entry exists.
        file.setUploadRunning(false);
        if (priorityDownloads.containsKey(file)) {
            priorityDownloads.remove(file);
        }
    }

    /**
     * Clear given item from download queue
     *
     * @param file target file to clear
     */
    private synchronized void clearQueuedDownloadEntry(final RepoFile file) {
        // Removes from both sequential maps because callers do not track which one holds the file;
        // removing an absent key has no effect. Being synchronized, it shares the lock with the
        // synchronized cancel methods.
        Logger.logInfo("[DownloadManager][clearQueuedDownloadMap] download queuedDownloadTaskMap number : " + queuedDownloads.size());
        file.setUploadRunning(false);
        queuedDownloads.remove(file);
        contentLibraryQueuedDownloads.remove(file);
    }

    /**
     * Acts only on 1201. Marks the file DOWNLOADED, resets the tracker, stamps one Date on both
     * the file and the synchronously persisted record, and refreshes OneDrive items. Map entries
     * are cleared and observers told only when the file already has a stored row; without one the
     * entries remain. notifyAll controls both the success log and the observer event.
     */
    private void completeDownloadTask(final int subCode, final RepoFile file, final boolean notifyAll) {
        // 1201: the download has finished
        if (subCode != 1201) {
            return;
        }
        Logger.logInfo("[DownloadManager][onDownloadComplete]" + file);
        file.setDownloadState(DownloadStatus.DOWNLOADED);
        statusTracker.updateStatus(file.getUri(), false, file.getRepository().getRepositoryId());
        final Date time = Calendar.getInstance().getTime();
        file.setDownloadedTime(time);

        final DownloadTask2 saveDownloadStatusTask = new DownloadTask2(fileStorage, DownloadStatus.DOWNLOADED, file.getRepository());
        saveDownloadStatusTask.setTime(time);
        saveDownloadStatusTask.setUri(file.getUri());
        saveDownloadStatusTask.setVersion(file.getVersion2());
        saveDownloadStatusTask.doInBackground();
        refreshOneDriveItem(file);
        if (notifyAll) {
            showDownloadSuccess(file);
        }
        if (downloadRepository.existsByFile(file)) {
            downloadRepository.updateFileSyncState(file, true);
            clearQueuedDownloadEntry(file);
            clearPriorityDownloadEntry(file);
            if (isNotInFilePushQueue(file)) {
                clearFilePushDownloadEntry(file);
            }

            if (notifyAll) {
                notifyListeners(1201, file);
            }
        }
    }

    /**
     * Returns false only when an equal file push key is still QUEUED; the state read belongs to
     * the key stored in the map, which can be a different object from the argument. With that key
     * QUEUED callers keep the entry; with it DOWNLOADING the method returns true and the entry is
     * removed.
     */
    private boolean isNotInFilePushQueue(final RepoFile searchedFile) {
        for (RepoFile file : filePushDownloads.keySet()) {
            if (file.equals(searchedFile) && file.getDownloadState() == DownloadStatus.QUEUED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Acts only on 1201. Unlike completeDownloadTask, it clears queued, priority and eligible file
     * push entries whether or not a stored row exists, and when logging is on saves an analytics
     * record with the current UTC time formatted as MMM dd, yyyy hh:mm a. downloadEventValue then
     * picks the logging and notification.
     */
    private void completeDownloadWithAnalyticsTask(RepoFile file, int subCode, int downloadEventValue) {
        if (subCode != 1201) {
            return;
        }
        Logger.logInfo("[DownloadManager][onDownloadComplete]" + file);
        file.setDownloadState(DownloadStatus.DOWNLOADED);
        statusTracker.updateStatus(file.getUri(), false, file.getRepository().getRepositoryId());
        final Date time = Calendar.getInstance().getTime();
        file.setDownloadedTime(time);
        final DownloadTask2 saveDownloadStatusTask = new DownloadTask2(fileStorage, DownloadStatus.DOWNLOADED, file.getRepository());
        saveDownloadStatusTask.setTime(time);
        saveDownloadStatusTask.setUri(file.getUri());
        saveDownloadStatusTask.setVersion(file.getVersion2());
        saveDownloadStatusTask.doInBackground();

        if (downloadRepository.existsByFile(file)) {
            downloadRepository.updateFileSyncState(file, true);
        }
        if (settings.isLogEnabled()) {
            analytics.saveRecord(file, DownloadStatus.DOWNLOADED, DateUtils.formatDateUtc(new Date(), "MMM dd, yyyy hh:mm a"));
        }
        refreshOneDriveItem(file);
        clearQueuedDownloadEntry(file);
        clearPriorityDownloadEntry(file);
        if (isNotInFilePushQueue(file)) {
            clearFilePushDownloadEntry(file);
        }
        // 111: notify only, 114: neither notify nor log, otherwise log and notify
        switch (downloadEventValue) {
            case 111:
                notifyListeners(1201, file);
                break;
            case 114:
                break;
            default:
                showDownloadSuccess(file);
                notifyListeners(1201, file);
                break;
        }
    }

    /**
     * Mandatory files are searched only among file push entries and all others only in the
     * sequential queues; findDownloadInfo instead falls back from file push to the queues.
     */
    private FileDownloadInfo findExistingDownload(final RepoFile sourceFile) {
        if (sourceFile.isMandatory()) {
            return findMatchingFilePush(sourceFile);
        } else {
            return findMatchingQueuedDownload(sourceFile);
        }
    }

    /**
     * Same matching as the queue half of findDownloadInfo, by uri ignoring case plus repository
     * id; with no match the file's state is refreshed from the DAO and null returned.
     */
    private FileDownloadInfo findMatchingQueuedDownload(final RepoFile sourceFile) {
        final Set<RepoFile> queuedDownloadList = new HashSet<>();
        queuedDownloadList.addAll(queuedDownloads.keySet());
        queuedDownloadList.addAll(contentLibraryQueuedDownloads.keySet());
        for (RepoFile queuedFile : queuedDownloadList) {
            if (queuedFile.getUri().equalsIgnoreCase(sourceFile.getUri())
                    && queuedFile.getRepository().getRepositoryId().equals(sourceFile.getRepository().getRepositoryId())) {
                final FileDownloadInfo downloadInfo = new FileDownloadInfo();
                downloadInfo.setFile(queuedFile);
                downloadInfo.setStatus(queuedFile.getDownloadState());
                downloadInfo.setProgress(queuedFile.getDownloadProgress());
                downloadInfo.setPaused(queuedFile.isUploadRunning());
                return downloadInfo;
            }
        }
        // The reset happens only when no sequential download is queued at all.
        if (queuedDownloadList.size() == 0) {
            sourceFile.setUploadRunning(false);
            sourceFile.setDownloadProgress(0);

        }
        if (downloadRepository.isFileDownloaded(sourceFile)) {
            sourceFile.setDownloadState((DownloadStatus.DOWNLOADED));
        } else {
            sourceFile.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
        }
        return null;
    }

    /**
     * Matching entries are always reported as paused. When nothing matches, a file the DAO reports
     * as downloaded also has its running flag cleared, which the queued variant does not do.
     */
    private FileDownloadInfo findMatchingFilePush(final RepoFile sourceFile) {
        for (RepoFile queuedFile : filePushDownloads.keySet()) {
            if (queuedFile.getUri().equalsIgnoreCase(sourceFile.getUri())
                    && queuedFile.getRepository().getRepositoryId().equals(sourceFile.getRepository().getRepositoryId())) {
                final FileDownloadInfo downloadInfo = new FileDownloadInfo();
                downloadInfo.setFile(queuedFile);
                downloadInfo.setStatus(queuedFile.getDownloadState());
                downloadInfo.setPaused(true);
                downloadInfo.setProgress(queuedFile.getDownloadProgress());
                return downloadInfo;
            }
        }
        if (filePushDownloads.size() == 0) {
            sourceFile.setUploadRunning(false);
            sourceFile.setDownloadProgress(0);
        }
        if (downloadRepository.isFileDownloaded(sourceFile)) {
            sourceFile.setUploadRunning(false);
            sourceFile.setDownloadState((DownloadStatus.DOWNLOADED));
        } else {
            sourceFile.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
        }
        return null;
    }

    /**
     * Scans the collated repository list and stops at the first repository with an entry in either
     * sequential queue or the file push map; priority downloads are not considered, and an empty
     * list gives false.
     */
    private boolean hasMandatoryDownloadInProgress() {
        boolean isDownloading = false;
        for (final Repository r : selectedFileSource.fetchCollatedRepositoryList()) {
            isDownloading = hasDownloadFor(r);
            if (isDownloading) {
                break;
            }
        }
        return isDownloading;
    }

    /**
     * Compares repository ids of the keys, so any RepoFile of the repository counts; an empty map
     * returns false at once.
     */
    private boolean hasMatchingDownload(final Repository repository, final LinkedHashMap<RepoFile, DownloadTask> tasks) {
        if (tasks.isEmpty()) {
            return false;
        }
        for (RepoFile f : tasks.keySet()) {
            if (f.getRepository().getRepositoryId().equals(repository.getRepositoryId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Priority downloads are not included in this check.
     */
    private boolean hasDownloadFor(final Repository repository) {
        return hasMatchingDownload(repository, queuedDownloads)
                || hasMatchingDownload(repository, contentLibraryQueuedDownloads)
                || hasMatchingDownload(repository, filePushDownloads);
    }

    /**
     * Logged at info level and saved to the database, like the success event.
     */
    private void notifyCancelled(final RepoFile file) {
        notifier.logInfo(file.getFullPath2() + " " + context.getString(R.string.event_download_cancelled), SaveMode.SAVE_IN_DB);
    }

    /**
     * A new Handler posts the loop to the main looper, so observers run later on the main thread
     * and see the file object as it is at that moment, including changes the caller makes after
     * this call.
     */
    private void notifyListeners(final int eventType, final RepoFile file) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final DownloadObserver observer : listeners) {
                    observer.onDownloadCompleteOrFailure(eventType, file);
                }
            }
        });
    }

    /**
     * Only OneDrive and OneDrive personal repositories have their search-result row updated.
     */
    private void refreshOneDriveItem(final RepoFile file) {
        if (file.getRepository().getType() == RepositoryType.ONE_DRIVE || file.getRepository().getType() == RepositoryType.ONE_DRIVE_PERSONAL) {
            oneDriveSync.updateFile(file);
        }
    }

    private void showDownloadSuccess(final RepoFile file) {
        notifier.logInfo(file.getFullPath2() + context.getString(R.string.event_download_successfull), SaveMode.SAVE_IN_DB);
        Logger.logEvent(file.getName() + " has been downloaded", true);
    }

    /**
     * Looks only in the priority map. The fixed error code is set before cancel, then the entry,
     * state, stored queued or downloading rows and tracker are reset and 1202 is posted; returns
     * false when the file has no priority entry. The log event is written in both cases.
     */
    public boolean cancelPriorityDownload(RepoFile file) {
        Logger.logEvent("[DownloadManager][cancelDownload]  priority download has been cancelled name :" + file.getName() + " uri:" + file.getUri(), true);
        if (priorityDownloads.containsKey(file)) {
            DownloadTask downloadTask = priorityDownloads.get(file);
            downloadTask.setErrorCode(-121212121);
            downloadTask.cancel();
            clearPriorityDownloadEntry(file);
            notifyListeners(1202, file);
            file.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
            fileStorage.deleteDownloadingOrQueuedEntries(file.getRepository().getRepositoryId(), file.getUri());
            statusTracker.updateStatus(file.getUri(), false, file.getRepository().getRepositoryId());
            return true;
        }
        return false;
    }

    /**
     * Like the waiting branch of cancelTask but with no status check, error code or observer
     * event: the task is cancelled and the file's state, stored rows and tracker are reset even
     * when it is already running. Returns false when neither sequential map holds the file.
     */
    public synchronized boolean cancelDownloadSilently(@NotNull final RepoFile file) {
        Logger.logInfo("[DownloadManager][cancelDownloadSilently] name: " + file.getUri());
        Logger.logEvent("[DownloadManager][cancelDownloadSilently] name: " + file.getName(), true);
        LinkedHashMap<RepoFile, DownloadTask> taskMap = null;
        if (queuedDownloads.containsKey(file)) {
            taskMap = queuedDownloads;
        } else if (contentLibraryQueuedDownloads.containsKey(file)) {
            taskMap = contentLibraryQueuedDownloads;
        }
        if (taskMap != null) {
            DownloadTask task = taskMap.get(file);
            task.cancel();
            clearQueuedDownloadEntry(file);
            file.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
            fileStorage.deleteDownloadingOrQueuedEntries(file.getRepository().getRepositoryId(), file.getUri());
            statusTracker.updateStatus(file.getUri(), false, file.getRepository().getRepositoryId());
            return true;
        }
        return false;
    }

    /**
     * Sleeps CANCEL_WAIT_MILLIS while holding the lock, then inspects only the current task of the
     * file push group; with no group or no current task it returns. An interrupted sleep is logged
     * and the method carries on.
     */
    public synchronized void cancelInProgressMandatoryDownload(final Repository repository) {
        try {
            Thread.sleep(CANCEL_WAIT_MILLIS);
        } catch (Exception e) {
            Logger.logInfo("Exception while pausing thread[cancelInProgressMandatoryDownload][DownloadManager] " + e);
        }
        // The group registered under this name has to be a DownloadTaskGroup, as
        // startFilePushDownload submits it, or the cast throws.
        final SequentialTaskGroup group = (DownloadTaskGroup) taskGroupManager.getGroup("FILE_PUSH_DOWNLOAD_TASK_GROUP");
        if (group != null) {
            final BackgroundTask task = group.getCurrentTask();
            if (task == null) {
                return;
            }

            if (task instanceof DownloadTask) {
                final DownloadTask downloadTask = (DownloadTask) task;
                Logger.logDebug("cancel in progress mandatory file = " + downloadTask.getRepoFile().getTitle());
                // For a single-file task of this repository, the task is cancelled and the first
                // file push entry of that repository in insertion order is removed; break ends the
                // loop right after removing through the entry set, so iteration never advances
                // over the changed map.
                if (downloadTask.getRepoFile().getRepository().getRepositoryId().equals(repository.getRepositoryId())) {
                    task.cancel();
                    for (Map.Entry<RepoFile, DownloadTask> queuedFilePushDownload : filePushDownloads.entrySet()) {
                        if (queuedFilePushDownload.getKey().getRepository().getRepositoryId().equals(repository.getRepositoryId())) {
                            filePushDownloads.entrySet().remove(queuedFilePushDownload);
                            break;
                        }
                    }
                }
            } else if (task instanceof FilePushDownloadTask) {
                final FilePushDownloadTask pushTask = (FilePushDownloadTask) task;
                Logger.logDebug("cancel in progress mandatory folder = " + pushTask.getFolder().getTitle());
                // A folder task is only cancelled; the file push map is left unchanged.
                if (pushTask.getFolder().getRepository().getRepositoryId().equals(repository.getRepositoryId())) {
                    task.cancel();
                }
            }
        }
    }

    /**
     * Cancels the current task of each sequential group when it is a DownloadTask of the
     * repository; a null current task fails the instanceof test. No map entries are removed here.
     */
    public synchronized void cancelInProgressNonMandatoryDownload(final Repository repository) {
        final SequentialTaskGroup sequentialTaskGroup = (SequentialTaskGroup) taskGroupManager.getGroup("SEQUENTIAL_DOWNLOAD_TASK_GROUP");
        if (sequentialTaskGroup != null) {
            final BackgroundTask task = sequentialTaskGroup.getCurrentTask();
            if (task instanceof DownloadTask) {
                final DownloadTask downloadTask = (DownloadTask) task;
                Logger.logDebug("cancel in progress non mandatory file = " + downloadTask.getRepoFile().getTitle());
                if (downloadTask.getRepoFile().getRepository().getRepositoryId().equals(repository.getRepositoryId())) {
                    task.cancel();
                }
            }
        }
        final SequentialTaskGroup sequentialTaskGroupForContentLibrary = (SequentialTaskGroup) taskGroupManager.getGroup("CONTENT_LIBRARY_SEQUENTIAL_DOWNLOAD_TASK_GROUP");
        if (sequentialTaskGroupForContentLibrary != null) {
            final BackgroundTask task = sequentialTaskGroupForContentLibrary.getCurrentTask();
            if (task instanceof DownloadTask) {
                final DownloadTask downloadTask = (DownloadTask) task;
                Logger.logDebug("[DownloadManager][cancelInProgressNonMandatoryDownload] file = " + downloadTask.getRepoFile().getTitle());
                if (downloadTask.getRepoFile().getRepository().getRepositoryId().equals(repository.getRepositoryId())) {
                    task.cancel();
                }
            }
        }
    }

    /**
     * Works on a shallow clone of queuedDownloads merged with the content library entries, so
     * cancelTask can remove from the real maps during iteration, and iterator.remove affects only
     * the copy. Nothing is iterated unless some entry belongs to the repository.
     */
    public synchronized void cancelQueuedDownloadsFor(final Repository removedRepo) {
        final LinkedHashMap<RepoFile, DownloadTask> existingQueuedDownloads = (LinkedHashMap<RepoFile, DownloadTask>) queuedDownloads.clone();
        existingQueuedDownloads.putAll(contentLibraryQueuedDownloads);
        if (hasMatchingDownload(removedRepo, existingQueuedDownloads)) {
            final Iterator iterator = existingQueuedDownloads.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<RepoFile, DownloadTask> entry = (Map.Entry<RepoFile, DownloadTask>) iterator.next();
                Logger.logDebug("cancel queued file = " + entry.getKey().getTitle());
                if (entry.getKey().getRepository().getRepositoryId().equals(removedRepo.getRepositoryId())) {
                    final RepoFile file = entry.getKey();
                    final DownloadTask task = entry.getValue();
                    iterator.remove();
                    // The repository's authorisation token is copied onto the file's repository
                    // object before cancelling.
                    file.getRepository().setAuthorisationToken(removedRepo.getAuthorisationToken());
                    cancelTask(task, file);
                }
            }
        }
    }

    /**
     * Counts both sequential queues and file push downloads but not priority downloads.
     */
    public boolean hasActiveDownloads() {
        if (!queuedDownloads.isEmpty() || !contentLibraryQueuedDownloads.isEmpty() || !filePushDownloads.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * COLLATED_DATA checks every repository in the collated list; any other type checks only its
     * own repository id.
     */
    public boolean hasDownloadsFor(final Repository repository) {
        if (repository.getType() == RepositoryType.COLLATED_DATA) {
            return hasMandatoryDownloadInProgress();
        } else {
            return hasDownloadFor(repository);
        }
    }

    /**
     * Delegates to findExistingDownload, so a mandatory file is looked up only among file push
     * entries.
     */
    public FileDownloadInfo getExistingDownloadInfo(final RepoFile file) {
        return findExistingDownload(file);
    }

    /**
     * Only shuts down network clients of running tasks through cancelTaskIfRunning; tasks are not
     * cancelled or removed.
     */
    private void cancelTasksInGroup(final TaskGroup group) {
        final List<BackgroundTask> tasks = group.getTasks();
        for (final BackgroundTask task : tasks) {
            cancelTaskIfRunning(task);
        }
    }

    /**
     * Goes through all four download groups, skipping any that does not exist; the maps and task
     * states are left as they are.
     */
    public synchronized void cancelRunningTasks() {

        final TaskGroup sequentialTaskGroup = taskGroupManager.getGroup("SEQUENTIAL_DOWNLOAD_TASK_GROUP");
        if (sequentialTaskGroup != null) {
            cancelTasksInGroup(sequentialTaskGroup);
        }

        final TaskGroup priorityTaskGroup = taskGroupManager.getGroup("PRIORITY_DOWNLOAD_TASK_GROUP");
        if (priorityTaskGroup != null) {
            cancelTasksInGroup(priorityTaskGroup);
        }

        final TaskGroup filePushTaskGroup = taskGroupManager.getGroup("FILE_PUSH_DOWNLOAD_TASK_GROUP");
        if (filePushTaskGroup != null) {
            cancelTasksInGroup(filePushTaskGroup);
        }

        final TaskGroup contentLibrarySequentialTaskGroup = taskGroupManager.getGroup("CONTENT_LIBRARY_SEQUENTIAL_DOWNLOAD_TASK_GROUP");
        if (contentLibrarySequentialTaskGroup != null) {
            cancelTasksInGroup(contentLibrarySequentialTaskGroup);
        }
    }

    /**
     * Discards the boolean returned by cancelDownloadSilently.
     */
    public void cancelSilently(final RepoFile item) {
        cancelDownloadSilently(item);
    }

    /**
     * Persists the file's current state synchronously, then inserts or updates its row by mapping
     * uri; no task is created or submitted here.
     */
    public void retryDownload(final RepoFile retryItem) {
        final DownloadTask2 saveDownloadStatusTask = new DownloadTask2(fileStorage, retryItem.getDownloadState(), retryItem.getRepository());
        saveDownloadStatusTask.setUri(retryItem.getUri());
        saveDownloadStatusTask.setVersion(retryItem.getVersion2());
        saveDownloadStatusTask.doInBackground();
        downloadRepository.insertOrUpdateFileByMappingUri(retryItem);
    }

    /**
     * Unlike the other start methods, there is no file-type check, no download-queue enqueue and
     * no stored status write. The task is built with the extra true flag and the conflict
     * resolver, the file is set QUEUED with automatic sync, and the entry is stored before
     * submission; a submission failure is only logged and the entry stays.
     */
    public void startFilePushDownload(final RepoFile targetFile) {
        final RepositoryClient provider = providerModules.getRepository(targetFile.getRepository().getType());
        DownloadTask task = new DownloadTask(targetFile, context, provider, fileStorage, downloadController, settings, networkMonitor, resourceProvider, moduleConfig,
                taskGroupManager, downloadValidator,
                true, policyChecker, smbRepository);
        task.setDownloadListener(downloadListener);
        targetFile.setDownloadState(DownloadStatus.QUEUED);
        targetFile.setSyncMode(UpdateMode.AUTOMATIC);
        filePushDownloads.put(targetFile, task);
        Exception ex = null;
        try {
            taskGroupManager.submitTask("FILE_PUSH_DOWNLOAD_TASK_GROUP", task, DownloadTaskGroup.class);
        } catch (IllegalAccessException e) {
            ex = e;
        } catch (InstantiationException e) {
            ex = e;
        }
        if (ex != null) {
            Logger.logException("[DownloadManager][addItemForDownloadInSeparateThread] exception observed", ex);
        }
    }

    /**
     * Starts a priority download of the given file.
     *
     * @param targetFile the item to download
     */
    public void startPriorityDownload(final RepoFile targetFile) {
        // An unsupported type logs an error and notifies observers but, unlike enqueueDownload,
        // shows no toast. Otherwise the file is set DOWNLOADING and that status is saved
        // asynchronously through the parallel save-status group rather than on the current thread.
        Logger.logInfo("[DownloadManager][addItemForDownloadInSeparateThread] file_name: " + targetFile.getName());
        if (isFileTypeNotSupported(targetFile)) {
            notifier.logError(targetFile.getFullPath2() + " " + context.getString(R.string.file_type_not_supported), SaveMode.SAVE_IN_DB);
            targetFile.setUploadRunning(false);
            for (final DownloadObserver listener : listeners) {
                listener.onFileTypeNotSupportedCallBack(targetFile);
            }
        } else {

            if (!downloadRepository.existsByFile(targetFile)) {
                queueManager.enqueue(targetFile);
            }
            final RepositoryClient client = providerModules.getRepository(targetFile.getRepository().getType());
            final DownloadTask task = new DownloadTask(targetFile, context, client, fileStorage, downloadController, settings, networkMonitor, resourceProvider, moduleConfig,
                    taskGroupManager, downloadValidator, smbRepository);
            task.setDownloadListener(downloadListener);
            targetFile.setDownloadState(DownloadStatus.DOWNLOADING);
            final DownloadTask2 saveDownloadStatusTask = new DownloadTask2(fileStorage, targetFile.getDownloadState(), targetFile.getRepository());
            saveDownloadStatusTask.setUri(targetFile.getUri());
            saveDownloadStatusTask.setVersion(targetFile.getVersion2());
            try {
                taskGroupManager.submitTask("SAVE_DOWNLOAD_STATUS_TASK_GROUP", saveDownloadStatusTask, ParallelTaskGroup.class);
            } catch (IllegalAccessException e) {
                Logger.logException("[DownloadManager][addItemForDownloadInSeparateThread] exception oberved", e);
            } catch (InstantiationException e) {
                Logger.logException("[DownloadManager][addItemForDownloadInSeparateThread] exception oberved", e);
            }
            // Stored before submission so that, however quickly the task reports back, the
            // listener finds and clears this entry.
            priorityDownloads.put(targetFile, task);
            Exception ex = null;
            try {
                taskGroupManager.submitTask("PRIORITY_DOWNLOAD_TASK_GROUP", task, FilteredParallelTaskGroup.class);
            } catch (IllegalAccessException e) {
                ex = e;
            } catch (InstantiationException e) {
                ex = e;
            }
            if (ex != null) {
                Logger.logException("[DownloadManager][addItemForDownloadInSeparateThread] exception observed", ex);
            }
        }
    }

    /**
     * isContentLibrary is not read; both sequential maps are searched. Returns true when the file
     * is in neither map, the same value as for a running or new task, so only a waiting task
     * yields false. A key mapped to null makes requireNonNull throw.
     */
    public synchronized boolean cancelDownload(@NotNull final RepoFile file, final boolean isContentLibrary) {
        Logger.logEvent("[DownloadManager][cancelDownload]  sequential download has been cancelled name :" + file.getName() + " uri:" + file.getUri(), true);
        LinkedHashMap<RepoFile, DownloadTask> taskMap = null;
        if (queuedDownloads.containsKey(file)) {
            taskMap = queuedDownloads;
        } else if (contentLibraryQueuedDownloads.containsKey(file)) {
            taskMap = contentLibraryQueuedDownloads;
        }
        if (taskMap != null) {
            final DownloadTask task = taskMap.get(file);
            return cancelTask(Objects.requireNonNull(task), file);
        }
        return true;
    }
}
