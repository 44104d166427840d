/*
 * Binds the favorites management layout, giving typed access to its list, empty-state views,
 * add-group icon and title. Its LinearLayout root is also exposed as the container field. Both
 * inflate overloads end in bind, which checks five ids in a fixed order and throws naming the
 * first missing one before any cast of the root happens. The empty-state container and the list
 * are separate required views, so the layout must declare both.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class ManageFavoriteLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addNewGroup;

  @NonNull
  public final ImageView emptyFav;

  @NonNull
  public final RelativeLayout emptyFavoriteList;

  @NonNull
  public final ListView favoriteListing;

  @NonNull
  public final TextView listTitle;

  /**
   * Refers to the same object as the private root, so getRoot and container are interchangeable.
   */
  @NonNull
  public final LinearLayout container;

  private ManageFavoriteLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView addNewGroup, @NonNull ImageView emptyFav,
      @NonNull RelativeLayout emptyFavoriteList, @NonNull ListView favoriteListing,
      @NonNull TextView listTitle, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.addNewGroup = addNewGroup;
    this.emptyFav = emptyFav;
    this.emptyFavoriteList = emptyFavoriteList;
    this.favoriteListing = favoriteListing;
    this.listTitle = listTitle;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageFavoriteLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation uses parent only for layout params; attachToParent alone decides whether addView
   * runs afterwards.
   */
  @NonNull
  public static ManageFavoriteLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.manage_favorite_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Trace: with every id present, the five lookups succeed, the root is cast once for container
   * and again for the root argument, and both casts yield the same LinearLayout.
   */
  @NonNull
  public static ManageFavoriteLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      id = R.id.add_new_group;
      ImageView addNewGroup = ViewBindings.findChildViewById(rootView, id);
      if (addNewGroup == null) {
        break missingId;
      }

      id = R.id.empty_fav;
      ImageView emptyFav = ViewBindings.findChildViewById(rootView, id);
      if (emptyFav == null) {
        break missingId;
      }

      id = R.id.emptyFavoriteList;
      RelativeLayout emptyFavoriteList = ViewBindings.findChildViewById(rootView, id);
      if (emptyFavoriteList == null) {
        break missingId;
      }

      id = R.id.favorite_listing;
      ListView favoriteListing = ViewBindings.findChildViewById(rootView, id);
      if (favoriteListing == null) {
        break missingId;
      }

      id = R.id.listTitle;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      // The root cannot be found by id lookup, since findChildViewById searches only its
      // descendants, so the container comes from casting rootView; a root of another type throws
      // ClassCastException here.
      LinearLayout container = (LinearLayout) rootView;

      return new ManageFavoriteLayoutBinding((LinearLayout) rootView, addNewGroup, emptyFav,
          emptyFavoriteList, favoriteListing, listTitle, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
