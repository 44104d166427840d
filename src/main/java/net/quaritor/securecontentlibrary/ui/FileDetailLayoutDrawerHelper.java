/*
 * Keeps one current RepoFile and redraws the drawer's details and buttons from it through
 * bindDetails and bindButtons whenever something about that file changes. The download, check-in,
 * check-out and property-fetch work reports back through the listener interfaces this class
 * implements, and each callback that carries a file redraws the drawer only when that file equals
 * the current one. The isOpenClicked flag ties an open tap to a download that finishes later. The
 * dialog and fetchFileProperty fields each hold at most one open dialog or running fetch, so a new
 * one first drops the old one. Every view lookup goes through fileDetailLayoutView, so nothing is
 * drawn until setFileDetailLayoutView has been called.
 */
package net.quaritor.securecontentlibrary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Locale;

import activityresult.ActivityResultHelper;
import app.remote.model.Repository;
import filedetail.FileDetailLayoutCallbacks;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.DeleteFileHelper;
import net.quaritor.securecontentlibrary.activities.DiscardCheckOutButtonListener;
import net.quaritor.securecontentlibrary.activities.FetchFileProperty;
import net.quaritor.securecontentlibrary.activities.NavigationDrawerActivity;
import net.quaritor.securecontentlibrary.activities.OpenDownloadFileHelper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.DownloadConflictResolver;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.contracts.CheckInListener;
import net.quaritor.securecontentlibrary.contracts.CheckInListener2;
import net.quaritor.securecontentlibrary.contracts.CheckOutListener;
import net.quaritor.securecontentlibrary.contracts.DiscardCheckoutUiListener;
import net.quaritor.securecontentlibrary.contracts.FilePropUiListener;
import net.quaritor.securecontentlibrary.contracts.NotificationListener;
import net.quaritor.securecontentlibrary.managers.CheckOutManager;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.checkin.CheckInManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentAction;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FavoriteDao;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

/**
 * Fills the file detail drawer of the content list screen (the detail_layout of
 * drawer_layout_main) with one file and handles its buttons: download, open (fetching the file's
 * properties first and asking which version to open when a newer one exists), cancel of a
 * running download, favorite groups, delete of the local copy, and check-out, check-in and
 * discard for repositories that take new versions.
 * <p>
 * The screen gives it the activity, the drawer view and the {@link FileDetailLayoutCallbacks}
 * before showDrawer, and reports download progress and completion of any file; only those of the
 * file shown change the drawer.
 */
public class FileDetailLayoutDrawerHelper implements FilePropUiListener, CheckInListener2, CheckOutListener, CheckInListener {

    /**
     * Result of the discard of a check-out that changed the file.
     */
    private static final int DISCARD_DONE = 123456789;

    @Inject
    private Context context;
    @Inject
    private AppSettings appSettings;
    /**
     * Despite its name, this FileStateChecker is only asked whether a file has a downloaded copy,
     * and that answer decides the badges and buttons.
     */
    @Inject
    private FileStateChecker downloadUtils;
    @Inject
    private DownloadManager downloadManager;
    @Inject
    private DownloadConflictResolver downloadConflictResolver;
    @Inject
    private FavoriteDao favoriteDao;
    @Inject
    private FavoriteDialogHelper favoriteDialogHelper;
    @Inject
    private DownloadAlertDialogHelper downloadAlertDialogHelper;
    /**
     * This CacheClearerImpl is passed as the touch callback to every dialog opened from the
     * drawer: the version dialog, the delete dialog and the favorite dialog.
     */
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;
    /**
     * Holds the live copies of files that are downloading or syncing. showDrawer reads from it,
     * and startDownload and the version dialog add to it.
     */
    @Inject
    private SharedContentEntityList sharedContentEntityList;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private FileDao fileDao;
    @Inject
    private ContentDbWrapper contentDbWrapper;
    @Inject
    private EventLogger eventLogger;
    @Inject
    private CheckInManager checkInManager;
    @Inject
    private CheckOutManager checkOutManager;

    /**
     * Full month name, two-digit day and four-digit year in the device locale.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());

    /**
     * Activity that hosts the dialogs, the sign-in flow and the file opening; resetDrawer can
     * close the drawer only when this is a NavigationDrawerActivity.
     */
    private Activity activityContext;
    private View fileDetailLayoutView;
    private FileDetailLayoutCallbacks fileDetailLayoutCallbacks;
    private ActivityResultHelper activityResultLauncher;
    /**
     * Non-null only while a property fetch started by openFile is running. The fetch callbacks and
     * cancelFileMetaDataFetch set it back to null.
     */
    private FetchFileProperty fetchFileProperty;
    /**
     * The version or delete dialog currently shown. dismissDialog is called before a new one is
     * assigned, so an older dialog is never left open.
     */
    private Dialog dialog;
    /**
     * Replaced by each callback that brings a newer copy of the same file, so the buttons always
     * act on the most recent state.
     */
    private RepoFile file;
    /**
     * Set when open was tapped and the file is downloading first; the file opens once its
     * download completes.
     */
    private boolean isOpenClicked;

    /**
     * Must be set before any button is tapped, because sign-in, opening, check-in, discard and the
     * dialogs all use it.
     */
    public void setActivityContext(Activity activityContext) {
        this.activityContext = activityContext;
    }

    /**
     * While this is null, every find returns null and every bind, setVisibility and setText call
     * does nothing.
     */
    public void setFileDetailLayoutView(View fileDetailLayoutView) {
        this.fileDetailLayoutView = fileDetailLayoutView;
    }

    /**
     * Optional: each use is guarded by a null check, and without it the content list is simply not
     * refreshed.
     */
    public void setFileDetailLayoutCallbacks(FileDetailLayoutCallbacks fileDetailLayoutCallbacks) {
        this.fileDetailLayoutCallbacks = fileDetailLayoutCallbacks;
    }

    /**
     * Used to start the sign-in of a repository that needs it before a file action.
     */
    public void setActivityResultLauncher(ActivityResultHelper activityResultLauncher) {
        // When this is null, needsSignIn always returns false, so actions go ahead without
        // launching sign-in.
        this.activityResultLauncher = activityResultLauncher;
    }

    /**
     * The file the drawer shows, null before the first showDrawer.
     */
    public RepoFile getFile() {
        // The drawer may hold the shared list's copy instead of the object passed to showDrawer,
        // so callers should read the file from here.
        return file;
    }

    /**
     * Shows the file in the drawer. The shared list's copy is preferred, as it carries the live
     * download and upload state.
     */
    public void showDrawer(RepoFile selectedFile) {
        // If the file is not found in the shared list, the selected object itself is shown.
        RepoFile sharedFile = sharedContentEntityList.getSharedContent(selectedFile, appSettings);
        file = sharedFile != null ? sharedFile : selectedFile;
        // Any open that was waiting for an earlier file's download is dropped, so that download
        // will not open anything when it completes.
        isOpenClicked = false;
        Logger.debug("[FileDetailLayoutDrawerHelper][showDrawer] " + file.getName());
        bindDetails();
        bindButtons();
        if (file.isUploadRunning() || file.isSyncPending()) {
            // For a pending check-in, the upload progress is shown from getDownloadRetries; for a
            // running download, from getDownloadProgress.
            setProgressVisible(file.isSyncPending() ? R.string.check_in_file_progress : R.string.downloading_file);
            setProgress(file.isSyncPending() ? file.getDownloadRetries() : file.getDownloadProgress());
        } else {
            setProgressInvisible();
        }
    }

    /**
     * Closes the file detail drawer if it is open and drops the work started from it: a running
     * property fetch and an open dialog.
     */
    public void resetDrawer() {
        // The fetch is cancelled first so its callbacks cannot show a version dialog after the
        // drawer has closed.
        cancelFileMetaDataFetch();
        dismissDialog();
        isOpenClicked = false;
        if (activityContext instanceof NavigationDrawerActivity) {
            NavigationDrawerActivity drawerActivity = (NavigationDrawerActivity) activityContext;
            // The drawer is closed only when it is open; otherwise nothing else happens.
            if (drawerActivity.getDrawerLayout() != null && drawerActivity.getFileDetailLayout() != null
                    && drawerActivity.getDrawerLayout().isDrawerOpen(drawerActivity.getFileDetailLayout())) {
                drawerActivity.getDrawerLayout().closeDrawer(drawerActivity.getFileDetailLayout());
            }
        }
    }

    /**
     * Safe to call when no fetch is running. Clearing the field lets openFile start a fresh fetch.
     */
    public void cancelFileMetaDataFetch() {
        if (fetchFileProperty != null) {
            fetchFileProperty.cancelFilePropertyFetch();
            fetchFileProperty = null;
        }
    }

    /**
     * Lets the screen drop a pending open, for example when it stops the download itself.
     */
    public void resetIsOpenClickedFlag() {
        isOpenClicked = false;
    }

    /**
     * Progress events for other files are ignored. The bar shows the reported file's own progress
     * value, and the download buttons are hidden even if bindButtons showed them.
     */
    public void updateDownloadProgress(RepoFile downloadingFile) {
        if (!isCurrentFile(downloadingFile)) {
            return;
        }
        setProgressVisible(R.string.downloading_file);
        setProgress(downloadingFile.getDownloadProgress());
        setVisibility(R.id.download_button, View.GONE);
        setVisibility(R.id.download_button_layout, View.GONE);
    }

    /**
     * Shows the downloaded file; if open was tapped for it, it is opened now.
     */
    public void setLayoutOnDownloadComplete(RepoFile downloadedFile) {
        if (!isCurrentFile(downloadedFile)) {
            return;
        }
        // The completed file replaces the current one, and its upload flag is cleared so
        // bindButtons treats the transfer as finished and shows the open and delete buttons.
        file = downloadedFile;
        file.setUploadRunning(false);
        setProgressInvisible();
        bindDetails();
        bindButtons();
        if (isOpenClicked) {
            // The flag is cleared before opening, so a second completion event for the same file
            // does not open it twice.
            isOpenClicked = false;
            openDownloadedFile(file);
        }
        if (fileDetailLayoutCallbacks != null) {
            fileDetailLayoutCallbacks.onPostExecute();
        }
    }

    /**
     * The inner views become INVISIBLE while their container becomes GONE. The bar is reset to
     * determinate at 0, so the next time it is shown it starts empty.
     */
    public void setProgressInvisible() {
        setVisibility(R.id.downloadProgressBar, View.INVISIBLE);
        setVisibility(R.id.downloadingTextView, View.INVISIBLE);
        setVisibility(R.id.cancel_action, View.INVISIBLE);
        setVisibility(R.id.progress_bar_layout, View.GONE);
        ProgressBar progressBar = find(R.id.downloadProgressBar);
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onFilePropUIUpdatePreExecute() {
        // The cancel control is hidden after setProgressVisible, which may have just shown it,
        // because a property fetch cannot be cancelled from this control.
        setProgressVisible(R.string.fetching_information);
        ProgressBar progressBar = find(R.id.downloadProgressBar);
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
        }
        setVisibility(R.id.cancel_action, View.INVISIBLE);
    }

    /**
     * A file still in sync opens; otherwise the user picks the copy on the device or the new
     * version, which is downloaded and then opened.
     */
    @Override
    public void onFilePropUIUpdateComplete(final RepoFile updatedFile) {
        // The fetch has ended, so the field is cleared and the progress is hidden even when the
        // drawer has since moved to another file.
        fetchFileProperty = null;
        setProgressInvisible();
        if (!isCurrentFile(updatedFile)) {
            return;
        }
        file = updatedFile;
        bindDetails();
        // For example, if the server still has the version that is on the device, the local copy
        // opens with no dialog.
        if (updatedFile.isSynced()) {
            openDownloadedFile(updatedFile);
            return;
        }
        setVisibility(R.id.new_version, View.VISIBLE);
        dismissDialog();
        dialog = downloadAlertDialogHelper.showDownloadAlertDialog(activityContext, updatedFile,
                restartTimerOnDialogTouchCallback, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        if (v.getId() == R.id.cancelBtn) {
                            // Choosing "open new" marks the file as synced in the shared list,
                            // then downloads it with isOpenClicked set, so
                            // setLayoutOnDownloadComplete opens it once the download finishes.
                            updatedFile.setSynced(true);
                            sharedContentEntityList.addSharedEntry(updatedFile);
                            isOpenClicked = true;
                            startDownload(updatedFile);
                        } else if (v.getId() == R.id.applyBtn) {
                            openDownloadedFile(updatedFile);
                        }
                    }
                });
    }

    /**
     * Without the properties the local copy is opened if there is one. 10101 and 1206 (fetch
     * cancelled, sign-in no longer valid) end quietly.
     */
    @Override
    public void onFilePropUIUpdateFailure(int errorStatus) {
        // The fetch is over whatever the error, so the field and the progress are cleared before
        // the error code is checked.
        fetchFileProperty = null;
        setProgressInvisible();
        isOpenClicked = false;
        if (errorStatus == 10101 || errorStatus == 1206 || file == null) {
            return;
        }
        // With any other error, a downloaded file still opens from its local copy; if there is no
        // local copy, a failure toast is shown instead.
        if (downloadUtils.isFileDownloaded(file)) {
            openDownloadedFile(file);
        } else {
            toastUtils.showToast(ContentUtils.getDisplayName(appSettings, file.getName()) + " "
                    + context.getString(R.string.file_download_failed));
        }
    }

    @Override
    public void onFavoriteLabelUpdate() {
        // The labels are read again from favoriteDao, so the drawer shows the groups as they are
        // stored after the change.
        bindFavoriteLabels();
        if (fileDetailLayoutCallbacks != null) {
            fileDetailLayoutCallbacks.refreshFavoriteBackGroundList();
        }
    }

    @Override
    public void onFavoriteGroupRemoved() {
        bindFavoriteLabels();
        if (fileDetailLayoutCallbacks != null) {
            fileDetailLayoutCallbacks.refreshBackGroundList();
        }
    }

    @Override
    public void checkOutRunning(int dialogMessage) {
        // dialogMessage is a string resource id. While the check-out runs, the bar is
        // indeterminate because no progress value is reported.
        setProgressVisible(dialogMessage);
        ProgressBar progressBar = find(R.id.downloadProgressBar);
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
        }
    }

    @Override
    public void checkOutSuccess(RepoFile checkedOutFile) {
        // The listener is added when check-out is tapped and removed here on success and in
        // checkOutFail on failure, so each tap registers it once.
        checkOutManager.removeListener(this);
        setProgressInvisible();
        toastUtils.showToast(context.getString(R.string.checkout_success, checkedOutFile.getName()));
        eventLogger.logInfo(context.getString(R.string.checkout_success, checkedOutFile.getFullPath2()),
                SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
        if (isCurrentFile(checkedOutFile)) {
            file = checkedOutFile;
            bindDetails();
            bindButtons();
        }
        // The list is refreshed even when the drawer now shows another file, because the
        // checked-out file's row changed either way.
        refreshList();
    }

    @Override
    public void checkOutFail(RepoFile failedFile, int errorCode) {
        checkOutManager.removeListener(this);
        setProgressInvisible();
        // Error code -1 shows the network message and 123 shows the locked-file message; every
        // failure is logged as an error, whichever toast appears.
        if (errorCode == -1) {
            toastUtils.showToast(context.getString(R.string.network_not_active));
        } else if (errorCode == 123) {
            toastUtils.showToast(context.getString(R.string.file_locked));
        } else {
            toastUtils.showToast(context.getString(R.string.checkout_failure, failedFile.getName()));
        }
        eventLogger.logError(context.getString(R.string.checkout_failure, failedFile.getFullPath2()),
                SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
    }

    @Override
    public void checkInProcessStarted(RepoFile checkInFile) {
        // Unlike checkInStarted, this only shows the progress and does not rebind the buttons.
        if (isCurrentFile(checkInFile)) {
            file = checkInFile;
            setProgressVisible(R.string.check_in_file_progress);
        }
    }

    @Override
    public void checkInStarted(RepoFile checkInFile) {
        // The buttons are rebound so that, with the sync now pending, download and open are hidden
        // and the delete and check-in buttons are disabled.
        if (isCurrentFile(checkInFile)) {
            file = checkInFile;
            setProgressVisible(R.string.check_in_file_progress);
            bindButtons();
        }
    }

    @Override
    public void updateProgress(RepoFile checkInFile) {
        if (isCurrentFile(checkInFile)) {
            setProgressVisible(R.string.check_in_file_progress);
            // Check-in progress is read from getDownloadRetries, the same value showDrawer uses
            // for a pending check-in.
            setProgress(checkInFile.getDownloadRetries());
        }
    }

    @Override
    public void checkInSuccess(RepoFile checkInFile) {
        // The listener added by the check-in tap is removed on success here and on failure in
        // checkInFail; both then take the same path.
        checkInManager.removeListener(this);
        onCheckInEnded(checkInFile);
    }

    @Override
    public void checkInFail(RepoFile checkInFile, int status) {
        checkInManager.removeListener(this);
        onCheckInEnded(checkInFile);
    }

    /**
     * After a check-in ends, whether it succeeded or failed, the drawer is rebound from the
     * reported file and the list is refreshed.
     */
    private void onCheckInEnded(RepoFile checkInFile) {
        if (isCurrentFile(checkInFile)) {
            file = checkInFile;
            setProgressInvisible();
            bindDetails();
            bindButtons();
        }
        refreshList();
    }

    /**
     * Name, type icon, size, dates, people, folder, repository, favorite groups and the badges
     * of the file.
     */
    private void bindDetails() {
        // Any callback can arrive before the view or the file is set; in that case nothing is
        // bound.
        if (fileDetailLayoutView == null || file == null) {
            return;
        }
        setText(R.id.file_detail_title, context.getString(R.string.details_page_title));
        setText(R.id.content_name, file.getName());
        ImageView typeIcon = find(R.id.content_type_icon);
        if (typeIcon != null) {
            typeIcon.setImageResource(ContentUtils.getTypeIconResource(AppUtils.getProviderName(file.getName())));
        }
        // Pending mandatory files have no size or dates yet, and Nextcloud gives no creation date.
        Long size = file.getSize2();
        // A null size is shown as empty text rather than passed to the formatter.
        setText(R.id.content_size, file.isPendingMandatory() || size == null ? "" : AppUtils.formatFileSize(size));
        setText(R.id.content_modified_time, file.isPendingMandatory() ? "" : formatter.format(file.getModifiedDate()));
        Repository repository = file.getRepository();
        boolean noCreationDate = file.isPendingMandatory()
                || (repository != null && repository.getType() == RepositoryType.NEXT_CLOUD);
        setText(R.id.content_created_time, noCreationDate ? "" : formatter.format(file.getCreationDate()));
        setText(R.id.created_by_value, file.getOwner());
        setText(R.id.owner_name, file.getOwner());
        setText(R.id.modified_by_value, file.getModifiedBy());
        setText(R.id.description, file.getDescription());
        // The folder is the path up to and including its last slash: "/Docs/a.txt" gives "/Docs/".
        String fullPath = file.getFullPath2();
        // A path without any slash gives lastIndexOf -1, so substring(0, 0) leaves the folder text
        // empty.
        setText(R.id.content_path_value, fullPath == null ? "" : fullPath.substring(0, fullPath.lastIndexOf("/") + 1));
        setText(R.id.repo_type_value, repository == null ? "" : AppUtils.getStatusText(context, repository));
        setVisibility(R.id.ivMandatoryFileIcon, file.isMandatory() ? View.VISIBLE : View.GONE);
        bindFavoriteLabels();

        boolean downloaded = downloadUtils.isFileDownloaded(file);
        // The checked-out symbol replaces the downloaded symbol, so at most one of the two is
        // visible.
        if (file.getLocalPath() != null && repository != null && !TextUtils.isEmpty(repository.getUsername())) {
            // A local checkout: this user's, or another user's when not checked out here.
            setVisibility(R.id.downloaded_symbol, View.GONE);
            setVisibility(R.id.checked_out_symbol, View.VISIBLE);
            ImageView badge = find(R.id.badge_checkout);
            TextView badgeText = find(R.id.badge_checkout_text);
            if (badge != null) {
                badge.setImageResource(file.isCheckedOut() ? R.drawable.checkout2_badge : R.drawable.checkout_other_user_badge);
            }
            if (badgeText != null) {
                badgeText.setTextColor(context.getResources().getColor(file.isCheckedOut() ? R.color.light_green : R.color.checkout_by_other));
            }
        } else {
            setVisibility(R.id.checked_out_symbol, View.GONE);
            setVisibility(R.id.downloaded_symbol, downloaded ? View.VISIBLE : View.GONE);
        }
        // INVISIBLE rather than GONE keeps the space of the new-version marker. The marker shows
        // only for a downloaded copy that is no longer in sync with the server.
        setVisibility(R.id.new_version, downloaded && !file.isSynced() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * If the favorites view is not a FavoriteLabel, nothing is set; if it is, its groups are
     * always read from favoriteDao.
     */
    private void bindFavoriteLabels() {
        if (fileDetailLayoutView == null || file == null) {
            return;
        }
        View favoritesTag = fileDetailLayoutView.findViewById(R.id.favorites_tag);
        if (favoritesTag instanceof FavoriteLabel) {
            ((FavoriteLabel) favoritesTag).setLabels(favoriteDao.getFavoriteGroupNamesOfContent(file));
        }
    }

    /**
     * Shows the buttons the file allows and sets their actions.
     */
    private void bindButtons() {
        // Also called on every update, so every click listener is set again each time the buttons
        // are bound.
        if (fileDetailLayoutView == null || file == null) {
            return;
        }
        boolean downloaded = downloadUtils.isFileDownloaded(file);
        boolean transferRunning = file.isUploadRunning() || file.isSyncPending();
        // Example: a file that is downloaded and idle shows open and delete but not download; a
        // file that is not downloaded and idle shows only download; while a transfer runs,
        // download and open are hidden and a downloaded file's delete is disabled.
        int downloadVisibility = !downloaded && !transferRunning ? View.VISIBLE : View.GONE;
        setVisibility(R.id.download_button, downloadVisibility);
        setVisibility(R.id.download_button_layout, downloadVisibility);
        setVisibility(R.id.open_button, downloaded && !transferRunning ? View.VISIBLE : View.GONE);
        // A mandatory file keeps its local copy, so its delete button stays but does nothing.
        setVisibility(R.id.delete_button, downloaded ? View.VISIBLE : View.GONE);
        setEnabled(R.id.delete_button, !file.isMandatory() && !transferRunning);

        Repository repository = file.getRepository();
        // New versions need a signed-in user and a repository restriction that allows uploads;
        // only SharePoint repositories get check-in, discard and check-out.
        boolean takesNewVersions = repository != null && !TextUtils.isEmpty(repository.getUsername())
                && repository.getRestrictions() != null && repository.getRestrictions().isAllowFileUpload();
        boolean isSharePoint = repository != null && (repository.getType() == RepositoryType.SHAREPOINT_ON_PREMISE
                || repository.getType() == RepositoryType.SHAREPOINT_ON_LINE);
        boolean versioning = takesNewVersions && isSharePoint;
        setVisibility(R.id.checkIn_button, versioning && file.isCheckedOut() ? View.VISIBLE : View.GONE);
        setVisibility(R.id.discard_button, versioning && file.isCheckedOut() ? View.VISIBLE : View.GONE);
        // Check-out is offered only for a downloaded file that is not checked out; check-in and
        // discard are offered only for a file that is checked out.
        setVisibility(R.id.checkout_button, versioning && !file.isCheckedOut() && downloaded ? View.VISIBLE : View.GONE);
        setEnabled(R.id.checkIn_button, downloaded && !transferRunning);
        setEnabled(R.id.discard_button, !transferRunning);

        setClick(R.id.detail_page_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDrawer();
            }
        });
        View.OnClickListener downloadListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If sign-in is launched instead, the tap does nothing more; the action is not
                // retried automatically.
                if (!needsSignIn(ContentAction.ACTION_DOWNLOAD)) {
                    downloadFile();
                }
            }
        };
        setClick(R.id.download_button, downloadListener);
        setClick(R.id.download_button_layout, downloadListener);
        setClick(R.id.open_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!needsSignIn(ContentAction.ACTION_OPEN_FILE)) {
                    openFile();
                }
            }
        });
        View.OnClickListener favoriteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchFavoriteListing();
            }
        };
        setClick(R.id.favorite_button, favoriteListener);
        setClick(R.id.detail_fav_layout, favoriteListener);
        setClick(R.id.delete_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        setClick(R.id.cancel_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTransfer();
            }
        });
        setClick(R.id.checkout_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!needsSignIn(ContentAction.ACTION_CHECKOUT)) {
                    // The helper registers as listener just before the request, so the manager's
                    // callbacks reach checkOutSuccess or checkOutFail.
                    checkOutManager.addListener(FileDetailLayoutDrawerHelper.this);
                    checkOutManager.checkOutFile(file);
                }
            }
        });
        setClick(R.id.checkIn_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!needsSignIn(ContentAction.ACTION_CHECK_IN)) {
                    checkInManager.addListener(FileDetailLayoutDrawerHelper.this);
                    // checkInManager reports back through both check-in listener interfaces, with
                    // onCheckInEnded clearing the progress at the end.
                    checkInManager.requestCheckIn(file, activityContext);
                }
            }
        });
        setClick(R.id.discard_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!needsSignIn(ContentAction.ACTION_DISCARD)) {
                    discardCheckOut();
                }
            }
        });
    }

    /**
     * A repository whose sign-in has ended is signed in again first; the user repeats the action
     * afterwards.
     */
    private boolean needsSignIn(ContentAction action) {
        // Reads the current file, so this must run only after showDrawer; the click listeners that
        // call it are bound only when a file is set.
        Repository repository = file.getRepository();
        if (repository != null && UrlUtils.isAuthenticationRequired(repository) && activityResultLauncher != null) {
            // The repository's service delegate receives the file and the action along with the
            // launcher.
            repository.getServiceDelegate().launchLogin(activityContext, file, action, activityResultLauncher);
            return true;
        }
        return false;
    }

    private void downloadFile() {
        // If the network does not allow the download, a file that already has a local copy is
        // opened instead; otherwise the tap does nothing.
        if (downloadConflictResolver.isDownloadAllowedOnNetwork(file, activityContext, false)) {
            startDownload(file);
        } else if (downloadUtils.isFileDownloaded(file)) {
            openDownloadedFile(file);
        }
    }

    private void startDownload(RepoFile downloadFile) {
        Logger.debug("[FileDetailLayoutDrawerHelper][startDownload] " + Uri.decode(downloadFile.getUri()));
        // The upload-running flag also marks a download in progress; bindButtons uses it to hide
        // the download and open buttons until the download completes.
        downloadFile.setUploadRunning(true);
        // Mandatory files started from here get priority over the background ones.
        if (downloadFile.isMandatory()) {
            downloadFile.setDownloadingPriority(true);
        }
        // The file is added to the shared list before it is queued, so a drawer opened during the
        // download finds the live copy.
        sharedContentEntityList.addEntry(downloadFile);
        downloadManager.enqueueDownload(downloadFile);
        setVisibility(R.id.download_button, View.GONE);
        setVisibility(R.id.download_button_layout, View.GONE);
        setVisibility(R.id.open_button, View.GONE);
        setProgressVisible(R.string.downloading_file);
        // The bar starts at 0 and then follows updateDownloadProgress.
        setProgress(0);
    }

    /**
     * A tap while a download for opening is running is ignored. With a network that allows
     * downloads the file's properties are fetched first, to find a newer version.
     */
    private void openFile() {
        // isOpenClicked stays set from the "open new" choice until the download completes or is
        // cancelled, so repeated taps do not start a second fetch.
        if (isOpenClicked) {
            return;
        }
        if (downloadConflictResolver.isDownloadAllowedOnNetwork(file, activityContext, true)) {
            cancelFileMetaDataFetch();
            // The fetch reports back through the FilePropUiListener methods of this class:
            // pre-execute, then either complete or failure.
            fetchFileProperty = new FetchFileProperty(this);
            fetchFileProperty.initiateFileMetaDataFetching(file);
        } else if (downloadUtils.isFileDownloaded(file)) {
            openDownloadedFile(file);
        }
    }

    private void openDownloadedFile(RepoFile openFile) {
        // The opener drives the drawer's progress through this listener: an indeterminate
        // "opening" state while it works, and cleared when it finishes or cannot open the file.
        NotificationListener notificationListener = new NotificationListener() {
            @Override
            public boolean showNotificationOnUi() {
                setProgressVisible(R.string.opening_dialog);
                ProgressBar progressBar = find(R.id.downloadProgressBar);
                if (progressBar != null) {
                    progressBar.setIndeterminate(true);
                }
                return true;
            }

            @Override
            public void dismissNotificationOnUi() {
                setProgressInvisible();
            }

            @Override
            public void fileCannotBeOpened() {
                setProgressInvisible();
                isOpenClicked = false;
            }
        };
        // Both exceptions are only logged; the user gets no message, and any opening progress
        // stays as the listener last left it.
        try {
            new OpenDownloadFileHelper(activityContext, openFile, notificationListener).openFile();
        } catch (InstantiationException e) {
            Logger.error("[FileDetailLayoutDrawerHelper][openDownloadedFile] Instantiation Exception raised", e);
        } catch (IllegalAccessException e) {
            Logger.error("[FileDetailLayoutDrawerHelper][openDownloadedFile] IllegalAccess Exception raised", e);
        }
    }

    /**
     * A pending check-in is taken off the queue; anything else running is a download.
     */
    private void cancelTransfer() {
        // A file in sync-pending state is removed from the check-in queue; otherwise the download
        // is cancelled.
        if (file.isSyncPending()) {
            checkInManager.cancelQueuedFile(file, true);
        } else {
            downloadManager.cancelDownload(file, true);
        }
        // Cleared so that a cancelled download for opening does not open the file if it still
        // completes.
        isOpenClicked = false;
    }

    private void launchFavoriteListing() {
        favoriteDialogHelper.setContext(activityContext);
        favoriteDialogHelper.setContentEntity(file);
        favoriteDialogHelper.setDialogTouchCallback(restartTimerOnDialogTouchCallback);
        favoriteDialogHelper.launchFavoriteListing();
        // The update callback is set after the listing is launched; label changes then reach
        // onFavoriteLabelUpdate and onFavoriteGroupRemoved.
        favoriteDialogHelper.setFavoriteUpdateControllerCallBack(this);
    }

    private void discardCheckOut() {
        new DiscardCheckOutButtonListener(activityContext, file, appSettings, new DiscardCheckoutUiListener() {
            @Override
            public void discardCheckoutUIUpdate(RepoFile discardedFile, int result) {
                // Any other result leaves the drawer as it was. On DISCARD_DONE, the local edit
                // state is reloaded into the current file before the drawer and the list are
                // redrawn.
                if (result != DISCARD_DONE) {
                    return;
                }
                fileDao.loadLocalEditState(file);
                bindDetails();
                bindButtons();
                refreshList();
            }
        }).onClick();
    }

    /**
     * Asks before deleting the downloaded and the edited copy of the file.
     */
    private void showDeleteDialog() {
        // The delete button is also visible for a mandatory file, where it is disabled; a tap on a
        // file with no local copy does nothing.
        if (!downloadUtils.isFileDownloaded(file)) {
            return;
        }
        dismissDialog();
        dialog = DeleteFileHelper.showDeleteDialog(activityContext, restartTimerOnDialogTouchCallback, new Runnable() {
            @Override
            public void run() {
                deleteLocalCopy();
            }
        });
    }

    /**
     * The file counts as not downloaded only once its downloaded copy is gone.
     */
    private void deleteLocalCopy() {
        if (!DeleteFileHelper.deleteLocalCopies(context, file, fileDao, contentDbWrapper)) {
            return;
        }
        // The sync state is updated only when the local copies are actually deleted; then the
        // event is logged, the toast is shown and the drawer is redrawn without the delete and
        // open buttons.
        fileDao.updateFileSyncState(file, true);
        eventLogger.logInfo(file.getFullPath2() + context.getString(R.string.event_file_deleted), SaveMode.SAVE_IN_DB);
        toastUtils.showToast(ContentUtils.getDisplayName(appSettings, file.getName()) + " "
                + context.getString(R.string.file_deleted));
        bindDetails();
        bindButtons();
        refreshList();
    }

    /**
     * Refreshes only the background list, not the favorites list that onFavoriteLabelUpdate
     * refreshes.
     */
    private void refreshList() {
        if (fileDetailLayoutCallbacks != null) {
            fileDetailLayoutCallbacks.refreshBackGroundList();
        }
    }

    /**
     * The field is cleared even when the dialog was already closed, so a stale reference is never
     * dismissed later.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * The same file: equal URI in the same repository.
     */
    private boolean isCurrentFile(RepoFile other) {
        // Null on either side counts as a different file, so callbacks that arrive before
        // showDrawer change nothing.
        return file != null && other != null && file.equals(other);
    }

    private void setProgressVisible(int statusText) {
        setVisibility(R.id.progress_bar_layout, View.VISIBLE);
        setVisibility(R.id.downloadProgressBar, View.VISIBLE);
        setVisibility(R.id.downloadingTextView, View.VISIBLE);
        setText(R.id.downloadingTextView, context.getString(statusText));
        // Mandatory files downloading in the background cannot be cancelled here.
        boolean cancellable = file != null && (file.isSyncPending() || !file.isMandatory() || file.isDownloadingPriority());
        setVisibility(R.id.cancel_action, cancellable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Setting a value also leaves the indeterminate mode used for fetching, opening and check-out.
     */
    private void setProgress(int progress) {
        ProgressBar progressBar = find(R.id.downloadProgressBar);
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Because of erasure, the cast is checked where the result is assigned, so asking for a type
     * the view is not throws ClassCastException there.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        return fileDetailLayoutView == null ? null : (T) fileDetailLayoutView.findViewById(id);
    }

    private void setVisibility(int id, int visibility) {
        View view = find(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * A disabled view is drawn at 40% opacity so it reads as unavailable while it stays visible.
     */
    private void setEnabled(int id, boolean enabled) {
        View view = find(id);
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    /**
     * Null text is shown as empty, and ids that are not TextViews are skipped.
     */
    private void setText(int id, String text) {
        View view = find(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text == null ? "" : text);
        }
    }

    /**
     * A missing view is skipped, so layouts without some of the buttons still bind.
     */
    private void setClick(int id, View.OnClickListener listener) {
        View view = find(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
