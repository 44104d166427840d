package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * The type Repo list item binding.
 */
public final class RepoListItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * The Repo icon.
     */
    @NonNull
    public final ImageView repoIcon;
    /**
     * The Repo name.
     */
    @NonNull
    public final TextView repoName;
    /**
     * The Repo status.
     */
    @NonNull
    public final TextView repoStatus;

    /**
     * Reached only from bind after all three child views were found, so every field is non-null.
     */
    private RepoListItemBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView repoIcon,
            @NonNull TextView repoName, @NonNull TextView repoStatus) {
        this.rootLayout = rootLayout;
        this.repoIcon = repoIcon;
        this.repoName = repoName;
        this.repoStatus = repoStatus;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflate repo list item binding.
     *
     * @param inflater the inflater
     * @return the repo list item binding
     */
    @NonNull
    public static RepoListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate repo list item binding.
     *
     * @param inflater the inflater
     * @param parent the parent
     * @param attachToParent the attach to parent
     * @return the repo list item binding
     */
    @NonNull
    public static RepoListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching; attaching with true would make inflate return
        // the parent instead of the item root.
        View root = inflater.inflate(R.layout.repo_list_adapter_item, parent, false);
        // attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind repo list item binding.
     *
     * @param rootView the root view
     * @return the repo list item binding
     */
    @NonNull
    public static RepoListItemBinding bind(@NonNull View rootView) {
        // id holds the id being looked up, so a break reports the first missing view in lookup
        // order.
        int id;
        missingId:
        {
            id = R.id.iv_repo_icon;
            ImageView repoIcon = ViewBindings.findChildViewById(rootView, id);
            if (repoIcon == null) {
                break missingId;
            }

            id = R.id.tv_repo_name;
            TextView repoName = ViewBindings.findChildViewById(rootView, id);
            if (repoName == null) {
                break missingId;
            }

            id = R.id.tv_repo_status;
            TextView repoStatus = ViewBindings.findChildViewById(rootView, id);
            if (repoStatus == null) {
                break missingId;
            }

            // The item's root must be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new RepoListItemBinding((LinearLayout) rootView, repoIcon, repoName, repoStatus);
        }
        // Resolves the failing id to its resource name so the exception names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
