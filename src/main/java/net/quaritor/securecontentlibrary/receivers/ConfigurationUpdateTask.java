/*
 * Runs as a timer task that finishes a configuration update: it clears stored download settings,
 * shows a notification when the shared application state reports a change, stores whether
 * configuration succeeded, and then logs a logout event and asks the authentication manager to
 * clear the SOS keyword. Every collaborator arrives through the injected constructor and is never
 * reassigned. run fixes the order of these steps, so the configuration state is written before the
 * logout actions start.
 */
package net.quaritor.securecontentlibrary.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.inject.Inject;

import java.util.TimerTask;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.SplashActivity;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.LogoutEventLogger;
import net.quaritor.securecontentlibrary.controller.FileFetchNotifier;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentAction2;
import net.quaritor.securecontentlibrary.models.ConfigurationState;
import net.quaritor.securecontentlibrary.models.ContentActionList;
import net.quaritor.securecontentlibrary.models.NotificationData;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

public class ConfigurationUpdateTask extends TimerTask {
    private final FileFetchNotifier notificationController;
    private final ApplicationState applicationState;
    private final AppStoredPreferences storedPreferences;
    private final AppSettings appSettings;
    private final AuthenticationManager authenticationManager;
    private final Context context;
    private final LogoutEventLogger logoutEventLogger;

    @Inject
    public ConfigurationUpdateTask(final Context context, final FileFetchNotifier notificationController, final ApplicationState applicationState,
                                   final AppStoredPreferences storedPreferences, final AppSettings appSettings,
                                   final AuthenticationManager authenticationManager, final LogoutEventLogger logoutEventLogger) {
        this.context = context;
        this.notificationController = notificationController;
        this.applicationState = applicationState;
        this.storedPreferences = storedPreferences;
        this.appSettings = appSettings;
        this.authenticationManager = authenticationManager;
        this.logoutEventLogger = logoutEventLogger;
    }

    /**
     * TimerTask.run executes on the timer's own thread, which starts with no Looper, so one is
     * prepared here for code that needs a Looper on this thread. The null check matters because
     * Looper.prepare throws if the thread already has one.
     */
    private void clearSosKeywordAndLogout() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        logoutEventLogger.logLogoutEvents(false);
        ContentActionList actionList = new ContentActionList();
        actionList.addAction(ContentAction2.CLEAR_SOS_KEYWORD);
        authenticationManager.performActions(actionList);
    }

    /**
     * Success needs both non-null device information and at least one repository; for example,
     * device information with an empty repository list stores CONFIGURATION_FAILED.
     * getRepositories must not return null, or isEmpty throws.
     */
    private void updateConfigurationState() {
        if (appSettings.getDeviceInformation() != null && !appSettings.getRepositories().isEmpty()) {
            storedPreferences.setApplicationState(ConfigurationState.CONFIGURED_SUCCESSFULLY);
        } else {
            storedPreferences.setApplicationState(ConfigurationState.CONFIGURATION_FAILED);
        }
    }

    /**
     * Title and body depend on whether lock is enabled in the settings, and the ticker and the
     * text both use the body string.
     */
    private void showConfigurationNotification() {
        String title;
        String body;
        if (appSettings.isLockEnabled()) {
            title = context.getString(R.string.configurations_updated_title);
            body = context.getString(R.string.payload_change_message);
        } else {
            title = context.getString(R.string.configurations_updated_title_login_disabled);
            body = context.getString(R.string.payload_change_message_login_disabled);
        }
        NotificationData notificationData = new NotificationData();
        notificationData.setIconId(R.drawable.hub_notification);
        notificationData.setTicker(body);
        notificationData.setVibrate(true);
        notificationData.setAutoCancel(true);
        notificationData.setPersistent(false);
        notificationData.setOngoing(true);
        notificationData.setTitle(title);
        notificationData.setText(body);
        // Tapping opens SplashActivity as a launcher entry in a new task, clearing the task it
        // would join first.
        Intent homeIntent = new Intent(context, SplashActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationData.setIntent(homeIntent);
        // Uses the same id, 1002, as the agent-unenrolled notification in MCAgentEventReceiver.
        notificationData.setNotificationId(1002);
        notificationController.showNotification(notificationData);
    }

    @Override
    public void run() {
        // Download settings are cleared on every run, whether or not the state changed.
        storedPreferences.clearDownloadSettings();
        if (applicationState.isChanged()) {
            showConfigurationNotification();
        }
        updateConfigurationState();
        clearSosKeywordAndLogout();
    }
}
