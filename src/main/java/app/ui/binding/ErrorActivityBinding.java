/*
 * Binds the error screen layout, a RelativeLayout root, to seven typed children: the version and
 * message texts, the authentication and title containers, the event logs and login controls, and
 * an image. Either inflate overload builds the tree and passes the root to bind. bind looks the
 * children up one at a time in a fixed order. The returned binding only holds the views; no
 * listener or text is set here.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.quaritor.hub.R;

public final class ErrorActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final LinearLayout authenticationLayout;

  @NonNull
  public final TextView authenticationMessage;

  /**
   * Held as a TextView, so the view under eventLogsButton must be a TextView or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView eventLogsButton;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final ImageView sclImage;

  @NonNull
  public final LinearLayout titleLayout;

  private ErrorActivityBinding(@NonNull RelativeLayout rootView, @NonNull TextView appVersion,
      @NonNull LinearLayout authenticationLayout, @NonNull TextView authenticationMessage,
      @NonNull TextView eventLogsButton, @NonNull Button loginButton,
      @NonNull ImageView sclImage, @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.authenticationLayout = authenticationLayout;
    this.authenticationMessage = authenticationMessage;
    this.eventLogsButton = eventLogsButton;
    this.loginButton = loginButton;
    this.sclImage = sclImage;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching happens afterwards and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.error_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorActivityBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // Checks follow the field order. For example, with loginButton and titleLayout both absent,
    // the block breaks at loginButton and the message names that id alone.
    missingId: {
      id = R.id.appVersion;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.authentication;
      LinearLayout authenticationLayout = ViewBindings.findChildViewById(rootView, id);
      if (authenticationLayout == null) {
        break missingId;
      }

      id = R.id.authenticationMessage;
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
      // A view with this id that is not a Button fails the assignment with ClassCastException
      // rather than taking the missing-view path.
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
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

      return new ErrorActivityBinding((RelativeLayout) rootView, appVersion, authenticationLayout,
          authenticationMessage, eventLogsButton, loginButton, sclImage, titleLayout);
    }
    // getResourceName turns the numeric id into a readable name, such as package:id/loginButton,
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
