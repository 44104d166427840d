package net.quaritor.securecontentlibrary.managers.contentcreation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.TaskStatus;
import net.quaritor.securecontentlibrary.models.UploadEntry;
import net.quaritor.securecontentlibrary.models.UploadStatus;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.modules.RepositoryProviderFactory;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.taskgroup.SequentialTaskGroup;
import net.quaritor.securecontentlibrary.taskgroup.TaskGroup;
import net.quaritor.securecontentlibrary.tasks.ContentSaveTask;
import net.quaritor.securecontentlibrary.tasks.checkin.CheckinTask;
import net.quaritor.securecontentlibrary.tasks.contentcreation.ContentCreationTask;

import org.jetbrains.annotations.NotNull;

import listeners.ContentUploadListener2;

import app.remote.model.Repository;

/**
 * 
 * This class is responsible for queuing the content update requests, control the task and persist the content upload state
 *
 */
public class ContentUpdationManager implements ContentUploadListener2 {
	private final ContentDbWrapper storageRepository;
	private final RepositoryProviderFactory moduleFactory;
	private final EventLogger notifier;
	private final SharedContentEntityList uploadQueue;
	private final NetworkUtils fileHelper;
	private final FileDao contentRepository;
	private final TaskGroupManager taskGroupHandler;
	private final AppSettings userSession;
	private final ToastUtils toaster;
	private final Context context;
	// The following ArrayList is used to save the currently registered listeners for this manager
	private final ArrayList<ContentUploadListener2> listeners = new ArrayList<>();
	// The following Map object holds the refererence of the tasks that are either in queued state or are currently getting processed.
	private final LinkedHashMap<RepoFile, ContentCreationTask> pendingTasks;
	private final ApplicationState settings;
	@Inject
	private AuthenticationManager authenticationManager;
	private final RepositoryDao groupRepository;

	/**
	 * Constuctor to initilize the required instances
	 * 
	 * @param context
	 *            - Application Context
	 * @param storageRepository
	 *            - ContentDb Interface
	 * @param moduleFactory
	 *            - Factory providing required repository client instances
	 * @param notifier
	 *            - Logger instance
	 * @param uploadQueue
	 *            - Uploading Queue
	 * @param contentRepository
	 *            - Local database updating instance
	 * @param taskGroupHandler
	 *            - Task group handler for sequential
	 * @param userSession
	 *            - Repository Information
	 * @param fileHelper
	 *            - File Utilities
	 * @param settings
	 *            - Authentication settings
	 * @param toaster
	 *            - Display messages
	 * @param groupRepository
	 *            - Group repository
	 */
	@Inject
	public ContentUpdationManager(final Context context, final ContentDbWrapper storageRepository,
								  final RepositoryProviderFactory moduleFactory, final EventLogger notifier, final SharedContentEntityList uploadQueue,
								  final FileDao contentRepository, final TaskGroupManager taskGroupHandler, final AppSettings userSession, final NetworkUtils fileHelper,
								  final ApplicationState settings, final ToastUtils toaster, final RepositoryDao groupRepository) {
		this.context = context;
		this.storageRepository = storageRepository;
		this.moduleFactory = moduleFactory;
		this.notifier = notifier;
		this.uploadQueue = uploadQueue;
		this.fileHelper = fileHelper;
		this.contentRepository = contentRepository;
		this.taskGroupHandler = taskGroupHandler;
		this.userSession = userSession;
		this.toaster = toaster;
		this.pendingTasks = new LinkedHashMap<RepoFile, ContentCreationTask>();
		this.settings = settings;
		this.groupRepository = groupRepository;
	}

	/**
	 * This method puts the content update task to the request queue till the request is processed.
	 * 
	 * @param file
	 *            - RepoFile object that holds the content's information.
	 */
	private void queueContentUpdate(final RepoFile file) {
		final RepositoryClient repositoryClient = this.moduleFactory.getRepository(file.getRepository()
				.getType());
		final ContentCreationTask contentUpdationTask = new ContentCreationTask(file, this.context,
				repositoryClient, this.userSession, this.fileHelper);
		contentUpdationTask.setListener(this);
		try {
			// Updates share one sequential group, so they run one after another. Failures to
			// create the group are only logged.
			this.taskGroupHandler.submitTask(
					"SEQUENTIAL_CONTENT_UPDATE_TASK_GROUP",
					contentUpdationTask, SequentialTaskGroup.class);
		} catch (final IllegalAccessException iCE) {
			Logger.error(
					"[ContentUpdationManager][initiateContentUpdation] exception observed", iCE);
		} catch (final InstantiationException iAC) {
			Logger.error(
					"[ContentUpdationManager][initiateContentUpdation] exception observed", iAC);
		}
		this.pendingTasks.put(file, contentUpdationTask);
	}

	/**
	 * Stop any running checkins
	 *
	 * @param taskGroup
	 *            Sequential task group.
	 */
	private void stopRunningCheckins(final TaskGroup taskGroup) {
		for (final BackgroundTask onGoingTasks : taskGroup.getTasks()) {
			// Every task in the group is cast to CheckinTask, so a task of another type throws
			// ClassCastException.
			final CheckinTask task = (CheckinTask) onGoingTasks;
			if (task.getTaskStatus() != null && task.getTaskStatus() == TaskStatus.RUNNING) {
				final NetworkClient networkClient = task.getNetworkClient();
				if (networkClient != null) {
					// Shutting down the network client is what halts a running task. Tasks without
					// a client are left running.
					networkClient.shutDown();
				}
			}
		}
	}

	/**
	 * resets the upload state
	 * 
	 * @param file
	 *            - file whose upload state is reset
	 */
	private void resetUploadState(final RepoFile file) {
		// The fields are set before persistStatus so that NOT_UPLOADING is what gets saved.
		file.setUploadState(UploadStatus.NOT_UPLOADING);
		file.setUploadRunning(false);
		file.setProgress(0);

		this.dequeue(file);
		persistStatus(file);

	}

	/**
	 * This method cancels the ongoing or queued task of the given file
	 * 
	 * @param file
	 *            - RepoFile object that holds the content's information.
	 */
	private synchronized boolean cancelCreationSilently(@NotNull final RepoFile file) {

		Logger.debug("[ContentUpdationManager][cancelContentCreationSilently] name: "+ file.getUri());
		Logger.info("[ContentUpdationManager][cancelContentCreationSilently] name: "+ file.getName(), true);
		// A silent cancel sends no listener or toast report, leaves progress and DB entries as
		// they are, and returns true only if a path match was queued.
		if (isQueued(file)) {
			this.pendingTasks.get(file).cancel();
			this.dequeue(file);
			file.setUploadState(UploadStatus.NOT_UPLOADING);
			file.setUploadRunning(false);
			this.uploadQueue.remove(file);
			return true;
		}
		return false;
	}

	/**
	 * This method is used to cancel the sequential task and to delete the queued cancelled entry
	 * 
	 * @param file
	 *            - RepoFile object that holds the content's information.
	 * @param showMessage
	 *            - not used
	 */
	private synchronized boolean cancelUpdation(@NotNull final RepoFile file,
												boolean showMessage) {
		Logger.info("[ContentUpdationManager][cancelContentUpdation]  sequential upload has been cancelled name :"+file.getName()+" uri:"+file.getUri(), true);
		if (markIfQueued(file)) {
			// The task is read before dequeue, because dequeue removes its entry from
			// pendingTasks.
			final ContentCreationTask task = this.pendingTasks.get(file);
			task.cancel();
			this.dequeue(file);
			// markIfQueued has just set QUEUE_UPLOAD on a matching file, so this reads the status
			// it left.
			final boolean wasQueued = file.getUploadState() == UploadStatus.QUEUE_UPLOAD;
			file.setUploadState(UploadStatus.NOT_UPLOADING);
			file.setUploadRunning(false);
			file.setProgress(0);

			// A task that is neither RUNNING nor NEW has its DB upload entries deleted here and
			// the method returns false. A task that is RUNNING or NEW only gets the cancel report
			// and returns true.
			if (task.getTaskStatus() != TaskStatus.RUNNING
					&& task.getTaskStatus() != TaskStatus.NEW) {
				task.abort(-121212121);
				this.uploadQueue.remove(file);
				this.storageRepository.deleteUploadingOrQueuedEntries(file.getRepository().getRepositoryId(), file.getUri());
				if (wasQueued) {
					this.contentUploadFailed(file, 1413, "");
				}

				Logger.debug("[ContentUpdationManager][cancelContentUpdation] queued upload cancelled for :"+file.getName());
				return false;
			} else {
				// Code 1413 is shown to the user with the cancel message in contentUploadFailed,
				// which also resets and persists the state.
				this.contentUploadFailed(file, 1413, "");
				return true;
			}
		}
		// Files that markIfQueued does not find count as handled and return true.
		return true;
	}

	/**
	 * Removes the task from queue, once completed
	 * 
	 * @param file
	 *            - Request in queue to be removed
	 */
	private synchronized void dequeue(final RepoFile file) {
		this.removeFromQueue(file);
	}

	/**
	 * Checks whether any of the given pending uploads belongs to the source repository
	 * 
	 * @param source
	 *            - repository to look for
	 * @param destination
	 *            - pending uploads
	 * @return true if a matching upload is found
	 */
	private boolean hasMatchingUpload(final Repository source,
									  final LinkedHashMap<RepoFile, ContentCreationTask> destination) {
		boolean result = false;
		if (!destination.isEmpty()) {
			for (final RepoFile file : destination.keySet()) {
				// This matches by repository id with equals, so a file whose repository id is null
				// throws.
				if (file.getRepository().getRepositoryId().equals(source.getRepositoryId())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Check if any group is queued for upload
	 */
	private boolean isAnyGroupQueued() {
		boolean result = false;
		for (final Repository source : this.groupRepository.fetchCollatedRepositoryList()) {
			result = this.isQueuedFor(source);
			if (result) {
				break;
			}
		}
		return result;
	}

	/**
	 * Check if a file is queued for upload.
	 * 
	 * @param file
	 *            - file to look for
	 */
	private boolean isQueued(final ContentEntity file) {
		boolean result = false;

		for (final ContentEntity keyFile : this.pendingTasks.keySet()) {
			if (keyFile.getFullPath().equalsIgnoreCase(file.getFullPath())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Checks for erroneous content
	 * 
	 * @param file
	 *            - file to check
	 */
	private boolean isUnrecognized(final RepoFile file) {
		return ContentType.identify(file.getFileType().getValue()) == ContentType.NOTRECOGNIZED;
	}

	/**
	 * Check if a source is queued for upload
	 * 
	 * @param source
	 *            - repository to look for
	 */
	private boolean isQueuedFor(final Repository source) {
		return this.hasMatchingUpload(source, this.pendingTasks);
	}

	/**
	 * This is used to remove the matching file from the pending uploads
	 * 
	 * @param file
	 *            - file to remove
	 */
	private void removeFromQueue(final RepoFile file) {
		Logger.verbose("ContentUpdationManager Removing from queue " + file);
		// The break right after remove keeps the keySet iteration from hitting a
		// ConcurrentModificationException. Only the first path match is removed.
		for (final RepoFile keyFile : this.pendingTasks.keySet()) {
			if (keyFile.getFullPath().equalsIgnoreCase(file.getFullPath())) {
				this.pendingTasks.remove(keyFile);
				break;
			}
		}
	}

	/**
	 * This method is used to cancel content creation request based on the file path
	 * 
	 * @param file
	 *            - Local file
	 */
	private void cancelCreation(final RepoFile file) {
		cancelCreationSilently(file);
	}

	/**
	 * Cancel all the active and queued file uploads
	 */
	public void cancelAll() {
		// Keys are copied first because cancelUpdation removes entries from pendingTasks during
		// the loop.
		final CopyOnWriteArrayList<RepoFile> listOfPendingTasks = new CopyOnWriteArrayList<>();
		listOfPendingTasks.addAll(pendingTasks.keySet());
		for (final RepoFile fileToCancel : listOfPendingTasks) {
			this.cancelUpdation(
					fileToCancel, false);
		}
	}

	/**
	 * Stops the running check in tasks of the sequential content update task group
	 */
	public synchronized void processTaskGroup() {
		final TaskGroup taskGroup = this.taskGroupHandler
				.getGroup("SEQUENTIAL_CONTENT_UPDATE_TASK_GROUP");
		if (taskGroup != null) {
			this.stopRunningCheckins(taskGroup);
		}
	}

	/**
	 * Removes the given listener
	 * 
	 * @param listener
	 *            object to be removed
	 */
	public void removeListener(final ContentUploadListener2 listener) {
		if (this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Persists the state of the current entry
	 * 
	 * @param contentEntity
	 *            entry state
	 */
	public void persistStatus(final RepoFile contentEntity) {
		// doInBackground is called directly, so the save runs on the caller's thread.
		final ContentSaveTask task = new ContentSaveTask(this.storageRepository,
				contentEntity.getUploadState(), contentEntity.getRepository());
		task.setUri(contentEntity.getUri());
		task.doInBackground();
	}

	@Override
	public void contentUploadFailed(final RepoFile file, final int errorCode, final String errorMessage) {
		// The reset runs on the caller's thread before the post, so the entry is already out of
		// pendingTasks and NOT_UPLOADING is persisted before listeners hear of the failure.
		resetUploadState(file);
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				switch (errorCode) {
					case 1412:
					case 1421:
						toaster.showToast(context.getString(R.string.toast_failed_content_update_message, file.getName()));
						notifier.logError(context.getString(
								R.string.toast_failed_content_update_message, file.getFullPath2()), SaveMode.SAVE_IN_DB);
						break;
					case 1414:
						toaster.showToast(context.getString(R.string.toast_failed_content_update_locked_message, file.getName()));
						notifier
								.logError(context.getString(R.string.toast_failed_content_update_locked_message, file.getFullPath2()), SaveMode.SAVE_IN_DB);
						break;
					case 1415:
						toaster.showToast(context.getString(R.string.toast_failed_content_update_size_limit_message, file.getName()));
						notifier.logError(context.getString(R.string.toast_failed_content_update_size_limit_message, file.getFullPath2()), SaveMode.SAVE_IN_DB);
						break;
					case 1423:
						// The stored token is cleared with empty values and the auth manager is
						// reset. Any exception is only printed, so the invalidated-user toast and
						// listener calls still run.
						try {

							final Repository source = file.getRepository();

							groupRepository.updateRepositoryAccessToken(source,
									"",
									"");
							authenticationManager.notifyAuthenticationFailure(source);
							notifier
									.logError(context.getString(R.string.toast_failed_content_update_message, file.getFullPath2()), SaveMode.SAVE_IN_DB);
						} catch (final Exception e) {
							e.printStackTrace();
						}
						final String userName = ContentUtils.truncate(
								userSession, AppUtils.getStatusText(context, file.getRepository()));
						if (userName != null) {
							toaster.showLongToast(context.getString(R.string.user_invalidated_new, userName));
						}
						break;
					case 1413:
						toaster.showToast(context.getString(R.string.toast_cancel_content_update_message, file.getName()));
						notifier.logError(context.getString(R.string.toast_cancel_content_update_message, file.getFullPath2()), SaveMode.SAVE_IN_DB);
						break;
					default:
						break;
				}

				// Listeners are iterated on the main thread.
				for (final ContentUploadListener2 listener : ContentUpdationManager.this.listeners) {
					listener.contentUploadFailed(file, errorCode, errorMessage);
				}
			}
		});
	}

	@Override
	public void contentUploadProgress(final RepoFile file) {
		final UploadStatus oldStateOForContentCreationState = file.getUploadState();
		file.setUploadRunning(true);
		// The status is persisted only on the change to UPLOADING, not on every progress call.
		if (oldStateOForContentCreationState != UploadStatus.UPLOADING) {
			file.setUploadState(UploadStatus.UPLOADING);
			this.persistStatus(file);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (final ContentUploadListener2 listener : ContentUpdationManager.this.listeners) {
					listener.contentUploadProgress(file);
				}
			}
		});
	}

	@Override
	public void contentUploadStarted(final RepoFile file) {
		file.setUploadRunning(true);
		// This is persisted as QUEUE_UPLOAD before addToQueue registers the task, so the stored
		// state exists before the task can report back.
		file.setUploadState(UploadStatus.QUEUE_UPLOAD);
		this.persistStatus(file);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (final ContentUploadListener2 listener : ContentUpdationManager.this.listeners) {
					listener.contentUploadStarted(file);
				}
			}
		});
	}

	@Override
	public void contentUploadSuccess(final RepoFile file) {
		// The local edit state is cleared before the reset persists the upload status.
		file.setLocallyModified(false);
		ContentUpdationManager.this.contentRepository.updateFileLocalEditState(
				file, false, 0L, 0L);
		resetUploadState(file);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final String localPath = file.getLocalPath();
				final int lastSlash = localPath.lastIndexOf("/");
				localPath.substring(0, lastSlash);
				toaster.showToast(context.getString(R.string.toast_success_msg_content_updated, file.getName()));
				notifier.logInfo(context.getString(
						R.string.toast_success_msg_content_updated, file.getFullPath2()), SaveMode.SAVE_IN_DB);
				for (final ContentUploadListener2 listener : ContentUpdationManager.this.listeners) {
					listener.contentUploadSuccess(file);
				}

			}
		});

	}

	/**
	 * Cancels the upload of the given file
	 * 
	 * @param abstractContentEntity
	 *            - file whose upload is cancelled
	 */
	public void cancelUpload(final RepoFile abstractContentEntity) {
		this.cancelUpdation(abstractContentEntity, true);
	}

	/**
	 * Cancels all queued or ongoing files related to source
	 * 
	 * @param source
	 *            - repository whose uploads are cancelled
	 */
	public synchronized void cancelQueuedFor(final Repository source) {
		if (this.hasMatchingUpload(source, this.pendingTasks)) {
			// iterate over a copy, cancelling removes entries from pendingTasks
			for (final RepoFile file : new ArrayList<>(this.pendingTasks.keySet())) {
				Logger.verbose("cancel queued file = "+file.getLocalPath());
				if (file.getRepository().getRepositoryId().equals(source.getRepositoryId())) {
					this.cancelUpdation(file, false);
				}
			}
		}
	}

	/**
	 * Returns if uploads are active or queued
	 */
	public boolean hasPendingUploads() {
		return !this.pendingTasks.isEmpty();
	}

	/**
	 * Is any sub group under the Group queued for Upload
	 * 
	 * @param source
	 *            - repository to check
	 */
	public boolean isUploadQueued(final Repository source) {
		boolean result = false;
		// For COLLATED_DATA, each repository in the collated list is checked, and the first one
		// with a pending upload ends the search.
		if (source.getType() == RepositoryType.COLLATED_DATA) {
			result = this.isAnyGroupQueued();
		} else {
			result = this.isQueuedFor(source);
		}
		return result;
	}

	/**
	 * Returns all queued files to be uploaded
	 * 
	 * @return list of file entities
	 */
	public List<RepoFile> getPendingUploads() {
		// This returns a copy in queue order, so callers may change it without touching
		// pendingTasks.
		final List<RepoFile> result = new ArrayList<>(this.pendingTasks.keySet());
		return result;
	}

	/**
	 * Returns the upload information of a queued file, or null if it is not queued
	 * 
	 * @param abstractContentEntity
	 *            - checks for file for upload status
	 */
	public UploadEntry getQueuedInfo(final RepoFile abstractContentEntity) {
		UploadEntry contentToUploadInfo = null;
		for (final ContentEntity key : this.pendingTasks.keySet()) {
			if (key instanceof RepoFile) {
				final RepoFile file = (RepoFile) key;
				// This is an exact-case path match, unlike the case-insensitive match in isQueued.
				// The method returns null when nothing matches.
				if (file.getFullPath().equals(abstractContentEntity.getFullPath())) {
					contentToUploadInfo = new UploadEntry();
					contentToUploadInfo.setFile(file);
					contentToUploadInfo.setStatus(file
							.getUploadState());
					contentToUploadInfo.setRetryCount(file
							.getDownloadRetries());
					contentToUploadInfo.setUploaded(file.isSyncPending());
					break;
				}
			}
		}
		// With nothing pending at all, the passed entity's uploading flag is cleared even though
		// it was not found.
		if (this.pendingTasks.size() == 0) {
			abstractContentEntity.setUploadRunning(false);
		}
		return contentToUploadInfo;
	}

	/**
	 * This method adds the content and its references to the queue
	 * 
	 * @param updatedRepoFile
	 *            - Updated File Object
	 */
	public void addToQueue(final RepoFile updatedRepoFile) {
		// Duplicates are found by full path ignoring case. A duplicate only shows a toast, and its
		// status and queue are left alone.
		if (isQueued(updatedRepoFile)) {
			this.toaster.showLongToast(this.context.getString(R.string.err_msg_file_folder_name_exist));
		} else {
			this.contentUploadStarted(updatedRepoFile);
			this.queueContentUpdate(updatedRepoFile);
		}

	}

	/**
	 * Marks a file is queued for update.
	 * 
	 * @param file
	 *            - RepoFile
	 * @return- boolean value depending on whether the file is in queue or not
	 */
	public boolean markIfQueued(final RepoFile file) {
		boolean result = false;
		// This uses the map's own key equality, while isQueued and removeFromQueue match full
		// paths ignoring case, so the same file can be found by one and not the other.
		if (this.pendingTasks.containsKey(file)) {
			file.setUploadState(UploadStatus.QUEUE_UPLOAD);
			result = true;
		}
		return result;
	}

	/**
	 * Adds a new listener to current upload object controller
	 * 
	 * @param listener
	 *            - listener to add
	 */
	public void addListener(final ContentUploadListener2 listener) {
		// A listener already registered is not added twice, so each listener is notified once per
		// event.
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

}
