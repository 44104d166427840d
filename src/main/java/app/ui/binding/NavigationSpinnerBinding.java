/*
 * Binds navigation_spinner_layout, a LinearLayout root with an image view and a text view, to
 * typed fields. bind looks up the two children by id and stops with a NullPointerException naming
 * the first one it cannot find. The inflate overloads inflate the layout and delegate to bind.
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

import net.quaritor.hub.R;

public final class NavigationSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView navigationImage;

  @NonNull
  public final LinearLayout navigationContainer;

  @NonNull
  public final TextView navigationText;

  private NavigationSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView navigationImage, @NonNull LinearLayout navigationContainer,
      @NonNull TextView navigationText) {
    this.rootView = rootView;
    this.navigationImage = navigationImage;
    this.navigationContainer = navigationContainer;
    this.navigationText = navigationText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.navigation_spinner_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationSpinnerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.navigation_image;
      ImageView navigationImage = ViewBindings.findChildViewById(rootView, id);
      if (navigationImage == null) {
        break missingId;
      }

      // The container is the root view itself, so it needs no lookup and no id check.
      // navigationContainer and getRoot() return the same object, and the cast throws
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout navigationContainer = (LinearLayout) rootView;

      id = R.id.navigation_text;
      TextView navigationText = ViewBindings.findChildViewById(rootView, id);
      if (navigationText == null) {
        break missingId;
      }

      return new NavigationSpinnerBinding((LinearLayout) rootView, navigationImage,
          navigationContainer, navigationText);
    }
    // Reached only by a break, so id names the view that was missing. If both views are absent it
    // names navigation_image, since that lookup runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
