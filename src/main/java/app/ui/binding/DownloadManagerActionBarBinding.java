/*
 * Binds the download manager action bar layout, whose LinearLayout root also serves as the
 * container field, so getRoot and container return the same object. Both inflate overloads finish
 * in bind, which checks three required children in order and throws naming the first one it cannot
 * find.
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

public final class DownloadManagerActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionBarTitle;

  @NonNull
  public final ImageView backIcon;

  /**
   * Same object as the private root; bind fills both from the one cast of rootView.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView titleText;

  private DownloadManagerActionBarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionBarTitle, @NonNull ImageView backIcon,
      @NonNull LinearLayout container, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionBarTitle = actionBarTitle;
    this.backIcon = backIcon;
    this.container = container;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadManagerActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is referenced through the fully qualified app R class; parent is passed only for
   * layout params, and attaching is done by addView when attachToParent is true.
   */
  @NonNull
  public static DownloadManagerActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(net.quaritor.hub.R.layout.download_manager_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks action_bar_title, back_icon and title_text in that order; a root that is not a
   * LinearLayout fails with ClassCastException at the cast after back_icon is found and before
   * title_text is checked.
   */
  @NonNull
  public static DownloadManagerActionBarBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      // This id comes from the imported com.beldarix.R, while the other ids use net.quaritor.hub.R
      // explicitly.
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

      // The container is the root itself, and findChildViewById searches only beneath rootView, so
      // the container is taken by cast instead of by id lookup.
      LinearLayout container = (LinearLayout) rootView;

      id = net.quaritor.hub.R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // container is passed twice, once as the root and once as the container field.
      return new DownloadManagerActionBarBinding(container, actionBarTitle, backIcon, container,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
