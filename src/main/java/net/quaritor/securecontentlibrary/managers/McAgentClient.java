package net.quaritor.securecontentlibrary.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Client of the device-management agent's service for file event records. The service is bound
 * the same way as by ContentLibraryServiceManager: an explicit Intent
 * (ContentLibraryConstants.CONTENT_LIBRARY_SERVICE_ACTION in the package
 * McPackageNames.MOBICONTROL_PACKAGE) whose binder is an android.os.Messenger.
 * <p>
 * Protocol (the request carries replyTo, the client's Messenger):
 * <ul>
 * <li>{@link #MSG_SEND_RECORDS}: arg1 is the request id, data {@link #KEY_RECORDS} (String, the
 * encrypted JSON array of records).</li>
 * </ul>
 * The service answers with the request id in arg1:
 * <ul>
 * <li>{@link #MSG_RECORDS_RECEIVED}: the agent took the records.</li>
 * <li>{@link #MSG_RECORDS_REJECTED}: the agent did not take them.</li>
 * </ul>
 * Replies are handled on the client's own thread, so a caller waiting for one does not depend on
 * the main thread. One send runs at a time.
 */
@Singleton
public class McAgentClient {

    public static final int MSG_SEND_RECORDS = 20;
    public static final int MSG_RECORDS_RECEIVED = 21;
    public static final int MSG_RECORDS_REJECTED = 22;

    public static final String KEY_RECORDS = "records";

    /**
     * How long a send waits for the connection and then for the agent's answer.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 10;
    private static final long REPLY_TIMEOUT_SECONDS = 30;

    private final Messenger replyMessenger;
    private final AgentServiceConnection serviceConnection;
    private final Object lock = new Object();

    private Messenger serviceMessenger;
    private boolean binding;
    private int requestId;
    /**
     * The answer to the running request: null while waiting.
     */
    private Boolean answer;

    @Inject
    public McAgentClient(final Context context) {
        final HandlerThread replyThread = new HandlerThread("McAgentClient");
        replyThread.start();
        this.replyMessenger = new Messenger(new Handler(replyThread.getLooper(), this::handleReply));
        this.serviceConnection = new AgentServiceConnection(context, "McAgentClient", this::onConnected, this::onDisconnected);
    }

    /**
     * Binds the agent's service; the connection comes later. Returns false when the service
     * cannot be bound.
     */
    public boolean connect() {
        synchronized (lock) {
            if (binding) {
                return true;
            }
            binding = serviceConnection.bind("connect", "agent service not available");
            return binding;
        }
    }

    /**
     * Sends the encrypted records to the agent and waits for its answer. Returns true only when the
     * agent took them; false when the agent cannot be reached, rejects them or does not answer in
     * time. Must not be called on the main thread, which delivers the connection.
     *
     * @throws RemoteException when the agent's service is gone
     */
    public boolean sendRecords(final String bundle) throws RemoteException {
        synchronized (lock) {
            if (!awaitConnection()) {
                Logger.error("[McAgentClient][sendRecords] : agent service not connected");
                return false;
            }
            final Message message = Message.obtain(null, MSG_SEND_RECORDS);
            final Bundle data = new Bundle();
            data.putString(KEY_RECORDS, bundle);
            message.setData(data);
            message.arg1 = ++requestId;
            message.replyTo = replyMessenger;
            answer = null;
            serviceMessenger.send(message);

            waitWhile(REPLY_TIMEOUT_SECONDS, () -> answer == null && serviceMessenger != null);
            final boolean taken = Boolean.TRUE.equals(answer);
            if (answer == null) {
                Logger.error("[McAgentClient][sendRecords] : no answer from the agent for request " + requestId);
            }
            answer = null;
            return taken;
        }
    }

    /**
     * Called holding the lock; binds when needed and waits for the connection.
     */
    private boolean awaitConnection() {
        if (serviceMessenger != null) {
            return true;
        }
        if (!connect()) {
            return false;
        }
        waitWhile(CONNECT_TIMEOUT_SECONDS, () -> serviceMessenger == null && binding);
        return serviceMessenger != null;
    }

    /**
     * Called holding the lock; waits on it while the condition holds, at most the given seconds.
     */
    private void waitWhile(final long seconds, final BooleanSupplier condition) {
        final long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        try {
            while (condition.getAsBoolean()) {
                final long left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
                if (left <= 0) {
                    break;
                }
                lock.wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void onConnected(final IBinder service) {
        if (service == null) {
            onDisconnected(true);
            return;
        }
        synchronized (lock) {
            serviceMessenger = new Messenger(service);
            lock.notifyAll();
        }
    }

    /**
     * A dead binding is released so that the next send binds again; after a plain disconnect the
     * system reconnects by itself. A waiting send ends without an answer.
     */
    private void onDisconnected(final boolean bindingDead) {
        synchronized (lock) {
            serviceMessenger = null;
            if (bindingDead && binding) {
                binding = false;
                serviceConnection.unbind();
            }
            lock.notifyAll();
        }
    }

    private boolean handleReply(final Message message) {
        synchronized (lock) {
            if (message.arg1 != requestId) {
                Logger.debug("[McAgentClient][handleReply] : ignoring reply " + message.what + " for request " + message.arg1);
                return true;
            }
            switch (message.what) {
                case MSG_RECORDS_RECEIVED:
                    answer = Boolean.TRUE;
                    break;
                case MSG_RECORDS_REJECTED:
                    Logger.warn("[McAgentClient][handleReply] : records rejected by the agent");
                    answer = Boolean.FALSE;
                    break;
                default:
                    Logger.warn("[McAgentClient][handleReply] : unknown reply " + message.what);
                    return true;
            }
            lock.notifyAll();
        }
        return true;
    }
}
