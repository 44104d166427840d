package net.quaritor.securecontentlibrary.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;

/**
 * Reads the state of the active network: connected, Wi-Fi, cellular, roaming.
 */
public class NetworkUtils {

    private final Context context;

    @Inject
    public NetworkUtils(final Context context) {
        this.context = context;
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    /**
     * True when an active network is connected.
     */
    public boolean isConnected() {
        NetworkInfo networkInfo = getActiveNetwork();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }

    public boolean isNetworkConnected() {
        return isConnected();
    }

    /**
     * True when the connected active network is Wi-Fi.
     */
    public boolean isWifi() {
        NetworkInfo networkInfo = getActiveNetwork();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isWifiConnected() {
        return isWifi();
    }

    /**
     * True when the connected active network is mobile data.
     */
    public boolean isCellular() {
        NetworkInfo networkInfo = getActiveNetwork();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isCellularConnected() {
        return isCellular();
    }

    /**
     * True when the active network is roaming.
     */
    public boolean isRoaming() {
        NetworkInfo networkInfo = getActiveNetwork();
        return networkInfo != null && networkInfo.isRoaming();
    }
}
