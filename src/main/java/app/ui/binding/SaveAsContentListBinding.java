/*
 * Gives typed access to the save_as_content_list tree, a SwipeRefreshLayout root around a
 * ListView. inflate builds the tree and hands it to bind. bind looks up the list by ID and exposes
 * the root both through getRoot and as swipeRefresh.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * View Binding class to get the direct access to the views of the save_as_content_list layout
 */
public final class SaveAsContentListBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ListView contentList;

  /**
   * Same object as rootView. It is filled by casting the root, since findChildViewById never
   * returns the root itself.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private SaveAsContentListBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ListView contentList, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.contentList = contentList;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SaveAsContentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SaveAsContentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.save_as_content_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SaveAsContentListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only lookup. The field contentList is filled from the content_RV ID, and if
      // that view is missing the exception names content_RV.
      id = R.id.content_RV;
      ListView contentList = ViewBindings.findChildViewById(rootView, id);
      if (contentList == null) {
        break missingId;
      }

      // Runs only after the list is found; a root that is not a SwipeRefreshLayout throws
      // ClassCastException here.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new SaveAsContentListBinding((SwipeRefreshLayout) rootView, contentList, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
