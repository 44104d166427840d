/*
 * Handles the block command: it shows a notification that reopens the app at its splash screen,
 * records the revoked access as an event and as logout events, and then asks the authentication
 * manager to perform a single block-user action. The three steps run in that order on the calling
 * thread. execute ignores its argument and returns SUCCESS whenever none of the calls throws.
 */
package net.quaritor.securecontentlibrary.mccommunication.mccommands;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.SplashActivity;
import net.quaritor.securecontentlibrary.common.ApplicationState;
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
 * The command will block user and request action from container to perform block
 */
public class BlockCommand implements Command {

    public static final String COMMAND_NAME = "block";
    private final Context context;
    private final EventLogger eventLogger;
    private final ApplicationState appState;
    private final FileFetchNotifier notificationController;
    private final AuthenticationManager authenticationManager;
    private final LogoutEventLogger logoutEventLogger;

    /**
     * Constructed by Guice, which supplies every collaborator; the constructor only stores them.
     */
    @Inject
    BlockCommand(final Context context, final EventLogger eventLogger, final ApplicationState appState,
                 final FileFetchNotifier notificationController,
                 final AuthenticationManager authenticationManager, final LogoutEventLogger logoutEventLogger) {
        this.context = context;
        this.eventLogger = eventLogger;
        this.appState = appState;
        this.notificationController = notificationController;
        this.authenticationManager = authenticationManager;
        this.logoutEventLogger = logoutEventLogger;
    }

    @Override
    public CommandResult execute(final Optional<String> commandArguments) {
        Logger.info("[BlockCommand][execute] executing command");
        Logger.info("[BlockCommand][execute] user's access has been revoked");

        // The notification and the event logging come first, so both have happened before the
        // block action is handed to the authentication manager.
        sendBlockNotification();
        notifyAccessRevoked();
        blockUser();

        // No step reports a failure back here, so the result is SUCCESS unless one of the calls
        // throws.
        return CommandResult.SUCCESS;
    }

    private void blockUser() {
        // A fresh list holding only BLOCK_USER; the authentication manager receives the whole list
        // and acts on it.
        final ContentActionList actionList = new ContentActionList();
        actionList.addAction(ContentAction2.BLOCK_USER);
        authenticationManager.performActions(actionList);
    }

    private void notifyAccessRevoked() {
        // The event text comes from resources, and the two SaveMode flags ask for it to be saved
        // in the database and marked SEND_TO_MC.
        eventLogger.logInfo(context.getResources().getString(R.string.event_anon_access_revoked), SaveMode.SAVE_IN_DB, SaveMode.SEND_TO_MC);
        // Passes false, where ClearCacheCommand passes true to the same call.
        logoutEventLogger.logLogoutEvents(false);
    }

    private void sendBlockNotification() {
        final NotificationData notificationData = new NotificationData();
        final String message = context.getString(R.string.block_command_message);
        notificationData.setIconId(R.drawable.hub_notification);
        notificationData.setTicker(message);
        notificationData.setVibrate(true);
        notificationData.setAutoCancel(true);
        notificationData.setPersistent(false);
        notificationData.setOngoing(true);
        notificationData.setTitle(context.getString(R.string.block_command_title));
        notificationData.setText(message);
        // Tapping opens SplashActivity. NEW_TASK lets a non-activity context start it, and
        // CLEAR_TASK removes the activities already in that task, so the app starts again from the
        // splash screen.
        final Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The MAIN action together with the LAUNCHER category makes the intent look like a launch
        // from the home screen.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationData.setIntent(intent);
        // Id 1002 is also used by ClearCacheCommand's notification, so the two notifications share
        // one id.
        notificationData.setNotificationId(1002);
        notificationController.showNotification(notificationData);
    }

}
