/*
 * Binds the drawer_item_layout resource, whose root must be a LinearLayout, to twelve required
 * child views: two dividers, the item block with its icon and two titles, an image view, a
 * ListView, a RecyclerView, and a user block with two text views. The inflate overloads inflate
 * the layout and hand the root to bind. bind resolves every id in a fixed order and builds the
 * binding, with its final fields, only when all twelve are found. A missing view, or a root that
 * is not a LinearLayout, stops construction with an exception instead of returning a partly filled
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class DrawerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final RelativeLayout itemBlock;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final TextView itemTitleRepo;

  @NonNull
  public final ImageView ivFavoritesOpenDrawable;

  @NonNull
  public final ListView listview;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout userBlock;

  @NonNull
  public final TextView usernameImage;

  @NonNull
  public final TextView usernameText;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null.
   */
  private DrawerItemBinding(@NonNull LinearLayout rootView, @NonNull View dividerBottom,
      @NonNull View dividerTop, @NonNull RelativeLayout itemBlock, @NonNull ImageView itemIcon,
      @NonNull TextView itemTitle, @NonNull TextView itemTitleRepo,
      @NonNull ImageView ivFavoritesOpenDrawable, @NonNull ListView listview,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout userBlock,
      @NonNull TextView usernameImage, @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.itemBlock = itemBlock;
    this.itemIcon = itemIcon;
    this.itemTitle = itemTitle;
    this.itemTitleRepo = itemTitleRepo;
    this.ivFavoritesOpenDrawable = ivFavoritesOpenDrawable;
    this.listview = listview;
    this.recyclerView = recyclerView;
    this.userBlock = userBlock;
    this.usernameImage = usernameImage;
    this.usernameText = usernameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, so it only borrows parent for layout params. The
    // explicit addView below does the attaching, and it throws if parent is null while
    // attachToParent is true.
    View root = inflater.inflate(R.layout.drawer_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    // The labeled block turns each failed lookup into a jump past the return, and later lookups
    // never run, so id still holds the identifier that failed. For example, if only itemIcon is
    // absent, the two dividers and itemBlock resolve, id is set to R.id.itemIcon, the null check
    // breaks out, and the message reports that id's resource name.
    missingId: {
      id = R.id.dividerDrawerBlockBottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.dividerDrawerBlockTop;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.itemBlock;
      RelativeLayout itemBlock = ViewBindings.findChildViewById(rootView, id);
      if (itemBlock == null) {
        break missingId;
      }

      id = R.id.itemIcon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.itemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.itemTitleRepo;
      TextView itemTitleRepo = ViewBindings.findChildViewById(rootView, id);
      if (itemTitleRepo == null) {
        break missingId;
      }

      id = R.id.ivFavoritesOpenDrawable;
      ImageView ivFavoritesOpenDrawable = ViewBindings.findChildViewById(rootView, id);
      if (ivFavoritesOpenDrawable == null) {
        break missingId;
      }

      id = R.id.listview;
      ListView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.userBlock;
      LinearLayout userBlock = ViewBindings.findChildViewById(rootView, id);
      if (userBlock == null) {
        break missingId;
      }

      id = R.id.username_image;
      TextView usernameImage = ViewBindings.findChildViewById(rootView, id);
      if (usernameImage == null) {
        break missingId;
      }

      id = R.id.username_text;
      TextView usernameText = ViewBindings.findChildViewById(rootView, id);
      if (usernameText == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind is given a root that is not a LinearLayout,
      // even if every child was found.
      return new DrawerItemBinding((LinearLayout) rootView, dividerBottom, dividerTop, itemBlock,
          itemIcon, itemTitle, itemTitleRepo, ivFavoritesOpenDrawable, listview, recyclerView,
          userBlock, usernameImage, usernameText);
    }
    // Reached only after a break. getResourceName turns the numeric id into its package:type/entry
    // name, so the message points at the layout entry rather than at an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
