package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * The type Splash activity binding.
 */
public final class SplashActivityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * The App version.
     */
    @NonNull
    public final TextView appVersion;
    /**
     * The Progress bar.
     */
    @NonNull
    public final ProgressBar progressBar;
    /**
     * The Scl image.
     */
    @NonNull
    public final ImageView sclImage;

    /**
     * Only bind calls this, after the three required views were found.
     */
    private SplashActivityBinding(@NonNull LinearLayout rootLayout, @NonNull TextView appVersion,
            @NonNull ProgressBar progressBar, @NonNull ImageView sclImage) {
        this.rootLayout = rootLayout;
        this.appVersion = appVersion;
        this.progressBar = progressBar;
        this.sclImage = sclImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflate splash activity binding.
     *
     * @param inflater the inflater
     * @return the splash activity binding
     */
    @NonNull
    public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate splash activity binding.
     *
     * @param inflater the inflater
     * @param parent the parent
     * @param attachToParent the attach to parent
     * @return the splash activity binding
     */
    @NonNull
    public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches. When attachToParent is true, the view is added once below,
        // and parent must then be non-null.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind splash activity binding.
     *
     * @param rootView the root view
     * @return the splash activity binding
     */
    @NonNull
    public static SplashActivityBinding bind(@NonNull View rootView) {
        // id always holds the current lookup, so the error path names the first missing view. For
        // example, with appVersion present and progress_splash absent, it reports progress_splash.
        int id;
        missingId:
        {
            id = R.id.appVersion;
            TextView appVersion = ViewBindings.findChildViewById(rootView, id);
            if (appVersion == null) {
                break missingId;
            }

            id = R.id.progress_splash;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.scl_image;
            ImageView sclImage = ViewBindings.findChildViewById(rootView, id);
            if (sclImage == null) {
                break missingId;
            }

            // The splash root must be a LinearLayout; otherwise the cast throws
            // ClassCastException.
            return new SplashActivityBinding((LinearLayout) rootView, appVersion, progressBar,
                    sclImage);
        }
        // Missing views end in NullPointerException carrying the resource name, never in a null
        // result.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
