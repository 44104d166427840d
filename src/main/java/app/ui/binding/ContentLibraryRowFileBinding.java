/*
 * Gives typed access to the views of one file row built from the content_library_row_file layout.
 * inflate creates the view tree and passes its root to bind. bind looks up each required child by
 * id in a fixed order. It throws on the first child that is absent; if all are found, it hands
 * every reference to the private constructor. Callers then use the public final fields for the
 * children and getRoot for the row itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * Instances come only from bind, so once an object exists every field holds a view that was
 * actually found.
 */
public final class ContentLibraryRowFileBinding implements ViewBinding {
  /**
   * root and rootContainer point at the same RelativeLayout, because bind casts the one root view
   * for both.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final TextView fileDescription;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final LinearLayout contentListRow;

  @NonNull
  public final TextView contentListSize;

  @NonNull
  public final LinearLayout contentListStatus;

  @NonNull
  public final TextView contentListUnread;

  @NonNull
  public final ImageView favAction;

  @NonNull
  public final LinearLayout fileMenuButton;

  @NonNull
  public final ImageView editIcon;

  @NonNull
  public final ImageView favFileIcon;

  @NonNull
  public final ImageView favFolderIcon;

  @NonNull
  public final ImageView mandatoryFileFolderIcon;

  @NonNull
  public final ImageView repoIcon;

  @NonNull
  public final ProgressBar progress;

  /**
   * Declared as a plain View, so any widget class under this id passes the lookup, but only View
   * methods are available without a cast.
   */
  @NonNull
  public final View progressBarView;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ImageView upArrow;

  /**
   * Stores the references without checking them; bind is the only caller and has already rejected
   * nulls.
   */
  private ContentLibraryRowFileBinding(@NonNull RelativeLayout root,
      @NonNull TextView fileDescription, @NonNull TextView fileName,
      @NonNull RelativeLayout rootContainer, @NonNull LinearLayout contentListRow,
      @NonNull TextView contentListSize, @NonNull LinearLayout contentListStatus,
      @NonNull TextView contentListUnread, @NonNull ImageView favAction,
      @NonNull LinearLayout fileMenuButton, @NonNull ImageView editIcon,
      @NonNull ImageView favFileIcon, @NonNull ImageView favFolderIcon,
      @NonNull ImageView mandatoryFileFolderIcon, @NonNull ImageView repoIcon,
      @NonNull ProgressBar progress, @NonNull View progressBarView,
      @NonNull TextView progressText, @NonNull ImageView upArrow) {
    this.root = root;
    this.fileDescription = fileDescription;
    this.fileName = fileName;
    this.rootContainer = rootContainer;
    this.contentListRow = contentListRow;
    this.contentListSize = contentListSize;
    this.contentListStatus = contentListStatus;
    this.contentListUnread = contentListUnread;
    this.favAction = favAction;
    this.fileMenuButton = fileMenuButton;
    this.editIcon = editIcon;
    this.favFileIcon = favFileIcon;
    this.favFolderIcon = favFolderIcon;
    this.mandatoryFileFolderIcon = mandatoryFileFolderIcon;
    this.repoIcon = repoIcon;
    this.progress = progress;
    this.progressBarView = progressBarView;
    this.progressText = progressText;
    this.upArrow = upArrow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the outermost view of the row, which is what a caller attaches to a parent or hands
    // to a list.
    return root;
  }

  @NonNull
  public static ContentLibraryRowFileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters from, so the root's
    // parent-dependent layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentLibraryRowFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and lets the parent supply only layout parameters.
    // With true, the inflater would return the parent rather than this layout's root, so attaching
    // is done by hand below instead.
    View root = inflater.inflate(R.layout.content_library_row_file, parent, false);
    // A true attachToParent needs a non-null parent; otherwise addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so the returned binding refers to views already placed
    // in the parent.
    return bind(root);
  }

  @NonNull
  public static ContentLibraryRowFileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks out of this block to the throw below. Reaching the return therefore
    // means every lookup found a view.
    missingId: {
      id = R.id.cm_file_description;
      // findChildViewById searches below rootView and yields null when no view carries the id. The
      // null check turns that into a jump out of the block.
      TextView fileDescription = ViewBindings.findChildViewById(rootView, id);
      if (fileDescription == null) {
        break missingId;
      }

      // If cm_file_name is absent, id still holds R.id.cm_file_name when the break fires, so the
      // message names that entry. Only the first missing view in this order is reported, even if
      // later ones are also absent.
      id = R.id.cm_file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      // Not a lookup: the root itself is cast. If the root is not a RelativeLayout, this throws
      // ClassCastException, but only after the two lookups above have succeeded.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.contentListRow;
      LinearLayout contentListRow = ViewBindings.findChildViewById(rootView, id);
      if (contentListRow == null) {
        break missingId;
      }

      id = R.id.contentListSize;
      TextView contentListSize = ViewBindings.findChildViewById(rootView, id);
      if (contentListSize == null) {
        break missingId;
      }

      id = R.id.contentListStatus;
      LinearLayout contentListStatus = ViewBindings.findChildViewById(rootView, id);
      if (contentListStatus == null) {
        break missingId;
      }

      id = R.id.contentListUnread;
      TextView contentListUnread = ViewBindings.findChildViewById(rootView, id);
      if (contentListUnread == null) {
        break missingId;
      }

      id = R.id.fav_action;
      ImageView favAction = ViewBindings.findChildViewById(rootView, id);
      if (favAction == null) {
        break missingId;
      }

      id = R.id.file_menu_button;
      LinearLayout fileMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (fileMenuButton == null) {
        break missingId;
      }

      id = R.id.ivEditIcon;
      ImageView editIcon = ViewBindings.findChildViewById(rootView, id);
      if (editIcon == null) {
        break missingId;
      }

      id = R.id.ivFavFileIcon;
      ImageView favFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (favFileIcon == null) {
        break missingId;
      }

      id = R.id.ivFavFolderIcon;
      ImageView favFolderIcon = ViewBindings.findChildViewById(rootView, id);
      if (favFolderIcon == null) {
        break missingId;
      }

      id = R.id.ivMandatoryFileFolderIcon;
      ImageView mandatoryFileFolderIcon = ViewBindings.findChildViewById(rootView, id);
      if (mandatoryFileFolderIcon == null) {
        break missingId;
      }

      id = R.id.ivRepoIcon;
      ImageView repoIcon = ViewBindings.findChildViewById(rootView, id);
      if (repoIcon == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBarView;
      View progressBarView = ViewBindings.findChildViewById(rootView, id);
      if (progressBarView == null) {
        break missingId;
      }

      id = R.id.txtProgress;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.uparrow;
      ImageView upArrow = ViewBindings.findChildViewById(rootView, id);
      if (upArrow == null) {
        break missingId;
      }

      // The repeated cast gives the same object already stored as rootContainer.
      return new ContentLibraryRowFileBinding((RelativeLayout) rootView, fileDescription, fileName,
          rootContainer, contentListRow, contentListSize, contentListStatus, contentListUnread,
          favAction, fileMenuButton, editIcon, favFileIcon, favFolderIcon, mandatoryFileFolderIcon, repoIcon,
          progress, progressBarView, progressText, upArrow);
    }
    // getResourceName turns the id left by the failed lookup into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no binding is ever returned for a layout that lacks any required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
