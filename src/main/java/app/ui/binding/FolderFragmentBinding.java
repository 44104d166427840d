/*
 * Holds typed references to the views of the folder fragment layout, so callers can reach them
 * without their own id lookups. inflate builds the layout, optionally adds it to a parent, and
 * hands the layout's root to bind. bind looks up each required child by id in a fixed order and
 * throws NullPointerException naming the first absent one; otherwise it passes every view to the
 * private constructor. The root must be a RelativeLayout and is exposed both through getRoot and
 * as contentRoot, and the on-demand search section is held as a nested OnDemandSearchBinding
 * rather than a raw view.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.ui.ObservableListView;

/**
 * The type Folder fragment binding.
 */
public final class FolderFragmentBinding implements ViewBinding {

    /**
     * The Root layout.
     */
    @NonNull

    private final RelativeLayout rootLayout;

    /**
     * The Authentication message.
     */
    @NonNull
    public final TextView authenticationMessage;
    /**
     * The Authentication message view.
     */
    @NonNull
    public final LinearLayout authenticationMessageView;
    /**
     * The Content root.
     */
    @NonNull
    public final RelativeLayout contentRoot;
    /**
     * The Drop down.
     */
    @NonNull
    public final LinearLayout dropDown;
    /**
     * The Drop down abar.
     */
    @NonNull
    public final RelativeLayout dropDownAbar;
    /**
     * The Drop down action bar.
     */
    @NonNull
    public final LinearLayout dropDownActionBar;
    /**
     * The Drop down arrow.
     */
    @NonNull
    public final ImageView dropDownArrow;
    /**
     * The Drop down title.
     */
    @NonNull
    public final TextView dropDownTitle;
    /**
     * The Empty folder image.
     */
    @NonNull
    public final ImageView emptyFolderImage;
    /**
     * The Empty folder layout.
     */
    @NonNull
    public final RelativeLayout emptyFolderLayout;
    /**
     * The Empty search results layout.
     */
    @NonNull
    public final LinearLayout emptySearchResultsLayout;
    /**
     * The Fab create new content.
     */
    @NonNull
    public final RelativeLayout fabCreateNewContent;
    /**
     * The Fab create new content image.
     */
    @NonNull
    public final ImageView fabCreateNewContentImage;
    /**
     * The Filter by.
     */
    @NonNull
    public final LinearLayout filterBy;
    /**
     * The List.
     */
    @NonNull
    public final ObservableListView list;
    /**
     * The No results image.
     */
    @NonNull
    public final ImageView noResultsImage;
    /**
     * The On demand search.
     */
    @NonNull
    public final OnDemandSearchBinding onDemandSearch;
    /**
     * The Shadow layer.
     */
    @NonNull
    public final View shadowLayer;
    /**
     * The Swipe refresh layout.
     */
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The Up button.
     */
    @NonNull
    public final ImageView upButton;
    /**
     * The View authentication message main.
     */
    @NonNull
    public final RelativeLayout viewAuthenticationMessageMain;
    /**
     * The View content creation option land.
     */
    @NonNull
    public final LinearLayout viewContentCreationOptionLand;
    /**
     * The View content creation option port.
     */
    @NonNull
    public final LinearLayout viewContentCreationOptionPort;
    /**
     * The View create new content main.
     */
    @NonNull
    public final RelativeLayout viewCreateNewContentMain;
    /**
     * The View shadow for content creation.
     */
    @NonNull
    public final RelativeLayout viewShadowForContentCreation;

    /**
     * Private, so instances come only from bind, which has already null-checked every argument.
     * The parameter order differs from the field order: swipeRefreshLayout comes second, right
     * after the root. Several parameters share a type (RelativeLayout, LinearLayout, ImageView),
     * so swapped arguments at the call in bind would still compile and wire the wrong view to a
     * field.
     */
    private FolderFragmentBinding(@NonNull RelativeLayout rootLayout,
            @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView authenticationMessage,
            @NonNull LinearLayout authenticationMessageView, @NonNull RelativeLayout contentRoot,
            @NonNull LinearLayout dropDown, @NonNull RelativeLayout dropDownAbar,
            @NonNull LinearLayout dropDownActionBar, @NonNull ImageView dropDownArrow,
            @NonNull TextView dropDownTitle, @NonNull ImageView emptyFolderImage,
            @NonNull RelativeLayout emptyFolderLayout,
            @NonNull LinearLayout emptySearchResultsLayout,
            @NonNull RelativeLayout fabCreateNewContent,
            @NonNull ImageView fabCreateNewContentImage, @NonNull LinearLayout filterBy,
            @NonNull ObservableListView list, @NonNull ImageView noResultsImage,
            @NonNull OnDemandSearchBinding onDemandSearch, @NonNull View shadowLayer,
            @NonNull ImageView upButton,
            @NonNull RelativeLayout viewAuthenticationMessageMain,
            @NonNull LinearLayout viewContentCreationOptionLand,
            @NonNull LinearLayout viewContentCreationOptionPort,
            @NonNull RelativeLayout viewCreateNewContentMain,
            @NonNull RelativeLayout viewShadowForContentCreation) {
        // rootLayout and contentRoot receive the same object from bind, since both are rootView
        // cast to RelativeLayout.
        this.rootLayout = rootLayout;
        this.authenticationMessage = authenticationMessage;
        this.authenticationMessageView = authenticationMessageView;
        this.contentRoot = contentRoot;
        this.dropDown = dropDown;
        this.dropDownAbar = dropDownAbar;
        this.dropDownActionBar = dropDownActionBar;
        this.dropDownArrow = dropDownArrow;
        this.dropDownTitle = dropDownTitle;
        this.emptyFolderImage = emptyFolderImage;
        this.emptyFolderLayout = emptyFolderLayout;
        this.emptySearchResultsLayout = emptySearchResultsLayout;
        this.fabCreateNewContent = fabCreateNewContent;
        this.fabCreateNewContentImage = fabCreateNewContentImage;
        this.filterBy = filterBy;
        this.list = list;
        this.noResultsImage = noResultsImage;
        // Holds the nested binding built over the included search view, so its children are
        // reached through that binding.
        this.onDemandSearch = onDemandSearch;
        this.shadowLayer = shadowLayer;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.upButton = upButton;
        this.viewAuthenticationMessageMain = viewAuthenticationMessageMain;
        this.viewContentCreationOptionLand = viewContentCreationOptionLand;
        this.viewContentCreationOptionPort = viewContentCreationOptionPort;
        this.viewCreateNewContentMain = viewCreateNewContentMain;
        this.viewShadowForContentCreation = viewShadowForContentCreation;
    }

    /**
     * Returns the root with the covariant RelativeLayout type, so callers get its layout methods
     * without a cast; it is the same object as contentRoot.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflate folder fragment binding.
     *
     * @param inflater the inflater
     * @return the folder fragment binding
     */
    @NonNull
    public static FolderFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attach false yields a detached tree; with no parent, the root's
        // layout_ attributes are not turned into LayoutParams.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate folder fragment binding.
     *
     * @param inflater the inflater
     * @param parent the parent
     * @param attachToParent the attach to parent
     * @return the folder fragment binding
     */
    @NonNull
    public static FolderFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, because with attach true it would return the
        // parent instead of the layout's own root, and bind needs that root for its cast. The
        // parent still supplies layout parameters, and attaching is done by hand below.
        View root = inflater.inflate(R.layout.folder_fragment_5110, parent, false);
        // Precondition: attachToParent true requires a non-null parent, otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind receives the layout's own root in both branches, whatever type the parent is.
        return bind(root);
    }

    /**
     * Bind folder fragment binding.
     *
     * @param rootView the root view
     * @return the folder fragment binding
     */
    @NonNull
    public static FolderFragmentBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so its last value survives a break and names
        // the missing view. If dropDown and upButton are both absent, the break fires at dropDown
        // with id equal to R.id.dropDown, and only that one is reported.
        int id;
        // The labeled block acts as a single failure exit: every break skips the return and
        // reaches the exception below, so construction happens only when each required lookup
        // returned non-null.
        missingId:
        {
            id = R.id.activity_main_swipe_refresh_layout;
            // findChildViewById is generic and its result is assigned straight to the declared
            // type, so a view with this id of another class fails with ClassCastException rather
            // than the missing-view message.
            SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.authenticationMessage;
            TextView authenticationMessage = ViewBindings.findChildViewById(rootView, id);
            if (authenticationMessage == null) {
                break missingId;
            }

            id = R.id.authenticationMessage_view;
            LinearLayout authenticationMessageView = ViewBindings.findChildViewById(rootView, id);
            if (authenticationMessageView == null) {
                break missingId;
            }

            // contentRoot is the root itself rather than a child lookup. A root that is not a
            // RelativeLayout fails here with ClassCastException, before any of the later lookups
            // run.
            RelativeLayout contentRoot = (RelativeLayout) rootView;

            id = R.id.dropDown;
            LinearLayout dropDown = ViewBindings.findChildViewById(rootView, id);
            if (dropDown == null) {
                break missingId;
            }

            id = R.id.dropDownABar;
            RelativeLayout dropDownAbar = ViewBindings.findChildViewById(rootView, id);
            if (dropDownAbar == null) {
                break missingId;
            }

            id = R.id.dropDownActionBar;
            LinearLayout dropDownActionBar = ViewBindings.findChildViewById(rootView, id);
            if (dropDownActionBar == null) {
                break missingId;
            }

            id = R.id.dropDownArrow;
            ImageView dropDownArrow = ViewBindings.findChildViewById(rootView, id);
            if (dropDownArrow == null) {
                break missingId;
            }

            id = R.id.dropDownTitle;
            TextView dropDownTitle = ViewBindings.findChildViewById(rootView, id);
            if (dropDownTitle == null) {
                break missingId;
            }

            id = R.id.empty_folder_imgvw;
            ImageView emptyFolderImage = ViewBindings.findChildViewById(rootView, id);
            if (emptyFolderImage == null) {
                break missingId;
            }

            id = R.id.empty_folder_layout;
            RelativeLayout emptyFolderLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyFolderLayout == null) {
                break missingId;
            }

            id = R.id.empty_search_results_layout;
            LinearLayout emptySearchResultsLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptySearchResultsLayout == null) {
                break missingId;
            }

            id = R.id.fabCreateNewContent;
            RelativeLayout fabCreateNewContent = ViewBindings.findChildViewById(rootView, id);
            if (fabCreateNewContent == null) {
                break missingId;
            }

            id = R.id.fabCreateNewContentImage;
            ImageView fabCreateNewContentImage = ViewBindings.findChildViewById(rootView, id);
            if (fabCreateNewContentImage == null) {
                break missingId;
            }

            id = R.id.filterBy;
            LinearLayout filterBy = ViewBindings.findChildViewById(rootView, id);
            if (filterBy == null) {
                break missingId;
            }

            // This id comes from the platform's android.R rather than the app's R, so the list in
            // the layout must carry the platform list id to be found.
            id = android.R.id.list;
            ObservableListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.no_results_imgvw;
            ImageView noResultsImage = ViewBindings.findChildViewById(rootView, id);
            if (noResultsImage == null) {
                break missingId;
            }

            id = R.id.on_demand_search;
            // Typed as a plain View because only its presence is checked here; its children are
            // bound by OnDemandSearchBinding below.
            View onDemandSearch = ViewBindings.findChildViewById(rootView, id);
            if (onDemandSearch == null) {
                break missingId;
            }
            // Runs only after the null check above, so the nested bind always gets a non-null
            // view. Anything it throws propagates out of this method, and the lookups after it do
            // not run.
            OnDemandSearchBinding binding_onDemandSearch = OnDemandSearchBinding.bind(onDemandSearch);

            id = R.id.shadowlayer;
            // Plain View: any view class with this id is accepted.
            View shadowLayer = ViewBindings.findChildViewById(rootView, id);
            if (shadowLayer == null) {
                break missingId;
            }

            id = R.id.upButton;
            ImageView upButton = ViewBindings.findChildViewById(rootView, id);
            if (upButton == null) {
                break missingId;
            }

            id = R.id.viewAuthenticationMessageMain;
            RelativeLayout viewAuthenticationMessageMain = ViewBindings.findChildViewById(rootView, id);
            if (viewAuthenticationMessageMain == null) {
                break missingId;
            }

            id = R.id.viewContentCreationOptionLand;
            LinearLayout viewContentCreationOptionLand = ViewBindings.findChildViewById(rootView, id);
            if (viewContentCreationOptionLand == null) {
                break missingId;
            }

            id = R.id.viewContentCreationOptionPort;
            LinearLayout viewContentCreationOptionPort = ViewBindings.findChildViewById(rootView, id);
            if (viewContentCreationOptionPort == null) {
                break missingId;
            }

            id = R.id.viewCreateNewContentMain;
            RelativeLayout viewCreateNewContentMain = ViewBindings.findChildViewById(rootView, id);
            if (viewCreateNewContentMain == null) {
                break missingId;
            }

            id = R.id.viewShadowForContentCreation;
            RelativeLayout viewShadowForContentCreation = ViewBindings.findChildViewById(rootView, id);
            if (viewShadowForContentCreation == null) {
                break missingId;
            }

            // Reached only when every required lookup succeeded. rootView is cast again for the
            // root parameter, giving the same object as contentRoot. Arguments must follow the
            // constructor's order.
            return new FolderFragmentBinding((RelativeLayout) rootView, swipeRefreshLayout,
                    authenticationMessage, authenticationMessageView, contentRoot, dropDown,
                    dropDownAbar, dropDownActionBar, dropDownArrow, dropDownTitle,
                    emptyFolderImage, emptyFolderLayout, emptySearchResultsLayout,
                    fabCreateNewContent, fabCreateNewContentImage, filterBy, list,
                    noResultsImage, binding_onDemandSearch, shadowLayer, upButton,
                    viewAuthenticationMessageMain, viewContentCreationOptionLand,
                    viewContentCreationOptionPort, viewCreateNewContentMain,
                    viewShadowForContentCreation);
        }
        // Turns the numeric id of the first missing view into its resource name; a missing
        // dropDown gives a message ending in "id/dropDown".
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers of bind and inflate never receive a
        // partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
