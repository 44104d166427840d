package net.quaritor.securecontentlibrary.activities;

import androidx.fragment.app.FragmentActivity;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.managers.InactivityManager;

/**
 * Base of the app's screens. Screens use the framework action bar; back navigation goes through
 * the activity's back dispatcher. Any touch or key restarts the session inactivity timeout.
 */
public class BaseActivity extends FragmentActivity {

    /* Filled when the subclass injects its members in onCreate. */
    @Inject
    private InactivityManager inactivityManager;

    @Override
    public void onUserInteraction() {
        // The inactivity timeout restarts on every touch or key event before normal handling.
        restartSessionTimerOnUserInteraction();
        super.onUserInteraction();
    }

    protected void restartSessionTimerOnUserInteraction() {
        if (inactivityManager != null) {
            inactivityManager.restartTimeout();
        }
    }
}
