/*
 * Holds typed references to the views of the drawer_layout_main layout, so callers reach each view
 * through a field instead of repeating ID searches. Callers either call inflate, which builds the
 * hierarchy from the layout resource and passes the result to bind, or call bind directly on a
 * hierarchy they already have. bind looks up every ID in a fixed order. It accepts a null result
 * only for fields marked @Nullable and otherwise throws, naming the first missing ID. The private
 * constructor is reached only from bind, so every instance has passed those checks, and its final
 * fields are never reassigned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.ui.FavoriteLabel;

/**
 * Instances are immutable holders, one per bound hierarchy, and can only be created through bind
 * because the constructor is private. A holder keeps every referenced view reachable for as long
 * as the holder itself is referenced, so keeping it longer than its screen also keeps that whole
 * hierarchy in memory.
 */
public final class DrawerLayoutMainBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to FrameLayout there. It is private and exposed only through
   * getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout actionBarLayout;

  @NonNull
  public final TextView addedTag;

  @Nullable
  public final ImageView badgeCheckout;

  @Nullable
  public final TextView badgeCheckoutText;

  @Nullable
  public final ImageView cancelAction;

  @Nullable
  public final ImageView checkDownload;

  @Nullable
  public final ImageView checkInButton;

  @Nullable
  public final LinearLayout checkedOutSymbol;

  @Nullable
  public final ImageView checkoutButton;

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

  @Nullable
  public final TextView createdByTag;

  @Nullable
  public final TextView createdByValue;

  @Nullable
  public final ImageView deleteButton;

  /**
   * Typed as plain View, so any view class carrying the delete_icon ID is accepted, and no
   * narrower cast can fail for it in bind.
   */
  @Nullable
  public final View deleteIcon;

  @Nullable
  public final TextView description;

  @Nullable
  public final TextView descriptionTag;

  /**
   * Also typed as plain View, so the view found for detail_fav_action may be of any class.
   */
  @Nullable
  public final View detailFavAction;

  @Nullable
  public final LinearLayout detailFavLayout;

  @NonNull
  public final RelativeLayout detailLayout;

  @Nullable
  public final ImageView detailPageBack;

  @Nullable
  public final TextView details;

  @Nullable
  public final TableRow detailsRow;

  @Nullable
  public final ImageView discardButton;

  @Nullable
  public final ImageView downloadButton;

  @Nullable
  public final LinearLayout downloadButtonLayout;

  @Nullable
  public final ProgressBar downloadProgressBar;

  @Nullable
  public final LinearLayout downloadedSymbol;

  @Nullable
  public final TextView downloadingTextView;

  @NonNull
  public final ImageButton drawerImgButton;

  /**
   * This DrawerLayout is found among the root's descendants. It is not the root itself, which is
   * the FrameLayout held in rootView.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @Nullable
  public final ImageView favoriteButton;

  /**
   * FavoriteLabel is a library view type. The view with the favorites_tag ID must be that class or
   * a subclass, or bind fails with ClassCastException even though the field is optional.
   */
  @Nullable
  public final FavoriteLabel favoritesTag;

  @NonNull
  public final TextView fileDetailTitle;

  @NonNull
  public final LinearLayout fileStatusBar;

  @NonNull
  public final LinearLayout fileStatusLayout;

  @Nullable
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView mandatoryFileIcon;

  /**
   * Filled from the llContentName ID; the field name drops that prefix, so search the layout by ID
   * rather than by field name.
   */
  @NonNull
  public final LinearLayout contentNameLayout;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final LinearLayout menuLayout;

  @NonNull
  public final ImageButton menuSyncButton;

  @Nullable
  public final TextView modifiedByTag;

  @Nullable
  public final TextView modifiedByValue;

  @NonNull
  public final TextView modifiedTag;

  @Nullable
  public final LinearLayout newVersionLayout;

  @Nullable
  public final ImageView newVersionImage;

  @Nullable
  public final ImageView openButton;

  @Nullable
  public final TextView ownerName;

  @Nullable
  public final TextView ownerTag;

  @Nullable
  public final RelativeLayout progressBarLayout;

  /**
   * Filled from the recyclerViewDrawer ID, which reverses the word order of the field name.
   */
  @NonNull
  public final RecyclerView drawerRecyclerView;

  @NonNull
  public final ImageView repoTypeIcon;

  @NonNull
  public final TextView repoTypeTag;

  @NonNull
  public final TextView repoTypeValue;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final TextView sizeTag;

  @Nullable
  public final LinearLayout symbolLayout;

  /**
   * Filled from tableLayout1; the row fields below come from tableRow1 through tableRow7, with the
   * digit spelled out in the field name.
   */
  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final TableRow tableRowOne;

  @NonNull
  public final TableRow tableRowTwo;

  @NonNull
  public final TableRow tableRowThree;

  /**
   * Rows four and five are the only optional table rows; rows one to three, six and seven are
   * required, so a layout can drop either of these two and still bind.
   */
  @Nullable
  public final TableRow tableRowFour;

  @Nullable
  public final TableRow tableRowFive;

  @NonNull
  public final TableRow tableRowSix;

  @NonNull
  public final TableRow tableRowSeven;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RelativeLayout viewDisableHeader;

  /**
   * Only stores references; every presence and type check has already happened in bind. The
   * parameters are positional and many share a type, such as TextView and ImageView. The argument
   * list in bind must therefore follow exactly this order, because swapping two TextView arguments
   * still compiles but wires a view to the wrong field.
   */
  private DrawerLayoutMainBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout actionBarLayout, @NonNull TextView addedTag,
      @Nullable ImageView badgeCheckout, @Nullable TextView badgeCheckoutText,
      @Nullable ImageView cancelAction, @Nullable ImageView checkDownload,
      @Nullable ImageView checkInButton, @Nullable LinearLayout checkedOutSymbol,
      @Nullable ImageView checkoutButton, @NonNull TextView contentCreatedTime,
      @NonNull FrameLayout contentFrame, @NonNull TextView contentModifiedTime,
      @NonNull TextView contentName, @NonNull TextView contentPathTag,
      @NonNull TextView contentPathValue, @NonNull TextView contentSize,
      @NonNull ImageView contentTypeIcon, @Nullable TextView createdByTag,
      @Nullable TextView createdByValue, @Nullable ImageView deleteButton,
      @Nullable View deleteIcon, @Nullable TextView description,
      @Nullable TextView descriptionTag, @Nullable View detailFavAction,
      @Nullable LinearLayout detailFavLayout, @NonNull RelativeLayout detailLayout,
      @Nullable ImageView detailPageBack, @Nullable TextView details, @Nullable TableRow detailsRow,
      @Nullable ImageView discardButton, @Nullable ImageView downloadButton,
      @Nullable LinearLayout downloadButtonLayout, @Nullable ProgressBar downloadProgressBar,
      @Nullable LinearLayout downloadedSymbol, @Nullable TextView downloadingTextView,
      @NonNull ImageButton drawerImgButton, @NonNull DrawerLayout drawerLayout,
      @Nullable ImageView favoriteButton, @Nullable FavoriteLabel favoritesTag,
      @NonNull TextView fileDetailTitle, @NonNull LinearLayout fileStatusBar,
      @NonNull LinearLayout fileStatusLayout, @Nullable FrameLayout frameLayout,
      @NonNull ImageView mandatoryFileIcon, @NonNull LinearLayout contentNameLayout,
      @NonNull ImageButton menuButton, @NonNull LinearLayout menuLayout,
      @NonNull ImageButton menuSyncButton, @Nullable TextView modifiedByTag,
      @Nullable TextView modifiedByValue, @NonNull TextView modifiedTag,
      @Nullable LinearLayout newVersionLayout, @Nullable ImageView newVersionImage,
      @Nullable ImageView openButton, @Nullable TextView ownerName, @Nullable TextView ownerTag,
      @Nullable RelativeLayout progressBarLayout, @NonNull RecyclerView drawerRecyclerView,
      @NonNull ImageView repoTypeIcon, @NonNull TextView repoTypeTag,
      @NonNull TextView repoTypeValue, @NonNull ImageButton searchButton,
      @NonNull TextView sizeTag, @Nullable LinearLayout symbolLayout,
      @NonNull TableLayout tableLayout, @NonNull TableRow tableRowOne,
      @NonNull TableRow tableRowTwo, @NonNull TableRow tableRowThree,
      @Nullable TableRow tableRowFour, @Nullable TableRow tableRowFive,
      @NonNull TableRow tableRowSix, @NonNull TableRow tableRowSeven, @NonNull TextView titleText,
      @NonNull RelativeLayout viewDisableHeader) {
    // Each field is final and set once here, so the order of these assignments has no effect.
    this.rootView = rootView;
    this.actionBarLayout = actionBarLayout;
    this.addedTag = addedTag;
    this.badgeCheckout = badgeCheckout;
    this.badgeCheckoutText = badgeCheckoutText;
    this.cancelAction = cancelAction;
    this.checkDownload = checkDownload;
    this.checkInButton = checkInButton;
    this.checkedOutSymbol = checkedOutSymbol;
    this.checkoutButton = checkoutButton;
    this.contentCreatedTime = contentCreatedTime;
    this.contentFrame = contentFrame;
    this.contentModifiedTime = contentModifiedTime;
    this.contentName = contentName;
    this.contentPathTag = contentPathTag;
    this.contentPathValue = contentPathValue;
    this.contentSize = contentSize;
    this.contentTypeIcon = contentTypeIcon;
    this.createdByTag = createdByTag;
    this.createdByValue = createdByValue;
    this.deleteButton = deleteButton;
    this.deleteIcon = deleteIcon;
    this.description = description;
    this.descriptionTag = descriptionTag;
    this.detailFavAction = detailFavAction;
    this.detailFavLayout = detailFavLayout;
    this.detailLayout = detailLayout;
    this.detailPageBack = detailPageBack;
    this.details = details;
    this.detailsRow = detailsRow;
    this.discardButton = discardButton;
    this.downloadButton = downloadButton;
    this.downloadButtonLayout = downloadButtonLayout;
    this.downloadProgressBar = downloadProgressBar;
    this.downloadedSymbol = downloadedSymbol;
    this.downloadingTextView = downloadingTextView;
    this.drawerImgButton = drawerImgButton;
    this.drawerLayout = drawerLayout;
    this.favoriteButton = favoriteButton;
    this.favoritesTag = favoritesTag;
    this.fileDetailTitle = fileDetailTitle;
    this.fileStatusBar = fileStatusBar;
    this.fileStatusLayout = fileStatusLayout;
    this.frameLayout = frameLayout;
    this.mandatoryFileIcon = mandatoryFileIcon;
    this.contentNameLayout = contentNameLayout;
    this.menuButton = menuButton;
    this.menuLayout = menuLayout;
    this.menuSyncButton = menuSyncButton;
    this.modifiedByTag = modifiedByTag;
    this.modifiedByValue = modifiedByValue;
    this.modifiedTag = modifiedTag;
    this.newVersionLayout = newVersionLayout;
    this.newVersionImage = newVersionImage;
    this.openButton = openButton;
    this.ownerName = ownerName;
    this.ownerTag = ownerTag;
    this.progressBarLayout = progressBarLayout;
    this.drawerRecyclerView = drawerRecyclerView;
    this.repoTypeIcon = repoTypeIcon;
    this.repoTypeTag = repoTypeTag;
    this.repoTypeValue = repoTypeValue;
    this.searchButton = searchButton;
    this.sizeTag = sizeTag;
    this.symbolLayout = symbolLayout;
    this.tableLayout = tableLayout;
    this.tableRowOne = tableRowOne;
    this.tableRowTwo = tableRowTwo;
    this.tableRowThree = tableRowThree;
    this.tableRowFour = tableRowFour;
    this.tableRowFive = tableRowFive;
    this.tableRowSix = tableRowSix;
    this.tableRowSeven = tableRowSeven;
    this.titleText = titleText;
    this.viewDisableHeader = viewDisableHeader;
  }

  /**
   * Returns the same FrameLayout on every call. This is the view a host attaches to the screen,
   * for example by passing it to an activity's setContentView.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false). With no parent, LayoutInflater cannot build
   * layout params for the root, so layout attributes on the layout's root element are not applied
   * until the caller adds the root to a container.
   */
  @NonNull
  public static DrawerLayoutMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerLayoutMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot, so inflate returns the inflated root rather than the
    // parent, and attaching is done separately below. The parent is still passed so the inflater
    // can build layout params for the root that suit that parent.
    View root = inflater.inflate(R.layout.drawer_layout_main, parent, false);
    // Precondition: parent must be non-null when attachToParent is true; otherwise addView is
    // called on null and throws NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach. If a required view is missing, the exception is thrown while the
    // root is already a child of parent.
    return bind(root);
  }

  /**
   * Accepts any hierarchy whose root is a FrameLayout containing the expected IDs, not only one
   * built by inflate. Each lookup uses ViewBindings.findChildViewById, which searches beneath the
   * given root. The result is cast to the local variable's type, so a view with the right ID but
   * the wrong class throws ClassCastException at that lookup, not later at first use.
   */
  @NonNull
  public static DrawerLayoutMainBinding bind(@NonNull View rootView) {
    // Optional views may be absent; a missing required view leaves the block and throws below.
    int id;
    // The labelled block lets each failed check jump straight to the error path with break.
    // Because id always holds the ID of the lookup just attempted, after a break it names the view
    // that was missing. Reaching the return inside the block means every required view was found.
    // The label shares its name with the String declared after the block; labels and variables are
    // in separate namespaces, so both compile.
    missingId: {
      // Lookups run in this fixed order and stop at the first required miss. For example, if
      // action_bar_layout and content_frame were both absent, only action_bar_layout would be
      // reported, and the content_frame gap would show only after the first was restored.
      id = R.id.action_bar_layout;
      RelativeLayout actionBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionBarLayout == null) {
        break missingId;
      }

      id = R.id.added_tag;
      TextView addedTag = ViewBindings.findChildViewById(rootView, id);
      if (addedTag == null) {
        break missingId;
      }

      // No null check follows because badge_checkout is optional, so a missing view leaves null
      // for the matching field. Every lookup below without an if behaves the same way.
      id = R.id.badge_checkout;
      ImageView badgeCheckout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.badge_checkout_text;
      TextView badgeCheckoutText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.cancel_action;
      ImageView cancelAction = ViewBindings.findChildViewById(rootView, id);

      id = R.id.check_download;
      ImageView checkDownload = ViewBindings.findChildViewById(rootView, id);

      id = R.id.checkIn_button;
      ImageView checkInButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.checked_out_symbol;
      LinearLayout checkedOutSymbol = ViewBindings.findChildViewById(rootView, id);

      id = R.id.checkout_button;
      ImageView checkoutButton = ViewBindings.findChildViewById(rootView, id);

      // Required again: the block leaves here if content_created_time is absent, even though the
      // optional lookups before it have already run.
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

      id = R.id.created_by_tag;
      TextView createdByTag = ViewBindings.findChildViewById(rootView, id);

      id = R.id.created_by_value;
      TextView createdByValue = ViewBindings.findChildViewById(rootView, id);

      id = R.id.delete_button;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.delete_icon;
      View deleteIcon = ViewBindings.findChildViewById(rootView, id);

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);

      id = R.id.description_tag;
      TextView descriptionTag = ViewBindings.findChildViewById(rootView, id);

      id = R.id.detail_fav_action;
      View detailFavAction = ViewBindings.findChildViewById(rootView, id);

      id = R.id.detail_fav_layout;
      LinearLayout detailFavLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.detail_layout;
      RelativeLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = R.id.detail_page_back;
      ImageView detailPageBack = ViewBindings.findChildViewById(rootView, id);

      id = R.id.details;
      TextView details = ViewBindings.findChildViewById(rootView, id);

      id = R.id.details_row;
      TableRow detailsRow = ViewBindings.findChildViewById(rootView, id);

      id = R.id.discard_button;
      ImageView discardButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.download_button;
      ImageView downloadButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.download_button_layout;
      LinearLayout downloadButtonLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.downloadProgressBar;
      ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.downloaded_symbol;
      LinearLayout downloadedSymbol = ViewBindings.findChildViewById(rootView, id);

      id = R.id.downloadingTextView;
      TextView downloadingTextView = ViewBindings.findChildViewById(rootView, id);

      // Field names do not always match IDs. drawerImgBtn fills drawerImgButton, and menuImgBtn,
      // menuSyncIcon, ivMandatoryFileIcon and searchImgBtn likewise fill fields with different
      // names.
      id = R.id.drawerImgBtn;
      ImageButton drawerImgButton = ViewBindings.findChildViewById(rootView, id);
      if (drawerImgButton == null) {
        break missingId;
      }

      // Looked up as a descendant like every other view; only rootView itself is excluded from
      // these searches.
      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.favorite_button;
      ImageView favoriteButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.favorites_tag;
      // Optional, but the implicit cast to FavoriteLabel still runs whenever a view with this ID
      // exists, so a view of another class here throws rather than giving null.
      FavoriteLabel favoritesTag = ViewBindings.findChildViewById(rootView, id);

      id = R.id.file_detail_title;
      TextView fileDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (fileDetailTitle == null) {
        break missingId;
      }

      id = R.id.file_status_bar;
      LinearLayout fileStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (fileStatusBar == null) {
        break missingId;
      }

      id = R.id.file_status_layout;
      LinearLayout fileStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (fileStatusLayout == null) {
        break missingId;
      }

      // The frame_layout lookup is optional and separate from the required content_frame above,
      // although both are FrameLayout fields.
      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.menuImgBtn;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      LinearLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.menuSyncIcon;
      ImageButton menuSyncButton = ViewBindings.findChildViewById(rootView, id);
      if (menuSyncButton == null) {
        break missingId;
      }

      id = R.id.modified_by_tag;
      TextView modifiedByTag = ViewBindings.findChildViewById(rootView, id);

      id = R.id.modified_by_value;
      TextView modifiedByValue = ViewBindings.findChildViewById(rootView, id);

      id = R.id.modified_tag;
      TextView modifiedTag = ViewBindings.findChildViewById(rootView, id);
      if (modifiedTag == null) {
        break missingId;
      }

      // The new_version ID fills the field newVersionLayout.
      id = R.id.new_version;
      LinearLayout newVersionLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.new_version_image;
      ImageView newVersionImage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.open_button;
      ImageView openButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.owner_name;
      TextView ownerName = ViewBindings.findChildViewById(rootView, id);

      id = R.id.owner_tag;
      TextView ownerTag = ViewBindings.findChildViewById(rootView, id);

      id = R.id.progress_bar_layout;
      RelativeLayout progressBarLayout = ViewBindings.findChildViewById(rootView, id);

      // Required: a layout without recyclerViewDrawer fails here even when every earlier required
      // view is present.
      id = R.id.recyclerViewDrawer;
      RecyclerView drawerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (drawerRecyclerView == null) {
        break missingId;
      }

      id = R.id.repoTypeIcon;
      ImageView repoTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (repoTypeIcon == null) {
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

      id = R.id.searchImgBtn;
      ImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.size_tag;
      TextView sizeTag = ViewBindings.findChildViewById(rootView, id);
      if (sizeTag == null) {
        break missingId;
      }

      id = R.id.symbol_layout;
      LinearLayout symbolLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tableLayout1;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.tableRow1;
      TableRow tableRowOne = ViewBindings.findChildViewById(rootView, id);
      if (tableRowOne == null) {
        break missingId;
      }

      id = R.id.tableRow2;
      TableRow tableRowTwo = ViewBindings.findChildViewById(rootView, id);
      if (tableRowTwo == null) {
        break missingId;
      }

      id = R.id.tableRow3;
      TableRow tableRowThree = ViewBindings.findChildViewById(rootView, id);
      if (tableRowThree == null) {
        break missingId;
      }

      // Optional row: a layout without tableRow4 still binds, and tableRowFour is left null.
      id = R.id.tableRow4;
      TableRow tableRowFour = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tableRow5;
      TableRow tableRowFive = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tableRow6;
      TableRow tableRowSix = ViewBindings.findChildViewById(rootView, id);
      if (tableRowSix == null) {
        break missingId;
      }

      id = R.id.tableRow7;
      TableRow tableRowSeven = ViewBindings.findChildViewById(rootView, id);
      if (tableRowSeven == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Last required lookup. Passing this check is what permits the construction below.
      id = R.id.viewDisableHeader;
      RelativeLayout viewDisableHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewDisableHeader == null) {
        break missingId;
      }

      // Every required local is non-null here. The cast of rootView throws ClassCastException if
      // bind was given a root that is not a FrameLayout, even when every child view was found. The
      // argument order must match the constructor parameter for parameter.
      return new DrawerLayoutMainBinding((FrameLayout) rootView, actionBarLayout, addedTag,
          badgeCheckout, badgeCheckoutText, cancelAction, checkDownload, checkInButton,
          checkedOutSymbol, checkoutButton, contentCreatedTime, contentFrame, contentModifiedTime,
          contentName, contentPathTag, contentPathValue, contentSize, contentTypeIcon,
          createdByTag, createdByValue, deleteButton, deleteIcon, description, descriptionTag,
          detailFavAction, detailFavLayout, detailLayout, detailPageBack, details, detailsRow,
          discardButton, downloadButton, downloadButtonLayout, downloadProgressBar, downloadedSymbol,
          downloadingTextView, drawerImgButton, drawerLayout, favoriteButton, favoritesTag,
          fileDetailTitle, fileStatusBar, fileStatusLayout, frameLayout, mandatoryFileIcon,
          contentNameLayout, menuButton, menuLayout, menuSyncButton, modifiedByTag, modifiedByValue,
          modifiedTag, newVersionLayout, newVersionImage, openButton, ownerName, ownerTag,
          progressBarLayout, drawerRecyclerView, repoTypeIcon, repoTypeTag, repoTypeValue,
          searchButton, sizeTag, symbolLayout, tableLayout, tableRowOne, tableRowTwo,
          tableRowThree, tableRowFour, tableRowFive, tableRowSix, tableRowSeven, titleText,
          viewDisableHeader);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name in package:type/entry form, so a missing content_frame gives a name ending in
    // id/content_frame.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name, so the layout file can be checked for that ID
    // directly without looking up what the numeric value refers to.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
