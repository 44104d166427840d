/*
 * Shows the details of one repository file (name, parent path, size, dates, version, favorite
 * labels and download/check-out badges) and offers its actions: download or open, delete,
 * favorite, check-out, check-in, discard and upload. The shown file lives in the field
 * fileContent. Download, check-in, file push and content-update callbacks replace fileContent when
 * the event belongs to this file, then redraw the screen from it. The action buttons are bound in
 * initializeDetailButtons: inline in the fileMenu view on tablets, and inside a bottom sheet on
 * phones. When a repository needs authentication, a confirm dialog starts
 * GenericRepoAuthenticationHelper. Its result comes back through handleOnActivityResult into
 * cloudRepoAuthenticationCallback, which updates the repository and runs a pending download or
 * discard again. Manager listeners are added in onResume and removed in onPause, so events reach
 * the screen only while it is in the foreground.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import exceptions.DbOperationException;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.authentication.OneDriveAuthenticationHelper;
import net.quaritor.securecontentlibrary.authentication.SharePointOnlineAuthenticationHelper;
import net.quaritor.securecontentlibrary.authentication.repo_login.GenericRepoAuthenticationHelper;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.DownloadConflictResolver;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.ToastHelper;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.contracts.CheckInListener2;
import net.quaritor.securecontentlibrary.contracts.CheckOutListener;
import net.quaritor.securecontentlibrary.contracts.DiscardCheckoutUiListener;
import net.quaritor.securecontentlibrary.contracts.DownloadObserver;
import net.quaritor.securecontentlibrary.contracts.FilePropUiListener;
import net.quaritor.securecontentlibrary.contracts.NotificationListener;
import net.quaritor.securecontentlibrary.managers.FavoriteManager;
import net.quaritor.securecontentlibrary.managers.CheckOutManager;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.OneDrivePersonalLoginManager;
import net.quaritor.securecontentlibrary.managers.FilePush.FilePushManager;
import net.quaritor.securecontentlibrary.managers.checkin.CheckInManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentUpdationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentAction;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;
import net.quaritor.securecontentlibrary.ui.BottomSheetDialog;
import net.quaritor.securecontentlibrary.ui.DownloadAlertDialogHelper;
import net.quaritor.securecontentlibrary.ui.FavoriteDialogHelper;
import net.quaritor.securecontentlibrary.ui.UiCommons;
import app.remote.model.Repository;

/**
 * Implements the listener contracts so that the managers, the property fetcher, the favorite
 * helper and the discard helper can all report back to this one instance, which is what
 * registerFileUpdateCallbacks and the check-out and check-in paths pass to them.
 */
public class FileDetailActivityFileVersioning extends BaseActivity implements CheckInListener2, View.OnClickListener, DownloadObserver, FilePropUiListener,
        NotificationListener, callbacks.FilePropertyListener, CheckOutListener, net.quaritor.securecontentlibrary.contracts.CheckInListener,
        listeners.ContentUploadListener2 {

    /**
     * Menu icon for phones. It is hidden on tablets, and on phones it opens the bottom sheet. It
     * is also passed to BottomSheetDialog.setContentView as an ImageView, so the layout must
     * declare it as one.
     */
    private View menu_button;
    /**
     * Passed to every AppCustomDialog and to the favorite and download dialog helpers built here.
     */
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;
    private ImageView downloadView;
    private ImageView cancelView;
    /**
     * Shared by the created, modified and edited-time displays: full month name, two-digit day and
     * four-digit year, in the device's default locale.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
    private TextView contentModifiedTime;
    private Dialog deleteFileDialog;
    private TextView tvFileVersion;
    private LinearLayoutCompat llVersionComponent;
    private View viewDivider;
    private OneDriveAuthenticationHelper oneDriveAuthenticationHelper;
    private SharePointOnlineAuthenticationHelper sharePointOnlineAuthenticationHelper;
    private GenericRepoAuthenticationHelper genericRepoAuthenticationHelper;
    private ImageView ivEditIcon;
    /**
     * Created at the end of onCreate and handed to startAuthentication. Its callback forwards
     * results to handleOnActivityResult.
     */
    private activityresult.ActivityResultHelper activityResultLauncher;
    @Inject
    private net.quaritor.securecontentlibrary.repository.storage.FileDao fileDao;
    @Inject
    private net.quaritor.securecontentlibrary.repository.storage.FolderDao folderDao;
    @Inject
    private ContentUpdationManager contentUpdationManager;
    @Inject
    private OneDrivePersonalLoginManager oneDrivePersonalLoginManager;
    @Inject
    private Context context;

    /**
     * The file being shown. onFileDownloadComplete, onFilePropUIUpdateComplete, the check-out
     * callbacks, updateUi and contentUploadStarted all replace it, so later clicks and redraws act
     * on the newest entity.
     */
    private RepoFile fileContent;
    @Inject
    private ApplicationState applicationState;
    /**
     * Built lazily by showLoadingProgress() and set back to null in dismissProgressLoading, so
     * each new show after a dismiss gets a fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt on every showLoadingProgress(RepoFile) call; only the most recent dialog is held
     * here.
     */
    private Dialog loadingDialog;
    @Inject
    private AppSettings appSettings;
    @Inject
    private ContentDbWrapper contentDBWrapper;
    private TextView downloadingTextView;

    /**
     * Chooses between the inline action menu (tablet) and the bottom sheet (phone), and whether
     * the menu icon is shown.
     */
    private boolean isTablet;
    /**
     * Bound to the main looper in createHandler, so delete results are drawn on the UI thread.
     */
    private Handler handler;

    /**
     * Handler Id for delete operation
     */
    private static final int HANDLER_MSG_DELETE_FILE = 17;

    /**
     * A new instance is registered in every onResume and unregistered in onPause.
     */
    private Receiver receiver;
    /**
     * Its isDownloaded result decides, across the screen, whether open or download is offered and
     * whether delete, check-in and checkout are available.
     */
    @Inject
    private FileStateChecker downloadUtils;
    @Inject
    private NetworkUtils networkUtils;
    private ProgressBar progressBar;
    @Inject
    private DownloadConflictResolver downloadConflictResolutionUtils;
    /**
     * Badge shown when the file is not synced. It is hidden again when a download completes, when
     * the file is deleted, or when the new-version dialog's cancel button is used.
     */
    private LinearLayout newVersion;
    @Inject
    private RepositoryDao repositoryDao;
    @Inject
    private FilePushManager filePushManager;
    /**
     * Badge shown for a plain downloaded file. checkoutCheckUpdate swaps it for checkedOutCheck
     * whenever the file has a local path.
     */
    private LinearLayout downloadCheck;
    private LinearLayout checkedOutCheck;
    /**
     * The action buttons from here on are assigned only in initializeDetailButtons, so they stay
     * null until initViews has run.
     */
    private View openButton;
    private View favoriteButton;
    private TextView contentSize;
    @Inject
    private DownloadManager downloadManager;
    @Inject
    private FavoriteManager favoriteManager;
    @Inject
    private SharedContentEntityList sharedContentEntityList;
    @Inject
    private FavoriteDialogHelper favoriteDialogHelper;
    private View downloadButton;
    private View deleteButton;
    private View uploadButton;
    private View discardButton;
    private View checkoutButton;
    @Inject
    private CheckOutManager checkOutManager;
    private View checkInButton;
    @Inject
    private CheckInManager checkInManager;
    @Inject
    private ToastUtils toastUtils;
    /**
     * Built once by showCheckoutLoadingProgress and reused; only its text changes between shows.
     */
    private Dialog dialogCheckOut;
    @Inject
    private DownloadAlertDialogHelper downloadAlertDialogHelper;
    /**
     * Returned by downloadAlertDialogHelper and dismissed by either button of
     * DownloadDialogButtonListener.
     */
    private Dialog downloadDialog;
    @Inject
    private EventLogger eventLogger;
    private TextView txtDownloadPercentage;
    /**
     * The bottom-sheet menu view is inflated once and reused for every new BottomSheetDialog.
     */
    private View bottomSheetMenu;
    private BottomSheetDialog bottomSheetDialog;
    private RelativeLayout detailLayout;

    /**
     * Finishes an authentication and resumes the action that needed it.
     */
    private cloudauth.CloudAuthCallback cloudRepoAuthenticationCallback = new cloudauth.CloudAuthCallback() {
        @Override
        public void onSuccess(ContentEntity contentEntity, String authorizationCode, String accessToken, ContentAction actionType) {
            try {
                Repository repository = contentEntity.getRepository();
                // A non-null authorization code stores new tokens on the repository. The request
                // codes 2001 to 2003 call this with null codes, and then the repository is read
                // again from the database by id.
                if (authorizationCode != null) {
                    repository = repositoryDao.updateRepositoryAccessToken(repository, authorizationCode, accessToken);
                } else {
                    repository = folderDao.getRepository(repository.getId());
                }
                contentEntity.setRepository(repository);
                // The loading dialog closes before the resumed action, because a download or
                // discard may open its own progress UI.
                dismissProgressLoading();
                switch (actionType) {
                    case ACTION_DOWNLOAD: {
                        downloadFile((RepoFile) contentEntity);
                        break;
                    }
                    // Discard runs on the activity's fileContent field, not on the entity passed
                    // in.
                    case ACTION_DISCARD: {
                        discard(fileContent);
                        break;
                    }
                    // ACTION_CHECKOUT and ACTION_CHECK_IN reach this branch, so after
                    // authentication they are not started again here.
                    default:
                        break;
                }
            } catch (InterruptedException e) {
                Logger.logError("[ContentListActivity]onSuccess InterruptedException: " + e.getMessage());
                dismissProgressLoading();
            } catch (DbOperationException e) {
                Logger.logError("[ContentListActivity]onSuccess DBOperationException: " + e.getMessage());
                dismissProgressLoading();
            }
        }

        @Override
        public void onFailure(Repository repository, int errorCode) {
            // A failed login only closes the loader; no message is shown from here.
            dismissProgressLoading();
        }
    };

    /**
     * Local broadcast receiver that closes this screen when the repository named in the broadcast
     * is the one holding the shown file, compared by repository id.
     */
    private BroadcastReceiver repoUnAuthorizedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.logDebug("[FileDetailActivityFileVersioning][repoUnAuthorizedReceiver] onReceive action :" + action);
            if ("net.quaritor.securecontentlibrary.on_repo_unauthorized".equals(action)) {
                try {
                    Repository repository = (Repository) intent.getSerializableExtra("contentParcelKey");
                    // Skips broadcasts with no repository extra and screens where no file has been
                    // set yet.
                    if (repository != null && fileContent != null) {
                        if (fileContent.getRepository().getId().equals(repository.getId())) {
                            finish();
                        }
                    }
                } catch (Exception e) {
                    Logger.logError("Exception in [repoUnAuthorizedReceiver][FileDetailActivityFileVersioning] " + e);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBootstrapper.getComponent().getInjector().injectMembers(this);
        isTablet = UiCommons.isTablet(context);
        AppUtils.redirectToSplash(this, this, applicationState);
        // An Android window feature must be requested before setContentView adds content,
        // otherwise the framework throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.content_property_layout_file_versioning);
        // This local variable shadows the field, so the next lines can choose between the intent
        // copy and the shared entry.
        RepoFile fileContent = (RepoFile) getIntent().getSerializableExtra("contentParcelKey");
        // Takes the entry held in sharedContentEntityList when there is one, and falls back to the
        // deserialized intent copy when the list returns null.
        this.fileContent = sharedContentEntityList.getSharedContent(fileContent, appSettings);
        if (this.fileContent == null) {
            this.fileContent = fileContent;
        }
        setActionBar();
        initViews();
        addNewVersionView();

        createHandler();
        initLayoutAndAssignInitialValues();
        initializeTags();
        setFileVersionButtons();
        // Reopening the screen while the file is flagged as running shows the progress state at
        // once, without waiting for the next callback.
        setFilePushCallbackListener(this.fileContent);
        // The callback receives (data, resultCode, requestCode) and passes them on in the order
        // (requestCode, resultCode, data) that handleOnActivityResult expects.
        activityResultLauncher = new activityresult.ActivityResultHelper(FileDetailActivityFileVersioning.this, new net.quaritor.securecontentlibrary.common.ActivityResultCallback() {
            @Override
            public void handleOnActivityResult(@Nullable Intent data, int resultCode, int requestCode) {
                FileDetailActivityFileVersioning.this.handleOnActivityResult(requestCode, resultCode, data);
            }
        });
    }

    private void setFilePushCallbackListener(RepoFile fileContent) {
        RepoFile repoFile = sharedContentEntityList.getSharedContent(fileContent, appSettings);
        // As in onCreate, a file the list does not hold (opened from favorites or edited files)
        // is taken as given.
        if (repoFile == null) {
            repoFile = fileContent;
        }
        // initializeUI checks the url and repository id against fileContent, then shows the
        // downloading progress and sets the running flag.
        if (repoFile.isUploadRunning()) {
            initializeUI(repoFile);
        }
    }

    /**
     * Finds the badge and progress views and binds the action buttons. On phones the bottom sheet
     * is built here without being shown, so its buttons exist before any other method touches
     * them. addDownloadImageView runs last because it needs downloadButton and openButton.
     */
    private void initViews() {
        newVersion = (LinearLayout) findViewById(R.id.new_version);
        downloadCheck = (LinearLayout) findViewById(R.id.downloaded_symbol);
        checkedOutCheck = (LinearLayout) findViewById(R.id.checked_out_symbol);
        menu_button = findViewById(R.id.menu_icon);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        cancelView = (ImageView) findViewById(R.id.cancel_action);
        downloadingTextView = (TextView) findViewById(R.id.downloadingTextView);
        if (isTablet) {
            initializeDetailButtons(findViewById(R.id.fileMenu));
        } else {
            prepareBottomSheetDialog(false);
        }
        addDownloadImageView();
    }

    /**
     * Replaces the default action bar with a custom view holding a title and a back icon; clicks
     * on the back icon arrive at onClick in the back_icon case.
     */
    private void setActionBar() {
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.action_bar_settings, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
        ImageView backImageView = (ImageView) mCustomView.findViewById(R.id.back_icon);
        mTitleTextView.setText(R.string.details_page_title);
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the window has no action bar; then the custom view and
        // the back listener are not installed.
        if (actionBar != null) {
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
            // setDisplayOptions with one flag replaces all display options, so only the custom
            // view is shown and the default title and home views are turned off.
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            backImageView.setOnClickListener(this);
            ColorDrawable newColor = new ColorDrawable(Color.parseColor("#7ac143"));
            actionBar.setBackgroundDrawable(newColor);
        }
    }

    /**
     * Updates the download and open buttons and the downloaded/checked-out badges
     */
    public void addDownloadImageView() {
        // Rebinds the download listener on each call. The badge and button states come from
        // isDownloaded, the local path, the repository user name and the running flag. Example: a
        // file that is not downloaded, has a null local path and is running hides both badges and
        // both the download and open buttons.
        downloadButton.setOnClickListener(new DownloadButtonListener(fileContent));
        if (downloadUtils.isDownloaded(fileContent)) {
            // A local path together with a repository user name hands the badge choice to
            // checkoutCheckUpdate. Otherwise only the download badge is shown.
            if (fileContent.getLocalPath() != null && !TextUtils.isEmpty(fileContent.getRepository().getUserName())) {
                checkoutCheckUpdate();
            } else {
                checkedOutCheck.setVisibility(View.GONE);
                downloadCheck.setVisibility(View.VISIBLE);
            }
            downloadButton.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
        } else {
            if (fileContent.getLocalPath() != null && !TextUtils.isEmpty(fileContent.getRepository().getUserName())) {
                checkoutCheckUpdate();
            } else {
                checkedOutCheck.setVisibility(View.GONE);
                downloadCheck.setVisibility(View.GONE);
            }
            // While a transfer is flagged as running, neither download nor open is offered, so the
            // same transfer cannot be started twice.
            if (fileContent.isUploadRunning()) {
                downloadButton.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only ever makes the badge visible. Hiding it is done by the completion, delete and
     * dialog-cancel paths.
     */
    public void addNewVersionView() {
        if (!fileContent.isSynced()) {
            newVersion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates handler to send Messages
     */
    private void createHandler() {
        // Message 12 shows the downloading toast and HANDLER_MSG_DELETE_FILE runs onFileDeleted;
        // any other message is ignored.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 12:
                        toastUtils.showToast(getString(R.string.file_downloading));
                        break;
                    case HANDLER_MSG_DELETE_FILE:
                        onFileDeleted();
                        break;
                }
            }
        };
    }

    /**
     * Starts fetching the metadata of the given file.
     *
     * @param contentEntity
     *         - RepoFile object whose metadata is fetched
     */
    private void initiateFileMetaDataFetching(RepoFile contentEntity) {
        // The fetcher reports back through onFilePropUIUpdatePreExecute,
        // onFilePropUIUpdateComplete and onFilePropUIUpdateFailure on this activity.
        FetchFileProperty fetchFileProperty = new FetchFileProperty(this);
        fetchFileProperty.initiateFileMetaDataFetching(contentEntity);
    }

    /**
     * Sets the content property related values.
     */
    @SuppressWarnings ("deprecation")
    private void initLayoutAndAssignInitialValues() {
        ImageView contentTypeIcon = (ImageView) findViewById(R.id.content_type_icon);
        TextView contentName = (TextView) findViewById(R.id.content_name);
        TextView createdTime = (TextView) findViewById(R.id.content_created_time);
        ImageView ivMandatoryImageView = (ImageView) findViewById(R.id.ivMandatoryFileIcon);
        contentSize = (TextView) findViewById(R.id.content_size);
        tvFileVersion = (TextView) findViewById(R.id.tvVersion);
        // The version row is hidden for every repository type except CONTENT_LIBRARY; nothing here
        // shows it again.
        if (fileContent.getRepository().getType() != RepositoryType.CONTENT_LIBRARY) {
            llVersionComponent = (LinearLayoutCompat) findViewById(R.id.llfileVersion);
            viewDivider = findViewById(R.id.viewVersionDivider);
            llVersionComponent.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        }
        contentModifiedTime = (TextView) findViewById(R.id.content_modified_time);
        ivEditIcon = (ImageView) findViewById(R.id.ivEditIcon);
        // Tablets hide the menu icon. Phones hide the inline menu and its neighbouring sections,
        // each checked for null so a layout without those ids is tolerated, and make the icon open
        // the bottom sheet.
        if (isTablet) {
            menu_button.setVisibility(View.GONE);
        } else {
            View fileMenu = findViewById(R.id.fileMenu);
            View itemAction = findViewById(R.id.detail_space);
            View contentDetail = findViewById(R.id.content_detail_layout);
            if (fileMenu != null) {
                fileMenu.setVisibility(View.GONE);
            }

            if (itemAction != null) {
                itemAction.setVisibility(View.GONE);
            }

            if (contentDetail != null) {
                contentDetail.setVisibility(View.GONE);
            }
            menu_button.setOnClickListener(this);
        }
        if (fileContent.isMandatory()) {
            ivMandatoryImageView.setVisibility(View.VISIBLE);
        } else {
            ivMandatoryImageView.setVisibility(View.GONE);
        }
        TextView contentPathValue = (TextView) findViewById(R.id.content_path_value);
        String parentPath = fileContent.getFullPath2();
        // Keeps the parent folder with its trailing slash: "/Shared/Docs/a.txt" becomes
        // "/Shared/Docs/". A path with no slash gives lastIndexOf -1 and so an empty string.
        contentPathValue.setText(parentPath.substring(0, parentPath.lastIndexOf("/") + 1));
        TextView repoTypeValue = (TextView) findViewById(R.id.repo_type_value);
        repoTypeValue.setText(fileContent.getRepository().getServiceDelegate().getRepoTitle(context));
        progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        txtDownloadPercentage = (TextView) findViewById(R.id.txtDownloadPercentage);

        // The percentage text is shown only while this feature flag is enabled;
        // setDownloadPercentage, setUploadPercentage and the delete path check the same flag.
        if (appSettings.isFeatureEnabled("HAI-9999")) {
            txtDownloadPercentage.setVisibility(View.VISIBLE);
        }

        cancelView = (ImageView) findViewById(R.id.cancel_action);
        downloadingTextView = (TextView) findViewById(R.id.downloadingTextView);
        // A running transfer or a pending sync keeps the progress bar up and the download button
        // hidden; otherwise the bar is reset to empty.
        if (fileContent.isUploadRunning() || fileContent.isSyncPending()) {
            setProgressVisible(fileContent);
            downloadButton.setVisibility(View.GONE);
        } else {
            setProgressInvisible();
        }
        setCancelViewListener();
        contentName.setText(fileContent.getName());
        // No line limit and no ellipsis, so long file names wrap in full instead of being cut off.
        contentName.setMaxLines(Integer.MAX_VALUE);
        contentName.setEllipsize(null);

        setIconForMimeType(contentTypeIcon, fileContent);
        setFileSize(contentSize, fileContent);
        setCreationDate(createdTime, fileContent);
        setModifiedDate(contentModifiedTime, fileContent);
        setFileVersion(fileContent);
    }

    /**
     * Sets the Icons for the Content according with the content type
     *
     * @param contentTypeIcon
     *         ImageView
     * @param contentEntity
     *         Content Entity
     */
    private void setIconForMimeType(ImageView contentTypeIcon, RepoFile contentEntity) {
        // The icon is chosen from the file name alone: AppUtils.getProviderName gives a type key,
        // which ContentUtils maps to a drawable.
        String entityType = AppUtils.getProviderName(contentEntity.getName());
        contentTypeIcon.setImageResource(ContentUtils.getTypeIconResource(entityType));
    }

    /**
     * Sets the entity size of the Content
     *
     * @param textView
     *         TextView to Update
     * @param contentEntity
     *         Content Entity
     */
    private static void setFileSize(TextView textView, RepoFile contentEntity) {
        // Pending mandatory files show a blank size. All others show the formatted value of
        // getSize2.
        if (contentEntity.isPendingMandatory()) {
            textView.setText("");
        } else {
            String size = AppUtils.formatFileSize(contentEntity.getSize2());
            textView.setText(size);
        }
    }

    /**
     * Sets the Modified Date of the Content
     *
     * @param textView
     *         TextView to Update
     * @param contentEntity
     *         Content Entity
     */
    private void setModifiedDate(TextView textView, RepoFile contentEntity) {
        // Pending mandatory files show a blank modified date.
        if (contentEntity.isPendingMandatory()) {
            textView.setText("");
        } else {
            Date date = contentEntity.getModifiedDate();
            String formattedModifiedDate = formatter.format(date);
            textView.setText(formattedModifiedDate);
        }
    }

    /**
     * Sets the Creation Date of the Content
     *
     * @param textView
     *         TextView to Update
     * @param contentEntity
     *         Content Entity
     */
    private void setCreationDate(TextView textView, RepoFile contentEntity) {
        // Created dates are blank both for pending mandatory files and for any NEXT_CLOUD
        // repository.
        if (contentEntity.isPendingMandatory() || contentEntity.getRepository().getType() == RepositoryType.NEXT_CLOUD) {
            textView.setText("");
        } else {
            Date date = contentEntity.getCreatedDate();
            String formattedCreatedDate = formatter.format(date);
            textView.setText(formattedCreatedDate);
        }
    }

    /**
     * The version recorded in the database for this url and repository comes first. A result of -1
     * falls back to the entity's own version, and a second -1 leaves the field blank. Example:
     * database -1 and entity 3 shows "3"; database 5 shows "5" whatever the entity holds.
     */
    private void setFileVersion(RepoFile contentEntity) {
        int fileVersion = contentDBWrapper.getDownloadVersion(contentEntity.getUrl(), contentEntity.getRepository().getId());
        if (fileVersion == -1) {
            fileVersion = contentEntity.getVersion2();
        }
        tvFileVersion.setText(fileVersion == -1 ? ("") : (String.valueOf(fileVersion)));
    }

    /**
     * The listener reads fileContent when clicked, not when bound. A pending sync cancels both the
     * queued check-in and the content upload; anything else cancels the download.
     */
    private void setCancelViewListener() {

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fileContent.isSyncPending()) {
                    checkInManager.cancelQueuedFile(fileContent, true);
                    contentUpdationManager.cancelUpload(fileContent);
                } else {
                    downloadManager.cancelDownload(fileContent, true);
                }
            }
        });
    }

    /**
     * A pending sync always shows the cancel button. A mandatory file downloading without priority
     * gets INVISIBLE, which keeps its space but cannot be clicked. setPriorityRunningStatus sets
     * that priority when the user starts the download, so a user-started mandatory download can
     * still be cancelled.
     */
    private void setCancelViewVisibility(RepoFile fileEntity) {
        if (fileEntity.isSyncPending()) {
            cancelView.setVisibility(View.VISIBLE);
            setCancelViewListener();
        } else if (fileEntity.isMandatory() && !fileEntity.isDownloadingPriority()) {
            cancelView.setVisibility(View.INVISIBLE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            setCancelViewListener();
        }
    }

    /**
     * Shows the upload percentage when the feature is enabled
     */
    private void setUploadPercentage(RepoFile fileEntity) {
        // Uses getDownloadRetries as the percentage, the same value updateProgress gives the
        // progress bar during uploads.
        if (appSettings.isFeatureEnabled("HAI-9999")) {
            txtDownloadPercentage.setText(fileEntity.getDownloadRetries() + "%");
        }
    }

    /**
     * Downloads the file or opens the local copy, depending on the download conflict resolution
     */
    private void downloadFile(RepoFile repoFile) {

        boolean isApplicationInitiatedDownload = downloadConflictResolutionUtils.resolveDownloadConflict(repoFile, this, false);

        if (isApplicationInitiatedDownload) {
            Logger.logDebug("[DownloadButtonListener][onClick] : file clicked" + Uri.decode(repoFile.getUrl()));
            if (downloadUtils.isDownloaded(repoFile)) {
                initiateFileMetaDataFetching(repoFile);
            } else {
                startDownloadOfFile(repoFile);
            }
        } else if (downloadUtils.isDownloaded(repoFile)) {
            Logger.logDebug("[DownloadButtonListener][onClick] : file clicked, opening file " + Uri.decode(repoFile.getUrl()));
            openDownloadedFile(repoFile);
        }
    }

    /**
     * This Class is used to open the content clicked by the user.
     */
    private class DownloadButtonListener implements View.OnClickListener {
        /**
         * Stored copy of the entity; onClick does not read it, because downloadFileCriteria acts
         * on the activity's current fileContent.
         */
        private final RepoFile fileContent;

        public DownloadButtonListener(RepoFile fileEntity) {
            fileContent = fileEntity;
        }

        @Override
        public void onClick(View view) {
            downloadFileCriteria();
            // Closes the bottom sheet after starting the action. On tablets the sheet is null and
            // this does nothing.
            dismissDialog();

        }
    }


    /**
     * Shows the error banner while there is no connection and hides it again once connected.
     * Injection runs on each broadcast, because the receiver is created with new rather than by
     * the injector.
     */
    public class Receiver extends BroadcastReceiver {
        @Inject
        private NetworkUtils networkUtils;

        @Override
        public void onReceive(Context context, Intent intent) {
            AppBootstrapper.getComponent().getInjector().injectMembers(this);
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                View errorLayout = (LinearLayout) findViewById(R.id.errorLayout);
                if (networkUtils.isConnected()) {
                    errorLayout.setVisibility(View.INVISIBLE);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Checks the file type support and the repository authentication before the file is
     * downloaded or opened.
     */
    private void downloadFileCriteria() {
        if (downloadManager.isFileTypeNotSupported(fileContent)) {
            toastUtils.showToast(ContentUtils.formatFileName(appSettings, fileContent.getName()) + " " + context
                    .getString(R.string.file_type_not_supported));
            eventLogger.logError(fileContent.getFullPath2() +
                    " " + context.getString(R.string.file_type_not_supported), SaveMode.SAVE_IN_DB);
        } else {
            if (UrlUtils.requiresAuthentication(fileContent.getRepository())) {
                showAuthenticationAlert(fileContent, ContentAction.ACTION_DOWNLOAD);
            } else {
                downloadFile(fileContent);
            }
        }
    }

    /**
     * A file counts as this one when both its url and its repository id match. The manager
     * callbacks below use this to ignore events for other files.
     */
    private boolean isCurrentFile(RepoFile fileEntity) {
        return fileEntity.getUrl().equals(fileContent.getUrl())
                && fileEntity.getRepository().getId().equals(fileContent.getRepository().getId());
    }

    /**
     * Updates Views when the Progress of the file download changes
     */
    @Override
    public void update(Object arg) {
        RepoFile fileEntity = (RepoFile) arg;

        if (isCurrentFile(fileEntity)) {
            progressBar.setProgress(fileEntity.getDownloadProgress());
            downloadButton.setVisibility(View.GONE);
            setViewEnabled(false);
            setProgressVisible(fileEntity);
            progressBar.setIndeterminate(false);
            setDownloadPercentage(fileEntity);
        }
    }

    /**
     * Updates the view when the download of the file is complete/cancelled/failed
     *
     * @param actionPerformed
     *
     * @param fileEntity
     */

    @Override
    public void onDownloadCompleteOrFailure(int actionPerformed, RepoFile fileEntity) {
        if (isCurrentFile(fileEntity)) {
            fileContent.setSize(fileEntity.getSize());
            switch (actionPerformed) {
                case -2:
                case -1:
                    updatePreviousFileStatus();
                    break;
                case 502:
                    toastUtils.showToast(getString(R.string.connection_issue));
                    break;
                case 1201:
                    onFileDownloadComplete(fileEntity);
                    break;
                case 1202:
                    onFileDownloadCancelled(fileEntity);
                    updatePreviousFileStatus();
                    break;
                case 1203:
                case 1204:
                case 1205:
                case 1206:
                    onFileDownloadFailed();
                    break;
                default:
                    break;
            }
            addNewVersionView();
            updateDeleteButton();
            addDownloadImageView();
            setFileVersionButtons();
            setDownloadPercentage(fileEntity);
        }
    }

    /**
     * When an earlier copy still exists at the download path, the shared entry, or fileContent
     * when the list holds none, is marked downloaded and not synced, and
     * downloadManager.retryDownload is called for it. When no file exists nothing changes.
     */
    private void updatePreviousFileStatus() {
        RepoFile sharedEntry = sharedContentEntityList.getSharedContent(fileContent, appSettings);
        if (sharedEntry == null) {
            sharedEntry = fileContent;
        }
        File sharedFile = new File(ContentUtils.getDownloadPath(this, sharedEntry));
        if (sharedFile.exists()) {
            sharedEntry.setDownloadState(DownloadStatus.DOWNLOADED);
            sharedEntry.setSynced(false);
            sharedEntry.setModifiedTime(fileContent.getSize());
            downloadManager.retryDownload(sharedEntry);
        }
    }

    /**
     * Shows the download percentage when the feature is enabled
     */
    private void setDownloadPercentage(RepoFile fileEntity) {
        if (appSettings.isFeatureEnabled("HAI-9999")) {
            txtDownloadPercentage.setText(fileEntity.getDownloadProgress() + "%");
        }
    }

    /**
     * Delete is shown only for a downloaded file. It is disabled for mandatory files, so those
     * cannot be removed from this screen.
     */
    private void updateDeleteButton() {
        if (downloadUtils.isDownloaded(fileContent)) {
            deleteButton.setVisibility(View.VISIBLE);
            if (fileContent.isMandatory()) {
                UrlUtils.setViewEnabled(deleteButton, false);
            } else {
                UrlUtils.setViewEnabled(deleteButton, true);
            }
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the view according to changes in the UI when content file download completed.
     *
     * @param fileEntity
     *         Content Entity
     */
    private void onFileDownloadComplete(RepoFile fileEntity) {
        toastUtils.showToast(ContentUtils.formatFileName(appSettings, fileEntity.getName()) + " " +
                getString(R.string.file_download_complete));
        fileContent = fileEntity;
        if (fileContent.getLocalPath() != null && !TextUtils.isEmpty(fileContent.getRepository().getUserName())) {
            checkoutCheckUpdate();
        } else {
            checkedOutCheck.setVisibility(View.GONE);
            downloadCheck.setVisibility(View.VISIBLE);
        }
        newVersion.setVisibility(View.INVISIBLE);
        updateDeleteButton();
        downloadButton.setVisibility(View.GONE);
        openButton.setVisibility(View.VISIBLE);
        fileContent = fileEntity;
        initLayoutAndAssignInitialValues();
        setProgressInvisible();
        setFileVersionButtons();

    }

    /**
     * Updates the view according to changes in the UI when content file download failed.
     */
    private void onFileDownloadFailed() {
        setViewEnabled(true);
        setProgressInvisible();
    }

    /**
     * Resets the shared entry and hides the progress when the file type is not supported.
     */
    private void onFileTypeNotSupported(RepoFile fileEntity) {
        sharedContentEntityList.updateSharedEntry(fileEntity.getUrl(), false, fileEntity.getRepository().getId());
        setProgressInvisible();
    }

    /**
     * Updates the view according to changes in the UI when content file download cancelled.
     */
    private void onFileDownloadCancelled(RepoFile fileEntity) {
        Logger.logDebug("[FileDetail][onDownloadCompleteOrFailure] " + "FILE_DOWNLOAD_CANCELLED ");
        ToastHelper.showToast(toastUtils, ContentUtils.formatFileName(appSettings, fileEntity.getName()) + " " +
                getString(R.string.file_download_canceled));
        downloadButton.setVisibility(View.VISIBLE);
        setProgressInvisible();
    }

    /**
     * Updates the progress colours as per the progress mode requested
     *
     * @param isIndeterminate
     *         true for the download colour, false for the upload colour
     */
    private void setProgressColor(final boolean isIndeterminate) {
        if (progressBar.getTag() != null) {
            boolean currentState = Boolean.parseBoolean(progressBar.getTag().toString());
            if (currentState == isIndeterminate) {
                return;
            }
        }

        progressBar.setTag(isIndeterminate);
        int progressColor = isIndeterminate ? getResources().getColor(R.color.light_green) : getResources().getColor
                (R.color.upload_progress_color);
        ColorStateList stateListDrawable = new ColorStateList(new int[][]{new int[]{}}, new int[]{progressColor});

        progressBar.setIndeterminateTintList(stateListDrawable);
        progressBar.setProgressTintList(stateListDrawable);
        downloadingTextView.setTextColor(progressColor);
    }

    /**
     * Shows the progress bar and the downloading status text.
     */
    private void updateProgressBarOnDownloading(RepoFile fileEntity) {
        progressBar.setVisibility(View.VISIBLE);
        setCancelViewVisibility(fileEntity);
        downloadingTextView.setText(R.string.downloading_file);
        setProgressColor(true);

    }

    /**
     * Progress shown while a check-in runs: check-in text with the upload colour.
     */
    private void updateProgressBarOnUploading(RepoFile fileEntity) {
        progressBar.setVisibility(View.VISIBLE);
        setCancelViewVisibility(fileEntity);
        downloadingTextView.setText(R.string.check_in_file_progress);
        setProgressColor(false);
    }

    /**
     * Progress shown while an edited file is uploaded through contentUpdationManager: upload text
     * with the upload colour.
     */
    private void updateProgressBarOnUploadingExisting(RepoFile fileEntity) {
        progressBar.setVisibility(View.VISIBLE);
        setCancelViewVisibility(fileEntity);
        downloadingTextView.setText(R.string.uploading_file);
        setProgressColor(false);
    }

    /**
     * Enables or disables the check-in, delete and discard buttons.
     */
    private void setViewEnabled(boolean isEnable) {
        if (downloadUtils.isDownloaded(fileContent)) {
            UrlUtils.setViewEnabled(checkInButton, isEnable);
        } else {
            UrlUtils.setViewEnabled(checkInButton, false);
        }
        if (fileContent.isMandatory()) {
            UrlUtils.setViewEnabled(deleteButton, false);
        } else {
            UrlUtils.setViewEnabled(deleteButton, isEnable);
        }
        UrlUtils.setViewEnabled(discardButton, isEnable);
    }

    /**
     * Shows the Authentication Alert Box when a repository needs authentication
     */
    private void showAuthenticationAlert(final ContentEntity clickedContent, final ContentAction actionType) {
        DialogInterface.OnClickListener alertDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (networkUtils.isConnected()) {
                            applicationState.setSelectedRepository(clickedContent.getRepository());
                            getGenericAuthenticationHelper().startAuthentication(clickedContent, actionType,activityResultLauncher);
                        } else {
                            toastUtils.showToast(getString(R.string.network_not_active));
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        DialogUtils.showConfirmDialog(this, getString(R.string.alert), getString(R.string.alert_msg), alertDialogListener);
    }

    /**
     * Checks whether the file are downloaded and hence available to be deleted.
     *
     * @param fileEntity
     *         file to be deleted
     */
    private void showDeleteAlertDialog(Context context, RepoFile fileEntity) {
        if (downloadUtils.isDownloaded(fileEntity)) {
            deleteFileDialog = new AppCustomDialog(context, restartTimerOnDialogTouchCallback);
            deleteFileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteFileDialog.setContentView(R.layout.delete_cache_layout);
            deleteFileDialog.show();
            TextView message = (TextView) deleteFileDialog.findViewById(R.id.dialog_text);
            message.setText(R.string.delete_file_dialog);
            final View applyButton = deleteFileDialog.findViewById(R.id.applyBtn);
            applyButton.setOnClickListener(this);
            final View cancelButton = deleteFileDialog.findViewById(R.id.cancelBtn);
            cancelButton.setOnClickListener(this);
        } else {
            Logger.logDebug("[FileDetailActivity][showDeleteAlertDialog] :" + getString(R.string.file_not_downloaded));
        }
    }

    /**
     * Central click handler for the back icon, the phone menu icon, check-in, upload and the
     * delete dialog's buttons; other dialogs using the same button ids have their own listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon: {
                getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case R.id.menu_icon: {
                prepareBottomSheetDialog(true);
                break;
            }
            case R.id.checkInLayout: {
                dismissDialog();
                checkInFileCriteria();
                break;
            }
            case R.id.uploadLayout: {
                dismissDialog();
                uploadFile(fileContent);
                break;
            }
            case R.id.applyBtn: {
                onDeleteApplyButtonClicked(view);
                break;
            }
            case R.id.cancelBtn:
                deleteFileDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes both the downloaded copy and the edited copy. Only the result for the downloaded
     * copy decides whether the stored state is reset; the edited copy's result is logged. The
     * dialog closes whichever way it goes.
     */
    private void onDeleteApplyButtonClicked(View view) {
        String fullFilePath = ContentUtils.getDownloadPath(view.getContext(), fileContent);
        File deletedFile = new File(fullFilePath);
        boolean isFileDeleted = FileCopier.deleteFile(deletedFile);

        File editedFile = ContentUtils.getEditedFile(view.getContext(), fileContent);
        boolean isEditFileDeleted = FileCopier.deleteFile(editedFile);

        Logger.logError("[DeleteFileHelper][onDeleteApplyButtonClicked] Edited file deleted " + isEditFileDeleted);

        if (isFileDeleted) {
            fileContent.setEdited(false);
            // Clears the local edit flag, time and size in storage, so the redraw shows the
            // original size and modified date again.
            fileDao.updateFileLocalEditState(fileContent, false, 0L, 0L);
            if (appSettings.isFeatureEnabled("HAI-9999")) {
                fileContent.setDownloadProgress(0);
            }
            setFileDeletedStatus(fileContent);
            eventLogger.logInfo(fileContent.getFullPath2() +
                    context.getString(R.string.event_file_deleted), SaveMode.SAVE_IN_DB);
        }
        deleteFileDialog.dismiss();
    }

    /**
     * Callback of Delete operation which marks the content as NOT_DOWNLOADED and removes
     * its downloaded data entry.
     *
     * @param contentFile
     */
    private void setFileDeletedStatus(RepoFile contentFile) {
        contentFile.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
        contentDBWrapper.deleteDownloadedDataEntry(contentFile);
        fileDao.updateFileSyncState(contentFile, true);
        handler.sendEmptyMessage(HANDLER_MSG_DELETE_FILE);
        setDownloadPercentage(contentFile);
    }

    /**
     * Displays the UI status like displaying of Toast message
     */
    private void onFileDeleted() {
        toastUtils.showToast(ContentUtils.formatFileName(appSettings, fileContent.getName()) + " " + getString(R.string.file_deleted));

        if (fileContent.getLocalPath() != null && !TextUtils.isEmpty(fileContent.getRepository().getUserName())) {
            checkoutCheckUpdate();
        } else {
            checkedOutCheck.setVisibility(View.GONE);
            downloadCheck.setVisibility(View.GONE);
        }
        updateDeleteButton();
        // newVersion is looked up again from the layout before it is hidden.
        newVersion = (LinearLayout) findViewById(R.id.new_version);
        newVersion.setVisibility(View.INVISIBLE);
        openButton.setVisibility(View.GONE);
        setFileVersionButtons();
        downloadButton.setVisibility(View.VISIBLE);
        updateUploadButtonState();
        fileDao.loadLocalEditState(fileContent);
        updateEditFileDetails(fileContent);

    }

    /**
     * Returns true whenever a file is loaded; no menu items are inflated here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        if (fileContent != null) {
            return true;
        }
        return false;
    }

    /**
     * Handles the back, delete and favorite menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                break;
            case R.id.del_button:
                Logger.logDebug("[FileDetailActivity][onOptionsItemSelected] del_button :" + fileContent);
                showDeleteAlertDialog(this, fileContent);
                break;
            case R.id.favorite_button:
                Logger.logDebug("[FileDetailActivity][onOptionsItemSelected] favorite_button :" + fileContent);
                favoriteDialogHelper.setContext(this);
                favoriteDialogHelper.setContentEntity(fileContent);
                favoriteDialogHelper.setDialogTouchCallback(restartTimerOnDialogTouchCallback);
                favoriteDialogHelper.launchFavoriteListing();
                favoriteDialogHelper.setFavoriteUpdateControllerCallBack(this);
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return true;

    }

    /**
     * Pairs with onResume. The connectivity receiver removed here is the instance registered in
     * the latest onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unRegisterFileUpdateCallbacks();

        unregisterReceiver(receiver);
    }

    /**
     * Registers the manager listeners and a new connectivity receiver. The unauthorized receiver
     * is removed and then added, so repeated resumes keep one registration instead of getting
     * duplicate deliveries. The edit state is reloaded on every resume, and tablets bind the
     * inline buttons again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerFileUpdateCallbacks();

        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, intentFilter);

        unRegisterRepoUnAuthorizedReceiver();
        registerRepoUnAuthorizedReceiver();
        fileDao.loadLocalEditState(fileContent);
        updateEditFileDetails(fileContent);

        if (isTablet) {
            View fileMenu = findViewById(R.id.fileMenu);
            initializeDetailButtons(fileMenu);
        }
    }

    /**
     * Closes the SharePoint Online helper if one was created, closes an open favorite dialog and
     * removes the unauthorized receiver, which stays registered during pauses.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCloudAuthActivity();
        if (favoriteDialogHelper != null) {
            favoriteDialogHelper.dismissFavDialog();
        }
        unRegisterRepoUnAuthorizedReceiver();
    }

    private void registerRepoUnAuthorizedReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(repoUnAuthorizedReceiver,
                new IntentFilter("net.quaritor.securecontentlibrary.on_repo_unauthorized"));
    }

    private void unRegisterRepoUnAuthorizedReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(repoUnAuthorizedReceiver);
    }

    /**
     * Each manager calls this activity through its listener; unRegisterFileUpdateCallbacks removes
     * the same four.
     */
    private void registerFileUpdateCallbacks() {
        downloadManager.addListener(this);
        checkInManager.addListener(this);
        filePushManager.addUiListener(this);
        contentUpdationManager.addListener(this);
    }

    private void unRegisterFileUpdateCallbacks() {
        downloadManager.removeListener(this);
        checkInManager.removeListener(this);
        filePushManager.removeUiListener(this);
        contentUpdationManager.removeListener(this);
    }

    /**
     * Removing a favorite group needs no change on this screen.
     */
    @Override
    public void onFavoriteGroupRemoved() {

    }

    /**
     * Rebuilds the label text after the favorite dialog changes this file's labels.
     */
    @Override
    public void onFavoriteLabelUpdate() {
        Logger.logDebug("[FileDetailActivity][onFavoriteLabelUpdate] favoriteLabelUpdated");
        initializeTags();
    }

    /**
     * Shows the favorite labels of the current content as a comma separated list.
     */
    private void initializeTags() {
        TextView favoritesLabel = (TextView) findViewById(R.id.favorites_tag);
        List<String> labels = favoriteManager.getTags(fileContent);
        if (labels.size() > 0) {
            StringBuilder favLabels = new StringBuilder();
            for (String label : labels) {
                favLabels.append(label);
                favLabels.append(",");
            }
            favoritesLabel.setText(favLabels.substring(0, favLabels.toString().length() - 1));
        } else {
            favoritesLabel.setText("");
        }
    }

    /**
     * Switches to the download colour before the indeterminate fetching state is shown.
     */
    @Override
    public void onFilePropUIUpdatePreExecute() {
        Logger.logDebug("[FileDetailActivity][onFilePropUIUpdatePreExecute] start :" + fileContent);
        setProgressColor(true);
        updateUIOnFetchingFileProp();
    }

    /**
     * Method used to modify the visibility of views and update the text from the UI
     */

    private void updateUIOnFetchingFileProp() {
        setProgressVisible(fileContent);
        downloadButton.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);
        downloadingTextView.setText(R.string.fetching_information);
        cancelView.setVisibility(View.INVISIBLE);
        sharedContentEntityList.updateSharedEntry(fileContent.getUrl(), fileContent.isUploadRunning(), fileContent.getRepository().getId());
    }

    /**
     * Makes the bar and status text visible; the cancel button follows the rules in
     * setCancelViewVisibility.
     */
    private void setProgressVisible(RepoFile contentEntity) {
        progressBar.setVisibility(View.VISIBLE);
        setCancelViewVisibility(contentEntity);
        downloadingTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Also resets the progress to 0 and invalidates the whole window, so the next transfer starts
     * from an empty bar.
     */
    private void setProgressInvisible() {
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        cancelView.setVisibility(View.INVISIBLE);
        downloadingTextView.setVisibility(View.INVISIBLE);
        FileDetailActivityFileVersioning.this.getWindow().getDecorView().invalidate();
    }

    /**
     * Takes the fetched entity as fileContent and puts it into the shared list. A downloaded file
     * goes on to the open-or-update check; a file that is not downloaded is queued for download.
     */
    @Override
    public void onFilePropUIUpdateComplete(RepoFile fileEntity) {
        Logger.logDebug("[FileDetailActivity][onFilePropUIUpdateComplete] start :" + fileEntity);
        fileContent = fileEntity;
        checkoutCheckUpdate();
        setFileVersionButtons();
        setProgressColor(true);
        progressBar.setIndeterminate(false);
        sharedContentEntityList.addSharedEntry(fileEntity);
        if (downloadUtils.isDownloaded(fileEntity)) {
            openOrStartDownloadNewFile(fileEntity);
        } else {
            startDownloadOfFile(fileEntity);
        }
    }

    /**
     * Codes 10101 and 1206 return at once and leave the fetching state as it is. For any other
     * code the bar is hidden. A downloaded file is then opened from its local copy; otherwise the
     * shared entry's flag is cleared and a failure toast is shown.
     */
    @Override
    public void onFilePropUIUpdateFailure(int updateCode) {
        if (updateCode == 10101 || updateCode == 1206) {
            return;
        }

        Logger.logDebug("[FileDetailActivity][onFilePropUIUpdateFailure] start :" + fileContent);
        setProgressInvisible();

        if (downloadUtils.isDownloaded(fileContent)) {
            openDownloadedFile(fileContent);
        } else {
            sharedContentEntityList.updateSharedEntry(fileContent.getUrl(), false, fileContent.getRepository().getId());
            toastUtils.showToast(ContentUtils.formatFileName(appSettings, fileContent.getName()) + " " + context.getString(R.string
                    .file_download_failed));
        }
    }

    /**
     * A synced file opens straight away. A file that is not synced shows the new-version badge,
     * closes any loading dialog and asks the user through the download alert. The badge checks
     * read fileContent, which the caller has just set to this entity.
     */
    private void openOrStartDownloadNewFile(RepoFile fileEntity) {
        if (fileContent.getLocalPath() != null && !TextUtils.isEmpty(fileContent.getRepository().getUserName())) {
            downloadCheck.setVisibility(View.GONE);
            checkoutCheckUpdate();
        } else {
            checkedOutCheck.setVisibility(View.GONE);
            downloadCheck.setVisibility(View.VISIBLE);
        }
        updateDeleteButton();
        setProgressInvisible();
        if (fileEntity.isSynced()) {
            openDownloadedFile(fileEntity);
        } else {
            newVersion = (LinearLayout) findViewById(R.id.new_version);
            newVersion.setVisibility(View.VISIBLE);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showDownloadAlertDialog(fileEntity);
        }
    }

    private void showDownloadAlertDialog(RepoFile fileEntity) {
        Logger.logDebug("[FileDetailActivity][showDownloadAlertDialog] " + "multiple versions of files found :" + fileEntity);
        this.downloadDialog = downloadAlertDialogHelper.showDownloadAlertDialog(this, fileEntity, restartTimerOnDialogTouchCallback,
                new DownloadDialogButtonListener(fileEntity));
    }

    /**
     * Handles both buttons of the new-version alert. applyBtn opens the local copy as it is.
     * cancelBtn marks the entity synced, shares it and queues its download with the progress
     * shown.
     */
    private class DownloadDialogButtonListener implements View.OnClickListener {
        private final RepoFile updatedFile;

        public DownloadDialogButtonListener(RepoFile updatedFile) {
            this.updatedFile = updatedFile;
        }

        /**
         * Handles the click event of Download Updated button in the layout.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.applyBtn:
                    onApplyButtonClicked();
                    break;
                case R.id.cancelBtn:
                    onDownloadDialogButtonCancelled();
                    break;
            }
        }

        private void onApplyButtonClicked() {
            Logger.logDebug("[DownloadDialogButtonListener][onClick] : file clicked, opening file " + Uri.decode(updatedFile.getUrl()));
            downloadDialog.dismiss();
            openDownloadedFile(updatedFile);
        }

        private void onDownloadDialogButtonCancelled() {
            downloadDialog.dismiss();
            RepoFile updatedFile = this.updatedFile;
            newVersion.setVisibility(View.INVISIBLE);
            updatedFile.setSynced(true);
            downloadingTextView.setText(R.string.downloading_file);
            sharedContentEntityList.addSharedEntry(updatedFile);
            Logger.logDebug("[DownloadDialogButtonListener][onClick] : file clicked, " + "downloading file " + Uri.decode(updatedFile
                    .getUrl()));
            updatedFile.setUploadRunning(true);
            // Gives mandatory files download priority before the progress is shown, so
            // setCancelViewVisibility offers the cancel button.
            setPriorityRunningStatus(updatedFile);
            setProgressVisible(updatedFile);
            downloadManager.enqueueDownload(updatedFile);
        }
    }

    /**
     * Gives a mandatory file downloading priority
     *
     * @param updatedFileEntity
     */
    private void setPriorityRunningStatus(RepoFile updatedFileEntity) {
        if (updatedFileEntity.isMandatory()) {
            updatedFileEntity.setDownloadingPriority(true);
        }
    }

    @Override
    public void onFileTypeNotSupportedCallBack(RepoFile fileEntity) {
        onFileTypeNotSupported(fileEntity);
    }

    /**
     * Shows the loading dialog for the current file
     */
    @Override
    public boolean showNotificationOnUi() {
        return showLoadingProgress(fileContent);
    }

    /**
     * Dismisses the Loading Dialog on complete action.
     */
    @Override
    public void dismissNotificationOnUi() {
        // Closes only the most recent loading dialog, because each show replaces the stored
        // reference.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A new dialog is created on every call. Its cancel button is made invisible, so it closes
     * only through dismissNotificationOnUi or openOrStartDownloadNewFile.
     */
    private boolean showLoadingProgress(RepoFile fileEntity) {
        loadingDialog = new AppCustomDialog(this, restartTimerOnDialogTouchCallback);
        if (!isFinishing()) {
            DialogUtils.showLoadingDialog(loadingDialog, fileEntity, this, appSettings);
            TextView header = (TextView) loadingDialog.findViewById(R.id.dialog_header);
            header.setText(R.string.opening_dialog);
            loadingDialog.findViewById(R.id.cancelBtn).setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Nothing here changes when the file cannot be opened.
     */
    @Override
    public void fileCannotBeOpened() {
    }

    /**
     * Nothing here changes when a newer file is reported.
     */
    @Override
    public void updateUIOnLatestFileExists(RepoFile fileContent) {

    }

    /**
     * For this file only, shows check-in progress and turns off check-in, delete and discard until
     * updateUi runs.
     */
    @Override
    public void checkInStarted(RepoFile fileContent) {
        if (isCurrentFile(fileContent)) {
            Logger.logDebug("[FileDetailActivityFileVersioning][startCheckInOfFile] : checkInStarted of file " + Uri.decode(fileContent.getUrl()));
            updateProgressBarOnUploading(fileContent);
            setViewEnabled(false);
        }
    }

    /**
     * Failure and success take the same refresh path; the error code is not shown to the user
     * here.
     */
    @Override
    public void checkInFail(RepoFile fileContent, int errorCode) {
        updateUi(fileContent);
    }

    @Override
    public void checkInSuccess(final RepoFile fileContent) {
        updateUi(fileContent);
    }

    /**
     * Takes the reported entity as fileContent, redraws every part of the screen, and turns the
     * cancel, open and action buttons back on. The edit state is then reloaded from storage.
     */
    private void updateUi(RepoFile fileContent) {
        if (isCurrentFile(fileContent)) {
            this.fileContent = fileContent;
            setProgressInvisible();
            checkoutCheckUpdate();
            setFileVersionButtons();
            initLayoutAndAssignInitialValues();
            UrlUtils.setViewEnabled(cancelView, true);
            UrlUtils.setViewEnabled(openButton, true);
            setViewEnabled(true);
            updateUploadButton();
            fileDao.loadLocalEditState(this.fileContent);
            updateEditFileDetails(this.fileContent);
        }
    }

    /**
     * Shows the edited state, modified time and size of the file
     */
    private void updateEditFileDetails(RepoFile fileEntity) {
        if (fileEntity != null) {
            String modifiedTime;
            if (fileEntity.isEdited()) {
                modifiedTime = formatter.format(new Date(fileEntity.getEditedTime()));
                ivEditIcon.setVisibility(View.VISIBLE);
                contentSize.setText(AppUtils.formatFileSize(fileEntity.getEditedSize()));
            } else {
                ivEditIcon.setVisibility(View.GONE);
                if (fileEntity.isPendingMandatory()) {
                    modifiedTime = "";
                    contentSize.setText("");
                } else {
                    modifiedTime = formatter.format(fileEntity.getModifiedDate());
                    contentSize.setText(AppUtils.formatFileSize(fileEntity.getSize2()));
                }
            }
            contentModifiedTime.setText(modifiedTime);
        }
    }

    /**
     * Cancel, open and delete are turned off before check-in progress starts; updateUi turns them
     * back on.
     */
    @Override
    public void checkInProcessStarted(RepoFile fileContent) {
        if (isCurrentFile(fileContent)) {
            UrlUtils.setViewEnabled(cancelView, false);
            UrlUtils.setViewEnabled(openButton, false);
            UrlUtils.setViewEnabled(deleteButton, false);
        }

    }

    /**
     * Sets the running flag and the priority, shows download progress and hides the download
     * button before queueing, so the screen is already in its busy state when the first callback
     * arrives.
     */
    private void startDownloadOfFile(RepoFile updatedFile) {
        Logger.logDebug("[PriorityDownloadActivity][startDownloadOfFile] : file clicked, " + "downloading file " + Uri.decode(updatedFile
                .getUrl()));
        updatedFile.setUploadRunning(true);
        setPriorityRunningStatus(updatedFile);
        updateProgressBarOnDownloading(updatedFile);
        updatedFile.setSize(fileContent.getModifiedTime());
        downloadButton.setVisibility(View.GONE);
        downloadManager.enqueueDownload(updatedFile);
    }

    /**
     * Built lazily and kept. It receives both provider helpers, and each of them reports to
     * cloudRepoAuthenticationCallback.
     */
    public GenericRepoAuthenticationHelper getGenericAuthenticationHelper() {
        if (genericRepoAuthenticationHelper == null) {
            genericRepoAuthenticationHelper = new GenericRepoAuthenticationHelper(this, getSharePointOnlineAuthenticationHelper(),
                    getOneDriveAuthenticationHelper());
        }
        return genericRepoAuthenticationHelper;
    }

    /**
     * Request code 1001, for a SharePoint Online repository, shows the loader and passes the
     * result to its auth client when the helper and client exist. Code 2004 requires a selected
     * repository and RESULT_OK, and when the service_type extra is ONE_DRIVE_PERSONAL and the
     * OneDrive helper exists, it hands the authorization code to the login manager; any other
     * service type shows a toast. Codes 2001 to 2003 call the callback directly with null codes.
     */
    private void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("FileDetailActivityFileVersioning onActivityResult requestCode:" + requestCode +
                " -- resultCode:" + resultCode);
        switch (requestCode) {
            case 1001:
                Repository repository = applicationState.getSelectedRepository();
                if (repository != null && repository.getType() == RepositoryType.SHAREPOINT_ON_LINE) {
                    if (sharePointOnlineAuthenticationHelper != null && sharePointOnlineAuthenticationHelper.getAuthClient() != null) {
                        // The loader started here is closed by cloudRepoAuthenticationCallback on
                        // success or failure.
                        showLoadingProgress();
                        sharePointOnlineAuthenticationHelper.getAuthClient().
                                onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case 2004: {
                if (applicationState.getSelectedRepository() != null) {
                    if (resultCode == RESULT_OK) {
                        if (((RepositoryType) data.getExtras().get("service_type")) == RepositoryType.ONE_DRIVE_PERSONAL) {
                            if (oneDriveAuthenticationHelper != null) {
                                showLoadingProgress();
                                ContentAction actionType = (ContentAction) data.getSerializableExtra("genericAuthenticationMode");
                                ContentEntity contentEntity = (ContentEntity) data.getSerializableExtra("generic_repo_data");
                                oneDrivePersonalLoginManager.startLogin(data.getStringExtra("authorization_code"),
                                        cloudRepoAuthenticationCallback, contentEntity, actionType);
                            }
                        } else {
                            toastUtils.showToast(getString(R.string.warning_please_enter_onedrive_personal_account_details));
                        }
                    } else {
                        Logger.logDebug("[ContentListActivity][onActivityResult] User Cancelled!");
                    }
                }
                break;
            }

            case 2001:
            case 2002:
            case 2003:
                // A null intent is ignored, so the pending action is not resumed.
                if (data != null) {
                    ContentAction actionType = (ContentAction) data.getSerializableExtra("genericAuthenticationMode");
                    cloudRepoAuthenticationCallback.onSuccess((ContentEntity) data.getSerializableExtra("generic_repo_data")
                            , null, null, actionType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the menu buttons and their listeners
     */
    private void initializeDetailButtons(View detailView) {
        detailView.setVisibility(View.VISIBLE);
        View menuView = detailView.findViewById(R.id.detailLayout);
        menuView.setVisibility(View.GONE);
        favoriteButton = detailView.findViewById(R.id.favoriteLayout);
        deleteButton = detailView.findViewById(R.id.deleteLayout);
        downloadButton = detailView.findViewById(R.id.downloadLayout);
        checkoutButton = detailView.findViewById(R.id.checkOutLayout);
        discardButton = detailView.findViewById(R.id.discardLayout);
        checkInButton = detailView.findViewById(R.id.checkInLayout);
        uploadButton = detailView.findViewById(R.id.uploadLayout);
        openButton = detailView.findViewById(R.id.openLayout);

        if (downloadUtils.isDownloaded(fileContent)) {
            openButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else {
            if (fileContent.isUploadRunning()) {
                downloadButton.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
            }
        }
        setFileVersionButtons();

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showDeleteAlertDialog(FileDetailActivityFileVersioning.this, fileContent);
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug("[FileDetailActivity][onOptionsItemSelected] favorite_button :" + fileContent);
                dismissDialog();
                favoriteDialogHelper.setContext(FileDetailActivityFileVersioning.this);
                favoriteDialogHelper.setContentEntity(fileContent);
                favoriteDialogHelper.setDialogTouchCallback(restartTimerOnDialogTouchCallback);
                favoriteDialogHelper.launchFavoriteListing();
                favoriteDialogHelper.setFavoriteUpdateControllerCallBack(FileDetailActivityFileVersioning.this);
            }
        });

        openButton.setOnClickListener(new DownloadButtonListener(fileContent));

        // Checkout either asks for authentication or registers this activity with checkOutManager
        // before requesting the checkout.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (UrlUtils.requiresAuthentication(fileContent.getRepository())) {
                    showAuthenticationAlert(fileContent, ContentAction.ACTION_CHECKOUT);
                } else {
                    checkOutManager.addListener(FileDetailActivityFileVersioning.this);
                    checkOutManager.checkOutFile(fileContent);
                }
            }

        });

        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (UrlUtils.requiresAuthentication(fileContent.getRepository())) {
                    showAuthenticationAlert(fileContent, ContentAction.ACTION_DISCARD);
                } else {
                    discard(fileContent);
                }
            }
        });

        checkInButton.setOnClickListener(this);
        // Runs after the check-in listener is set, so a check-in found pending shows its progress
        // and turns off the buttons at once.
        updateCheckInButtonState();
        downloadButton.setOnClickListener(new DownloadButtonListener(fileContent));
        updateDeleteButton();
        updateUploadButtonState();
        uploadButton.setOnClickListener(this);
    }

    /**
     * Check-out controls appear only for SharePoint on-premise or online repositories that allow
     * editing, have a non-empty user name and allow the file's extension. Example: such a file
     * that is downloaded and not checked out shows checkout and hides check-in and discard; once
     * checked out, it shows check-in and discard and enables the actions. Any other repository
     * hides all three.
     */
    private void setFileVersionButtons() {
        Repository repository = fileContent.getRepository();
        boolean isRestricedExt = (repository.getType() == RepositoryType.SHAREPOINT_ON_PREMISE || repository.getType() == RepositoryType.SHAREPOINT_ON_LINE);
        if (isRestricedExt && repository.getRestrictions().isAllowEdit() && AppUtils.isExtensionAllowed(fileContent) && !TextUtils.isEmpty(repository
                .getUserName())) {
            if (fileContent.isCheckedOut()) {
                checkInButton.setVisibility(View.VISIBLE);
                discardButton.setVisibility(View.VISIBLE);
                checkoutButton.setVisibility(View.GONE);
                setViewEnabled(true);
            } else {
                checkInButton.setVisibility(View.GONE);
                discardButton.setVisibility(View.GONE);
                if (downloadUtils.isDownloaded(fileContent)) {
                    checkoutButton.setVisibility(View.VISIBLE);
                } else {
                    checkoutButton.setVisibility(View.GONE);
                }
            }
        } else {
            checkoutButton.setVisibility(View.GONE);
            checkInButton.setVisibility(View.GONE);
            discardButton.setVisibility(View.GONE);
        }
    }

    /**
     * The discard helper runs as soon as it is built. Only result type 123456789 redraws the
     * buttons, badges and edit details, using the activity's fileContent; other types change
     * nothing here.
     */
    public void discard(RepoFile fileContent) {
        new DiscardCheckOutButtonListener(FileDetailActivityFileVersioning.this, fileContent, appSettings, new DiscardCheckoutUiListener() {
            @Override
            public void discardCheckoutUIUpdate(RepoFile fileEntity, int type) {
                switch (type) {
                    case 123456789: {
                        setFileVersionButtons();
                        checkoutCheckUpdate();
                        fileDao.loadLocalEditState(FileDetailActivityFileVersioning.this.fileContent);
                        updateEditFileDetails(FileDetailActivityFileVersioning.this.fileContent);
                    }
                }
            }
        }).onClick();
    }

    /**
     * Takes the checked-out entity as fileContent, closes the checkout loader, shows a long toast
     * and records the event both remotely and in the database.
     */
    @Override
    public void checkOutSuccess(RepoFile fileContent) {
        this.fileContent = fileContent;
        hideCheckOutLoadingDialog();
        toastUtils.showLongToast(context.getString(R.string.checkout_success, this.fileContent.getName()));
        eventLogger.logInfo(getString(R.string.checkout_success, fileContent.getFullPath2()), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
        checkoutCheckUpdate();
        setFileVersionButtons();
    }

    /**
     * Every failure first takes the entity and redraws the badges and buttons. Code 123 shows the
     * locked toast and logs an error. Code 1234 marks the file not synced in memory and in
     * storage, then offers to download the newer version. Code -1 shows the network toast, and any
     * other code a generic failure.
     */
    @Override
    public void checkOutFail(RepoFile fileContent, int failureReason) {
        this.fileContent = fileContent;
        checkoutCheckUpdate();
        setFileVersionButtons();
        addNewVersionView();
        hideCheckOutLoadingDialog();
        switch (failureReason) {
            case 123: {
                toastUtils.showLongToast(getString(R.string.file_locked));
                eventLogger.logError(getString(R.string.checkout_failure, fileContent.getFullPath2())
                        , SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
                break;
            }
            case 1234: {
                fileContent.setSynced(false);
                fileDao.updateFileSyncState(fileContent, false);
                showFileVersionOnCheckoutDialog(fileContent);
                break;
            }
            case -1: {
                toastUtils.showLongToast(getString(R.string.network_not_active));
                break;
            }
            default: {
                toastUtils.showLongToast(context.getString(R.string.checkout_failure, this.fileContent.getName()));
                eventLogger.logError(getString(R.string.checkout_failure, fileContent.getFullPath2()), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
                break;
            }
        }
    }

    /**
     * contentId is a string resource id, shown as the loader text.
     */
    @Override
    public void checkOutRunning(int contentId) {
        showCheckoutLoadingProgress(getString(contentId));

    }

    /**
     * Built once and kept: later calls only change the text, and show is called only when the
     * dialog is not already showing. It cannot be cancelled by the user and is closed by
     * hideCheckOutLoadingDialog in the checkout callbacks.
     */
    public void showCheckoutLoadingProgress(String contentName) {
        if (dialogCheckOut == null) {
            dialogCheckOut = new AppCustomDialog(this, restartTimerOnDialogTouchCallback);
            dialogCheckOut.setCanceledOnTouchOutside(false);
            dialogCheckOut.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCheckOut.setContentView(R.layout.progress_dialog_layout);
            TextView contentTextView = ((TextView) dialogCheckOut.findViewById(R.id.content_loading));
            contentTextView.setText(contentName);
            dialogCheckOut.setCancelable(false);
        } else {
            TextView contentTextView = ((TextView) dialogCheckOut.findViewById(R.id.content_loading));
            contentTextView.setText(contentName);
        }
        if (!dialogCheckOut.isShowing()) {
            dialogCheckOut.show();
        }

    }

    public void hideCheckOutLoadingDialog() {
        if (dialogCheckOut != null && dialogCheckOut.isShowing()) {
            dialogCheckOut.dismiss();
        }
    }

    /**
     * Uses the same url and repository id match as isCurrentFile. It closes the bottom sheet,
     * shows download progress and sets the running flag on the reported entity.
     */
    @Override
    public void initializeUI(RepoFile fileEntity) {
        if (fileContent.getUrl().equals(fileEntity.getUrl())
                && fileContent.getRepository().getId().equals(fileEntity.getRepository().getId())) {
            dismissDialog();
            updateProgressBarOnDownloading(fileEntity);
            fileEntity.setUploadRunning(true);
        }
    }

    /**
     * Upload progress for this file: open, check-in, delete and upload are turned off, and the bar
     * is tinted with the upload colour and filled from getDownloadRetries.
     */
    @Override
    public void updateProgress(RepoFile fileEntity) {
        if (isCurrentFile(fileEntity)) {
            UrlUtils.setViewEnabled(openButton, false);
            UrlUtils.setViewEnabled(checkInButton, false);
            UrlUtils.setViewEnabled(deleteButton, false);
            UrlUtils.setViewEnabled(uploadButton, false);
            setProgressColor(false);
            progressBar.setProgress(fileEntity.getDownloadRetries());
            downloadButton.setVisibility(View.GONE);
            setProgressVisible(fileEntity);
            progressBar.setIndeterminate(false);
            setUploadPercentage(fileEntity);
        }

    }

    /**
     * Reuses the same ProgressDialog until dismissProgressLoading clears it, and shows it only
     * when it is not already showing.
     */
    public void showLoadingProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void closeCloudAuthActivity() {
        if (sharePointOnlineAuthenticationHelper != null) {
            sharePointOnlineAuthenticationHelper.close();
        }
    }

    /**
     * Sets the reference to null, so the next showLoadingProgress builds a new dialog.
     */
    public void dismissProgressLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Created lazily with the shared auth callback; closeCloudAuthActivity closes it in onDestroy.
     */
    public SharePointOnlineAuthenticationHelper getSharePointOnlineAuthenticationHelper() {
        if (sharePointOnlineAuthenticationHelper == null) {
            sharePointOnlineAuthenticationHelper = new SharePointOnlineAuthenticationHelper(this, cloudRepoAuthenticationCallback);
        }
        return sharePointOnlineAuthenticationHelper;
    }

    public OneDriveAuthenticationHelper getOneDriveAuthenticationHelper() {
        if (oneDriveAuthenticationHelper == null) {
            oneDriveAuthenticationHelper = new OneDriveAuthenticationHelper(this, cloudRepoAuthenticationCallback, eventLogger);
        }
        return oneDriveAuthenticationHelper;
    }

    /**
     * When checkInManager.requeueIfPending reports a pending check-in for this file, the actions
     * are turned off and check-in progress is shown.
     */
    private void updateCheckInButtonState() {
        if (checkInManager.requeueIfPending(fileContent)) {
            setViewEnabled(false);
            updateProgressBarOnUploading(fileContent);
            UrlUtils.setViewEnabled(deleteButton, false);
        }
    }

    /**
     * Sets the upload button's visibility first; when contentUpdationManager.markIfQueued reports
     * this file queued, upload and delete are turned off and upload progress is shown.
     */
    private void updateUploadButtonState() {
        updateUploadButton();
        if (contentUpdationManager.markIfQueued(fileContent)) {
            UrlUtils.setViewEnabled(uploadButton, false);
            updateProgressBarOnUploadingExisting(fileContent);
            UrlUtils.setViewEnabled(deleteButton, false);
        }
    }

    /**
     * Upload is offered only when the repository has a user name and allows editing, is not a
     * SharePoint type, and the file is edited. Example: an edited file in a repository with edit
     * allowed and a user name shows upload enabled; the same file in a SharePoint Online
     * repository hides it.
     */
    private void updateUploadButton() {
        Repository repo = fileContent.getRepository();
        boolean isSharePointRepositpry = repo.getType() == RepositoryType.SHAREPOINT_ON_PREMISE || repo.getType() == RepositoryType.SHAREPOINT_ON_LINE;
        if (TextUtils.isEmpty(repo.getUserName()) || !repo.getRestrictions().isAllowEdit()) {
            uploadButton.setVisibility(View.GONE);
        } else if (!isSharePointRepositpry && fileContent.isEdited()) {
            uploadButton.setVisibility(View.VISIBLE);
            UrlUtils.setViewEnabled(uploadButton, true);
        } else {
            uploadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the reported entity as fileContent and shows upload progress, with upload and delete
     * turned off.
     */
    @Override
    public void contentUploadStarted(RepoFile fileContent) {
        if (isCurrentFile(fileContent)) {
            this.fileContent = fileContent;
            updateProgressBarOnUploadingExisting(fileContent);
            UrlUtils.setViewEnabled(uploadButton, false);
            UrlUtils.setViewEnabled(deleteButton, false);
        }

    }

    /**
     * Upload progress uses the same display as updateProgress.
     */
    @Override
    public void contentUploadProgress(RepoFile contentFile) {
        updateProgress(contentFile);
    }

    /**
     * Success and failure both go to updateUi, and the failure code and message are not shown
     * here.
     */
    @Override
    public void contentUploadSuccess(RepoFile contentFile) {
        updateUi(contentFile);
    }

    @Override
    public void contentUploadFailed(RepoFile contentFile, int failuredCode, String message) {
        updateUi(contentFile);
    }

    /**
     * The dialog's apply button downloads fileContent, which checkOutFail has just set to this
     * entity, and its cancel button redraws the badges and buttons. Both close the dialog. The
     * header, text and button labels are set after the listeners, just before showing.
     */
    private void showFileVersionOnCheckoutDialog(final RepoFile fileEntity) {
        final AppCustomDialog dialog = new AppCustomDialog(this, restartTimerOnDialogTouchCallback);
        DialogUtils.showDeleteCacheDialog(dialog);
        View.OnClickListener downloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadOfFile(fileContent);
                dialog.dismiss();
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkoutCheckUpdate();
                setFileVersionButtons();
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.applyBtn).setOnClickListener(downloadClickListener);
        dialog.findViewById(R.id.cancelBtn).setOnClickListener(cancelListener);

        TextView t_detail = (TextView) dialog.findViewById(R.id.dialog_text);
        TextView t_header = (TextView) dialog.findViewById(R.id.dialog_header);
        t_detail.setText(R.string.new_version_checkout_dialog_message);
        t_header.setText(R.string.new_version_checkout_dialog_title);
        Button cancel = (Button) dialog.findViewById(R.id.cancelBtn);
        Button download = (Button) dialog.findViewById(R.id.applyBtn);
        cancel.setTextColor(context.getResources().getColor(R.color.dark_green));
        cancel.setText(R.string.cancel);
        download.setText(R.string.file_menu_downloadtext);
        dialog.show();
    }

    /**
     * Checked exceptions from openFile are logged, and the file is left unopened.
     */
    private void openDownloadedFile(final RepoFile fileEntity) {
        OpenDownloadFileHelper openDownloadFileHelper = new OpenDownloadFileHelper(this, fileEntity, this);
        try {
            openDownloadFileHelper.openFile();
        } catch (InstantiationException e) {
            Logger.logException("[PriorityDownloadActivity][openDownloadedFile]Instantiation " + "Exception " + "raised", e);
        } catch (IllegalAccessException e) {
            Logger.logException("[PriorityDownloadActivity][openDownloadedFile]" + "IllegalAccess Exception raised", e);
        }
    }

    /**
     * Any local path shows the checked-out badge in place of the download badge: green for a file
     * checked out by this user, the other-user badge and colour otherwise. Without a local path,
     * the checked-out badge is hidden and the download badge is shown only for a downloaded file;
     * nothing here hides it. Example: a local path with isCheckedOut false shows the other-user
     * badge.
     */
    private void checkoutCheckUpdate() {
        if (fileContent.getLocalPath() != null) {
            downloadCheck.setVisibility(View.GONE);
            checkedOutCheck.setVisibility(View.VISIBLE);
            if (!fileContent.isCheckedOut() && fileContent.getLocalPath() != null) {
                ImageView badge = (ImageView) checkedOutCheck.findViewById(R.id.badge_checkout);
                int source = R.drawable.checkout_other_user_badge;
                badge.setImageResource(source);
                TextView textbadge = (TextView) checkedOutCheck.findViewById(R.id.badge_checkout_text);
                textbadge.setTextColor(getResources().getColor(R.color.checkout_by_other));
                return;
            }
            int source = R.drawable.checkout2_badge;
            ImageView badge = (ImageView) checkedOutCheck.findViewById(R.id.badge_checkout);
            badge.setImageResource(source);

            TextView textbadge = (TextView) checkedOutCheck.findViewById(R.id.badge_checkout_text);
            textbadge.setTextColor(getResources().getColor(R.color.light_green));
            return;
        }
        checkedOutCheck.setVisibility(View.GONE);
        if (downloadUtils.isDownloaded(fileContent)) {
            downloadCheck.setVisibility(View.VISIBLE);
        }

    }

    /**
     * An unsupported type shows a toast. A repository that needs authentication shows the login
     * prompt; otherwise check-in starts.
     */
    private void checkInFileCriteria() {
        if (checkInManager.isUnsupportedType(fileContent)) {
            toastUtils.showToast(ContentUtils.formatFileName(appSettings, fileContent.getName()) +
                    " " + context.getString(R.string.file_type_not_supported));
        } else {
            if (UrlUtils.requiresAuthentication(fileContent.getRepository())) {
                showAuthenticationAlert(fileContent, ContentAction.ACTION_CHECK_IN);
            } else {
                startCheckInOfFile(fileContent);
            }
        }
    }

    /**
     * Registers this activity as a check-in listener before the request, so checkInStarted and the
     * result callbacks reach this screen.
     */
    private void startCheckInOfFile(RepoFile fileEntity) {
        checkInManager.addListener(this);
        checkInManager.requestCheckIn(fileEntity, this);
    }

    /**
     * Redraws the badges and the check-out, check-in and upload states from the current
     * fileContent, without rebuilding the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        addDownloadImageView();
        setFileVersionButtons();
        updateCheckInButtonState();
        updateUploadButtonState();
    }

    private View prepareMenu(Context context) {
        return View.inflate(context, R.layout.layout_file_menu_icon, null);
    }

    /**
     * On tablets the bottom sheet is never built, because only the phone menu icon calls
     * prepareBottomSheetDialog, so this does nothing there.
     */
    private void dismissDialog() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * The menu view is inflated once and reused, but a new BottomSheetDialog is created on every
     * call and the buttons are bound to its view again. initViews calls this with show false, so
     * the buttons exist before the sheet is first opened.
     */
    private void prepareBottomSheetDialog(boolean show) {
        if (bottomSheetMenu == null) {
            bottomSheetMenu = prepareMenu(context);
        }
        bottomSheetDialog = new BottomSheetDialog(context, isTablet);
        bottomSheetMenu.findViewById(R.id.fileMenu).setVisibility(View.VISIBLE);
        bottomSheetDialog.setContentView(bottomSheetMenu, (ImageView) menu_button);
        initializeDetailButtons(bottomSheetMenu);

        if (show) {
            bottomSheetDialog.showBottomSheet(getSupportFragmentManager(), bottomSheetDialog.getTag());
        }
    }

    /**
     * Points the entity's content path at the edited copy before queueing it, so the upload sends
     * the edited file. Offline it shows a toast and queues nothing.
     */
    private void uploadFile(RepoFile fileEntity) {
        if (networkUtils.isConnected()) {
            File file = ContentUtils.getEditedFile(context, fileEntity);
            fileEntity.setContentPath(file.getPath());
            contentUpdationManager.addToQueue(fileEntity);
        } else {
            toastUtils.showToast(context.getString(R.string.toast_please_check_internet_connection));
        }
    }

}
