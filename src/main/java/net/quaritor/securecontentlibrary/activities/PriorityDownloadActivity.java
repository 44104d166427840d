/*
 * Shows a single repository file, downloads it at priority and opens it once a local copy is
 * ready. The file arrives as a serialized intent extra. The first onResume either fetches the
 * file's metadata, when a local copy exists, or starts a priority download; later resumes skip
 * this because onPause sets a flag. Download-manager callbacks are filtered by path
 * (case-insensitive) and repository id, then drive the progress bar, toasts and the final open. A
 * connectivity receiver toggles an offline banner, a local broadcast closes the screen when the
 * file's repository becomes unauthorized, and back or a failed open cancels the fetch and download
 * before finishing.
 */
package net.quaritor.securecontentlibrary.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.google.inject.Inject;

import java.io.File;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.ToastHelper;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.DownloadObserver;
import net.quaritor.securecontentlibrary.contracts.FilePropUiListener;
import net.quaritor.securecontentlibrary.contracts.NotificationListener;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.ui.DownloadAlertDialogHelper;
import net.quaritor.securecontentlibrary.ui.UiCommons;

/**
 * Activity that downloads a single file with priority and opens it once it is available.
 */
public class PriorityDownloadActivity extends BaseActivity implements View.OnClickListener, FilePropUiListener,
        DownloadObserver, NotificationListener {

    @Inject
    private DownloadAlertDialogHelper downloadAlertDialogHelper;
    @Inject
    private EventLogger eventLogger;
    @Inject
    private AppSettings appSettings;
    /**
     * Decides, through isDownloaded, whether a local copy exists. That choice picks between a
     * metadata fetch and a fresh download in onResume, and between opening and failing on errors.
     */
    @Inject
    private FileStateChecker downloadUtils;
    private LinearLayout newVersionLinearLayout;
    private TextView processName;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private SharedContentEntityList sharedContentEntityList;
    /**
     * Set in onPause, so only the first onResume starts the fetch or download; returning from
     * another screen does not restart it.
     */
    private boolean isFileTriedDownloadingAndOpening;
    @Inject
    private DownloadManager downloadManager;
    /**
     * The file this screen serves, read from the intent in onCreate. Every download callback is
     * compared against its path and repository id.
     */
    private RepoFile downloadFile;
    private ProgressBar downloadProgressBar;
    private TextView txtDownloadPercentage;
    private Dialog downloadDialog;
    /**
     * Stays null until startFetchFilePropertyProcess runs, which is why cancelFileMetaDataFetch
     * checks for null.
     */
    private FetchFileProperty fetchFileProperty;
    // register to be notified when connectivity status changes
    private NetworkChangeReceiver connectivityReceiver;

    /**
     * Passed to the dialog helper as the callback for touches on the version-choice dialog.
     */
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;

    /**
     * Enabled from construction. The order is cancel the metadata fetch, then cancel the priority
     * download, then finish. The back icon and fileCannotBeOpened also route through here.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            cancelFileMetaDataFetch();
            cancelPriorityDownload();
            finish();
        }
    };

    // closes the screen when the repository of the current file becomes unauthorized
    private BroadcastReceiver repoUnAuthorizedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("[PriorityDownloadActivity][repoUnAuthorizedReceiver] onReceive action :" + action);
            if ("net.quaritor.securecontentlibrary.on_repo_unauthorized".equals(action)) {
                try {
                    Repository repository = (Repository) intent.getSerializableExtra("contentParcelKey");
                    // Closes only when the unauthorized repository has the same id as the current
                    // file's repository; broadcasts about other repositories are ignored.
                    if (repository != null && downloadFile != null
                            && downloadFile.getRepository().getId().equals(repository.getId())) {
                        PriorityDownloadActivity.this.finish();
                    }
                } catch (Exception e) {
                    Logger.error("Exception in [repoUnAuthorizedReceiver][PriorityDownloadActivity] " + e);
                }
            }
        }
    };

    private void cancelFileMetaDataFetch() {
        if (fetchFileProperty != null) {
            fetchFileProperty.cancelFilePropertyFetch();
        }
    }

    private void cancelPriorityDownload() {
        downloadManager.cancelPriorityDownload(downloadFile);
    }

    private void dismissAndHideDownloadProgressBar() {
        downloadProgressBar.setIndeterminate(false);
        downloadProgressBar.setVisibility(View.INVISIBLE);
        processName.setVisibility(View.INVISIBLE);
    }

    private void dismissDownloadDialog() {
        downloadDialog.dismiss();
    }

    private int getFileIconResourceId() {
        // Picks the icon from the file's extension, so a file named "report.pdf" gets whatever
        // icon ContentUtils maps to "pdf".
        return ContentUtils.getIconForExtension(AppUtils.getFileExtension(downloadFile.getName()));
    }

    private void initializeViews() {
        ImageView downloadFileImageView = findViewById(R.id.download_file_icon);
        downloadFileImageView.setImageResource(getFileIconResourceId());
        newVersionLinearLayout = findViewById(R.id.new_version_linear_layout);
        TextView downloadFileNameTextView = findViewById(R.id.file_name);
        downloadFileNameTextView.setText(downloadFile.getName());
        downloadProgressBar = findViewById(R.id.download_Progress_Bar);
        txtDownloadPercentage = findViewById(R.id.txtDownloadPercentage);
        // The percentage text is made visible only under this feature flag. setDownloadPercentage
        // checks the same flag, so without it the text is neither shown nor updated.
        if (appSettings.isFeatureEnabled("HAI-9999")) {
            txtDownloadPercentage.setVisibility(View.VISIBLE);
        }
        int downloadColor = getResources().getColor(R.color.light_green);
        // A single empty state set matches every view state, so the light green tint applies to
        // the bar in all states.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        downloadColor
                });
        downloadProgressBar.setIndeterminateTintList(colorStateList);
        downloadProgressBar.setProgressTintList(colorStateList);
        // processName is bound last. Progress, failure and notification methods all use it, so
        // they rely on initializeViews having run in onCreate.
        processName = findViewById(R.id.process_name_update);
    }

    private void onFileDownloadCancelled(RepoFile downloadedFile) {
        Logger.debug("[PriorityDownloadActivity][onDownloadCompleteOrFailure] FILE_DOWNLOAD_CANCELLED ");
        ToastHelper.show(toastUtils, ContentUtils.getDisplayName(appSettings, downloadedFile.getName()) + " " +
                getString(R.string.file_download_canceled));
        downloadProgressBar.setVisibility(View.INVISIBLE);
    }

    private void onFileDownloadComplete(RepoFile downloadedFile) {
        toastUtils.showToast(ContentUtils.getDisplayName(appSettings, downloadedFile.getName())
                + " " + getString(R.string.file_download_complete));
        downloadProgressBar.setVisibility(View.INVISIBLE);
        // A completed download is the new version, so any "new version" banner shown earlier is
        // removed before opening.
        if (newVersionLinearLayout.getVisibility() == View.VISIBLE) {
            newVersionLinearLayout.setVisibility(View.GONE);
        }
        openDownloadedFile(downloadedFile);
    }

    private void onFileDownloadFailed() {
        if (processName.getVisibility() == View.VISIBLE) {
            processName.setVisibility(View.INVISIBLE);
        }
        downloadProgressBar.setVisibility(View.INVISIBLE);
        showFailToastMessage();
    }

    private void onFileTypeNotSupported() {
        downloadProgressBar.setVisibility(View.INVISIBLE);
    }

    private void openDownloadedFile(RepoFile downloadedFile) {
        // finish is requested before opening; the helper still receives this activity as both
        // context and listener, and the screen closes once the file is handed off.
        finish();
        OpenDownloadFileHelper openDownloadFile =
                new OpenDownloadFileHelper(this, downloadedFile, this);
        try {
            // Instantiation or access failures while opening are only logged; the activity has
            // already been asked to finish.
            openDownloadFile.openFile();
        } catch (InstantiationException e) {
            Logger.errorWithCause("[PriorityDownloadActivity][openDownloadedFile]" +
                    "Instantiation Exception raised", e);
        } catch (IllegalAccessException e) {
            Logger.errorWithCause("[PriorityDownloadActivity][openDownloadedFile]" +
                    "IllegalAccess Exception raised", e);
        }
    }

    private void openOrStartDownloadNewFile(RepoFile updatedFile) {
        // A synced file is opened directly. Otherwise a newer version exists, so the banner is
        // shown and the user chooses between the local copy and a download.
        if (updatedFile.isSynced()) {
            openDownloadedFile(updatedFile);
        } else {
            showNewVersionNotification();
            showDownloadAlertDialog(updatedFile);
        }
    }

    private void registerFileUpdateCallbacks() {
        downloadManager.addListener(this);
    }

    private void registerReceiver() {
        connectivityReceiver = new NetworkChangeReceiver();
        IntentFilter connectionIntentFilter = new IntentFilter();
        connectionIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectionIntentFilter);
    }

    private void registerRepoUnAuthorizedReceiver() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(
                repoUnAuthorizedReceiver,
                new IntentFilter("net.quaritor.securecontentlibrary.on_repo_unauthorized"));
    }

    private void setActionBar() {
        @SuppressLint("InflateParams")
        View customView = LayoutInflater.from(this).inflate(R.layout.action_bar_settings, null);
        ImageView backIcon = customView.findViewById(R.id.back_icon);
        TextView title = customView.findViewById(R.id.title_text);
        getActionBar().setCustomView(customView);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        backIcon.setOnClickListener(this);
        title.setText(downloadFile.getName());
    }

    private void setDownloadPercentage(RepoFile updatedFile) {
        if (appSettings.isFeatureEnabled("HAI-9999")) {
            txtDownloadPercentage.setText(updatedFile.getDownloadProgress() + "%");
        }
    }

    private void showDownloadAlertDialog(RepoFile updatedFile) {
        Logger.debug("[FileDetailActivity][showDownloadAlertDialog] multiple versions of files found :"
                + updatedFile);
        downloadDialog = downloadAlertDialogHelper.showDownloadAlertDialog(this, updatedFile, restartTimerOnDialogTouchCallback,
                new DownloadDialogButtonListener(updatedFile));
        // Not cancelable, so the dialog closes only through one of its buttons, each of which
        // dismisses it itself.
        downloadDialog.setCancelable(false);
    }

    private void showFailToastMessage() {
        toastUtils.showToast(ContentUtils.getDisplayName(appSettings, downloadFile.getName()) + " " +
                getString(R.string.file_download_failed));
        // Failure ends the screen right after the toast.
        finish();
    }

    private void showNewVersionNotification() {
        if (newVersionLinearLayout.getVisibility() == View.GONE) {
            newVersionLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void startDownloadOfFile(final RepoFile repoFile) {
        Logger.debug(
                "[PriorityDownloadActivity][startDownloadOfFile] : file clicked, downloading file " +
                        Uri.decode(repoFile.getPath()));
        updateProgressBarOnDownloading();
        // Marks the file as a priority download before handing it to the manager. A synced file,
        // such as one chosen through the new-version dialog, also gets its upload-running flag
        // set.
        repoFile.setDownloadingPriority(true);
        if (repoFile.isSynced()) {
            repoFile.setUploadRunning(true);
        }
        downloadManager.startPriorityDownload(repoFile);
    }

    private void startFetchFilePropertyProcess() {
        fetchFileProperty = new FetchFileProperty(this);
        fetchFileProperty.initiateFileMetaDataFetching(downloadFile);
    }

    private void unRegisterFileUpdateCallbacks() {
        downloadManager.removeListener(this);
    }

    private void unRegisterRepoUnAuthorizedReceiver() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(repoUnAuthorizedReceiver);
    }

    private void updatePreviousFileStatus(RepoFile downloadedFile) {
        String previousFilePath =
                ContentUtils.getLocalFilePath(this, downloadedFile);
        File previousFile = new File(previousFilePath);
        // Runs after a cancelled download. If a local copy is still on disk, the file is marked
        // DOWNLOADED and unsynced and passed back to the manager's retryDownload.
        if (previousFile.exists()) {
            downloadedFile.setDownloadState(DownloadStatus.DOWNLOADED);
            downloadedFile.setSynced(false);
            downloadManager.retryDownload(downloadedFile);
        }
    }

    private void updateProgressBarOnDownloading() {
        processName.setText(getString(R.string.downloading_file));
    }

    @Override
    public void dismissNotificationOnUi() {
    }

    @Override
    public void fileCannotBeOpened() {
        // Treated the same as back: pending fetch and download are cancelled and the screen
        // finishes.
        onBackPressedCallback.handleOnBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            onBackPressedCallback.handleOnBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before anything touches the injected fields, including onResume,
        // which follows onCreate.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_ACTION_BAR);
        UiCommons.showPocView(this);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        setContentView(R.layout.priority_download_layout);

        // The file is deserialized from the same extra key the unauthorized broadcast uses for its
        // repository.
        downloadFile = (RepoFile) getIntent().getSerializableExtra("contentParcelKey");
        if (downloadFile == null) {
            Logger.debug("PriorityDownloadActivity][onCreate] " +
                    "download file null from shared list for : " + downloadFile);
        }
        initializeViews();
        setActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterRepoUnAuthorizedReceiver();
    }

    @Override
    public void onDownloadCompleteOrFailure(int status,
                                            RepoFile downloadedFile) {
        // The download manager reports for every file, so only callbacks whose path matches
        // case-insensitively and whose repository id is equal are handled.
        if (downloadedFile.getPath().equalsIgnoreCase(downloadFile.getPath())
                && downloadedFile.getRepository().getId()
                .equals(downloadFile.getRepository().getId())) {
            // Status 1201 opens the file, 1202 handles a cancel and then re-checks the local copy,
            // 1203 fails and finishes, and 502 shows a connection toast. Any other status is
            // ignored except for the percentage update below.
            switch (status) {
                case 1201:
                    onFileDownloadComplete(downloadedFile);
                    break;
                case 1202:
                    onFileDownloadCancelled(downloadedFile);
                    updatePreviousFileStatus(downloadedFile);
                    break;
                case 1203:
                    onFileDownloadFailed();
                    break;
                case 502:
                    toastUtils.showToast(getString(R.string.connection_issue));
                    break;
                default:
                    break;
            }
            // Runs for every matching status, so the percentage text reflects the last reported
            // progress even after a failure.
            setDownloadPercentage(downloadedFile);
        }
    }

    @Override
    public void onFilePropUIUpdateComplete(RepoFile updatedFile) {
        downloadProgressBar.setIndeterminate(false);
        // The shared list is refreshed with the fetched metadata before deciding whether to open
        // or download.
        sharedContentEntityList.updateEntity(updatedFile);
        // The check is made on the original downloadFile. The fetched updatedFile decides whether
        // the local copy is current.
        if (downloadUtils.isDownloaded(downloadFile)) {
            openOrStartDownloadNewFile(updatedFile);
        } else {
            startDownloadOfFile(updatedFile);
        }
    }

    @Override
    public void onFilePropUIUpdateFailure(int error) {
        // error codes 10101 and 1206 are ignored here
        if (error != 10101 &&
                error != 1206) {
            dismissAndHideDownloadProgressBar();
            if (downloadUtils.isDownloaded(downloadFile)) {
                openDownloadedFile(downloadFile);
            } else {
                showFailToastMessage();
            }
        }
    }

    @Override
    public void onFilePropUIUpdatePreExecute() {
        // The indeterminate spinner covers the metadata fetch. onFilePropUIUpdateComplete switches
        // it back to determinate progress.
        downloadProgressBar.setIndeterminate(true);
        processName.setText(getString(R.string.fetching_information));
    }

    @Override
    public void onFileTypeNotSupportedCallBack(RepoFile updatedFile) {
        onFileTypeNotSupported();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listener and connectivity receiver are unregistered here and registered again in
        // onResume, so the two calls must stay paired.
        isFileTriedDownloadingAndOpening = true;
        unRegisterFileUpdateCallbacks();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
        registerFileUpdateCallbacks();
        // The first resume fetches metadata when a local copy exists, to check for a newer
        // version, and otherwise downloads straight away.
        if (!isFileTriedDownloadingAndOpening) {
            if (downloadUtils.isDownloaded(downloadFile)) {
                startFetchFilePropertyProcess();
            } else {
                startDownloadOfFile(downloadFile);
            }
        }
        // Unregistering before registering leaves exactly one local-broadcast registration however
        // many times the activity resumes.
        unRegisterRepoUnAuthorizedReceiver();
        registerRepoUnAuthorizedReceiver();
    }

    @Override
    public boolean showNotificationOnUi() {
        // Shows an indeterminate spinner with the "opening" text and returns true.
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setIndeterminate(true);
        processName.setText(getString(R.string.opening_dialog));
        return true;
    }

    @Override
    public void update(final Object updatedFileInfo) {
        RepoFile updatedFile = (RepoFile) updatedFileInfo;
        // Same path and repository filter as onDownloadCompleteOrFailure. Matching progress drives
        // both the bar and the optional percentage text.
        if (updatedFile.getPath().equalsIgnoreCase(downloadFile.getPath()) && updatedFile.getRepository().getId()
                .equals(downloadFile.getRepository().getId())) {
            int downloadProgress = updatedFile.getDownloadProgress();
            downloadProgressBar.setProgress(downloadProgress);
            setDownloadPercentage(updatedFile);
        }
    }

    /**
     * A new instance is created on every onResume. Because it is not built by the injector, it
     * injects its own members on each broadcast before use.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Inject
        private NetworkUtils networkUtils;

        @Override
        public void onReceive(Context context, Intent intent) {
            AppBootstrapper.getInstance().getInjector().injectMembers(this);
            // As an inner class it finds the offline banner in the enclosing activity's layout,
            // hiding it when the network is available and showing it otherwise.
            LinearLayout linearLayout = findViewById(R.id.offline_layout_on_priority_ui);
            if (networkUtils.isNetworkAvailable()) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the file the dialog was shown for, so each button acts on that version, not on
     * downloadFile.
     */
    private class DownloadDialogButtonListener implements View.OnClickListener {

        private final RepoFile updatedFile;

        public DownloadDialogButtonListener(RepoFile updatedFile) {
            this.updatedFile = updatedFile;
        }

        private void onOpenExistingFileClicked() {
            Logger.debug("[PriorityDownloadActivity][DownloadDialogButtonListener][onOpenExistingFileClicked] : file clicked, opening file " +
                    Uri.decode(updatedFile.getPath()));
            dismissDownloadDialog();
            openDownloadedFile(updatedFile);
        }

        private void onOpenNewFileClicked() {
            Logger.debug("[PriorityDownloadActivity][DownloadDialogButtonListener][onOpenNewFileClicked] : file clicked, downloading file " +
                    Uri.decode(updatedFile.getPath()));
            dismissDownloadDialog();
            // Marking the file synced before downloading means startDownloadOfFile also sets its
            // upload-running flag.
            updatedFile.setSynced(true);
            startDownloadOfFile(updatedFile);
        }

        @Override
        public void onClick(View v) {
            // The cancel button downloads the newer version, while the apply button opens the
            // existing local copy.
            switch (v.getId()) {
                case R.id.cancelBtn:
                    onOpenNewFileClicked();
                    break;
                case R.id.applyBtn:
                    onOpenExistingFileClicked();
                    break;
                default:
                    break;
            }
        }
    }
}
