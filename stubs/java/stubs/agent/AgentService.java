/*
 * The agent stand-in's service (see AgentStandIn), the one the app binds with an explicit Intent:
 * ContentLibraryConstants.CONTENT_LIBRARY_SERVICE_ACTION in the agent's package, with an
 * android.os.Messenger as binder. It takes the app's file event records (McAgentClient's
 * MSG_SEND_RECORDS), keeps each bundle as received and answers MSG_RECORDS_RECEIVED; other
 * requests are not served. install() creates it and hands its binder to the app's bindService, as
 * the system does for the real agent.
 */
package stubs.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.managers.McAgentClient;

import org.robolectric.Robolectric;

public class AgentService extends Service {

    private final List<String> recordBundles = new ArrayList<>();
    private HandlerThread thread;
    private Messenger messenger;

    /**
     * Creates the service and lets the app's bindService on the agent's intent reach it.
     */
    public static AgentService install(Application application) {
        AgentService service = Robolectric.buildService(AgentService.class).create().get();
        Intent intent = new Intent(ContentLibraryConstants.CONTENT_LIBRARY_SERVICE_ACTION).setPackage(AgentStandIn.PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(AgentStandIn.PACKAGE, AgentService.class.getName()), service.onBind(intent));
        return service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("AgentService");
        thread.start();
        messenger = new Messenger(new Handler(thread.getLooper(), this::handleMessage));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        thread.quitSafely();
        super.onDestroy();
    }

    /** The encrypted record bundles received so far, in order. */
    public synchronized List<String> getRecordBundles() {
        return new ArrayList<>(recordBundles);
    }

    private boolean handleMessage(Message message) {
        if (message.what != McAgentClient.MSG_SEND_RECORDS) {
            return true;
        }
        synchronized (this) {
            recordBundles.add(message.getData().getString(McAgentClient.KEY_RECORDS));
        }
        if (message.replyTo != null) {
            try {
                message.replyTo.send(Message.obtain(null, McAgentClient.MSG_RECORDS_RECEIVED, message.arg1, 0));
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }
}
