/*
 * Holds typed references to the apply button, cancel button and divider of the
 * layout_filterlist_footer layout, under a RelativeLayout root. Every public entry point ends in
 * bind. bind resolves the three ids in order and either returns a fully populated holder or throws
 * a NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class FilterListFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final View topDivider;

  private FilterListFooterBinding(@NonNull RelativeLayout root, @NonNull Button applyButton,
      @NonNull Button cancelButton, @NonNull View topDivider) {
    this.root = root;
    this.applyButton = applyButton;
    this.cancelButton = cancelButton;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static FilterListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching manually gives the root layout params that suit that parent;
    // parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.layout_filterlist_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterListFooterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      // Uses the same applyBtn, cancelBtn and topDivider ids as CreateTagBinding. Each lookup
      // searches only under rootView, so both layouts can be bound at the same time without
      // clashing.
      id = R.id.applyBtn;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new FilterListFooterBinding((RelativeLayout) rootView, applyButton, cancelButton,
          topDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
