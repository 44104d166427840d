package net.quaritor.securecontentlibrary.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.quaritor.hub.R;

/**
 * The custom action bar of the screens with a title and a back icon (help and support, edited
 * files, transfers).
 */
final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /**
     * Shows the given action bar layout, with the given title, as the activity's only action bar
     * content; a tap on its back icon goes to backListener.
     */
    static void setUpActionBar(Activity activity, int layoutId, int titleId, View.OnClickListener backListener) {
        View customActionBarView = LayoutInflater.from(activity).inflate(layoutId, null);
        TextView title = (TextView) customActionBarView.findViewById(R.id.title_text);
        ImageView backButton = (ImageView) customActionBarView.findViewById(R.id.back_icon);
        title.setText(titleId);
        ActionBar actionBar = activity.getActionBar();
        actionBar.setCustomView(customActionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        backButton.setOnClickListener(backListener);
    }
}
