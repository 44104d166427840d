/*
 * The agent stand-in's commands and events (see AgentStandIn), sent through the entries the real
 * agent uses. A command binds the app's command service, the one the app's manifest declares for
 * ContentLibraryConstants.CONTENT_LIBRARY_SERVICE_ACTION, and sends it COMMAND_KEY and DATA_KEY
 * over its Messenger; the answer is the CommandResult. Robolectric does not start services on
 * bindService, so the stand-in creates the declared service and hands its binder to bindService,
 * as the system does. An event is a broadcast to the app's package with
 * MCAgentEventReceiver.ACTION_AGENT_EVENT and the event's name.
 */
package stubs.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.mccommunication.McCommandService;
import net.quaritor.securecontentlibrary.mccommunication.mccommands.CommandResult;
import net.quaritor.securecontentlibrary.receivers.MCAgentEventReceiver;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public final class AgentCommands {

    public static final String EVENT_NAME_EXTRA = "eventName";
    private static final long WAIT_MILLIS = 60000;

    private AgentCommands() {
    }

    /**
     * Sends the command with its data (may be null) and returns the app's answer.
     */
    public static CommandResult command(Application application, String command, String data) throws InterruptedException {
        Intent intent = new Intent(ContentLibraryConstants.CONTENT_LIBRARY_SERVICE_ACTION).setPackage(application.getPackageName());
        ResolveInfo resolved = application.getPackageManager().resolveService(intent, 0);
        if (resolved == null) {
            throw new IllegalStateException("the app declares no service for " + intent);
        }
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass(resolved.serviceInfo.name), intent).create();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name), controller.get().onBind(intent));

        BlockingQueue<Messenger> connected = new LinkedBlockingQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                connected.add(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        HandlerThread replyThread = new HandlerThread("AgentCommands");
        replyThread.start();
        BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
        Messenger replyTo = new Messenger(new Handler(replyThread.getLooper(), reply -> replies.add(Message.obtain(reply))));
        try {
            application.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            Messenger service = await(connected);

            Message message = Message.obtain(null, McCommandService.MSG_EXECUTE_COMMAND);
            Bundle bundle = new Bundle();
            bundle.putString(ContentLibraryConstants.COMMAND_KEY, command);
            bundle.putString(ContentLibraryConstants.DATA_KEY, data);
            message.setData(bundle);
            message.replyTo = replyTo;
            service.send(message);

            Message answer = await(replies);
            for (CommandResult result : CommandResult.values()) {
                if (result.toInt() == answer.arg1) {
                    return result;
                }
            }
            throw new IllegalStateException("unknown command result " + answer.arg1);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            application.unbindService(connection);
            controller.destroy();
            replyThread.quitSafely();
        }
    }

    /**
     * Broadcasts the event ("deviceAdministratorDisabled", "agent_wipe") to the app and lets its
     * receiver run.
     */
    public static void event(Application application, String eventName) {
        Intent intent = new Intent(MCAgentEventReceiver.ACTION_AGENT_EVENT)
                .setPackage(application.getPackageName())
                .putExtra(EVENT_NAME_EXTRA, eventName);
        application.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<? extends Service> serviceClass(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the next item, running the main looper (where bindService delivers the connection and
     * the app posts its work) while waiting.
     */
    private static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T item = queue.poll(20, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new IllegalStateException("no answer from the app");
    }
}
