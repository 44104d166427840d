/*
 * Holds typed references to the views of the search_layout resource, so callers can reach them
 * without their own findViewById calls. Instances come only from bind. It looks up each required
 * ID under a given root view, stops at the first one that is missing and throws with that ID's
 * name. Both inflate overloads inflate the layout and pass its root to bind. Every field is set
 * once in the private constructor and is final, so a binding stays tied to the one view tree it
 * was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.ui.FavoriteLabel;

/**
 * Binding class for UI elements in search_layout.
 */
public final class SearchLayoutBinding implements ViewBinding {
    /**
     * Top view of the tree, kept private and reached through getRoot. bind fills it by casting the
     * view it was given, so it is the same object the caller passed in or that inflate produced.
     */
    @NonNull
    private final RelativeLayout root;

    /**
     * This is the first view bind checks, so a layout missing several IDs reports this one before
     * any other.
     */
    @NonNull
    public final RelativeLayout actionBarTitle;

    @NonNull
    public final TextView addedTag;

    @NonNull
    public final ImageView backIcon;

    @NonNull
    public final ImageView badgeCheckout;

    @NonNull
    public final TextView badgeCheckoutText;

    @NonNull
    public final ImageView cancelAction;

    @NonNull
    public final ImageView checkDownload;

    @NonNull
    public final ImageView checkInButton;

    @NonNull
    public final LinearLayout checkedOutSymbol;

    @NonNull
    public final ImageView checkoutButton;

    @NonNull
    public final ImageView clearIcon;

    @NonNull
    public final TextView contentCreatedTime;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final TextView contentModifiedTime;

    @NonNull
    public final TextView contentName;

    @NonNull
    public final TextView contentPathTag;

    @NonNull
    public final TextView contentPathValue;

    @NonNull
    public final TextView contentSize;

    @NonNull
    public final ImageView contentTypeIcon;

    @NonNull
    public final ImageView deleteButton;

    @NonNull
    public final ImageView detailPageBack;

    @NonNull
    public final ImageView discardButton;

    @NonNull
    public final ImageView downloadButton;

    @NonNull
    public final LinearLayout downloadButtonLayout;

    @NonNull
    public final ProgressBar downloadProgressBar;

    @NonNull
    public final LinearLayout downloadedSymbol;

    @NonNull
    public final TextView downloadingTextView;

    /**
     * This DrawerLayout is a descendant found under the RelativeLayout root, not the root itself,
     * because the root must be a RelativeLayout for the cast in bind to succeed.
     */
    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final ImageView favoriteButton;

    /**
     * Declared with the custom FavoriteLabel type, so the view carrying favorites_tag in the
     * layout must be that class or a subclass. A plain TextView there fails the assignment in bind
     * with a ClassCastException, not with the missing-view error.
     */
    @NonNull
    public final FavoriteLabel favoritesTag;

    @NonNull
    public final RelativeLayout fileDetailLayoutTab;

    @NonNull
    public final TextView fileDetailTitle;

    @NonNull
    public final RelativeLayout fileStatusBar;

    @NonNull
    public final LinearLayout fileStatusLayout;

    @NonNull
    public final FrameLayout frameLayout;

    /**
     * Bound to the layout ID ivMandatoryFileIcon, not to an ID matching this field name, so search
     * the layout by that ID.
     */
    @NonNull
    public final ImageView mandatoryFileIcon;

    /**
     * Backed by the llContentName ID; the field name drops the prefix and reorders the words.
     */
    @NonNull
    public final LinearLayout contentNameLayout;

    @NonNull
    public final TextView modifiedTag;

    /**
     * Bound to navdropdownLayout, whose lowercase d differs from this field's casing.
     */
    @NonNull
    public final RelativeLayout navDropdownLayout;


    @NonNull
    public final LinearLayout newVersion;

    @NonNull
    public final ImageView newVersionImage;

    @NonNull
    public final LinearLayout offlineLayout;

    @NonNull
    public final TextView offlineMessage;

    @NonNull
    public final ImageView openButton;

    @NonNull
    public final RelativeLayout progressBarLayout;

    @NonNull
    public final TextView repoTypeTag;

    @NonNull
    public final TextView repoTypeValue;

    /**
     * Bound to the ID scrollablContent exactly as spelled in the resource. Renaming only the ID or
     * only the lookup in bind breaks binding.
     */
    @NonNull
    public final ScrollView scrollableContent;

    @NonNull
    public final EditText searchTextBox;

    @NonNull
    public final TextView sizeTag;

    @NonNull
    public final LinearLayout symbolLayout;

    /**
     * The table and its rows keep their resource IDs as field names. Only rows 1, 2, 3, 6 and 7
     * have fields.
     */
    @NonNull
    public final TableLayout tableLayout1;

    @NonNull
    public final TableRow tableRow1;

    @NonNull
    public final TableRow tableRow2;

    @NonNull
    public final TableRow tableRow3;

    @NonNull
    public final TableRow tableRow6;

    @NonNull
    public final TableRow tableRow7;

    /**
     * Private, so bind is the only producer. Parameters are positional and many share a type.
     * Swapping two ImageView or TextView arguments in the call from bind would still compile and
     * would silently wire fields to the wrong views, so the argument list in bind must match this
     * parameter order.
     */
    private SearchLayoutBinding(
        @NonNull final RelativeLayout root,
        @NonNull final RelativeLayout actionBarTitle,
        @NonNull final TextView addedTag,
        @NonNull final ImageView backIcon,
        @NonNull final ImageView badgeCheckout,
        @NonNull final TextView badgeCheckoutText,
        @NonNull final ImageView cancelAction,
        @NonNull final ImageView checkDownload,
        @NonNull final ImageView checkInButton,
        @NonNull final LinearLayout checkedOutSymbol,
        @NonNull final ImageView checkoutButton,
        @NonNull final ImageView clearIcon,
        @NonNull final TextView contentCreatedTime,
        @NonNull final FrameLayout contentFrame,
        @NonNull final TextView contentModifiedTime,
        @NonNull final TextView contentName,
        @NonNull final TextView contentPathTag,
        @NonNull final TextView contentPathValue,
        @NonNull final TextView contentSize,
        @NonNull final ImageView contentTypeIcon,
        @NonNull final ImageView deleteButton,
        @NonNull final ImageView detailPageBack,
        @NonNull final ImageView discardButton,
        @NonNull final ImageView downloadButton,
        @NonNull final LinearLayout downloadButtonLayout,
        @NonNull final ProgressBar downloadProgressBar,
        @NonNull final LinearLayout downloadedSymbol,
        @NonNull final TextView downloadingTextView,
        @NonNull final DrawerLayout drawerLayout,
        @NonNull final ImageView favoriteButton,
        @NonNull final FavoriteLabel favoritesTag,
        @NonNull final RelativeLayout fileDetailLayoutTab,
        @NonNull final TextView fileDetailTitle,
        @NonNull final RelativeLayout fileStatusBar,
        @NonNull final LinearLayout fileStatusLayout,
        @NonNull final FrameLayout frameLayout,
        @NonNull final ImageView mandatoryFileIcon,
        @NonNull final LinearLayout contentNameLayout,
        @NonNull final TextView modifiedTag,
        @NonNull final RelativeLayout navDropdownLayout,
        @NonNull final LinearLayout newVersion,
        @NonNull final ImageView newVersionImage,
        @NonNull final LinearLayout offlineLayout,
        @NonNull final TextView offlineMessage,
        @NonNull final ImageView openButton,
        @NonNull final RelativeLayout progressBarLayout,
        @NonNull final TextView repoTypeTag,
        @NonNull final TextView repoTypeValue,
        @NonNull final ScrollView scrollableContent,
        @NonNull final EditText searchTextBox,
        @NonNull final TextView sizeTag,
        @NonNull final LinearLayout symbolLayout,
        @NonNull final TableLayout tableLayout1,
        @NonNull final TableRow tableRow1,
        @NonNull final TableRow tableRow2,
        @NonNull final TableRow tableRow3,
        @NonNull final TableRow tableRow6,
        @NonNull final TableRow tableRow7
    ) {
        // Each reference is stored as given, with no null check here. The non-null guarantee comes
        // from bind, which checks every lookup before calling this constructor.
        this.root = root;
        this.actionBarTitle = actionBarTitle;
        this.addedTag = addedTag;
        this.backIcon = backIcon;
        this.badgeCheckout = badgeCheckout;
        this.badgeCheckoutText = badgeCheckoutText;
        this.cancelAction = cancelAction;
        this.checkDownload = checkDownload;
        this.checkInButton = checkInButton;
        this.checkedOutSymbol = checkedOutSymbol;
        this.checkoutButton = checkoutButton;
        this.clearIcon = clearIcon;
        this.contentCreatedTime = contentCreatedTime;
        this.contentFrame = contentFrame;
        this.contentModifiedTime = contentModifiedTime;
        this.contentName = contentName;
        this.contentPathTag = contentPathTag;
        this.contentPathValue = contentPathValue;
        this.contentSize = contentSize;
        this.contentTypeIcon = contentTypeIcon;
        this.deleteButton = deleteButton;
        this.detailPageBack = detailPageBack;
        this.discardButton = discardButton;
        this.downloadButton = downloadButton;
        this.downloadButtonLayout = downloadButtonLayout;
        this.downloadProgressBar = downloadProgressBar;
        this.downloadedSymbol = downloadedSymbol;
        this.downloadingTextView = downloadingTextView;
        this.drawerLayout = drawerLayout;
        this.favoriteButton = favoriteButton;
        this.favoritesTag = favoritesTag;
        this.fileDetailLayoutTab = fileDetailLayoutTab;
        this.fileDetailTitle = fileDetailTitle;
        this.fileStatusBar = fileStatusBar;
        this.fileStatusLayout = fileStatusLayout;
        this.frameLayout = frameLayout;
        this.mandatoryFileIcon = mandatoryFileIcon;
        this.contentNameLayout = contentNameLayout;
        this.modifiedTag = modifiedTag;
        this.navDropdownLayout = navDropdownLayout;
        this.newVersion = newVersion;
        this.newVersionImage = newVersionImage;
        this.offlineLayout = offlineLayout;
        this.offlineMessage = offlineMessage;
        this.openButton = openButton;
        this.progressBarLayout = progressBarLayout;
        this.repoTypeTag = repoTypeTag;
        this.repoTypeValue = repoTypeValue;
        this.scrollableContent = scrollableContent;
        this.searchTextBox = searchTextBox;
        this.sizeTag = sizeTag;
        this.symbolLayout = symbolLayout;
        this.tableLayout1 = tableLayout1;
        this.tableRow1 = tableRow1;
        this.tableRow2 = tableRow2;
        this.tableRow3 = tableRow3;
        this.tableRow6 = tableRow6;
        this.tableRow7 = tableRow7;
    }

    /**
     * Narrows the ViewBinding return type from View to RelativeLayout, so callers can use
     * RelativeLayout methods on the root without a cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Builds a detached tree with no parent. The inflater then has no parent to build the root's
     * layout params from, and the caller must add the root to a hierarchy, for example through
     * setContentView(binding.getRoot()).
     */
    @NonNull
    public static SearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null. parent.addView is called on it
     * directly, and a null parent throws NullPointerException.
     */
    @NonNull
    public static SearchLayoutBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflates with attachment off even when the caller asked for it. Passing parent still
        // lets the inflater build layout params for the root from it. With false the inflater
        // returns the layout's own root; with true it would return parent, and bind would then
        // cast the parent and search from the wrong view.
        View root = inflater.inflate(R.layout.search_layout, parent, false);
        // Attaching by hand keeps the returned root as the layout's root; addView appends it after
        // parent's existing children.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both overloads end here, so the same missing-ID checks run whether the tree was inflated
        // here or elsewhere.
        return bind(root);
    }

    /**
     * Binds a tree that is already inflated. rootView must be a RelativeLayout, or the final cast
     * throws ClassCastException, and it must contain all 57 IDs looked up below. Each result goes
     * into a variable of the field's type, so a view found under an ID but of another class fails
     * with ClassCastException, not with the missing-view error.
     */
    @NonNull
    public static SearchLayoutBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the ID of the
        // lookup that failed. The throw at the end turns that ID into a resource name.
        int id;
        // Every failed lookup breaks out of this block. The only normal exit is the return at its
        // end, so execution falls past the block only when a view was missing.
        missingId: {
        // This ID comes from com.beldarix.R, not from the app's R like every other lookup. The
        // layout must carry a view with that library's action_bar_title ID, and a view with a
        // same-named ID from the app's R would not match.
        id = com.beldarix.R.id.action_bar_title;
        RelativeLayout actionBarTitle = ViewBindings.findChildViewById(rootView, id);
        if (actionBarTitle == null) {
            break missingId;
        }

        id = R.id.added_tag;
        // Every lookup below follows this pattern: set id, search, then break on null. Setting id
        // before the search is what makes the error name the right view. For example, if added_tag
        // is absent, id holds R.id.added_tag at the break and the message names added_tag.
        TextView addedTag = ViewBindings.findChildViewById(rootView, id);
        if (addedTag == null) {
            break missingId;
        }

        id = R.id.back_icon;
        ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
        if (backIcon == null) {
            break missingId;
        }

        id = R.id.badge_checkout;
        ImageView badgeCheckout = ViewBindings.findChildViewById(rootView, id);
        if (badgeCheckout == null) {
            break missingId;
        }

        id = R.id.badge_checkout_text;
        TextView badgeCheckoutText = ViewBindings.findChildViewById(rootView, id);
        if (badgeCheckoutText == null) {
            break missingId;
        }

        id = R.id.cancel_action;
        ImageView cancelAction = ViewBindings.findChildViewById(rootView, id);
        if (cancelAction == null) {
            break missingId;
        }

        id = R.id.check_download;
        ImageView checkDownload = ViewBindings.findChildViewById(rootView, id);
        if (checkDownload == null) {
            break missingId;
        }

        id = R.id.checkIn_button;
        ImageView checkInButton = ViewBindings.findChildViewById(rootView, id);
        if (checkInButton == null) {
            break missingId;
        }

        id = R.id.checked_out_symbol;
        LinearLayout checkedOutSymbol = ViewBindings.findChildViewById(rootView, id);
        if (checkedOutSymbol == null) {
            break missingId;
        }

        id = R.id.checkout_button;
        ImageView checkoutButton = ViewBindings.findChildViewById(rootView, id);
        if (checkoutButton == null) {
            break missingId;
        }

        id = R.id.clear_icon;
        ImageView clearIcon = ViewBindings.findChildViewById(rootView, id);
        if (clearIcon == null) {
            break missingId;
        }

        id = R.id.content_created_time;
        TextView contentCreatedTime = ViewBindings.findChildViewById(rootView, id);
        if (contentCreatedTime == null) {
            break missingId;
        }

        id = R.id.content_frame;
        FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
        if (contentFrame == null) {
            break missingId;
        }

        id = R.id.content_modified_time;
        TextView contentModifiedTime = ViewBindings.findChildViewById(rootView, id);
        if (contentModifiedTime == null) {
            break missingId;
        }

        id = R.id.content_name;
        TextView contentName = ViewBindings.findChildViewById(rootView, id);
        if (contentName == null) {
            break missingId;
        }

        id = R.id.content_path_tag;
        TextView contentPathTag = ViewBindings.findChildViewById(rootView, id);
        if (contentPathTag == null) {
            break missingId;
        }

        id = R.id.content_path_value;
        TextView contentPathValue = ViewBindings.findChildViewById(rootView, id);
        if (contentPathValue == null) {
            break missingId;
        }

        id = R.id.content_size;
        TextView contentSize = ViewBindings.findChildViewById(rootView, id);
        if (contentSize == null) {
            break missingId;
        }

        id = R.id.content_type_icon;
        ImageView contentTypeIcon = ViewBindings.findChildViewById(rootView, id);
        if (contentTypeIcon == null) {
            break missingId;
        }

        id = R.id.delete_button;
        ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
        if (deleteButton == null) {
            break missingId;
        }

        id = R.id.detail_page_back;
        ImageView detailPageBack = ViewBindings.findChildViewById(rootView, id);
        if (detailPageBack == null) {
            break missingId;
        }

        id = R.id.discard_button;
        ImageView discardButton = ViewBindings.findChildViewById(rootView, id);
        if (discardButton == null) {
            break missingId;
        }

        id = R.id.download_button;
        ImageView downloadButton = ViewBindings.findChildViewById(rootView, id);
        if (downloadButton == null) {
            break missingId;
        }

        id = R.id.download_button_layout;
        LinearLayout downloadButtonLayout = ViewBindings.findChildViewById(rootView, id);
        if (downloadButtonLayout == null) {
            break missingId;
        }

        id = R.id.downloadProgressBar;
        ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
        if (downloadProgressBar == null) {
            break missingId;
        }

        id = R.id.downloaded_symbol;
        LinearLayout downloadedSymbol = ViewBindings.findChildViewById(rootView, id);
        if (downloadedSymbol == null) {
            break missingId;
        }

        id = R.id.downloadingTextView;
        TextView downloadingTextView = ViewBindings.findChildViewById(rootView, id);
        if (downloadingTextView == null) {
            break missingId;
        }

        id = R.id.drawer_layout;
        // The drawer is looked up like any other child. bind requires its ID but does not check
        // where it sits relative to the other views.
        DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
        if (drawerLayout == null) {
            break missingId;
        }

        id = R.id.favorite_button;
        ImageView favoriteButton = ViewBindings.findChildViewById(rootView, id);
        if (favoriteButton == null) {
            break missingId;
        }

        id = R.id.favorites_tag;
        FavoriteLabel favoritesTag = ViewBindings.findChildViewById(rootView, id);
        if (favoritesTag == null) {
            break missingId;
        }

        id = R.id.file_detail_layout_tab;
        RelativeLayout fileDetailLayoutTab = ViewBindings.findChildViewById(rootView, id);
        if (fileDetailLayoutTab == null) {
            break missingId;
        }

        id = R.id.file_detail_title;
        TextView fileDetailTitle = ViewBindings.findChildViewById(rootView, id);
        if (fileDetailTitle == null) {
            break missingId;
        }

        id = R.id.file_status_bar;
        RelativeLayout fileStatusBar = ViewBindings.findChildViewById(rootView, id);
        if (fileStatusBar == null) {
            break missingId;
        }

        id = R.id.file_status_layout;
        LinearLayout fileStatusLayout = ViewBindings.findChildViewById(rootView, id);
        if (fileStatusLayout == null) {
            break missingId;
        }

        id = R.id.frame_layout;
        FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
        if (frameLayout == null) {
            break missingId;
        }

        id = R.id.ivMandatoryFileIcon;
        ImageView mandatoryFileIcon = ViewBindings.findChildViewById(rootView, id);
        if (mandatoryFileIcon == null) {
            break missingId;
        }

        id = R.id.llContentName;
        LinearLayout contentNameLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentNameLayout == null) {
            break missingId;
        }

        id = R.id.modified_tag;
        TextView modifiedTag = ViewBindings.findChildViewById(rootView, id);
        if (modifiedTag == null) {
            break missingId;
        }

        id = R.id.navdropdownLayout;
        RelativeLayout navDropdownLayout = ViewBindings.findChildViewById(rootView, id);
        if (navDropdownLayout == null) {
            break missingId;
        }

        id = R.id.new_version;
        LinearLayout newVersion = ViewBindings.findChildViewById(rootView, id);
        if (newVersion == null) {
            break missingId;
        }

        id = R.id.new_version_image;
        ImageView newVersionImage = ViewBindings.findChildViewById(rootView, id);
        if (newVersionImage == null) {
            break missingId;
        }

        id = R.id.offline_layout;
        LinearLayout offlineLayout = ViewBindings.findChildViewById(rootView, id);
        if (offlineLayout == null) {
            break missingId;
        }

        id = R.id.offlineMessage;
        TextView offlineMessage = ViewBindings.findChildViewById(rootView, id);
        if (offlineMessage == null) {
            break missingId;
        }

        id = R.id.open_button;
        ImageView openButton = ViewBindings.findChildViewById(rootView, id);
        if (openButton == null) {
            break missingId;
        }

        id = R.id.progress_bar_layout;
        RelativeLayout progressBarLayout = ViewBindings.findChildViewById(rootView, id);
        if (progressBarLayout == null) {
            break missingId;
        }

        id = R.id.repo_type_tag;
        TextView repoTypeTag = ViewBindings.findChildViewById(rootView, id);
        if (repoTypeTag == null) {
            break missingId;
        }

        id = R.id.repo_type_value;
        TextView repoTypeValue = ViewBindings.findChildViewById(rootView, id);
        if (repoTypeValue == null) {
            break missingId;
        }

        id = R.id.scrollablContent;
        ScrollView scrollableContent = ViewBindings.findChildViewById(rootView, id);
        if (scrollableContent == null) {
            break missingId;
        }

        id = R.id.search_text_box;
        EditText searchTextBox = ViewBindings.findChildViewById(rootView, id);
        if (searchTextBox == null) {
            break missingId;
        }

        id = R.id.size_tag;
        TextView sizeTag = ViewBindings.findChildViewById(rootView, id);
        if (sizeTag == null) {
            break missingId;
        }

        id = R.id.symbol_layout;
        LinearLayout symbolLayout = ViewBindings.findChildViewById(rootView, id);
        if (symbolLayout == null) {
            break missingId;
        }

        id = R.id.tableLayout1;
        TableLayout tableLayout1 = ViewBindings.findChildViewById(rootView, id);
        if (tableLayout1 == null) {
            break missingId;
        }

        id = R.id.tableRow1;
        TableRow tableRow1 = ViewBindings.findChildViewById(rootView, id);
        if (tableRow1 == null) {
            break missingId;
        }

        id = R.id.tableRow2;
        TableRow tableRow2 = ViewBindings.findChildViewById(rootView, id);
        if (tableRow2 == null) {
            break missingId;
        }

        id = R.id.tableRow3;
        TableRow tableRow3 = ViewBindings.findChildViewById(rootView, id);
        if (tableRow3 == null) {
            break missingId;
        }

        id = R.id.tableRow6;
        TableRow tableRow6 = ViewBindings.findChildViewById(rootView, id);
        if (tableRow6 == null) {
            break missingId;
        }

        id = R.id.tableRow7;
        // This is the last check, so reaching the return below means every lookup succeeded.
        // Lookups run in this fixed order, so a layout missing several IDs reports only the first
        // one in the sequence.
        TableRow tableRow7 = ViewBindings.findChildViewById(rootView, id);
        if (tableRow7 == null) {
            break missingId;
        }

        // The root is cast only after every child lookup succeeds. A layout that is missing an ID
        // therefore reports the missing view even when its root also has the wrong type. The
        // arguments follow the constructor's parameter order exactly.
        return new SearchLayoutBinding((RelativeLayout) rootView, actionBarTitle, addedTag, backIcon,
            badgeCheckout, badgeCheckoutText, cancelAction, checkDownload, checkInButton,
            checkedOutSymbol, checkoutButton, clearIcon, contentCreatedTime, contentFrame,
            contentModifiedTime, contentName, contentPathTag, contentPathValue, contentSize,
            contentTypeIcon, deleteButton, detailPageBack, discardButton, downloadButton,
            downloadButtonLayout, downloadProgressBar, downloadedSymbol, downloadingTextView,
            drawerLayout, favoriteButton, favoritesTag, fileDetailLayoutTab, fileDetailTitle,
            fileStatusBar, fileStatusLayout, frameLayout, mandatoryFileIcon, contentNameLayout,
            modifiedTag, navDropdownLayout, newVersion, newVersionImage, offlineLayout,
            offlineMessage, openButton, progressBarLayout, repoTypeTag, repoTypeValue,
            scrollableContent, searchTextBox, sizeTag, symbolLayout, tableLayout1, tableRow1,
            tableRow2, tableRow3, tableRow6, tableRow7);
        }
        // Reached only through a break. getResourceName turns the numeric ID into its
        // package:type/name form; for example, a missing search_text_box gives a message ending in
        // id/search_text_box, which points at the layout entry to check.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
