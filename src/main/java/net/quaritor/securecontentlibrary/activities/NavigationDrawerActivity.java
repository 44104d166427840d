/*
 * Base Android activity that hosts a left navigation drawer, a right file-detail drawer, a custom
 * action bar and a rotating sync icon for mandatory file push. onCreate injects the dependencies,
 * inflates the layout, builds the left drawer list from getDrawerModels, and registers two local
 * broadcast receivers and a download listener; onDestroy removes them, while the file push status
 * receiver follows onStart and onStop. A drawer click turns a list index into the entry's position
 * code. Some codes are handled here (settings, help, download manager, logout); others call
 * protected hooks that subclasses override, such as myLibraryClicked, onClickMandatoryFiles,
 * processRepoItemClicked and onClickFavoriteList. Download events, file-detail broadcasts and sync
 * start and end broadcasts update the detail drawer, show toasts, and drive a sync animation whose
 * animator is kept in the sync icon's view tag.
 */
package net.quaritor.securecontentlibrary.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.common.ActivityResultCallback;
import activityresult.ActivityResultHelper;
import filedetail.FileDetailLayoutCallbacks;
import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.contracts.DownloadObserver;
import net.quaritor.securecontentlibrary.controller.ConfigurationController;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.FilePushScheduleManager;
import net.quaritor.securecontentlibrary.managers.FilePush.FilePushManager;
import net.quaritor.securecontentlibrary.managers.InactivityManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.CollectionEntry;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.DatabaseHelper;
import net.quaritor.securecontentlibrary.repository.storage.FavoriteDao;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.ui.CollectionRecyclerAdapter;
import net.quaritor.securecontentlibrary.ui.DrawerListingAdapter;
import net.quaritor.securecontentlibrary.ui.FileDetailLayoutDrawerHelper;
import net.quaritor.securecontentlibrary.ui.FilterDialogHelper;
import net.quaritor.securecontentlibrary.ui.LogoutDialogHelper;
import net.quaritor.securecontentlibrary.ui.SortDialogHelper;
import net.quaritor.securecontentlibrary.ui.UiCommons;

/**
 * Base activity containing the navigation drawer and the file detail drawer.
 */
public class NavigationDrawerActivity extends AppCompatActivity implements DownloadObserver, ActivityResultCallback {

    @Inject
    private EventLogger eventLogger;

    //offline synch related items
    private ImageView ivSync;
    private TextView lblMandatoryFiles;
    private RelativeLayout rlHeadingMandatoryFiles;
    private NestedScrollView nestedScrollView;
    @Inject
    private ConfigurationController configurationController;

    @Inject
    private FilePushManager filePushManager;

    @Inject
    private FilePushScheduleManager filePushScheduleManager;

    /**
     * List index of the library entry in the list built by getDrawerModels: index 0 is the blank
     * header (code 18) and index 1 is the library item (code 10).
     */
    protected static final int DRAWER_ITEM_MY_LIBRARY_INDEX = 1;
    @Inject
    private DownloadManager downloadManager;
    @Inject
    private Context context;
    @Inject
    private ApplicationState applicationState;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private AppSettings appSettings;
    @Inject
    private FileDao fileDao;
    @Inject
    private FolderDao folderDao;
    @Inject
    private RepositoryDao repositoryDao;
    @Inject
    private DatabaseHelper appSQLiteHelper;
    @Inject
    private FileDetailLayoutDrawerHelper fileDetailLayoutDrawerHelper;
    @Inject
    private SettingsPopupMenuActionHandler settingsPopupMenuActionHandler;
    @Inject
    private InactivityManager inactivityManager;
    /**
     * Handed to every register call on the settings popup handler, with or without the sort and
     * filter listeners.
     */
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;
    @Inject
    private LogoutDialogHelper logoutDialogHelper;

    @Inject
    protected NetworkUtils networkUtils;

    @Inject
    private AuthenticationManager authenticationManager;

    @Inject
    private AppStoredPreferences appStoredPreferences;
    /**
     * Built in onCreate with the saved drawer position, then refreshed with a freshly built model
     * list on every drawer slide event.
     */
    private DrawerListingAdapter drawerListingAdapter;
    /**
     * Reassigned by every getDrawerModels call, so it always refers to the favorites adapter
     * inside the most recently built drawer list.
     */
    private CollectionRecyclerAdapter collectionRecyclerAdapter;

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Right-hand drawer for file details. setRightDrawerLockMode locks it closed, so it opens only
     * through code, in the file_detail_launched broadcast handler.
     */
    private RelativeLayout fileDetailLayout;

    /**
     * Looked up from the custom action bar in setupActionBar and exposed publicly.
     */
    public View viewDisableHeader;
    private View actionBar;
    /**
     * Created and registered in registerReceiver during onCreate, and unregistered in onDestroy.
     */
    private BroadcastReceiver activityReceiver;
    private FileCreatedReceiver fileCreatedReceiver;
    private ActivityResultHelper activityResultLauncher;

    private FavoriteDao favoriteDao;

    /**
     * Given to the settings popup handler so a submitted filter dialog calls the applyFilter hook,
     * which subclasses override.
     */
    private final FilterDialogHelper.OnSubmitListener filterSubmitListener = new FilterDialogHelper.OnSubmitListener() {
        @Override
        public void onSubmit() {
            applyFilter();
        }
    };

    /**
     * Given to the settings popup handler so a submitted sort dialog calls the applySort hook.
     */
    private final SortDialogHelper.OnSubmitListener sortSubmitListener = new SortDialogHelper.OnSubmitListener() {
        @Override
        public void onSubmit() {
            applySort();
        }
    };

    /**
     * Attached to the detail drawer helper each time a file_detail_launched broadcast is handled.
     */
    private final FileDetailLayoutCallbacks fileDetailLayoutCallbacks = new FileDetailLayoutCallbacks(this);
    /**
     * Registered in onCreate and unregistered in onDestroy. It passes the parent path extra of a
     * matching broadcast to the newFileCreated hook.
     */
    private class FileCreatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the new-file action is registered for this receiver, and its parent-path extra
            // may be null if the sender left it out.
            if (intent.getAction().equals("net.quaritor.hub.newfilecreated")) {
                newFileCreated(intent.getStringExtra("net.quaritor.hub.newfilecreated.parent"));
            }
        }
    }

    //Offline sync related - receives the start and end status of the file push
    private BroadcastReceiver filePushStatusReceiver = new BroadcastReceiver() {

        // Registered in onStart and unregistered in onStop, so sync status broadcasts reach the
        // activity only while it is visible.
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("[NavigationDrawerActivity][filePushStatusReceiver] onReceive");
            String action = intent.getAction();
            // An intent with no action is only logged.
            if (action==null) {
                Logger.info("[FilePushScheduleReceiver][onReceive] no action received");
            } else if (action.equals("net.quaritor.securecontentlibrary.filepush.start.alarm.local")) {
                // A start broadcast animates the icon only if it is visible, that is, after
                // showSyncView has run on a mandatory-files screen.
                if(ivSync.getVisibility()== View.VISIBLE) {
                    startSyncAnimation(ivSync);
                }
            } else if (action.equals("net.quaritor.securecontentlibrary.filepush.end.alarm.local")) {
                // The order matters: updateFileSyncStatus may restart the animation if the sync
                // flag is still set, and the endSyncAnimation call after it stops the spin anyway.
                updateFileSyncStatus();
                endSyncAnimation(ivSync);
            }
        }
    };

    /**
     * Applies the filter. Does nothing by default; overridden by subclasses that support filtering.
     */
    protected void applyFilter() {
    }

    /**
     * Applies the sort. Does nothing by default; overridden by subclasses that support sorting.
     */
    protected void applySort() {
    }

    /**
     * Cancels any pending file metadata fetch before closing, so a fetch cannot fill a drawer that
     * is already closed. Closing a drawer that is already closed does nothing, so both drawers are
     * closed without checks.
     */
    public void closeDrawer() {
        fileDetailLayoutDrawerHelper.cancelFileMetaDataFetch();
        drawerLayout.closeDrawer(recyclerView);
        drawerLayout.closeDrawer(fileDetailLayout);
    }

    /**
     * Closes the file detail drawer on tablets if it is open.
     */
    protected void closeFileDetailDrawerForTablets() {
        // On phones the detail drawer is left alone; only tablet layouts close it here.
        if (UiCommons.isTablet(this)) {
            if (drawerLayout.isDrawerOpen(fileDetailLayout)) {
                drawerLayout.closeDrawer(fileDetailLayout);
            }
        }
    }

    /**
     * Clears the repo-listing flag that onDrawerClosed and handleOnActivityResult use.
     */
    protected void deselectRepoListingShowing() {
        applicationState.setRepoListingShowing(false);
    }

    protected void disableLeftNavigationDrawer() {
        // Does nothing until onCreate has assigned drawerLayout, so it is safe to call before the
        // layout exists. Locking closed stops the user from swiping the left drawer open.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, recyclerView);
        }
    }

    /**
     * True if either the left navigation drawer or the right detail drawer is open.
     */
    public boolean drawerStatus() {
        return drawerLayout.isDrawerOpen(recyclerView) || drawerLayout.isDrawerOpen(fileDetailLayout);
    }

    protected void enableLeftNavigationDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, recyclerView);
        }
    }

    /**
     * The default null means the favorites adapter is built without a current group.
     */
    protected FavoriteGroup getCurrentFavoriteGroup() {
        // default impl
        return null;
    }

    /**
     * @return The customized Action bar to be shown while working with the Content Library. The
     * default action bar will be hidden
     */
    public View getCustomActionBar() {
        return actionBar;
    }

    /**
     * Looks up the view again on every call, so the custom action bar must already be set up.
     */
    public ImageView getCustomActionBarRepoIconView() {
        return (ImageView) actionBar.findViewById(R.id.repoTypeIcon);
    }

    public TextView getCustomActionBarTitleTextView() {
        return (TextView) actionBar.findViewById(R.id.title_text);
    }

    /**
     * @return The LayoutDrawer for the main Navigation Drawer
     */
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * @return The layout which will be used to show the File Details
     */
    public RelativeLayout getFileDetailLayout() {
        return fileDetailLayout;
    }

    /**
     * @return The instance of FileDetailLayoutDrawerHelper to be accessed if needed on other classes
     */
    public FileDetailLayoutDrawerHelper getFileDetailLayoutDrawerHelper() {
        return fileDetailLayoutDrawerHelper;
    }

    /**
     * @return the folder to search in; null by default
     */
    public Folder getSearchFolder() {
        // Base Impl
        return null;
    }

    /**
     * Receives results from activityResultLauncher. Request code 2005 is the one launchSettings
     * uses.
     */
    @Override
    public void handleOnActivityResult(Intent data, int resultCode, int requestCode) {
        if (requestCode == 2005) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful logout reported by the settings screen changes the view. Any
                // other result, or the extra being false, leaves everything as it is.
                if (data.getExtras().getBoolean("key_logout_success")) {
                    applicationState.setRepoListingShowing(true);
                    // Goes to the library entry: index 1 maps to code 10, which hides the sync
                    // view, stores the position and calls myLibraryClicked.
                    processOnClickDrawer(DRAWER_ITEM_MY_LIBRARY_INDEX);
                }
            }
        }
    }

    protected void hideOpenedMenuIfVisible() {
        //Does nothing by default
    }

    /**
     * INVISIBLE rather than GONE, so the action bar keeps the button's space and the layout does
     * not shift.
     */
    protected void hideOverloadedMenu() {
        ((ImageButton) actionBar.findViewById(R.id.menuImgBtn)).setVisibility(View.INVISIBLE);
    }

    protected void hideSearchView() {
        ((ImageButton) actionBar.findViewById(R.id.searchImgBtn)).setVisibility(View.INVISIBLE);
    }

    //offline sync related - hide sync view - for screens not related to mandatory file
    protected void hideSyncView() {
        // Hidden with GONE, and any running rotation is cancelled, so a later start broadcast will
        // not animate it.
        ivSync.setVisibility(View.GONE);
        endSyncAnimation(ivSync);
    }

    protected void myLibraryClicked() {
        // Nothing to perform
    }

    /**
     * Hook called by FileCreatedReceiver with the parent path from the broadcast.
     */
    public void newFileCreated(String parentPath) {
        // Called when the new file created broadcast is received; does nothing by default
    }

    protected void onClickFavoriteList(FavoriteGroup favoriteGroup) {
        // default impl
    }

    //offline sync related
    protected void onClickMandatoryFiles() {
        // default impl
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // resetDrawer runs first, then the action bar is stretched to the screen width measured
        // after the change.
        super.onConfigurationChanged(newConfig);

        //close the file drawer if already opened
        fileDetailLayoutDrawerHelper.resetDrawer();

        //Update the width of the action bar to the new screen width and invalidate it
        resetWidthOfActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any injected field is used. FavoriteDao, applicationState and
        // appStoredPreferences are all read later in this method.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        UiCommons.showPocView(this);
        // Hide the default action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        // The layout has to be inflated before setupActionBar and initMandatoryFiles, because both
        // look up views by id.
        setContentView(R.layout.drawer_layout_main);
        setupActionBar();
        // The custom action bar starts hidden; subclasses decide when to show it.
        getCustomActionBar().setVisibility(View.GONE);
        // Depends on appSQLiteHelper, which injection has just filled.
        favoriteDao = new FavoriteDao(appSQLiteHelper);

        //Offline sync related - set up the sync icon if mandatory files are enabled
        initMandatoryFiles();

        // The detail drawer and the left RecyclerView must be found before the toggle and the lock
        // modes below use them.
        fileDetailLayout = (RelativeLayout) findViewById(R.id.detail_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewDrawer);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Building the models queries every stored repository and also sets
        // collectionRecyclerAdapter as a side effect.
        List<CollectionEntry> drawerModels = getDrawerModels();
        drawerListingAdapter = new DrawerListingAdapter(this, drawerModels, applicationState.getDrawerPosition(),
                                                        applicationState, appStoredPreferences);
        recyclerView.setAdapter(drawerListingAdapter);
        // The overridden drawer callbacks below tie drawer events to the activity's hooks.
        drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */drawerLayout, /* DrawerLayout object */
                R.drawable.drawer_margin, /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Logger.debug("Drawer closed out if");
                // The left list is hidden while file details are shown, so closing the detail
                // drawer makes it visible again before the close hook runs.
                if (view == getFileDetailLayout()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    processOnFileDetailDrawerClose();
                }
                // While the repo listing is showing, a closed drawer clears the repo selection and
                // closes any drawer that is still open.
                if (applicationState.isRepoListingShowing()) {
                    Logger.debug("Drawer closed in if");
                    applicationState.setRepoListingSelected(false);
                    if (drawerStatus()) {
                        closeDrawer();
                    }
                }
            }

            public void onDrawerOpened(View view) {
                // Opening either drawer reloads the favorites list and then calls the detail-open
                // hook.
                loadCollectionsList();
                onDetailDrawerOpen();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Rebuilds the full model list on each slide event, which queries the repositories
                // each time, so repositories added since the last build appear while the drawer
                // moves.
                drawerListingAdapter.refreshView(applicationState.getDrawerPosition(), getDrawerModels());
                super.onDrawerSlide(drawerView, slideOffset);
                // Reset the top action bar elements
                resetTopViews();
            }
        };

        // Register custom drawer toggle listener
        drawerLayout.setDrawerListener(drawerToggle);
        // The toggle's own indicator is turned off; the action bar's drawer button opens and
        // closes the drawer instead.
        drawerToggle.setDrawerIndicatorEnabled(false);
        // Set right drawer lock mode and prevent the right drawer from getting focus
        setRightDrawerLockMode();
        // The left drawer starts unlocked, so it can be swiped open.
        enableLeftNavigationDrawer();

        // Resize the left drawer
        DrawerLayout.LayoutParams p = (DrawerLayout.LayoutParams) recyclerView.getLayoutParams();
        // For example, 300 dp on a phone, replaced by 400 dp when UiCommons reports a tablet, each
        // converted to pixels for the current density.
        p.width = UiCommons.dpToPx(context, 300);
        if (UiCommons.isTablet(context)) {
            p.width = UiCommons.dpToPx(context, 400);
        }
        recyclerView.setLayoutParams(p);
        // Besides the broadcast receiver, this also adds the activity as a download listener,
        // which onDestroy removes.
        registerReceiver();
        registerNewFileCreatedReceiver();

        // Created last; launchSettings depends on it, and the detail drawer helper gets the same
        // instance to launch activities for results.
        activityResultLauncher = new ActivityResultHelper(this, this);
        fileDetailLayoutDrawerHelper.setActivityResultLauncher(activityResultLauncher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers and the download manager observer are registered in onCreate, so they
        // are removed here, not in onStop.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fileCreatedReceiver);
        downloadManager.removeListener(this);
    }

    protected void onDetailDrawerOpen() {

    }

    @Override
    public void onDownloadCompleteOrFailure(int statusType, RepoFile file) {
        // Status codes not listed here are ignored. Code 1201 is handled as a completed download,
        // 1202 as a cancel, 1203 as a failure, and 1205 or 1206 as an authentication failure.
        switch (statusType) {
            case 1201:
                Logger.debug("[NavigationDrawerActivity][onDownloadCompleteOrFailure][FILE_DOWNLOAD_COMPLETE]"
                                     + file.getUri());
                updateViewsOnDownload(file);
                break;
            case 1202:
                onFileCancelled();
                break;
            case 1203:
                onDownloadFailed(file);
                break;

            // Both codes pass the file's repository to the authentication manager.
            case 1205:
            case 1206:
                authenticationManager.notifyAuthenticationFailure(file.getRepository());
                break;
        }
    }

    /**
     * Index 3 of the drawer list is the favorites header (code 12), so the left list marks the
     * favorites section as selected.
     */
    public void onFavoriteListItemClick(int position) {
        applicationState.setDrawerPosition(3);
        drawerLayout.closeDrawer(recyclerView);
        //Offline sync related
        hideSyncView();
        // Send the click event to the subclass
        onClickFavoriteList(collectionRecyclerAdapter.getItem(position));
        // Looks up the same favorite group a second time so the adapter highlights the clicked
        // group.
        collectionRecyclerAdapter.refreshView(collectionRecyclerAdapter.getItem(position));
    }

    @Override
    public void onFileTypeNotSupportedCallBack(RepoFile entity) {
        // Only stops the progress indicator; the detail drawer stays open.
        fileDetailLayoutDrawerHelper.setProgressInvisible();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Search and menu items are handled here, and every item that the toggle did not handle
        // also closes both drawers.
        if (item.getItemId() == com.beldarix.R.id.search_button) {
            startSearchActivity();
        } else if (item.getItemId() == R.id.menu_button) {
            showOverflowMenu();
        }
        closeDrawer();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            // Syncing after restore keeps the toggle matched to whether the drawer was open.
            drawerToggle.syncState();
        }
    }

    /**
     * Delegates to the onUpdateContentView hook, which only logs by default.
     */
    public void onPostExecute() {
        onUpdateContentView();
    }

    @Override
    protected void onResume() {
        // Repositories are refreshed before super.onResume, and sync status is checked after it,
        // so the icon matches any sync that ran while the activity was paused.
        UrlUtils.refreshRepositories(this);
        super.onResume();

        //check if sync is in progress
        updateFileSyncStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop.
        registerFilePushStatusReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterFilePushStatusReceiver();
    }

    protected void onUpdateContentView() {
        Logger.debug("[NavigationDrawerActivity][onUpdateContentView]");
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key event restarts the inactivity timeout before the normal handling runs.
        restartSessionTimerOnUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Opens the navigation drawer.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(recyclerView);
    }

    /**
     * This is where we navigate to different views based on the position of the item in the List. All the drawer
     * navigation logic will be handled here
     */
    public void processOnClickDrawer(int position) {
        // position is an index into a freshly built list, and the switch runs on that entry's
        // code. For example, with two repositories, index 5 and index 6 are both code 14, and
        // index 7 is settings (code 15).
        List<CollectionEntry> drawerModels = getDrawerModels();

        closeDrawer();

        // Codes 18 (blank header) and 12 (favorites header) match no case, so clicking them only
        // closes the drawers.
        switch (drawerModels.get(position).getPosition()) {

            // Library: the sync icon is hidden and the index is stored before the subclass hook
            // runs.
            case 10:
                //Offline sync related
                hideSyncView();
                applicationState.setDrawerPosition(position);
                myLibraryClicked();
                return;

            // Mandatory files: the sync icon is shown and set spinning or still from the sync flag
            // before the hook runs.
            case 11:
                showSyncView();
                applicationState.setDrawerPosition(position);
                onClickMandatoryFiles();
                return;

            // Download manager, help and logout do not change the stored drawer position.
            case 13:
                showNewContent(DownloadManagerActivity.class);
                return;

            // Settings opens for a result, so a logout inside it comes back through
            // handleOnActivityResult.
            case 15:
                launchSettings();
                return;

            case 16:
                showNewContent(HelpSupportActivity.class);
                return;

            case 17:
                logoutDialogHelper.logout(this);

                return;

            // Repository entries carry their Repository object, which is passed to the subclass
            // hook.
            case 14:
                //Offline sync related
                hideSyncView();
                processRepoItemClicked(drawerModels.get(position).getItem());
                return;

        }

    }

    protected void processOnFileDetailDrawerClose() {
        // Called when the file detail drawer closes; does nothing by default
    }

    protected void processRepoItemClicked(Repository repository) {
        // can be overridden when this is needed in the child Activity
    }

    public void refreshBackGroundList() {
    }

    public void refreshFavoriteBackGroundList() {
    }

    protected void resetTopViews() {
        // Does nothing by default
    }

    /**
     * Also reached through onUserInteraction; subclasses can override it to change that behavior.
     */
    protected void restartSessionTimerOnUserInteraction() {
        inactivityManager.restartTimeout();
    }

    /**
     * Stores the index of the first drawer entry that matches the given repository, and leaves the
     * position unchanged when none matches. The repository must not be null.
     */
    public void setDrawerSelectedPosition(Repository repository) {

        List<CollectionEntry> drawerModels = getDrawerModels();

        for (int i = 0; i < drawerModels.size(); i++) {
            CollectionEntry entry = drawerModels.get(i);
            // An entry matches if both it and the repository are COLLATED_DATA types, or if their
            // repository ids are equal. Entries with no item, such as the headers, settings and
            // logout, are skipped.
            if (entry.getItem() != null
                    && ((repository.getType().equals(RepositoryType.COLLATED_DATA)
                    && entry.getItem().getType().equals(RepositoryType.COLLATED_DATA))
                    || (entry.getItem().getRepositoryId() != null
                    && entry.getItem().getRepositoryId().equals(repository.getRepositoryId())))) {
                // Example: with repositories A and B stored in that order, passing B stores index
                // 6.
                applicationState.setDrawerPosition(i);
                return;
            }
        }
    }

    /**
     * Sets the right drawer to be locked and to prevent focus
     */
    void setRightDrawerLockMode() {
        // Disable swipe to open the right drawer
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, fileDetailLayout);
        // Stops the drawer layout from taking focus in touch mode.
        drawerLayout.setFocusableInTouchMode(false);
    }

    // Sets up the buttons of the custom action bar
    protected void setupActionBar() {
        // Finds the custom action bar and wires its drawer, search and menu buttons.
        actionBar = findViewById(R.id.action_bar_layout);
        viewDisableHeader = actionBar.findViewById(R.id.viewDisableHeader);
        ImageButton drawerImgBtn = (ImageButton) actionBar.findViewById(R.id.drawerImgBtn);
        drawerImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer button toggles only the left drawer, but closing it also closes the
                // detail drawer and cancels the metadata fetch.
                if (drawerLayout.isDrawerOpen(recyclerView)) {
                    closeDrawer();
                } else {
                    openDrawer();
                }

            }
        });
        ImageButton searchImgBtn = (ImageButton) actionBar.findViewById(R.id.searchImgBtn);
        searchImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search activity is started before the drawers close.
                startSearchActivity();
                closeDrawer();
            }
        });
        ImageButton menuImgBtn = (ImageButton) actionBar.findViewById(R.id.menuImgBtn);
        menuImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverflowMenu();
            }
        });
    }

    /**
     * Method shows the menu button
     */
    protected void showOverloadedMenu() {
        ((ImageButton) actionBar.findViewById(R.id.menuImgBtn)).setVisibility(View.VISIBLE);
    }

    /**
     * Method shows the search button
     */
    protected void showSearchView() {
        ((ImageButton) actionBar.findViewById(R.id.searchImgBtn)).setVisibility(View.VISIBLE);
    }

    //offline sync related - show sync view - for screens related to mandatory file
    protected void showSyncView() {
        // The icon must be made visible first, because startSyncAnimation does nothing while the
        // icon is not visible.
        ivSync.setVisibility(View.VISIBLE);
        if(filePushScheduleManager.isSyncFlagSet()) {
            startSyncAnimation(ivSync);
        } else {
            endSyncAnimation(ivSync);
        }
    }

    /**
     * Update method implementation for the DownloadObserver The Navigation Drawer is registered as the Observer and
     * called notify when download progress changes
     */
    @Override
    public void update(Object repoFileObject) {
        // The download manager must pass a RepoFile here; the value is cast without a check.
        updateFileDownloadProgress((RepoFile) repoFileObject);
    }

    /**
     * call from child fragment to customize the Overflow Menu as per the need for Folder Listing files
     */
    protected void updateForFolderFileListing(PopupMenu popup) {
        //hide opened menu if it is visible
        hideOpenedMenuIfVisible();
        // Shows sort, filter and download manager and registers both dialog listeners. Unlike
        // updateRepoListPopUpMenu, it does not call popup.show().
        applyFeatureToggle(popup);
        popup.getMenu().findItem(R.id.sortBy).setVisible(true);
        popup.getMenu().findItem(R.id.filterBy).setVisible(true);
        popup.getMenu().findItem(R.id.downloadManager).setVisible(true);
        settingsPopupMenuActionHandler.initWithActivity(this);
        settingsPopupMenuActionHandler.register(sortSubmitListener, filterSubmitListener,
                restartTimerOnDialogTouchCallback);

        popup.setOnMenuItemClickListener(settingsPopupMenuActionHandler);
        closeDrawer();
    }


    /**
     * call from child fragment to customize the Overflow Menu as per the need for RepoList
     */
    protected void updateRepoListPopUpMenu(PopupMenu popup) {
        //hide opened menu if it is visible
        hideOpenedMenuIfVisible();
        applyFeatureToggle(popup);
        // Repo listings hide sort, filter and download manager, register only the dialog touch
        // callback, and show the popup at once.
        popup.getMenu().findItem(R.id.sortBy).setVisible(false);
        popup.getMenu().findItem(R.id.filterBy).setVisible(false);
        popup.getMenu().findItem(R.id.downloadManager).setVisible(false);

        settingsPopupMenuActionHandler.initWithActivity(this);
        settingsPopupMenuActionHandler.register(restartTimerOnDialogTouchCallback);

        popup.setOnMenuItemClickListener(settingsPopupMenuActionHandler);
        popup.show();
        closeDrawer();
    }

    private void applyFeatureToggle(PopupMenu popup) {
        // Unless the named feature flag is enabled, the edited-files item is hidden. The menu must
        // contain editedFiles, or findItem returns null.
        if(!appSettings.isFeatureEnabled("HUB-3213")) {
            Menu menu = popup.getMenu();
            MenuItem editedFiles = menu.findItem(R.id.editedFiles);
            editedFiles.setVisible(false);
        }
    }

    private void downloadFailedMessage(RepoFile file) {
        // Builds the display name followed by the localized download-failed text.
        String message = ContentUtils.getDisplayName(appSettings, file.getName()) + " "
                + getString(R.string.file_download_failed);
        toastUtils.showToast(message);
    }

    private void endSyncAnimation(ImageView ivSync) {
        // The tag holds the animator that startSyncAnimation stored. Cancelling it fires the
        // listener that resets the rotation to 0, and clearing the tag makes a repeated call do
        // nothing.
        Object objectAnimatorObj = ivSync.getTag();
        if (objectAnimatorObj != null && objectAnimatorObj instanceof ObjectAnimator) {
            ObjectAnimator objectAnimator = (ObjectAnimator) objectAnimatorObj;
            objectAnimator.cancel();
            ivSync.setTag(null);
        }
    }

    /**
     * Builds the list of drawer items, including one item for each repository stored in the database.
     *
     * @return List<CollectionEntry> which has the drawer model with all the items
     */
    @NonNull
    private List<CollectionEntry> getDrawerModels() {

        // Entries are added in a fixed order, so list indices are stable: 0 blank header, 1
        // library, 2 mandatory files, 3 favorites header, 4 download manager, then one entry per
        // repository, then settings, help and logout.
        List<CollectionEntry> modelsList = new ArrayList<>();

        CollectionEntry blankHeader = new CollectionEntry();
        blankHeader.setPosition(18);
        modelsList.add(blankHeader);

        CollectionEntry libraryItem = new CollectionEntry();
        libraryItem.setPosition(10);
        modelsList.add(libraryItem);

        //offline sync related
        CollectionEntry mandatoryFilesItem = new CollectionEntry();
        mandatoryFilesItem.setPosition(11);
        modelsList.add(mandatoryFilesItem);

        CollectionEntry favoriteListHeader = new CollectionEntry();
        favoriteListHeader.setPosition(12);
        // Only this item contain the Subrows
        collectionRecyclerAdapter = new CollectionRecyclerAdapter(this, applicationState, null, appSettings,
                                                                  appSQLiteHelper);
        // Only the favorites header holds a nested adapter. It is built here with a null group,
        // unlike loadCollectionsListToRecyclerView, which passes the current group.
        favoriteListHeader.setAdapter(collectionRecyclerAdapter);
        modelsList.add(favoriteListHeader);

        CollectionEntry downloadManagerDrawerIem = new CollectionEntry();
        downloadManagerDrawerIem.setPosition(13);
        modelsList.add(downloadManagerDrawerIem);

        // Repository rows appear in the order fetchAllRepositories returns them; with no
        // repositories, settings follows the download manager directly at index 5.
        for (Repository repository : repositoryDao.fetchAllRepositories()) {
            CollectionEntry repoRowData = new CollectionEntry();
            repoRowData.setPosition(14);
            repoRowData.setItem(repository);
            modelsList.add(repoRowData);
        }

        CollectionEntry settingsDrawerItem = new CollectionEntry();
        settingsDrawerItem.setPosition(15);
        modelsList.add(settingsDrawerItem);

        CollectionEntry aboutDrawerItem = new CollectionEntry();
        aboutDrawerItem.setPosition(16);
        modelsList.add(aboutDrawerItem);

        CollectionEntry logOutDrawerItem = new CollectionEntry();
        logOutDrawerItem.setPosition(17);
        modelsList.add(logOutDrawerItem);

        return modelsList;
    }

    //This is to launch Settings from the drawer
    private void launchSettings() {
        // Request code 2005 links this launch to the logout check in handleOnActivityResult.
        Intent settingsActivityIntent = new Intent(context, SettingsActivity.class);
        activityResultLauncher.launch(settingsActivityIntent, 2005);
    }

    /**
     * Initializes, sets adapter to List View and processes associated events.
     */
    private void loadCollectionsList() {

        // The favorites list is drawn in the RecyclerView with id recyclerView, not the drawer's
        // own list, and the ListView is always hidden.
        RecyclerView recyclerColListView = (RecyclerView) findViewById(R.id.recyclerView);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setVisibility(View.GONE);
        loadCollectionsListToRecyclerView(recyclerColListView);
    }

    private void loadCollectionsListToRecyclerView(RecyclerView recyclerView) {
        // getDrawerModels has usually set the adapter already, so the creation branch runs only if
        // it has not; otherwise the existing adapter is refreshed with the current group.
        if (collectionRecyclerAdapter == null) {
            collectionRecyclerAdapter = new CollectionRecyclerAdapter(this, applicationState,
                    getCurrentFavoriteGroup(), appSettings, appSQLiteHelper);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(collectionRecyclerAdapter);
        } else {
            collectionRecyclerAdapter.refreshView(getCurrentFavoriteGroup());
        }
    }
    private void onDownloadFailed(RepoFile file) {
        // Non-mandatory files always reset the detail drawer and show a toast. Mandatory files do
        // so only when their state is NOT_DOWNLOADED; any other state is ignored.
        if (!file.isMandatory()) {
            Logger.debug("[NavigationDrawerActivity][onDownloadCompleteOrFailure][FILE_DOWNLOAD_FAILED][FILE_DOWNLOAD_CANCELLED]"
                    + file.getUri());
            onFileCancelled();
            String message = ContentUtils.getDisplayName(appSettings, file.getName()) + " "
                    + getString(R.string.file_download_failed);
            toastUtils.showToast(message);

        } else if (file.isMandatory() && file.getDownloadState() == DownloadStatus.NOT_DOWNLOADED) {
            onFileCancelled();
            downloadFailedMessage(file);
        }
    }

    private void onFileCancelled() {
        // Only an open detail drawer needs its progress hidden and its open-clicked flag reset.
        if (drawerLayout.isDrawerOpen(fileDetailLayout)) {
            fileDetailLayoutDrawerHelper.setProgressInvisible();
            fileDetailLayoutDrawerHelper.resetIsOpenClickedFlag();
        }
    }

    private void startSearchActivity() {

        // getSearchFolder returns null by default, so subclasses that allow search must override
        // it.
        hideOpenedMenuIfVisible();
        ContentEntity currentFolder = getSearchFolder();
        // Box folders without a remote id need one for search. A folder at the repository's
        // filter-from-folder target takes the root folder's id, and any other folder is reloaded
        // from the database by path.
        if (currentFolder.getRepository().getType() == RepositoryType.BOX){
            if (TextUtils.isEmpty(currentFolder.getRemoteId())) {
                if (currentFolder.getPath().equals(currentFolder.getRepository().getFilterFromFolder().getTarget())) {
                    ContentEntity rootFolder = folderDao
                            .findFolderByRepository(
                                    "/",
                                    currentFolder.getRepository());
                    // An empty root id is set to "0" on the loaded object only; this method does
                    // not save it.
                    if(TextUtils.isEmpty(rootFolder.getRemoteId())) {
                        rootFolder.setRemoteId("0");
                    }
                    currentFolder.setRemoteId(rootFolder.getRemoteId());

                } else {
                    currentFolder = folderDao.findFolderByRepository(
                            currentFolder.getPath(),
                            currentFolder.getRepository());
                }
            }
        }
        Intent searchIntent = new Intent(this, SearchActivity.class);
        // The folder is sent whole as the selectedFolder extra, so ContentEntity must be
        // serializable or parcelable.
        searchIntent.putExtra("selectedFolder", currentFolder);
        startActivity(searchIntent);
    }

    private void registerFilePushStatusReceiver() {
        // Listens for the local start and end broadcasts that filePushStatusReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.quaritor.securecontentlibrary.filepush.start.alarm.local");
        filter.addAction("net.quaritor.securecontentlibrary.filepush.end.alarm.local");
        LocalBroadcastManager.getInstance(this).registerReceiver(filePushStatusReceiver, filter);
    }

    private void registerFileUpdateCallbacks() {
        // Removed in onDestroy through removeListener.
        downloadManager.addListener(this);
    }

    private void registerNewFileCreatedReceiver() {
        // A new receiver instance is stored so onDestroy can unregister the same object.
        fileCreatedReceiver = new FileCreatedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.quaritor.hub.newfilecreated");
        LocalBroadcastManager.getInstance(this).registerReceiver(fileCreatedReceiver, filter);
    }

    private void registerReceiver() {
        // Handles logout and file_detail_launched broadcasts; the download listener is added in
        // the same step.
        activityReceiver = new NavigationDrawerBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.scl.ACTION_LOGOUT");
        filter.addAction("file_detail_launched");
        registerFileUpdateCallbacks();
        LocalBroadcastManager.getInstance(this).registerReceiver(activityReceiver, filter);
    }

    private void resetWidthOfActionBar() {
        // The width is the current screen width in pixels, read after a configuration change.
        final int actionBarWidth = UiCommons.getScreenWidth(this);

        getCustomActionBar().getLayoutParams().width = actionBarWidth;
        getCustomActionBar().invalidate();
    }

    //This is to show new views on this screen
    private void showNewContent(Class target) {
        // Starts the target activity with no extras and no result.
        Intent intent = new Intent(context, target);
        startActivity(intent);
    }

    @SuppressLint("RestrictedApi")
    private void showOverflowMenu() {
        // The popup is anchored to the action bar's menu button.
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.menuImgBtn));

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.content_list_overflow_options, popup.getMenu());
        applyFeatureToggle(popup);
        // Sync details is shown only while the application state mode is MandatoryFiles.
        MenuItem mandatoryFileDetails = popup.getMenu().findItem(R.id.syncDetails);
        mandatoryFileDetails.setVisible(false);

        if (applicationState.getApplicationStateMode() == ApplicationState.ApplicationStateMode.MandatoryFiles) {
            mandatoryFileDetails.setVisible(true);
        }

        settingsPopupMenuActionHandler.initWithActivity(this);
        settingsPopupMenuActionHandler.register(sortSubmitListener, filterSubmitListener,
                restartTimerOnDialogTouchCallback);

        popup.setOnMenuItemClickListener(settingsPopupMenuActionHandler);

        // MenuPopupHelper is a restricted AppCompat class, used here to force icons to show, which
        // is why the annotation above suppresses the lint check.
        MenuPopupHelper menuHelper = new MenuPopupHelper(this,
                (MenuBuilder) popup.getMenu(),
                findViewById(R.id.menuImgBtn));
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
        closeDrawer();
    }

    private void startSyncAnimation(ImageView ivSync) {
        // Does nothing while the icon is hidden. Otherwise it cancels any previous animator, so
        // only one animator ever sits in the tag.
        if (ivSync.getVisibility() == View.VISIBLE) {
            endSyncAnimation(ivSync);
            // One full turn, 0 to 360 degrees, every 1000 ms, repeated forever at a constant speed
            // until cancelled.
            ObjectAnimator anim = ObjectAnimator.ofFloat(ivSync, "rotation", 0f, 360f);
            anim.setDuration(1000);
            anim.setRepeatCount(ObjectAnimator.INFINITE);
            anim.setRepeatMode(ObjectAnimator.RESTART);
            anim.setInterpolator(new LinearInterpolator());
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    // Cancelling puts the icon back upright instead of leaving it at a partial
                    // angle.
                    ivSync.setRotation(0f);
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    //dont do anything
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    //dont do anything
                }


                @Override
                public void onAnimationStart(Animator animator) {
                    //dont do anything
                }
            });
            // Stored so that endSyncAnimation can find and cancel this animator later.
            ivSync.setTag(anim);
        }
    }

    public class NavigationDrawerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A logout broadcast finishes this activity, and nothing more is processed for it.
            if ("com.scl.ACTION_LOGOUT".equals(intent.getAction())) {
                finish();
                return;
            }

            // Hides the left list, points the helper at this activity's detail view and callbacks,
            // and fills it with the file from the contentParcelKey extra.
            if (intent.getAction().equals("file_detail_launched")) {
                resetTopViews();
                recyclerView.setVisibility(View.GONE);
                RepoFile fileSelected = (RepoFile) intent.getSerializableExtra("contentParcelKey");
                View contentView = findViewById(R.id.detail_layout);
                fileDetailLayoutDrawerHelper.setActivityContext(NavigationDrawerActivity.this);
                fileDetailLayoutDrawerHelper.setFileDetailLayoutView(contentView);
                fileDetailLayoutDrawerHelper.setFileDetailLayoutCallbacks(fileDetailLayoutCallbacks);
                fileDetailLayoutDrawerHelper.showDrawer(fileSelected);
                // A second launch while the detail drawer is open closes it instead; opening works
                // in code despite the locked-closed mode.
                if (drawerLayout.isDrawerOpen(getFileDetailLayout())) {
                    drawerLayout.closeDrawer(getFileDetailLayout());
                } else {
                    drawerLayout.openDrawer(getFileDetailLayout());
                }
            }
        }
    }

    private void initMandatoryFiles() {
        // The icon is always looked up, because other methods animate it, but the click handler is
        // attached only when mandatory file push is enabled.
        ivSync = (ImageView) findViewById(R.id.menuSyncIcon);
        if(appStoredPreferences.isMandatoryFilePushEnabled()) {
            ivSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Already a sync is running
                    if (filePushScheduleManager.getPreferences().getBoolean(getString(R.string.key_is_sync_running), false)) {
                        return;
                    } else if (networkUtils.isNetworkAvailable()) {
                        filePushScheduleManager.triggerImmediateSync();
                    } else {
                        toastUtils.showToast(getString(R.string.network_not_active));
                    }
                }
            });
        }
    }


    private void updateFileDownloadProgress(RepoFile file) {
        // Forwards every progress update to the detail drawer helper, whether or not the drawer is
        // open.
        fileDetailLayoutDrawerHelper.updateDownloadProgress(file);
    }

    private void updateViewsOnDownload(RepoFile file) {
        // No toast and no layout change unless the detail drawer is open.
        if (!drawerLayout.isDrawerOpen(fileDetailLayout)) {
            return;
        }

        String message = ContentUtils.getDisplayName(appSettings, file.getName()) + " "
                + getString(R.string.file_download_complete);
        toastUtils.showToast(message);
        fileDetailLayoutDrawerHelper.setLayoutOnDownloadComplete(file);
    }

    private void updateFileSyncStatus() {
        // The icon is animated only when a secondary endpoint is set; with an empty endpoint the
        // animation is not touched, but the popup's mandatory fetch details are still updated.
        if (filePushManager.getSecondaryEndpoint().length() > 0) {
            // start or stop the sync animation depending on whether a sync is running
            if (filePushScheduleManager.isSyncFlagSet()) {
                startSyncAnimation(ivSync);
            } else {
                endSyncAnimation(ivSync);
            }
        }
        // Check to see if the status of the sync completion needs to be updated
        settingsPopupMenuActionHandler.updateMandatoryFetchDetailsOnUI();
    }

    //offline support - unregister filepushstatusreceiver on activity stop
    private void unregisterFilePushStatusReceiver() {
        // Any exception from unregistering is logged and ignored, so onStop always completes.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(filePushStatusReceiver);
        } catch (Exception e) {
            Logger.info("[NaviagationDrawer][unregisterReceiver] exception occured "+ e.getMessage());
        }

    }
}
