/*
 * Drives a file check-in from the user's request to a final success or failure report.
 * requestCheckIn screens the file and opens a comment dialog. Confirming the dialog stores the
 * comment in pendingCheckIns and hands the file to uploadManager, whose result comes back in
 * onUploadEvent. After the upload, a QueuedTask is submitted to a sequential task group, either at
 * once for SharePoint Online or once digestManager supplies a digest. checkInSuccess and
 * onActionResult close a check-in and clear its pending entry; success then goes through a file
 * property fetch, whose callbacks read currentFile and notify the listeners.
 */
package net.quaritor.securecontentlibrary.managers.checkin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.google.common.io.Files;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.FetchFileProperty;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.DownloadConflictResolver;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.CheckInListener;
import net.quaritor.securecontentlibrary.contracts.FileActionResultListener;
import net.quaritor.securecontentlibrary.contracts.FileOperationListener2;
import net.quaritor.securecontentlibrary.contracts.FilePropUiListener;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.managers.CheckOutManager2;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.UploadEntry;
import net.quaritor.securecontentlibrary.models.UploadStatus;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.modules.RepositoryProviderFactory;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.taskgroup.SequentialTaskGroup;
import net.quaritor.securecontentlibrary.tasks.QueuedTask;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;
import app.remote.model.Repository;
import upload.UploadProgressListener;

public class CheckInManager implements FileOperationListener2, FilePropUiListener, FileActionResultListener, UploadProgressListener {
    /**
     * Guice sets these fields after the constructor returns, so the constructor must not use them.
     */
    @Inject
    private DownloadConflictResolver restrictionChecker;
    @Inject
    private CacheClearerImpl uiSettings;
    @Inject
    private NetworkUtils networkChecker;
    @Inject
    private ContentDbWrapper storageRepository;
    @Inject
    private AuthenticationManager authenticationManager;
    @Inject
    private UploadManager uploadManager;

    private final ToastUtils toaster;
    private final TaskGroupManager taskGroupManager;
    private final RepositoryDao repositoryProvider;
    private final Context context;
    private TaskUtils taskUtils;
    private final FileDao fileRepository;
    private final EventLogger notifier;
    private CheckOutManager2 digestManager;
    private RepositoryProviderFactory repositoryProviderFactory;
    /**
     * Holds the file whose properties were fetched last; the property callbacks that receive no
     * file argument read it.
     */
    private RepoFile currentFile;
    /**
     * Maps each in-flight file to its check-in comment, in the order the check-ins were confirmed.
     * A key is added only by saveCheckInMessage and removed by clearCheckInState, and lookups
     * depend on RepoFile equality.
     */
    private LinkedHashMap<RepoFile, String> pendingCheckIns = new LinkedHashMap<>();
    /**
     * Listeners are iterated only inside runnables posted to the main looper, and addListener
     * keeps the list free of duplicates.
     */
    private final ArrayList<CheckInListener> checkInListeners = new ArrayList<>();
    /**
     * Each showCheckInDialog replaces this field, so the click handler and saveCheckInMessage read
     * the comment from whichever dialog is current.
     */
    private Dialog checkInDialog;
    private final AppSettings appSettings;

    @Inject
    public CheckInManager(CheckOutManager2 digestManager,
                          RepositoryProviderFactory repositoryProviderFactory,
                          TaskGroupManager taskGroupManager,
                          TaskUtils taskUtils,
                          FileDao fileRepository,
                          EventLogger notifier,
                          RepositoryDao repositoryProvider,
                          Context context,
                          ToastUtils toaster,
                          AppSettings appSettings) {
        this.digestManager = digestManager;
        this.repositoryProviderFactory = repositoryProviderFactory;
        this.taskGroupManager = taskGroupManager;
        this.taskUtils = taskUtils;
        this.fileRepository = fileRepository;
        this.notifier = notifier;
        this.repositoryProvider = repositoryProvider;
        this.context = context;
        this.toaster = toaster;
        this.appSettings = appSettings;
    }

    private UploadEntry findCheckInState(RepoFile file) {
        return findMatchingCheckIn(file);
    }

    /**
     * Bound to one file per dialog, so Check In always acts on the file the dialog was opened for.
     */
    private final class CheckInClickListener implements View.OnClickListener {
        private RepoFile file;

        private CheckInClickListener(RepoFile file) {
            this.file = file;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnCheckIn:
                    EditText edtComment = (EditText) checkInDialog.findViewById(R.id.edtCheckInMessage);
                    String msg = edtComment.getText().toString();
                    // Any of the characters * ' ? < > blocks the check-in and keeps the dialog
                    // open so the comment can be edited. For example, "v2 <final>" is rejected and
                    // "v2 final" passes.
                    if (hasSpecialCharacters(msg)) {
                        toaster.showToast(context.getString(R.string.msg_special_character_not_allowed));
                    } else {
                        performCheckIn(file);
                    }
                    break;
                case R.id.btnCancel:
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The digest is null on the SharePoint Online path. Every check-in is submitted under the same
     * group name with SequentialTaskGroup as the group type, and this manager is registered as the
     * task's callback.
     */
    private void startCheckInTask(DigestProperties digestProperties, final RepoFile file, RepositoryClient client, String checkInMsg) {
        QueuedTask queuedTask = new QueuedTask(file, client, digestProperties, this.taskUtils);
        queuedTask.setCheckInMessage(checkInMsg);
        queuedTask.setCallback(this);
        try {
            this.taskGroupManager.submitTask("CHECK_IN_TASK_GROUP", queuedTask, SequentialTaskGroup.class);
        } catch (IllegalAccessException e) {
            Logger.error("[CheckInManager][requestDigestSuccess] exception observed", e);
        } catch (InstantiationException e) {
            Logger.error("[CheckInManager][requestDigestSuccess] exception observed", e);
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * currentFile is recorded before the fetch starts, because the property callbacks read it
     * instead of receiving a file.
     */
    private void fetchFileProperties(final RepoFile file) {
        setCurrentFile(file);
        FetchFileProperty fetchFileProperty = new FetchFileProperty(this);
        fetchFileProperty.initiateFileMetaDataFetching(file);
    }

    /**
     * Matches by repository id only, and returns false straight away for an empty map.
     */
    private static boolean hasQueuedFileForRepo(Repository repository, LinkedHashMap<RepoFile, String> checkins) {
        if (checkins.isEmpty()) {
            return false;
        }
        for (RepoFile file : checkins.keySet()) {
            if (file.getRepository().getRepositoryId().equals(repository.getRepositoryId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks each repository in the collated list and stops at the first one with a pending
     * check-in; an empty list yields false.
     */
    private boolean anyRepoHasQueued() {
        boolean flag = false;
        for (Repository repository : repositoryProvider.fetchCollatedRepositoryList()) {
            flag = isRepoQueued(repository);
            if (flag) {
                break;
            }
        }
        return flag;
    }

    private boolean isRepoQueued(Repository repository) {
        return hasQueuedFileForRepo(repository, pendingCheckIns);
    }

    /**
     * Acts only when both the downloaded copy and the edited copy exist: the download is deleted
     * and the edited file is moved into its place. If either file is missing, nothing changes, and
     * a failed move is only logged.
     */
    private void moveCheckedInFile(RepoFile file) {
        File tempLocDownload = new File(ContentUtils.getDownloadPath(context, file));
        File currentPath = null;
        if (tempLocDownload.exists()) {
            currentPath = ContentUtils.getEditedFile(context, file);
            if (currentPath.exists()) {
                FileCopier.deleteFile(tempLocDownload);
                try {
                    Files.move(ContentUtils.getEditedFile(context, file), tempLocDownload);
                    Logger.info("[CheckInManager][checkInSuccess] moved successfully ");
                } catch (IOException e) {
                    Logger.info("[CheckInManager][checkInSuccess] Unable to move file" + e.getMessage());
                }
            }
        }

    }

    /**
     * The comment is stored before the upload starts, because onUploadEvent reads it back from
     * pendingCheckIns. The dialog is dismissed only on this path; without a network it stays open
     * and only a toast appears.
     */
    private void performCheckIn(RepoFile file) {
        if (networkChecker.isNetworkAvailable()) {
            saveCheckInMessage(file);
            notifyCheckInStarted(file);
            uploadManager.upload(file, this);
            dismissDialog();
            return;
        }
        this.toaster.showToast(context.getString(R.string.network_not_active));
    }

    /**
     * Reads the comment again from the current dialog, so it must run before that dialog is
     * replaced. Putting an equal file again overwrites the earlier comment.
     */
    private void saveCheckInMessage(RepoFile file) {
        EditText edtComment = (EditText) checkInDialog.findViewById(R.id.edtCheckInMessage);
        String msg = edtComment.getText().toString();
        pendingCheckIns.put(file, msg);
    }

    private void setCurrentFile(RepoFile file) {
        currentFile = file;
    }


    private void showCheckInDialog(Activity activity, RepoFile file) {
        Dialog tempDialog = new AppCustomDialog(activity, uiSettings);
        checkInDialog = tempDialog;
        setupDialog(tempDialog);
        CheckInClickListener checkInClickListener = new CheckInClickListener(file);
        checkInDialog.findViewById(R.id.btnCheckIn).setOnClickListener(checkInClickListener);
        checkInDialog.findViewById(R.id.btnCancel).setOnClickListener(checkInClickListener);
        checkInDialog.show();
    }

    /**
     * Uses currentFile rather than a parameter, so the message names the file whose property fetch
     * was started last.
     */
    private void showCheckInSuccess() {
        toaster.showToast(context.getString(R.string.check_in_success, currentFile.getName()));
        notifier.logInfo(context.getString(R.string.check_in_success, currentFile.getFullPath2()), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
    }

    /**
     * SharePoint Online goes straight to the check-in task with no digest. Other repository types
     * go to digestManager, with this manager as its listener.
     */
    private void startCheckInAfterUpload(RepoFile file, String checkInMsg) {
        Logger.info("[CheckInManager][startCheckIn] starting checkIn after upload" + file.getFullPath2());
        if (file.getRepository().getType() == RepositoryType.SHAREPOINT_ON_LINE) {
            notifyCheckInProcessStarted(file);
            startCheckInTask(null, file, repositoryProviderFactory.getRepository(file.getRepository().getType()), checkInMsg);
        } else {
            // The listener is set on the shared digestManager before the file is added, so that
            // the digest callbacks reach this manager.
            digestManager.setListener(this);
            digestManager.addItemForCheckout(file);

        }
    }

    /**
     * Removes the file from pendingCheckIns, resets its in-memory upload flags and deletes its
     * uploading or queued database entries, keyed by repository id and uri. Both checkInSuccess
     * and onActionResult call it before doing anything else.
     */
    private void clearCheckInState(RepoFile file) {
        pendingCheckIns.remove(file);
        file.setUploadState(UploadStatus.NOT_UPLOADING);
        file.setSyncPending(false);
        storageRepository.deleteUploadingOrQueuedEntries(file.getRepository().getRepositoryId(), file.getUri());
    }

    /**
     * Marks the second phase of a check-in: the state becomes CHECK_IN instead of QUEUE_UPLOAD and
     * is passed to syncFile, then checkInProcessStarted is posted to the listeners on the main
     * thread.
     */
    private void notifyCheckInProcessStarted(final RepoFile file) {
        file.setSyncPending(true);
        file.setUploadState(UploadStatus.CHECK_IN);
        uploadManager.syncFile(file);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (final CheckInListener checkInListener : checkInListeners) {
                    checkInListener.checkInProcessStarted(file);
                }
            }
        });
    }

    /**
     * Marks the upload phase with state QUEUE_UPLOAD and posts checkInStarted, so listeners see
     * the file before the upload begins.
     */
    private void notifyCheckInStarted(final RepoFile file) {
        file.setSyncPending(true);
        file.setUploadState(UploadStatus.QUEUE_UPLOAD);
        uploadManager.syncFile(file);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (final CheckInListener checkInListener : checkInListeners) {
                    checkInListener.checkInStarted(file);
                }
            }
        });
    }

    /**
     * requestWindowFeature must run before setContentView, because Android rejects window feature
     * requests once content has been set.
     */
    private static void setupDialog(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_file_checkin);
    }

    private void dismissDialog() {
        if (checkInDialog != null) {
            checkInDialog.dismiss();
        }
    }

    /**
     * Returns null when the file has no pending entry.
     */
    private String getCheckInMessage(RepoFile file) {
        return pendingCheckIns.get(file);
    }

    /**
     * Matches on the uri, ignoring case, plus the repository id; requeueIfPending instead uses map
     * key equality. The returned entry describes the stored file rather than the argument, and its
     * uploaded flag carries isSyncPending. When nothing at all is pending, the argument's sync
     * flag and retry count are reset to false and 0. When other files are pending but none
     * matches, the argument is left as it is and null is returned.
     */
    private UploadEntry findMatchingCheckIn(RepoFile file) {
        Set<RepoFile> fileset = pendingCheckIns.keySet();
        for (RepoFile fileInCheckIn : fileset) {
            if (fileInCheckIn.getUri().equalsIgnoreCase(file.getUri())) {
                if (fileInCheckIn.getRepository().getRepositoryId().equals(file.getRepository().getRepositoryId())) {
                    UploadEntry checkIn = new UploadEntry();
                    checkIn.setFile(fileInCheckIn);
                    checkIn.setStatus(fileInCheckIn.getUploadState());
                    checkIn.setRetryCount(fileInCheckIn.getDownloadRetries());
                    checkIn.setUploaded(fileInCheckIn.isSyncPending());
                    return checkIn;
                }
            }
        }
        if (pendingCheckIns.size() == 0) {
            file.setSyncPending(false);
            file.setDownloadRetries(0);
        }
        return null;
    }

    /**
     * Uses map key equality and only sets the in-memory state back to QUEUE_UPLOAD; it submits
     * nothing again.
     */
    public boolean requeueIfPending(RepoFile file) {
        if (pendingCheckIns.containsKey(file)) {
            file.setUploadState(UploadStatus.QUEUE_UPLOAD);
            return true;
        }
        return false;
    }

    public boolean isUnsupportedType(RepoFile file) {
        return ContentType.identify(file.getFileExtension().getValue()) == ContentType.NOTRECOGNIZED;
    }

    /**
     * Returns true as soon as one of * ' ? < > appears anywhere in the message; an empty message
     * returns false. The pattern is compiled again on each call.
     */
    public boolean hasSpecialCharacters(String msg) {
        Pattern pattern = Pattern.compile("[*'?<>]");
        Matcher matcher = pattern.matcher(msg);
        return matcher.find();
    }


    public void addListener(CheckInListener listener) {
        if (!this.checkInListeners.contains(listener)) {
            this.checkInListeners.add(listener);
        }
    }

    /**
     * Cancels each pending file through uploadManager without asking it to start the next one at
     * once; this method does not clear the map itself.
     */
    public void cancelAllQueued() {
        for (RepoFile file : pendingCheckIns.keySet()) {
            Logger.info("cancel queued file = " + file.getDisplayPath());
            cancelQueuedFile(file, false);
        }
    }


    public void removeListener(CheckInListener listener) {
        if (this.checkInListeners.contains(listener)) {
            this.checkInListeners.remove(listener);
        }
    }


    /**
     * Every failure path ends here. The pending entry is cleared first, then the result code picks
     * the user message, and listeners always receive checkInFail with the code unchanged. For 401
     * or 1305, the remaining pending check-ins of the same repository are cancelled and an
     * authentication failure is reported. Code 1302 shows a cancelled message, and 1208 shows
     * nothing beyond the listener call.
     */
    @Override
    public void onActionResult(final int result, final RepoFile file) {
        Logger.info("[CheckInManager][checkInFail] Unable to checkIn file: " + file.getFullPath2());
        clearCheckInState(file);
        switch (result) {
            case 401:
            case 1305:
                cancelQueuedForRepo(file.getRepository());
                authenticationManager.notifyAuthenticationFailure(file.getRepository());
                break;
            case 1302:
                toaster.showToast(context.getString(R.string.check_in_cancelled, file.getName()));
                notifier.logInfo(context.getString(R.string.check_in_cancelled, file.getFullPath2()), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
                break;
            case 1208:
                break;
            // Any other code, including 1303, 1309 and the one used by onDigestFailed, shows the
            // generic failure message.
            default:
                toaster.showToast(context.getString(R.string.check_in_failure, file.getName()));
                notifier.logError(context.getString(R.string.check_in_failure, file.getFullPath2()), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
                break;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (final CheckInListener checkInListener : checkInListeners) {
                    checkInListener.checkInFail(file, result);
                }
            }
        });
    }

    /**
     * The comment is read before branching because the failure branch clears the entry. Codes
     * 1305, 1302, 1303 and 1208 end the check-in through onActionResult, and any other value,
     * including 401, moves on to the check-in phase. For example, 1303 leads to the generic
     * failure toast, while 1208 only reaches the listeners.
     */
    @Override
    public void onUploadEvent(int result, RepoFile file) {
        String checkInMsg = pendingCheckIns.get(file);
        if (result == 1305 || result == 1302 || result == 1303 || result == 1208) {
            onActionResult(result, file);
            return;
        }
        startCheckInAfterUpload(file, checkInMsg);
    }

    @Override
    public void onDigestFailed(RepoFile file) {
        // A check-in whose request digest could not be had fails with the generic message.
        onActionResult(123456891, file);
    }

    /**
     * Runs in this order: clear the pending state, drop the checked-out flag in memory and in the
     * database, move the edited copy over the download, reset the edit state with zeroed values,
     * and finally start the property fetch. The success messages are sent only when that fetch
     * completes.
     */
    @Override
    public void checkInSuccess(RepoFile file) {
        clearCheckInState(file);
        file.setCheckedOut(false);
        fileRepository.setCheckedOut(file, false);
        moveCheckedInFile(file);
        file.setEdited(false);
        fileRepository.updateFileLocalEditState(file, false, 0L, 0L);
        fetchFileProperties(file);
    }

    /**
     * On the digest path, the check-in phase state is published before the task is submitted with
     * the stored comment.
     */
    @Override
    public void onDigestReady(DigestProperties digestProperties, final RepoFile file) {
        notifyCheckInProcessStarted(file);
        startCheckInTask(digestProperties, file, repositoryProviderFactory.getRepository(file.getRepository().getType()), getCheckInMessage(file));
    }

    @Override
    public void onDigestRequestStarted(RepoFile file) {
        Logger.debug("[CheckInManager][requestDigestManagerRunning] starting of " + file.getUri());
    }

    /**
     * The checks run in order, and the first one that fails stops the request. They are: an
     * unsupported extension (long toast with the truncated name), no network, a check-in already
     * pending for an equal file, and then the restriction check, which only logs. The dialog is
     * shown only when every check passes.
     */
    public void requestCheckIn(RepoFile file, Activity activity) {
        if (isUnsupportedType(file)) {
            String fileName = ContentUtils.truncate(appSettings, file.getName()) + " " + this.context.getString(R.string.file_type_not_supported_check_in);
            toaster.showLongToast(fileName);
            return;
        }
        if (!networkChecker.isNetworkAvailable()) {
            this.toaster.showToast(context.getString(R.string.network_not_active));
            return;
        }
        if (pendingCheckIns.containsKey(file)) {
            this.toaster.showToast(context.getString(R.string.msg_dialog_check_in_running));
            return;
        }
        if (!restrictionChecker.isDownloadAllowedOnNetwork(file, context, true)) {
            Logger.debug("Upload content restricted");
            return;
        }
        showCheckInDialog(activity, file);
    }

    /**
     * The flag tells uploadManager whether to start the next queued upload at once.
     */
    public void cancelQueuedFile(RepoFile file, boolean triggerImediateNext) {
        uploadManager.cancelUpload(file, triggerImediateNext);
    }

    /**
     * Reached after the property fetch that checkInSuccess starts. Marks the file as synced in
     * memory and in the database, shows the success toast and log for currentFile, then posts
     * checkInSuccess to the listeners.
     */
    @Override
    public void onFilePropUIUpdateComplete(final RepoFile file) {
        file.setSynced(true);
        fileRepository.setFileIsSynced(file, true);
        showCheckInSuccess();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (final CheckInListener checkInListener : checkInListeners) {
                    checkInListener.checkInSuccess(file);
                }
            }
        });
    }

    /**
     * Reports the failure with currentFile because no file is passed in. The pending entry was
     * already cleared in checkInSuccess, so only the listeners are told.
     */
    @Override
    public void onFilePropUIUpdateFailure(final int errorCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (final CheckInListener checkInListener : checkInListeners) {
                    checkInListener.checkInFail(currentFile, errorCode);
                }
            }
        });
    }

    @Override
    public void onFilePropUIUpdatePreExecute() {
        Logger.debug("[CheckInManager][requestDigestManagerRunning] Fetching File Property of " + currentFile.getUri());
    }

    /**
     * Ends the check-in through the common failure path with code 1309.
     */
    @Override
    public void onFileTypeNotSupportedCallBack(RepoFile file) {
        onActionResult(1309, file);
    }

    /**
     * The synchronized modifier serializes only calls to this method, since it is the only
     * synchronized one. Every pending file is logged, but only those whose repository id matches
     * are cancelled.
     */
    public synchronized void cancelQueuedForRepo(Repository repository) {
        if (hasQueuedFileForRepo(repository, pendingCheckIns)) {
            for (RepoFile file : this.pendingCheckIns.keySet()) {
                Logger.info("cancel queued file = " + file.getDisplayPath());
                if (file.getRepository().getRepositoryId().equals(repository.getRepositoryId())) {
                    cancelQueuedFile(file, false);
                }
            }
        }
    }

    public boolean hasQueuedFiles() {
        return !pendingCheckIns.isEmpty();
    }

    /**
     * A COLLATED_DATA repository counts as busy when any repository in the collated list has a
     * pending check-in; any other repository checks only its own id.
     */
    public boolean isRepoBusy(Repository repository) {
        if (repository.getType() == RepositoryType.COLLATED_DATA) {
            return anyRepoHasQueued();
        }
        return isRepoQueued(repository);
    }

    public UploadEntry getCheckInState(RepoFile file) {
        return findCheckInState(file);
    }

    /**
     * Runs on the main thread. When the file's retry counter equals 97, the check-in phase state
     * is published before the listeners receive the progress.
     */
    @Override
    public void updateProgress(final RepoFile file) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(file.getDownloadRetries() == 97){
                    notifyCheckInProcessStarted(file);
                }
                for (CheckInListener checkInListener : checkInListeners) {
                    checkInListener.updateProgress(file);
                }
            }
        });
    }

    /**
     * Returns a new list in the order the check-ins were confirmed; changing the list does not
     * affect pendingCheckIns.
     */
    public List<RepoFile> getQueuedFiles() {
        List<RepoFile> files = new ArrayList<>();
        files.addAll(pendingCheckIns.keySet());
        return files;
    }
}
