/*
 * Binds the custom_action_bar layout to typed fields: two LinearLayout containers, the title
 * TextView, and the root LinearLayout exposed a second time as rootContainer. bind looks up each
 * required child in turn, stops at the first one not found and throws a NullPointerException
 * carrying that id's resource name. inflate produces a tree and passes it to bind.
 */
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

import com.beldarix.R;

/**
 * Ids come from two R classes. action_bar_title resolves through the imported com.beldarix.R, while
 * the layout, drawer_icon and title_text use net.quaritor.hub.R. Changing the import changes which id
 * is looked up.
 */
public final class CustomActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout actionBarTitle;

  @NonNull
  public final LinearLayout drawerIcon;

  /**
   * The same object that getRoot returns, taken from the cast root view rather than looked up by
   * id.
   */
  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final TextView titleText;

  private CustomActionBarBinding(@NonNull LinearLayout root, @NonNull LinearLayout actionBarTitle,
      @NonNull LinearLayout drawerIcon, @NonNull LinearLayout rootContainer,
      @NonNull TextView titleText) {
    this.root = root;
    this.actionBarTitle = actionBarTitle;
    this.drawerIcon = drawerIcon;
    this.rootContainer = rootContainer;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CustomActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout id is fully qualified because the imported R is com.beldarix.R. Inflation never
    // attaches here; attaching happens below so that bind receives the inflated root, not the
    // parent.
    View root = inflater.inflate(net.quaritor.hub.R.layout.custom_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomActionBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      // Unlike the other ids, this one is read from com.beldarix.R.
      id = R.id.action_bar_title;
      LinearLayout actionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionBarTitle == null) {
        break missingId;
      }

      id = net.quaritor.hub.R.id.drawer_icon;
      LinearLayout drawerIcon = ViewBindings.findChildViewById(rootView, id);
      if (drawerIcon == null) {
        break missingId;
      }

      // Needs no lookup or null check: the root view itself fills this field, so it cannot be
      // missing.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = net.quaritor.hub.R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new CustomActionBarBinding((LinearLayout) rootView, actionBarTitle, drawerIcon,
          rootContainer, titleText);
    }
    // id still holds the resource id of the one lookup that failed, so the message names exactly
    // one view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
