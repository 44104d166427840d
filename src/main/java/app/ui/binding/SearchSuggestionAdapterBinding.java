/*
 * Binds the search_suggestion_adapter layout: a LinearLayout root containing a title TextView, a
 * RelativeLayout and an ImageView, all required. The tree may be freshly inflated or supplied to
 * bind. Either way, bind resolves the three ids in order and throws a NullPointerException naming
 * the first one it cannot find; otherwise every field is non-null.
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

public final class SearchSuggestionAdapterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView listTitle;

  /**
   * Typed as RelativeLayout and looked up by the searchSuggestionList id.
   */
  @NonNull
  public final RelativeLayout searchSuggestionList;

  @NonNull
  public final ImageView watchIcon;

  private SearchSuggestionAdapterBinding(@NonNull LinearLayout root, @NonNull TextView listTitle,
      @NonNull RelativeLayout searchSuggestionList, @NonNull ImageView watchIcon) {
    this.root = root;
    this.listTitle = listTitle;
    this.searchSuggestionList = searchSuggestionList;
    this.watchIcon = watchIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchSuggestionAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchSuggestionAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; it must be non-null when attachToParent is true,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.search_suggestion_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchSuggestionAdapterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.listTitle;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.searchSuggestionList;
      RelativeLayout searchSuggestionList = ViewBindings.findChildViewById(rootView, id);
      if (searchSuggestionList == null) {
        break missingId;
      }

      // The layout id is watch while the field is watchIcon, so look for watch in the layout when
      // changing this view.
      id = R.id.watch;
      ImageView watchIcon = ViewBindings.findChildViewById(rootView, id);
      if (watchIcon == null) {
        break missingId;
      }

      // All three lookups succeeded; the root must be a LinearLayout for the cast.
      return new SearchSuggestionAdapterBinding((LinearLayout) rootView, listTitle,
          searchSuggestionList, watchIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
