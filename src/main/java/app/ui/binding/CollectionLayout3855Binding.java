/*
 * Gives typed access to the views of the collection_layout_3855 tree: a LinearLayout root holding
 * a RelativeLayout, a LinearLayout, three TextViews and an ImageView. inflate builds the tree and
 * forwards it to bind. bind finds the six children by ID in field order and passes them, along
 * with the root twice, to the private constructor. Its lookups are those of
 * CollectionLayoutBinding plus invisibleFavoritesDrawable.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * View Binding class to get the direct access to the views of the collection_layout_3855 layout
 */
public final class CollectionLayout3855Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout collectionList;

  @NonNull
  public final TextView collectionSize;

  @NonNull
  public final LinearLayout collectionStatus;

  @NonNull
  public final TextView collectionUnread;

  @NonNull
  public final ImageView invisibleFavoritesDrawable;

  @NonNull
  public final TextView listTitle;

  /**
   * This is the same LinearLayout object as rootView, made public. It is taken from the root by a
   * cast because ViewBindings.findChildViewById searches only the root's descendants, never the
   * root itself.
   */
  @NonNull
  public final LinearLayout rootView_;

  private CollectionLayout3855Binding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout collectionList, @NonNull TextView collectionSize,
      @NonNull LinearLayout collectionStatus, @NonNull TextView collectionUnread,
      @NonNull ImageView invisibleFavoritesDrawable, @NonNull TextView listTitle,
      @NonNull LinearLayout rootView_) {
    this.rootView = rootView;
    this.collectionList = collectionList;
    this.collectionSize = collectionSize;
    this.collectionStatus = collectionStatus;
    this.collectionUnread = collectionUnread;
    this.invisibleFavoritesDrawable = invisibleFavoritesDrawable;
    this.listTitle = listTitle;
    this.rootView_ = rootView_;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectionLayout3855Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectionLayout3855Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated LinearLayout, not parent.
    // Attaching is done by addView instead, which needs a non-null parent.
    View root = inflater.inflate(R.layout.collection_layout_3855, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionLayout3855Binding bind(@NonNull View rootView) {
    int id;
    // Example: if collectionStatus is absent, id holds its ID at the break and the message names
    // collectionStatus. collectionUnread, invisibleFavoritesDrawable and listTitle are then not
    // checked.
    missingId: {
      id = R.id.collectionList;
      RelativeLayout collectionList = ViewBindings.findChildViewById(rootView, id);
      if (collectionList == null) {
        break missingId;
      }

      id = R.id.collectionSize;
      TextView collectionSize = ViewBindings.findChildViewById(rootView, id);
      if (collectionSize == null) {
        break missingId;
      }

      id = R.id.collectionStatus;
      LinearLayout collectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (collectionStatus == null) {
        break missingId;
      }

      id = R.id.collectionUnread;
      TextView collectionUnread = ViewBindings.findChildViewById(rootView, id);
      if (collectionUnread == null) {
        break missingId;
      }

      id = R.id.invisibleFavoritesDrawable;
      ImageView invisibleFavoritesDrawable = ViewBindings.findChildViewById(rootView, id);
      if (invisibleFavoritesDrawable == null) {
        break missingId;
      }

      id = R.id.listTitle;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout rootView_ = (LinearLayout) rootView;

      return new CollectionLayout3855Binding((LinearLayout) rootView, collectionList, collectionSize,
          collectionStatus, collectionUnread, invisibleFavoritesDrawable, listTitle, rootView_);
    }
    // On any miss, id is resolved to its resource name and reported as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
