package net.quaritor.securecontentlibrary.mccommunication;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.common.base.Optional;

import app.config.McCommandExecutor;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.mccommunication.mccommands.CommandResult;

/**
 * The app's entry for the device-management agent's commands. The agent binds it with an explicit
 * Intent (ContentLibraryConstants.CONTENT_LIBRARY_SERVICE_ACTION in the app's package); its binder
 * is an android.os.Messenger, as on the agent's own service (see ContentLibraryServiceManager).
 * <p>
 * Protocol:
 * <ul>
 * <li>{@link #MSG_EXECUTE_COMMAND}: data ContentLibraryConstants.COMMAND_KEY (String, the command
 * name: "block", "unblock", "clearcache", "loadconfigurations") and optionally
 * ContentLibraryConstants.DATA_KEY (String, the command's arguments); replyTo for the answer.</li>
 * </ul>
 * Commands run one at a time, in the order they arrive, on the service's own thread, through
 * McCommandExecutor. The answer {@link #MSG_COMMAND_RESULT} carries the CommandResult code
 * (CommandResult.toInt()) in arg1 and the command name under COMMAND_KEY; a command the app does
 * not know answers NOT_SUPPORTED, a command that fails answers FAILED.
 */
public class McCommandService extends Service {

    public static final int MSG_EXECUTE_COMMAND = 30;
    public static final int MSG_COMMAND_RESULT = 31;

    private HandlerThread commandThread;
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        commandThread = new HandlerThread("McCommandService");
        commandThread.start();
        messenger = new Messenger(new Handler(commandThread.getLooper(), this::handleMessage));
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Logger.info("[McCommandService][onBind] : " + intent);
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        commandThread.quitSafely();
        super.onDestroy();
    }

    private boolean handleMessage(final Message message) {
        if (message.what != MSG_EXECUTE_COMMAND) {
            Logger.warn("[McCommandService][handleMessage] : unknown message " + message.what);
            return true;
        }
        final String command = message.getData().getString(ContentLibraryConstants.COMMAND_KEY);
        final String data = message.getData().getString(ContentLibraryConstants.DATA_KEY);
        final CommandResult result = execute(command, data);
        Logger.info("[McCommandService][handleMessage] : command " + command + " result " + result);
        if (message.replyTo != null) {
            final Message reply = Message.obtain(null, MSG_COMMAND_RESULT, result.toInt(), 0);
            final Bundle replyData = new Bundle();
            replyData.putString(ContentLibraryConstants.COMMAND_KEY, command);
            reply.setData(replyData);
            try {
                message.replyTo.send(reply);
            } catch (RemoteException e) {
                Logger.error("[McCommandService][handleMessage] : result not delivered: ", e);
            }
        }
        return true;
    }

    /**
     * The executor is taken from the injector for each command: a command that logs the user out
     * replaces the injector, and the next command must act on the new singletons.
     */
    private CommandResult execute(final String command, final String data) {
        try {
            final McCommandExecutor executor =
                    AppBootstrapper.getInstance().getInjector().getInstance(McCommandExecutor.class);
            return executor.execute(command, Optional.fromNullable(data));
        } catch (RuntimeException e) {
            Logger.error("[McCommandService][execute] : command " + command + " failed: ", e);
            return CommandResult.FAILED;
        }
    }
}
