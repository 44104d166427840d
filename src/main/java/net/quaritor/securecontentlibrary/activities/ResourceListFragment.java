/*
 * Drives the main list screen: it shows the repositories of My Library, the folders and files of
 * one repository folder, the mandatory files tree, or a favorite group, all in one
 * ObservableListView under a collapsible header and a breadcrumb dropdown. Opening a folder
 * usually goes through an AuthenticationManager from a provider, whose callback runs collation and
 * then fetchContent, which asks DisplayManager for data. The listener fields receive the results
 * and call showContent or showMandatoryFileContent, which filter, sort and bind the entries
 * through showListOnUi and ContentListAdapter. currentFolder, the FolderStackManager back and top
 * stacks, and the ApplicationState mode are shared by most paths, so navigation code must keep
 * them in step.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.ApplicationState.ApplicationStateMode;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.CollationUtils;
import net.quaritor.securecontentlibrary.common.ContentNameResolver;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.contracts.AuthAndCollationCallback;
import net.quaritor.securecontentlibrary.contracts.CheckInListener;
import net.quaritor.securecontentlibrary.contracts.CheckInListener2;
import net.quaritor.securecontentlibrary.contracts.CheckOutListener;
import net.quaritor.securecontentlibrary.contracts.ContentFoundListener;
import net.quaritor.securecontentlibrary.contracts.DiscardCheckoutUiListener;
import net.quaritor.securecontentlibrary.contracts.DisplayManagerCallback;
import net.quaritor.securecontentlibrary.contracts.DownloadObserver;
import net.quaritor.securecontentlibrary.contracts.FileMenuListener;
import net.quaritor.securecontentlibrary.contracts.FragmentReadyListener;
import net.quaritor.securecontentlibrary.contracts.HeaderAwareItemClickListener;
import net.quaritor.securecontentlibrary.contracts.MandatoryFilesListener;
import net.quaritor.securecontentlibrary.controller.ConfigurationController;
import net.quaritor.securecontentlibrary.coroutinetask.ContentListTask;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentAction;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentListResult;
import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.models.FileDownloadInfo;
import net.quaritor.securecontentlibrary.models.FileTree;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.FolderContents;
import net.quaritor.securecontentlibrary.models.ListItem;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.UploadEntry;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.helper.ImageNewContentHelper;
import net.quaritor.securecontentlibrary.helper.NewContentMenu;
import net.quaritor.securecontentlibrary.managers.ContentLibraryServiceManager;
import net.quaritor.securecontentlibrary.managers.DisplayManager;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.FavoriteManager;
import net.quaritor.securecontentlibrary.managers.FolderStackManager;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.managers.CheckOutManager;
import net.quaritor.securecontentlibrary.managers.CollationManager;
import net.quaritor.securecontentlibrary.managers.FileEventRecordManager;
import net.quaritor.securecontentlibrary.managers.FilePush.FilePushManager;
import net.quaritor.securecontentlibrary.managers.FilePushScheduleManager;
import net.quaritor.securecontentlibrary.managers.InactivityManager;
import net.quaritor.securecontentlibrary.managers.checkin.CheckInManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentUpdationManager;
import net.quaritor.securecontentlibrary.modules.FileFilterModule;
import net.quaritor.securecontentlibrary.modules.SortModule;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;
import net.quaritor.securecontentlibrary.ui.ContentListAdapter;
import net.quaritor.securecontentlibrary.ui.ContentNavigationAdapter;
import net.quaritor.securecontentlibrary.ui.FavoriteDialogHelper;
import net.quaritor.securecontentlibrary.ui.ObservableListView;
import net.quaritor.securecontentlibrary.ui.ObservableScrollViewListener;
import net.quaritor.securecontentlibrary.ui.RepoListingAdapter;
import net.quaritor.securecontentlibrary.ui.UiCommons;

import listeners.ContentUploadListener2;
import net.quaritor.securecontentlibrary.common.ActivityResultCallback;
import activityresult.ActivityResultHelper;
import callbacks.FilePropertyListener;
import errors.AuthenticationError;
import errors.ContentFetchError;
import callbacks.DeleteCompletedListener;
import callbacks.RenameCompletedListener;
import coroutines.DispatcherProvider;

/**
 * List fragment hosted by ContentListActivity; it implements the check-in, check-out, upload, file
 * property, new-content and activity-result callback interfaces so that the managers and helpers
 * it registers with call straight back into it.
 */
public class ResourceListFragment extends ListFragment implements CheckInListener2, FilePropertyListener, CheckOutListener, CheckInListener,
        NewContentMenu.NewContentListener,
        ContentUploadListener2,
        ActivityResultCallback {
    /**
     * Height in dp of the breadcrumb popup, applied only when the breadcrumb holds more than
     * MAX_NAVIGABLE_LIST entries; shorter lists keep the popup's own height.
     */
    private static final int NAVIGATION_DROPDOWN_HEIGHT = 300;
    /**
     * Fraction of the screen width allowed for the dropdown title; on a 1080 px wide screen the
     * title is capped at 712 px, because 712.8 is truncated to int.
     */
    private static final double SCREEN_WIDTH_MULTIPLIER = 0.66;
    /**
     * Added to the action bar height in pixels to give the start offset of the pull-to-refresh
     * spinner; if dpToPx returns 96 for 48 dp, the spinner starts at 106 px.
     */
    private static final int SWIPE_REFRESH_OFFSET_START = 10;
    /**
     * Added to the dropdown bar height in pixels to give the end offset of the spinner; if dpToPx
     * returns 196 for 98 dp, the spinner ends at 246 px.
     */
    private static final int SWIPE_REFRESH_OFFSET_END = 50;
    private static final int ACTION_BAR_HEIGHT_DP = 48;
    private static final int DROPDOWN_BAR_HEIGHT_DP = 98;
    /**
     * Pixels scrolled by fileMenuOpened so that a row menu opened near the bottom of the list
     * comes into view.
     */
    private static final int SCROLL_BY_POSITION = 400;
    /**
     * Breadcrumb entry count above which the popup gets the fixed NAVIGATION_DROPDOWN_HEIGHT;
     * seven or more entries get the fixed height.
     */
    private static final int MAX_NAVIGABLE_LIST = 6;
    /**
     * Row distance from the last visible row within which fileMenuOpened scrolls the list.
     */
    private static final int TWO = 2;
    /**
     * Makes startMandatoryContentPush act only once for each fragment instance; onCreate sets it
     * back to false.
     */
    private boolean isFilePushScheduledForFirstTime;
    private ObservableListView observableScrollListView;
    private ObservableScrollViewListener observableScrollViewListener;
    private RepoListingAdapter repoListAdapter;
    private ContentListAdapter contentListAdapter;
    private View emptyView;
    private View headerView;
    /**
     * Saved list position restored after each bind; -1 means no restore, so the new list starts
     * wherever the ListView is.
     */
    private int firstVisiblePositionIndex = -1;
    /**
     * Pixel offset of the first visible child, paired with firstVisiblePositionIndex for
     * setSelectionFromTop.
     */
    private int topCoordinate;
    @Inject
    private Context context;
    private ImageView actionBarDropdownImage;
    private View dropDownActionBar;
    private View dropDownBar;
    private RelativeLayout emptyFolderLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View viewDisableHeader;
    private View listViewLayout;
    /**
     * Built lazily by showContentLoadingDialog and reused for every later loading message.
     */
    private Dialog contentLoadingDialog;

    // list popup
    private ListPopupWindow listPopupWindow;
    private ImageView upArrowImageView;
    private LinearLayout filterButton;
    private TextView actionBarTitle;
    private TextView actionBarDropdownTitle;
    /**
     * Backing list handed to mandatoryFilterAdapter; it is refilled in place, so the adapter
     * always sees the same list object.
     */
    private List<ListItem> mandatoryFilterList;
    private ContentNavigationAdapter navigationAdapter;
    private FileTree favoriteResults;
    private ContentNavigationAdapter mandatoryFilterAdapter;
    /**
     * Repository filter chosen in the mandatory dropdown; null means no filter, shown as the All
     * label.
     */
    private ListItem selectedMandatoryRepoFilter;
    private FavoriteGroup selectedFavouriteGroup;
    // current folder of the screen
    private Folder currentFolder;
    private FragmentReadyListener fragmentReadyCallback;
    private NewContentMenu contentCreationOptionsUiHelper;
    /**
     * Edit path saved by handleUploadClick for My Files uploads and read back when the Save-As
     * result comes in with the upload flag.
     */
    private String fileUploadContentPath;
    @Inject
    private CheckOutManager checkOutManager;
    @Inject
    private CheckInManager checkInManager;
    @Inject
    private ContentUpdationManager contentUpdationManager;
    /**
     * Passed to dialogs built here so that touches on them reach this object.
     */
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;
    /**
     * Registered by registerReceiver from onResume and removed in onPause and again in onDetach.
     */
    private FolderPushUIReceiver folderPushUIReceiver;
    /**
     * Platform receiver registered in onResume and unregistered in onPause.
     */
    private NetworkChangeReceiver connectivityReceiver;
    /**
     * Set in onAttach only when the host is a ContentListActivity; stays null for any other host.
     */
    private ContentListActivity contentListActivity;
    /**
     * Name of the shown favorite group, used as the title in Favorites mode.
     */
    private String favoriteGroupName;
    @Inject
    private FolderDao folderDao;
    @Inject
    private FilePushManager filePushManager;
    @Inject
    private FileEventRecordManager fileEventRecordManager;
    @Inject
    private NavigationDrawerActivity navigationDrawerActivity;
    @Inject
    private ContentCreationManager contentCreationManager;
    @Inject
    private TaskUtils taskUtils;
    @Inject
    private UIHelper uiHelper;
    @Inject
    private FilePushScheduleManager filePushScheduleManager;
    @Inject
    private AppStoredPreferences appStoredPreferences;
    /**
     * A manager is taken from the provider at each use, and each use sets its callback and
     * repository before it makes a request.
     */
    @Inject
    private Provider<AuthenticationManager> authenticationManagerProvider;
    /**
     * Source of the CollationManager started after a successful authentication.
     */
    @Inject
    private Provider<CollationManager> collationManagerProvider;
    @Inject
    private FileDao fileDao;
    @Inject
    private FolderStackManager folderStackManager;
    @Inject
    private RepositoryDao repositoryDao;
    @Inject
    private DownloadManager downloadManager;
    @Inject
    private DisplayManager displayManager;
    @Inject
    private FileStateChecker downloadUtils;
    @Inject
    private ApplicationState applicationState;
    @Inject
    private SharedContentEntityList sharedContentEntityList;
    @Inject
    private AppSettings appSettings;
    @Inject
    private FileFilterModule filterModule;
    @Inject
    private SortModule sortModule;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private ContentLibraryServiceManager contentLibraryServiceManager;
    @Inject
    private ContentNameResolver transferAllowedOnNetworkUtil;
    @Inject
    private CollationUtils collationUtils;
    @Inject
    private EventLogger eventLogger;
    @Inject
    private InactivityManager inactivityManager;
    @Inject
    private AuthenticationManager authenticationManager;
    @Inject
    private ContentListTask contentListTask;
    @Inject
    private DispatcherProvider dispatcherProvider;
    @Inject
    private NetworkUtils networkUtils;
    @Inject
    private FavoriteManager favoriteManager;
    @Inject
    private FavoriteDialogHelper favoriteDialogHelper;
    /**
     * Built in onCreate with this fragment as callback; every Save-As launch here uses request
     * code 2023, and results arrive in handleOnActivityResult.
     */
    private ActivityResultHelper activityResultLauncher;
    private View mRl_SubHeader;
    @Inject
    private ConfigurationController configurationController;
    /**
     * Receives mandatory tree listings from DisplayManager; the one-argument form serves the root
     * fetch, the two-argument form a folder fetch and also updates refresh state and
     * currentFolder.
     */
    private final MandatoryFilesListener mandatoryFileResultsCallback = new MandatoryFilesListener() {
        @Override
        public void onMandatoryFilesFound(ContentListResult mandatoryFileResults) {
            // Kept so getMandatoryFileResults can hand the last listing to the host.
            ResourceListFragment.this.mandatoryFileResults = mandatoryFileResults;
            showMandatoryFileContent(mandatoryFileResults.getFiles(), mandatoryFileResults.getFolders());
        }

        @Override
        public void onMandatoryFilesFound(ContentListResult mandatoryFileResults, Folder folder) {
            // Ending a pull-to-refresh resets the saved position to 0 and 0, so the refreshed list
            // is shown from its first row.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                topCoordinate = 0;
                firstVisiblePositionIndex = 0;
            }

            // The mandatory root cannot be pulled to refresh; any folder below it can.
            if (folder.getMappingUri().equals("mandatory_mapping_uri")) {
                disableSwipeRefresh();
            } else {
                enableSwipeRefresh();
            }
            // currentFolder is set before showMandatoryFileContent so the list and later refreshes
            // refer to the folder just fetched.
            currentFolder = folder;
            ResourceListFragment.this.mandatoryFileResults = mandatoryFileResults;
            showMandatoryFileContent(mandatoryFileResults.getFiles(), mandatoryFileResults.getFolders());
        }
    };
    /**
     * Main-thread handler used to post UI work from callbacks and delayed resize steps.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ContentListResult mandatoryFileResults;

    /**
     * Receives a favorite group listing; the tree is cached for getFavoriteResults and then bound.
     */
    private final ContentFoundListener favoriteResultsCallback = new ContentFoundListener() {
        @Override
        public void onContentFound(FileTree fileTree) {
            ResourceListFragment.this.favoriteResults = fileTree;
            showContent(fileTree.getFiles(), fileTree.getFolders());
        }
    };

    /**
     * Registered with DownloadManager in onStart and removed in onDetach; of its callbacks only
     * the unsupported file type one acts.
     */
    private final DownloadObserver downloadCompletedOrFailureUIUpdateCallBack = new DownloadObserver() {
        @Override
        public void onDownloadCompleteOrFailure(int status, RepoFile file) {
        }

        @Override
        public void onFileTypeNotSupportedCallBack(RepoFile repoFile) {
            // Updates the shared entry list by uri and repository id, passing false as the state.
            sharedContentEntityList.updateFileState(repoFile.getUri(), false, repoFile.getRepository().getRepositoryId());
        }

        @Override
        public void update(Object data) {
        }
    };

    /**
     * Row menu actions from ContentListAdapter; most actions first check whether the item's
     * repository needs authentication and, if so, show the alert that starts it with the matching
     * ContentAction instead of running the action.
     */
    private final FileMenuListener fileMenuListener = new FileMenuListener() {
        @Override
        public void checkInFile(final RepoFile repoFile) {
            if (UrlUtils.isAuthenticationRequired(repoFile.getRepository())) {
                showAuthenticationAlert(repoFile, ContentAction.ACTION_CHECK_IN);
            } else {
                // The fragment is registered before the request so that the check-in callbacks
                // below reach it.
                checkInManager.addListener(ResourceListFragment.this);
                checkInManager.requestCheckIn(repoFile, getActivity());
            }
        }

        @Override
        public void discardCheckOut(RepoFile repoFile) {
            if (UrlUtils.isAuthenticationRequired(repoFile.getRepository())) {
                showAuthenticationAlert(repoFile, ContentAction.ACTION_DISCARD);
            } else {
                discard(repoFile);
            }
        }

        @Override
        public void uploadFile(RepoFile repoFile) {
            handleUploadClick(repoFile);
        }

        @Override
        public void cancelUploadFile(RepoFile repoFile) {
            contentUpdationManager.cancelUpload(repoFile);
        }

        // Scrolls when the opened menu row is at most two rows above the last visible row: last
        // visible 10 and menu row 8 gives 2 and scrolls 400 px, row 7 gives 3 and does nothing.
        @Override
        public void fileMenuOpened(int onScreenPositionVisible) {
            int lastVisiblePosition = getListView().getLastVisiblePosition();
            if (lastVisiblePosition - onScreenPositionVisible <= TWO) {
                // Online, the list scrolls; offline, a menu on the adapter's last row selects that
                // row, and any other row scrolls.
                if (networkUtils.isNetworkAvailable()) {
                    getListView().smoothScrollBy(SCROLL_BY_POSITION, 0);
                } else if (contentListAdapter.getCount() - 1 == onScreenPositionVisible) {
                    getListView().setSelection(contentListAdapter.getCount() - 1);
                } else {
                    getListView().smoothScrollBy(SCROLL_BY_POSITION, 0);
                }
            }
        }


        @Override
        public void openFolder(Folder folder) {
            // In Mandatory mode the mandatory breadcrumb is pushed before the folder opens so that
            // up and back return to the mandatory root.
            if (applicationState.getMode() == ApplicationState.ApplicationStateMode.MandatoryFiles) {
                if (UrlUtils.isAuthenticationRequired(folder.getRepository())) {
                    showAuthenticationAlert(folder, ContentAction.ACTION_OPEN_MANDATORY_FOLDER);
                } else {
                    updateMandatoryBackStack();
                    openMandatoryFolderDetails(folder);
                }
            } else {
                if (UrlUtils.isAuthenticationRequired(folder.getRepository())) {
                    // The flag is cleared before authentication so that displayManagerCallback
                    // does not discard the folder that the authentication loads.
                    applicationState.setRepoListingShowing(false);
                    showAuthenticationAlert(folder, ContentAction.ACTION_OPEN_FOLDER);
                } else {
                    openFolderDetails(folder);
                }
            }
        }

        @Override
        public void deleteFolder(Folder folder) {
        }

        @Override
        public void markAsFavorite(ContentEntity contentEntity) {
            launchFavoriteListing(contentEntity);
        }

        @Override
        public void renameFileOrFolder(ContentEntity contentEntity) {
            // Renaming is offered for files of My Files repositories only; folders and other
            // repositories do nothing.
            if (contentEntity.getRepository().getType() == RepositoryType.MY_FILES) {
                if (contentEntity instanceof RepoFile) {
                    uiHelper.renameFile(getActivity(), renameCompletedCallback, (RepoFile) contentEntity);
                }
            }
        }

        @Override
        public void checkOutFile(final RepoFile repoFile) {
            if (UrlUtils.isAuthenticationRequired(repoFile.getRepository())) {
                showAuthenticationAlert(repoFile, ContentAction.ACTION_CHECKOUT);
            } else {
                // The loading dialog is shown before the checkout; checkOutSuccess and
                // checkOutFail dismiss it.
                showContentLoadingDialog(context.getString(R.string.msg_dialog_checkout_running));
                checkOutManager.setListener(ResourceListFragment.this);
                checkOutManager.checkOut(repoFile);
            }
        }

        @Override
        public void deleteFile(RepoFile repoFile) {
            uiHelper.deleteFile(deleteCompletedCallback, repoFile,
                    contentListAdapter, getListView());
        }

        @Override
        public void openFile(RepoFile repoFile, View mOrientationWrapperL) {
            // If the file is no longer stored, the listing is reloaded instead of opening a stale
            // entry; the same check guards download and details.
            if (fileDao.existsById(repoFile)) {
                if (UrlUtils.isAuthenticationRequired(repoFile.getRepository())) {
                    showAuthenticationAlert(repoFile, ContentAction.ACTION_OPEN_FILE);
                } else {
                    uiHelper.openFile(repoFile, getCurrentLocation());
                }
            } else {
                refreshContentToScreen();
            }
        }

        @Override
        public void fileMenuClosed(int listPos) {
        }

        @Override
        public void downloadFile(RepoFile repoFile, View mOrientationWrapperL) {
            if (fileDao.existsById(repoFile)) {
                if (UrlUtils.isAuthenticationRequired(repoFile.getRepository())) {
                    showAuthenticationAlert(repoFile, ContentAction.ACTION_DOWNLOAD);
                } else {
                    uiHelper.downloadFile(repoFile);
                }
            } else {
                refreshContentToScreen();
            }
        }

        @Override
        public void cancelDownload(RepoFile repoFile) {
            // The second argument true is passed to the manager as given.
            downloadManager.cancelDownload(repoFile, true);
        }


        @Override
        public void cancelCheckIn(RepoFile repoFile) {
            checkInManager.cancelQueuedFile(repoFile, true);
        }

        @Override
        public void openFileDetails(RepoFile repoFile) {
            if (fileDao.existsById(repoFile)) {
                uiHelper.openFileDetails(repoFile);
                Logger.info("[ResourceListFragment][openFileDetails] file:" + repoFile);
            } else {
                refreshContentToScreen();
            }
        }
    };
    /**
     * Registered in onResume and removed in onPause; it refreshes currentFolder through a new
     * AuthenticationManager, with the mandatory refresh used in Mandatory mode.
     */
    private final BroadcastReceiver mandatoryFilesRefreshEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (applicationState.getMode() == ApplicationState.ApplicationStateMode.MandatoryFiles) {
                AuthenticationManager tmpLocalAuthMgr = authenticationManagerProvider.get();
                tmpLocalAuthMgr.setAuthCallback(authAndCollationManagerCallBack, currentFolder.getRepository());
                tmpLocalAuthMgr.refreshMandatoryFolder(currentFolder);
            } else {
                AuthenticationManager tmpLocalAuthMgr = authenticationManagerProvider.get();
                tmpLocalAuthMgr.setAuthCallback(authAndCollationManagerCallBack, currentFolder.getRepository());
                tmpLocalAuthMgr.refreshFolder(currentFolder);
            }
        }
    };
    /**
     * Set on DisplayManager in onCreate and cleared in onDetach; it receives the results of
     * fetchFolder for non-mandatory modes.
     */
    private final DisplayManagerCallback displayManagerCallback = new DisplayManagerCallback() {
        @Override
        public void onContentFound(Folder folder) {
            // The loading flag set by fetchContent is cleared on success and on failure alike.
            applicationState.setLoading(false);
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                topCoordinate = 0;
                firstVisiblePositionIndex = 0;
            }
            if (contentLoadingDialog != null) {
                if (contentLoadingDialog.isShowing()) {
                    contentLoadingDialog.dismiss();
                }
            }
            // If the repository list came up while this fetch ran, the late folder is dropped so
            // it does not replace the list, and the flag is cleared for the next fetch.
            if (applicationState.isRepoListingShowing()) {
                applicationState.setRepoListingShowing(false);
                return;
            }
            // The dropdown is built from the new folder first; currentFolder must be set before
            // showContent, which reads its mapping uri in Mandatory and Favorites modes.
            prepareTopFolderStack(folder);
            currentFolder = folder;
            ResourceListFragment.this.showContent(folder.getFiles(), folder.getSubFolders());
        }

        @Override
        public void onContentFetchFailed(ContentFetchError error) {
            applicationState.setLoading(false);
        }
    };
    /**
     * Shared callback for authentication and collation: cached data or collation success both go
     * to showContent and then updateUIWhenShowContent, while a successful login starts collation
     * that reports back to this same object.
     */
    private AuthAndCollationCallback authAndCollationManagerCallBack = new AuthAndCollationCallback() {
        @Override
        public void authenticationAppLogin(List<Repository> repositories) {
        }

        @Override
        public void authenticationCacheAvailable(Folder folder,
                                                 RequestType requestType) {
            showContent(folder, requestType);
        }

        @Override
        public void authenticationSuccess(Folder folder,
                                          List<RepoAuthenticationResponse> authResponse,
                                          RequestType requestType) {
            CollationManager localCollationManager = collationManagerProvider.get();
            // initCollation must run before startCollation so that the result reaches this
            // callback with the original request type.
            localCollationManager.initCollation(ResourceListFragment.this.authAndCollationManagerCallBack, requestType);
            localCollationManager.startCollation(collationUtils.buildCollation(folder, authResponse, requestType));
        }

        @Override
        public void collationSuccess(Folder folder, RequestType requestType) {
            showContent(folder, requestType);
        }

        @Override
        public void showContent(Folder folder, RequestType requestType) {
            updateUIWhenShowContent(folder, requestType);
        }

        @Override
        public void collationFailure() {
            // The loading dialog may never have been created, so it is checked before dismissal.
            if (contentLoadingDialog != null) {
                if (contentLoadingDialog.isShowing()) {
                    contentLoadingDialog.dismiss();
                }
            }
            toastUtils.showMessageToast(ResourceListFragment.this.getResources().getString(R.string.connection_issue));
        }

        @Override
        public void authenticationFailure(AuthenticationError authenticationError) {
            updateUIOnAuthenticationFailure(authenticationError);
        }
    };
    /**
     * Reloads the screen after a delete, but only for items of My Files repositories.
     */
    DeleteCompletedListener deleteCompletedCallback = new DeleteCompletedListener() {

        @Override
        public void onFileDeleteComplete(RepoFile neFile) {
            if (neFile.getRepository().getType() == RepositoryType.MY_FILES) {
                refreshContentToScreen();
            }
        }

        @Override
        public void onFolderDeleteComplete(Folder folder) {
            if (folder.getRepository().getType() == RepositoryType.MY_FILES) {
                refreshContentToScreen();
            }
        }
    };
    /**
     * Reloads the screen after a rename, again only for My Files repositories.
     */
    RenameCompletedListener renameCompletedCallback = new RenameCompletedListener() {

        @Override
        public void onFileRenameCompleted(RepoFile neFile) {
            if (neFile.getRepository().getType() == RepositoryType.MY_FILES) {
                refreshContentToScreen();
            }
        }

        @Override
        public void onFolderRenameCompleted(Folder folder) {
            if (folder.getRepository().getType() == RepositoryType.MY_FILES) {
                refreshContentToScreen();
            }
        }
    };

    /**
     * CLEAR_TOP with SINGLE_TOP brings the running ContentListActivity back to the front,
     * finishing activities above it and reusing that instance.
     */
    private void bringHomeActivityToFront() {
        Intent startHomeActivity = new Intent(getActivity(), ContentListActivity.class);
        startHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startHomeActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(startHomeActivity);
    }

    /**
     * Shows the offline banner when no network is available; attaching a do-nothing click listener
     * makes the banner clickable, so taps on it are consumed by the banner.
     */
    private void checkForConnectivity() {
        LinearLayout layout = listViewLayout.findViewById(R.id.authenticationMessage_view);
        if (networkUtils.isNetworkAvailable()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                }
            });
        }
    }

    /**
     * Clears every filter, then asks the host to reload the current listing so the unfiltered
     * entries appear.
     */
    private void clearAllFiltersAndRefresh() {
        filterModule.clearFilters();
        contentListActivity.refreshExistingListing();
    }

    /**
     * Assumes the host is a ContentListActivity; the cast fails for any other host.
     */
    private View getCustomActionBarView() {
        return ((ContentListActivity) getActivity()).getCustomActionBar();
    }

    /**
     * Returns null for modes other than My Library, Mandatory and Favorites, which leaves the
     * title empty.
     */
    private String getTitleText(ApplicationState.ApplicationStateMode selectedList) {
        if (selectedList == ApplicationStateMode.MyLibrary) {
            return getString(R.string.mylibrary_title);
        }
        if (selectedList == ApplicationStateMode.MandatoryFiles) {
            return getString(R.string.mandatory_files_folders);
        }
        if (selectedList == ApplicationStateMode.Favorites) {
            return favoriteGroupName;
        }

        return null;
    }

    /**
     * Routes back through the activity's dispatcher so registered back callbacks run; nothing
     * happens when detached.
     */
    private void handleOnBackPressed() {
        if (getActivity() != null) {
            getActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * For My Files the upload goes through Save-As: the edit path is saved, Save-As opens with the
     * upload flag, and its 2023 result uses that path. For other repositories it needs a network
     * and no transfer restriction message; the file then points at its edited copy and is queued.
     */
    private void handleUploadClick(RepoFile repoFile) {
        if (repoFile.getRepository().getType() == RepositoryType.MY_FILES) {
            fileUploadContentPath = ContentUtils
                    .getEditPathForSaveAs(context, repoFile.getRepository(), repoFile);
            Intent activityIntent = new Intent(getContext(), SaveAsActivity.class);
            activityIntent.putExtra("SAVE_AS_LOCATION", getCurrentLocation());
            activityIntent.putExtra("SAVE_AS_DEFAULT_NAME", repoFile.getName());
            activityIntent.putExtra("SAVE_AS_UPLOAD", true);
            activityResultLauncher.launch(activityIntent, 2023);
        } else {
            if (networkUtils.isNetworkAvailable()) {
                String errorMsg = transferAllowedOnNetworkUtil.getTransferRestriction(repoFile.getRepository());
                // A null or empty restriction means the transfer is allowed; any other text is
                // shown and the upload is not queued.
                if (errorMsg != null && !errorMsg.isEmpty()) {
                    toastUtils.showMessageToast(errorMsg);
                } else {
                    String fileEditedAt = ContentUtils.getEditedFile(context, repoFile).getPath();
                    repoFile.setContentPath(fileEditedAt);
                    contentUpdationManager.addToQueue(repoFile);
                }
            } else {
                toastUtils.showMessageToast(context.getString(R.string.toast_please_check_internet_connection));
            }
        }
    }

    /**
     * The title lives in the activity's action bar, the dropdown views in this fragment's layout,
     * so this must run after onCreateView.
     */
    private void initActionBarTitleView() {
        actionBarTitle = (TextView) getCustomActionBarView().findViewById(R.id.title_text);
        actionBarDropdownTitle = listViewLayout.findViewById(R.id.dropDownTitle);
        actionBarDropdownImage = (ImageView) listViewLayout.findViewById(R.id.dropDownArrow);
    }

    /**
     * Configures the shared favorite dialog helper for this item and opens it; this fragment is
     * set as the update callback once the listing has been launched.
     */
    private void launchFavoriteListing(ContentEntity contentEntity) {
        favoriteDialogHelper.setContext(getActivity());
        favoriteDialogHelper.setContentEntity(contentEntity);
        favoriteDialogHelper.setDialogTouchCallback(restartTimerOnDialogTouchCallback);
        favoriteDialogHelper.launchFavoriteListing();
        favoriteDialogHelper.setFavoriteUpdateControllerCallBack(this);
    }

    /**
     * currentFolder becomes the synthetic mandatory root before the fetch, because
     * resetActionBarForMandatoryFiles builds the dropdown from currentFolder.
     */
    private void listMandatoryFilesAndFolderInRoot() {
        currentFolder = getRootMandatoryFolder();
        displayManager.fetchMandatoryRoot(mandatoryFileResultsCallback);
        resetActionBarForMandatoryFiles();
    }

    /**
     * A folder that is still loading only shows a toast; otherwise the loading dialog shows and
     * navigateTo reports through authAndCollationManagerCallBack.
     */
    private void navigate(Folder folder) {
        if (ApplicationState.isFolderLoading(folder)) {
            toastUtils.showMessageToast(getResources().getString(R.string.loading_content));
        } else {
            AuthenticationManager tmpLocalAuthMgr = authenticationManagerProvider.get();
            tmpLocalAuthMgr.setAuthCallback(
                    authAndCollationManagerCallBack,
                    folder.getRepository());
            showContentLoadingDialog(getString(R.string.loading));
            tmpLocalAuthMgr.navigateTo(folder);
        }
    }

    /**
     * Creates the filter adapter on first use, then refills its list from the repository DAO on
     * each call.
     */
    private void notifyMandatoryFilterAdapter() {
        if (mandatoryFilterAdapter == null) {
            mandatoryFilterList = new ArrayList<ListItem>();
            mandatoryFilterAdapter = new ContentNavigationAdapter(getActivity(), mandatoryFilterList);
        }
        mandatoryFilterList.clear();
        mandatoryFilterList.addAll(repositoryDao.getFilterItems(getContext()));
        // The dropdown shows only with more than two items: two items hide it and remove its click
        // listener, three show it with the selected filter name or All.
        if (mandatoryFilterList.size() > 2) {
            mandatoryFilterAdapter.notifyDataSetChanged();
            int visibility;
            if (selectedMandatoryRepoFilter == null) {
                actionBarDropdownTitle.setText(getString(R.string.all));
                visibility = View.VISIBLE;
            } else {
                actionBarDropdownTitle.setText(selectedMandatoryRepoFilter.getName());
                visibility = View.VISIBLE;
            }
            actionBarDropdownTitle.setVisibility(visibility);
            actionBarDropdownImage.setVisibility(visibility);
            // The chosen filter is applied again because the list may have been rebound since it
            // was picked.
            if (contentListAdapter != null) {
                contentListAdapter.applyRepoFilter(selectedMandatoryRepoFilter);
            }
        } else {
            actionBarDropdownTitle.setVisibility(View.INVISIBLE);
            actionBarDropdownImage.setVisibility(View.INVISIBLE);
            listViewLayout.findViewById(R.id.dropDown).setOnClickListener(null);
        }
    }

    /**
     * Item click handler for the breadcrumb popup; the row's tag holds the ListItem, folder items
     * navigate by path and filter items set the repository filter, and the popup is dismissed
     * afterwards.
     */
    private AdapterView.OnItemClickListener onClickListenerFunction() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem tag = (ListItem) view.getTag();
                switch (tag.getItemType()) {
                    case FOLDER:
                        // Paths are matched as follows: the My Library path shows the repository
                        // list, a favorite path reopens the current favorite group, a mandatory
                        // path pops one breadcrumb and opens the mandatory root, and any other
                        // path is looked up in currentFolder's repository.
                        if (tag.getPath().equals("my_library_mapping_uri")) {
                            showMyLibraryListing();
                        } else if (tag.getPath().contains("favoriteMappingUri")) {
                            String favoriteUri = tag.getPath();
                            if (favoriteUri.contains("favoriteMappingUri")) {
                                contentListActivity.onClickFavoriteList(contentListActivity.getCurrentFavoriteGroup());
                            } else {
                                Folder folder = folderDao.findFolderByRepository(favoriteUri, currentFolder.getRepository());
                                openSelectedFolder(folder);
                            }
                        } else if (tag.getPath().contains("mandatory_mapping_uri")) {
                            folderStackManager.popBackStack();
                            Folder folder = getRootMandatoryFolder();
                            openMandatoryFolderDetails(folder);
                        } else {
                            Folder folder = folderDao.findFolderByRepository(tag.getPath(), currentFolder.getRepository());
                            openSelectedFolder(folder);
                        }
                        break;
                    case FILTER:
                        // The filter is remembered so notifyMandatoryFilterAdapter can apply it
                        // again after a rebind.
                        selectedMandatoryRepoFilter = tag;
                        actionBarDropdownTitle.setText(tag.getName());
                        contentListAdapter.applyRepoFilter(tag);
                        break;
                }
                listPopupWindow.dismiss();
            }
        };
    }

    /**
     * The current folder is pushed first so that up and back can return to it, and any open row
     * menu is closed.
     */
    private void openSelectedFolder(Folder folder) {
        pushFolderToBackStack(currentFolder);
        contentListAdapter.resetOpenMenu();
        if (applicationState.getMode() == ApplicationStateMode.MandatoryFiles) {
            if (folder.getMappingUri().equals("my_library_mapping_uri")) {
                showMyLibraryListing();
            } else {
                openMandatoryFolderDetails(folder);
            }
        } else {
            listFilesAndFolders(folder);
        }
    }

    /**
     * Sets the top stack from the folder and builds the breadcrumb adapter and action bar; the
     * click listener keeps the list, sizes and click handler as they are now. Favorite group roots
     * get no dropdown.
     */
    private void prepareNavigationDropDown(Folder folder) {
        folderStackManager.setTopStack(folder);
        final List<ListItem> folderStackElementList = folderStackManager.getTopStack();
        setDropdownNavigationAdapter(folderStackElementList);
        final AdapterView.OnItemClickListener clickListener = onClickListenerFunction();
        final int screenWidth = UiCommons.getScreenWidth(getActivity());
        final int popupWindowHeight = UiCommons.dpToPx(getActivity(), NAVIGATION_DROPDOWN_HEIGHT);
        final LinearLayout linearLayout = (LinearLayout) listViewLayout.findViewById(R.id.dropDown);
        // Runs after setDropdownNavigationAdapter, so the 0.66 width rule replaces the width that
        // setActionBar set.
        updateDropdownTitleWidth();
        filterButton = (LinearLayout) listViewLayout.findViewById(R.id.filterBy);
        if (folder.getMappingUri().equals("favoriteMappingUri/")) {
            linearLayout.setOnClickListener(null);
        } else {
            linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With an empty top stack the click does nothing.
                    if (folderStackManager.getTopStackSize() > 0) {
                        listPopupWindow = new ListPopupWindow(getActivity());
                        setListPopupWindowProperties(listPopupWindow, linearLayout, clickListener, screenWidth);
                        if (folderStackElementList.size() > MAX_NAVIGABLE_LIST) {
                            listPopupWindow.setHeight(popupWindowHeight);
                        }
                        // The mandatory root lists repository filters; every other folder lists
                        // its breadcrumb.
                        if (folder.getMappingUri().equals("mandatory_mapping_uri")) {
                            notifyMandatoryFilterAdapter();
                            listPopupWindow.setAdapter(mandatoryFilterAdapter);
                        } else {
                            listPopupWindow.setAdapter(navigationAdapter);
                        }
                        // The arrow points up while the popup is open, and the dismiss listener
                        // turns it back down.
                        actionBarDropdownImage.setImageResource(R.drawable.triangle_up_5110);
                        listPopupWindow.show();
                        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                actionBarDropdownImage.setImageResource(R.drawable.triangle_5110);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Only the name and mapping uri are stored; going back looks the folder up again by that path
     * in the current repository.
     */
    private void pushFolderToBackStack(Folder currentFolder) {
        ListItem listItem = new ListItem();
        listItem.setName(currentFolder.getName());
        listItem.setPath(currentFolder.getMappingUri());
        folderStackManager.pushBackStack(listItem);
    }

    /**
     * Does nothing until a favorite group has been selected.
     */
    private void refreshFavourites() {
        if (selectedFavouriteGroup != null) {
            displayManager.fetchFavorites(selectedFavouriteGroup.getGroupId(), favoriteResultsCallback);
        }
    }

    /**
     * Uses the app-local LocalBroadcastManager with the application context, so the same instance
     * is used when it is unregistered.
     */
    private void registerFilePushReceiver() {
        folderPushUIReceiver = new FolderPushUIReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.quaritor.securecontentlibrary.FOLDER_PUSH_UI");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
                folderPushUIReceiver, filter);
    }

    /**
     * One receiver handles both the download update action and connectivity changes by rechecking
     * the banner; from API 34 the export flag is passed explicitly, as that platform level
     * requires for context-registered receivers of non-system broadcasts.
     */
    private void registerReceiver() {
        connectivityReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.scl.ACTION_DOWNLOAD_UPDATE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ContextCompat
                    .registerReceiver(getActivity(), connectivityReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(connectivityReceiver, filter);
        }
        registerFilePushReceiver();
    }

    /**
     * Restores hidden bars, detaches the listener and clears the field so
     * attachScrollViewListeners can build a new one.
     */
    private void removeScrollViewListeners() {
        if (observableScrollViewListener != null) {
            observableScrollViewListener.resetAllViews();
            observableScrollListView.removeScrollViewCallbacks(observableScrollViewListener);
            observableScrollViewListener = null;
        }
    }

    /**
     * Closes dialogs and the file detail drawer, returns to the main activity, then shows the
     * repository list.
     */
    private void repositoryLogoutAction() {
        hideContentLoadingDialog();
        favoriteDialogHelper.dismissFavDialog();
        contentListActivity.closeFileDetailDrawerForTablets();
        bringHomeActivityToFront();
        showMyLibraryListing();
    }

    /**
     * The title views are looked up lazily because this can run before any other action bar setup.
     */
    private void resetActionBar(FavoriteGroup favoriteGroup) {
        if (actionBarTitle == null) {
            initActionBarTitleView();
        }
        actionBarTitle.setText(favoriteGroup.getName());
        actionBarDropdownTitle.setText("");
        upArrowImageView.setVisibility(View.GONE);
        actionBarDropdownImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs currentFolder to be set, because the dropdown is built from it.
     */
    private void resetActionBarForMandatoryFiles() {
        if (actionBarTitle == null) {
            initActionBarTitleView();
        }
        actionBarTitle.setText(R.string.mandatory_files_folders);
        contentListActivity.showSyncView();
        applicationState.setModeId(2);
        upArrowImageView.setVisibility(View.GONE);
        actionBarDropdownTitle.setVisibility(View.VISIBLE);
        actionBarDropdownImage.setVisibility(View.VISIBLE);
        prepareNavigationDropDown(currentFolder);
        notifyMandatoryFilterAdapter();
    }

    /**
     * Clears the adapter's repository filter, if the adapter exists yet.
     */
    private void resetMandatoryContentRepoFilter() {
        if (contentListAdapter != null) {
            contentListAdapter.resetFilter();
        }
    }

    private void resetScrolledUpHiddenViews() {
        if (observableScrollViewListener != null) {
            observableScrollViewListener.resetAllViews();
        }
    }

    /**
     * Clears both progress indicators so a failed request leaves no spinner or dialog behind.
     */
    private void resetUiOnFailure() {
        if (contentLoadingDialog != null) {
            if (contentLoadingDialog.isShowing()) {
                contentLoadingDialog.dismiss();
            }
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void scheduleFilePush() {
        filePushManager.scheduleFilePush();
    }

    /**
     * Switches the host's menus for the mandatory listing and sets the Mandatory mode that the
     * binding code reads.
     */
    private void selectMandatoryFileToDrawer() {
        contentListActivity.showOverloadedMenu();
        contentListActivity.hideSearchView();
        applicationState.setMode(ApplicationState.ApplicationStateMode.MandatoryFiles);
    }

    /**
     * Caps the dropdown title at the screen width minus 180 dp in pixels (a 1080 px screen with
     * 360 px for 180 dp allows 720 px) and wires the drawer button.
     */
    private void setActionBar(final int screenWidth, View view) {
        initActionBarTitleView();
        actionBarDropdownTitle.setMaxWidth((int) (screenWidth - UiCommons.dpToPx(getActivity(), 180)));
        actionBarTitle = (TextView) view.findViewById(R.id.title_text);
        upArrowImageView = (ImageView) listViewLayout.findViewById(R.id.upButton);
        ImageButton drawer_img_button = (ImageButton) view.findViewById(R.id.drawerImgBtn);
        drawer_img_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The drawer button toggles the drawer; before opening it, any open row menu is
                // closed.
                if (((NavigationDrawerActivity) getActivity()).drawerStatus()) {
                    ((NavigationDrawerActivity) getActivity()).closeDrawer();
                } else {
                    hideOpenedMenuIfVisible();
                    ((NavigationDrawerActivity) getActivity()).openDrawer();
                }

            }
        });
        actionBarTitle.setText(getTitleText(applicationState.getMode()));
    }

    /**
     * Sets the header by mapping uri: My Library shows neither dropdown nor up arrow, the
     * mandatory root shows the dropdown but no up arrow, a repository root shows only the up
     * arrow, and other folders show their name in the dropdown with the up arrow.
     */
    private void setActionBarDropdown(Folder folder) {
        String mappingUri = folder.getMappingUri();
        if ("my_library_mapping_uri".equalsIgnoreCase(mappingUri)) {
            actionBarDropdownTitle.setText("");
            actionBarDropdownImage.setVisibility(View.INVISIBLE);
            upArrowImageView.setVisibility(View.GONE);
            listViewLayout.findViewById(R.id.dropDown).setOnClickListener(null);
            resetMandatoryContentRepoFilter();
        } else if ("mandatory_mapping_uri".equals(mappingUri)) {
            actionBarDropdownImage.setVisibility(View.VISIBLE);
            upArrowImageView.setVisibility(View.GONE);
            notifyMandatoryFilterAdapter();
        } else if ("/".equalsIgnoreCase(mappingUri)) {
            setUpFolder();
            resetMandatoryContentRepoFilter();
            actionBarDropdownTitle.setVisibility(View.INVISIBLE);
            actionBarDropdownImage.setVisibility(View.INVISIBLE);
            upArrowImageView.setVisibility(View.VISIBLE);
            listViewLayout.findViewById(R.id.dropDown).setOnClickListener(null);
        } else {
            resetMandatoryContentRepoFilter();
            setUpFolder();
            actionBarDropdownTitle.setVisibility(View.VISIBLE);
            actionBarDropdownTitle.setText(folder.getName());
            actionBarDropdownImage.setVisibility(View.VISIBLE);
            upArrowImageView.setVisibility(View.VISIBLE);
        }
        // An empty breadcrumb while navigating hides the dropdown arrow and shows the up arrow,
        // whatever case ran above.
        if (applicationState.isNavigationActive() && navigationAdapter.isEmpty()) {
            actionBarDropdownImage.setVisibility(View.INVISIBLE);
            upArrowImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the My Library breadcrumb that the stacks use as their bottom entry.
     */
    private void setBackStackToMyLibrary() {
        ListItem listItem = new ListItem();
        listItem.setPath("my_library_mapping_uri");
        listItem.setName(getString(R.string.mylibrary_title));
        folderStackManager.pushBackStack(listItem);
    }

    /**
     * Builds a new content adapter, shares it with the UI helper so row updates go to the list on
     * screen, and binds it.
     */
    private void setContentListAdapter(List<ContentEntity> contentEntityList) {
        contentListAdapter = new ContentListAdapter(getActivity(),
                downloadUtils,
                applicationState, sharedContentEntityList, appSettings, repositoryDao, true);
        contentListAdapter.setDownloadManager(downloadManager);
        //set updated adapter on ui helper
        uiHelper.setContentListAdapter(contentListAdapter);
        contentListAdapter.setContentEntityList(contentEntityList);
        contentListAdapter.setFileMenuListener(fileMenuListener);
        addRemoveFooterView(true);
        setListAdapter(contentListAdapter);
        // The header spacer is added only once, since each addHeaderView call adds another row.
        if (getListView().getHeaderViewsCount() <= 0) {
            getListView().addHeaderView(headerView);
        }
    }

    private void setDropdownNavigationAdapter(List<ListItem> folderStackElementList) {
        navigationAdapter = new ContentNavigationAdapter(context, folderStackElementList);
        View view = getCustomActionBarView();
        int screenWidth = UiCommons.getScreenWidth(getActivity());
        setActionBar(screenWidth, view);
    }

    /**
     * Before binding, copies the live download and check-in state from the managers into the
     * entry; only queued or running downloads are copied.
     */
    private void setFileDownloadState(RepoFile repoFile) {
        FileDownloadInfo downloadInfo = downloadManager.getExistingDownloadInfo(repoFile);
        UploadEntry uploadEntry = checkInManager.getCheckInState(repoFile);
        if (downloadInfo != null && (downloadInfo.getStatus() == DownloadStatus.QUEUED
                || downloadInfo.getStatus() == DownloadStatus.DOWNLOADING)) {
            repoFile.setUploadRunning(true);
            repoFile.setDownloadState(downloadInfo.getStatus());
            repoFile.setDownloadProgress(downloadInfo.getProgress());
        }
        // Any stored check-in entry marks the file pending and copies its status and retry count.
        if (uploadEntry != null) {
            repoFile.setSyncPending(true);
            repoFile.setUploadState(uploadEntry.getStatus());
            repoFile.setDownloadRetries(uploadEntry.getRetryCount());
        }
    }

    /**
     * Linear scan that updates the first entry matching both uri and repository id; a null list or
     * no match changes nothing.
     */
    private static void setFileFavoriteStatus(String uriString, boolean favoriteStatus, String repositoryID,
                                              List<ContentEntity> contentEntityList) {
        if (contentEntityList != null) {
            for (ContentEntity contentEntity : contentEntityList) {
                if (contentEntity.getUri().equals(uriString) && contentEntity.getRepository().getRepositoryId()
                        .equals(repositoryID)) {
                    contentEntity.setFavorite(favoriteStatus);
                    break;
                }
            }
        }
    }

    private void setItemClickListenerOnRepoListing() {
        observableScrollListView.setOnItemClickListener(new CustomObservableListViewItemClickListener(observableScrollListView));
    }

    /**
     * A modal popup receives all touch and key input while shown, so touches do not reach the list
     * beneath it.
     */
    private void setListPopupWindowProperties(ListPopupWindow listPopup, View view,
                                              AdapterView.OnItemClickListener clickListener, int width) {
        listPopup.setOnItemClickListener(clickListener);
        listPopup.setModal(true);
        listPopup.setContentWidth(width);
        listPopup.setAnchorView(view);
    }

    /**
     * Pull-to-refresh reloads currentFolder through a new AuthenticationManager, using the
     * mandatory refresh in Mandatory mode; the result comes back through
     * authAndCollationManagerCallBack.
     */
    private void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (applicationState.getMode() == ApplicationStateMode.MandatoryFiles) {
                    AuthenticationManager tmpLocalAuthMgr = authenticationManagerProvider.get();
                    tmpLocalAuthMgr.setAuthCallback(
                            authAndCollationManagerCallBack,
                            currentFolder.getRepository());
                    tmpLocalAuthMgr.refreshMandatoryFolder(currentFolder);
                } else {
                    AuthenticationManager tmpLocalAuthMgr = authenticationManagerProvider.get();
                    tmpLocalAuthMgr.setAuthCallback(
                            authAndCollationManagerCallBack,
                            currentFolder.getRepository());
                    tmpLocalAuthMgr.refreshFolder(currentFolder);
                }
            }
        });
    }


    private void setRepoListAdapter(List<Repository> findAllRepositories) {
        // A null currentFolder is what refreshContentToScreen and getCurrentLocation treat as the
        // repository list.
        currentFolder = null;
        // The back stack is reset to a single My Library entry.
        folderStackManager.clearBackStack();
        setBackStackToMyLibrary();
        emptyFolderLayout.setVisibility(View.GONE);
        repoListAdapter = new RepoListingAdapter(getActivity(), findAllRepositories);
        final ListView listView = getListView();
        listView.smoothScrollToPosition(0);
        // The create-new footer is removed before the repository list is bound.
        addRemoveFooterView(false);
        if (listView.getHeaderViewsCount() <= 0) {
            listView.addHeaderView(headerView);
        }
        setListAdapter(repoListAdapter);
        setSubHeaderVisibility(true);
        setItemClickListenerOnRepoListing();
        removeScrollViewListeners();
        observableScrollListView.setOnItemClickListener(new CustomObservableListViewItemClickListener(observableScrollListView));
        // The repository list has no pull-to-refresh.
        disableSwipeRefresh();
        ((ContentListActivity) getActivity()).hideSearchView();
        ((ContentListActivity) getActivity()).hideOverloadedMenu();
        setDropdownNavigationAdapter(folderStackManager.getTopStack());
        // A synthetic folder with the My Library uri selects the header case with no dropdown and
        // no up arrow.
        Folder folder = new Folder();
        folder.setMappingUri("my_library_mapping_uri");
        setActionBarDropdown(folder);
        contentListActivity.setMyLibrary();
    }

    /**
     * Waits for the next layout pass so bar heights are measured; the listener removes itself so
     * it runs once. The header spacer then takes the action bar height when the dropdown bar is
     * hidden, or the dropdown bar height when it is shown.
     */
    private void setSubHeaderVisibility(final boolean shouldHideSubHeader) {
        final View customActionBar = ((ContentListActivity) getActivity()).getCustomActionBar();
        customActionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                customActionBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int subHeaderHeight;
                if (shouldHideSubHeader) {
                    subHeaderHeight = customActionBar.getHeight();
                    dropDownActionBar.setVisibility(View.INVISIBLE);
                } else {
                    subHeaderHeight = dropDownActionBar.getHeight();
                    dropDownActionBar.setVisibility(View.VISIBLE);
                }
                AbsListView.LayoutParams headerLayoutParams =
                        new AbsListView.LayoutParams(UiCommons.getScreenWidth(context), subHeaderHeight);
                headerView.setLayoutParams(headerLayoutParams);
            }
        });
    }

    /**
     * Confirm dialog before an action that needs authentication; the positive button, when online,
     * records the repository and starts authentication with the item, the action and the result
     * launcher.
     */
    private void showAuthenticationAlert(final ContentEntity clickedContent,
                                         final ContentAction actionType) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (networkUtils.isNetworkAvailable()) {
                            applicationState.setRepository(clickedContent.getRepository());
                            contentListActivity.getGenericAuthenticationHelper().startAuthentication(
                                    clickedContent, actionType, activityResultLauncher);
                        } else {
                            toastUtils.showMessageToast(getString(R.string.network_not_active));
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        DialogUtils.showConfirmDialog(getContext()
                , getString(R.string.alert)
                , getString(R.string.alert_msg)
                , dialogClickListener);
    }

    /**
     * Offers to download the newer version after a failed checkout: the dialog is built with the
     * cache-dialog layout and given new texts, and the apply button downloads the file.
     */
    private void showFileVersionOnCheckoutDialog(final RepoFile file) {
        final AppCustomDialog downloadDialog = new AppCustomDialog(context, restartTimerOnDialogTouchCallback);
        DialogUtils.showDeleteCacheDialog(downloadDialog);
        downloadDialog.findViewById(R.id.applyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHelper.downloadFile(file);
                downloadDialog.dismiss();
            }
        });
        downloadDialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });

        TextView messageTextView = (TextView) downloadDialog.findViewById(R.id.dialog_text);
        messageTextView.setText(R.string.new_version_checkout_dialog_message);
        TextView headerTextView = (TextView) downloadDialog.findViewById(R.id.dialog_header);
        headerTextView.setText(R.string.new_version_checkout_dialog_title);
        TextView cancelButton = (Button) downloadDialog.findViewById(R.id.cancelBtn);
        TextView okButton = (Button) downloadDialog.findViewById(R.id.applyBtn);
        cancelButton.setTextColor(context.getResources().getColor(R.color.dark_green));
        cancelButton.setText(R.string.cancel);
        okButton.setText(R.string.file_menu_downloadtext);
        downloadDialog.show();
    }

    /**
     * Copies the inputs so the caller's lists are untouched, applies active filters to folders and
     * files together, sorts each group with the same comparator and returns folders before files.
     * Every caller here passes true, so the result is also published to the shared list.
     */
    private List<ContentEntity> showListOnUi(List<RepoFile> files, List<Folder> folders, boolean isFilterAvailable) {
        List<RepoFile> repoFiles = new ArrayList<>();
        repoFiles.addAll(files);
        List<Folder> folderList = new ArrayList<>();
        folderList.addAll(folders);
        updateFilterIcon();
        List<ContentEntity> filteredItems = new ArrayList<ContentEntity>();
        // The filter takes one mixed list and returns files and folders apart, so both working
        // lists are cleared and refilled.
        if (filterModule.hasFilters()) {
            filteredItems.addAll(folderList);
            filteredItems.addAll(repoFiles);
            FolderContents filteredContents = filterModule.filterItems(filteredItems);
            folderList.clear();
            folderList.addAll(filteredContents.getFolders());
            repoFiles.clear();
            repoFiles.addAll(filteredContents.getFiles());
        }

        Comparator<ContentEntity> comparator = sortModule.getComparator();
        if (!folderList.isEmpty()) {
            Collections.sort(folderList, comparator);
        }
        if (!repoFiles.isEmpty()) {
            Collections.sort(repoFiles, comparator);
            // Download and check-in state is set only on the sorted files that will be shown.
            for (RepoFile rFile : repoFiles) {
                setFileDownloadState(rFile);
            }
        }
        // Example: 2 folders and 3 files with a filter that drops one file give 2 sorted folders
        // followed by 2 sorted files.
        if (isFilterAvailable) {
            filteredItems.clear();
            filteredItems.addAll(folderList);
            filteredItems.addAll(repoFiles);
            sharedContentEntityList.setContentEntities(filteredItems);
        }
        //show no file toast if there is no result
        if (filteredItems.isEmpty()) {
            if (networkUtils.isNetworkAvailable()) {
                toastUtils.showMessageToast(getString(R.string.no_files));
            } else {
                toastUtils.showMessageToast(getString(R.string.no_network_connection));
            }
            emptyFolderLayout.setVisibility(View.VISIBLE);//show no file message
        } else {
            emptyFolderLayout.setVisibility(View.GONE);//hide no file message
        }
        return filteredItems;
    }

    /**
     * Reads the stored repository again and shows the invalidation toast only when it no longer
     * requires authentication and a display name resolves.
     */
    private void showRepoLogoutOnUserInvalidationToast(Repository repository) {
        Repository updatedRepository = repositoryDao.fetchRepository(repository.getRepositoryId());
        if (!UrlUtils.isAuthenticationRequired(updatedRepository)) {
            //generate toast message
            String displayName = ContentUtils.getRepoDisplayName(appSettings,
                    AppUtils.getStatusText(context, repository));
            if (displayName != null) {
                toastUtils.showMessageToast(context.getString(R.string.user_invalidated_new, displayName));
            }
        }
    }

    private void startFileEventRecordConfiguration() {
        fileEventRecordManager.startReportSyncIfEnabled();
        startFileEventScheduler();
    }

    /**
     * Schedules the periodic file event sync when logging is enabled and cancels it otherwise, so
     * the schedule follows the setting each time it runs.
     */
    private void startFileEventScheduler() {
        Logger.info("[ResourceListFragment][startFileEventScheduler] is FileReportSync enable :  "
                + appSettings.isLogEnabled());
        if (appSettings.isLogEnabled()) {
            Logger.info("[ResourceListFragment][startFileEventScheduler] start periodic call.");
            fileEventRecordManager.scheduleSync(getActivity());
        } else {
            fileEventRecordManager.cancelScheduledSync();
        }
    }

    private void unregisterFolderPushUIReceiver() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .unregisterReceiver(folderPushUIReceiver);
    }

    /**
     * An item counts as a favorite when it belongs to any group. Folders without a repository are
     * updated only if the adapter's list contains them; other items are matched by uri and
     * repository id.
     */
    private void updateFavoriteFileItem(ContentEntity contentEntity) {
        List<String> favoriteGroup = favoriteManager.getFavoriteGroupIds(contentEntity);
        if (contentEntity instanceof Folder && contentEntity.getRepository() == null) {
            if (contentListAdapter.getContentEntityList().contains(contentEntity)) {
                contentEntity.setFavorite(!favoriteGroup.isEmpty());
            } else {
                Logger.error("RLF updateFavoriteFileItem Query Need to update");
            }
        } else {
            setFileFavoriteStatus(contentEntity.getUri(),
                    !favoriteGroup.isEmpty(),
                    contentEntity.getRepository().getRepositoryId(),
                    contentListAdapter.getContentEntityList());
        }
        contentListAdapter.notifyDataSetChanged();
    }

    /**
     * The click listener is replaced on each call; a click clears filters only while some are
     * active, and the button is shown only then.
     */
    private void updateFilterIcon() {
        if (filterButton == null) {
            filterButton = (LinearLayout) listViewLayout.findViewById(R.id.filterBy);
        }
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterModule.hasFilters()) {
                    clearAllFiltersAndRefresh();
                }
            }
        });
        if (filterModule.hasFilters()) {
            filterButton.setVisibility(View.VISIBLE);
        } else {
            filterButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the header's current height and resets only its width to the new screen width.
     */
    private void updateListViewHeaderOnConfigChange() {
        if (headerView != null) {
            AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(UiCommons.getScreenWidth(context), headerView.getHeight());

            headerView.setLayoutParams(headerLayoutParams);
        }
    }

    /**
     * Clears the dialog and spinner first, then acts on the error code.
     */
    private void updateUIOnAuthenticationFailure(AuthenticationError authenticationError) {
        resetUiOnFailure();
        switch (authenticationError.getErrorCode()) {
            //If re-authentication is required, send new auth request
            case 2: {
                AuthenticationManager tmpLocalAuthMgr = authenticationManagerProvider.get();
                tmpLocalAuthMgr.notifyAuthenticationFailure(authenticationError.getRepository());
                break;
            }
            // Shows the unauthorized access message.
            case 403: {
                toastUtils.showMessageToast(getString(R.string.err_msg_unauthorized_access));
                break;
            }
            // Shows the internal server error message.
            case 500: {
                toastUtils.showMessageToast(getString(R.string.err_msg_internal_server));
                break;
            }
            default: {
                toastUtils.showMessageToast(getResources().getString(R.string.connection_issue));
                break;
            }
        }
    }

    /**
     * Refresh results are dropped when no folder is open. If another folder was refreshed, it is
     * loaded only when the open one no longer exists, and never for a mandatory refresh.
     * Refreshing the open folder toasts completion when attached and in the foreground; all four
     * request types then fetch the folder.
     */
    private void updateUIWhenShowContent(Folder folder, RequestType requestType) {
        if (requestType == RequestType.REFRESH || requestType == RequestType.MANDATORY_FOLDER_REFRESH) {
            if (currentFolder == null) {
                return;
            }
            if (!folder.getMappingUri().equalsIgnoreCase(currentFolder.getMappingUri())) {
                if (!folderDao.existsFolder(currentFolder)) {
                    if (requestType == RequestType.MANDATORY_FOLDER_REFRESH && !folder.getMappingUri().equalsIgnoreCase(currentFolder.getMappingUri())) {
                        return;
                    }
                    listFilesAndFolders(folder);
                }
                return;
            } else if (isAdded() && AppUtils.isAppInForeground(getActivity())) {
                // Posted to the main thread because this callback may come from elsewhere.
                handler.post(() -> toastUtils.showMessageToast(getString(R.string.refresh_complete)));
            }
        }
        if (requestType == RequestType.NAVIGATE || requestType == RequestType.LOGIN ||
                requestType == RequestType.REFRESH || requestType == RequestType.MANDATORY_FOLDER_REFRESH) {
            fetchContent(folder);
        }
    }

    /**
     * The empty view is inflated once and reused as the footer; it is added only in My Library
     * mode with creation allowed and no footer present, and removed in every other case.
     */
    public void addRemoveFooterView(boolean isAdd) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_layout, null, false);
        }
        ListView listView = getListView();
        if (listView != null) {
            if (isAdd) {
                if ((applicationState.getMode() == ApplicationStateMode.MyLibrary) && appStoredPreferences.isAllowCreateNewFileFolder()) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(emptyView);
                    }
                } else {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(emptyView);
                    }
                }
            } else {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(emptyView);
                }
            }
        }
    }

    /**
     * The dialog is built once, without a title and unable to be cancelled; later calls change
     * only the message, and it is shown only if hidden.
     */
    public void showContentLoadingDialog(String contentLoadMessage) {
        if (contentLoadingDialog == null) {
            contentLoadingDialog = new AppCustomDialog(context, restartTimerOnDialogTouchCallback);
            contentLoadingDialog.setCanceledOnTouchOutside(false);
            contentLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            contentLoadingDialog.setContentView(R.layout.progress_dialog_layout);
            TextView loadingText = (TextView) contentLoadingDialog.findViewById(R.id.content_loading);
            loadingText.setText(contentLoadMessage);
            contentLoadingDialog.setCancelable(false);
        } else {
            TextView loadingText = (TextView) contentLoadingDialog.findViewById(R.id.content_loading);
            loadingText.setText(contentLoadMessage);
        }

        if (!contentLoadingDialog.isShowing()) {
            contentLoadingDialog.show();
        }
    }

    /**
     * Attaches the scroll listener that hides the bars, only when none is attached, and sets the
     * item click handler.
     */
    public void attachScrollViewListeners() {
        if (observableScrollViewListener == null) {
            observableScrollViewListener = new ObservableScrollViewListener(getActivity(), dropDownActionBar,
                    ((ContentListActivity) getActivity()).getCustomActionBar());
            observableScrollListView.addScrollViewCallbacks(observableScrollViewListener);
            observableScrollListView.setOnItemClickListener(new CustomObservableListViewItemClickListener(observableScrollListView));
        }
    }

    /**
     * Opens Save-As with the folder flag; on return with 2023 the content path stays empty.
     */
    @Override
    public void callFolderCreation() {
        Intent activityIntent = new Intent(getContext(), SaveAsActivity.class);
        activityIntent.putExtra("SAVE_AS_LOCATION", getCurrentLocation());
        activityIntent.putExtra("SAVE_AS_DEFAULT_NAME", "New folder");
        activityIntent.putExtra("SAVE_AS_FOLDER", true);
        activityResultLauncher.launch(activityIntent, 2023);
    }

    /**
     * The row is updated first; for error code 1309 nothing else runs, any other code goes on to
     * the UI helper.
     */
    @Override
    public void checkInFail(RepoFile repoFile, int errorCode) {
        contentListAdapter.updateContentEntity(repoFile);
        if (errorCode == 1309) {
            return;
        }
        uiHelper.onCheckInFailed(repoFile, errorCode);
    }

    @Override
    public void checkInProcessStarted(RepoFile repoFile) {
        contentListAdapter.onCheckInProcessStarted(repoFile);
    }

    @Override
    public void checkInStarted(RepoFile repoFile) {
        contentListAdapter.onCheckInStarted(repoFile);
    }

    @Override
    public void checkInSuccess(RepoFile repoFile) {
        contentListAdapter.updateContentEntity(repoFile);
        contentListAdapter.notifyDataSetChanged();
    }

    /**
     * The file leaves the shared list and the dialog closes before the error code is handled.
     */
    @Override
    public void checkOutFail(RepoFile file, int errorCode) {
        sharedContentEntityList.remove(file);
        contentListAdapter.notifyDataSetChanged();
        hideContentLoadingDialog();
        switch (errorCode) {
            // Marks the file unsynced in memory and in storage, then asks whether to download the
            // newer version.
            case 1234:
                file.setSynced(false);
                fileDao.updateFileSyncState(file, false);
                contentListAdapter.notifyDataSetChanged();
                showFileVersionOnCheckoutDialog(file); //Popup asking whether to download or not
                break;
            case -1:
                toastUtils.showToast(context.getString(R.string.network_not_active));
                break;
            case 123: // file is locked

                toastUtils.showToast(context.getString(R.string.file_locked));
                eventLogger.logError(getString(R.string.checkout_failure, file.getFullPath2()), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
                break;
            // Any other code shows the file name to the user and logs the full path.
            default:
                toastUtils.showToast(context.getString(R.string.checkout_failure, file.getName()));
                eventLogger.logError(getString(R.string.checkout_failure, file.getFullPath2()), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
        }
    }

    @Override
    public void checkOutRunning(int dialogMessage) {
        showContentLoadingDialog(getString(dialogMessage));
    }

    /**
     * Clears the loading dialog, reports success to the user and to the event log, then refreshes
     * the rows.
     */
    @Override
    public void checkOutSuccess(RepoFile file) {
        sharedContentEntityList.remove(file);
        hideContentLoadingDialog();
        toastUtils.showToast(context.getString(R.string.checkout_success, file.getName()));
        eventLogger.logInfo(context.getString(R.string.checkout_success, file.getFullPath2()), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
        contentListAdapter.notifyDataSetChanged();
    }

    @Override
    public void contentUploadFailed(RepoFile repoFile, int statusCode, String message) {
        uiHelper.onUploadComplete(repoFile);
    }

    @Override
    public void contentUploadProgress(RepoFile repoFile) {
        updateProgress(repoFile);
    }

    @Override
    public void contentUploadStarted(RepoFile repoFile) {
        contentListAdapter.updateContentEntity(repoFile);
        contentListAdapter.notifyDataSetChanged();
    }

    @Override
    public void contentUploadSuccess(RepoFile repoFile) {
        uiHelper.onUploadComplete(repoFile);
    }

    /**
     * Save-As without folder or upload flags, so the 2023 result takes newImagePath as its content
     * path.
     */
    public void createNewImage(String fileName) {
        Intent activityIntent = new Intent(getContext(), SaveAsActivity.class);
        activityIntent.putExtra("SAVE_AS_LOCATION", getCurrentLocation());
        activityIntent.putExtra("SAVE_AS_DEFAULT_NAME", fileName);
        activityResultLauncher.launch(activityIntent, 2023);
    }

    public void disableSwipeRefresh() {
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Runs the discard flow at once; the list is refreshed only when the result equals 123456789,
     * any other result leaves it as it is.
     */
    public void discard(RepoFile repoFile) {
        new DiscardCheckOutButtonListener(getContext(), repoFile, appSettings, new DiscardCheckoutUiListener() {

            @Override
            public void discardCheckoutUIUpdate(final RepoFile repoFile, int result) {
                if (result != 123456789) {
                    return;
                }
                contentListAdapter.notifyDataSetChanged();
            }
        }).onClick();

    }

    public void downloadFile(RepoFile repoFile) {
        uiHelper.downloadFile(repoFile);
    }

    /**
     * Null-guarded because it can run from posted work before the layout exists.
     */
    public void enableSwipeRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Marks loading and fetches: the mandatory tree reports to mandatoryFileResultsCallback, any
     * other folder to displayManagerCallback.
     */
    public void fetchContent(Folder folder) {
        applicationState.setLoading(true);
        if (applicationState.getMode() == ApplicationStateMode.MandatoryFiles) {
            displayManager.fetchMandatoryFolder(mandatoryFileResultsCallback, folder);
        } else {
            displayManager.fetchFolder(folder);
        }

    }

    public Folder getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Falls back to "/" when no folder is open; the result is used as the Save-As location and for
     * opening files.
     */
    @Override
    public String getCurrentLocation() {
        if (currentFolder != null) {
            return currentFolder.getMappingUri();
        } else {
            return "/";
        }
    }

    public Folder getCurrentVisibleFolder() {
        return currentFolder;
    }

    public FileTree getFavoriteResults() {
        return favoriteResults;
    }

    public String getFileUploadContentPath() {
        return this.fileUploadContentPath;
    }

    /**
     * Returns the ObservableListView from this layout, so it is null until onCreateView has run.
     */
    @Override
    public ListView getListView() {
        return observableScrollListView;
    }

    public ContentListResult getMandatoryFileResults() {
        return mandatoryFileResults;
    }

    public Folder getRootFolder() {
        return folderDao.findFolderByMappingUri("/");
    }

    /**
     * A new synthetic folder each call, with only the mandatory root uri set and no repository.
     */
    public Folder getRootMandatoryFolder() {
        final Folder folder = new Folder();
        folder.setMappingUri("mandatory_mapping_uri");
        return folder;
    }

    /**
     * Lets back first collapse an expanded content-creation menu; true means back was used up.
     */
    public boolean handleBackPressForContentCreation() {
        boolean wasBackConsumed = false;
        if (contentCreationOptionsUiHelper != null) {
            wasBackConsumed = contentCreationOptionsUiHelper.collapseIfExpanded();
        }
        return wasBackConsumed;
    }

    /**
     * Ignores any result other than RESULT_OK.
     */
    @Override
    public void handleOnActivityResult(final Intent data, final int resultCode, final int requestCode) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2023:
                    // The content path depends on the flags: folders use an empty path, uploads
                    // the saved edit path, and anything else the new image path.
                    boolean forFolderCreation = data.getBooleanExtra("SAVE_AS_FOLDER", false);
                    boolean isUploadScenario = data.getBooleanExtra("SAVE_AS_UPLOAD", false);
                    String cPath = "";
                    if (!forFolderCreation) {
                        if (isUploadScenario) {
                            cPath = getFileUploadContentPath();
                        } else {
                            cPath = ImageNewContentHelper.newImagePath;
                        }
                    }
                    ContentUtils.startContentCreationTask(contentCreationManager, getActivity(), taskUtils, data, cPath, dispatcherProvider);
                    break;
                case 2021:
                    // The image path is made before Save-As opens; its result comes back as 2023
                    // and reads newImagePath.
                    ImageNewContentHelper.newImagePath = ImageNewContentHelper.getNewImagePath(new WeakReference<>(requireActivity()));
                    createNewImage("New image.jpeg");
                    break;
                // Hands the returned content uri to the list task with this fragment as its
                // listener.
                case 2022:
                    contentListTask.handleContentUri(requireActivity(), data.getData(), this);
                    break;
            }
        }
    }

    /**
     * Shows the invalidation toast, clears the token, then refreshes or leaves the open view and
     * cancels every queued transfer of the repository in the four managers.
     */
    public void handleOnRepositoryLogout(Repository repository) {
        if (repository != null) {
            showRepoLogoutOnUserInvalidationToast(repository);
            resetRepositoryAccessToken(repository);

            if (currentFolder != null) {
                uiHelper.closeDialogsIfOpened();
                hideContentLoadingDialog();
                // Favorites and the mandatory root have no repository or an unrecognized one, so
                // they are just reloaded.
                if (currentFolder.getRepository() == null || currentFolder.getRepository().getType() == RepositoryType.NOT_RECOGNIZED) {
                    refreshContentToScreen();
                } else {
                    // A cloud logout leaves only a view of that same repository id; a non-cloud
                    // logout leaves any non-cloud repository view.
                    if (UrlUtils.isCloudRepository(repository)) {
                        if (currentFolder.getRepository().getRepositoryId().equalsIgnoreCase(repository.getRepositoryId())) {
                            repositoryLogoutAction();
                        }
                    } else {
                        if (!UrlUtils.isCloudRepository(currentFolder.getRepository())) {
                            repositoryLogoutAction();
                        }
                    }
                }
            } else {
                showMyLibraryListing();
            }
            downloadManager.cancelDownloadsFor(repository);
            checkInManager.cancelQueuedForRepo(repository);
            contentUpdationManager.cancelQueuedFor(repository);
            contentCreationManager.cancelUploadsFor(repository);
        }
    }

    public void hideContentLoadingDialog() {
        if (contentLoadingDialog != null && contentLoadingDialog.isShowing()) {
            contentLoadingDialog.dismiss();
        }
    }

    /**
     * Closes any open row menu and returns false regardless.
     */
    public boolean hideOpenedMenuIfVisible() {
        if (contentListAdapter != null) {
            contentListAdapter.resetOpenMenu();
        }
        return false;
    }

    /**
     * Runs only when the content adapter is bound, not the repository list.
     */
    @Override
    public void initializeUI(RepoFile repoFile) {
        ListView listView = getListView();
        if (listView != null) {
            Adapter adapter = listView.getAdapter();
            if (adapter instanceof ContentListAdapter) {
                uiHelper.updateMandatoryFileInitialUI(repoFile);
            }
        }
    }

    /**
     * Builds a synthetic currentFolder for the group, with the favorite root uri and an
     * unrecognized repository, then fetches the group; the existing folder object is reused with
     * its fields overwritten. Each call pushes a My Library breadcrumb.
     */
    public void listFavorites(FavoriteGroup favoriteGroup) {
        disableSwipeRefresh();
        if (contentListAdapter != null) {
            contentListAdapter.resetFilter();
        }
        selectedFavouriteGroup = favoriteGroup;
        Logger.info("[ResourceListFragment][listFavorites] favoriteGroup:" + favoriteGroup);
        displayManager.fetchFavorites(favoriteGroup.getGroupId(), favoriteResultsCallback);
        favoriteGroupName = favoriteGroup.getName();
        if (currentFolder == null) {
            currentFolder = new Folder();
        }
        currentFolder.setUri("FavoriteListActivity" + favoriteGroupName);
        currentFolder.setName(favoriteGroupName);
        currentFolder.setMappingUri("favoriteMappingUri/");
        Repository favoriteRepo = new Repository();
        favoriteRepo.setType(RepositoryType.NOT_RECOGNIZED);
        currentFolder.setRepository(favoriteRepo);
        resetActionBar(favoriteGroup);
        ListItem listItem = new ListItem();
        listItem.setPath("my_library_mapping_uri");
        listItem.setName(getString(R.string.mylibrary_title));
        folderStackManager.pushBackStack(listItem);
        prepareNavigationDropDown(currentFolder);
        setUpFolder();
    }

    /**
     * The UI changes are posted to the main thread, while the fetch starts at once and so is
     * requested before they run; a null folder fetches nothing.
     */
    public void listFilesAndFolders(Folder folder) {
        handler.post(() -> {
            if (observableScrollViewListener != null) {
                observableScrollViewListener.resetAllViews();
            }
            enableSwipeRefresh();
            if (folder != null) {
                if (applicationState.getMode() == ApplicationStateMode.MyLibrary) {
                    // The create menu is shown in My Library unless the folder belongs to a
                    // content library repository.
                    showHideContentCreationButton(
                            folder.getRepository().getType() != RepositoryType.CONTENT_LIBRARY);
                    addRemoveFooterView(true);
                }
            }
        });
        if (folder != null) {
            fetchContent(folder);
        }
    }

    /**
     * Enters Mandatory mode. A call from the tab, or with no folder open, pushes My Library and
     * lists the root; at the root, My Library is pushed only if it is not already on top; in a
     * subfolder, that folder is fetched again.
     */
    public void listMandatoryFiles(boolean isListFromTab) {
        disableSwipeRefresh();
        applicationState.setMode(ApplicationStateMode.MandatoryFiles);
        if (isListFromTab || currentFolder == null) {
            ListItem listItem = new ListItem();
            listItem.setPath("my_library_mapping_uri");
            listItem.setName(getString(R.string.mylibrary_title));
            folderStackManager.pushBackStack(listItem);
            listMandatoryFilesAndFolderInRoot();
        } else {
            if (currentFolder.getMappingUri().equals("mandatory_mapping_uri")) {
                //Check if MY_LIBRARY is already pushed or not
                ListItem prevFolder = folderStackManager.peekBackStack();
                String prevPath = prevFolder != null ? prevFolder.getPath() : "";
                if (!"my_library_mapping_uri".equals(prevPath)) {
                    ListItem listItem = new ListItem();
                    listItem.setPath("my_library_mapping_uri");
                    listItem.setName(getString(R.string.mylibrary_title));
                    folderStackManager.pushBackStack(listItem);
                }

                listMandatoryFilesAndFolderInRoot();
            } else {
                displayManager.fetchMandatoryFolder(mandatoryFileResultsCallback, currentFolder);
                contentListActivity.showSyncView();
            }
        }
    }

    /**
     * Up from a favorite view: the My Library path shows the repository list, a favorite path
     * reopens the group, and any other path lists the parent folder from the current repository.
     */
    public void navigateBackOrUpOnFavorite(ListItem item) {
        if (item.getPath().contains("my_library_mapping_uri")) {
            showMyLibraryListing();
        } else if (item.getPath().contains("favoriteMappingUri")) {
            listFavorites(selectedFavouriteGroup);
        } else {
            Folder parentFolder = folderDao.findFolderByRepository(item.getPath(), currentFolder.getRepository());
            listFilesAndFolders(parentFolder);
        }
    }

    /**
     * Reloads only when the new file's parent is the folder on screen.
     */
    public void newFileCreated(String parentPath) {
        if (currentFolder != null && currentFolder.getMappingUri().equals(parentPath)) {
            refreshContentToScreen();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof ContentListActivity) {
            contentListActivity = (ContentListActivity) activity;
        }
    }

    /**
     * Recomputes the title width, refreshes and resizes the header, then 100 ms later updates the
     * scroll listener and resizes any open popup, showing it again so the new width takes effect.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listViewLayout != null) {
            updateDropdownTitleWidth();
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (observableScrollViewListener != null) {
                    observableScrollViewListener.onConfigurationChangedNew();
                }
            }
        }, 100);
        refreshContentToScreen();
        updateListViewHeaderOnConfigChange();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (listPopupWindow != null) {
                    listPopupWindow.setWidth(UiCommons.getScreenWidth(getActivity()));
                    if (listPopupWindow.isShowing()) {
                        listPopupWindow.show();
                    }
                }
            }
        }, 100);
        if (contentCreationOptionsUiHelper != null) {
            contentCreationOptionsUiHelper.refreshMenuState();
        }
    }

    /**
     * Member injection must run before any injected field is used; the display listener, content
     * push and event sync start here, once per fragment creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        isFilePushScheduledForFirstTime = false;
        setHasOptionsMenu(true);

        context = getActivity();
        uiHelper.setActivityContext(getActivity());
        inactivityManager.startTimeout();

        displayManager.setListener(displayManagerCallback);
        startMandatoryContentPush();
        startFileEventRecordConfiguration();
        activityResultLauncher = new ActivityResultHelper(requireActivity(), this);
    }

    /**
     * Inflates without a parent; the list must use android.R.id.list, and setHeaderDisableView
     * must be called before this because the view is passed to NewContentMenu.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listViewLayout = inflater.inflate(R.layout.folder_fragment_5110, null);
        emptyFolderLayout = listViewLayout.findViewById(R.id.empty_folder_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) listViewLayout.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.light_green);
        final int dropDownHeight = UiCommons.dpToPx(getActivity(), DROPDOWN_BAR_HEIGHT_DP);
        final int abHeight = UiCommons.dpToPx(getActivity(), ACTION_BAR_HEIGHT_DP);
        swipeRefreshLayout.setProgressViewOffset(false, abHeight + SWIPE_REFRESH_OFFSET_START, dropDownHeight + SWIPE_REFRESH_OFFSET_END);
        dropDownActionBar = listViewLayout.findViewById(R.id.dropDownActionBar);
        dropDownBar = listViewLayout.findViewById(R.id.dropDownABar);
        observableScrollListView = (ObservableListView) listViewLayout.findViewById(android.R.id.list);
        // The header is inflated against the list so it gets list layout parameters, but it is not
        // attached yet.
        headerView = inflater.inflate(R.layout.header_empty_layout, getListView(), false);
        mRl_SubHeader = listViewLayout.findViewById(R.id.dropDownABar);
        checkForConnectivity();
        contentCreationOptionsUiHelper = new NewContentMenu(context, listViewLayout, viewDisableHeader, this, activityResultLauncher);
        return listViewLayout;
    }

    @Override
    public void onDestroy() {
        hideContentLoadingDialog();
        super.onDestroy();
    }

    /**
     * Removes the listeners added in onStart and onCreate so the managers stop calling into a
     * detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        uiHelper.closeDialogsIfOpened();
        displayManager.setListener(null);
        downloadManager.removeListener(downloadCompletedOrFailureUIUpdateCallBack);
        checkInManager.removeListener(this);
        contentUpdationManager.removeListener(this);
        filePushManager.removeUiListener(this);
        unregisterFolderPushUIReceiver();
    }

    /**
     * Clears both stacks only when the back stack holds exactly one entry and a favorite group
     * root is on screen.
     */
    @Override
    public void onFavoriteGroupRemoved() {
        Logger.info("onFavoriteGroupRemoved : FAVORITE_GROUP_REMOVED: Size  " + folderStackManager.getBackStackSize());
        if (folderStackManager.getBackStackSize() == 1) {
            if (currentFolder != null) {
                Logger.info("onFavoriteGroupRemoved : FAVORITE_GROUP_REMOVED: currentFolder  " + currentFolder.getName());
                Logger.info("onFavoriteGroupRemoved : FAVORITE_GROUP_REMOVED: currentFolder Mapping Uri " + currentFolder.getMappingUri());
                if (currentFolder.getMappingUri().equals("favoriteMappingUri/")) {
                    folderStackManager.clearBackStack();
                    folderStackManager.clearTopStack();
                }
                resetScrolledUpHiddenViews();
            }
        }
    }

    /**
     * Reloads the group list when a favorite root is on screen, then updates the one item whose
     * label changed.
     */
    @Override
    public void onFavoriteLabelUpdate() {
        if (applicationState.isNavigationActive() && currentFolder.getMappingUri().equalsIgnoreCase("favoriteMappingUri/")) {
            refreshFavourites();
        }
        //update the entry shown in the file detail drawer or the favorite dialog
        ContentEntity contentEntity = (contentListActivity.getDrawerLayout().isDrawerOpen(contentListActivity.getFileDetailLayout()))
                ? contentListActivity.getFileDetailLayoutDrawerHelper().getFile() //if drawer is open then get data from it
                : favoriteDialogHelper.getContentEntity(); // if drawer is closed then get data from favorite dialog.
        updateFavoriteFileItem(contentEntity);
    }

    /**
     * Saves the first visible position and its top offset, with 0 when the list has no children,
     * then unregisters what onResume registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        firstVisiblePositionIndex = getListView().getFirstVisiblePosition();
        View vh = getListView().getChildAt(0);
        topCoordinate = (vh == null) ? 0 : vh.getTop();
        getActivity().unregisterReceiver(connectivityReceiver);
        unregisterFolderPushUIReceiver();
        uiHelper.onPause();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mandatoryFilesRefreshEventReceiver);
    }

    /**
     * Registers receivers and the check-in listener. While the loading dialog is up, the refresh
     * and the mandatory refresh receiver are skipped, so a load already running is not started
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        uiHelper.onResume();
        checkInManager.addListener(this);

        if (contentLoadingDialog != null) {
            if (contentLoadingDialog.isShowing()) {
                return;
            }
        }
        refreshContentToScreen();
        IntentFilter intentFilter = new IntentFilter("ACTION_MANDATORY_FILE_REFRESH_EVENT");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mandatoryFilesRefreshEventReceiver, intentFilter);
    }

    /**
     * Wires the list and adds manager listeners; onDetach removes them.
     */
    @Override
    public void onStart() {
        super.onStart();
        getListView().setOnCreateContextMenuListener(this);
        getListView().setFooterDividersEnabled(false);
        uiHelper.setContentListAdapterListView(getListView());
        downloadManager.addListener(downloadCompletedOrFailureUIUpdateCallBack);
        checkInManager.addListener(this);
        contentUpdationManager.addListener(this);
        setPullToRefreshListener();
        filePushManager.addUiListener(this);
    }

    /**
     * After cloud sign-in, shows the loading dialog and authenticates that repository; the result
     * goes to authAndCollationManagerCallBack.
     */
    public void onSuccessfulCloudRepoAuthentication(Repository repository) {
        showContentLoadingDialog(getString(R.string.loading));
        AuthenticationManager tmpLocalAuthMgr = authenticationManagerProvider.get();
        tmpLocalAuthMgr.setAuthCallback(
                authAndCollationManagerCallBack, repository);
        tmpLocalAuthMgr.authenticateCloud(repository, true);
    }

    /**
     * Content library authentication is done by the service manager through a prepared
     * AuthenticationManager.
     */
    public void onSuccessfulContentLibraryAuthentication(Repository repository) {
        showContentLoadingDialog(getString(R.string.loading));
        AuthenticationManager tmpLocalAuthMgr = authenticationManagerProvider.get();
        tmpLocalAuthMgr.setAuthCallback(authAndCollationManagerCallBack, repository);
        contentLibraryServiceManager.authenticate(tmpLocalAuthMgr, repository);
    }

    /**
     * Authenticates a My Files repository with the shared callback, showing the dialog first.
     */
    public void onSuccessfulMyFilesRepoAuthentication(Repository repository) {
        showContentLoadingDialog(getString(R.string.loading));
        AuthenticationManager tmpLocalAuthMgr = authenticationManagerProvider.get();
        tmpLocalAuthMgr.setAuthCallback(authAndCollationManagerCallBack, repository);
        tmpLocalAuthMgr.authenticateMyFiles(repository);
    }

    /**
     * Non-cloud authentication takes no repository argument; the repository is given only to
     * setAuthCallback.
     */
    public void onSuccessfulNonCloudRepoAuthentication(Repository repository) {
        showContentLoadingDialog(getString(R.string.loading));
        AuthenticationManager tmpLocalAuthMgr = authenticationManagerProvider.get();
        tmpLocalAuthMgr.setAuthCallback(authAndCollationManagerCallBack, repository);
        tmpLocalAuthMgr.authenticateNonCloud();
    }

    public void openFile(RepoFile repoFile) {
        uiHelper.openFile(repoFile, getCurrentLocation());
    }

    /**
     * Pushes the current folder, if any, and restores hidden bars, then opens the folder by mode.
     */
    public void openFolderDetails(Folder folder) {
        if (currentFolder != null) {
            pushFolderToBackStack(currentFolder);
        }
        resetScrolledUpHiddenViews();
        if (applicationState.getMode() == ApplicationStateMode.MandatoryFiles) {
            openMandatoryFolderDetails(folder);
        } else {
            navigate(folder);
        }
    }

    /**
     * A folder that is still loading only shows a toast; otherwise the dropdown is set from it
     * before the root or folder fetch.
     */
    public void openMandatoryFolderDetails(Folder folder) {
        if (ApplicationState.isFolderLoading(folder)) {
            toastUtils.showMessageToast(getResources().getString(R.string.loading_content));
        } else {
            prepareTopFolderStack(folder);
            if (folder.getMappingUri().equals("mandatory_mapping_uri")) {
                displayManager.fetchMandatoryRoot(mandatoryFileResultsCallback);
            } else {
                displayManager.fetchMandatoryFolder(mandatoryFileResultsCallback, folder);
            }
        }
    }

    /**
     * A folder opens by mode; a file is handled by the UI helper if still stored, otherwise the
     * listing reloads.
     */
    public void performItemClickOnContentEntity(ContentEntity contentEntity) {
        if (contentEntity instanceof Folder) {
            Folder folder = (Folder) contentEntity;
            if (applicationState.getMode() == ApplicationStateMode.MandatoryFiles) {
                updateMandatoryBackStack();
                openMandatoryFolderDetails(folder);
            } else {
                openFolderDetails(folder);
            }
            // -1 stops the next bind from restoring the old scroll position, so the new folder
            // starts at the top.
            firstVisiblePositionIndex = -1;
            Logger.info("[ResourceListFragment][onListItemClick] : folder selected "
                    + contentEntity.getMappingUri());
        } else {
            RepoFile repoFile = (RepoFile) contentEntity;
            if (fileDao.existsById(repoFile)) {
                uiHelper.manageFileClick(repoFile, getCurrentLocation());
            } else {
                refreshContentToScreen();
            }
        }
    }

    /**
     * The dropdown must be built first, because setActionBarDropdown reads the navigation adapter
     * it creates.
     */
    public void prepareTopFolderStack(Folder folder) {
        prepareNavigationDropDown(folder);
        setActionBarDropdown(folder);
    }

    /**
     * Rebinds in place without swapping the adapter, then restores the saved scroll position.
     */
    public void refreshBGContent(List<RepoFile> repoFileList, List<Folder> folderList) {
        List<ContentEntity> filteredItems = showListOnUi(repoFileList, folderList, true);
        if (contentListAdapter == null) {
            setContentListAdapter(filteredItems);
        } else {
            contentListAdapter.setContentEntityList(filteredItems);
            contentListAdapter.notifyDataSetChanged();
        }
        setSubHeaderVisibility(false);
        if (firstVisiblePositionIndex != -1) {
            getListView().setSelectionFromTop(firstVisiblePositionIndex, topCoordinate);
        }
    }

    /**
     * Reloads what is on screen, only while attached: a favorite root reloads through the host,
     * the mandatory tree relists, and folders are fetched again. With no folder open, one
     * breadcrumb is popped and the repository list shows if it was My Library or the stack was
     * empty.
     */
    public void refreshContentToScreen() {
        if (isAdded()) {
            if (currentFolder != null) {
                if ("favoriteMappingUri/".equalsIgnoreCase(currentFolder.getMappingUri())) {
                    contentListActivity.onResumeFavoriteList();
                } else {
                    if (applicationState.getMode() == ApplicationStateMode.MandatoryFiles
                            || "mandatory_mapping_uri".equals(currentFolder.getMappingUri())) {
                        listMandatoryFiles(false);
                    } else if (applicationState.getMode() == ApplicationStateMode.MyLibrary) {
                        listFilesAndFolders(currentFolder);
                    } else {
                        listFilesAndFolders(currentFolder);
                    }
                }
            } else {
                ListItem listItem = folderStackManager.popBackStack();
                if (listItem == null || "my_library_mapping_uri".equalsIgnoreCase(listItem.getPath())) {
                    showMyLibraryListing();
                }
            }
        }
    }

    /**
     * Clears the stored token only when online; any exception is logged and not passed on.
     */
    public void resetRepositoryAccessToken(Repository repository) {
        try {
            if (networkUtils.isNetworkAvailable()) {
                repositoryDao.updateRepositoryAccessToken(repository, "", "");
            }
        } catch (Exception exception) {
            Logger.error("Exception in[resetRepositoryAccessToken][ResourceListFragment] " + exception);
        }
    }

    public void resetTopViews() {
        if (observableScrollViewListener != null) {
            observableScrollViewListener.resetAllViews();
        }
    }

    public void setFragmentReadyCallback(FragmentReadyListener fragmentReadyCallback) {
        this.fragmentReadyCallback = fragmentReadyCallback;
    }

    /**
     * Must be called before onCreateView, which passes this view to the content menu.
     */
    public void setHeaderDisableView(View viewDisableHeader) {
        this.viewDisableHeader = viewDisableHeader;
    }

    /**
     * The up arrow targets the first top-stack entry, stored as its tag.
     */
    public void setUpFolder() {
        ListItem parentListItem = folderStackManager.getTopStack().get(0);
        upArrowImageView = (ImageView) listViewLayout.findViewById(R.id.upButton);
        upArrowImageView.setTag(parentListItem);
        upArrowImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListItem clickedListItem = (ListItem) v.getTag();
                // Mandatory paths containing a slash go back through the dispatcher; Favorites
                // mode uses the favorite path rules.
                if (clickedListItem.getPath().contains("mandatory_mapping_uri") && clickedListItem.getPath().contains("/")) {
                    handleOnBackPressed();
                } else if (applicationState.getMode() == ApplicationStateMode.Favorites) {
                    navigateBackOrUpOnFavorite(clickedListItem);
                } else {
                    if (clickedListItem.getPath().equals("my_library_mapping_uri")) {
                        showMyLibraryListing();
                    } else {
                        // The parent is found by path in the current repository and one breadcrumb
                        // is popped before it opens.
                        Folder parentFolder = folderDao.findFolderByRepository(clickedListItem.getPath(), currentFolder.getRepository());
                        folderStackManager.popBackStack();
                        if (applicationState.getMode() == ApplicationStateMode.MandatoryFiles) {
                            // In Mandatory mode, reaching a repository root "/" switches back to
                            // My Library listing.
                            if (parentFolder.getMappingUri().equals("/")) {
                                contentListActivity.setMyLibrary();
                                listFilesAndFolders(parentFolder);
                            } else {
                                openMandatoryFolderDetails(parentFolder);
                            }
                        } else {
                            listFilesAndFolders(parentFolder);
                        }
                    }
                }

            }
        });
    }

    /**
     * Sets search, refresh and title by mode, then binds the entries and restores the scroll
     * position.
     */
    public void showContent(List<RepoFile> repoFileList, List<Folder> folderList) {
        switch (applicationState.getMode()) {
            case MyLibrary:
                ((ContentListActivity) getActivity()).showSearchView();
                enableSwipeRefresh();
                break;
            case MandatoryFiles:
                ((ContentListActivity) getActivity()).hideSearchView();
                // The mandatory root keeps pull-to-refresh disabled.
                if (!currentFolder.getMappingUri().equalsIgnoreCase("mandatory_mapping_uri")) {//disabling swipe refresh for mandatory files root
                    enableSwipeRefresh();
                }
                break;
            case Favorites:
                if (currentFolder.getMappingUri().equalsIgnoreCase("favoriteMappingUri/")) {
                    ((ContentListActivity) getActivity()).hideSearchView();
                } else {
                    ((ContentListActivity) getActivity()).showSearchView();
                    enableSwipeRefresh();
                }
                break;
        }
        if (applicationState.getMode() == ApplicationStateMode.MyLibrary) {
            Repository lastSelectedRepo = applicationState.getRepository();
            if (lastSelectedRepo != null) {
                contentListActivity.setActionBarTitleAndIcon(AppUtils.getStatusText(getContext(), lastSelectedRepo));
                navigationDrawerActivity.setDrawerSelectedPosition(lastSelectedRepo);
            }
        }

        List<ContentEntity> filteredItems = showListOnUi(repoFileList, folderList, true);
        if (contentListAdapter == null) {
            setContentListAdapter(filteredItems);
        } else {
            contentListAdapter.setContentEntityList(filteredItems);
            // The adapter is set again because the repository list may have replaced it.
            setListAdapter(contentListAdapter);
            addRemoveFooterView(true);
        }
        setSubHeaderVisibility(false);
        if (firstVisiblePositionIndex != -1) {
            getListView().setSelectionFromTop(firstVisiblePositionIndex, topCoordinate);
        }
        resetScrolledUpHiddenViews();
        ((ContentListActivity) getActivity()).showOverloadedMenu();
    }

    public void showHideContentCreationButton(boolean shouldShow) {
        if (contentCreationOptionsUiHelper != null) {
            contentCreationOptionsUiHelper.setMenuVisible(shouldShow);
        }
    }

    /**
     * selectMandatoryFileToDrawer runs first so that Mandatory mode holds while the entries are
     * bound, then the footer is removed.
     */
    public void showMandatoryFileContent(List<RepoFile> repoFileList, List<Folder> folderList) {
        selectMandatoryFileToDrawer();
        List<ContentEntity> filteredItems = showListOnUi(repoFileList, folderList, true);
        if (contentListAdapter == null) {
            setContentListAdapter(filteredItems);
        } else {
            contentListAdapter.setContentEntityList(filteredItems);
            setListAdapter(contentListAdapter);
        }
        setSubHeaderVisibility(false);
        if (firstVisiblePositionIndex != -1) {
            getListView().setSelectionFromTop(firstVisiblePositionIndex, topCoordinate);
        }
        addRemoveFooterView(false);
        resetScrolledUpHiddenViews();
    }

    /**
     * Fetches every stored repository and shows them, with the create menu visible and no footer.
     */
    public void showMyLibraryListing() {
        setRepoListAdapter(repositoryDao.fetchAllRepositories());
        showHideContentCreationButton(true);
        addRemoveFooterView(false);
    }

    /**
     * Runs once per instance: with no sync running and none cancelled a push is scheduled;
     * otherwise both flags are cleared and a sync starts at once.
     */
    public void startMandatoryContentPush() {
        if (!isFilePushScheduledForFirstTime) {
            isFilePushScheduledForFirstTime = true;
            if (!filePushScheduleManager.isSyncRunning() && !filePushScheduleManager.isFilePushCancelled()) {
                scheduleFilePush();
            } else {
                filePushScheduleManager.setFilePushCancelled(false);
                filePushScheduleManager.setSyncRunning(false);
                filePushScheduleManager.triggerImmediateSync();
            }
        }
    }

    /**
     * Needs the content adapter to exist.
     */
    public void updateDataSetOfScreen() {
        contentListAdapter.notifyDataSetChanged();
    }

    /**
     * Caps the title at 0.66 of the screen width, then clears and sets back the same text.
     */
    public void updateDropdownTitleWidth() {
        int screenWidth = UiCommons.getScreenWidth(getActivity());
        Logger.info("[ResourceListFragment][updateDropdownTitleWidth] orientation changed :" + screenWidth);
        TextView dropDownTitleView = (TextView) listViewLayout.findViewById(R.id.dropDownTitle);
        double maxWidth = screenWidth * SCREEN_WIDTH_MULTIPLIER;
        Logger.info("[ResourceListFragment][updateDropdownTitleWidth] orientation changed used width:"
                + maxWidth);
        dropDownTitleView.setMaxWidth((int) maxWidth);
        CharSequence currentText = dropDownTitleView.getText();
        dropDownTitleView.setText("");//set empty temporarily
        dropDownTitleView.setText(currentText);
    }

    /**
     * Pushes the mandatory breadcrumb unless it is already on top; the back stack must not be
     * empty.
     */
    public void updateMandatoryBackStack() {
        if (!"mandatory_mapping_uri".equals(folderStackManager.peekBackStack().getPath())) {
            ListItem listItem = new ListItem();
            listItem.setPath("mandatory_mapping_uri");
            listItem.setName(getString(R.string.mandatory_files_folders));
            folderStackManager.pushBackStack(listItem);
        }
    }

    @Override
    public void updateProgress(RepoFile repoFile) {
        uiHelper.updateUploadProgress(repoFile);
    }

    /**
     * Updates the repository list only if it was ever built.
     */
    public void updateRepoListAdapter() {
        if (repoListAdapter != null) {
            repoListAdapter.updateRepoListAdapter(repositoryDao.fetchAllRepositories());
        }
    }

    @Override
    public void updateUIOnLatestFileExists(RepoFile repoFile) {
        uiHelper.updateUIOnFetchFileComplete(repoFile);
    }

    /**
     * Receiver for the local folder-push action, registered in registerFilePushReceiver.
     */
    private class FolderPushUIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Rechecks the offline banner on every broadcast it is registered for.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            checkForConnectivity();
        }
    }

    /**
     * One click handler for both adapters: content entries open or ask for authentication,
     * repositories go to the host.
     */
    private class CustomObservableListViewItemClickListener extends HeaderAwareItemClickListener {

        CustomObservableListViewItemClickListener(ListView listView) {
            super(listView);
        }

        private void setRepoListingShowing(boolean isRepoListingShowing) {
            applicationState.setRepoListingShowing(isRepoListingShowing);
        }

        @Override
        public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
            // Cleared first so that the folder loaded for this click is not discarded by
            // displayManagerCallback.
            setRepoListingShowing(false);
            Object object = getListAdapter().getItem(position);
            if (object instanceof ContentEntity) {
                if (object != null) {
                    // Any open row menu is closed before the click is handled.
                    contentListAdapter.resetOpenMenu();
                    ContentEntity clickedContent = (ContentEntity) object;
                    if (UrlUtils.isAuthenticationRequired(clickedContent.getRepository())) {
                        showAuthenticationAlert(clickedContent, ContentAction.ACTION_PERFORM_ITEM_CLICK);
                    } else {
                        performItemClickOnContentEntity(clickedContent);
                    }
                }
            } else if (object instanceof Repository) {
                ((ContentListActivity) getActivity()).processRepoItemClicked((Repository) object);
            }
        }
    }

}
