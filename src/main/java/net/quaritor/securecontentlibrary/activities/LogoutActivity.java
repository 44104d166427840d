package net.quaritor.securecontentlibrary.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.binding.LogoutActivityBinding;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

/**
 * Shown while a logout runs (LogoutModule starts it). Once the logout has completed, the app
 * starts again at the splash screen, which leads to the login; a logout that happened while the
 * app was in the background only closes this screen.
 */
public class LogoutActivity extends Activity {

    private boolean isAppInBackground;

    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLogoutCompleted()) {
                onLogoutCompleted();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogoutActivityBinding binding = LogoutActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        isAppInBackground = getIntent().getBooleanExtra(ContentLibraryConstants.PreferenceKeys.APP_IN_BACKGROUND, false);
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                new IntentFilter(ContentLibraryConstants.BroadcastActions.LOGOUT_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logout usually completes before this screen is shown.
        if (isLogoutCompleted()) {
            onLogoutCompleted();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * The injector is replaced at the end of a logout, so the preferences are taken from the
     * current one.
     */
    private AppStoredPreferences getPreferences() {
        return AppBootstrapper.getInstance().getInjector().getInstance(AppStoredPreferences.class);
    }

    private boolean isLogoutCompleted() {
        return getPreferences().isLogoutCompleted();
    }

    private void onLogoutCompleted() {
        if (isFinishing()) {
            return;
        }
        Logger.info("[LogoutActivity][onLogoutCompleted] logout completed, app in background: " + isAppInBackground, true);
        getPreferences().clearLogoutCompleted();
        if (!isAppInBackground) {
            Intent splashIntent = new Intent(this, SplashActivity.class);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(splashIntent);
        }
        finish();
    }
}
