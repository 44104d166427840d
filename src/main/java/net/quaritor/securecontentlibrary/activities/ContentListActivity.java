/*
 * Hosts a single ResourceListFragment inside the navigation drawer screen and sends drawer choices
 * to it: repositories, favorites, mandatory files and my library. When a repository is picked,
 * processRepoItemClicked either lists it at once or starts a login through a helper chosen by
 * repository type. Login results come back through handleOnActivityResult or
 * cloudRepoAuthenticationCallback, which store the updated repository and resume the pending
 * ContentAction on the fragment. ApplicationState holds the shared mode, selected repository and
 * current repository, which most methods read or write. Back and up presses pop FolderStackManager
 * and choose what to list from the popped path, and collation results arrive through
 * collationManagerCallback.
 */
package net.quaritor.securecontentlibrary.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.microsoft.aad.adal.PromptBehavior;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.Unit;

import cloudauth.CloudAuthCallback;
import callbacks.ResultCallback;
import app.config.McAgentCompatibilityManager;
import coroutines.DispatcherProvider;
import exceptions.DbOperationException;
import app.remote.model.Repository;
import activityresult.ActivityResultHelper;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.authentication.BoxAuthenticationHelper;
import net.quaritor.securecontentlibrary.authentication.OneDriveAuthenticationHelper;
import net.quaritor.securecontentlibrary.authentication.SharePointOnlineAuthenticationHelper;
import net.quaritor.securecontentlibrary.authentication.repo_login.GenericRepoAuthenticationHelper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FolderFactory;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.CollationListener;
import net.quaritor.securecontentlibrary.contracts.FragmentReadyListener;
import net.quaritor.securecontentlibrary.managers.CollationManager;
import net.quaritor.securecontentlibrary.managers.DefaultRepositoryManager;
import net.quaritor.securecontentlibrary.managers.FolderStackManager;
import net.quaritor.securecontentlibrary.managers.OneDrivePersonalLoginManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentAction;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.ListItem;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;
import net.quaritor.securecontentlibrary.receivers.LogoutReceiver;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.FavoriteDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.coroutinetask.ContentListTask;
import net.quaritor.securecontentlibrary.helper.ImageNewContentHelper;
import net.quaritor.securecontentlibrary.permission.PermissionChecker;
import net.quaritor.securecontentlibrary.common.UrlUtils;

/**
 * In this screen content are showing list wise
 */
public class ContentListActivity extends NavigationDrawerActivity {

    // fragment to show folder details
    private final ResourceListFragment fragment = new ResourceListFragment();
    /**
     * Reloads stored repositories by id and finds folders by path and repository. Both back
     * navigation and the collation path depend on it.
     */
    @Inject
    private FolderDao folderDao;
    @Inject
    private RepositoryDao repositoryDao;
    @Inject
    private Provider<CollationManager> collationManagerProvider;
    @Inject
    private DispatcherProvider dispatcherProvider;

    /**
     * Snapshot taken in processRepoItemClicked before the selection changes.
     * showDataWhenUserCancelled restores it, together with lastSelectedDrawerItem, when a login is
     * cancelled; before any repository click both are null.
     */
    private Repository lastSelectedRepo;
    private ApplicationState.ApplicationStateMode lastSelectedDrawerItem;
    /**
     * The authentication helpers are created lazily by their getters and share
     * cloudRepoAuthenticationCallback, so every cloud login ends in the same onSuccess/onFailure
     * handling.
     */
    private OneDriveAuthenticationHelper oneDriveAuthenticationHelper;
    private SharePointOnlineAuthenticationHelper sharePointOnlineAuthenticationHelper;
    /**
     * Assigned in onCreate after injection. languageChangedReceiver writes to it, so that receiver
     * is registered only after this field is set.
     */
    private AppStoredPreferences appStoredPreferences;
    /**
     * Set by startContentListing and read by fragmentReadyCallback, so a fragment that becomes
     * ready later still lists the last folder handed to it.
     */
    private Folder rootFolder;
    /**
     * Click debounce: setRepoClickedState keeps it true for 500 ms, and processRepoItemClicked
     * ignores any repository click while it is true.
     */
    private boolean isRepoClicked;
    /**
     * Passed to setUpCollation. When true, the root folder is listed directly instead of starting
     * a collation.
     */
    private boolean isCollationComplete;
    /**
     * Bound to the main looper so callbacks can post view changes, such as enabling the drawer or
     * hiding the loading screen, onto the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Inject
    private BoxAuthenticationHelper boxAuthenticationHelper;
    @Inject
    private OneDrivePersonalLoginManager oneDrivePersonalLoginManager;
    @Inject
    private FolderStackManager folderStackManager;
    @Inject
    private ApplicationState applicationState;
    @Inject
    private AppSettings appSettings;
    @Inject
    private FavoriteDao favoriteDao;
    @Inject
    private McAgentCompatibilityManager mcAgentCompatibilityManager;
    // Currently selected favorite group
    private FavoriteGroup currentFavoriteGroup;
    private View contentLoadingLayout;
    private GenericRepoAuthenticationHelper genericRepoAuthenticationHelper;
    @Inject
    private DefaultRepositoryManager myFilesRepositoryManager;

    @Inject
    private TaskUtils taskUtils;

    @Inject
    private ContentCreationManager contentCreationManager;

    @Inject
    private EventLogger eventLogger;
    @Inject
    private ContentListTask contentListTask;

    @Inject
    private ToastUtils toastUtils;
    /**
     * Passed to the service delegates' launchLogin. Its results are reordered into
     * handleOnActivityResult(requestCode, resultCode, intent).
     */
    private ActivityResultHelper activityResultLauncher;

    // Lists the root folder once the fragment is ready.
    private final FragmentReadyListener fragmentReadyCallback = new FragmentReadyListener() {

        @Override
        public void fragmentIsReady() {
            // rootFolder stays null until startContentListing has run, so a ready signal before
            // any listing does nothing.
            if (rootFolder != null) {
                fragment.listFilesAndFolders(rootFolder);
            }
        }
    };

    /**
     * Registered with a CollationManager through initCollation in registerCollationManager.
     * Success lists the returned folder and re-enables the drawer; failure clears the current
     * repository and restores the UI.
     */
    private final CollationListener collationManagerCallback = new CollationListener() {

        @Override
        public void collationSuccess(final Folder folder, RequestType requestType) {
            showContent(folder, requestType);
            // Posted after showContent, so the drawer is re-enabled on the main thread only once
            // the listing has been started.
            handler.post(ContentListActivity.this::enableLeftNavigationDrawer);
        }

        @Override
        public void showContent(final Folder folder,RequestType requestType) {
            // Refreshes the current repository through getSelectedRepository, which reloads the
            // stored copy for several types, so later steps see persisted values.
            applicationState.setCurrentRepository(getSelectedRepository());
            // Only for NEXT_CLOUD and SMB does a folder that arrives without a repository get the
            // current one attached. Folders of other types are passed on unchanged.
            if (folder.getRepository() == null && (applicationState.getCurrentRepository().getType() == RepositoryType.NEXT_CLOUD
                    || applicationState.getCurrentRepository().getType() == RepositoryType.SMB)) {
                folder.setRepository(applicationState.getCurrentRepository());
            }
            // Hiding the loading screen is posted to the main thread, while startContentListing
            // runs immediately on the calling thread.
            handler.post(() -> setContentLoadingScreenVisibility(false));
            startContentListing(folder);
        }

        @Override
        public void collationFailure() {
            // On failure the current repository is cleared and the loading screen is hidden by a
            // direct call rather than a post. resetUIOnCollationFailureOrCancel then re-enables
            // the drawer.
            applicationState.setCurrentRepository(null);
            setContentLoadingScreenVisibility(false);
            resetUIOnCollationFailureOrCancel();
        }
    };

    /**
     * Enabled from construction (true), so every system back press goes to
     * handlePressingBackButtonAndUpArrow instead of the default finish.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Handle the back button event here
            handlePressingBackButtonAndUpArrow();
        }
    };
    private BroadcastReceiver logoutReceiver;
    /**
     * Only records the locale change in preferences. The next onCreate reads the flag, switches
     * the mode to MyLibrary and clears it.
     */
    private BroadcastReceiver languageChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                Logger.info("[LanguageChangedReceiver][onReceive] intent received for command : " + intent.getExtras());
                appStoredPreferences.setLanguageChanged(true);
            }
        }
    };

    /**
     * Shared by the SharePoint Online and OneDrive helpers, the Box and OneDrive personal login
     * calls, and the delayed replay in handleOnActivityResult. It finishes a login by updating the
     * stored repository and running the action that was waiting for it.
     */
    private CloudAuthCallback cloudRepoAuthenticationCallback = new CloudAuthCallback() {
        @Override
        public void onSuccess(ContentEntity contentEntity, String token, String fileUrl, ContentAction contentAction) {
            try {
                restartSessionTimerOnUserInteraction();
                Repository repository = contentEntity.getRepository();
                // With a token, the new access token is saved and the returned repository is used.
                // With a null token, as in the delayed replay for request codes 2001 to 2003, the
                // stored repository is reloaded by id instead.
                Repository updatedRepository = token != null
                        ?
                        repositoryDao.updateRepositoryAccessToken(repository, token, fileUrl)
                        :
                        folderDao.getRepository(repository.getRepositoryId());
                contentEntity.setRepository(updatedRepository);
                fragment.hideContentLoadingDialog();
                // Resumes the action that required login. The casts rely on the caller pairing
                // each action with its entity type: RepoFile for download, open file and discard,
                // and Folder for both folder actions. A mismatch throws ClassCastException, which
                // these catch blocks do not handle.
                switch (contentAction) {
                    case ACTION_PERFORM_REPO_CLICK:
                        // For a repository click, the selected and current repository both take
                        // the updated copy before the fragment's repository list is refreshed and
                        // listing begins.
                        setSelectedRepository(updatedRepository);
                        applicationState.setCurrentRepository(updatedRepository);
                        fragment.updateRepoListAdapter();
                        callOnRepoAuthenticated(updatedRepository);
                        break;
                    case ACTION_DOWNLOAD:
                        fragment.downloadFile((RepoFile) contentEntity);
                        break;
                    case ACTION_OPEN_FOLDER:
                        fragment.openFolderDetails((Folder) contentEntity);
                        break;
                    case ACTION_OPEN_MANDATORY_FOLDER:
                        fragment.updateMandatoryBackStack();
                        fragment.openMandatoryFolderDetails((Folder) contentEntity);
                        break;
                    case ACTION_OPEN_FILE:
                        fragment.openFile((RepoFile) contentEntity);
                        break;
                    case ACTION_PERFORM_ITEM_CLICK:
                        fragment.performItemClickOnContentEntity(contentEntity);
                        break;
                    case ACTION_DISCARD:
                        fragment.discard((RepoFile) contentEntity);
                        break;
                }
            } catch (InterruptedException e) {
                Logger.warn("[ContentListActivity]onSuccess InterruptedException: " + e.getMessage());
                fragment.hideContentLoadingDialog();
            } catch (DbOperationException dbException) {
                Logger.warn("[ContentListActivity]onSuccess DBOperationException: " + dbException.getMessage());
                fragment.hideContentLoadingDialog();
            }
        }

        @Override
        public void onFailure(Repository repository, int errorCode) {
            fragment.hideContentLoadingDialog();
            restartSessionTimerOnUserInteraction();
            // Only error code 30001 restores the previous mode and repository. Any other error
            // just hides the dialog and restarts the session timer.
            if (errorCode == 30001) {
                showDataWhenUserCancelled();
            }
        }

    };
    /**
     * Registered on the local broadcast manager in onResume and removed in onDestroy. The
     * repository arrives as a Serializable under "contentParcelKey"; any exception, including a
     * failed cast, is logged and swallowed.
     */
    private BroadcastReceiver repoUnAuthorizedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("[ContentListActivity][repoUnAuthorizedReceiver] onReceive action :" + action);
            if ("net.quaritor.securecontentlibrary.on_repo_unauthorized".equals(action)) {
                try {
                    Serializable serializableExtra = intent.getSerializableExtra("contentParcelKey");
                    Repository repository = (Repository)serializableExtra;
                    Logger.info("repository to logout from :"+ repository);
                    fragment.handleOnRepositoryLogout(repository);
                } catch (Exception e) {
                    Logger.warn("Exception in [repoUnAuthorizedReceiver] "+e);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: injection must happen before clearFolderStack and
        // myFilesRepositoryManager use the injected fields, and the logout receiver is registered
        // just before that.
        super.onCreate(savedInstanceState);
        registerReceiver();
        AppBootstrapper
                .getComponent()
                .getInjector()
                .injectMembers(this);
        clearFolderStack();
        myFilesRepositoryManager.updateRepository();
        appStoredPreferences = new AppStoredPreferences(this, null);
        // Without the granted permissions the user is sent to SplashActivity. finish() does not
        // return, so the setup below still runs for this instance.
        if (!PermissionChecker.getInstance(this).isGranted()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        registerLanguageChangedReceiver();
        // The drawer layout supplies content_frame. This screen's own layout is added into it,
        // which provides folder_fragment_holder and content_loading_layout.
        FrameLayout mainContainer = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflates content_list_layout inside mainContainer
        View view = inflater.inflate(R.layout.content_list_layout, null, false);
        mainContainer.addView(view);
        // Window insets are configured only on API level 35 and above.
        if (Build.VERSION.SDK_INT >= 35) {
            UrlUtils.configureWindowInsets(getWindow());
        }
        // Creates the SharePoint Online helper if needed and empties its auth client's cache every
        // time this activity is created.
        getSharePointOnlineAuthenticationHelper().getAuthClient().getCache().removeAll();
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        // The flag was set by languageChangedReceiver while an earlier instance was alive.
        // Resetting the mode here makes the screen reopen in MyLibrary after a locale change.
        if (appStoredPreferences.isLanguageChanged()) {
            applicationState.setMode(ApplicationState.ApplicationStateMode.MyLibrary);
            appStoredPreferences.setLanguageChanged(false);
        }
        getIntent()
                .getBooleanExtra("isAuthenticationComplete", false);
        setupActionBar();
        if (fragment != null) {
            fragment.setHeaderDisableView(viewDisableHeader);
        }
        // Show the content listing layout and hide the loading layout
        setContentLoadingScreenVisibility(false);
        // Attaches the fragment before the OneDrive helper is created and initialised. The result
        // helper is built last.
        startRepoListing();
        initOneDriveHelper();
        // ActivityResultHelper delivers (intent, resultCode, requestCode). The lambda reorders
        // these for handleOnActivityResult so both result routes share one handler.
        activityResultLauncher =
                new ActivityResultHelper(
                        this,
                        (intent, resultCode, requestCode) -> handleOnActivityResult(requestCode, resultCode, intent)
                );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes each registration made by this activity: the logout and repoUnAuthorized
        // receivers from the local broadcast manager, and the locale receiver from the context. It
        // also closes the SharePoint helper.
        closeCloudAuthActivity();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(logoutReceiver);
        unregisterReceiver(languageChangedReceiver);
        unRegisterRepoUnAuthorizedReceiver();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // onPause does not unregister, so unregistering first keeps a single registration when
        // onResume runs repeatedly.
        unRegisterRepoUnAuthorizedReceiver();
        registerRepoUnAuthorizedReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setRootFolder(Folder rootFolder) {
        this.rootFolder = rootFolder;
    }

    @Override
    protected void hideOpenedMenuIfVisible() {
        // Close menu if opened
        fragment.hideOpenedMenuIfVisible();
    }

    @Override
    protected void resetTopViews() {
        fragment.resetTopViews();
    }

    public void hideContentLoading() {
        fragment.hideContentLoadingDialog();
    }
    // Reset On filter or sort value changed.
    @Override
    protected void applyFilter() {
        // Filtering and sorting re-render whatever the current mode shows, through
        // refreshExistingListing.
        refreshExistingListing();
    }

    @Override
    protected void applySort() {
        refreshExistingListing();
    }

    @Override
    public Folder getSearchFolder() {
        return fragment.getCurrentFolder();
    }

    @Override
    protected void onClickFavoriteList(FavoriteGroup selectedFavoriteGroup) {
        // Switching to a favorite group sets Favorites mode and clears both folder stacks. It
        // hides the repository icon, sync view, creation button and footer, since favorites are
        // not a repository listing.
        hideRepoIconFromHeader();
        hideSyncView();
        applicationState.setMode(ApplicationState.ApplicationStateMode.Favorites);
        this.currentFavoriteGroup = selectedFavoriteGroup;
        clearFolderStack();
        fragment.listFavorites(selectedFavoriteGroup);
        fragment.attachScrollViewListeners();
        fragment.showHideContentCreationButton(false);
        fragment.addRemoveFooterView(false);
    }

    @Override
    protected void onClickMandatoryFiles() {
        // selectMandatoryFileToDrawer calls setMyLibrary, so the current repository is cleared and
        // the title reset before the mandatory list is shown.
        selectMandatoryFileToDrawer();
        clearFolderStack();
        fragment.listMandatoryFiles(true);
        fragment.attachScrollViewListeners();
        fragment.showHideContentCreationButton(false);
        fragment.addRemoveFooterView(false);
    }

    @Override
    protected void myLibraryClicked() {
        setMyLibrary();
        clearFolderStack();
        fragment.showMyLibraryListing();
    }

    /**
     * select mandatory file to drawer
     */
    private void selectMandatoryFileToDrawer() {
        hideSearchView();
        setMyLibrary();
    }

    @Override
    public void processOnFileDetailDrawerClose() {
        fragment.updateDataSetOfScreen();
    }

    /**
     * process on drawer items click
     *
     */
    @Override
    public void processRepoItemClicked(Repository repository) {
        // Clicks within 500 ms of the previous one are dropped entirely.
        if (!isRepoClicked) {
            setRepoClickedState();
            // Mode and selected repository are captured before they change, so a cancelled login
            // can restore them.
            lastSelectedDrawerItem = applicationState.getMode();
            lastSelectedRepo = applicationState.getSelectedRepository();
            // Mode and selection change before any login starts. A blocked path, such as no
            // network or an incompatible agent, leaves the new selection in place without listing
            // it.
            applicationState.setMode(ApplicationState.ApplicationStateMode.MyLibrary);
            setSelectedRepository(repository);
            deselectRepoListingShowing();
            AlertDialog dialog;
            // WEBDAV, SHAREPOINT_ON_PREMISE, COLLATED_DATA, NEXT_CLOUD, SMB and MY_FILES go
            // straight to checkRepoLogin. SHAREPOINT_ON_LINE and ONE_DRIVE without a token start
            // an interactive login here, while ONE_DRIVE_PERSONAL and BOX without a token go
            // through checkRepoLogin. Any type with a token is listed directly.
            switch (repository.getType()) {
                case WEBDAV:
                case SHAREPOINT_ON_PREMISE:
                case COLLATED_DATA:
                case NEXT_CLOUD:
                case SMB:
                case MY_FILES:
                    checkRepoLogin(repository);
                    break;
                case CONTENT_LIBRARY:
                    // CONTENT_LIBRARY is opened only when the compatibility check for "2025.0.0"
                    // passes. Otherwise a confirm dialog is shown with its negative button hidden
                    // and outside-touch cancel off.
                    if(mcAgentCompatibilityManager.isCompatible(this,"2025.0.0")) {
                        checkRepoLogin(repository);
                    } else {
                        dialog = DialogUtils.showConfirmDialog(this,getString(R.string.upgrade_mc_agent),String.format(getString(R.string.mc_agent_update_message_for_cl), "2025.0.0"),null);
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    break;
                case SHAREPOINT_ON_LINE:
                    // TextUtils.isEmpty treats a null token as empty, so a missing or blank token
                    // starts a login with PromptBehavior.Always. Offline, only a toast is shown.
                    if (TextUtils.isEmpty(repository.getAuthorisationToken())) {
                        if (networkUtils.isNetworkAvailable()) {
                            ContentEntity repo = new ContentEntity();
                            repo.setRepository(repository);
                            getSharePointOnlineAuthenticationHelper().startLogin(repo, PromptBehavior.Always, ContentAction.ACTION_PERFORM_REPO_CLICK);
                        } else {
                            toastUtils.showToast(getString(R.string.network_not_active));
                        }
                    } else {
                        callOnRepoAuthenticated(repository);
                    }
                    break;
                case ONE_DRIVE:
                    if (TextUtils.isEmpty(repository.getAuthorisationToken())) {
                        if (networkUtils.isNetworkAvailable()) {
                            ContentEntity repo = new ContentEntity();
                            repo.setRepository(repository);
                            getOneDriveAuthenticationHelper().startLogin(repo, PromptBehavior.Always, ContentAction.ACTION_PERFORM_REPO_CLICK);
                        } else {
                            toastUtils.showToast(getString(R.string.network_not_active));
                        }
                    } else {
                        callOnRepoAuthenticated(repository);
                    }
                    break;
                case ONE_DRIVE_PERSONAL:
                case BOX:
                    if (TextUtils.isEmpty(repository.getAuthorisationToken())) {
                        if (networkUtils.isNetworkAvailable()) {
                            checkRepoLogin(repository);
                        } else {
                            toastUtils.showToast(getString(R.string.network_not_active));
                        }
                    } else {
                        callOnRepoAuthenticated(repository);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // check repository login before loading content list.
    private void checkRepoLogin(Repository repository) {
        // MY_FILES and CONTENT_LIBRARY need no login check. The content creation button appears in
        // MyLibrary mode for MY_FILES only.
        if (repository.getType() == RepositoryType.MY_FILES || repository.getType() == RepositoryType.CONTENT_LIBRARY) {
                applicationState.setCurrentRepository(repository);
                fragment.attachScrollViewListeners();
                if(repository.getType() == RepositoryType.CONTENT_LIBRARY) {
                    fragment.onSuccessfulContentLibraryAuthentication(repository);
                }else {
                    fragment.onSuccessfulMyFilesRepoAuthentication(repository);
                }
                if (applicationState.getMode() == ApplicationState.ApplicationStateMode.MyLibrary) {
                    fragment.showHideContentCreationButton(repository.getType() != RepositoryType.CONTENT_LIBRARY);
                    fragment.addRemoveFooterView(true);
                }
            } else {
            // Without a token, the repository's service delegate launches its own login. Its
            // result returns through activityResultLauncher into handleOnActivityResult.
            if (TextUtils.isEmpty(repository.getAuthorisationToken())) {
                    ContentEntity entity = new ContentEntity();
                    entity.setRepository(repository);
                    entity.getRepository().getServiceDelegate().launchLogin(this, entity, ContentAction.ACTION_PERFORM_REPO_CLICK, activityResultLauncher);
                } else {
                // NEXT_CLOUD and SMB reload the stored copy by id and take the cloud path through
                // callOnRepoAuthenticated. Other types with a token use
                // onSuccessfulNonCloudRepoAuthentication.
                if (repository.getType() == RepositoryType.NEXT_CLOUD ||  repository.getType() == RepositoryType.SMB)  {
                    Repository storedRepository = repositoryDao.getRepository(repository.getRepositoryId());
                    callOnRepoAuthenticated(storedRepository);
                } else {
                    applicationState.setCurrentRepository(repository);
                    fragment.attachScrollViewListeners();
                    fragment.onSuccessfulNonCloudRepoAuthentication(repository);
                    if (applicationState.getMode() == ApplicationState.ApplicationStateMode.MyLibrary) {
                        fragment.showHideContentCreationButton(true);
                        fragment.addRemoveFooterView(true);
                    }
                }

            }


            }
    }

    // Call back method to be called as per navigation item selection
    private void callOnRepoAuthenticated(Repository repository) {
        // The current repository is set even when the fragment is not yet added. The fragment
        // calls are skipped in that case.
        applicationState.setCurrentRepository(repository);
        if (fragment.isAdded()) {
            fragment.attachScrollViewListeners();
            fragment.onSuccessfulCloudRepoAuthentication(repository);
            if (applicationState.getMode() == ApplicationState.ApplicationStateMode.MyLibrary) {
                fragment.showHideContentCreationButton(true);
                fragment.addRemoveFooterView(true);
            }
        }
    }

    /**
     * init OneDrive helper
     */
    private void initOneDriveHelper() {
        // Initialisation runs only when this method creates the helper. A helper already created
        // by getOneDriveAuthenticationHelper is left as it is.
        if (oneDriveAuthenticationHelper == null) {
            oneDriveAuthenticationHelper = new OneDriveAuthenticationHelper(this, cloudRepoAuthenticationCallback,eventLogger);
            oneDriveAuthenticationHelper.initialize(new ResultCallback<Boolean, Exception, Unit>() {
                @Override
                public Unit invoke(Boolean isInitialized, Exception e) {
                    if (isInitialized) {
                        // Initialization successful
                        Logger.info(" MSAL Initialization successful");
                    } else {
                        // Handle initialization failure
                        Logger.error("MSAL Initialization failed", e);
                    }
                    // The Kotlin function type requires a Unit result, so Java code returns
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                }
            });
        }


    }


    /**
     * Creates the helper on first use without calling initialize, which happens only in
     * initOneDriveHelper.
     */
    public OneDriveAuthenticationHelper getOneDriveAuthenticationHelper() {
        if (oneDriveAuthenticationHelper == null) {
            oneDriveAuthenticationHelper = new OneDriveAuthenticationHelper(this, cloudRepoAuthenticationCallback,eventLogger);
        }
        return oneDriveAuthenticationHelper;
    }


    public GenericRepoAuthenticationHelper getGenericAuthenticationHelper() {
        if (genericRepoAuthenticationHelper == null) {
            // Wraps both cloud helpers and creates each through its getter if needed, so all three
            // share cloudRepoAuthenticationCallback.
            genericRepoAuthenticationHelper = new GenericRepoAuthenticationHelper(this, getSharePointOnlineAuthenticationHelper(), getOneDriveAuthenticationHelper());
        }
        return genericRepoAuthenticationHelper;
    }

    public SharePointOnlineAuthenticationHelper getSharePointOnlineAuthenticationHelper() {
        if (sharePointOnlineAuthenticationHelper == null) {
            sharePointOnlineAuthenticationHelper = new SharePointOnlineAuthenticationHelper(this, cloudRepoAuthenticationCallback);
        }
        return sharePointOnlineAuthenticationHelper;
    }


    // Getter for active repo
    public Repository getSelectedRepository() {
        // The selected repository must be non-null, or getType() throws. WEBDAV,
        // SHAREPOINT_ON_PREMISE, NEXT_CLOUD and SMB are reloaded by id, COLLATED_DATA is fetched
        // as the collated repository, and every other type returns the in-memory object unchanged.
        Repository repository = applicationState.getSelectedRepository();
        switch (repository.getType()) {
            case WEBDAV:
            case SHAREPOINT_ON_PREMISE:
            case NEXT_CLOUD:
            case SMB:
                return repositoryDao.fetchRepository(repository.getRepositoryId());
            case COLLATED_DATA:
                return repositoryDao.fetchCollatedRepository();
            default:
                return repository;
        }
    }

    // Setter for active repo
    private void setSelectedRepository(Repository selectedRepository) {
        applicationState.setSelectedRepository(selectedRepository);
    }

    private void closeCloudAuthActivity() {
        // Reads the field instead of the getter, so a helper that was never created is not created
        // just to be closed.
        if (sharePointOnlineAuthenticationHelper != null) {
            sharePointOnlineAuthenticationHelper.close();
        }
    }

    /**
     * register logout receiver
     */
    private void registerReceiver() {
        // A LogoutReceiver registered on the local broadcast manager receives only in-process
        // "com.scl.ACTION_LOGOUT" broadcasts. It is unregistered in onDestroy.
        logoutReceiver = new LogoutReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.scl.ACTION_LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);
    }

    /**
     * register change language in app intent
     */
    private void registerLanguageChangedReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // ACTION_LOCALE_CHANGED is a system broadcast, so this receiver is registered on the
        // context rather than the local broadcast manager.
        registerReceiver(languageChangedReceiver, filter);

    }

    private void registerRepoUnAuthorizedReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(repoUnAuthorizedReceiver, new IntentFilter("net.quaritor.securecontentlibrary.on_repo_unauthorized"));
    }
    private void unRegisterRepoUnAuthorizedReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(repoUnAuthorizedReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results delivered the classic way and through ActivityResultHelper both end in
        // handleOnActivityResult.
        super.onActivityResult(requestCode, resultCode, data);
        handleOnActivityResult(requestCode,resultCode,data);
    }
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code. Every result first restarts the session timer, whatever its
        // code.
        restartSessionTimerOnUserInteraction();
        Logger.info("ContentListActivity handleOnActivityResult" + " requestCode:" + requestCode + " -- resultCode:" + resultCode);
        // For 1001, a SHAREPOINT_ON_LINE repository with a helper shows the loading dialog and
        // forwards the result to its auth client. ONE_DRIVE only shows the dialog.
        if (requestCode == 1001) {
            Repository repository = getSelectedRepository();
            if (repository != null) {
                if (repository.getType() == RepositoryType.SHAREPOINT_ON_LINE && sharePointOnlineAuthenticationHelper != null) {
                    if (sharePointOnlineAuthenticationHelper.getAuthClient() != null) {
                        fragment.showContentLoadingDialog(getString(R.string.loading));
                        sharePointOnlineAuthenticationHelper.getAuthClient().onActivityResult(requestCode, resultCode, data);
                    }
                } else if (repository.getType() == RepositoryType.ONE_DRIVE && oneDriveAuthenticationHelper != null) {
                    fragment.showContentLoadingDialog(getString(R.string.loading));
                }
            }
        } else if (requestCode == 2006) {
            // For 2006, an OK result passes the returned authorization code, entity and action to
            // boxAuthenticationHelper with the shared callback. Result codes 2 and 3 show toasts,
            // and any other code does nothing.
            if (resultCode == RESULT_OK) {
                fragment.showContentLoadingDialog(getString(R.string.loading));
                ContentEntity contentEntity = (ContentEntity) data.getSerializableExtra("generic_repo_data");
                ContentAction contentAction = (ContentAction) data.getSerializableExtra("genericAuthenticationMode");
                boxAuthenticationHelper.startLogin(data.getStringExtra("authorization_code"),
                        cloudRepoAuthenticationCallback, contentEntity, contentAction, eventLogger, this);
            } else if (resultCode == 2) {
                toastUtils.showToast(getString(R.string.box_access_denied));
            } else if (resultCode == 3) {
                toastUtils.showToast(getString(R.string.box_no_network_error));
            }
        } else if (requestCode == 2004) {
            // For 2004, nothing happens without a selected repository. An OK result must carry
            // service_type ONE_DRIVE_PERSONAL, and the OneDrive helper must exist, before
            // oneDrivePersonalLoginManager logs in; any other result restores the previous view.
            if (getSelectedRepository() != null) {
                if (resultCode == RESULT_OK) {
                    RepositoryType serviceType = (RepositoryType) data.getExtras().get("service_type");
                    if(serviceType == RepositoryType.ONE_DRIVE_PERSONAL) {
                        if (oneDriveAuthenticationHelper != null) {
                        fragment.showContentLoadingDialog(getString(R.string.loading));
                        ContentAction contentAction = (ContentAction) data.getSerializableExtra("genericAuthenticationMode");
                        ContentEntity contentEntity = (ContentEntity) data.getSerializableExtra("generic_repo_data");
                        oneDrivePersonalLoginManager.startLogin(data.getStringExtra("authorization_code"),
                                cloudRepoAuthenticationCallback, contentEntity, contentAction);
                        }
                    } else {
                        toastUtils.showToast(getString(R.string.warning_please_enter_onedrive_personal_account_details));
                    }

                } else {
                        Logger.info("[ContentListActivity][handleOnActivityResult] User Cancelled!");
                        showDataWhenUserCancelled();
                }
            }
        } else if (requestCode == 2005) {
            // For 2005, only an OK result whose extras report a logout success marks the logout
            // and triggers drawer item 1.
            if (resultCode == RESULT_OK && data.getExtras().getBoolean("key_logout_success")) {
                applicationState.setLogoutSuccess(true);
                processOnClickDrawer(1);
            }
        }else if (requestCode == 2023) {
            if(resultCode == RESULT_OK) {
                // Path choice for 2023: SAVE_AS_FOLDER keeps "". SAVE_AS_UPLOAD uses the
                // fragment's upload path, and otherwise the image path stored by the 2021 branch
                // is used. For example, folder false and upload false gives newImagePath.
                String path = "";
                boolean saveAsFolder = data.getBooleanExtra("SAVE_AS_FOLDER", false);
                boolean saveAsUpload = data.getBooleanExtra("SAVE_AS_UPLOAD", false);
                if (!saveAsFolder) {
                    if (saveAsUpload){
                        path = fragment.getFileUploadContentPath();
                    }else{
                        path = ImageNewContentHelper.newImagePath;
                    }
                }
                ContentUtils.startContentCreationTask(contentCreationManager,this, taskUtils, data, path, dispatcherProvider);
            }
        }else if (requestCode == 2021) {
            if (resultCode == RESULT_OK) {
                // Stores the new image path in the static ImageNewContentHelper.newImagePath,
                // where the later 2023 result reads it.
                ImageNewContentHelper.newImagePath = ImageNewContentHelper.getNewImagePath(new WeakReference<>(this));
                fragment.createNewImage("New image.jpeg");
            }
        } else if (requestCode == 2022) {
            if (resultCode == RESULT_OK) {
                // For 2022, the returned content URI is handed to contentListTask together with
                // the fragment.
                contentListTask.handleContentUri(this,
                        data.getData(), fragment);
            }
        } else if((requestCode == 2001) || (requestCode == 2002) || (requestCode == 2003)) {
            // For 2001 to 2003, a cancel restores the previous view. A non-cancel result with null
            // data does nothing, a repository click goes to setUpCollation, and any other action
            // is replayed.
            if (resultCode == RESULT_CANCELED) {
                showDataWhenUserCancelled();
            } else if (data != null) {
                fragment.showContentLoadingDialog(getString(R.string.loading));
                ContentAction contentAction = (ContentAction) data.getSerializableExtra("genericAuthenticationMode");
                if (contentAction == ContentAction.ACTION_PERFORM_REPO_CLICK) {
                    setUpCollation(isCollationComplete, data);
                } else {
                    // Continue the pending action with the authenticated content entity
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cloudRepoAuthenticationCallback.onSuccess((ContentEntity) data.getSerializableExtra("generic_repo_data"), null, null, contentAction);
                        }
                    }, 1000);
                }
            }
        }
    }

    private void showDataWhenUserCancelled() {
        // Restores the values captured at the last repository click and redraws. Before any click,
        // both values are null.
        applicationState.setMode(lastSelectedDrawerItem);
        applicationState.setSelectedRepository(lastSelectedRepo);
        fragment.refreshContentToScreen();

    }

    @Override
    public FavoriteGroup getCurrentFavoriteGroup() {
        return currentFavoriteGroup;
    }

    /**
     * add fragment to show folder details
     */
    private void startRepoListing() {
        // Pops at most one back stack entry, then puts the single fragment instance into
        // folder_fragment_holder. commit() only schedules the transaction, so the fragment is not
        // added yet when this returns.
        getCustomActionBar().setVisibility(View.VISIBLE);
        Logger.info("[ContentListActivity][startContentListing] : " + "Start");
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.folder_fragment_holder, fragment);
        ft.commit();
        Logger.info("[ContentListActivity][startContentListing] : " + "End");
    }

    public void onResumeFavoriteList() {
        // Reopens the current favorite group if it is still stored; otherwise it falls back to my
        // library.
        if (isFavoriteGroupExist()) {
            onClickFavoriteList(currentFavoriteGroup);
        } else {
            myLibraryClicked();
        }
    }

    @Override
    public void refreshBackGroundList() {
        // Refreshes in place per mode through refreshBGContent. MandatoryFiles passes an empty
        // folder list, and other modes are ignored.
        switch (applicationState.getMode()) {
            case MyLibrary:
                Folder folder = fragment.getCurrentVisibleFolder();
                fragment.refreshBGContent(folder.getFiles(), folder.getSubFolders());
                break;
            case Favorites:
                refreshCurrentFavoriteContent();
                break;
            case MandatoryFiles:
                fragment.refreshBGContent(fragment.getMandatoryFileResults().getFiles(), new ArrayList<>());
                break;
        }
    }

    @Override
    public void refreshFavoriteBackGroundList() {
        fragment.onFavoriteLabelUpdate();
    }

    public void refreshExistingListing() {
        switch (applicationState.getMode()) {
            case MyLibrary:
                Folder folder = fragment.getCurrentVisibleFolder();
                // Unlike refreshBackGroundList, this re-renders with showContent.
                fragment.showContent(folder.getFiles(), folder.getSubFolders());
                break;
            case Favorites:
                refreshCurrentFavoriteContent();
                break;
            case MandatoryFiles:
                // The top-level mandatory folder passes true and any folder inside it passes
                // false. For example, a mapping URI of "mandatory_mapping_uri" passes true.
                if (fragment.getCurrentVisibleFolder().getMappingUri().equals("mandatory_mapping_uri")) {
                    fragment.listMandatoryFiles(true);
                } else {
                    fragment.listMandatoryFiles(false);
                }
                break;
        }
    }

    private void refreshCurrentFavoriteContent() {
        Folder folder = fragment.getCurrentVisibleFolder();
        // At the favorites top level, whose mapping URI contains "favoriteMappingUri", the stored
        // favorite results are shown. Inside a favorited folder, that folder's own files and
        // subfolders are shown.
        if (folder.getMappingUri().contains("favoriteMappingUri")) {
            fragment.showContent(fragment.getFavoriteResults().getFiles(), fragment.getFavoriteResults().getFolders());
        } else {
            fragment.showContent(folder.getFiles(), folder.getSubFolders());
        }
    }

    @Override
    public void finish() {
        // Also finishes any child activity this activity started with request code 2021 or 2022
        // before finishing itself.
        finishActivity(2021);
        finishActivity(2022);
        super.finish();
    }

    @Override
    public void newFileCreated(String newFileUrl) {
        fragment.newFileCreated(newFileUrl);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        int action = event.getAction();

        // detecting the "Menu" key existence
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (action == KeyEvent.ACTION_UP)) {
            return true;
        }

        // if other key events then leave it handled
        return super.dispatchKeyEvent(event);
    }

    private void updateBackAndUpArrowNavigation() {
        // Pops one entry. A null entry, or the library root with no current folder, exits the
        // whole application.
        ListItem listItem = folderStackManager.popBackStack();
        if (listItem == null || ("my_library_mapping_uri".equals(listItem.getPath())
                && (fragment.getCurrentFolder() == null))) {
            exitApplication();
        } else {
            // "favoriteMappingUri/" reopens the current favorite group. In MandatoryFiles mode,
            // only the library root and mandatory root are handled, and any other path does
            // nothing.
            if("favoriteMappingUri/".equals(listItem.getPath())){
                onClickFavoriteList(currentFavoriteGroup);
            } else if (applicationState.getMode() == ApplicationState.ApplicationStateMode.MandatoryFiles) {
                if(listItem.getPath().equals("my_library_mapping_uri")){
                    setMyLibrary();
                    fragment.showMyLibraryListing();
                }else if(listItem.getPath().equals("mandatory_mapping_uri")){
                    Folder folder = FolderFactory.createMandatoryFolder();
                    fragment.openMandatoryFolderDetails(folder);
                }
            } else if (applicationState.getMode() == ApplicationState.ApplicationStateMode.Favorites) {
                fragment.navigateBackOrUpOnFavorite(listItem);
            } else {
                if("my_library_mapping_uri".equals(listItem.getPath())){
                    setMyLibrary();
                    fragment.showMyLibraryListing();
                } else {
                    // For a repository path, for example "/Docs" in MyLibrary mode, the title is
                    // set from the repository status and the folder found by that path is listed.
                    // setActionBarTitleAndIcon also forces MyLibrary mode.
                    Repository repository = getSelectedRepository();
                    if(repository!=null) {
                        String status = AppUtils.getStatusText(this, repository);
                        setActionBarTitleAndIcon(status);
                        Folder folder = folderDao.findFolderByRepository(listItem.getPath(),repository);
                        fragment.listFilesAndFolders(folder);
                    }
                }
            }
        }
    }

    private void startContentListing(final Folder folder) {
        // Showing the action bar and attaching scroll listeners are posted to the main thread.
        // Listing runs immediately, and rootFolder is recorded for fragmentReadyCallback.
        handler.post(() -> {
            getCustomActionBar().setVisibility(View.VISIBLE);
            fragment.attachScrollViewListeners();
        });
        fragment.listFilesAndFolders(folder);
        setRootFolder(folder);
    }

    // Lists the root folder directly when collation is complete, otherwise starts collation.
    private void setUpCollation(boolean collationCheckMarkDone, Intent data) {
        // When collation is complete, the current repository is refreshed and the folder at path
        // "/" is looked up with a null repository.
        if (collationCheckMarkDone) {
            applicationState.setCurrentRepository(getSelectedRepository());
            startContentListing(folderDao.findFolderByRepository("/", null));
        } else {
            registerCollationManager(data);
        }
    }

    /**
     * Reads its collation extras from the activity's own intent. Otherwise it does the same as the
     * overload that takes an Intent.
     */
    private void registerCollationManager() {
        Intent data = getIntent();
        Serializable collationRequest = data.getSerializableExtra("collationRequest");
        Serializable requestType = data.getSerializableExtra("authentication_mode");
        // Starts only if the "collationRequest" extra is a SyncRequest. The "authentication_mode"
        // extra is cast to RequestType without a check.
        if (collationRequest instanceof SyncRequest) {
            Logger.warn("[ContentListActivity][registerCollationManager] starting collation");
            SyncRequest syncRequest = (SyncRequest) collationRequest;
            RequestType collationRequestType = (RequestType) requestType;
            // initCollation registers collationManagerCallback before startCollation runs, so
            // results reach the callback above.
            final CollationManager collationManager = collationManagerProvider.get();
            collationManager.initCollation(collationManagerCallback,collationRequestType);
            collationManager.startCollation(syncRequest);
        } else {
            Logger.warn("[ContentListActivity][registerCollationManager] not starting collation");
        }
    }

    private void registerCollationManager(Intent data) {
        Serializable collationRequest = data.getSerializableExtra("collationRequest");
        Serializable requestType = data.getSerializableExtra("authentication_mode");
        // Same steps as the overload above, but on the Intent returned by a login.
        if (collationRequest instanceof SyncRequest) {
            Logger.warn("[ContentListActivity][registerCollationManager] starting collation");
            SyncRequest syncRequest = (SyncRequest) collationRequest;
            RequestType collationRequestType = (RequestType) requestType;
            final CollationManager collationManager = collationManagerProvider.get();
            collationManager.initCollation(collationManagerCallback,collationRequestType);
            collationManager.startCollation(syncRequest);
        } else {
            Logger.warn("[ContentListActivity][registerCollationManager] not starting collation");
        }
    }

    // Sets the action bar title and shows the current repository's icon
    public void setActionBarTitleAndIcon(String title) {
        // Setting a title always switches the mode to MyLibrary. The icon is set only when both
        // the icon view and the current repository exist.
        applicationState.setMode(ApplicationState.ApplicationStateMode.MyLibrary);
        getCustomActionBarTitleTextView().setText(title);
        ImageView iconImageView = getCustomActionBarRepoIconView();
        if (iconImageView != null) {
            iconImageView.setVisibility(View.VISIBLE);
            Repository repository = applicationState.getCurrentRepository();
            if (repository != null) {
                iconImageView.setBackgroundResource(repository.getServiceDelegate().getPrimaryIconRes(true));
            }
        }
        getCustomActionBar().invalidate();
    }

    public void setMyLibrary() {
        applicationState.setMode(ApplicationState.ApplicationStateMode.MyLibrary);
        // Clears the current repository and sets browse mode 1 along with the title. It hides the
        // sync view and repository icon, so later listings start from the library root.
        applicationState.setCurrentRepository(null);
        applicationState.setBrowseMode(1);
        getCustomActionBarTitleTextView().setText(R.string.mylibrary_title);
        hideSyncView();
        ImageView iconImageView = getCustomActionBarRepoIconView();
        if (iconImageView != null) {
            iconImageView.setVisibility(View.GONE);
        }
    }

    /**
     * reset ui settings on colection failure or not cancelled by user
     */
    private void resetUIOnCollationFailureOrCancel() {
        // Re-enables the left navigation drawer, so a failed or cancelled collation leaves the
        // drawer usable again.
        enableLeftNavigationDrawer();
    }

    /*(Handles system back press and presses on back and up arrow at header*/
    public void handlePressingBackButtonAndUpArrow() {
        // An open drawer takes priority and is just closed. Next the fragment's content creation
        // handling gets the press, and folder navigation runs only if it returns false.
        if (drawerStatus()) {
            closeDrawer();
        } else if (!fragment.handleBackPressForContentCreation()) {
            updateBackAndUpArrowNavigation();
        }

    }

    public void hideRepoIconFromHeader() {
        ImageView view = getCustomActionBarRepoIconView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private boolean isFavoriteGroupExist() {
        // The group is treated as absent when the DAO returns 0 for its name.
        int favoriteCount = favoriteDao.getFavoriteGroupId(currentFavoriteGroup.getName());
        return (favoriteCount != 0);
    }

    private void clearFolderStack() {
        // Both stacks are cleared together, so back navigation never returns into a previous
        // mode's folders.
        folderStackManager.clearBackStack();
        folderStackManager.clearTopStack();
    }

    private void exitApplication() {
        // The exiting flag is set before finishAffinity closes every activity in this task
        // affinity.
        applicationState.setExiting(true);
        finishAffinity();
    }

    /**
     * Shows exactly one of the fragment holder and the loading layout at a time.
     */
    private void setContentLoadingScreenVisibility(boolean visibility) {
        if (visibility) {
            findViewById(R.id.folder_fragment_holder).setVisibility(View.GONE);
            findViewById(R.id.content_loading_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.folder_fragment_holder).setVisibility(View.VISIBLE);
            findViewById(R.id.content_loading_layout).setVisibility(View.GONE);
        }
    }

    private void setRepoClickedState() {
        isRepoClicked = true;
        // After 500 ms on the main thread the flag resets and repository clicks are accepted
        // again.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRepoClicked = false;
            }
        }, 500); // in milliseconds

    }
}
