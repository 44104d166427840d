/*
 * Handles agent event broadcasts. When the eventName extra reports that device administrator was
 * disabled or that the agent wiped, it marks the app as not configured, posts an unenrolled
 * notification, logs a logout event and runs a logout action list. Any other event, or a null
 * intent, is ignored. Its fields are filled by the app injector at the start of each onReceive,
 * because the system creates the receiver itself.
 */
package net.quaritor.securecontentlibrary.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.SplashActivity;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.LogoutEventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.controller.FileFetchNotifier;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.models.ContentAction2;
import net.quaritor.securecontentlibrary.models.ConfigurationState;
import net.quaritor.securecontentlibrary.models.ContentActionList;
import net.quaritor.securecontentlibrary.models.NotificationData;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

import org.jetbrains.annotations.NotNull;

public class MCAgentEventReceiver extends BroadcastReceiver {
    /**
     * The action of the agent's event broadcasts (declared for this receiver in the manifest).
     */
    public static final String ACTION_AGENT_EVENT = "net.quaritor.mobicontrol.contentlibrary.AGENT_EVENT";
    /**
     * Matched against the eventName extra; only this value and EVENT_AGENT_WIPE trigger the reset.
     */
    private static final String EVENT_DEVICE_ADMINISTRATOR_DISABLED = "deviceAdministratorDisabled";
    private static final String EVENT_NAME = "eventName";
    private static final String EVENT_AGENT_WIPE = "agent_wipe";
 	@Inject
    private AuthenticationManager authenticationManager;
    @Inject
    private AppStoredPreferences appStoredPreferences;
    @Inject
    private FileFetchNotifier notificationController;
    @Inject
    private LogoutEventLogger logoutEventLogger;
    private void addLogoutEventLog() {
        logoutEventLogger.logLogoutEvents(false);
    }

    private void logoutUser() {
        // Actions are added in this order: delete downloads, clear tables, clear preferences, then
        // clear the SOS keyword. addAction returns a ContentActionList, so the calls chain into
        // one expression.
        ContentActionList actionList = new ContentActionList()
                .addAction(ContentAction2.DELETE_DOWNLOADS)
                .addAction(ContentAction2.CLEAR_TABLES)
                .addAction(ContentAction2.CLEAR_PREFERENCES)
                .addAction(ContentAction2.CLEAR_SOS_KEYWORD);

        authenticationManager.performActions(actionList);
    }

    private void resetConfigurationState() {
        // Uses NOT_CONFIGURED, unlike the success or failure states that ConfigurationUpdateTask
        // stores.
        appStoredPreferences.setApplicationState(ConfigurationState.NOT_CONFIGURED);
    }

    private void showNotification(@NotNull final Context context) {
        NotificationData notificationData = new NotificationData();
        notificationData.setIconId(R.drawable.hub_notification);
        notificationData.setTicker(context.getString(R.string.agent_unenrolled_message));
        notificationData.setVibrate(true);
        notificationData.setAutoCancel(true);
        notificationData.setPersistent(false);
        notificationData.setOngoing(true);
        notificationData.setTitle(context.getString(R.string.agent_unenrolled_title));
        notificationData.setText(context.getString(R.string.agent_unenrolled_message));
        Intent homeIntent = new Intent(context, SplashActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationData.setIntent(homeIntent);
        // Shares id 1002 with the configuration-update notification in ConfigurationUpdateTask.
        notificationData.setNotificationId(1002);
        notificationController.showNotification(notificationData);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection must precede every use of the injected fields below, and it runs again on each
        // broadcast.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);

        if (intent != null) {
            Logger.info("[MCAgentEventReceiver][onReceive] intent received for command : " + intent.getExtras());

            final String eventName = intent.getStringExtra(EVENT_NAME);
            // The constants go first in equals, so a missing extra, read as null, simply fails to
            // match.
            if (EVENT_DEVICE_ADMINISTRATOR_DISABLED.equals(eventName) || EVENT_AGENT_WIPE.equals(eventName)) {
                // The state is reset and the user notified before the logout actions clear
                // preferences and data.
                resetConfigurationState();
                showNotification(context);
                addLogoutEventLog();
                logoutUser();
            }
        }
    }
}
