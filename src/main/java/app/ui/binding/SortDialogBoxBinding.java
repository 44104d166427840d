/*
 * Binds the sort dialog layout: a RelativeLayout root with fourteen child fields. They cover the
 * ascending and descending rows with their check marks and labels, the sort list, titles, a scroll
 * view and a nested footer binding. bind checks every id in a fixed order and throws naming the
 * first missing view, so a layout short of several views reports only the earliest one. The footer
 * is the one child not kept as a raw view: its found view is handed to
 * FilterListFooterBinding.bind, and the resulting binding is stored instead. Both inflate
 * overloads inflate sort_dialog_box and finish in bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class SortDialogBoxBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout ascendingOrder;

  /**
   * Holds a nested binding for the included footer, so callers reach the footer's views through
   * that binding's type rather than through a plain View.
   */
  @NonNull
  public final FilterListFooterBinding bottomLayout;

  @NonNull
  public final ImageView checkedAscending;

  @NonNull
  public final ImageView checkedDescending;

  @NonNull
  public final LinearLayout descendingOrder;

  @NonNull
  public final ScrollView scrollVertical;

  @NonNull
  public final TextView sortBy;

  @NonNull
  public final LinearLayout sortLayout;

  @NonNull
  public final ListView sortListView;

  @NonNull
  public final TextView sortOrderText;

  @NonNull
  public final TextView sortTitle;

  @NonNull
  public final TextView textAscending;

  @NonNull
  public final TextView textDescending;

  @NonNull
  public final LinearLayout titleRltlyt;

  /**
   * Takes the footer as its binding type, not as a View, so bind must build the nested binding
   * before calling this constructor.
   */
  private SortDialogBoxBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout ascendingOrder, @NonNull FilterListFooterBinding bottomLayout,
      @NonNull ImageView checkedAscending, @NonNull ImageView checkedDescending,
      @NonNull LinearLayout descendingOrder, @NonNull ScrollView scrollVertical,
      @NonNull TextView sortBy, @NonNull LinearLayout sortLayout, @NonNull ListView sortListView,
      @NonNull TextView sortOrderText, @NonNull TextView sortTitle, @NonNull TextView textAscending,
      @NonNull TextView textDescending, @NonNull LinearLayout titleRltlyt) {
    this.rootView = rootView;
    this.ascendingOrder = ascendingOrder;
    this.bottomLayout = bottomLayout;
    this.checkedAscending = checkedAscending;
    this.checkedDescending = checkedDescending;
    this.descendingOrder = descendingOrder;
    this.scrollVertical = scrollVertical;
    this.sortBy = sortBy;
    this.sortLayout = sortLayout;
    this.sortListView = sortListView;
    this.sortOrderText = sortOrderText;
    this.sortTitle = sortTitle;
    this.textAscending = textAscending;
    this.textDescending = textDescending;
    this.titleRltlyt = titleRltlyt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SortDialogBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent affects only the root's layout params during inflation; attaching is a separate addView
   * done when attachToParent is true.
   */
  @NonNull
  public static SortDialogBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sort_dialog_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Trace: if bottom_layout is present but checked_descending is absent, the footer binding is
   * already built when the break leaves with id set to checked_descending, and that built binding
   * is dropped as the exception is thrown.
   */
  @NonNull
  public static SortDialogBoxBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      id = R.id.ascending_order;
      LinearLayout ascendingOrder = ViewBindings.findChildViewById(rootView, id);
      if (ascendingOrder == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      // Found as a plain View because its concrete type belongs to the included footer layout,
      // which this method does not check.
      View bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }
      // The nested bind runs with the found footer view as its root, before the remaining ids here
      // are checked, so any exception it throws surfaces first.
      FilterListFooterBinding bottomLayoutBinding = FilterListFooterBinding.bind(bottomLayout);

      id = R.id.checked_ascending;
      ImageView checkedAscending = ViewBindings.findChildViewById(rootView, id);
      if (checkedAscending == null) {
        break missingId;
      }

      id = R.id.checked_descending;
      ImageView checkedDescending = ViewBindings.findChildViewById(rootView, id);
      if (checkedDescending == null) {
        break missingId;
      }

      id = R.id.descending_order;
      LinearLayout descendingOrder = ViewBindings.findChildViewById(rootView, id);
      if (descendingOrder == null) {
        break missingId;
      }

      id = R.id.scrollVertical;
      ScrollView scrollVertical = ViewBindings.findChildViewById(rootView, id);
      if (scrollVertical == null) {
        break missingId;
      }

      id = R.id.sort_by;
      TextView sortBy = ViewBindings.findChildViewById(rootView, id);
      if (sortBy == null) {
        break missingId;
      }

      id = R.id.sort_layout;
      LinearLayout sortLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortLayout == null) {
        break missingId;
      }

      id = R.id.sort_listView;
      ListView sortListView = ViewBindings.findChildViewById(rootView, id);
      if (sortListView == null) {
        break missingId;
      }

      id = R.id.sort_order_text;
      TextView sortOrderText = ViewBindings.findChildViewById(rootView, id);
      if (sortOrderText == null) {
        break missingId;
      }

      id = R.id.sort_title;
      TextView sortTitle = ViewBindings.findChildViewById(rootView, id);
      if (sortTitle == null) {
        break missingId;
      }

      id = R.id.text_ascending;
      TextView textAscending = ViewBindings.findChildViewById(rootView, id);
      if (textAscending == null) {
        break missingId;
      }

      id = R.id.text_descending;
      TextView textDescending = ViewBindings.findChildViewById(rootView, id);
      if (textDescending == null) {
        break missingId;
      }

      id = R.id.title_rltlyt;
      LinearLayout titleRltlyt = ViewBindings.findChildViewById(rootView, id);
      if (titleRltlyt == null) {
        break missingId;
      }

      // The root cast comes last, after all fourteen lookups, so missing views are reported before
      // a wrong root type.
      return new SortDialogBoxBinding((RelativeLayout) rootView, ascendingOrder,
          bottomLayoutBinding, checkedAscending, checkedDescending, descendingOrder, scrollVertical,
          sortBy, sortLayout, sortListView, sortOrderText, sortTitle, textAscending, textDescending,
          titleRltlyt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
