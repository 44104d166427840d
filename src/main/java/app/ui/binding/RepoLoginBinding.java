/*
 * Holds typed references to the views of the repository login layout. inflate builds the layout,
 * optionally adds it to a parent and passes the root to bind. bind looks up each required child by
 * id and throws NullPointerException naming the first absent one. loginLayout alone is looked up
 * without a check and may be null; every other field is non-null once construction succeeds. The
 * root must be a LinearLayout and is exposed both through getRoot and as loginContainer.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * The type Repo login binding.
 */
public final class RepoLoginBinding implements ViewBinding {
    /**
     * The Root layout.
     */
    @NonNull

    private final LinearLayout rootLayout;

    /**
     * The Authentication message.
     */
    @NonNull
    public final TextView authenticationMessage;
    /**
     * The Event logs button.
     */
    @NonNull
    public final TextView eventLogsButton;
    /**
     * The Login button.
     */
    @NonNull
    public final Button loginButton;
    /**
     * The Login header close.
     */
    @NonNull
    public final ImageView loginHeaderClose;
    /**
     * The Login header container left.
     */
    @NonNull
    public final LinearLayout loginHeaderContainerLeft;
    /**
     * The Login header repo icon.
     */
    @NonNull
    public final ImageView loginHeaderRepoIcon;
    /**
     * The Login header repo title.
     */
    @NonNull
    public final TextView loginHeaderRepoTitle;
    /**
     * The Login layout.
     */
    @Nullable
    public final LinearLayout loginLayout;
    /**
     * The Login container.
     */
    @NonNull
    public final LinearLayout loginContainer;
    /**
     * The Login prompt .
     */
    @NonNull
    public final LinearLayout loginPrompt;
    /**
     * The Password.
     */
    @NonNull
    public final EditText password;
    /**
     * The Save password.
     */
    @NonNull
    public final CheckBox savePassword;
    /**
     * The User name.
     */
    @NonNull
    public final EditText userName;

    /**
     * Private, so instances come only from bind. loginLayout is the one parameter allowed to be
     * null, so code reading that field must check it before use.
     */
    private RepoLoginBinding(@NonNull LinearLayout rootLayout,
            @NonNull TextView authenticationMessage, @NonNull TextView eventLogsButton,
            @NonNull Button loginButton, @NonNull ImageView loginHeaderClose,
            @NonNull LinearLayout loginHeaderContainerLeft, @NonNull ImageView loginHeaderRepoIcon,
            @NonNull TextView loginHeaderRepoTitle, @Nullable LinearLayout loginLayout,
            @NonNull LinearLayout loginContainer, @NonNull LinearLayout loginPrompt,
            @NonNull EditText password, @NonNull CheckBox savePassword,
            @NonNull EditText userName) {
        this.rootLayout = rootLayout;
        this.authenticationMessage = authenticationMessage;
        this.eventLogsButton = eventLogsButton;
        this.loginButton = loginButton;
        this.loginHeaderClose = loginHeaderClose;
        this.loginHeaderContainerLeft = loginHeaderContainerLeft;
        this.loginHeaderRepoIcon = loginHeaderRepoIcon;
        this.loginHeaderRepoTitle = loginHeaderRepoTitle;
        // Holds null when the inflated layout has no view with R.id.login_layout.
        this.loginLayout = loginLayout;
        // Same object as rootLayout, since bind passes the root view for both.
        this.loginContainer = loginContainer;
        this.loginPrompt = loginPrompt;
        this.password = password;
        this.savePassword = savePassword;
        this.userName = userName;
    }

    /**
     * Returns the root with the covariant LinearLayout type, so callers need no cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflate repo login binding.
     *
     * @param inflater the inflater
     * @return the repo login binding
     */
    @NonNull
    public static RepoLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attach false yields a detached tree whose root's layout_ attributes
        // get no LayoutParams.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate repo login binding.
     *
     * @param inflater the inflater
     * @param parent the parent
     * @param attachToParent the attach to parent
     * @return the repo login binding
     */
    @NonNull
    public static RepoLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated with attach false so the returned view is the layout's own root rather
        // than the parent, which bind needs for its LinearLayout cast. The parent still supplies
        // layout parameters.
        View root = inflater.inflate(R.layout.repo_login_layout, parent, false);
        // Precondition: attachToParent true requires a non-null parent, otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind repo login binding.
     *
     * @param rootView the root view
     * @return the repo login binding
     */
    @NonNull
    public static RepoLoginBinding bind(@NonNull View rootView) {
        // id lives outside the labeled block so its value at a break names the missing view. The
        // fixed lookup order decides which view is reported: if both password and userName are
        // absent, password is named.
        int id;
        missingId:
        {
            id = R.id.authenticationMessage;
            // The generic lookup result is assigned straight to TextView, so a view of another
            // class with this id fails with ClassCastException instead of the missing-view
            // message.
            TextView authenticationMessage = ViewBindings.findChildViewById(rootView, id);
            if (authenticationMessage == null) {
                break missingId;
            }

            id = R.id.eventLogsButton;
            TextView eventLogsButton = ViewBindings.findChildViewById(rootView, id);
            if (eventLogsButton == null) {
                break missingId;
            }

            id = R.id.loginButton;
            Button loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.login_header_close;
            ImageView loginHeaderClose = ViewBindings.findChildViewById(rootView, id);
            if (loginHeaderClose == null) {
                break missingId;
            }

            id = R.id.login_header_container_left;
            LinearLayout loginHeaderContainerLeft = ViewBindings.findChildViewById(rootView, id);
            if (loginHeaderContainerLeft == null) {
                break missingId;
            }

            id = R.id.login_header_repo_icon;
            ImageView loginHeaderRepoIcon = ViewBindings.findChildViewById(rootView, id);
            if (loginHeaderRepoIcon == null) {
                break missingId;
            }

            id = R.id.login_header_repo_title;
            TextView loginHeaderRepoTitle = ViewBindings.findChildViewById(rootView, id);
            if (loginHeaderRepoTitle == null) {
                break missingId;
            }

            // Optional view: may be absent in some layout variants
            LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, R.id.login_layout);
            // The root is cast here, so a root that is not a LinearLayout fails with
            // ClassCastException before the remaining lookups run.
            LinearLayout loginContainer = (LinearLayout) rootView;

            // The optional lookup above does not assign id, so R.id.login_layout can never appear
            // in the error message.
            id = R.id.loginPrompt1;
            LinearLayout loginPrompt = ViewBindings.findChildViewById(rootView, id);
            if (loginPrompt == null) {
                break missingId;
            }

            id = R.id.password;
            EditText password = ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }

            id = R.id.savePassword;
            CheckBox savePassword = ViewBindings.findChildViewById(rootView, id);
            if (savePassword == null) {
                break missingId;
            }

            id = R.id.userName;
            EditText userName = ViewBindings.findChildViewById(rootView, id);
            if (userName == null) {
                break missingId;
            }

            // Reached only when every required lookup succeeded; loginLayout is passed exactly as
            // found, possibly null.
            return new RepoLoginBinding((LinearLayout) rootView, authenticationMessage,
                    eventLogsButton, loginButton, loginHeaderClose, loginHeaderContainerLeft,
                    loginHeaderRepoIcon, loginHeaderRepoTitle, loginLayout, loginContainer,
                    loginPrompt, password, savePassword, userName);
        }
        // Turns the numeric id of the first missing view into its resource name; a missing
        // savePassword gives a message ending in "id/savePassword".
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never get a binding with a null
        // required field; only loginLayout may be null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
