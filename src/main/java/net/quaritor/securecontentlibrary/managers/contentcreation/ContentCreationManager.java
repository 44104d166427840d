package net.quaritor.securecontentlibrary.managers.contentcreation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentNameResolver;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.TaskStatus;
import net.quaritor.securecontentlibrary.models.UploadEntry;
import net.quaritor.securecontentlibrary.models.UploadStatus;
import net.quaritor.securecontentlibrary.modules.FileStateHelper;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.modules.RepositoryProviderFactory;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.taskgroup.ParallelTaskGroup;
import net.quaritor.securecontentlibrary.taskgroup.SequentialTaskGroup;
import net.quaritor.securecontentlibrary.taskgroup.TaskGroup;
import net.quaritor.securecontentlibrary.tasks.ContentSaveTask;
import net.quaritor.securecontentlibrary.tasks.checkin.CheckinTask;
import net.quaritor.securecontentlibrary.tasks.contentcreation.ContentExistCheckTask;
import net.quaritor.securecontentlibrary.tasks.contentcreation.ContentUploadTask;
import net.quaritor.securecontentlibrary.tasks.contentcreation.FileMoveTask;

import org.jetbrains.annotations.NotNull;

import app.remote.model.Repository;
import callbacks.ContentExistCallback;
import listeners.ContentUploadListener;

/**
 * A centralized manager to handle content creations.
 */

public class ContentCreationManager implements ContentUploadListener, ContentExistCallback {
    /**
     * Upload queue in insertion order, keyed by file. containsKey and get use RepoFile equality,
     * isQueued and removeFromQueue match ids ignoring case, and getUploadEntry matches ids
     * exactly.
     */
    private final LinkedHashMap<RepoFile, ContentUploadTask> uploadTasks;
    private final Context context;
    private final ContentDbWrapper storage;
    private final ToastUtils toastUtils;
    private final RepositoryProviderFactory taskFactory;
    private final TaskGroupManager taskGroupManager;
    private final SharedContentEntityList contentRemover;
    private final NetworkUtils networkUtils;
    private final AppSettings settings;
    private final ArrayList<ContentUploadListener> listeners = new ArrayList<>();
    private final EventLogger eventLogger;
    private final RepositoryDao repositoryDao;
    private final FileStateHelper fileStateHelper;
    private final TaskUtils taskUtils;
    private final ContentNameResolver nameResolver;
    /**
     * Handler bound to the main looper, used to post listener notifications to the UI thread.
     */
     private Handler handler;
    /**
     * Callback notified about the result of content exist checks.
     */
     private ContentExistCallback existCallback;

    @Inject
    public ContentCreationManager(Context context,
                                  ContentDbWrapper storage,
                                  RepositoryProviderFactory taskFactory,
                                  SharedContentEntityList contentRemover,
                                  TaskGroupManager taskGroupManager,
                                  AppSettings settings,
                                  NetworkUtils networkUtils,
                                  ToastUtils toastUtils,
                                  EventLogger eventLogger,
                                  RepositoryDao repositoryDao,
                                  FileStateHelper fileStateHelper,
                                  TaskUtils taskUtils,
                                  ContentNameResolver nameResolver) {
        this.context = context;
        this.storage = storage;
        this.taskFactory = taskFactory;
        this.contentRemover = contentRemover;
        this.networkUtils = networkUtils;
        this.taskGroupManager = taskGroupManager;
        this.settings = settings;
        this.toastUtils = toastUtils;
        this.eventLogger = eventLogger;
        this.uploadTasks = new LinkedHashMap<>();
        this.repositoryDao = repositoryDao;
        this.fileStateHelper = fileStateHelper;
        this.taskUtils = taskUtils;
        this.nameResolver = nameResolver;
        /* Instantiate with UI Thread as main looper so it post changes which involves manipulation of UI components to UI Thread. */
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void addListener(ContentUploadListener listener) {
        // Duplicates are ignored, so a listener is notified once per event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Cancels all uploads in queue.
     */
    public void cancelAllUploads() {
        // Cancelling removes each entry from uploadTasks, so the keys are copied first; iterating
        // the live key set would throw ConcurrentModificationException.
        CopyOnWriteArrayList<ContentEntity> entities = new CopyOnWriteArrayList<>();
        entities.addAll(this.uploadTasks.keySet());

        for (ContentEntity entity : entities) {
            if (entity instanceof RepoFile) {
                cancelContentCreation((RepoFile) entity, false);
            }
        }
    }

    /**
     * Cancels all uploads running for the repository provided.
     *
     * @param repository based on whose repo uris cancellation will take place.
     */
    synchronized public void cancelUploadsFor(Repository repository) {
        /* fetching all uri in queue and extracting their respective repository. */
        if (this.hasMatchingEntry(repository, this.uploadTasks)) {
            /* Iterating over a copy, as cancelling removes the entry from the queue. */
            for (RepoFile file : new ArrayList<>(this.uploadTasks.keySet())) {
                // Repository ids are compared with equals, so each queued file's repository id
                // must be non-null.
                if (file.getRepository().getRepositoryId().equals(repository.getRepositoryId())) {
                    this.cancelContentCreation(file, false);
                }
            }
        }
    }

    /**
     * Wrapper function to cancel content checkins.
     *
     * @param repoFile             repository entity to get the file info.
     */
    public void cancelUpload(RepoFile repoFile) {
        // A user-initiated cancel of one file; the result of the cancel is dropped.
        this.cancelContentCreation(repoFile, true);
    }

    /**
     * Shuts down the network clients of the running check-ins in the sequential content creation task group.
     */
    synchronized public void checkRunningTasks() {
        TaskGroup taskGroup = taskGroupManager.getGroup("SEQUENTIAL_CONTENT_CREATION_TASK_GROUP");
        if (taskGroup != null) { // compare for not null before sending to fetch other tasks list.
            cancelRunningCheckins(taskGroup);
        }
    }

    public void removeListener(ContentUploadListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Persist the state of a queued content creation to db.
     *
     * @param repoFile queued file object.
     */
    public void persistFileState(RepoFile repoFile) {
        ContentSaveTask contentSaveTask = new ContentSaveTask(this.storage, repoFile.getUploadState(), repoFile.getRepository());
        contentSaveTask.setUri(repoFile.getUri());
        // doInBackground is called directly, so the db write runs synchronously on the calling
        // thread, inside the manager's lock when called from the synchronized callbacks.
        contentSaveTask.doInBackground();
    }

    /**
     * Checks if the file is in the list of queued uploads and if so marks it as queued.
     *
     * @param contentUri uri which need to check its existence in list
     * @return true if the file is queued else false
     */
    public boolean isInQueue(RepoFile contentUri) {
        if (this.uploadTasks.containsKey(contentUri)) {
            // Besides answering, this sets a queued file's status to QUEUE_UPLOAD, so callers that
            // read the status afterwards see that value.
            contentUri.setUploadState(UploadStatus.QUEUE_UPLOAD);
            return true;
        }
        return false;
    }

    /**
     * Checks if a queued save-as file has the edit path of the given file as its local path.
     *
     * @param contentUri uri to be compared for edit path.
     * @return true | false based on comparison whether the file can be an edit path duplicate.
     */
    public synchronized boolean isDuplicateEditPath(RepoFile contentUri) {
        for (ContentEntity contentEntity : this.uploadTasks.keySet()) {
            if (contentEntity instanceof RepoFile) {
                RepoFile inQueue = (RepoFile) contentEntity;
                // Only save-as entries are compared, and paths match ignoring case.
                if (inQueue.isSaveAs() && ContentUtils.getEditPath(context, contentUri).equalsIgnoreCase(inQueue.getLocalPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the view entry for a queued upload request.
     *
     * @param repoFile queued file object.
     * @return upload entry model.
     */
    public synchronized UploadEntry getUploadEntry(RepoFile repoFile) {
        UploadEntry entry;
        for (RepoFile inQueue : this.uploadTasks.keySet()) {
            if (inQueue.getFullPath().equals(repoFile.getFullPath())) {
                entry = new UploadEntry();
                entry.setFile(inQueue);
                entry.setStatus(inQueue.getUploadState());
                entry.setRetryCount(inQueue.getDownloadRetries());
                entry.setUploaded(inQueue.isSyncPending());
                return entry;
            }
        }
        // A file not found while the queue is empty is marked not uploading. A null return means
        // the file is not queued.
        if (this.uploadTasks.size() == 0) {
            repoFile.setUploadRunning(false);
        }
        return null;
    }

    /**
     * Gets all the queued entities i.e. sites,files etc.
     *
     * @return the list of queued entities.
     */
    public synchronized List<ContentEntity> getQueuedEntities() {
        List<ContentEntity> entities = new ArrayList<>();
        // A copy in queue order; changing it does not touch the queue.
        entities.addAll(this.uploadTasks.keySet());
        return entities;
    }

    /**
     * Get all repo uris from upload entries.
     *
     * @return list of all repo uris from their upload task entries.
     */
    public synchronized List<RepoFile> getQueuedFiles() {
        List<RepoFile> repoFiles = new ArrayList<>();
        for (ContentEntity entity : this.uploadTasks.keySet()) {
            if (entity instanceof RepoFile) {
                repoFiles.add((RepoFile) entity);
            }
        }
        return repoFiles;
    }

    /**
     * Provides a call back method to report content creation exists (for save) status.
     *
     * @param entity    entity to update callback for.
     * @param errorCode provides exist check status.
     */
    @Override
    public void handleContentExistCallback(ContentEntity entity, int errorCode) {
        if (null != this.existCallback) {
            this.existCallback.handleContentExistCallback(entity, errorCode);
        }
    }

    /**
     * Checks if the content trying to be created exists under the destination path.
     *
     * @param isFolder           check to determine if the entity for which to be checked is folder
     * @param creatableContentName entity to be checked for existence.
     * @param repoProviderCallback callback to be invoked for this operation.
     */
    public void checkContentExists(boolean isFolder, ContentEntity creatableContentName, ContentExistCallback repoProviderCallback) {

        /* Assign the repo provider callback as to be notified later on the operation status. */
        this.existCallback = repoProviderCallback;
        // existCallback is overwritten on every call and read at once by local checks. A remote
        // check hands the current callback to its task when the task is built.
        if (creatableContentName.getRepository().getType() == RepositoryType.MY_FILES) {
            /* My Files content can be checked locally. */
            this.handleLocalExistCheck(isFolder, creatableContentName);
        } else // remote content is checked by a background task.
        {
            this.startExistCheckTask(isFolder, creatableContentName);
        }
    }

    /**
     * Handles the uri check on local repository.
     *
     * @param isFolder                 check to determine if the entity for which to be checked is folder
     * @param creatableContentName         content to be checked for existence.
     */
    private void handleLocalExistCheck(boolean isFolder, ContentEntity creatableContentName) {
        // A null entity reports nothing. With isFolder true the entity must be a Folder, otherwise
        // a RepoFile, or the cast throws.
        if (creatableContentName != null) {
            boolean exists;
            if (isFolder) {
                exists = this.fileStateHelper.isFolderDownloaded(((Folder) creatableContentName));
            } else {
                RepoFile file = ((RepoFile) creatableContentName);
                exists = this.fileStateHelper.isDownloaded(file);
            }
            // 1401: content exists, 1402: content does not exist
            if (exists) {
                this.existCallback.handleContentExistCallback(creatableContentName, 1401);
            } else {
                this.existCallback.handleContentExistCallback(creatableContentName, 1402);
            }
        }
    }

    public boolean canCreateIn(Folder folder, ContentExistCallback existCallback) {
        /* Assign the repo provider callback as to be notified later on the operation status. */
        this.existCallback = existCallback;
        // My Files folders always pass without any callback. Remote folders are checked in this
        // order: network (1421), the name resolver's error message (1422, with a toast), then the
        // stored repository url (1424). Only failures reach the callback, and getErrorMessage must
        // not return null.
        if (folder.getRepository().getType() != RepositoryType.MY_FILES) {
            if (!this.networkUtils.isNetworkAvailable()) {
                // check internet connection. if failure then return
                this.handleContentExistCallback(folder, 1421);
                return false;
            }
            String errorMessage = this.nameResolver.getErrorMessage(folder.getRepository());
            if (!errorMessage.isEmpty()) {
                // check if fresh content creation is allowed in parent folder. if failure then return
                this.toastUtils.showLongToast(errorMessage);
                this.handleContentExistCallback(folder, 1422);
                return false;
            } else {
                if (UrlUtils.isRepositoryUrlInvalid(repositoryDao.fetchRepository(folder.getRepository().getRepositoryId()))) {
                    this.handleContentExistCallback(folder, 1424);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts a background task that checks whether the content exists in the remote repository.
     * Content already queued for upload is reported as existing.
     */
    private void startExistCheckTask(boolean isFolder, ContentEntity contentEntity) {

        // A file already queued counts as existing (1401) without contacting the repository; ids
        // are compared ignoring case.
        if (this.isQueued(contentEntity)) {
            this.handleContentExistCallback(contentEntity, 1401);
            return; // file is already pending to be checked in.
        }

        /* Prepare a task object from the repository and schedule using task scheduler */
        RepositoryClient repositoryClient = this.taskFactory.getRepository(contentEntity.getRepository().getType());
        ContentExistCheckTask existCheckTask = new ContentExistCheckTask(contentEntity, repositoryClient, this.existCallback);
        try {
            // If scheduling throws, the exception is only logged and the callback never hears
            // back.
            this.taskGroupManager.submitTask("SEQUENTIAL_CONTENT_CHECK_EXIST_TASK_GROUP", existCheckTask, SequentialTaskGroup.class);
        } catch (IllegalAccessException e) {
            Logger.error("[ContentCreationManager][initiateContentCreation] exception observed", e);
        } catch (InstantiationException e) {
            Logger.error("[ContentCreationManager][initiateContentCreation] exception observed", e);
        }

    }

    /**
     * Checks if the content specified is enqueued for upload.
     *
     * @param contentEntity content to look up in the queue.
     * @return the status indicating whether the file is enqueued or not.
     */
    private boolean isQueued(ContentEntity contentEntity) {
        for (ContentEntity inQueue : this.uploadTasks.keySet()) {
            if (inQueue.getFullPath().equalsIgnoreCase(contentEntity.getFullPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts content upload in background.
     *
     * @param file the file to be uploaded.
     */
    private void startUpload(RepoFile file) {

        // Files of an unrecognized mime type are dropped with only a debug log, with no toast and
        // no listener call.
        if (this.isUnrecognizedType(file)) {
            Logger.debug("Upload content not supported to upload on Repository");
        } else {
            this.toastUtils.showLongToast(context.getString(R.string.saving_content_toast_message, file.getName()));
            // Listeners hear of the start on the calling thread. The file is marked QUEUE_UPLOAD
            // and persisted before its task is scheduled.
            this.newContentUploadStarted(file);
            this.startUploadTask(file);
        }
    }

    /**
     * Shows content saved successfully message.
     *
     * @param isFolder     check to determine if the entity that is saved is folder
     * @param contentEntity entity to copy to target location.
     */
    private void showSavedMessage(boolean isFolder, ContentEntity contentEntity) {
        int saveResult;
        if (isFolder) {
            saveResult = this.fileStateHelper.createFolder(((Folder) contentEntity));
        } else {
            saveResult = this.fileStateHelper.saveFile(((RepoFile) contentEntity));
            RepoFile repoFile = (RepoFile) contentEntity;
            // The copy runs in the background only after the save succeeds, so the saved message
            // can show before the copy is done.
            if (saveResult > -1 && repoFile.isSaveAs()) {
                /* Copy the file from local to target location if saved as. */
                String inputFile = repoFile.getLocalPath();
                String outputFile = ContentUtils.getDownloadPathForSaveAs(context, repoFile.getRepository(), repoFile);
                FileCopyTask fileCopyTask = new FileCopyTask(inputFile, outputFile, this.taskUtils);
                try {
                    this.taskGroupManager.submitTask("FILE_COPY_TASK_GROUP", fileCopyTask, SequentialTaskGroup.class);
                } catch (IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }

        // A negative result from createFolder or saveFile means failure and shows no message. E.g.
        // parent "docs/a" becomes "/" + My Files title + "/docs/a/", and "/docs" becomes "/" +
        // title + "/docs/".
        if (saveResult > -1) {
            String modified = contentEntity.getParentPath();
            if (modified.startsWith("/")) {
                modified = "/" + context.getString(R.string.repo_title_my_files) + modified;
            } else {
                modified = "/" + context.getString(R.string.repo_title_my_files) + "/" + modified;
            }
            if (!modified.endsWith("/")) {
                modified += "/";
            }
            String resultText = isFolder ? context.getString(R.string.created_successfully_at) : context.getString(R.string.saved_successfully_at);
            this.showMessage(contentEntity.getName() + " " + resultText + " " + modified);
        }
    }

    /**
     * Wrapper function to cancel a content creation without notifying listeners.
     *
     * @param contentEntity               entities to cancel the checkin for.
     */
    private void cancelSilently(ContentEntity contentEntity) {
        this.cancelContentCreationSilently(contentEntity);
    }

    /**
     * Shuts down the network client of every running check-in task in the group.
     *
     * @param tasks the sequential tasks list.
     */
    private void cancelRunningCheckins(TaskGroup tasks) {
        List<BackgroundTask> runningTasks = tasks.getTasks();
        for (BackgroundTask task : runningTasks) {
            // The cast assumes every task in the group is a CheckinTask; any other task type
            // throws ClassCastException. Only RUNNING tasks are touched, and tasks with a null or
            // other status are skipped.
            final CheckinTask checkinTask = (CheckinTask) task;
            if (checkinTask.getTaskStatus() != null) {
                if (checkinTask.getTaskStatus() == TaskStatus.RUNNING) {
                    NetworkClient agiServiceUtil = checkinTask.getNetworkClient();
                    if (agiServiceUtil != null) {
                        agiServiceUtil.shutDown();
                    }
                }
            }
        }
    }

    /**
     * Cancels the queued upload of the given file.
     *
     * @param contentInQueue content uri that is already in InQueue.
     * @return false if a task that was neither new nor running got force stopped, else true.
     */
    private synchronized boolean cancelContentCreation(@NotNull RepoFile contentInQueue, boolean checkForStatus) {
        Logger.info("[ContentCreationManager][cancelContentCreation]  sequential upload has been cancelled name :" + contentInQueue.getName() + " uri:" + contentInQueue.getUri(), true);
        if (this.isInQueue(contentInQueue)) {
            ContentUploadTask contentUpload = this.uploadTasks.get(contentInQueue);
            contentUpload.cancel();
            this.removeEntry(contentInQueue);
            // isInQueue above has just set the status to QUEUE_UPLOAD, so this reads true unless
            // cancel() changed the status in between.
            boolean isDisabled = contentInQueue.getUploadState() == UploadStatus.QUEUE_UPLOAD;
            contentInQueue.setUploadState(UploadStatus.NOT_UPLOADING);
            contentInQueue.setUploadRunning(false);
            contentInQueue.setDownloadRetries(0);
            // The status is read after cancel(), so it reflects the task's state once cancelled. A
            // new or running task is reported as cancelled (1413) through newContentUploadFailed,
            // which also resets and persists the file state. Only this branch returns true for a
            // queued file.
            if (contentUpload.getTaskStatus() == TaskStatus.RUNNING || contentUpload.getTaskStatus() == TaskStatus.NEW) {
                this.newContentUploadFailed(contentInQueue, 1413, "");
                return true;
            } else {
                // force stop failure code
                contentUpload.abort(-121212121);
                /* Entry is removed from the shared content list. */
                this.contentRemover.removeEntity(contentInQueue);
                /* Entry is removed from db. */
                this.storage.deleteUploadingOrQueuedEntries(contentInQueue.getRepository().getRepositoryId(), contentInQueue.getUri());
                // Only here is a non-save-as file handed to a FileMoveTask. A failure to schedule
                // it is logged, and the cancel notice still goes out.
                if (isDisabled) {
                    if (!contentInQueue.isSaveAs()) {
                        try {
                            FileMoveTask fileMoveTask = new FileMoveTask(contentInQueue, this.context);
                            this.taskGroupManager.submitTask("FILE_MOVE_TASK_GROUP", fileMoveTask, ParallelTaskGroup.class);
                        } catch (IllegalAccessException e) {
                            Logger.error("[ContentCreationManager][cancelContentCreation] exception observed", e);
                        } catch (InstantiationException e) {
                            Logger.error("[ContentCreationManager][cancelContentCreation] exception observed", e);
                        }
                    }
                    /* Notify listeners that the upload was cancelled. */
                    this.newContentUploadFailed(contentInQueue, 1413, "");
                }
            }
        } else {
            // A file that is not in the queue counts as nothing to cancel and reports true.
            return true;
        }
    	// Reached only for a queued file whose task was neither new nor running, after its
    	// shared-list and db entries have been dropped.
    	return false;
    }

    /**
     * Cancels the queued upload of the entity without notifying listeners.
     *
     * @param cancelThis content uri to be cancelled.
     */
    private synchronized boolean cancelContentCreationSilently(@NotNull ContentEntity cancelThis) {
        Logger.debug("[ContentCreationManager][cancelContentCreationSilently] name: " + cancelThis.getUri());
        Logger.info("[ContentCreationManager][cancelContentCreationSilently] name: " + cancelThis.getName(), true);
        if (this.isQueued(cancelThis)) {
            // get needs a key equal to the queued RepoFile, while isQueued matches ids ignoring
            // case. The entity passed must be the queued key or equal to it, or get returns null
            // and cancel() throws.
            ContentUploadTask contentUploadTask = this.uploadTasks.get(cancelThis);
            contentUploadTask.cancel();
            this.removeEntry(cancelThis);
            // Unlike cancelContentCreation, nothing is persisted or deleted from db and no
            // listener is told.
            if (cancelThis instanceof RepoFile) {
                RepoFile repoFile = (RepoFile) cancelThis;
                repoFile.setUploadState(UploadStatus.NOT_UPLOADING);
                repoFile.setUploadRunning(false);
                this.contentRemover.removeEntity(cancelThis);
            }
            return true;
        }
        return false;
    }

    private void showMessage(String message) {
        this.toastUtils.showToast(message);
    }

    /**
     * Removes check-in entry from hash-map upon success.
     *
     * @param contentEntity to be removed.
     */
    private synchronized void removeEntry(ContentEntity contentEntity) {
        this.removeFromQueue(contentEntity);
    }

    /**
     * Checks if content type is unrecognized or not.
     *
     * @param contentUri uri to be checked for type recognition.
     * @return true if unrecognized else false.
     */
    private boolean isUnrecognizedType(RepoFile contentUri) {
        ContentType type = ContentType.identify(contentUri.getMimeType().getValue());
        return type == ContentType.NOTRECOGNIZED;
    }

    /**
     * Creates the upload task for the file, schedules it and adds it to the queue.
     *
     * @param contentUri file to be uploaded.
     */
    private void startUploadTask(RepoFile contentUri) {
        /* Prepare a task object from the repository and schedule using task scheduler */
        RepositoryClient repositoryClient = this.taskFactory.getRepository(contentUri.getRepository().getType());
        ContentUploadTask fileUploadTask = new ContentUploadTask(contentUri, this.context, repositoryClient, this.settings, this.networkUtils);
        fileUploadTask.setListener(this);

        // The entry is put before scheduling, so a task that ends at once still finds it, and it
        // stays when scheduling throws; in that case the file stays queued with a task that was
        // not added to any group.
        synchronized (this) {
            this.uploadTasks.put(contentUri, fileUploadTask);
        }

        /* Prepare a task object from the repository and schedule using task scheduler */
        try {
            this.taskGroupManager.submitTask("SEQUENTIAL_CONTENT_CREATION_TASK_GROUP", fileUploadTask, SequentialTaskGroup.class);
        } catch (IllegalAccessException e) {
            Logger.error("[ContentCreationManager][initiateContentCreation] exception observed", e);
        } catch (InstantiationException e) {
            Logger.error("[ContentCreationManager][initiateContentCreation] exception observed", e);
        }

    }

    @Override
    public synchronized void newContentUploadStarted(RepoFile uploadFile) {
        uploadFile.setUploadRunning(true);
        uploadFile.setUploadState(UploadStatus.QUEUE_UPLOAD);
        this.persistFileState(uploadFile);
        for (ContentUploadListener listener : this.listeners) {
            listener.newContentUploadStarted(uploadFile);
        }
    }

    @Override
    public synchronized void newContentUploadProgress(final RepoFile uploadFile) {
        UploadStatus status = uploadFile.getUploadState();
        uploadFile.setUploadRunning(true);
        // Only the first progress callback after another status persists. Later ones change no
        // stored state, so progress does not write to db on every update.
        if (status != UploadStatus.UPLOADING) {
            uploadFile.setUploadState(UploadStatus.UPLOADING);
            this.persistFileState(uploadFile);
        }
        /* Notify the listeners on the UI thread. */
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                for (ContentUploadListener listener : listeners) {
                    listener.newContentUploadProgress(uploadFile);
                }
            }
        });
    }

    @Override
    public synchronized void newContentUploadFailed(final RepoFile uploadFile, final int errorCode, final String fileName) {
        // State is cleared and persisted synchronously before anything is posted, so the queue no
        // longer holds the file by the time listeners run on the UI thread.
        this.removeEntry(uploadFile);
        uploadFile.setUploadState(UploadStatus.NOT_UPLOADING);
        uploadFile.setUploadRunning(false);
        uploadFile.setDownloadRetries(0);
        this.persistFileState(uploadFile);

        /* Show messages and notify the listeners on the UI thread. */
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("ContentCreationManager error code " + errorCode);
                switch (errorCode) {
                    case 1414: // file locked
                        ContentCreationManager.this.toastUtils.showToast(context.getString(R.string.toast_failed_content_update_locked_message, uploadFile.getName()));
                        ContentCreationManager.this.eventLogger.logError(context.getString(R.string.toast_failed_content_update_locked_message,
                                uploadFile.getDisplayPath()), SaveMode.SAVE_IN_DB);
                        break;
                    case 1415: // size limit exceeded
                        ContentCreationManager.this.toastUtils.showToast(context.getString(R.string.toast_failed_content_update_size_limit_message, uploadFile.getName()));
                        ContentCreationManager.this.eventLogger.logError(context.getString(R.string.toast_failed_content_update_size_limit_message,
                                uploadFile.getDisplayPath()), SaveMode.SAVE_IN_DB);
                        break;
                    case 1423: // user invalidated
                        try {
                            // Both token values are set to empty strings. Any error is only
                            // printed, and the toast below still shows.
                            ContentCreationManager.this.repositoryDao.updateRepositoryAccessToken(uploadFile.getRepository(), "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String message = ContentUtils.truncate(ContentCreationManager.this.settings, AppUtils.getStatusText(context, uploadFile.getRepository()));
                        if (message != null) {
                            ContentCreationManager.this.toastUtils.showLongToast(context.getString(R.string.user_invalidated_new, message));
                        }
                        break;
                    // Every other code, including 1413, shows the cancelled message. Save-as files
                    // are named by their local file name instead of the entity name.
                    default:
                        if (uploadFile.isSaveAs()) {
                            ContentCreationManager.this.toastUtils.showToast(context.getString(R.string.cancelled_content_creation_message, ContentUtils.getFileName(uploadFile.getLocalPath())));
                        } else {
                            ContentCreationManager.this.toastUtils.showToast(context.getString(R.string.cancelled_content_creation_message, uploadFile
                                    .getName()));
                        }
                        break;
                }

                // 1413 is logged as a cancel. Every other code is logged as a failure, including
                // 1414 and 1415, which already logged an error above.
                if (errorCode == 1413) {
                    ContentCreationManager.this.eventLogger.logInfo(context.getString(R.string.toast_cancel_content_update_message,
                            uploadFile.getDisplayPath()), SaveMode.SAVE_IN_DB);
                } else {
                    ContentCreationManager.this.eventLogger.logInfo(context.getString(R.string.toast_failed_content_update_message,
                            uploadFile.getDisplayPath()), SaveMode.SAVE_IN_DB);
                }
                for (ContentUploadListener listener : listeners) {
                    listener.newContentUploadFailed(uploadFile, errorCode, fileName);
                }
            }
        });
    }

    @Override
    public synchronized void newContentUploadSuccess(final RepoFile fileUploaded) {
        // Unlike a failure, success removes the entry without resetting or persisting the file
        // state.
        this.removeEntry(fileUploaded);
        /* Show messages and notify the listeners on the UI thread. */
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            private void sendNewFileBroadcast(RepoFile repoFile) {
                String newMappingUri = repoFile.getMappingUri();
                // Removing the name leaves "/" only for a file directly under the root, which
                // keeps parent "/". Otherwise the parent is everything before the last slash, e.g.
                // "/docs/a.txt" gives "/docs".
                String onlyName = newMappingUri.replace(repoFile.getName(), "");
                String parent = "/";
                if (!onlyName.equals("/")) {
                    parent = newMappingUri.substring(0, newMappingUri.lastIndexOf("/"));
                }

                // The parent path is carried as an extra so receivers in this process learn which
                // folder got the new file.
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("net.quaritor.hub.newfilecreated").putExtra("net.quaritor.hub.newfilecreated.parent", parent));
            }

            @Override
            public void run() {
                // Display Save msg here
                String mappingUri = fileUploaded.getMappingUri();
                String repoParentPath = fileUploaded.getRepository().getFilterFromFolder().getTarget();
                // The mapping uri must contain "/", otherwise lastIndexOf gives -1 and substring
                // throws. E.g. mapping "/root/docs/a.txt" with root folder "/root" gives
                // "/root/docs", then "/docs", then "/docs/".
                int index = mappingUri.lastIndexOf("/");
                String modified = mappingUri.substring(0, index);
                if (repoParentPath != null && !repoParentPath.isEmpty()) {
                    // A root of "/" is not stripped, since removing it would drop the leading
                    // slash of the shown path. Pattern.quote makes the root path match literally,
                    // and only its first occurrence is removed.
                    if (!repoParentPath.equals("/")) {
                        modified = modified.replaceFirst(Pattern.quote(repoParentPath), "");
                    }
                }
                if (!modified.endsWith("/")) {
                    modified += "/";
                }
                ContentCreationManager.this.toastUtils.showToast(context.getString(R.string.toast_success_msg_content_saved, fileUploaded.getName(), modified));
                ContentCreationManager.this.eventLogger.logInfo(context.getString(R.string.toast_success_msg_content_updated, fileUploaded.getDisplayPath()), SaveMode.SAVE_IN_DB);
                sendNewFileBroadcast(fileUploaded);
                for (ContentUploadListener listener : listeners) {
                    listener.newContentUploadSuccess(fileUploaded);
                }
            }
        });
    }

    /**
     * Removes the first queued entry matching the given entity.
     */
    private void removeFromQueue(ContentEntity contentEntity) {
        for (ContentEntity inQueue : this.uploadTasks.keySet()) {
            if (inQueue.getFullPath().equalsIgnoreCase(contentEntity.getFullPath())) {
                Logger.debug("Removed from queue " + contentEntity);
                // The break right after remove is required, since continuing over the key set
                // after removing from the map would throw ConcurrentModificationException. Only
                // the first id match is removed.
                this.uploadTasks.remove(inQueue);
                break;
            }
        }
    }

    /**
     * Checks if any of the collated repositories has queued uploads.
     *
     * @return true | false based on whether the collate repository has queued uploads.
     */
    private boolean hasCollatedUploads() {
        List<Repository> collated = this.repositoryDao.fetchCollatedRepositoryList();
        for (Repository each : collated) {
            if (this.hasQueuedUploadsFor(each)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if there are uploads queued for the repository specified.
     *
     * @param repository based on whose repo uris upload will be checked in queues.
     * @return true | false based on whether repository has any uploads queued or not.
     */
    private boolean hasQueuedUploadsFor(Repository repository) {
        return this.hasMatchingEntry(repository, this.uploadTasks);
    }

    private boolean hasMatchingEntry(Repository repository, LinkedHashMap<RepoFile, ContentUploadTask> hashMap) {
        if (hashMap.isEmpty()) {
            return false;
        } else {
            boolean matching = false;
            for (ContentEntity key : hashMap.keySet()) {
                if (key.getRepository().getRepositoryId().equals(repository.getRepositoryId())) {
                    matching = true;
                    break;
                }
            }
            return matching;
        }
    }

    public boolean hasPendingUploads() {
        return !this.uploadTasks.isEmpty();
    }

    public boolean hasUploadsFor(final Repository repository) {
        // A collated repository has uploads when any repository in the stored collated list does.
        if (repository.getType() == RepositoryType.COLLATED_DATA) {
            return this.hasCollatedUploads();
        } else {
            return this.hasQueuedUploadsFor(repository);
        }
    }

    /**
     * Starts content save.
     *
     * @param isFolder     check to determine if the entity that is saved is folder
     * @param contentEntity the entity to be copied or saved.
     */
    public void startSave(boolean isFolder, ContentEntity contentEntity) {
        // My Files content is saved locally and reported at once. Remote folders are ignored,
        // since only files are uploaded.
        if (contentEntity.getRepository().getType() == RepositoryType.MY_FILES) {
            this.showSavedMessage(isFolder, contentEntity);
        } else if (contentEntity instanceof RepoFile) {
            /* Only files are uploaded to remote repositories. */
            RepoFile repoFile = (RepoFile) contentEntity;
            this.startUpload(repoFile);
        }
    }

    /**
     * Background task that copies a file from the source path to the target path.
     */
    private class FileCopyTask extends BackgroundTask {
        private final String sourcePath;
        private final String targetPath;
        private final TaskUtils taskUtils;

        public FileCopyTask(String sourcePath, String targetPath, TaskUtils taskUtils) {
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
            this.taskUtils = taskUtils;
        }

        @Override
        protected Object doInBackground() {
            try {
                // Any copy failure, including interruption, is only printed, and the task always
                // returns null.
                FileCopier.copyFile(this.sourcePath, this.targetPath, taskUtils);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
