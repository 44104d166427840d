/*
 * Gives typed access to the views of the layout_filter_row_item layout: a LinearLayout row holding
 * a TextView and a CheckBox. bind casts the root first and then finds the two children by id. It
 * throws naming the id if either child is absent. inflate builds the row and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class FilterRowItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Same object as root; bind casts rootView once for this field and again for root.
   */
  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView filterItemText;

  @NonNull
  public final CheckBox filterSelectedToggle;

  private FilterRowItemBinding(@NonNull LinearLayout root, @NonNull LinearLayout itemLayout,
      @NonNull TextView filterItemText, @NonNull CheckBox filterSelectedToggle) {
    this.root = root;
    this.itemLayout = itemLayout;
    this.filterItemText = filterItemText;
    this.filterSelectedToggle = filterSelectedToggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static FilterRowItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row's parent-dependent layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_filter_row_item, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterRowItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      // The cast runs before any lookup. A root that is not a LinearLayout therefore fails here
      // with ClassCastException rather than with the missing-view exception.
      LinearLayout itemLayout = (LinearLayout) rootView;

      id = R.id.filter_item_txtVw;
      TextView filterItemText = ViewBindings.findChildViewById(rootView, id);
      if (filterItemText == null) {
        break missingId;
      }

      // Example: if the text view is present but the CheckBox id is absent, id holds
      // R.id.isFilterSelected_tglbtn at the break. The message names that entry.
      id = R.id.isFilterSelected_tglbtn;
      CheckBox filterSelectedToggle = ViewBindings.findChildViewById(rootView, id);
      if (filterSelectedToggle == null) {
        break missingId;
      }

      return new FilterRowItemBinding((LinearLayout) rootView, itemLayout, filterItemText,
          filterSelectedToggle);
    }
    // Resolves the id of the failed lookup to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
