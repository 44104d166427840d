/*
 * The agent stand-in's service (see AgentStandIn), the one the app binds with an explicit Intent:
 * ContentLibraryConstants.CONTENT_LIBRARY_SERVICE_ACTION in the agent's package, with an
 * android.os.Messenger as binder. It takes the app's file event records (McAgentClient's
 * MSG_SEND_RECORDS), keeps each bundle as received and answers MSG_RECORDS_RECEIVED. Given a
 * folder (serveContentLibrary), it serves the content library's files, keyed by their mapping uri
 * below that folder (ContentLibraryServiceManager's protocol): MSG_DOWNLOAD_REQUEST writes the
 * file from the offset on into the descriptor the request carries, half at a time, with the
 * replies STARTED, PROGRESS and FINISHED (FAILED for an unknown file); MSG_DOWNLOAD_CANCEL stops
 * it before its second half. A descriptor that a message carries is duplicated as it is sent, as
 * the binder does between processes, so the app may close its own. Other requests are not served.
 * install() creates it and hands its binder to the app's bindService, as the system does for the
 * real agent.
 */
package stubs.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.managers.ContentLibraryServiceManager;
import net.quaritor.securecontentlibrary.managers.McAgentClient;

import org.robolectric.Robolectric;

public class AgentService extends Service {

    private final List<String> recordBundles = new ArrayList<>();
    private HandlerThread thread;
    private Handler handler;
    private Messenger messenger;
    private volatile File contentLibrary;
    /** The mapping uri of the running download, null when none runs. */
    private String downloading;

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
        handler = new Handler(thread.getLooper(), this::handleMessage) {
            @Override
            public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                Message copy = Message.obtain(message);
                ParcelFileDescriptor file = copy.getData().getParcelable(ContentLibraryServiceManager.KEY_FILE);
                if (file != null) {
                    try {
                        copy.getData().putParcelable(ContentLibraryServiceManager.KEY_FILE, file.dup());
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                return super.sendMessageAtTime(copy, uptimeMillis);
            }
        };
        messenger = new Messenger(handler);
    }

    /** Serves the content library's files from the folder, by their mapping uri below it. */
    public AgentService serveContentLibrary(File folder) {
        contentLibrary = folder;
        return this;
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
        if (message.what == ContentLibraryServiceManager.MSG_DOWNLOAD_REQUEST) {
            serveDownload(message);
            return true;
        } else if (message.what == ContentLibraryServiceManager.MSG_DOWNLOAD_CANCEL) {
            downloading = null;
            return true;
        } else if (message.what != McAgentClient.MSG_SEND_RECORDS) {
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

    private void serveDownload(Message request) {
        Bundle data = request.getData();
        String mappingUri = data.getString(ContentLibraryServiceManager.KEY_MAPPING_URI);
        ParcelFileDescriptor target = data.getParcelable(ContentLibraryServiceManager.KEY_FILE);
        // The looper recycles the request once it is handled; the second half runs later.
        Messenger replyTo = request.replyTo;
        File source = contentLibrary == null ? null : new File(contentLibrary, mappingUri);
        if (source == null || !source.isFile() || target == null) {
            close(target);
            reply(replyTo, mappingUri, ContentLibraryServiceManager.MSG_DOWNLOAD_FAILED, 0, "unknown file " + mappingUri);
            return;
        }
        downloading = mappingUri;
        reply(replyTo, mappingUri, ContentLibraryServiceManager.MSG_DOWNLOAD_STARTED, 0, null);
        try {
            byte[] bytes = Files.readAllBytes(source.toPath());
            int from = (int) Math.min(data.getLong(ContentLibraryServiceManager.KEY_OFFSET), bytes.length);
            int half = from + (bytes.length - from) / 2;
            OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(target);
            out.write(bytes, from, half - from);
            out.flush();
            reply(replyTo, mappingUri, ContentLibraryServiceManager.MSG_DOWNLOAD_PROGRESS, bytes.length == 0 ? 100 : half * 100 / bytes.length, null);
            handler.post(() -> {
                try (OutputStream rest = out) {
                    if (!mappingUri.equals(downloading)) {
                        return;
                    }
                    rest.write(bytes, half, bytes.length - half);
                    downloading = null;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                reply(replyTo, mappingUri, ContentLibraryServiceManager.MSG_DOWNLOAD_FINISHED, 0, null);
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void reply(Messenger replyTo, String mappingUri, int what, int arg1, String error) {
        Message reply = Message.obtain(null, what, arg1, 0);
        reply.getData().putString(ContentLibraryServiceManager.KEY_MAPPING_URI, mappingUri);
        if (error != null) {
            reply.getData().putString(ContentLibraryServiceManager.KEY_ERROR, error);
        }
        try {
            replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(ParcelFileDescriptor file) {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
