package net.quaritor.securecontentlibrary.repository;

import android.app.Activity;

/**
 * The login screen of a repository service and the request code it is started with, so that its
 * result comes back to the caller's onActivityResult under that code.
 *
 * @param <T> the activity type of the login screen
 */
public class LoginIntentInfo<T extends Activity> {

    private final Class<? extends T> activityClass;
    private final int requestCode;

    public LoginIntentInfo(final Class<? extends T> activityClass, final int requestCode) {
        this.activityClass = activityClass;
        this.requestCode = requestCode;
    }

    public Class<? extends T> activityClass() {
        return activityClass;
    }

    public int requestCode() {
        return requestCode;
    }
}
