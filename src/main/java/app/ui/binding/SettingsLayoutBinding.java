/*
 * Binds the settings screen layout: inflating it, or taking an already inflated root, leads to
 * bind, which looks up twenty-eight required children by ID and stores them in final fields with
 * the ScrollView root. The root is also exposed as scrollView, giving twenty-nine public view
 * fields. Lookups run in a fixed order and stop at the first absent ID with a NullPointerException
 * naming it, so every returned binding has all fields set and no partial binding is ever built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class SettingsLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Filled from the ID about, so this name differs from its resource entry.
   */
  @NonNull
  public final TextView aboutText;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final TextView cacheSize;

  @NonNull
  public final TextView cachedContent;

  /**
   * Filled from the ID cellularChkBox; roamingCheckBox below likewise comes from roamingChkBox.
   */
  @NonNull
  public final CheckBox cellularCheckBox;

  @NonNull
  public final LinearLayout cellularLayout;

  @NonNull
  public final TextView deleteCache;

  @NonNull
  public final TextView downloadCellular;

  @NonNull
  public final TextView downloadRoaming;

  @NonNull
  public final TextView favorites;

  @NonNull
  public final TextView features;

  @NonNull
  public final LinearLayout layoutMandatoryCache;

  /**
   * Typed as plain View, so any widget that carries the ID line satisfies the lookup.
   */
  @NonNull
  public final View line;

  @NonNull
  public final LinearLayout llAccountDetails;

  @NonNull
  public final LinearLayout llRepoItemContainer;

  @NonNull
  public final LinearLayout llRepoSection;

  @NonNull
  public final TextView manageFavorites;

  @NonNull
  public final TextView mandatoryCacheSize;

  @NonNull
  public final TextView repository;

  @NonNull
  public final CheckBox roamingCheckBox;

  @NonNull
  public final LinearLayout roamingLayout;

  @NonNull
  public final RelativeLayout roamingOption;

  @NonNull
  public final TextView sclAccount;

  @NonNull
  public final TextView sclCacheSize;

  @NonNull
  public final TextView sclMandatoryCacheSize;

  /**
   * Filled from scl_user_name; the trailing 1 exists only in the field name, as with sclVersion1,
   * which comes from scl_version.
   */
  @NonNull
  public final TextView sclUserName1;

  @NonNull
  public final TextView sclVersion1;

  /**
   * Not looked up by ID: this is the root itself, the same object that getRoot returns.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView userName;

  /**
   * Parameters follow field order, root first. bind is the only caller, so every argument has
   * already passed its null check.
   */
  private SettingsLayoutBinding(@NonNull ScrollView rootView, @NonNull TextView aboutText,
      @NonNull TextView appVersion, @NonNull TextView cacheSize, @NonNull TextView cachedContent,
      @NonNull CheckBox cellularCheckBox, @NonNull LinearLayout cellularLayout,
      @NonNull TextView deleteCache, @NonNull TextView downloadCellular,
      @NonNull TextView downloadRoaming, @NonNull TextView favorites, @NonNull TextView features,
      @NonNull LinearLayout layoutMandatoryCache, @NonNull View line,
      @NonNull LinearLayout llAccountDetails, @NonNull LinearLayout llRepoItemContainer,
      @NonNull LinearLayout llRepoSection, @NonNull TextView manageFavorites,
      @NonNull TextView mandatoryCacheSize, @NonNull TextView repository,
      @NonNull CheckBox roamingCheckBox, @NonNull LinearLayout roamingLayout,
      @NonNull RelativeLayout roamingOption, @NonNull TextView sclAccount,
      @NonNull TextView sclCacheSize, @NonNull TextView sclMandatoryCacheSize,
      @NonNull TextView sclUserName1, @NonNull TextView sclVersion1, @NonNull ScrollView scrollView,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.aboutText = aboutText;
    this.appVersion = appVersion;
    this.cacheSize = cacheSize;
    this.cachedContent = cachedContent;
    this.cellularCheckBox = cellularCheckBox;
    this.cellularLayout = cellularLayout;
    this.deleteCache = deleteCache;
    this.downloadCellular = downloadCellular;
    this.downloadRoaming = downloadRoaming;
    this.favorites = favorites;
    this.features = features;
    this.layoutMandatoryCache = layoutMandatoryCache;
    this.line = line;
    this.llAccountDetails = llAccountDetails;
    this.llRepoItemContainer = llRepoItemContainer;
    this.llRepoSection = llRepoSection;
    this.manageFavorites = manageFavorites;
    this.mandatoryCacheSize = mandatoryCacheSize;
    this.repository = repository;
    this.roamingCheckBox = roamingCheckBox;
    this.roamingLayout = roamingLayout;
    this.roamingOption = roamingOption;
    this.sclAccount = sclAccount;
    this.sclCacheSize = sclCacheSize;
    this.sclMandatoryCacheSize = sclMandatoryCacheSize;
    this.sclUserName1 = sclUserName1;
    this.sclVersion1 = sclVersion1;
    this.scrollView = scrollView;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the settings root itself and uses
    // parent only to build layout params; attaching is handled by the branch below.
    View root = inflater.inflate(R.layout.settings_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      // Each step sets id before searching. After a break, id therefore holds the ID whose lookup
      // returned null, and the code after the labelled block reports it.
      id = R.id.about;
      TextView aboutText = ViewBindings.findChildViewById(rootView, id);
      if (aboutText == null) {
        break missingId;
      }

      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.cache_size;
      TextView cacheSize = ViewBindings.findChildViewById(rootView, id);
      if (cacheSize == null) {
        break missingId;
      }

      id = R.id.cached_content;
      TextView cachedContent = ViewBindings.findChildViewById(rootView, id);
      if (cachedContent == null) {
        break missingId;
      }

      // findChildViewById searches the views beneath rootView, not rootView itself, and the result
      // is typed by the assignment. For example, a view with ID cellularChkBox that is not a
      // CheckBox fails with ClassCastException, not with the missing-view error.
      id = R.id.cellularChkBox;
      CheckBox cellularCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (cellularCheckBox == null) {
        break missingId;
      }

      id = R.id.cellular_layout;
      LinearLayout cellularLayout = ViewBindings.findChildViewById(rootView, id);
      if (cellularLayout == null) {
        break missingId;
      }

      id = R.id.delete_cache;
      TextView deleteCache = ViewBindings.findChildViewById(rootView, id);
      if (deleteCache == null) {
        break missingId;
      }

      id = R.id.download_cellular;
      TextView downloadCellular = ViewBindings.findChildViewById(rootView, id);
      if (downloadCellular == null) {
        break missingId;
      }

      id = R.id.download_roaming;
      TextView downloadRoaming = ViewBindings.findChildViewById(rootView, id);
      if (downloadRoaming == null) {
        break missingId;
      }

      id = R.id.favorites;
      TextView favorites = ViewBindings.findChildViewById(rootView, id);
      if (favorites == null) {
        break missingId;
      }

      id = R.id.features;
      TextView features = ViewBindings.findChildViewById(rootView, id);
      if (features == null) {
        break missingId;
      }

      id = R.id.layout_mandatory_cache;
      LinearLayout layoutMandatoryCache = ViewBindings.findChildViewById(rootView, id);
      if (layoutMandatoryCache == null) {
        break missingId;
      }

      // Lookups keep going in this fixed sequence, so if both line and user_name were absent, only
      // line would be reported.
      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.llAccountDetails;
      LinearLayout llAccountDetails = ViewBindings.findChildViewById(rootView, id);
      if (llAccountDetails == null) {
        break missingId;
      }

      id = R.id.llRepoItemContainer;
      LinearLayout llRepoItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llRepoItemContainer == null) {
        break missingId;
      }

      id = R.id.llRepoSection;
      LinearLayout llRepoSection = ViewBindings.findChildViewById(rootView, id);
      if (llRepoSection == null) {
        break missingId;
      }

      id = R.id.manage_favorites;
      TextView manageFavorites = ViewBindings.findChildViewById(rootView, id);
      if (manageFavorites == null) {
        break missingId;
      }

      id = R.id.mandatory_cache_size;
      TextView mandatoryCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (mandatoryCacheSize == null) {
        break missingId;
      }

      id = R.id.repository;
      TextView repository = ViewBindings.findChildViewById(rootView, id);
      if (repository == null) {
        break missingId;
      }

      id = R.id.roamingChkBox;
      CheckBox roamingCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (roamingCheckBox == null) {
        break missingId;
      }

      id = R.id.roaming_layout;
      LinearLayout roamingLayout = ViewBindings.findChildViewById(rootView, id);
      if (roamingLayout == null) {
        break missingId;
      }

      id = R.id.roamingOption;
      RelativeLayout roamingOption = ViewBindings.findChildViewById(rootView, id);
      if (roamingOption == null) {
        break missingId;
      }

      id = R.id.scl_account;
      TextView sclAccount = ViewBindings.findChildViewById(rootView, id);
      if (sclAccount == null) {
        break missingId;
      }

      id = R.id.scl_cache_size;
      TextView sclCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (sclCacheSize == null) {
        break missingId;
      }

      id = R.id.scl_mandatory_cache_size;
      TextView sclMandatoryCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (sclMandatoryCacheSize == null) {
        break missingId;
      }

      id = R.id.scl_user_name;
      TextView sclUserName1 = ViewBindings.findChildViewById(rootView, id);
      if (sclUserName1 == null) {
        break missingId;
      }

      id = R.id.scl_version;
      TextView sclVersion1 = ViewBindings.findChildViewById(rootView, id);
      if (sclVersion1 == null) {
        break missingId;
      }

      // The root is cast here, before the last lookup. A root that is not a ScrollView therefore
      // throws ClassCastException even when user_name is also absent.
      ScrollView scrollView = (ScrollView) rootView;

      // user_name is the last required child; reaching the constructor means all twenty-eight IDs
      // were found.
      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as scrollView, so both fields refer to
      // the same ScrollView.
      return new SettingsLayoutBinding((ScrollView) rootView, aboutText, appVersion, cacheSize,
          cachedContent, cellularCheckBox, cellularLayout, deleteCache, downloadCellular,
          downloadRoaming, favorites, features, layoutMandatoryCache, line, llAccountDetails,
          llRepoItemContainer, llRepoSection, manageFavorites, mandatoryCacheSize, repository,
          roamingCheckBox, roamingLayout, roamingOption, sclAccount, sclCacheSize,
          sclMandatoryCacheSize, sclUserName1, sclVersion1, scrollView, userName);
    }
    // getResourceName returns the full package:type/entry name for the stored ID, so the message
    // identifies which child was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
