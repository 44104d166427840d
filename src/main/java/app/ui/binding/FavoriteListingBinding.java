/*
 * Binds the favorites list layout. Its RelativeLayout root holds an add-group image, a dialog
 * FrameLayout, a ListView, a title TextView and its RelativeLayout, plus a footer that is wrapped
 * in a FilterListFooterBinding. inflate builds the tree from R.layout.favorite_listing and calls
 * bind. bind finds each view by id, builds the nested footer binding, and throws
 * NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class FavoriteListingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView addNewGroupButton;

  /**
   * Holds a nested binding built from the bottom_layout view rather than the raw view itself.
   */
  @NonNull
  public final FilterListFooterBinding bottomLayout;

  @NonNull
  public final FrameLayout favoriteDialogBox;

  @NonNull
  public final ListView favoriteListView;

  @NonNull
  public final TextView favoriteTitle;

  @NonNull
  public final RelativeLayout titleLayout;

  private FavoriteListingBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView addNewGroupButton, @NonNull FilterListFooterBinding bottomLayout,
      @NonNull FrameLayout favoriteDialogBox, @NonNull ListView favoriteListView,
      @NonNull TextView favoriteTitle, @NonNull RelativeLayout titleLayout) {
    this.rootView = rootView;
    this.addNewGroupButton = addNewGroupButton;
    this.bottomLayout = bottomLayout;
    this.favoriteDialogBox = favoriteDialogBox;
    this.favoriteListView = favoriteListView;
    this.favoriteTitle = favoriteTitle;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteListingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteListingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.favorite_listing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteListingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each id is set before its lookup, so on a break id names the first absent view in this
    // order.
    missingId: {
      id = R.id.add_new_group;
      ImageView addNewGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (addNewGroupButton == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      // Looked up as a plain View because only its presence is checked here; the typed wrapper is
      // built on the next line.
      View bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }
      // Built only after the null check above, so FilterListFooterBinding.bind never receives
      // null. It runs before the remaining lookups, so anything it throws comes before the checks
      // of the views after it.
      FilterListFooterBinding bindingBottomLayout = FilterListFooterBinding.bind(bottomLayout);

      id = R.id.fav_dialog_box;
      FrameLayout favoriteDialogBox = ViewBindings.findChildViewById(rootView, id);
      if (favoriteDialogBox == null) {
        break missingId;
      }

      id = R.id.favorite_listVw;
      ListView favoriteListView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteListView == null) {
        break missingId;
      }

      id = R.id.favorite_title;
      TextView favoriteTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTitle == null) {
        break missingId;
      }

      id = R.id.title_rltlyt;
      RelativeLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout, which throws ClassCastException for any other root type.
      return new FavoriteListingBinding((RelativeLayout) rootView, addNewGroupButton,
          bindingBottomLayout, favoriteDialogBox, favoriteListView, favoriteTitle, titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
