package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * Text view that shows the favorite groups of a file or folder as one comma separated line, for
 * example "Work,Q1". Screens that only set text on it treat it as a plain TextView.
 */
public class FavoriteLabel extends TextView {

    public FavoriteLabel(Context context) {
        super(context);
    }

    public FavoriteLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the given group names; an empty or null list clears the label, so a reused view does
     * not keep the groups of the content it showed before.
     */
    public void setLabels(List<String> labels) {
        if (labels == null || labels.isEmpty()) {
            setText("");
        } else {
            setText(TextUtils.join(",", labels));
        }
    }
}
