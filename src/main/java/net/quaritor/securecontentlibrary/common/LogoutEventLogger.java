/*
 * On logout, writes INFORMATION entries to the DB event log. First comes one entry per repository
 * holding an authorisation token, worded by login option and known user name. Then comes one entry
 * if downloads are active or check-ins are queued. Last comes a logged-out entry for the active
 * user, which also goes to the AppLogger. checkInManager is field-injected after the constructor
 * returns, so logLogoutEvents must not be called from the constructor.
 */
package net.quaritor.securecontentlibrary.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.FilePushScheduleManager;
import net.quaritor.securecontentlibrary.managers.checkin.CheckInManager;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

import app.remote.model.LoginOption;
import app.remote.model.Repository;

public class LogoutEventLogger {

    private final EventLogger eventLogger;
    private final RepositoryDao repositoryStorage;
    private final AppStoredPreferences userStorage;
    private final ApplicationState applicationState;
    private final DownloadManager downloadManager;
    private final Context context;

    @Inject
    private FilePushScheduleManager sessionManager;

    /**
     * Field-injected rather than passed to the constructor; logLogoutEvents reads it to check for
     * queued check-ins.
     */
    @Inject
    private CheckInManager checkInManager;

    @Inject
    public LogoutEventLogger(ApplicationState applicationState,
                             DownloadManager downloadManager,
                             Context context,
                             EventLogger eventLogger,
                             RepositoryDao repositoryStorage,
                             AppStoredPreferences userStorage) {
        this.applicationState = applicationState;
        this.downloadManager = downloadManager;
        this.context = context;
        this.eventLogger = eventLogger;
        this.repositoryStorage = repositoryStorage;
        this.userStorage = userStorage;
    }

    /**
     * For LDAP repositories the message names a user: the repository username wins, then the name
     * stored in preferences under the repository id, else the generic logout text. For example, an
     * empty username with stored value "user1" gives "user1" + the LDAP logout text +
     * statusMessage. The login option must be non-null, or equals throws.
     */
    private void logLogoutEvent(Repository repository, String statusMessage) {
        if (repository.getLoginOption().equals(LoginOption.LDAP_AUTHENTICATION)) {
            if (TextUtils.isEmpty(repository.getUsername()) && TextUtils.isEmpty(
                    userStorage.getStringValue(repository.getRepositoryId()))) {
                eventLogger.logInfo(
                        context.getString(R.string.event_successful_logout) + statusMessage,
                        SaveMode.SAVE_IN_DB);
            } else if (TextUtils.isEmpty(repository.getUsername()) && !TextUtils.isEmpty(
                    userStorage.getStringValue(repository.getRepositoryId()))) {
                eventLogger.logInfo(userStorage.getStringValue(repository.getRepositoryId())
                                + context.getString(
                                R.string.event_successful_logout_ldap)
                                + statusMessage,
                        SaveMode.SAVE_IN_DB);
            } else if (!TextUtils.isEmpty(repository.getUsername())) {
                eventLogger.logInfo(repository.getUsername()
                                + context.getString(
                                R.string.event_successful_logout_ldap)
                                + statusMessage,
                        SaveMode.SAVE_IN_DB);
            }
        } else {
            eventLogger.logInfo(
                    context.getString(R.string.event_successful_logout) + statusMessage,
                    SaveMode.SAVE_IN_DB);
        }
    }

    /**
     * Repositories without an authorisation token are skipped. When stillScheduledFiles is true
     * every tokened repository is logged; when false, only those UrlUtils does not flag as
     * invalid.
     */
    public void logLogoutEvents(boolean stillScheduledFiles) {

        List<Repository> repositoryList = repositoryStorage.fetchRepositories();
        for (Repository repository : repositoryList) {
            if (!TextUtils.isEmpty(repository.getAuthorisationToken())) {
                if (stillScheduledFiles) {
                    logLogoutEvent(repository, AppUtils.getStatusText(context, repository));
                }
                //Update only valid repository status
                else if (!UrlUtils.isUrlInvalid(repository)) {
                     logLogoutEvent(repository, AppUtils.getStatusText(context, repository));
                }
            }
        }
        // One shared entry covers both active downloads and queued check-ins; neither is cancelled
        // here.
        if (downloadManager.hasActiveDownloads() || checkInManager.hasQueuedFiles()) {
            eventLogger.logInfo(context.getString(R.string.event_cancel_all_download),
                    SaveMode.SAVE_IN_DB);
        }
        String lastActiveUser = applicationState.getUserName();
        // Only while still logged in with a non-empty user name; this entry alone also goes to the
        // AppLogger.
        if (applicationState.isLoggedIn() && lastActiveUser != null && !TextUtils.isEmpty(
                lastActiveUser)) {
            String message =
                    lastActiveUser + context.getString(R.string.event_logged_out);
            eventLogger.logInfo(message, SaveMode.SAVE_IN_DB, SaveMode.SEND_TO_MC);
        }
    }
}
