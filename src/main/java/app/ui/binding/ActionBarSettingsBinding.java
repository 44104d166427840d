/*
 * Binds the settings action bar layout, whose top view is a LinearLayout, to four typed fields.
 * inflate builds the tree without attaching it and hands the root to bind. bind finds the title
 * row, back icon and title text under the root, and reuses the root itself as contentContainer, so
 * getRoot and contentContainer return the same view.
 */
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
import com.beldarix.R;

/**
 * The imported R is com.beldarix.R, so unqualified R.id.action_bar_title resolves there. The layout
 * and the other ids are taken from net.quaritor.hub.R by full name.
 */
public final class ActionBarSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionBarTitle;

  @NonNull
  public final ImageView backIcon;

  /**
   * Same object as rootView; bind assigns the cast root to both.
   */
  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextView titleText;

  private ActionBarSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionBarTitle, @NonNull ImageView backIcon,
      @NonNull LinearLayout contentContainer, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionBarTitle = actionBarTitle;
    this.backIcon = backIcon;
    this.contentContainer = contentContainer;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionBarSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionBarSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching by hand keeps the layout params the parent would give. A null
    // parent cannot be combined with attachToParent true, since addView is then called on null.
    View root = inflater.inflate(net.quaritor.hub.R.layout.action_bar_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionBarSettingsBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.action_bar_title;
      LinearLayout actionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionBarTitle == null) {
        break missingId;
      }

      id = net.quaritor.hub.R.id.back_icon;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root's own id cannot be looked up
      // this way. The container is taken by cast instead, and this step never breaks out of the
      // block.
      LinearLayout contentContainer = (LinearLayout) rootView;

      id = net.quaritor.hub.R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ActionBarSettingsBinding((LinearLayout) rootView, actionBarTitle, backIcon,
          contentContainer, titleText);
    }
    // Reached only by a break, with id holding the last id tried. The message carries its full
    // resource name in package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
