/*
 * Gives typed access to the views of the layout_file_menu_icon layout. These are ten ImageView
 * icons, each paired with a LinearLayout named for the same action (open, detail, download,
 * upload, rename, delete, check in, check out, discard, favorite), plus three TextViews. inflate
 * builds the tree and calls bind. bind performs twenty-three id lookups in a fixed order and casts
 * the root partway through. It throws on the first missing view; if none is missing, it passes all
 * references to the constructor. After that, callers reach each view through a public final field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class FileMenuIconBinding implements ViewBinding {
  /**
   * Same object as rootContainer; bind casts the one root view for both.
   */
  @NonNull
  private final LinearLayout root;

  /**
   * Found under R.id.FavIcon with a capital F. Resource ids are case-sensitive, so the layout must
   * use that exact spelling.
   */
  @NonNull
  public final ImageView favIcon;

  @NonNull
  public final ImageView checkInIcon;

  @NonNull
  public final LinearLayout checkInLayout;

  @NonNull
  public final ImageView checkOutIcon;

  @NonNull
  public final LinearLayout checkOutLayout;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final LinearLayout deleteLayout;

  /**
   * Bound from R.id.deleteTextView. Several fields here differ from their ids (deleteText,
   * favText, renameText, favIcon), so search the layout by the id used in bind, not by the field
   * name.
   */
  @NonNull
  public final TextView deleteText;

  @NonNull
  public final ImageView detailIcon;

  @NonNull
  public final LinearLayout detailLayout;

  @NonNull
  public final ImageView discardIcon;

  @NonNull
  public final LinearLayout discardLayout;

  @NonNull
  public final ImageView downloadIcon;

  @NonNull
  public final LinearLayout downloadLayout;

  @NonNull
  public final TextView favText;

  @NonNull
  public final LinearLayout favoriteLayout;

  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final ImageView openIcon;

  @NonNull
  public final LinearLayout openLayout;

  @NonNull
  public final ImageView renameIcon;

  @NonNull
  public final LinearLayout renameLayout;

  @NonNull
  public final TextView renameText;

  @NonNull
  public final ImageView uploadIcon;

  @NonNull
  public final LinearLayout uploadLayout;

  /**
   * Parameter order must match the call in bind. Many parameters share the type ImageView or
   * LinearLayout, so swapped arguments still compile but bind the wrong view to a field.
   */
  private FileMenuIconBinding(@NonNull LinearLayout root, @NonNull ImageView favIcon,
      @NonNull ImageView checkInIcon, @NonNull LinearLayout checkInLayout,
      @NonNull ImageView checkOutIcon, @NonNull LinearLayout checkOutLayout,
      @NonNull ImageView deleteIcon, @NonNull LinearLayout deleteLayout,
      @NonNull TextView deleteText, @NonNull ImageView detailIcon,
      @NonNull LinearLayout detailLayout, @NonNull ImageView discardIcon,
      @NonNull LinearLayout discardLayout, @NonNull ImageView downloadIcon,
      @NonNull LinearLayout downloadLayout, @NonNull TextView favText,
      @NonNull LinearLayout favoriteLayout, @NonNull LinearLayout rootContainer,
      @NonNull ImageView openIcon, @NonNull LinearLayout openLayout,
      @NonNull ImageView renameIcon, @NonNull LinearLayout renameLayout,
      @NonNull TextView renameText, @NonNull ImageView uploadIcon,
      @NonNull LinearLayout uploadLayout) {
    this.root = root;
    this.favIcon = favIcon;
    this.checkInIcon = checkInIcon;
    this.checkInLayout = checkInLayout;
    this.checkOutIcon = checkOutIcon;
    this.checkOutLayout = checkOutLayout;
    this.deleteIcon = deleteIcon;
    this.deleteLayout = deleteLayout;
    this.deleteText = deleteText;
    this.detailIcon = detailIcon;
    this.detailLayout = detailLayout;
    this.discardIcon = discardIcon;
    this.discardLayout = discardLayout;
    this.downloadIcon = downloadIcon;
    this.downloadLayout = downloadLayout;
    this.favText = favText;
    this.favoriteLayout = favoriteLayout;
    this.rootContainer = rootContainer;
    this.openIcon = openIcon;
    this.openLayout = openLayout;
    this.renameIcon = renameIcon;
    this.renameLayout = renameLayout;
    this.renameText = renameText;
    this.uploadIcon = uploadIcon;
    this.uploadLayout = uploadLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The root LinearLayout is what callers attach or show; the fields reach into it.
    return root;
  }

  @NonNull
  public static FileMenuIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's parent-dependent layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileMenuIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the inflater returns this layout's root, not the parent. The parent
    // still supplies layout parameters, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.layout_file_menu_icon, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileMenuIconBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Each lookup sets id before searching. A break therefore always leaves id at the view that
    // was not found, and the code after the block reads it.
    missingId: {
      // Example: if FavIcon is present but checkInIcon is absent, the second lookup breaks with id
      // equal to R.id.checkInIcon. The message names that entry, and the remaining lookups never
      // run.
      id = R.id.FavIcon;
      ImageView favIcon = ViewBindings.findChildViewById(rootView, id);
      if (favIcon == null) {
        break missingId;
      }

      id = R.id.checkInIcon;
      ImageView checkInIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkInIcon == null) {
        break missingId;
      }

      id = R.id.checkInLayout;
      LinearLayout checkInLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkInLayout == null) {
        break missingId;
      }

      id = R.id.checkOutIcon;
      ImageView checkOutIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkOutIcon == null) {
        break missingId;
      }

      id = R.id.checkOutLayout;
      LinearLayout checkOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkOutLayout == null) {
        break missingId;
      }

      id = R.id.deleteIcon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.deleteLayout;
      LinearLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.deleteTextView;
      TextView deleteText = ViewBindings.findChildViewById(rootView, id);
      if (deleteText == null) {
        break missingId;
      }

      id = R.id.detailIcon;
      ImageView detailIcon = ViewBindings.findChildViewById(rootView, id);
      if (detailIcon == null) {
        break missingId;
      }

      id = R.id.detailLayout;
      LinearLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = R.id.discardIcon;
      ImageView discardIcon = ViewBindings.findChildViewById(rootView, id);
      if (discardIcon == null) {
        break missingId;
      }

      id = R.id.discardLayout;
      LinearLayout discardLayout = ViewBindings.findChildViewById(rootView, id);
      if (discardLayout == null) {
        break missingId;
      }

      id = R.id.downloadIcon;
      ImageView downloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.downloadLayout;
      LinearLayout downloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadLayout == null) {
        break missingId;
      }

      id = R.id.favTextView;
      TextView favText = ViewBindings.findChildViewById(rootView, id);
      if (favText == null) {
        break missingId;
      }

      id = R.id.favoriteLayout;
      LinearLayout favoriteLayout = ViewBindings.findChildViewById(rootView, id);
      if (favoriteLayout == null) {
        break missingId;
      }

      // The root is cast partway through the lookups. A root that is not a LinearLayout passes the
      // first sixteen lookups and then throws ClassCastException here, before the remaining seven
      // run.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.openIcon;
      ImageView openIcon = ViewBindings.findChildViewById(rootView, id);
      if (openIcon == null) {
        break missingId;
      }

      id = R.id.openLayout;
      LinearLayout openLayout = ViewBindings.findChildViewById(rootView, id);
      if (openLayout == null) {
        break missingId;
      }

      id = R.id.renameIcon;
      ImageView renameIcon = ViewBindings.findChildViewById(rootView, id);
      if (renameIcon == null) {
        break missingId;
      }

      id = R.id.renameLayout;
      LinearLayout renameLayout = ViewBindings.findChildViewById(rootView, id);
      if (renameLayout == null) {
        break missingId;
      }

      id = R.id.renameTextView;
      TextView renameText = ViewBindings.findChildViewById(rootView, id);
      if (renameText == null) {
        break missingId;
      }

      id = R.id.uploadIcon;
      ImageView uploadIcon = ViewBindings.findChildViewById(rootView, id);
      if (uploadIcon == null) {
        break missingId;
      }

      id = R.id.uploadLayout;
      LinearLayout uploadLayout = ViewBindings.findChildViewById(rootView, id);
      if (uploadLayout == null) {
        break missingId;
      }

      // Casting rootView again yields the object already held in rootContainer, so both fields
      // refer to it.
      return new FileMenuIconBinding((LinearLayout) rootView, favIcon, checkInIcon, checkInLayout,
          checkOutIcon, checkOutLayout, deleteIcon, deleteLayout, deleteText, detailIcon,
          detailLayout, discardIcon, discardLayout, downloadIcon, downloadLayout, favText,
          favoriteLayout, rootContainer, openIcon, openLayout, renameIcon, renameLayout, renameText,
          uploadIcon, uploadLayout);
    }
    // Turns the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no binding is ever returned for a layout that lacks any of the
    // twenty-three required views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
