package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * The type Favorite title detail binding.
 */
public final class FavoriteTitleDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * The Favorites.
     */
    @NonNull
    public final TextView favorites;

    private FavoriteTitleDetailBinding(@NonNull LinearLayout rootLayout,
            @NonNull TextView favorites) {
        this.rootLayout = rootLayout;
        this.favorites = favorites;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflate favorite title detail binding.
     *
     * @param inflater the inflater
     * @return the favorite title detail binding
     */
    @NonNull
    public static FavoriteTitleDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate favorite title detail binding.
     *
     * @param inflater the inflater
     * @param parent the parent
     * @param attachToParent the attach to parent
     * @return the favorite title detail binding
     */
    @NonNull
    public static FavoriteTitleDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout name is used as written; false keeps the inflater from attaching.
        View root = inflater.inflate(R.layout.fravorite_title_detail_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind favorite title detail binding.
     *
     * @param rootView the root view
     * @return the favorite title detail binding
     */
    @NonNull
    public static FavoriteTitleDetailBinding bind(@NonNull View rootView) {
        // With a single required view, no labelled block is needed; the check and the throw sit
        // inline.
        int id = R.id.favorites;
        TextView favorites = ViewBindings.findChildViewById(rootView, id);
        if (favorites == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a LinearLayout; the cast throws ClassCastException otherwise.
        return new FavoriteTitleDetailBinding((LinearLayout) rootView, favorites);
    }
}
