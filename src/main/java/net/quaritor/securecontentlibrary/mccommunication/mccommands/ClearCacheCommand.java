/*
 * Handles the clear-cache command: it logs the wipe locally and as an event, records logout
 * events, shows a notification that reopens the app at its splash screen, and finally asks the
 * authentication manager to delete downloads and to clear tables, preferences and the SOS keyword.
 * Logging and the notification come before the wipe request. execute ignores its argument and
 * returns SUCCESS when nothing throws.
 */
package net.quaritor.securecontentlibrary.mccommunication.mccommands;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.SplashActivity;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.LogoutEventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.controller.FileFetchNotifier;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.models.ContentAction2;
import net.quaritor.securecontentlibrary.models.ContentActionList;
import net.quaritor.securecontentlibrary.models.NotificationData;

/**
 * The command will wipe all files, request content client to wipe all downloaded files and request wipe provider's data, as well.
 */
public class ClearCacheCommand implements Command {

    public static final String COMMAND_NAME = "clearcache";
    private final Context context;
    private final EventLogger eventLogger;
    private final FileFetchNotifier notificationController;
    private final AuthenticationManager authenticationManager;
    private final LogoutEventLogger logoutEventLogger;

    /**
     * Constructed by Guice; the constructor only stores the injected collaborators.
     */
    @Inject
    ClearCacheCommand(final Context context, final EventLogger eventLogger, final FileFetchNotifier
            notificationController,
            final AuthenticationManager authenticationManager, final LogoutEventLogger logoutEventLogger) {
        this.context = context;
        this.eventLogger = eventLogger;
        this.notificationController = notificationController;
        this.authenticationManager = authenticationManager;
        this.logoutEventLogger = logoutEventLogger;
    }

    @Override
    public CommandResult execute(final Optional<String> arguments) {
        Logger.info("[ClearCacheCommand][execute] executing command" + context);

        // Written through logWithFlag with true, unlike the plain info line above it.
        Logger.logWithFlag("[ClearCacheCommand][execute] All cached data has been wiped by the admin", true);
        // The event is both saved in the database and marked SEND_TO_MC, as in the other commands.
        eventLogger.logInfo(context.getResources().getString(R.string.event_data_wipe), SaveMode.SAVE_IN_DB, SaveMode.SEND_TO_MC);

        // Logout events are recorded with true here, where BlockCommand passes false.
        addLogoutEventLog();
        sendClearCacheNotification();
        requestDataWipe();
        // SUCCESS is returned as soon as performActions returns; nothing here checks the outcome
        // of the wipe.
        return CommandResult.SUCCESS;
    }

    private void addLogoutEventLog() {
        logoutEventLogger.logLogoutEvents(true);
    }

    private void requestDataWipe() {
        final ContentActionList actionList = new ContentActionList();
        // addAction returns the list, so the four actions are chained and handed over in this
        // order: downloads, tables, preferences, SOS keyword.
        actionList.addAction(ContentAction2.DELETE_DOWNLOADS)
                .addAction(ContentAction2.CLEAR_TABLES)
                .addAction(ContentAction2.CLEAR_PREFERENCES)
                .addAction(ContentAction2.CLEAR_SOS_KEYWORD);
        authenticationManager.performActions(actionList);
    }

    private void sendClearCacheNotification() {
        // The notification is built just like BlockCommand's except for its title and message
        // text.
        final NotificationData notificationData = new NotificationData();
        final String message = context.getString(R.string.clear_cache_message);
        notificationData.setIconId(R.drawable.hub_notification);
        notificationData.setTicker(message);
        notificationData.setVibrate(true);
        notificationData.setAutoCancel(true);
        notificationData.setPersistent(false);
        notificationData.setOngoing(true);
        notificationData.setTitle(context.getString(R.string.clear_cache_title));
        notificationData.setText(message);
        final Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK lets a non-activity context start SplashActivity, and CLEAR_TASK removes the
        // task's existing activities first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationData.setIntent(intent);
        // Shares id 1002 with BlockCommand's notification.
        notificationData.setNotificationId(1002);
        notificationController.showNotification(notificationData);
    }
}
