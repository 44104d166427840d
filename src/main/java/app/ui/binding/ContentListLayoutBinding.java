/*
 * Gives typed access to the views of the content_list_layout layout, whose root is a LinearLayout.
 * The children are a progress bar, a text view, two RelativeLayouts, an inner LinearLayout and an
 * image. inflate builds the tree and calls bind. bind resolves six children by id in a fixed order
 * and throws naming the first absent one. A successful bind yields an instance whose fields are
 * all non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class ContentListLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ProgressBar collationProgress;

  @NonNull
  public final TextView contentLoading;

  @NonNull
  public final LinearLayout contentLoadingLayout;

  @NonNull
  public final RelativeLayout contentLoadingProgress;

  @NonNull
  public final RelativeLayout folderFragmentHolder;

  @NonNull
  public final ImageView sclImage;

  private ContentListLayoutBinding(@NonNull LinearLayout root,
      @NonNull ProgressBar collationProgress, @NonNull TextView contentLoading,
      @NonNull LinearLayout contentLoadingLayout, @NonNull RelativeLayout contentLoadingProgress,
      @NonNull RelativeLayout folderFragmentHolder, @NonNull ImageView sclImage) {
    this.root = root;
    this.collationProgress = collationProgress;
    this.contentLoading = contentLoading;
    this.contentLoadingLayout = contentLoadingLayout;
    this.contentLoadingProgress = contentLoadingProgress;
    this.folderFragmentHolder = folderFragmentHolder;
    this.sclImage = sclImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ContentListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's parent-dependent layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. With attachToRoot true the inflater would
    // return the parent rather than this layout's root, so attaching is done separately below.
    View root = inflater.inflate(R.layout.content_list_layout, parent, false);
    // A true attachToParent needs a non-null parent, since addView on null throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentListLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // The first null lookup ends the block with id still set to that view's resource. That value
    // is what the exception message reports.
    missingId: {
      id = R.id.collation_progressBar;
      ProgressBar collationProgress = ViewBindings.findChildViewById(rootView, id);
      if (collationProgress == null) {
        break missingId;
      }

      id = R.id.content_loading;
      TextView contentLoading = ViewBindings.findChildViewById(rootView, id);
      if (contentLoading == null) {
        break missingId;
      }

      id = R.id.content_loading_layout;
      LinearLayout contentLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLoadingLayout == null) {
        break missingId;
      }

      id = R.id.content_loading_progress;
      RelativeLayout contentLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (contentLoadingProgress == null) {
        break missingId;
      }

      id = R.id.folder_fragment_holder;
      RelativeLayout folderFragmentHolder = ViewBindings.findChildViewById(rootView, id);
      if (folderFragmentHolder == null) {
        break missingId;
      }

      // Example: if only scl_image is absent, the first five lookups succeed, id ends as
      // R.id.scl_image, and the exception names that entry.
      id = R.id.scl_image;
      ImageView sclImage = ViewBindings.findChildViewById(rootView, id);
      if (sclImage == null) {
        break missingId;
      }

      // The root is cast only here, after all six lookups. A root of another type therefore gets
      // past every missing-view check first, then fails with ClassCastException.
      return new ContentListLayoutBinding((LinearLayout) rootView, collationProgress, contentLoading,
          contentLoadingLayout, contentLoadingProgress, folderFragmentHolder, sclImage);
    }
    // Resolves the id of the failed lookup to its resource name so the exception says which view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
