/*
 * Binds a toast layout, rooted at a RelativeLayout, with a background image and two text views.
 * The inflate overloads create the tree and pass its root to bind. bind looks up the three
 * children in order and throws for the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class TruncateToastBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final TextView extraText;

  @NonNull
  public final TextView nameText;

  /**
   * Private, so every instance comes from bind after all three lookups have succeeded.
   */
  private TruncateToastBinding(@NonNull RelativeLayout rootView, @NonNull ImageView background,
      @NonNull TextView extraText, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.background = background;
    this.extraText = extraText;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TruncateToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TruncateToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_truncate_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TruncateToastBinding bind(@NonNull View rootView) {
    int id;
    // For example, if ivBackground is found but textExtra is not, id still holds textExtra's ID at
    // the break, and the message names it.
    missingId: {
      id = R.id.ivBackground;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.textExtra;
      TextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      id = R.id.textName;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout.
      return new TruncateToastBinding((RelativeLayout) rootView, background, extraText, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
