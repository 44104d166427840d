package net.quaritor.securecontentlibrary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.quaritor.hub.R;

/**
 * Screen measures shared by the screens: tablet check, dp to pixel conversion, screen width, and
 * the POC overlay that screens add to their window.
 */
public final class UiCommons {

    private UiCommons() {
    }

    /**
     * Large and extra large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Rounds to the nearest pixel, so 300 dp at density 2.625 gives 788 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Width of the screen in pixels in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Lays the POC layout over the whole window of the activity. It is added to the decor view,
     * so a later setContentView does not remove it, and it is added only once per window. The
     * overlay takes no touches, so the screen below stays usable.
     */
    public static void showPocView(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (decorView.findViewById(R.id.poc_view) != null) {
            return;
        }
        View pocView = LayoutInflater.from(activity).inflate(R.layout.layout_poc, decorView, false);
        pocView.setId(R.id.poc_view);
        pocView.setClickable(false);
        pocView.setFocusable(false);
        decorView.addView(pocView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
