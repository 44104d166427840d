package net.quaritor.securecontentlibrary.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.ProgressListener;

/**
 * Client of the device-management agent's content library API service, which serves the files of
 * repositories of type CONTENT_LIBRARY. The service is bound with an explicit Intent
 * (ContentLibraryConstants.CONTENT_LIBRARY_SERVICE_ACTION in the package
 * McPackageNames.MOBICONTROL_PACKAGE); its binder is an android.os.Messenger. One download runs at a
 * time.
 * <p>
 * Protocol (every request carries replyTo, the client's Messenger):
 * <ul>
 * <li>{@link #MSG_DOWNLOAD_REQUEST}: data {@link #KEY_MAPPING_URI} (String, the file's mapping uri)
 * and {@link #KEY_OFFSET} (long, the bytes the app already holds); the service fetches the file from
 * that offset. It may also carry {@link #KEY_FILE}, the app's download file as a
 * ParcelFileDescriptor opened for writing in append mode, into which the service writes the bytes
 * from the offset on before it replies FINISHED.</li>
 * <li>{@link #MSG_DOWNLOAD_CANCEL}: data {@link #KEY_MAPPING_URI}; the service stops that download
 * and sends no more replies for it.</li>
 * </ul>
 * Replies carry {@link #KEY_MAPPING_URI} of their request; replies for another file than the running
 * download are ignored:
 * <ul>
 * <li>{@link #MSG_DOWNLOAD_STARTED}: the download started.</li>
 * <li>{@link #MSG_DOWNLOAD_PROGRESS}: arg1 is the percentage done (0-100).</li>
 * <li>{@link #MSG_DOWNLOAD_FINISHED}: the file is complete.</li>
 * <li>{@link #MSG_DOWNLOAD_FAILED}: the download stopped; data may hold {@link #KEY_ERROR}
 * (String).</li>
 * </ul>
 * The callback hears onStarted, onProgress and onFinished; a failure, or the service going away
 * during a download, also ends with onFinished, so the caller checks the file it holds.
 */
@Singleton
public class ContentLibraryServiceManager {

    public static final int MSG_DOWNLOAD_REQUEST = 1;
    public static final int MSG_DOWNLOAD_CANCEL = 2;
    public static final int MSG_DOWNLOAD_STARTED = 10;
    public static final int MSG_DOWNLOAD_PROGRESS = 11;
    public static final int MSG_DOWNLOAD_FINISHED = 12;
    public static final int MSG_DOWNLOAD_FAILED = 13;

    public static final String KEY_MAPPING_URI = "mappingUri";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_ERROR = "error";
    public static final String KEY_FILE = "file";

    private final Messenger replyMessenger;
    private final AgentServiceConnection serviceConnection;
    /**
     * Authentications waiting for the service connection.
     */
    private final List<AuthenticationManager> pendingAuthentications = new ArrayList<>();

    private Messenger serviceMessenger;
    private boolean binding;
    private String downloadUri;
    private ProgressListener downloadCallback;
    /**
     * A download request made before the service was connected; sent once it is.
     */
    private Message pendingRequest;

    @Inject
    public ContentLibraryServiceManager(final Context context) {
        this.replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleReply));
        this.serviceConnection = new AgentServiceConnection(context, "ContentLibraryServiceManager",
                service -> onConnected(new Messenger(service)), this::onDisconnected);
    }

    /**
     * Connects to the agent's service, then lets the authentication manager authenticate the
     * repository set on it. If the service cannot be bound, authentication goes on all the same.
     */
    public void authenticate(final AuthenticationManager authenticationManager, final Repository repository) {
        Logger.info("[ContentLibraryServiceManager][authenticate] : repository " + repository.getId());
        synchronized (this) {
            if (serviceMessenger == null) {
                pendingAuthentications.add(authenticationManager);
                if (bind()) {
                    return;
                }
                pendingAuthentications.remove(authenticationManager);
            }
        }
        authenticationManager.authenticateNonCloud();
    }

    /**
     * Asks the service to download the file with this mapping uri from fileSize bytes on; progress
     * goes to callback. Returns false when the service cannot be reached.
     */
    public synchronized boolean requestDownload(final String fileName, final long fileSize, final ProgressListener callback) {
        return requestDownload(fileName, fileSize, null, callback);
    }

    /**
     * Asks the service to write the file with this mapping uri into target, from the bytes target
     * already holds on; progress goes to callback. Returns false when the service cannot be
     * reached or target cannot be opened.
     */
    public synchronized boolean requestDownload(final String mappingUri, final File target, final ProgressListener callback) {
        final ParcelFileDescriptor descriptor;
        try {
            descriptor = ParcelFileDescriptor.open(target,
                    ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND);
        } catch (IOException e) {
            Logger.error("[ContentLibraryServiceManager][requestDownload] : unable to open " + target, e);
            return false;
        }
        return requestDownload(mappingUri, target.length(), descriptor, callback);
    }

    private boolean requestDownload(final String fileName, final long fileSize, final ParcelFileDescriptor file,
                                    final ProgressListener callback) {
        Logger.info("[ContentLibraryServiceManager][requestDownload] : " + fileName + " offset: " + fileSize);
        final Message message = Message.obtain(null, MSG_DOWNLOAD_REQUEST);
        final Bundle data = new Bundle();
        data.putString(KEY_MAPPING_URI, fileName);
        data.putLong(KEY_OFFSET, fileSize);
        if (file != null) {
            data.putParcelable(KEY_FILE, file);
        }
        message.setData(data);
        message.replyTo = replyMessenger;

        if (pendingRequest != null) {
            closeFile(pendingRequest);
            pendingRequest = null;
            final ProgressListener earlier = failDownload("request replaced");
            if (earlier != null) {
                earlier.onFinished();
            }
        }
        downloadUri = fileName;
        downloadCallback = callback;
        if (serviceMessenger == null) {
            pendingRequest = message;
            if (!bind()) {
                pendingRequest = null;
                closeFile(message);
                clearDownload();
                return false;
            }
            return true;
        }
        if (!send(message)) {
            clearDownload();
            return false;
        }
        return true;
    }

    /**
     * Cancels the running download; its callback hears nothing more.
     */
    public synchronized void cancelDownload() {
        if (downloadUri == null) {
            return;
        }
        Logger.info("[ContentLibraryServiceManager][cancelDownload] : " + downloadUri);
        if (pendingRequest != null) {
            closeFile(pendingRequest);
            pendingRequest = null;
        } else if (serviceMessenger != null) {
            final Message message = Message.obtain(null, MSG_DOWNLOAD_CANCEL);
            final Bundle data = new Bundle();
            data.putString(KEY_MAPPING_URI, downloadUri);
            message.setData(data);
            message.replyTo = replyMessenger;
            send(message);
        }
        clearDownload();
    }

    private boolean bind() {
        if (binding) {
            return true;
        }
        binding = serviceConnection.bind("bind", "content library service not available");
        return binding;
    }

    private void onConnected(final Messenger messenger) {
        final List<AuthenticationManager> authentications;
        ProgressListener failed = null;
        synchronized (this) {
            serviceMessenger = messenger;
            if (pendingRequest != null) {
                final Message request = pendingRequest;
                pendingRequest = null;
                if (!send(request)) {
                    failed = failDownload("request not delivered");
                }
            }
            authentications = new ArrayList<>(pendingAuthentications);
            pendingAuthentications.clear();
        }
        if (failed != null) {
            failed.onFinished();
        }
        for (AuthenticationManager authenticationManager : authentications) {
            authenticationManager.authenticateNonCloud();
        }
    }

    /**
     * A dead binding is released so that the next call binds again, and waiting authentications go
     * on; after a plain disconnect the system reconnects by itself.
     */
    private void onDisconnected(final boolean bindingDead) {
        final List<AuthenticationManager> authentications = new ArrayList<>();
        ProgressListener failed = null;
        synchronized (this) {
            serviceMessenger = null;
            if (pendingRequest != null) {
                closeFile(pendingRequest);
                pendingRequest = null;
            }
            if (downloadUri != null) {
                failed = failDownload("service disconnected");
            }
            if (bindingDead && binding) {
                binding = false;
                serviceConnection.unbind();
                authentications.addAll(pendingAuthentications);
                pendingAuthentications.clear();
            }
        }
        if (failed != null) {
            failed.onFinished();
        }
        for (AuthenticationManager authenticationManager : authentications) {
            authenticationManager.authenticateNonCloud();
        }
    }

    /**
     * Sends the message; the app's copy of a download file it carries is closed then.
     */
    private boolean send(final Message message) {
        try {
            serviceMessenger.send(message);
            return true;
        } catch (RemoteException e) {
            Logger.error("[ContentLibraryServiceManager][send] : RemoteException: ", e);
            return false;
        } finally {
            closeFile(message);
        }
    }

    /**
     * The service holds its own copy of the download file once the request is sent, so the app's
     * descriptor is closed after sending, or when the request is dropped.
     */
    private static void closeFile(final Message message) {
        final ParcelFileDescriptor file = message.getData().getParcelable(KEY_FILE);
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                Logger.error("[ContentLibraryServiceManager][closeFile] : IOException: ", e);
            }
        }
    }

    private boolean handleReply(final Message message) {
        final ProgressListener callback;
        synchronized (this) {
            final String mappingUri = message.getData().getString(KEY_MAPPING_URI);
            if (downloadUri == null || !downloadUri.equals(mappingUri)) {
                Logger.debug("[ContentLibraryServiceManager][handleReply] : ignoring reply " + message.what + " for " + mappingUri);
                return true;
            }
            callback = downloadCallback;
            if (message.what == MSG_DOWNLOAD_FINISHED) {
                clearDownload();
            } else if (message.what == MSG_DOWNLOAD_FAILED) {
                Logger.error("[ContentLibraryServiceManager][handleReply] : download failed: " + mappingUri
                        + " " + message.getData().getString(KEY_ERROR));
                clearDownload();
            }
        }
        if (callback == null) {
            return true;
        }
        switch (message.what) {
            case MSG_DOWNLOAD_STARTED:
                callback.onStarted();
                break;
            case MSG_DOWNLOAD_PROGRESS:
                callback.onProgress(message.arg1);
                break;
            case MSG_DOWNLOAD_FINISHED:
            case MSG_DOWNLOAD_FAILED:
                callback.onFinished();
                break;
            default:
                Logger.warn("[ContentLibraryServiceManager][handleReply] : unknown reply " + message.what);
                break;
        }
        return true;
    }

    /**
     * Ends the running download and returns its callback, which the caller tells outside the lock.
     */
    private ProgressListener failDownload(final String reason) {
        Logger.error("[ContentLibraryServiceManager][failDownload] : " + downloadUri + " " + reason);
        final ProgressListener callback = downloadCallback;
        clearDownload();
        return callback;
    }

    private void clearDownload() {
        downloadUri = null;
        downloadCallback = null;
    }
}
