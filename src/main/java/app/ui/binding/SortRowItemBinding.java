/*
 * Binds one row of the sort list, pairing a check mark ImageView with a sort type TextView under a
 * LinearLayout root. Either inflate overload produces the row and passes it to bind, which throws
 * naming the first of its two ids that is missing.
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

public final class SortRowItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView checkedType;

  @NonNull
  public final TextView sortType;

  private SortRowItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView checkedType,
      @NonNull TextView sortType) {
    this.rootView = rootView;
    this.checkedType = checkedType;
    this.sortType = sortType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SortRowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false gives the row layout params from that parent
   * without adding it; passing true also adds it through addView.
   */
  @NonNull
  public static SortRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sort_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * checked_type is tested before sort_type, so a row missing both reports checked_type; the cast
   * to LinearLayout runs only after both are found.
   */
  @NonNull
  public static SortRowItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      id = R.id.checked_type;
      ImageView checkedType = ViewBindings.findChildViewById(rootView, id);
      if (checkedType == null) {
        break missingId;
      }

      id = R.id.sort_type;
      TextView sortType = ViewBindings.findChildViewById(rootView, id);
      if (sortType == null) {
        break missingId;
      }

      return new SortRowItemBinding((LinearLayout) rootView, checkedType, sortType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
