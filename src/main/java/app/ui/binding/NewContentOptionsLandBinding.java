/*
 * Binds new_content_options_land_layout to typed fields for five create-new options: folder,
 * image, sheet, slide and word. Each option is exposed as a RelativeLayout option view plus a
 * LinearLayout main view. bind resolves the ten ids in a fixed order, the five option views first
 * and then the five main views, and builds the binding only once all ten are non-null. The inflate
 * overloads inflate the layout and delegate to bind, so every route reports the first missing view
 * by its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class NewContentOptionsLandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout createNewFolderOption;

  @NonNull
  public final RelativeLayout createNewImageOption;

  @NonNull
  public final RelativeLayout createNewSheetOption;

  @NonNull
  public final RelativeLayout createNewSlideOption;

  @NonNull
  public final RelativeLayout createNewWordOption;

  @NonNull
  public final LinearLayout folderOptionMain;

  @NonNull
  public final LinearLayout imageOptionMain;

  @NonNull
  public final LinearLayout sheetOptionMain;

  @NonNull
  public final LinearLayout slideOptionMain;

  @NonNull
  public final LinearLayout wordOptionMain;

  /**
   * Private, so only bind supplies the arguments, each already checked against null.
   */
  private NewContentOptionsLandBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout createNewFolderOption,
      @NonNull RelativeLayout createNewImageOption, @NonNull RelativeLayout createNewSheetOption,
      @NonNull RelativeLayout createNewSlideOption, @NonNull RelativeLayout createNewWordOption,
      @NonNull LinearLayout folderOptionMain, @NonNull LinearLayout imageOptionMain,
      @NonNull LinearLayout sheetOptionMain, @NonNull LinearLayout slideOptionMain,
      @NonNull LinearLayout wordOptionMain) {
    this.rootView = rootView;
    this.createNewFolderOption = createNewFolderOption;
    this.createNewImageOption = createNewImageOption;
    this.createNewSheetOption = createNewSheetOption;
    this.createNewSlideOption = createNewSlideOption;
    this.createNewWordOption = createNewWordOption;
    this.folderOptionMain = folderOptionMain;
    this.imageOptionMain = imageOptionMain;
    this.sheetOptionMain = sheetOptionMain;
    this.slideOptionMain = slideOptionMain;
    this.wordOptionMain = wordOptionMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewContentOptionsLandBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewContentOptionsLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching. With attachToParent true, parent must be
    // non-null because addView is called on it directly.
    View root = inflater.inflate(R.layout.new_content_options_land_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewContentOptionsLandBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    // Each lookup stores its id before searching, so a break leaves id at the failed one. With
    // optionCreateNewSheet absent, for example, folder and image resolve, the sheet lookup returns
    // null, and the thrown message names optionCreateNewSheet.
    missingId: {
      // Field names are not the id names: createNewFolderOption is read from
      // optionCreateNewFolder, and folderOptionMain below is read from viewOptionFolderMain.
      id = R.id.optionCreateNewFolder;
      RelativeLayout createNewFolderOption = ViewBindings.findChildViewById(rootView, id);
      if (createNewFolderOption == null) {
        break missingId;
      }

      id = R.id.optionCreateNewImage;
      RelativeLayout createNewImageOption = ViewBindings.findChildViewById(rootView, id);
      if (createNewImageOption == null) {
        break missingId;
      }

      id = R.id.optionCreateNewSheet;
      RelativeLayout createNewSheetOption = ViewBindings.findChildViewById(rootView, id);
      if (createNewSheetOption == null) {
        break missingId;
      }

      id = R.id.optionCreateNewSlide;
      RelativeLayout createNewSlideOption = ViewBindings.findChildViewById(rootView, id);
      if (createNewSlideOption == null) {
        break missingId;
      }

      id = R.id.optionCreateNewWord;
      RelativeLayout createNewWordOption = ViewBindings.findChildViewById(rootView, id);
      if (createNewWordOption == null) {
        break missingId;
      }

      id = R.id.viewOptionFolderMain;
      LinearLayout folderOptionMain = ViewBindings.findChildViewById(rootView, id);
      if (folderOptionMain == null) {
        break missingId;
      }

      id = R.id.viewOptionImageMain;
      LinearLayout imageOptionMain = ViewBindings.findChildViewById(rootView, id);
      if (imageOptionMain == null) {
        break missingId;
      }

      id = R.id.viewOptionSheetMain;
      LinearLayout sheetOptionMain = ViewBindings.findChildViewById(rootView, id);
      if (sheetOptionMain == null) {
        break missingId;
      }

      id = R.id.viewOptionSlideMain;
      LinearLayout slideOptionMain = ViewBindings.findChildViewById(rootView, id);
      if (slideOptionMain == null) {
        break missingId;
      }

      id = R.id.viewOptionWordMain;
      LinearLayout wordOptionMain = ViewBindings.findChildViewById(rootView, id);
      if (wordOptionMain == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after all ten
      // lookups have succeeded.
      return new NewContentOptionsLandBinding((LinearLayout) rootView, createNewFolderOption,
          createNewImageOption, createNewSheetOption, createNewSlideOption, createNewWordOption,
          folderOptionMain, imageOptionMain, sheetOptionMain, slideOptionMain, wordOptionMain);
    }
    // getResourceName supplies the package:type/entry form of the failed id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
