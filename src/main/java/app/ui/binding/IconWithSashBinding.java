/*
 * Binds a list-item icon layout, rooted at a FrameLayout, that stacks a file icon, notification
 * images, a checked-out state image, a version image and a progress spinner. The inflate overloads
 * create the tree and pass its root to bind. bind resolves the children in a fixed order and
 * throws for the first one it cannot find. The container field is not looked up; it is the root
 * itself, so it and getRoot return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class IconWithSashBinding implements ViewBinding {
  /**
   * Holds the same object as container; both are set from the one cast of the root in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cmFileIcon;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView cmNotification;

  @NonNull
  public final ImageView cmNotificationText;

  @NonNull
  public final ImageView fileCheckedOutState;

  @NonNull
  public final ImageView fileVersion;

  @NonNull
  public final ProgressBar progressSpinner;

  private IconWithSashBinding(@NonNull FrameLayout rootView, @NonNull ImageView cmFileIcon,
      @NonNull FrameLayout container, @NonNull ImageView cmNotification,
      @NonNull ImageView cmNotificationText, @NonNull ImageView fileCheckedOutState,
      @NonNull ImageView fileVersion, @NonNull ProgressBar progressSpinner) {
    this.rootView = rootView;
    this.cmFileIcon = cmFileIcon;
    this.container = container;
    this.cmNotification = cmNotification;
    this.cmNotificationText = cmNotificationText;
    this.fileCheckedOutState = fileCheckedOutState;
    this.fileVersion = fileVersion;
    this.progressSpinner = progressSpinner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconWithSashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconWithSashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached by the inflater itself, only by the addView below. A true
    // attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.listview_icon_with_sash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconWithSashBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is written to id before its lookup, so the message after the block always names the
    // first view that was not found.
    missingId: {
      id = R.id.cm_file_icon;
      ImageView cmFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (cmFileIcon == null) {
        break missingId;
      }

      // The root view itself serves as the container
      FrameLayout container = (FrameLayout) rootView;

      // Taking container from the root makes no lookup and leaves id unchanged. Nothing can break
      // out there, so it can never be the view named in the message.
      id = R.id.cm_notification;
      ImageView cmNotification = ViewBindings.findChildViewById(rootView, id);
      if (cmNotification == null) {
        break missingId;
      }

      id = R.id.cm_notification_text;
      ImageView cmNotificationText = ViewBindings.findChildViewById(rootView, id);
      if (cmNotificationText == null) {
        break missingId;
      }

      id = R.id.file_checked_out_state;
      ImageView fileCheckedOutState = ViewBindings.findChildViewById(rootView, id);
      if (fileCheckedOutState == null) {
        break missingId;
      }

      id = R.id.file_version;
      ImageView fileVersion = ViewBindings.findChildViewById(rootView, id);
      if (fileVersion == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      // The lookup's generic result is cast to the declared type on assignment. A view with this
      // ID but another class throws a ClassCastException rather than the missing-view exception.
      ProgressBar progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }

      // The root is cast again here. Both casts need the layout's root to be a FrameLayout.
      return new IconWithSashBinding((FrameLayout) rootView, cmFileIcon, container, cmNotification,
          cmNotificationText, fileCheckedOutState, fileVersion, progressSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
