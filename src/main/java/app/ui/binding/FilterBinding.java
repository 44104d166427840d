/*
 * Binds the filter_layout screen: a title row, a list of filters, an embedded all-files row and a
 * footer. Two of the children are included layouts. For each of them, bind finds the root view and
 * hands it to the matching binding's bind, which resolves that layout's own children. Lookups run
 * in a fixed order and stop at the first absent id, which is reported by its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class FilterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Nested binding for the included all-files row; its getRoot() returns the LinearLayout found
   * under allFiles_filter.
   */
  @NonNull
  public final FilterAllFilesBinding allFilesFilter;

  @NonNull
  public final FilterListFooterBinding bottomLayout;

  @NonNull
  public final TextView filterTitle;

  @NonNull
  public final ListView filtersList;

  @NonNull
  public final RelativeLayout titleLayout;

  private FilterBinding(@NonNull RelativeLayout rootView,
      @NonNull FilterAllFilesBinding allFilesFilter, @NonNull FilterListFooterBinding bottomLayout,
      @NonNull TextView filterTitle, @NonNull ListView filtersList,
      @NonNull RelativeLayout titleLayout) {
    this.rootView = rootView;
    this.allFilesFilter = allFilesFilter;
    this.bottomLayout = bottomLayout;
    this.filterTitle = filterTitle;
    this.filtersList = filtersList;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // bind casts the inflated root to RelativeLayout, so that must be the root type. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.filter_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.allFiles_filter;
      View allFilesFilter = ViewBindings.findChildViewById(rootView, id);
      if (allFilesFilter == null) {
        break missingId;
      }
      // If the included row lacks its checkbox or its label, this call throws with that inner id,
      // before any of the remaining lookups here run.
      FilterAllFilesBinding binding_allFilesFilter = FilterAllFilesBinding.bind(allFilesFilter);

      id = R.id.bottom_layout;
      View bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }
      // The footer is nested the same way; whatever it requires is enforced by
      // FilterListFooterBinding.bind, not by this method.
      FilterListFooterBinding binding_bottomLayout = FilterListFooterBinding.bind(bottomLayout);

      id = R.id.filter_title_txtvw;
      TextView filterTitle = ViewBindings.findChildViewById(rootView, id);
      if (filterTitle == null) {
        break missingId;
      }

      id = R.id.filters_listVw;
      ListView filtersList = ViewBindings.findChildViewById(rootView, id);
      if (filtersList == null) {
        break missingId;
      }

      id = R.id.title_rltlyt;
      RelativeLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // Reaching this line means all five lookups succeeded, because the labeled block is left
      // early only on a null.
      return new FilterBinding((RelativeLayout) rootView, binding_allFilesFilter,
          binding_bottomLayout, filterTitle, filtersList, titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
