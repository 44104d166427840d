/*
 * Gives typed access to five children of the collection_layout tree under a LinearLayout root.
 * inflate builds the tree and calls bind, which looks up each child by ID and stops at the first
 * one missing. If all are found, bind hands them to the private constructor, and getRoot returns
 * the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * View Binding class to get the direct access to the views of the collection_layout layout
 */
public final class CollectionLayoutBinding implements ViewBinding {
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
  public final TextView listTitle;

  /**
   * Only bind calls this, so every field it sets has already been checked to be non-null.
   */
  private CollectionLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout collectionList, @NonNull TextView collectionSize,
      @NonNull LinearLayout collectionStatus, @NonNull TextView collectionUnread,
      @NonNull TextView listTitle) {
    this.rootView = rootView;
    this.collectionList = collectionList;
    this.collectionSize = collectionSize;
    this.collectionStatus = collectionStatus;
    this.collectionUnread = collectionUnread;
    this.listTitle = listTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root, which bind needs to cast to
    // LinearLayout. When attachToParent is true, the root is added with addView, which requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.collection_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order collectionList, collectionSize, collectionStatus, collectionUnread,
    // listTitle. If, say, collectionSize is missing, id is left at its ID and the exception
    // reports collectionSize without looking at the other three.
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

      id = R.id.listTitle;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a LinearLayout fails here with
      // ClassCastException, even after all five children were found.
      return new CollectionLayoutBinding((LinearLayout) rootView, collectionList, collectionSize,
          collectionStatus, collectionUnread, listTitle);
    }
    // getResourceName gives the package:id/name form of the failing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
