/*
 * Gives typed access to the save_as_no_files tree, a SwipeRefreshLayout root containing an
 * ImageView, a TextView and a ScrollView container. inflate builds the tree and forwards it to
 * bind. bind finds the three children by ID, casts the root, and passes everything to the private
 * constructor; getRoot and swipeRefresh both return the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * View Binding class to get the direct access to the views of the save_as_no_files layout
 */
public final class SaveAsNoFilesBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ImageView emptyFolderImage;

  @NonNull
  public final TextView folderEmptyText;

  @NonNull
  public final ScrollView noContentContainer;

  /**
   * Refers to the same SwipeRefreshLayout as rootView, taken by a cast because the root is outside
   * findChildViewById's search.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private SaveAsNoFilesBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ImageView emptyFolderImage, @NonNull TextView folderEmptyText,
      @NonNull ScrollView noContentContainer, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.emptyFolderImage = emptyFolderImage;
    this.folderEmptyText = folderEmptyText;
    this.noContentContainer = noContentContainer;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SaveAsNoFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SaveAsNoFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns this layout's root, which bind expects. When
    // attachToParent is true, addView attaches the root afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.save_as_no_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SaveAsNoFilesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked in the order empty_folder_imgvw, folder_empty_tv, no_content_container. The first
      // one missing stays in id, so a tree lacking both the text and the container reports only
      // folder_empty_tv.
      id = R.id.empty_folder_imgvw;
      ImageView emptyFolderImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyFolderImage == null) {
        break missingId;
      }

      id = R.id.folder_empty_tv;
      TextView folderEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (folderEmptyText == null) {
        break missingId;
      }

      id = R.id.no_content_container;
      ScrollView noContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (noContentContainer == null) {
        break missingId;
      }

      // Reached after all three lookups succeed; a root of any other type throws
      // ClassCastException.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new SaveAsNoFilesBinding((SwipeRefreshLayout) rootView, emptyFolderImage,
          folderEmptyText, noContentContainer, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
