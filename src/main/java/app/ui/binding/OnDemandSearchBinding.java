/*
 * Binds the on-demand search footer layout, a LinearLayout root with a load-more button and a text
 * about more results. inflate builds the tree, attaches it only when asked, and passes the root to
 * bind. bind finds both children and either returns the binding or throws, naming the first child
 * that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.quaritor.hub.R;

public final class OnDemandSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button loadMoreButton;

  @NonNull
  public final TextView moreResultsText;

  private OnDemandSearchBinding(@NonNull LinearLayout rootView, @NonNull Button loadMoreButton,
      @NonNull TextView moreResultsText) {
    this.rootView = rootView;
    this.loadMoreButton = loadMoreButton;
    this.moreResultsText = moreResultsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnDemandSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnDemandSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the one-argument inflate passes null and false,
    // leaving the view unattached.
    View root = inflater.inflate(R.layout.on_demand_search_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnDemandSearchBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.loadMore;
      Button loadMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreButton == null) {
        break missingId;
      }

      // Checked only after the button is found, so when both views are missing the message names
      // loadMore.
      id = R.id.moreResultsAvailable_txtvw;
      TextView moreResultsText = ViewBindings.findChildViewById(rootView, id);
      if (moreResultsText == null) {
        break missingId;
      }

      // The root cast comes after both lookups; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new OnDemandSearchBinding((LinearLayout) rootView, loadMoreButton, moreResultsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
