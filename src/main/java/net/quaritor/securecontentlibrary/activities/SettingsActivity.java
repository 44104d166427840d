/*
 * Builds a settings screen that reports cache sizes, offers a confirmed wipe of downloaded and
 * locally cached data, toggles the cellular and roaming download preferences, and lists
 * repositories with per-repository logout. onCreate injects dependencies, sets up the custom
 * action bar and back handling, then runs the initialize methods, which read counts and sizes from
 * the DAOs and preferences once. Later changes come from listeners: the delete dialog's buttons
 * route back into onClick, and a completed logout arrives in onSuccess. onSuccess cancels that
 * repository's queued work and raises the flag the back handler returns to the caller.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.google.inject.Inject;

import java.util.List;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.managers.DefaultRepositoryManager;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.checkin.CheckInManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentUpdationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;
import net.quaritor.securecontentlibrary.ui.RepoLogoutDialogHelper;
import listeners.LogoutClickListener;

/**
* Name : SettingsActivity.java
* Description: activity to show and update the settings
**/
public class SettingsActivity extends BaseActivity implements View.OnClickListener, LogoutClickListener.LogoutSuccessListener {
    /**
     * Extra key used both for the result intent sent on exit and for saved instance state, so a
     * logout survives recreation and is still reported.
     */
    public static final String KEY_LOGOUT_SUCCESS = "key_logout_success";
    private TextView deleteCacheView;
    private TextView sclCacheSizeView;
    private TextView sclMandatoryCacheSizeView;
    /**
     * Recreated on each delete request in showDeleteCacheAlertDialog; onClick dismisses it from
     * the apply and cancel buttons, which only have this listener once it has been set.
     */
    private Dialog cacheDialog;
    /**
     * Set by setDownloadOverCellularCheckBox and read by setDownloadRoamingCheckBox and
     * setFeaturesHeader, so those must run after it.
     */
    private boolean shouldDownloadCellularVisible;
    private boolean shouldDownloadRoamingVisible;
    /**
     * Becomes true after a repository row is updated in onSuccess; the back handler turns it into
     * a RESULT_OK carrying KEY_LOGOUT_SUCCESS.
     */
    private boolean isLogoutSuccess;
    /**
     * Holds one inflated row per listed repository, each tagged with its repository id so
     * onSuccess can find it.
     */
    private LinearLayout llRepoItemContainer;

    @Inject
    private AppStoredPreferences appStoredPreferences;

    @Inject
    private ContentDbWrapper contentDBWrapper;

    @Inject
    private DownloadManager downloadManager;

    @Inject
    private FileDao fileDao;

    @Inject
    private ApplicationState applicationState;

    /**
     * Passed to each AppCustomDialog created for the delete cache confirmation.
     */
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;

    @Inject
    private RepoLogoutDialogHelper repoLogoutDialogHelper;

    @Inject
    private Context context;

    @Inject
    private EventLogger eventLogger;

    @Inject
    private RepositoryDao repositoryDao;

    @Inject
    private AppSettings appSettings;

    @Inject
    private CheckInManager checkInManager;

    @Inject
    private ContentCreationManager contentCreationManager;

    @Inject
    private ContentUpdationManager contentUpdationManager;

    @Inject
    private DefaultRepositoryManager myFilesRepositoryManager;

    @Inject
    private ToastUtils toastUtils;

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // With a logout, the activity's own launching intent is reused as the result data with
            // the flag added; without one it finishes with no result set, so the caller gets the
            // default canceled result.
            if (isLogoutSuccess) {
                Intent intent = getIntent();
                intent.putExtra(KEY_LOGOUT_SUCCESS, isLogoutSuccess);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the initialize calls below, since they read the DAOs,
        // preferences and settings held in the injected fields.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        // Window features have to be requested before setContentView adds content, otherwise
        // Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.settings_layout);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The custom action bar view supplies the title and a back icon whose clicks reach
        // onClick.
        final View customNav = inflater.inflate(R.layout.action_bar_settings, null);

        final TextView title = customNav.findViewById(R.id.title_text);
        final ImageView backImage = customNav.findViewById(R.id.back_icon);

        title.setText(R.string.settings_title);

        final ActionBar actionBar = getActionBar();
        actionBar.setCustomView(customNav);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Registered against this activity's lifecycle so system back presses run the same
        // finish-with-result logic as the back icon and the home item.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        backImage.setOnClickListener(this);

        // initializeFeaturesViews computes the visibility flags it then reads, and addRepoSection
        // must run before any logout callback uses llRepoItemContainer.
        initializeAccountDetailsViews();
        initializeCachedContentView();
        initializeFavoriteView();
        initializeFeaturesViews();
        initializeAboutViews();
        initializeCacheControlViews();
        addRepoSection();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu be shown, but nothing is inflated into it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item follows the back-press path so a logout result is not lost.
        if (item.getItemId() == android.R.id.home) {
            onBackPressedCallback.handleOnBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to the current value when the key is absent.
        isLogoutSuccess = savedInstanceState.getBoolean(KEY_LOGOUT_SUCCESS, isLogoutSuccess);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_LOGOUT_SUCCESS, isLogoutSuccess);
    }

    /**
     * This method is used to initialize all the views related to account details
     */
    private void initializeAccountDetailsViews() {
        LinearLayout accountDetailsLayout = findViewById(R.id.llAccountDetails);
        // The account section is hidden unconditionally.
        accountDetailsLayout.setVisibility(View.GONE);
    }

    /*
     *
     * This method is used to initialize the view related to delete cached content feature
     */
    private void initializeCachedContentView() {
        sclCacheSizeView = findViewById(R.id.scl_cache_size);
        // The figure combines downloaded repository files and the local cache of the fixed id; see
        // getAllFilesLocalCacheSize.
        sclCacheSizeView.setText(getAllFilesLocalCacheSizeString());
        deleteCacheView = findViewById(R.id.delete_cache);

        initializeDeleteCacheView();
    }

    /**
     * This method is used to initialize delete cache view.
     * Currently,we are showing and enabling the delete cache option only if we have downloaded non mandatory files
     * or my files data inside the app's storage.
     */
    private void initializeDeleteCacheView() {
        // Starts from the enabled state so that a later call, after a wipe, can switch the option
        // off again based on fresh counts.
        deleteCacheView.setOnClickListener(this);
        deleteCacheView.setAlpha(1.0F);
        deleteCacheView.setEnabled(true);

        final long countOfNonMandatoryDownloads = contentDBWrapper.countNonMandatoryDownloads();
        // The same literal id is queried in clearMyFilesData and getAllFilesLocalCacheSize; a
        // change here must be made in all three places.
        final long myFilesLocalCacheSize = fileDao.getLocalCacheSize("c1d51244-1c8c-4941-bb41-04c7b19e976f");

        // Only when both sources are empty is the option dimmed, disabled and its listener
        // removed; a single non-mandatory download or any non-zero local size keeps it active.
        if (countOfNonMandatoryDownloads == 0 && myFilesLocalCacheSize == 0) {
            deleteCacheView.setAlpha(0.5F);
            deleteCacheView.setEnabled(false);
            deleteCacheView.setOnClickListener(null);
        }
    }

    /**
     * This method is used to initialize the views related to download over cellular feature
     */
    private void initializeFeaturesViews() {
        // Order matters: this call sets the two visibility flags that the next two calls read.
        setDownloadOverCellularCheckBox();
        setDownloadRoamingCheckBox();
        setFeaturesHeader();
    }

    private void addRepoSection() {
        // Rows come from every stored repository, while the cellular and roaming flags come from
        // appSettings.getRepositories().
        List<Repository> repositoryList = repositoryDao.fetchAllRepositories();
        initializeRepoSection();
        inflateRepSettingsItems(llRepoItemContainer, repositoryList);
    }

    private void initializeRepoSection() {
        llRepoItemContainer = findViewById(R.id.llRepoItemContainer);
    }

    private void inflateRepSettingsItems(LinearLayout parentLayout, List<Repository> repositoryList) {
        // An empty list leaves the container without rows.
        for (Repository repository : repositoryList) {
            // MY_FILES repositories get no row at all.
            if (repository.getType() == RepositoryType.MY_FILES) {
                continue;
            }
            View repoItemView = View.inflate(SettingsActivity.this, R.layout.settings_repo_list_item, null);
            // The tag is the key onSuccess compares against the logged-out repository's id.
            repoItemView.setTag(repository.getRepositoryId());
            TextView txtRepoName = repoItemView.findViewById(R.id.txtRepoName);
            txtRepoName.setText(repository.getServiceDelegate().resolveRepoTitle(this, repository.getFilterFromFolder()));
            // Logout is enabled only when the repository holds a non-empty authorisation token;
            // null counts as empty.
            boolean isEnabled = !TextUtils.isEmpty(repository.getAuthorisationToken());
            TextView lblLogout = repoItemView.findViewById(R.id.lblLogout);
            lblLogout.setEnabled(isEnabled);
            // CONTENT_LIBRARY rows keep their listener but hide the logout label.
            if (repository.getType() == RepositoryType.CONTENT_LIBRARY) {
                lblLogout.setVisibility(View.GONE);
            }
            // This activity is passed as the success listener, so a completed logout calls
            // onSuccess.
            lblLogout.setOnClickListener(new LogoutClickListener(this, repository, this));
            parentLayout.addView(repoItemView);
        }
    }

    /**
     * This method is used to initialize the view related to mandatory cached content.
     *
     * <p>This view is only visible if the mandatory files feature is enabled.</p>
     *
     */
    private void initializeCacheControlViews() {
        final TextView title = findViewById(R.id.cache_size);
        title.setText(R.string.total_cache_size);

        // When the mandatory push preference is off, the section is hidden and
        // sclMandatoryCacheSizeView stays unset.
        if (!appStoredPreferences.isMandatoryFilePushEnabled()) {
            final View mandatoryCacheLayout = findViewById(R.id.layout_mandatory_cache);
            mandatoryCacheLayout.setVisibility(View.GONE);

            return;
        }

        final View mandatoryCacheLayout = findViewById(R.id.layout_mandatory_cache);
        mandatoryCacheLayout.setVisibility(View.VISIBLE);

        sclMandatoryCacheSizeView = findViewById(R.id.scl_mandatory_cache_size);

        final long averageFileSize = fileDao.getDownloadedMandatoryFilesSize();
        // Formatted with the same AppUtils.formatFileSize used for the total cache size.
        sclMandatoryCacheSizeView.setText(AppUtils.formatFileSize(averageFileSize));
    }

    /**
     * This method is used to initialize favorites view
     */
    private void initializeFavoriteView() {
        TextView launchFavoritesView = findViewById(R.id.manage_favorites);
        launchFavoritesView.setOnClickListener(this);
    }

    /**
     * This method is used to initialize the about view.
     */
    private void initializeAboutViews() {
        TextView versionView = findViewById(R.id.scl_version);
        String version = AppUtils.getAppVersionName(this);
        // Leaves the layout's default text when the version name is null or empty.
        if (!TextUtils.isEmpty(version)) {
            versionView.setText(version);
        }
    }

    /**
     * This method is used to set the user name to the view
     */
    private void setUserNameAndCredentials() {
        ContactDetails userDetails = applicationState.getContactDetails();

        // Returns without touching the view when there are no contact details or no user name.
        if (userDetails == null || userDetails.getUserName() == null) {
            return;
        }

        TextView userNameView = findViewById(R.id.scl_user_name);
        userNameView.setText(userDetails.getUserName());
    }

    @Override
    public void onClick(final View view) {
        // applyBtn and cancelBtn are the delete dialog's buttons, wired to this listener in
        // showDeleteCacheAlertDialog.
        switch (view.getId()) {
            case R.id.back_icon:
                onBackPressedCallback.handleOnBackPressed();
                break;
            case R.id.delete_cache:
                showDeleteCacheAlertDialog();
                break;
            case R.id.manage_favorites:
                launchFavorite();
                break;
            case R.id.applyBtn:
                // The wipe and its event log run before the dialog is dismissed; the dialog closes
                // even when the wipe reports failure.
                clearDownloadCache();
                logEventLogWhenCacheDelete();
                cacheDialog.dismiss();
                break;
            case R.id.cancelBtn:
                cacheDialog.dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Launch Favorite Activity
     */
    private void launchFavorite() {
        // FavoriteActivity opens on top of this screen, so returning from it lands back here.
        Intent intent = new Intent(this, FavoriteActivity.class);
        startActivity(intent);
    }

    /**
     * This method is used to initialize the view related to feature header
     */
    private void setFeaturesHeader() {
        // The header and its divider hide only when neither option is shown; one visible option
        // keeps them.
        if (!shouldDownloadCellularVisible && !shouldDownloadRoamingVisible) {
            View lineView = findViewById(R.id.line);
            TextView featureHeaderView = findViewById(R.id.features);
            lineView.setVisibility(View.GONE);
            featureHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * This method is used to set the check box for allow download over cellular
     */
    private void setDownloadOverCellularCheckBox() {
        // Both flags start true and are ANDed per repository; e.g. with two repositories where one
        // disallows roaming, cellular stays true and roaming becomes false, and with no
        // repositories both remain true.
        shouldDownloadCellularVisible = true;
        shouldDownloadRoamingVisible = true;
        //Only if all repositories have download over cellular and roaming enabled we should show the check box
        for (final Repository repository : appSettings.getRepositories()) {
            shouldDownloadCellularVisible = shouldDownloadCellularVisible && repository.getRestrictions().isAllowCellularDownload();
            shouldDownloadRoamingVisible = shouldDownloadRoamingVisible && repository.getRestrictions().isAllowRoamingDownload();
        }

        boolean shouldDownloadOverCellular = appStoredPreferences.isDownloadOverCellularAllowedByUser();
        final CheckBox downloadCellularCheckBox = findViewById(R.id.cellularChkBox);
        // The checkbox is set before its listener is attached, so loading the stored value does
        // not write it back.
        downloadCellularCheckBox.setChecked(shouldDownloadOverCellular);
        downloadCellularCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is stored and the roaming row is rebuilt, since roaming depends on
                // cellular being allowed.
                appStoredPreferences.setDownloadOverCellularAllowedByUser(isChecked);
                setDownloadRoamingCheckBox();
            }
        });

        final LinearLayout cellularLayout = findViewById(R.id.cellular_layout);
        // Hidden first, then shown only when every repository allows cellular downloads.
        cellularLayout.setVisibility(View.GONE);
        if (shouldDownloadCellularVisible) {
            cellularLayout.setVisibility(View.VISIBLE);
        }
        cellularLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the row flips the checkbox, which in turn fires the listener
                // above.
                if (downloadCellularCheckBox.isChecked()) {
                    downloadCellularCheckBox.setChecked(false);
                } else {
                    downloadCellularCheckBox.setChecked(true);
                }
            }
        });
    }

    /**
     * This method is used to set the check box for download over roaming
     */
    private void setDownloadRoamingCheckBox() {
        // Runs at startup and again on each cellular change, reading both preferences fresh each
        // time.
        final boolean shouldDownloadOverCellular = appStoredPreferences.isDownloadOverCellularAllowedByUser();
        final boolean shouldDownloadOverRoaming = appStoredPreferences.isDownloadOverRoamingAllowedByUser();
        final CheckBox downloadRoamingCheckBox = findViewById(R.id.roamingChkBox);
        final RelativeLayout roamingOptionLayout = findViewById(R.id.roamingOption);
        final LinearLayout roamingLayout = findViewById(R.id.roaming_layout);
        //If download over cellular is disabled download over roaming should be disabled
        downloadRoamingCheckBox.setChecked(shouldDownloadOverCellular);
        downloadRoamingCheckBox.setEnabled(shouldDownloadOverCellular);
        // With cellular allowed, the stored roaming choice is restored; otherwise the row is
        // dimmed and the checkbox forced off. On calls after the first, the earlier listener is
        // still attached, so these setChecked calls also write the roaming preference; e.g.
        // unchecking cellular while roaming is checked stores roaming as false.
        if (shouldDownloadOverCellular) {
            downloadRoamingCheckBox.setChecked(shouldDownloadOverRoaming);
            downloadRoamingCheckBox.setEnabled(true);
            roamingLayout.setEnabled(true);
            roamingOptionLayout.setAlpha(1.0F);
        } else {
            roamingOptionLayout.setAlpha(0.5F);
            downloadRoamingCheckBox.setChecked(false);
            downloadRoamingCheckBox.setEnabled(false);
            roamingLayout.setEnabled(false);
        }

        roamingLayout.setVisibility(View.GONE);
        // Shown only when every repository allows roaming downloads, whether or not it is
        // currently enabled.
        if (shouldDownloadRoamingVisible) {
            roamingLayout.setVisibility(View.VISIBLE);
        }
        roamingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android does not deliver clicks to a disabled view, so this toggle only works
                // while cellular is allowed.
                if (downloadRoamingCheckBox.isChecked()) {
                    downloadRoamingCheckBox.setChecked(false);
                } else {
                    downloadRoamingCheckBox.setChecked(true);
                }
            }
        });
        // Attached after the checked state is set, so the first call does not write the
        // preference; later calls replace this listener.
        downloadRoamingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appStoredPreferences.setDownloadOverRoamingAllowedByUser(isChecked);
            }
        });
    }

    /**
     * This method is used to create delete cache dialog
     */
    private void showDeleteCacheAlertDialog() {
        // A fresh dialog is built each time, and the field is overwritten so onClick dismisses the
        // latest one.
        cacheDialog = new AppCustomDialog(this, restartTimerOnDialogTouchCallback);
        DialogUtils.showDeleteCacheDialog(cacheDialog);
        // Both buttons are routed to this activity's onClick rather than handled inside the
        // dialog.
        cacheDialog.findViewById(R.id.applyBtn).setOnClickListener(this);
        cacheDialog.findViewById(R.id.cancelBtn).setOnClickListener(this);
        TextView txtDialog = cacheDialog.findViewById(R.id.dialog_text);
        txtDialog.setText(R.string.delete_cache_dialog);
        cacheDialog.show();
    }

    /**
     * This method is used to clear download cache when cache delete has been requested.
     */
    private void clearDownloadCache() {
        Logger.logWithFlag("All cached data has been wiped by the user", true);
        // Both wipes run, even if the first one reports false.
        final boolean downloadsCleared = downloadManager.clearDownloadedFiles();
        final boolean myFilesCleared = clearMyFilesData();

        // Failure is reported only when both report false; e.g. downloads cleared but no local
        // data still counts as success.
        if (!downloadsCleared && !myFilesCleared) {
            toastUtils.showToast(getString(R.string.delete_cache_failed_message));

            return;
        }

        // After success, the size label is recomputed and the delete option re-evaluated, which
        // disables it when nothing remains.
        sclCacheSizeView.setText(getAllFilesLocalCacheSizeString());
        toastUtils.showToast(getString(R.string.delete_cache_success_message));

        initializeDeleteCacheView();
    }

    private boolean clearMyFilesData() {
        // The result reflects whether local data existed, measured before cleanUpRepository runs;
        // the cleanup's own outcome is not read here.
        boolean cacheDataAvailable = fileDao.getLocalCacheSize("c1d51244-1c8c-4941-bb41-04c7b19e976f") != 0;
        myFilesRepositoryManager.cleanUpRepository(SettingsActivity.this);
        return cacheDataAvailable;
    }

    /**
     * This method is used to get the Cache size from all the downloaded files.
     *
     * @return the total cache size of the downloaded files and my files data
     */
    private long getAllFilesLocalCacheSize() {
        // Each downloaded file adds its server size while unsynced and getSize2 once synced; e.g.
        // an unsynced file with server size 2048 and a synced one with getSize2 512 give 2560
        // before the local cache size is added.
        long size = 0;
        final List<RepoFile> downloadedFiles = contentDBWrapper.getDownloadedFiles();
        for (RepoFile repoFile : downloadedFiles) {
            if (!repoFile.isSynced()) {
                size += repoFile.getServerSize();
            } else {
                size += repoFile.getSize2();
            }
        }

        size += fileDao.getLocalCacheSize("c1d51244-1c8c-4941-bb41-04c7b19e976f");

        return size;
    }

    private String getAllFilesLocalCacheSizeString() {
        return AppUtils.formatFileSize(getAllFilesLocalCacheSize());
    }

    /**
     * Log the Event when cache delete has initiated
     */
    private void logEventLogWhenCacheDelete() {
        // The message comes from the injected context's string resources and is saved to the
        // database through the event logger.
        String message = context.getResources().getString(R.string.event_cache_deleted);
        eventLogger.logInfo(message, SaveMode.SAVE_IN_DB);
    }

    /**
     * Sets status of logout button in SettingsActivity
     */
    public void setLogoutSuccess(boolean isLogoutSuccess) {
        // Public so other callers can set the flag the back handler reports.
        this.isLogoutSuccess = isLogoutSuccess;
    }

    /**
     * Cancels the pending work of the logged out repository and updates its logout button
     */
    @Override
    public void onSuccess(Repository repository) {
        // A COLLATED_DATA logout cancels downloads, check-ins, uploads and updates for every
        // repository in the collated list, not just the one passed in.
        if (repository.getType() == RepositoryType.COLLATED_DATA) {
            List<Repository> collatedRepositoryList = repositoryDao.fetchCollatedRepositoryList();
            for (Repository repoItem : collatedRepositoryList) {
                downloadManager.cancelDownloadsFor(repoItem);
                checkInManager.cancelQueuedForRepo(repoItem);
                contentCreationManager.cancelUploadsFor(repoItem);
                contentUpdationManager.cancelQueuedFor(repoItem);
            }
        } else {
            downloadManager.cancelDownloadsFor(repository);
            checkInManager.cancelQueuedForRepo(repository);
            contentCreationManager.cancelUploadsFor(repository);
            contentUpdationManager.cancelQueuedFor(repository);
        }
        // Only the first row whose tag equals the repository id is updated; if none matches, the
        // logout flag stays as it was.
        for (int i = 0; i < llRepoItemContainer.getChildCount(); i++) {
            View childView = llRepoItemContainer.getChildAt(i);
            if (repository.getType() == RepositoryType.COLLATED_DATA
                    && childView.getTag() != null && childView.getTag().equals(repository.getRepositoryId())) {
                setLogoutDisabled(childView, repository);
                return;
            }
            String repoId = repository.getRepositoryId();

            if (childView.getTag() != null && childView.getTag().equals(repoId)) {
                setLogoutDisabled(childView, repository);
                return;
            }

        }

    }

    private void setLogoutDisabled(View childView, Repository repository) {
        TextView txtRepoLogout = childView.findViewById(R.id.lblLogout);
        // The enabled state is re-derived from the token held by the passed repository object,
        // then the logout flag is raised for the back handler.
        txtRepoLogout.setEnabled(!TextUtils.isEmpty(repository.getAuthorisationToken()));
        setLogoutSuccess(true);
    }
}
