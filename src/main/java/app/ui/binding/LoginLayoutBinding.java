/*
 * Binds the login layout to a typed object holding twelve child views and an untyped View root.
 * bind looks up every id in order and throws on the first required view it cannot find. Two
 * lookups, emptyView and login_layout, are optional and leave their fields null when absent, so
 * ten of the twelve are required. The root is kept as a plain View with no cast, so this class
 * accepts any root view type, unlike the bindings that cast to a specific layout class. Both
 * inflate overloads inflate login_layout and hand the result to bind.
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

public final class LoginLayoutBinding implements ViewBinding {
  /**
   * Held as View rather than a layout subclass, since bind stores rootView without casting it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout authentication;

  @NonNull
  public final TextView authenticationMessage;

  /**
   * Null when no descendant of the root has the emptyView id; callers must check before use.
   */
  @Nullable
  public final View emptyView;

  @NonNull
  public final TextView eventLogsButton;

  @NonNull
  public final Button loginButton;

  /**
   * Null when no descendant of the root has the login_layout id; bind does not break out for it.
   */
  @Nullable
  public final LinearLayout loginLayout;

  @NonNull
  public final LinearLayout loginPrompt;

  @NonNull
  public final EditText password;

  @NonNull
  public final CheckBox savePassword;

  @NonNull
  public final ImageView sclImage;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final EditText userName;

  private LoginLayoutBinding(@NonNull View rootView, @NonNull LinearLayout authentication,
      @NonNull TextView authenticationMessage, @Nullable View emptyView,
      @NonNull TextView eventLogsButton, @NonNull Button loginButton,
      @Nullable LinearLayout loginLayout, @NonNull LinearLayout loginPrompt,
      @NonNull EditText password, @NonNull CheckBox savePassword, @NonNull ImageView sclImage,
      @NonNull LinearLayout titleLayout, @NonNull EditText userName) {
    this.rootView = rootView;
    this.authentication = authentication;
    this.authenticationMessage = authenticationMessage;
    this.emptyView = emptyView;
    this.eventLogsButton = eventLogsButton;
    this.loginButton = loginButton;
    this.loginLayout = loginLayout;
    this.loginPrompt = loginPrompt;
    this.password = password;
    this.savePassword = savePassword;
    this.sclImage = sclImage;
    this.titleLayout = titleLayout;
    this.userName = userName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only shapes the root's layout params during inflation; the view is attached afterwards
   * through addView, and only when attachToParent is true.
   */
  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.login_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example trace: a layout lacking eventLogsButton passes the authentication and
   * authenticationMessage checks, then finds or misses emptyView without stopping. It then breaks
   * with id set to eventLogsButton, so the exception names that view rather than any later one.
   */
  @NonNull
  public static LoginLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      id = R.id.authentication;
      LinearLayout authentication = ViewBindings.findChildViewById(rootView, id);
      if (authentication == null) {
        break missingId;
      }

      id = R.id.authenticationMessage;
      TextView authenticationMessage = ViewBindings.findChildViewById(rootView, id);
      if (authenticationMessage == null) {
        break missingId;
      }

      // Optional: the result is not checked, so a missing view only leaves the field null and
      // binding continues with the next id.
      id = R.id.emptyView;
      View emptyView = ViewBindings.findChildViewById(rootView, id);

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

      // Also optional; id is overwritten by the next lookup, so this id is never the one a later
      // exception reports.
      id = R.id.login_layout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.loginPrompt;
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

      id = R.id.scl_image;
      ImageView sclImage = ViewBindings.findChildViewById(rootView, id);
      if (sclImage == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.userName;
      EditText userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // No cast is applied to rootView here, so getRoot on the returned binding yields exactly the
      // view passed in.
      return new LoginLayoutBinding(rootView, authentication, authenticationMessage, emptyView,
          eventLogsButton, loginButton, loginLayout, loginPrompt, password, savePassword, sclImage,
          titleLayout, userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
