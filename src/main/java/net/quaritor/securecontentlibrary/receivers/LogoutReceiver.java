/*
 * Finishes the activity given at construction when a broadcast with the logout action arrives; a
 * broadcast with any other action leaves the screen open.
 */
package net.quaritor.securecontentlibrary.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Closes the screen it was registered for when the user is logged out.
 */
public class LogoutReceiver extends BroadcastReceiver {

    /**
     * Held strongly, so the receiver keeps the activity alive while it is registered.
     */
    private final Activity activity;

    public LogoutReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first, so a broadcast without an action is ignored rather than
        // throwing.
        if (ContentLibraryConstants.BroadcastActions.LOGOUT_ACTION.equals(intent.getAction())) {
            Logger.info("[LogoutReceiver][onReceive] closing " + activity.getClass().getSimpleName());
            activity.finish();
        }
    }
}
