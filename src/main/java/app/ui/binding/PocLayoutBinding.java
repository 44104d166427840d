/*
 * Wraps the layout_poc layout, which has no child views bound here, so the holder keeps only its
 * RelativeLayout root. inflate builds the tree, optionally attaches it to a parent, and hands it
 * to bind, which checks for null and casts.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.quaritor.hub.R;

public final class PocLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  private PocLayoutBinding(@NonNull RelativeLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static PocLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PocLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_poc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PocLayoutBinding bind(@NonNull View rootView) {
    // With no child lookups there is no resource id to report, so a null root is reported by
    // parameter name instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PocLayoutBinding((RelativeLayout) rootView);
  }
}
