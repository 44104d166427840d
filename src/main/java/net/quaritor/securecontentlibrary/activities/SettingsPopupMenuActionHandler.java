/*
 * Routes popup menu item clicks to the matching screen or dialog: it starts activities for edited
 * files, the download manager and settings, and hands logout, sort, filter and sync details to
 * injected helpers. Dependencies arrive through the injected constructor, but the activity and
 * callbacks are set afterwards. initWithActivity must therefore run before menu clicks arrive, and
 * register must run before the sort, filter or sync dialogs need their listeners.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.contracts.DoneListener;
import net.quaritor.securecontentlibrary.managers.FilePush.FilePushManager;
import net.quaritor.securecontentlibrary.modules.FileFilterModule;
import net.quaritor.securecontentlibrary.ui.FilterDialogHelper;
import net.quaritor.securecontentlibrary.ui.LogoutDialogHelper;
import net.quaritor.securecontentlibrary.ui.SortDialogHelper;
import net.quaritor.securecontentlibrary.ui.SyncDetailsDialogHelper;

/**
 * Helps to perform actions when menu item is clicked
 */
public final class SettingsPopupMenuActionHandler implements PopupMenu.OnMenuItemClickListener {

    private final SortDialogHelper sortDialogHelper;
    private final FileFilterModule filterModule;
    private final LogoutDialogHelper logoutDialogHelper;
    private final SyncDetailsDialogHelper syncDetailsDialogHelper;
    private final FilePushManager filePushManager;
    /**
     * Set only by initWithActivity; every intent and dialog uses it, but only showSyncDetailsPopup
     * checks it for null.
     */
    private Activity activityContext;
    /**
     * Set only by the three-argument register; these stay null if only the one-argument form was
     * called.
     */
    private SortDialogHelper.OnSubmitListener sortSubmitListener;
    private FilterDialogHelper.OnSubmitListener filterSubmitListener;
    private DoneListener dialogTouchCallback;


    /**
     * Instantiates a new Settings popup menu action handler.
     *
     * @param filterModule the filter module
     */
    @Inject
    public SettingsPopupMenuActionHandler(final FileFilterModule filterModule,
                                          final SortDialogHelper sortDialogHelper,
                                          final LogoutDialogHelper logoutDialogHelper,
                                          final SyncDetailsDialogHelper syncDetailsDialogHelper,
                                          final FilePushManager filePushManager) {
        this.filterModule = filterModule;
        this.sortDialogHelper = sortDialogHelper;
        this.logoutDialogHelper = logoutDialogHelper;
        this.syncDetailsDialogHelper = syncDetailsDialogHelper;
        this.filePushManager = filePushManager;
    }

    public SettingsPopupMenuActionHandler build() {
        // Returns the same instance so calls can be chained after injection; it builds nothing.
        return this;
    }

    public void initWithActivity(final Activity activityContext) {
        this.activityContext = activityContext;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Every id, including unknown ones, results in true, so the click always counts as
        // handled.
        switch (item.getItemId()) {
            case R.id.editedFiles:
                showEditedFiles();
                break;
            case R.id.downloadManager:
                launchDownloadManagerActivity();
                break;
            case R.id.syncDetails:
                showSyncDetailsPopup();
                break;
            case R.id.sortBy:
                launchSortDialog();
                break;
            case R.id.filterBy:
                launchFilterDialog();
                break;
            case R.id.logout:
                logout();
                break;
            case R.id.Settings:
                launchSettingsActivity();
                break;
            default:
                break;
        }
        return true;
    }

    private void launchSettingsActivity() {
        Intent settings = new Intent(activityContext, SettingsActivity.class);
        activityContext.startActivity(settings);
    }

    private void logout() {
        // Logout handling is left entirely to LogoutDialogHelper, given the current activity.
        logoutDialogHelper.logout(activityContext);
    }

    public void register(final SortDialogHelper.OnSubmitListener sortSubmitListener, final FilterDialogHelper.OnSubmitListener
            filterSubmitListener,
                         final DoneListener dialogTouchCallback) {
        // Replaces all three callbacks; the one-argument form below changes only the dialog touch
        // callback.
        this.sortSubmitListener = sortSubmitListener;
        this.filterSubmitListener = filterSubmitListener;
        this.dialogTouchCallback = dialogTouchCallback;
    }

    public void register(final DoneListener dialogTouchCallback) {
        this.dialogTouchCallback = dialogTouchCallback;
    }

    private void showEditedFiles() {
        Intent editedFilesIntent = new Intent(activityContext, MyFilesActivity.class);
        activityContext.startActivity(editedFilesIntent);
    }

    private void launchDownloadManagerActivity() {
        Intent downloadManager = new Intent(activityContext, DownloadManagerActivity.class);
        activityContext.startActivity(downloadManager);
    }

    private void showSyncDetailsPopup() {
        if (activityContext != null) {
            // Skipped silently when initWithActivity has not been called.
            syncDetailsDialogHelper.showSyncDetailsDialog(activityContext, dialogTouchCallback, filePushManager);
        }
    }

    public void updateMandatoryFetchDetailsOnUI() {
        // Delegates to the sync details helper without using the activity.
        syncDetailsDialogHelper.updateMandatoryFetchDetailsOnUI();
    }

    private void launchSortDialog() {
        // Passes the sort listener as last registered, which is null if only the one-argument
        // register was used.
        sortDialogHelper.launchSortDialogHelper(sortSubmitListener, activityContext);
    }

    private void launchFilterDialog() {
        // A new FilterDialogHelper is created per click with the module and touch callback, while
        // the submit listener goes to launchFilterDialog.
        new FilterDialogHelper(activityContext, filterModule, dialogTouchCallback).launchFilterDialog(filterSubmitListener);
    }
}
