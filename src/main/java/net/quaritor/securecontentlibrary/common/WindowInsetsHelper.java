package net.quaritor.securecontentlibrary.common;

import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a screen's content clear of the system bars and the display cutout when the window is
 * drawn edge to edge (Android 15 and later).
 */
public final class WindowInsetsHelper {

    private WindowInsetsHelper() {
    }

    /**
     * Pads the window's content view by the insets of the system bars and the cutout, whenever
     * the insets change.
     */
    public static void applyWindowInsets(final Window window) {
        View content = window.getDecorView().findViewById(android.R.id.content);
        if (content == null) {
            Logger.debug("[WindowInsetsHelper][applyWindowInsets] window has no content view");
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(content, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        ViewCompat.requestApplyInsets(content);
    }
}
