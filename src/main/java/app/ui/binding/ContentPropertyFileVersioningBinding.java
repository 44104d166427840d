/*
 * Wraps the views of the content_property_layout_file_versioning layout in typed fields so callers
 * reach them without repeated lookups. Both inflate overloads end in bind. bind looks up each
 * child id under the root and fails fast with a NullPointerException naming the first absent
 * required view; otherwise it builds an immutable holder. Two of the five child fields are
 * optional and may be null, while the other three and the root are non-null once construction
 * succeeds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class ContentPropertyFileVersioningBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  /**
   * Null when the inflated view tree has no view with this id, because bind stores whatever the
   * lookup returns without checking it. Callers must null-check before use.
   */
  @Nullable
  public final LinearLayout contentDetailLayout;

  @Nullable
  public final Space detailSpace;

  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final TextView offlineMessage;

  @NonNull
  public final ScrollView scrollableContent;

  private ContentPropertyFileVersioningBinding(@NonNull RelativeLayout root,
      @Nullable LinearLayout contentDetailLayout, @Nullable Space detailSpace,
      @NonNull LinearLayout errorLayout, @NonNull TextView offlineMessage,
      @NonNull ScrollView scrollableContent) {
    this.root = root;
    this.contentDetailLayout = contentDetailLayout;
    this.detailSpace = detailSpace;
    this.errorLayout = errorLayout;
    this.offlineMessage = offlineMessage;
    this.scrollableContent = scrollableContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ContentPropertyFileVersioningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPropertyFileVersioningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the new root itself rather than the parent,
    // while still using parent to build matching layout params; attaching is then done by hand.
    // When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.content_property_layout_file_versioning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPropertyFileVersioningBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      // Optional views, not checked for null.
      LinearLayout contentDetailLayout = ViewBindings.findChildViewById(rootView, R.id.content_detail_layout);
      Space detailSpace = ViewBindings.findChildViewById(rootView, R.id.detail_space);

      id = R.id.errorLayout;
      LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.offlineMessage;
      TextView offlineMessage = ViewBindings.findChildViewById(rootView, id);
      if (offlineMessage == null) {
        break missingId;
      }

      id = R.id.scrollableContent;
      ScrollView scrollableContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollableContent == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ContentPropertyFileVersioningBinding((RelativeLayout) rootView,
          contentDetailLayout, detailSpace, errorLayout, offlineMessage, scrollableContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
