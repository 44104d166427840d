/*
 * Gives typed access to the two buttons of the search_on_server_layout layout, whose root is a
 * LinearLayout. inflate builds the tree and calls bind. bind finds both buttons by id and throws
 * naming the first one missing. A successful bind returns an instance with both fields non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class SearchOnServerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button searchOnServerButton;

  @NonNull
  public final Button stopSearchOnServerButton;

  private SearchOnServerLayoutBinding(@NonNull LinearLayout root,
      @NonNull Button searchOnServerButton, @NonNull Button stopSearchOnServerButton) {
    this.root = root;
    this.searchOnServerButton = searchOnServerButton;
    this.stopSearchOnServerButton = stopSearchOnServerButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchOnServerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's parent-dependent layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchOnServerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the layout's own root comes back, with the parent used only for layout
    // parameters.
    View root = inflater.inflate(R.layout.search_on_server_layout, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchOnServerLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // A null lookup breaks out with id set to that view's resource, and the code after the block
    // reports it.
    missingId: {
      id = R.id.searchOnServerButton;
      Button searchOnServerButton = ViewBindings.findChildViewById(rootView, id);
      if (searchOnServerButton == null) {
        break missingId;
      }

      // Example: if only stopSearchOnServerButton is absent, the first lookup succeeds and this
      // one breaks with id equal to R.id.stopSearchOnServerButton. The exception names that entry.
      id = R.id.stopSearchOnServerButton;
      Button stopSearchOnServerButton = ViewBindings.findChildViewById(rootView, id);
      if (stopSearchOnServerButton == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a root of another type throws
      // ClassCastException here.
      return new SearchOnServerLayoutBinding((LinearLayout) rootView, searchOnServerButton,
          stopSearchOnServerButton);
    }
    // Resolves the id of the failed lookup to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
