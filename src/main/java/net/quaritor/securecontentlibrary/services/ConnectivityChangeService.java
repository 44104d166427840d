package net.quaritor.securecontentlibrary.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.managers.DownloadManager;

/**
 * Watches the network while the app runs, from the splash screen until logout stops it. The
 * connectivity broadcast reaches only receivers registered at runtime, so this service holds one
 * for the whole session, logs each change of the connection and, once connected, lets the
 * downloads that waited for the network go on.
 */
public class ConnectivityChangeService extends Service {

    private BroadcastReceiver connectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        final NetworkUtils networkUtils = AppBootstrapper.getInstance().getInjector().getInstance(NetworkUtils.class);
        final DownloadManager downloadManager = AppBootstrapper.getInstance().getInjector().getInstance(DownloadManager.class);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Logger.info("[ConnectivityChangeService][onReceive] connected: " + networkUtils.isConnected()
                        + ", wifi: " + networkUtils.isWifi() + ", cellular: " + networkUtils.isCellular()
                        + ", roaming: " + networkUtils.isRoaming(), true);
                // Downloads that waited for the network go on; a partly downloaded file resumes
                // from the bytes already on the device.
                if (networkUtils.isConnected()) {
                    downloadManager.resumeDownloadsOnNetworkChange();
                }
            }
        };
        ContextCompat.registerReceiver(this, connectivityReceiver,
                new IntentFilter(ContentLibraryConstants.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_EXPORTED);
        Logger.info("[ConnectivityChangeService][onCreate] watching connectivity", true);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Kept running, so the receiver stays registered until the service is stopped.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        Logger.info("[ConnectivityChangeService][onDestroy] stopped watching connectivity", true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
