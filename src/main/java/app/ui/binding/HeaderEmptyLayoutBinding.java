/*
 * Wraps the header_empty_layout tree, which exposes no child views, so the binding holds only its
 * LinearLayout root. inflate builds the tree, bind casts it to LinearLayout, and getRoot returns
 * it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.quaritor.hub.R;

/**
 * View Binding class to get the direct access to the views of the header_empty_layout layout
 */
public final class HeaderEmptyLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private HeaderEmptyLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.header_empty_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderEmptyLayoutBinding bind(@NonNull View rootView) {
    // With no child lookups, this is the only guard. Casting null succeeds in Java, so without
    // this check a null root would be stored and getRoot would return null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new HeaderEmptyLayoutBinding((LinearLayout) rootView);
  }
}
