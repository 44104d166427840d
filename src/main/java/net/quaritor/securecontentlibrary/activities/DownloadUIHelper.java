/*
 * Connects a file-listing screen to the download, check-in, content-creation and content-updation
 * managers. When the user taps a file, it decides whether to open a local copy, queue a download
 * or fetch metadata first. It also receives progress and completion callbacks from those managers,
 * redraws the matching list row and updates the shared entity list. Two dialogs are shared as
 * fields: loadingDialog, built by showOpeningDialog while a file is being opened, and
 * downloadDialog, the new-version prompt; several callbacks close loadingDialog when their work
 * ends. Row lookups go through getItemViewFromListView, which returns a view only for rows on
 * screen, so UI updates for off-screen files are skipped while shared state is still changed.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.DownloadConflictResolver;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.ToastHelper;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.DownloadObserver;
import net.quaritor.securecontentlibrary.contracts.FilePropUiListener;
import net.quaritor.securecontentlibrary.contracts.NotificationListener;
import net.quaritor.securecontentlibrary.controller.FilePropertiesController;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.checkin.CheckInManager;
import net.quaritor.securecontentlibrary.managers.checkin.UploadManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentUpdationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.FileDownloadInfo;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.UploadEntry;
import net.quaritor.securecontentlibrary.models.UploadStatus;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;
import net.quaritor.securecontentlibrary.ui.ContentListAdapter;
import net.quaritor.securecontentlibrary.ui.RepoListingAdapter;

import app.remote.model.Repository;

import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;

/**
 * Container class for different download and content creation operations.
 */
public class DownloadUIHelper implements DownloadObserver, ContentUploadListener, ContentUploadListener2 {
    /**
     * Activity used for strings, toasts, dialogs, download paths and starting
     * PriorityDownloadActivity; it is set by setActivityContext and read by nearly every public
     * method, so it must be set first.
     */
    private Activity activityContext;


    /**
     * These collaborators are filled in by Guice field injection, so they stay null until an
     * injector has populated this instance.
     */
    @Inject
    private ApplicationState applicationState;

    @Inject
    private AppSettings appSettings;

    /**
     * Shared list whose download and upload flags, progress and entries this class keeps in step
     * with each manager callback, addressed by URI and repository id.
     */
    @Inject
    private SharedContentEntityList sharedContentEntityList;


    @Inject
    private NetworkUtils networkUtils;

    @Inject
    private ToastUtils toastUtils;

    @Inject
    private UploadManager uploadManager;

    @Inject
    private CheckInManager checkInManager;

    /**
     * Answers whether a file has a usable local copy; callers use it to choose between opening
     * that copy and showing a toast or doing nothing.
     */
    @Inject
    private FileStateChecker downloadUtils;

    @Inject
    private FilePropertiesController filePropertiesController;

    /**
     * Handed to each AppCustomDialog this class builds, both the opening dialog and the
     * new-version prompt.
     */
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;

    /**
     * A true result from resolveConflict leads each caller here to fetch the file from the server,
     * while false lets it fall back to a local copy.
     */
    @Inject
    private DownloadConflictResolver downloadConflictResolutionUtils;

    @Inject
    private ContentUpdationManager contentUpdationManager;

    @Inject
    private ContentCreationManager contentCreationManager;

    @Inject
    private DownloadManager downloadManager;

    @Inject
    private EventLogger eventLogger;

    /**
     * Adapter backing the file list; when null, row updates and list-entry replacements are
     * skipped, but shared-list updates still run.
     */
    private ContentListAdapter contentListAdapter;
    /**
     * ListView showing the adapter; it maps an adapter position to an on-screen child view and
     * must be set whenever an adapter is set.
     */
    private ListView contentListAdapterListView;

    /**
     * Folder location stored by openFile and passed to OpenDownloadFileHelper each time a file is
     * opened.
     */
    private String currentTraversalLocation;

    /**
     * New-version prompt built by showDownloadAlertDialog; DownloadButtonListener and
     * dismissOpeningDialog dismiss it through this field.
     */
    private Dialog downloadDialog;
    /**
     * Opening dialog built by showOpeningDialog; some dismiss paths set it to null and others
     * leave it set, so every use checks for null first.
     */
    private Dialog loadingDialog;

    /**
     * Unlike dismissLoadingDialog, this clears loadingDialog even when that dialog was not
     * showing; downloadDialog keeps its reference after being dismissed.
     */
    void closeDialogsIfOpened() {
        // Both dialogs are closed here, and the opening dialog's reference is cleared.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public void contentUploadFailed(RepoFile content, int result, String message) {
        // Failures go through the same path as content-creation failures; the result code and
        // message are not used.
        onContentCreationFailed(content);
    }

    @Override
    public void contentUploadProgress(RepoFile content) {
        // Upload progress is handled exactly like new-content progress.
        updateProgress(content);
    }

    @Override
    public void contentUploadStarted(RepoFile content) {
        // The shared list is marked as uploading before the adapter is checked, so the shared
        // state changes even when no list is attached.
        sharedContentEntityList.updateUploadState(content.getUri(), true, content.getRepository().getRepositoryId());
        if (contentListAdapter != null) {
            contentListAdapter.onUploadStarted(content);
        }
    }

    @Override
    public void contentUploadSuccess(RepoFile content) {
        onContentCreationCompleted(content);
    }

    /**
     * Queues a download without the priority screen; nothing happens when resolveConflict returns
     * false.
     */
    public void downloadFile(RepoFile content) {
        if (downloadConflictResolutionUtils.resolveConflict(content, activityContext, false)) {
            content.setUploadRunning(true);
            // Mandatory files get the downloading-priority flag before enqueueDownload, so the
            // manager receives the file with that flag already set.
            setPriorityRunningStatus(content);
            downloadManager.enqueueDownload(content);
            // The static downloading flag is set to false here, while the dialog's open_new path
            // sets it to true.
            ApplicationState.setDownloading(content, false);

            // For a NOTRECOGNIZED MIME type only the row animation is skipped; the download is
            // already queued.
            if (ContentType.identify(content.getMimeType().getValue()) == ContentType.NOTRECOGNIZED) {
                return;
            }

            View itemViewFromListView = getItemViewFromListView(content);
            if (itemViewFromListView != null) {
                contentListAdapter.onDownloadStarted(itemViewFromListView, content);
            }
        }
    }

    /**
     * Decides what a tap on a file does. It checks file-type support, then the download record,
     * then the check-in, creation and updation entries. The first record found decides the
     * outcome, and most branches return early.
     */
    public void manageFileClick(RepoFile repoFile) {
        if (downloadManager.isFileTypeNotSupported(repoFile)) {
            // Unsupported types get a toast and an error logged with SAVE_IN_DB before any other
            // record is read.
            toastUtils.showToast(ContentUtils.getDisplayName(appSettings, repoFile.getName()) + " " + activityContext.getString(R.string.file_type_not_supported));
            eventLogger.logError(repoFile.getFullPath2() + " " + activityContext.getString(R.string.file_type_not_supported), SaveMode.SAVE_IN_DB);
            return;
        }
        // All four records are read up front, but only the first non-null one, in this order, is
        // acted on.
        FileDownloadInfo downloadFileStatus = downloadManager.findDownloadInfo(repoFile);
        UploadEntry uploadFileStatus = checkInManager.getCheckInState(repoFile);
        UploadEntry uploadEntry = contentCreationManager.getUploadEntry(repoFile);
        UploadEntry updationEntry = contentUpdationManager.getQueuedInfo(repoFile);
        Logger.debug("[DownloadUIHelper][manageFileClick] : downloadFileStatus " + downloadFileStatus);
        // With a download record, DOWNLOADING blocks the tap. QUEUED or NOT_DOWNLOADED with a
        // network cancels the queued download and falls through to the open logic below. When
        // offline, an existing local copy is opened instead. Any other status also falls through.
        if (downloadFileStatus != null) {
            if (downloadFileStatus.getStatus() == DownloadStatus.DOWNLOADING) {
                toastUtils.showToast(activityContext.getString(R.string.file_already_downloading));
                return;
            } else if (downloadFileStatus.getStatus() == DownloadStatus.QUEUED || downloadFileStatus.getStatus() == DownloadStatus.NOT_DOWNLOADED) {
                if (networkUtils.isNetworkAvailable()) {
                    // While online, the queued entry is cancelled quietly and its row reset before
                    // the code below decides again how to open the file.
                    downloadManager.cancelSilently(downloadFileStatus.getFile());
                    resetDownloadingUiForFile(downloadFileStatus.getFile());
                } else {
                    String filepath = ContentUtils.getDownloadPath(activityContext, repoFile);
                    if (new File(filepath).exists()) {
                        openDownloadedFile(repoFile);
                        return;
                    }
                }
            }
        } else {
            // For each pending upload record, UPLOADING shows a toast, QUEUE_UPLOAD opens the
            // local copy, and any other status returns without action. While such a record exists,
            // the conflict check below is never reached.
            if (uploadFileStatus != null) {
                if (uploadFileStatus.getStatus() == UploadStatus.UPLOADING) {
                    // The two repository types checked here get the file_is_uploading text; all
                    // other types get toast_upload_in_progress.
                    if(repoFile.getRepository().getType() == RepositoryType.SHAREPOINT_ON_LINE || repoFile.getRepository().getType() == RepositoryType.SHAREPOINT_ON_PREMISE) {
                        toastUtils.showToast(activityContext.getString(R.string.file_is_uploading));
                    }else{
                        toastUtils.showToast(activityContext.getString(R.string.toast_upload_in_progress));
                    }
                    return;
                } else if (uploadFileStatus.getStatus() == UploadStatus.QUEUE_UPLOAD) {
                    openDownloadedFile(repoFile);
                    return;
                }
                return;
            } else if (uploadEntry != null) {
                if (uploadEntry.getStatus() == UploadStatus.UPLOADING) {
                    toastUtils.showToast(activityContext.getString(R.string.toast_upload_in_progress));
                    return;
                } else if (uploadEntry.getStatus() == UploadStatus.QUEUE_UPLOAD) {
                    openDownloadedFile(repoFile);
                    return;
                }
                return;
            } else if (updationEntry != null) {
                if (updationEntry.getStatus() == UploadStatus.UPLOADING) {
                    toastUtils.showToast(activityContext.getString(R.string.toast_upload_in_progress));
                    return;
                } else if (updationEntry.getStatus() == UploadStatus.QUEUE_UPLOAD) {
                    openDownloadedFile(repoFile);
                    return;
                }
                return;
            }
        }

        // Example: when resolveConflict returns false and a local copy exists, the file opens
        // locally; when it returns false and there is no local copy, the tap does nothing.
        boolean availableLocally = downloadUtils.isAvailableLocally(repoFile);
        if (downloadConflictResolutionUtils.resolveConflict(repoFile, activityContext, false)) {
            // When a server fetch is needed, the file goes to PriorityDownloadActivity as a
            // Serializable extra under contentParcelKey.
            Intent intent = new Intent(activityContext, PriorityDownloadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("contentParcelKey", repoFile);
            intent.putExtras(bundle);
            activityContext.startActivity(intent);
        } else if (availableLocally) {
            openDownloadedFile(repoFile);
        }
    }

    @Override
    public void newContentUploadFailed(RepoFile content, int result, final String message) {
        // Handled like contentUploadFailed; the result code and message are not used.
        onContentCreationFailed(content);
    }

    @Override
    public void newContentUploadProgress(RepoFile content) {
        updateProgress(content);
    }

    @Override
    public void newContentUploadStarted(RepoFile content) {
        // Mirrors contentUploadStarted for newly created content: shared state first, then the row
        // if a list is attached.
        sharedContentEntityList.updateUploadState(content.getUri(), true, content.getRepository().getRepositoryId());
        if (contentListAdapter != null) {
            contentListAdapter.onUploadStarted(content);
        }
    }

    @Override
    public void newContentUploadSuccess(RepoFile content) {
        onContentCreationCompleted(content);
    }

    /**
     * Forwards a check-in failure to the adapter only when the row is on screen; the result code
     * is ignored.
     */
    public void onCheckInFailed(RepoFile checkedoutFile, int result) {
        View itemViewFromListView = getItemViewFromListView(checkedoutFile);
        if (itemViewFromListView == null) {
            return;
        }
        contentListAdapter.onCheckInFailed(itemViewFromListView, checkedoutFile);
    }

    /**
     * Clears the uploading flag in the shared list. When a list is attached, it also replaces the
     * matching entry with the uploaded file, with sync pending cleared, and redraws the row if it
     * is visible.
     */
    public void onContentCreationCompleted(final RepoFile uploadedFile) {
        View itemViewFromListView = getItemViewFromListView(uploadedFile);
        sharedContentEntityList.updateUploadState(uploadedFile.getUri(), false, uploadedFile.getRepository().getRepositoryId());
        Logger.debug("[DownloadUIHelper][onContentCreationCompleted]" + applicationState.isInProgress(uploadedFile));

        if (contentListAdapter != null) {
            List<ContentEntity> mFileList = contentListAdapter.getContentEntityList();
            // indexOf relies on ContentEntity equality, so the uploaded file replaces whichever
            // entry equals it; -1 means the file is not in the current listing and the list is
            // left alone.
            int position = mFileList.indexOf(uploadedFile);
            if (position != -1) {
                uploadedFile.setSyncPending(false);
                mFileList.set(position, uploadedFile);
            }
            if (itemViewFromListView != null) {
                contentListAdapter.onUploadCompleted(itemViewFromListView, uploadedFile);
            }
        }
    }

    @Override
    public void onDownloadCompleteOrFailure(int result, RepoFile repoFile) {
        // Routes a download result code from the download manager. The groups follow the labels in
        // the log lines below, and any code not listed is ignored.
        switch (result) {
            case 1201:
                Logger.debug("[DownloadUIHelper][onDownloadCompleteOrFailure] FILE_DOWNLOAD_COMPLETE");
                onFileDownloadCompleted(repoFile);
                break;
            case 1203:
            case 1204:
            case 1205:
            case 1206:
            case 1208:
                Logger.debug("[DownloadUIHelper][onDownloadCompleteOrFailure] FILE_DOWNLOAD_FAILED");
                onDownloadFailed(repoFile);
                break;
            // offline result codes
            case -2:
            // The offline codes call onDownloadStarted on the visible row, the same drawing as a
            // fresh download start, instead of going through the failure path.
            case -1: {
                Logger.debug("[DownloadUIHelper][onDownloadCompleteOrFailure] OFFLINE_ERROR_CODE");
                resetDownloadQueue(repoFile);
                break;
            }

            case 502:
                Logger.debug("[DownloadUIHelper][onDownloadCompleteOrFailure] BAD_GATEWAY_EXCEPTION");
                // 502 only shows a toast; the row and the shared state are left unchanged.
                toastUtils.showToast(activityContext.getString(R.string.connection_issue));
                break;
            case 1202:
                Logger.debug("[DownloadUIHelper][onDownloadCompleteOrFailure] FILE_DOWNLOAD_CANCELLED ");
                Logger.debug("[DownloadUIHelper][onDownloadCompleteOrFailure] downloaded file = " + repoFile);
                ToastHelper.showToast(toastUtils, ContentUtils.getDisplayName(appSettings, repoFile.getName()) + " " + activityContext.getString(R.string.file_download_canceled));
                // The cancellation toast is shown before onFileDownloadCancelled changes the
                // file's state.
                onFileDownloadCancelled(repoFile);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFileTypeNotSupportedCallBack(RepoFile repoFile) {
        // Clears the downloading flag for files the manager rejects by type, so the shared entry
        // no longer marks them as downloading.
        sharedContentEntityList.updateDownloadState(repoFile.getUri(), false, repoFile.getRepository().getRepositoryId());
    }

    /**
     * Opens a file from the listing. Files in MY_FILES repositories open directly. Otherwise, a
     * needed server fetch starts a metadata check, a local copy is opened, or failing both, the
     * file_menu_download toast is shown.
     */
    public void openFile(final RepoFile repoFile, String currentTraversalLocation) {
        // Stored before any branch, so every open path passes this location to
        // OpenDownloadFileHelper.
        this.currentTraversalLocation = currentTraversalLocation;
        // The row view is captured before the asynchronous metadata fetch starts and is later
        // given to its callbacks; it is null when the row is off screen.
        final View itemViewFromListView = getItemViewFromListView(repoFile);
        Repository repository = repoFile.getRepository();
        if (repository != null && repository.getType() == RepositoryType.MY_FILES) {
            openDownloadedFile(repoFile);
        } else {
            if (downloadConflictResolutionUtils.resolveConflict(repoFile, activityContext, false)) {
                initiateFileMetaDataFetching(repoFile, itemViewFromListView);
            } else if (downloadUtils.isAvailableLocally(repoFile)) {
                Logger.debug("[DownloadUIHelper][openFileOrFolder] : " + "opening download file" + Uri.decode(repoFile.getUri()));
                openDownloadedFile(repoFile);
            } else {
                toastUtils.showToast(activityContext.getString(R.string.file_menu_download));
            }
        }
    }

    /**
     * Registers UI callbacks for download and upload updates.
     */
    public void registerFileUpdateCallbacks() {
        // The same instance is registered with all three managers, so it receives download
        // callbacks and both kinds of upload callbacks; unRegisterFileUpdateCallbacks removes it
        // from the same three.
        downloadManager.addListener(this);
        contentCreationManager.addListener(this);
        contentUpdationManager.addListener(this);
    }

    public void setActivityContext(Activity activityContext) {
        this.activityContext = activityContext;
    }

    /**
     * Once an adapter is set, getItemViewFromListView also reads the list view, so
     * setContentListView has to be called along with this.
     */
    void setContentListAdapter(ContentListAdapter adapter) {
        contentListAdapter = adapter;
    }

    void setContentListView(ListView listView) {
        contentListAdapterListView = listView;
    }

    /**
     * Un Register Callbacks.
     */
    public void unRegisterFileUpdateCallbacks() {
        downloadManager.removeListener(this);
        contentCreationManager.removeListener(this);
        contentUpdationManager.removeListener(this);
    }

    @Override
    public void update(Object data) {
        // data is cast to RepoFile, so any other type throws ClassCastException; the visible row
        // gets the file's progress value, and the shared list keeps it marked as downloading.
        RepoFile repoFile = (RepoFile) data;
        View itemViewFromListView = getItemViewFromListView(repoFile);
        if (itemViewFromListView != null) {
            contentListAdapter.updateDownloadProgress(repoFile.getDownloadProgress(), itemViewFromListView, repoFile);
        }
        sharedContentEntityList.updateDownloadState(repoFile.getUri(), true, repoFile.getRepository().getRepositoryId());
    }

    /**
     * update Ui while starting mandatory download.
     */
    void updateMandatoryFileInitialUI(final RepoFile repoFile) {
        if (contentListAdapter == null) {
            return;
        }
        // The list entry is replaced with the passed file before the row is drawn, so the adapter
        // holds the file's current flags even when the row is off screen.
        List<ContentEntity> mContentList = contentListAdapter.getContentEntityList();
        View itemViewFromListView = getItemViewFromListView(repoFile);
        if (mContentList != null) {
            int pos = mContentList.indexOf(repoFile);
            if (pos != -1) {
                mContentList.set(pos, repoFile);
            }
        }
        if (itemViewFromListView == null) {
            Logger.debug("[DownloadUIHelper][updateMandatoryFileInitialUI] Row View Null for Mandatory File : " + repoFile.getName());
            return;
        }

        contentListAdapter.onDownloadStarted(itemViewFromListView, repoFile);
    }

    /**
     * Upload progress updates the visible row, and the file is pushed into the shared list even
     * when no row is visible.
     */
    public void updateProgress(final RepoFile repoFile) {
        View itemViewFromListView = getItemViewFromListView(repoFile);
        if (itemViewFromListView != null) {
            contentListAdapter.updateUploadProgress(repoFile, itemViewFromListView);
        }
        sharedContentEntityList.updateProgress(repoFile);
    }

    void updateUIOnFetchFileComplete(RepoFile repoFile) {
        // Clears the downloading flag first, then redraws the visible row as completed.
        sharedContentEntityList.updateDownloadState(repoFile.getUri(), false, repoFile.getRepository().getRepositoryId());
        View itemViewFromListView = getItemViewFromListView(repoFile);
        if (itemViewFromListView != null) {
            contentListAdapter.onDownloadCompleted(itemViewFromListView, repoFile);
        }
    }

    /**
     * Returns the visible row view of the given file, or null if it is not shown.
     */
    private View getItemViewFromListView(final RepoFile repoFile) {
        if (contentListAdapter == null) {
            return null;
        }
        // When the list view's adapter is a RepoListingAdapter, the content adapter's positions do
        // not match its rows, so null is returned.
        if (contentListAdapterListView.getAdapter() instanceof RepoListingAdapter) {
            return null;
        }
        int totalItems = contentListAdapter.getCount();
        View itemViewFromListView = null;
        // Linear scan of the adapter. A match needs an equal mapping URI, ignoring case, and an
        // equal repository id, so the same path in two repositories is kept apart.
        for (int currentItem = 0; currentItem < totalItems; currentItem++) {
            ContentEntity listEntity = contentListAdapter.getItem(currentItem);
            if (listEntity == null) {
                continue;
            }
            boolean isRepoFile = listEntity instanceof RepoFile;
            if (isRepoFile) {
                RepoFile listedFile = (RepoFile) listEntity;
                if (listedFile.getMappingUri().equalsIgnoreCase(repoFile.getMappingUri()) && listedFile.getRepository().getRepositoryId().equals(repoFile.getRepository().getRepositoryId())) {
                    // The adapter position becomes a child index by subtracting the first visible
                    // position and adding the header count. Example: item 12 with first visible 10
                    // and one header gives child 3. getChildAt returns null for an index outside
                    // the visible children, which callers treat as not visible.
                    int first = contentListAdapterListView.getFirstVisiblePosition();
                    itemViewFromListView = contentListAdapterListView.getChildAt(currentItem - first + contentListAdapterListView.getHeaderViewsCount());
                    break;
                }
            }
        }
        return itemViewFromListView;
    }

    /**
     * Clears loadingDialog only when it was showing; a dialog that was created but not shown keeps
     * its reference.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Closes the opening dialog and the new-version prompt together; downloadDialog keeps its
     * reference after dismissal.
     */
    private void dismissOpeningDialog() {
        dismissLoadingDialog();
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    /**
     * Fetches the file's properties through FetchFileProperty. Pre-execute shows the opening
     * dialog. Success opens a synced file or offers the new-version prompt. Failure falls back to
     * the local copy.
     */
    private void initiateFileMetaDataFetching(final RepoFile selectedFile, final View downloadView) {
        FilePropUiListener uiListener = new FilePropUiListener() {
            @Override
            public void onFilePropUIUpdateComplete(RepoFile repoFile) {
                dismissOpeningDialog();
                // A synced file opens from its local copy. Otherwise the entry is stored in the
                // shared list, the file_version marker is shown unless the file is checked out,
                // and the prompt appears.
                if (repoFile.isSynced()) {
                    openDownloadedFile(selectedFile);
                } else {
                    sharedContentEntityList.addEntry(repoFile);
                    if (!repoFile.isCheckedOut()) {
                        downloadView.findViewById(R.id.file_version).setVisibility(View.VISIBLE);
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showDownloadAlertDialog(repoFile, downloadView);
                }
            }

            @Override
            public void onFilePropUIUpdateFailure(int state) {
                dismissOpeningDialog();
                // States 10101 and 1206 end with only the dialogs closed. Any other failure opens
                // a local copy if one exists, or else clears the downloading flag and shows a
                // failure toast.
                if (state != 10101 && state != 1206) {
                    Logger.debug("[DownloadUIHelper][onFilePropUIUpdateFailure] start :" + selectedFile);
                    boolean fileStatus = downloadUtils.isAvailableLocally(selectedFile);
                    if (fileStatus) {
                        openDownloadedFile(selectedFile);
                    } else {
                        sharedContentEntityList.updateDownloadState(selectedFile.getUri(), false, selectedFile.getRepository().getRepositoryId());
                        toastUtils.showToast(ContentUtils.getDisplayName(appSettings, selectedFile.getName()) + " " + activityContext.getString(R.string.file_download_failed));
                    }
                }
            }

            @Override
            public void onFilePropUIUpdatePreExecute() {
                // The dialog shown here carries cancel handlers that call
                // filePropertiesController.cancel and cancelPriorityDownload for this file.
                showOpeningDialog(selectedFile);
            }
        };
        new FetchFileProperty(uiListener).initiateFileMetaDataFetching(selectedFile);
    }

    private void onContentCreationFailed(RepoFile content) {
        // Skipped when no list is attached, because the update reads and redraws the adapter's
        // list.
        if (contentListAdapter == null) {
            return;
        }
        updateUIOnContentCreationFailed(content);
    }

    /**
     * Resets the row UI after a failed download.
     */
    private void onDownloadFailed(RepoFile checkedoutFile) {
        if (contentListAdapter == null) {
            return;
        }
        updateUIOnDownloadFailed(checkedoutFile);
        // The opening dialog is closed only while applicationState reports this file in progress,
        // so a failure of another file leaves it open.
        if (loadingDialog != null && applicationState.isInProgress(checkedoutFile)) {
            loadingDialog.dismiss();
        }
    }

    private void onFileDownloadCancelled(RepoFile repoFile) {
        // If a local file exists, the file is marked downloaded and retried. Example: modifiedTime
        // 100 with size 200 marks it unsynced and sets modifiedTime to 200, while equal values or
        // a size of 0 mark it synced. Without a local file it becomes NOT_DOWNLOADED and nothing
        // is retried.
        String downloadPath = ContentUtils.getDownloadPath(activityContext, repoFile);
        if (new File(downloadPath).exists()) {
            repoFile.setDownloadState(DownloadStatus.DOWNLOADED);
            if (repoFile.getModifiedTime() != repoFile.getSize() && repoFile.getSize() != 0) {
                repoFile.setSynced(false);
                repoFile.setModifiedTime(repoFile.getSize());
            } else {
                repoFile.setSynced(true);
            }
            downloadManager.retryDownload(repoFile);
        } else {
            repoFile.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
        }
        // The shared entry has its downloading flag cleared and is replaced with the updated file
        // before the visible row is redrawn as cancelled.
        View itemViewFromListView = getItemViewFromListView(repoFile);
        sharedContentEntityList.updateDownloadState(repoFile.getUri(), false, repoFile.getRepository().getRepositoryId());
        sharedContentEntityList.addEntry(repoFile);
        if (itemViewFromListView != null) {
            contentListAdapter.onDownloadCancelled(itemViewFromListView, repoFile);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Clears the downloading flag. If the opening dialog is up while applicationState reports this
     * file in progress, it closes the dialog and opens the file at once. Then the list entry is
     * replaced, with uploadRunning cleared, and the row is redrawn.
     */
    private void onFileDownloadCompleted(RepoFile repoFile) {
        View itemViewFromListView = getItemViewFromListView(repoFile);
        sharedContentEntityList.updateDownloadState(repoFile.getUri(), false, repoFile.getRepository().getRepositoryId());
        Logger.debug("[DownloadUIHelper][onDownloadCompleted]" + applicationState.isInProgress(repoFile));
        if (loadingDialog != null && applicationState.isInProgress(repoFile)) {
            loadingDialog.dismiss();
            // loadingDialog is nulled before openDownloadedFile, so that method's own
            // dismissLoadingDialog finds nothing to close.
            loadingDialog = null;
            openDownloadedFile(repoFile);
        }
        if (contentListAdapter != null) {
            List<ContentEntity> mFileList = contentListAdapter.getContentEntityList();
            int position = mFileList.indexOf(repoFile);
            if (position != -1) {
                repoFile.setUploadRunning(false);
                mFileList.set(position, repoFile);
            }
            if (itemViewFromListView != null) {
                contentListAdapter.onDownloadCompleted(itemViewFromListView, repoFile);
            }
        }
    }

    /**
     * Resets upload state and UI after an upload is cancelled.
     */
    private void onFileUploadCancelled(RepoFile checkedoutFile) {
        checkedoutFile.setUploadState(UploadStatus.NOT_UPLOADING);
        contentCreationManager.persistFileState(checkedoutFile);
        View itemViewFromListView = getItemViewFromListView(checkedoutFile);
        sharedContentEntityList.updateDownloadState(checkedoutFile.getUri(), false, checkedoutFile.getRepository().getRepositoryId());
        sharedContentEntityList.addEntry(checkedoutFile);
        if (itemViewFromListView != null) {
            contentListAdapter.onUploadCancelled(itemViewFromListView, checkedoutFile);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Opens the local copy through OpenDownloadFileHelper after closing any showing opening
     * dialog. The listener maps showNotificationOnUi to showOpeningDialog, which returns false
     * when the activity is finishing, and dismissNotificationOnUi to dismissOpeningDialog.
     */
    private void openDownloadedFile(final RepoFile repoFile) {
        dismissLoadingDialog();
        NotificationListener notificationListener = new NotificationListener() {

            @Override
            public void dismissNotificationOnUi() {
                dismissOpeningDialog();
            }

            @Override
            public void fileCannotBeOpened() {

            }

            @Override
            public boolean showNotificationOnUi() {
                return showOpeningDialog(repoFile);
            }

        };
        OpenDownloadFileHelper openDownloadFileHelper = new OpenDownloadFileHelper(activityContext, repoFile, notificationListener);
        // InstantiationException and IllegalAccessException are only logged; no toast is shown to
        // the user.
        try {
            openDownloadFileHelper.setCurrentTraversalLocation(this.currentTraversalLocation);
            openDownloadFileHelper.openFile();
        } catch (InstantiationException e) {
            Logger.error("[DownloadUIHelper][openDownloadedFile]Instantiation Exception raised", e);
        } catch (IllegalAccessException e) {
            Logger.error("[DownloadUIHelper][openDownloadedFile]IllegalAccess Exception raised", e);
        }

    }

    /**
     * Only redraws the visible row with onDownloadStarted; no queue or shared state is changed
     * here.
     */
    private void resetDownloadQueue(RepoFile repoFile) {
        View itemViewFromListView = getItemViewFromListView(repoFile);
        if (itemViewFromListView != null) {
            contentListAdapter.onDownloadStarted(itemViewFromListView, repoFile);
        }
    }

    /**
     * Resets the downloading UI of the file's row.
     */
    private void resetDownloadingUiForFile(RepoFile repoFile) {
        View itemViewFromListView = getItemViewFromListView(repoFile);
        if (itemViewFromListView == null) {
            return;
        }
        contentListAdapter.onDownloadCancelled(itemViewFromListView, repoFile);
    }

    /**
     * Only mandatory files get the flag; other files keep whatever value they already had.
     */
    private void setPriorityRunningStatus(RepoFile repoFile) {
        if (repoFile.isMandatory()) {
            repoFile.setDownloadingPriority(true);
        }
    }

    /**
     * Method to show popup for Download alert
     */
    private void showDownloadAlertDialog(final RepoFile updatedFile, final View downloadView) {
        AppCustomDialog downloadDialog = new AppCustomDialog(activityContext, restartTimerOnDialogTouchCallback);
        // Stored in the field so the button listener and dismissOpeningDialog can dismiss it
        // later.
        this.downloadDialog = downloadDialog;
        DialogUtils.showDeleteCacheDialog(downloadDialog);
        // Both buttons share one listener class, which branches on the clicked view's id.
        downloadDialog.findViewById(R.id.applyBtn).setOnClickListener(new DownloadButtonListener(updatedFile, downloadView));
        downloadDialog.findViewById(R.id.cancelBtn).setOnClickListener(new DownloadButtonListener(updatedFile, downloadView));
        TextView detailsTxt = (TextView) downloadDialog
                .findViewById(R.id.dialog_text);
        TextView dialogHeader = (TextView) downloadDialog
                .findViewById(R.id.dialog_header);
        // cancelBtn is labelled open_new and starts a fresh download, while applyBtn is labelled
        // open_existing and opens the local copy.
        Button btnOpenNew = (Button) downloadDialog.findViewById(R.id.cancelBtn);
        Button btnOpenExisting = (Button) downloadDialog.findViewById(R.id.applyBtn);

        detailsTxt.setText(R.string.new_version_dialog_details);
        dialogHeader.setText(R.string.new_version_dialog_title);

        btnOpenNew.setTextColor(activityContext.getResources().getColor(R.color.dark_green));
        btnOpenNew.setText(R.string.open_new);
        btnOpenExisting.setText(R.string.open_existing);

        // Any dismissal refreshes the whole list, so the row reflects whichever button was
        // pressed.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                contentListAdapter.notifyDataSetChanged();
            }
        });

        downloadDialog.show();
    }

    private boolean showOpeningDialog(final RepoFile selectedFile) {
        // A new dialog replaces loadingDialog on every call, but it is populated and wired only
        // when the activity is not finishing; that same check is returned.
        loadingDialog = new AppCustomDialog(activityContext, restartTimerOnDialogTouchCallback);
        boolean shouldShowLoadingDialog = !activityContext.isFinishing();
        if (shouldShowLoadingDialog) {
            DialogUtils.populateOpeningDialog(loadingDialog, selectedFile, activityContext, appSettings);

            // Backing out of the dialog and pressing its cancel button both cancel the property
            // fetch and the priority download, then dismiss the dialog.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    filePropertiesController.cancel();
                    downloadManager.cancelPriorityDownload(selectedFile);
                    loadingDialog.dismiss();
                }
            });
            loadingDialog.findViewById(R.id.cancelBtn).setOnClickListener(new DownloadCancelListener(selectedFile, loadingDialog));

            TextView headerTxt = (TextView) loadingDialog.findViewById(R.id.dialog_header);
            headerTxt.setText(R.string.opening_dialog);
            Button btnOpenNew = (Button) loadingDialog.findViewById(R.id.cancelBtn);
            btnOpenNew.setVisibility(View.INVISIBLE);
        }

        return shouldShowLoadingDialog;
    }

    private void updateUIOnContentCreationFailed(RepoFile content) {
        // Only entries found in the listing are reset; the reset upload state is persisted through
        // contentCreationManager before the list is redrawn.
        int position = contentListAdapter.getContentEntityList().indexOf(content);
        if (position != -1) {
            content.setSyncPending(false);
            content.setUploadState(UploadStatus.NOT_UPLOADING);
            contentCreationManager.persistFileState(content);
            contentListAdapter.getContentEntityList().set(position, content);
            contentListAdapter.notifyDataSetChanged();
        }
    }

    private void updateUIOnDownloadFailed(RepoFile checkedoutFile) {
        // For a listed file, uploadRunning is cleared. If a local copy exists and modifiedTime
        // differs from size, the file is marked downloaded and unsynced, modifiedTime is set to
        // size, and a retry is queued. Example: modifiedTime 50 and size 80 give modifiedTime 80,
        // synced false and one retryDownload call.
        int position = contentListAdapter.getContentEntityList().indexOf(checkedoutFile);
        if (position != -1) {
            checkedoutFile.setUploadRunning(false);
            String downloadPath = ContentUtils.getDownloadPath(activityContext, checkedoutFile);
            if (new File(downloadPath).exists()) {
                if (checkedoutFile.getModifiedTime() != checkedoutFile.getSize()) {
                    checkedoutFile.setModifiedTime(checkedoutFile.getSize());
                    checkedoutFile.setSynced(false);
                    checkedoutFile.setDownloadState(DownloadStatus.DOWNLOADED);
                    downloadManager.retryDownload(checkedoutFile);
                }
            }
            contentListAdapter.getContentEntityList().set(position, checkedoutFile);
            contentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Click handler for both buttons of the new-version prompt; it keeps the file and row view it
     * was created for.
     */
    private class DownloadButtonListener implements View.OnClickListener {
        private final RepoFile updatedFile;
        private final View downloadView;

        DownloadButtonListener(RepoFile file, View view) {
            super();
            this.updatedFile = file;
            this.downloadView = view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.applyBtn:
                    onDownloadApplyButtonClicked();
                    break;
                case R.id.cancelBtn:
                    onDownloadCancelButtonClicked();
                default:
                    break;
            }
        }

        private void onDownloadApplyButtonClicked() {
            downloadDialog.dismiss();
            Logger.debug("[DownloadButtonListener][onDownloadApplyButtonClicked] : file clicked, opening file "
                    + Uri.decode(updatedFile.getUri()));
            openDownloadedFile(updatedFile);
        }

        /**
         * The open_new path hides the version marker, marks the file synced and stores it, then
         * queues a download and shows the opening dialog. That dialog's presence lets
         * onFileDownloadCompleted open the file while applicationState reports it in progress.
         */
        private void onDownloadCancelButtonClicked() {
            downloadDialog.dismiss();
            downloadView.findViewById(R.id.file_version).setVisibility(View.INVISIBLE);
            updatedFile.setSynced(true);
            sharedContentEntityList.addEntry(updatedFile);
            Logger.debug("[DownloadButtonListener][onDownloadCancelButtonClicked] : file clicked, downloading file "
                    + Uri.decode(updatedFile.getUri()));
            updatedFile.setUploadRunning(true);
            downloadManager.enqueueDownload(updatedFile);
            // Unlike downloadFile, the static downloading flag is set to true here.
            ApplicationState.setDownloading(updatedFile, true);
            showOpeningDialog(updatedFile);
            // For an unrecognised MIME type only the row animation is skipped; the download is
            // already queued.
            if (ContentType.identify(updatedFile.getMimeType().getValue()) == ContentType.NOTRECOGNIZED) {
                return;
            }
            contentListAdapter.onDownloadStarted(downloadView, updatedFile);
        }
    }


    /**
     * Cancel handler for the opening dialog. It keeps its own reference to the dialog it was made
     * for, so it dismisses that dialog even after the field has been replaced or nulled.
     */
    private class DownloadCancelListener implements View.OnClickListener {
        private final Dialog loadingDialog;
        private final RepoFile file;

        DownloadCancelListener(RepoFile repoFile, Dialog dialog) {
            this.file = repoFile;
            this.loadingDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            filePropertiesController.cancel();
            downloadManager.cancelPriorityDownload(file);
            loadingDialog.dismiss();
        }
    }

}
