/*
 * Collects the fourteen child views of the search_ui layout into typed, non-null fields under a
 * LinearLayout root. bind walks the ids one by one, stopping at the first absent view and throwing
 * a NullPointerException with its resource name. Two of the ids point at included sub-layouts,
 * which are handed to SearchOnServerLayoutBinding.bind so they appear as nested bindings rather
 * than raw views. Both inflate overloads finish in bind, so every path to a SearchUiBinding runs
 * all fourteen checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.ui.ObservableListView;

public final class SearchUiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout emptySearchResultsLayout;

  @NonNull
  public final ImageView noResultsImage;

  @NonNull
  public final TextView noResultsText;

  /**
   * A nested binding built from the view with id on_demand_search, not the view itself; that view
   * is reached through the nested binding's getRoot.
   */
  @NonNull
  public final SearchOnServerLayoutBinding onDemandSearch;

  /**
   * A second nested binding of the same type, built from the view with id on_demand_search_layout;
   * the two are separate instances over different views.
   */
  @NonNull
  public final SearchOnServerLayoutBinding onDemandSearchLayout;

  @NonNull
  public final TextView recentSearchesHeader;

  /**
   * Typed as ObservableListView, so the view with this id must be that class or a subclass.
   */
  @NonNull
  public final ObservableListView searchListView;

  @NonNull
  public final ProgressBar searchOnServerProgressBar;

  /**
   * Found under the searchResultRelativeLayout id, which differs from the field name.
   */
  @NonNull
  public final RelativeLayout searchResultLayout;

  @NonNull
  public final ListView searchSuggestionListView;

  @NonNull
  public final LinearLayout searchingOnServerLayout;

  @NonNull
  public final TextView searchingOnServerTextView;

  @NonNull
  public final View searchingOnServerTextViewDivider;

  @NonNull
  public final LinearLayout suggestionLayout;

  private SearchUiBinding(@NonNull LinearLayout root, @NonNull LinearLayout emptySearchResultsLayout,
      @NonNull ImageView noResultsImage, @NonNull TextView noResultsText,
      @NonNull SearchOnServerLayoutBinding onDemandSearch,
      @NonNull SearchOnServerLayoutBinding onDemandSearchLayout,
      @NonNull TextView recentSearchesHeader, @NonNull ObservableListView searchListView,
      @NonNull ProgressBar searchOnServerProgressBar, @NonNull RelativeLayout searchResultLayout,
      @NonNull ListView searchSuggestionListView, @NonNull LinearLayout searchingOnServerLayout,
      @NonNull TextView searchingOnServerTextView,
      @NonNull View searchingOnServerTextViewDivider, @NonNull LinearLayout suggestionLayout) {
    this.root = root;
    this.emptySearchResultsLayout = emptySearchResultsLayout;
    this.noResultsImage = noResultsImage;
    this.noResultsText = noResultsText;
    this.onDemandSearch = onDemandSearch;
    this.onDemandSearchLayout = onDemandSearchLayout;
    this.recentSearchesHeader = recentSearchesHeader;
    this.searchListView = searchListView;
    this.searchOnServerProgressBar = searchOnServerProgressBar;
    this.searchResultLayout = searchResultLayout;
    this.searchSuggestionListView = searchSuggestionListView;
    this.searchingOnServerLayout = searchingOnServerLayout;
    this.searchingOnServerTextView = searchingOnServerTextView;
    this.searchingOnServerTextViewDivider = searchingOnServerTextViewDivider;
    this.suggestionLayout = suggestionLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchUiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the search_ui root; when attachToParent is true
    // it is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.search_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchUiBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      // Lookups run in the order of the fields below. A missing view stops the search there, so
      // later missing views go unreported until it is present.
      id = R.id.empty_search_results_layout;
      LinearLayout emptySearchResultsLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptySearchResultsLayout == null) {
        break missingId;
      }

      id = R.id.no_results_imgvw;
      ImageView noResultsImage = ViewBindings.findChildViewById(rootView, id);
      if (noResultsImage == null) {
        break missingId;
      }

      id = R.id.no_results_text;
      TextView noResultsText = ViewBindings.findChildViewById(rootView, id);
      if (noResultsText == null) {
        break missingId;
      }

      // Looked up as a plain View, because the root of the included layout is wrapped in its own
      // binding rather than stored directly.
      id = R.id.on_demand_search;
      View onDemandSearch = ViewBindings.findChildViewById(rootView, id);
      if (onDemandSearch == null) {
        break missingId;
      }
      // The null check above must run first, since this bind call receives the found view; any
      // exception it raises propagates out of this method unchanged.
      SearchOnServerLayoutBinding binding_onDemandSearch = SearchOnServerLayoutBinding.bind(onDemandSearch);

      id = R.id.on_demand_search_layout;
      View onDemandSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (onDemandSearchLayout == null) {
        break missingId;
      }
      // Same pattern as on_demand_search: check for null, then wrap the included root in its own
      // binding before continuing.
      SearchOnServerLayoutBinding binding_onDemandSearchLayout = SearchOnServerLayoutBinding.bind(onDemandSearchLayout);

      id = R.id.recentSearchesHeader;
      TextView recentSearchesHeader = ViewBindings.findChildViewById(rootView, id);
      if (recentSearchesHeader == null) {
        break missingId;
      }

      // If the view with this id is not an ObservableListView, the assignment throws
      // ClassCastException instead of the missing-view error.
      id = R.id.searchListView;
      ObservableListView searchListView = ViewBindings.findChildViewById(rootView, id);
      if (searchListView == null) {
        break missingId;
      }

      id = R.id.searchOnServerProgressBar;
      ProgressBar searchOnServerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (searchOnServerProgressBar == null) {
        break missingId;
      }

      id = R.id.searchResultRelativeLayout;
      RelativeLayout searchResultLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchResultLayout == null) {
        break missingId;
      }

      id = R.id.searchSuggestionListView;
      ListView searchSuggestionListView = ViewBindings.findChildViewById(rootView, id);
      if (searchSuggestionListView == null) {
        break missingId;
      }

      id = R.id.searchingOnServerLayout;
      LinearLayout searchingOnServerLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchingOnServerLayout == null) {
        break missingId;
      }

      id = R.id.searchingOnServerTextView;
      TextView searchingOnServerTextView = ViewBindings.findChildViewById(rootView, id);
      if (searchingOnServerTextView == null) {
        break missingId;
      }

      // The divider is stored as a plain View, so any view type with this id satisfies the lookup.
      id = R.id.searchingOnServerTextViewDivider;
      View searchingOnServerTextViewDivider = ViewBindings.findChildViewById(rootView, id);
      if (searchingOnServerTextViewDivider == null) {
        break missingId;
      }

      id = R.id.suggestionLinearLayout;
      LinearLayout suggestionLayout = ViewBindings.findChildViewById(rootView, id);
      if (suggestionLayout == null) {
        break missingId;
      }

      // Passes the two nested bindings, not the raw included views, into the constructor.
      return new SearchUiBinding((LinearLayout) rootView, emptySearchResultsLayout, noResultsImage,
          noResultsText, binding_onDemandSearch, binding_onDemandSearchLayout, recentSearchesHeader,
          searchListView, searchOnServerProgressBar, searchResultLayout, searchSuggestionListView,
          searchingOnServerLayout, searchingOnServerTextView, searchingOnServerTextViewDivider,
          suggestionLayout);
    }
    // Reached only through a break; id holds the resource id of the first missing view, and its
    // full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
