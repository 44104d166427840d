/*
 * Runs the logout flow from a caller's context. First it injects its dependencies, then it picks
 * one of two confirmation dialogs: a warning when downloads are active or files are queued for
 * upload, otherwise a plain logout prompt. Both dialogs share one button listener. Confirming
 * always performs the logout, even with transfers running, and cancelling dismisses whichever
 * dialogs exist. Before logging out, a changed profile causes the download settings to be cleared,
 * a keyword-clearing prompt to be passed to the authentication manager, and the stored application
 * state to be reset to match whether repositories remain.
 */
package net.quaritor.securecontentlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.LogoutEventLogger;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.checkin.CheckInManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ConfigurationState;
import net.quaritor.securecontentlibrary.models.ContentAction2;
import net.quaritor.securecontentlibrary.models.ContentActionList;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

/**********************************************************************************************
 * <p>Class is utility when the user logs out of the application.
 * This class displays a confirmation dialog if the user launches logout action.</p>
 * <p>
 *     If active uploads or downloads exist when logout action is triggered another dialog
 *     will warn user about active activities.
 * </p>
 * <p>
 *     The class also do not support visual design changes of dailogs which are created for logout
 *     and resolving active activities and dependent on {@link AppCustomDialog}
 * </p>
 *******************************************************************************************/

public class LogoutDialogHelper {

    /**
     * Saved by logout and used as the parent for each dialog created afterwards.
     */
    private Context activityContext;
    /**
     * Both references stay set after dismissal, so the apply and cancel paths dismiss whichever
     * dialogs were ever created by this helper.
     */
    private Dialog logoutDialog;
    private Dialog logoutDialogWhenDownloadRunning;

    @Inject
    private DownloadManager downloadManager;

    @Inject
    private CheckInManager checkInManager;

    @Inject
    private LogoutEventLogger eventLogCommons;

    @Inject
    private AuthenticationManager authenticationManager;

    @Inject
    private AppStoredPreferences appStoredPreferences;

    /**
     * Handed to each AppCustomDialog as its touch callback.
     */
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;

    @Inject
    private AppSettings appSettings;

    public enum ActivityRunningType {
        DOWNLOAD, UPLOAD
    }

    private class AlertButtonListener implements
            View.OnClickListener {

        @Override
        public void onClick(
                final View view) {
            // The same listener class handles both dialogs and both buttons; only the view id
            // decides the action.
            final int id = view.getId();
            if (id == R.id.applyBtn) {
                onLogoutApplyButtonClicked();
            } else if (id == R.id.cancelBtn) {
                // Null checks are needed because in a single flow only one of the two dialogs is
                // usually created.
                if (null != logoutDialog)
                    logoutDialog.dismiss();
                if (null != logoutDialogWhenDownloadRunning)
                    logoutDialogWhenDownloadRunning.dismiss();
            }
        }
    }

    /**
     * Performs the logout and dismisses the dialogs.
     */
    private void onLogoutApplyButtonClicked() {

        // Stays empty unless the profile changed, in which case it carries CLEAR_SOS_KEYWORD into
        // the logout call.
        final ContentActionList promptStrings = new ContentActionList();

        if (appStoredPreferences.isProfileChanged()) {

            // the profile is changed, so the download settings are cleared.
            appStoredPreferences.clearDownloadSettings();

            promptStrings.add(ContentAction2.CLEAR_SOS_KEYWORD);

            // Example: with the profile changed, device information present and two repositories
            // left, the state becomes CONFIGURED_SUCCESSFULLY. With no repositories or no device
            // information, it becomes CONFIGURATION_FAILED. The state is left as it is when the
            // profile did not change.
            if (null != appSettings.getDeviceInformation() &&
                    !appSettings.getRepositories().isEmpty()) // if there
                // are repos that
                // still exist
                appStoredPreferences
                        .setApplicationState(ConfigurationState.CONFIGURED_SUCCESSFULLY);
            else
                // if there is no existing
                // repo.
                appStoredPreferences
                        .setApplicationState(ConfigurationState.CONFIGURATION_FAILED);
        }

        // The event is logged before the logout itself runs.
        eventLogCommons.logLogoutEvents(false);

        // Runs after the profile-related preference changes above, so those are already stored
        // when the logout starts.
        authenticationManager.logout(promptStrings);

        // The dialogs are closed only after the logout call returns.
        if (logoutDialog != null)
            logoutDialog.dismiss();

        if (logoutDialogWhenDownloadRunning != null)
            logoutDialogWhenDownloadRunning.dismiss();

    }

    /**
     * Used for both active downloads and queued uploads; runningType only selects the message
     * text.
     */
    private void showAlertDialogWhenInProgress(final ActivityRunningType runningType) {
        // Stored in the field so the shared listener can dismiss this dialog later.
        logoutDialogWhenDownloadRunning = new AppCustomDialog(activityContext, restartTimerOnDialogTouchCallback);
        DialogUtils.showDeleteCacheDialog(logoutDialogWhenDownloadRunning);

        // Views are looked up after DialogUtils has prepared the dialog. The header, message and
        // button labels are then overwritten with the logout strings.
        logoutDialogWhenDownloadRunning.findViewById(R.id.applyBtn).setOnClickListener(new AlertButtonListener());
        logoutDialogWhenDownloadRunning.findViewById(R.id.cancelBtn).setOnClickListener(
                new AlertButtonListener());

        final TextView tv_dialog_text = (TextView) logoutDialogWhenDownloadRunning.findViewById(R.id.dialog_text);
        final TextView tv_title = (TextView) logoutDialogWhenDownloadRunning.findViewById(R.id.dialog_header);

        final Button okButton = (Button) logoutDialogWhenDownloadRunning.findViewById(R.id.applyBtn);
        final Button cancelButton = (Button) logoutDialogWhenDownloadRunning.findViewById(R.id.cancelBtn);

        if (runningType == ActivityRunningType.DOWNLOAD)
            tv_dialog_text.setText(R.string.exit_message_scl_while_uploading_progress);
        else
            tv_dialog_text.setText(R.string.exit_message_scl_while_uploading_progress);

        tv_title.setText(R.string.exit_title);
        cancelButton.setText(R.string.exit_message_cancel);
        okButton.setText(R.string.exit_message_ok);
        logoutDialogWhenDownloadRunning.show();

    }

    /**
     * Plain confirmation shown only when no transfer is running; apply goes through the same
     * logout path as the warning dialog.
     */
    private void showLogoutAlertDialog() {
        logoutDialog = new AppCustomDialog(activityContext, restartTimerOnDialogTouchCallback);
        DialogUtils.showDeleteCacheDialog(logoutDialog);

        logoutDialog.findViewById(R.id.applyBtn).setOnClickListener(new AlertButtonListener());
        logoutDialog.findViewById(R.id.cancelBtn).setOnClickListener(
                new AlertButtonListener());

        final TextView tv_dialog_text = (TextView) logoutDialog.findViewById(R.id.dialog_text);
        final TextView tv_title = (TextView) logoutDialog.findViewById(R.id.dialog_header);

        final Button okButton = (Button) logoutDialog.findViewById(R.id.applyBtn);
        final Button cancelButton = (Button) logoutDialog.findViewById(R.id.cancelBtn);

        tv_dialog_text.setText(R.string.exit_message_scl);
        tv_title.setText(R.string.exit_title);
        okButton.setText(R.string.exit_message_ok);
        cancelButton.setText(R.string.exit_message_cancel);
        logoutDialog.show();
    }

    /**
     * <p>Displays a logout confirmation dialog if there are no active downloads and uploads.</p>
     * Else displays a dialog to warn user about active activities.
     *
     * @param context The Activity's context
     */
    public void logout(final Context context) {
        // Each call stores the latest context, so the dialogs created in this call attach to it.
        this.activityContext = context;

        // The injected fields stay unset until this line, so every other method depends on being
        // reached through logout.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);

        // Downloads are checked before queued uploads, so when both exist the dialog is built with
        // the DOWNLOAD type.
        if (downloadManager.hasActiveDownloads()) {
            showAlertDialogWhenInProgress(ActivityRunningType.DOWNLOAD);
        } else if (checkInManager.hasQueuedFiles()) {
            showAlertDialogWhenInProgress(ActivityRunningType.UPLOAD);
        } else {
            showLogoutAlertDialog();
        }

    }
}
