/*
 * Binds the row layout for editing a favorite group: a RelativeLayout root with a clickable label,
 * a delete area and icon, a divider, an inner list container, a hidden text field and a move icon.
 * inflate builds the tree, attaching it only on request, and hands the root to bind. bind resolves
 * the seven children one after another, stopping at the first absent one, and builds the binding
 * only when all are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.quaritor.hub.R;

public final class FavoriteGroupEditorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView clickableTextView;

  @NonNull
  public final LinearLayout deleteGroup;

  @NonNull
  public final ImageView deleteIcon;

  /**
   * Declared as plain View, so any view type under the divider id is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout favoriteList;

  /**
   * bind fails with ClassCastException if the view under hidden_edit_view is not an EditText.
   */
  @NonNull
  public final EditText hiddenEditView;

  @NonNull
  public final ImageView moveIcon;

  private FavoriteGroupEditorBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView clickableTextView, @NonNull LinearLayout deleteGroup,
      @NonNull ImageView deleteIcon, @NonNull View divider,
      @NonNull RelativeLayout favoriteList, @NonNull EditText hiddenEditView,
      @NonNull ImageView moveIcon) {
    this.rootView = rootView;
    this.clickableTextView = clickableTextView;
    this.deleteGroup = deleteGroup;
    this.deleteIcon = deleteIcon;
    this.divider = divider;
    this.favoriteList = favoriteList;
    this.hiddenEditView = hiddenEditView;
    this.moveIcon = moveIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteGroupEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteGroupEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; the root is attached below by addView, so it is not
    // added twice.
    View root = inflater.inflate(R.layout.favorite_group_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteGroupEditorBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.clickable_text_view;
      TextView clickableTextView = ViewBindings.findChildViewById(rootView, id);
      if (clickableTextView == null) {
        break missingId;
      }

      id = R.id.delete_group;
      LinearLayout deleteGroup = ViewBindings.findChildViewById(rootView, id);
      if (deleteGroup == null) {
        break missingId;
      }

      id = R.id.deleteIcon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      // Only this id comes from com.beldarix.R. All others and the layout use the imported
      // net.quaritor.hub.R.
      id = com.beldarix.R.id.divider;
      // If this id does not occur in the inflated layout, the lookup returns null and the message
      // names the divider id from the other R class.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.favoriteList;
      RelativeLayout favoriteList = ViewBindings.findChildViewById(rootView, id);
      if (favoriteList == null) {
        break missingId;
      }

      id = R.id.hidden_edit_view;
      EditText hiddenEditView = ViewBindings.findChildViewById(rootView, id);
      if (hiddenEditView == null) {
        break missingId;
      }

      // Looked up as move and stored in moveIcon. This is the last check, so a missing move view
      // is reported only when all six earlier views exist.
      id = R.id.move;
      ImageView moveIcon = ViewBindings.findChildViewById(rootView, id);
      if (moveIcon == null) {
        break missingId;
      }

      // The root cast comes last, after every lookup succeeds. A wrong root type is therefore
      // reported only for layouts whose children are all present.
      return new FavoriteGroupEditorBinding((RelativeLayout) rootView, clickableTextView,
          deleteGroup, deleteIcon, divider, favoriteList, hiddenEditView, moveIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
