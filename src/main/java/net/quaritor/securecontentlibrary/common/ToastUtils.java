/*
 * Every public method ends in the private show(message, duration). The short variants pass
 * Toast.LENGTH_SHORT and showLongToast passes Toast.LENGTH_LONG, and the injected context and the
 * main-looper handler are the only state they share.
 */
package net.quaritor.securecontentlibrary.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.inject.Inject;

/**
 * Shows toasts from any thread; a call off the main thread is posted to the main looper.
 */
public class ToastUtils {

    private final Context context;
    /**
     * Bound to the main looper by name, so it works even when this object is built on a thread
     * that has no looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Inject
    public ToastUtils(final Context context) {
        this.context = context;
    }

    /**
     * Short toast.
     */
    public void showToast(final String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    /**
     * Long toast.
     */
    public void showLongToast(final String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public void showMessageToast(final String message) {
        showToast(message);
    }

    public void showMessage(final String message) {
        showToast(message);
    }

    public void show(final String message) {
        showToast(message);
    }

    private void show(final String message, final int duration) {
        // Comparing loopers tells whether the caller is on the main thread: there the toast is
        // shown at once; elsewhere the same call is queued and shown later, and the caller does
        // not wait for it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
