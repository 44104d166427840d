/*
 * Runs the confirm-and-log-out flow for a repository through a dialog. logout stores the caller's
 * context, repository and success callback in fields, injects the @Inject members, then shows one
 * of two confirmation dialogs depending on whether the repository has pending downloads,
 * check-ins, uploads or queued updates. Both dialogs share one click listener: confirming clears
 * the stored access tokens, writes a logout event per repository, notifies the callback and signs
 * out of OneDrive, while cancelling only dismisses. logout must run first, since every other
 * method reads the fields it sets.
 */
package net.quaritor.securecontentlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.authentication.OneDriveAuthenticationHelper;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.checkin.CheckInManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentUpdationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

import listeners.LogoutClickListener;

import exceptions.DbOperationException;

import app.remote.model.LoginOption;
import app.remote.model.Repository;

/**
 * Helper class for logging out of a repository
 */
public class RepoLogoutDialogHelper {
    /**
     * Plain confirmation dialog, created by showLogoutAlertDialog; each logout call creates only
     * one of the two dialogs.
     */
    private Dialog logoutDialog;
    private Dialog logoutDialogWhenDownloadRunning;
    /**
     * Injected fields are not set by any constructor and stay null until logout calls
     * injectMembers.
     */
    @Inject
    private AppStoredPreferences appStoredPreferences;
    @Inject
    private EventLogger eventLogger;
    @Inject
    private RepositoryDao repositoryDao;
    /**
     * Set by logout and read later by the click handling and event logging methods.
     */
    private Context activityContext;
    private Repository repository;
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;
    @Inject
    private AppSettings appSettings;
    @Inject
    private DownloadManager downloadManager;
    @Inject
    private ContentCreationManager contentCreationManager;
    @Inject
    private ContentUpdationManager contentUpdationManager;
    @Inject
    private CheckInManager checkInManager;

    /**
     * Callback for logout success
     */
    private LogoutClickListener.LogoutSuccessListener repoLogoutSuccessCallback;

    /**
     * Implementation of on click listener for the logout dialog buttons
     */
    private View.OnClickListener onLogoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // One listener serves both dialogs, so the buttons are told apart only by view id; any
            // other id does nothing.
            switch (v.getId()) {

                case R.id.applyBtn:
                    onLogoutConfirmClicked();
                    break;

                case R.id.cancelBtn:
                    dismissDialog();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Writes a debug line with the repository's resolved title, then records the logout event with
     * the repository's status text appended.
     */
    private void addEventLogOnManualLogout(Repository repository) {
        Logger.debug("[RepoLogoutDialogHelper][addEventLogOnManualLogout] Logging out repo name " +
                repository.getServiceDelegate().resolveRepoTitle(activityContext, repository.getFilterFromFolder()));
        setEventLogForLogout(repository, AppUtils.getStatusText(activityContext, repository));
    }

    /**
     * Dismisses the logout dialogs
     */
    private void dismissDialog() {

        // Each dialog is null-checked because a given logout call builds only one of them.
        if (logoutDialog != null)
            logoutDialog.dismiss();
        if (logoutDialogWhenDownloadRunning != null)
            logoutDialogWhenDownloadRunning.dismiss();
    }

    /**
     * Logout button clicked
     */
    private void onLogoutConfirmClicked() {
        // A collated repository stands for a set of repositories, so its logout clears tokens and
        // logs an event for every repository the DAO lists as collated; any other type clears and
        // logs only itself.
        try {
            if (repository.getType() == RepositoryType.COLLATED_DATA) {
                for (Repository onePrivate : repositoryDao.fetchCollatedRepositoryList()) {
                    repositoryDao.updateRepositoryAccessToken(onePrivate, "", "");
                    addEventLogOnManualLogout(onePrivate);

                }
            } else {
                // Empty strings replace both token values stored for this repository.
                repositoryDao.updateRepositoryAccessToken(repository, "", "");
                addEventLogOnManualLogout(repository);
            }

            // Cleared only after the events are logged, because setEventLogForLogout reads the
            // user name to build LDAP messages.
            repository.setUsername("");
            // The callback and OneDrive sign-out run only if every token update succeeded; an
            // exception partway through the loop leaves the earlier repositories already cleared.
            repoLogoutSuccessCallback.onSuccess(repository);
            OneDriveAuthenticationHelper.Companion.logout(activityContext, eventLogger);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (DbOperationException e) {
            e.printStackTrace();
        }

        // Reached after either caught exception as well, so the dialog closes after confirm even
        // when the logout failed.
        dismissDialog();
    }

    private void setEventLogForLogout(Repository repository, String statusText) {
        // For LDAP logins the message is prefixed with a name: the repository's user name if set,
        // else the value stored in preferences under the repository id, else no name. Example: an
        // empty user name and a stored value userA give userA, then the LDAP logout string, then
        // the status text. Other login options always use the unprefixed message.
        if (repository.getLoginOption().equals(LoginOption.LDAP_AUTHENTICATION)) {
            if (TextUtils.isEmpty(repository.getUserName()) && TextUtils.isEmpty(appStoredPreferences.getStringValue(repository.getId()))) {
                eventLogger.logEvent(activityContext.getString(R.string.event_successful_logout) + statusText, SaveMode.SAVE_IN_DB);
            } else if (TextUtils.isEmpty(repository.getUserName()) && !TextUtils.isEmpty(appStoredPreferences.getStringValue(repository.getId()))) {
                eventLogger.logEvent(appStoredPreferences.getStringValue(repository.getId()) +
                        activityContext.getString(R.string.event_successful_logout_ldap) + statusText, SaveMode.SAVE_IN_DB);
            } else if (!TextUtils.isEmpty(repository.getUserName())) {
                eventLogger.logEvent(repository.getUserName() +
                        activityContext.getString(R.string.event_successful_logout_ldap) + statusText, SaveMode.SAVE_IN_DB);
            }
        } else {
            eventLogger.logEvent(activityContext.getString(R.string.event_successful_logout) + statusText, SaveMode.SAVE_IN_DB);
        }
    }

    /**
     * Used when work is still pending for the repository; it differs from the plain dialog only in
     * its message string, and confirming still logs out.
     */
    private void showAlertDialogWhenInProgress() {
        logoutDialogWhenDownloadRunning = new AppCustomDialog(activityContext, restartTimerOnDialogTouchCallback);
        DialogUtils.showDeleteCacheDialog(logoutDialogWhenDownloadRunning);

        logoutDialogWhenDownloadRunning.findViewById(R.id.applyBtn).setOnClickListener(onLogoutClickListener);
        logoutDialogWhenDownloadRunning.findViewById(R.id.cancelBtn).setOnClickListener(onLogoutClickListener);

        TextView logoutDialogMessage = (TextView) logoutDialogWhenDownloadRunning.findViewById(R.id.dialog_text);
        TextView logoutDialogNote = (TextView) logoutDialogWhenDownloadRunning.findViewById(R.id.dialog_header);
        TextView applyButtonText = (Button) logoutDialogWhenDownloadRunning.findViewById(R.id.applyBtn);
        TextView cancelButtonText = (Button) logoutDialogWhenDownloadRunning.findViewById(R.id.cancelBtn);

        logoutDialogMessage.setText(R.string.exit_message_scl_while_uploading_progress);
        logoutDialogNote.setText(R.string.exit_title);
        cancelButtonText.setText(R.string.exit_message_cancel);
        applyButtonText.setText(R.string.exit_message_ok);
        logoutDialogWhenDownloadRunning.show();
    }


    /**
     * Shows the alert message
     */
    private void showLogoutAlertDialog() {
        logoutDialog = new AppCustomDialog(activityContext, restartTimerOnDialogTouchCallback);
        DialogUtils.showDeleteCacheDialog(logoutDialog);

        logoutDialog.findViewById(R.id.applyBtn).setOnClickListener(onLogoutClickListener);
        logoutDialog.findViewById(R.id.cancelBtn).setOnClickListener(onLogoutClickListener);

        TextView logoutDialogMessage = (TextView) logoutDialog.findViewById(R.id.dialog_text);
        TextView logoutDialogNote = (TextView) logoutDialog.findViewById(R.id.dialog_header);
        TextView applyButtonText = (Button) logoutDialog.findViewById(R.id.applyBtn);
        TextView cancelButtonText = (Button) logoutDialog.findViewById(R.id.cancelBtn);

        logoutDialogMessage.setText(R.string.exit_message_scl);
        logoutDialogNote.setText(R.string.exit_title);
        applyButtonText.setText(R.string.exit_message_ok);
        cancelButtonText.setText(R.string.exit_message_cancel);

        logoutDialog.show();
    }

    /**
     * Shows the logout option for repositories
     */
    public void logout(Context activityContext, Repository repository, LogoutClickListener.LogoutSuccessListener repoLogoutSuccessCallback) {
        this.activityContext = activityContext;
        this.repository = repository;
        this.repoLogoutSuccessCallback = repoLogoutSuccessCallback;
        // Must come before the busy checks below, because the managers are @Inject fields that
        // stay null until this call.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);

        // Any one of the four pending-work checks is enough to show the warning variant of the
        // dialog.
        if (downloadManager.hasDownloadsFor(repository)
                || checkInManager.isRepoBusy(repository)
                || contentCreationManager.hasUploadsFor(repository)
                || contentUpdationManager.isUploadQueued(repository)) {
            showAlertDialogWhenInProgress();
        } else {
            showLogoutAlertDialog();
        }
    }
}
