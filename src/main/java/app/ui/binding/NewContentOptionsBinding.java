/*
 * Binds the portrait layout of new-content options, a LinearLayout root, to ten views. Five are
 * RelativeLayout option rows named for folder, image, sheet, slide and word, and five are
 * LinearLayout containers with matching names. inflate builds the tree and sends the root to bind.
 * bind checks the five option rows first and the five containers after, each group in folder,
 * image, sheet, slide, word order. Callers reach each view through its public final field; the
 * binding holds no other state.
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

public final class NewContentOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * These five fields must be RelativeLayouts. A view of another type under one of their ids
   * throws ClassCastException in bind instead of the missing-view exception.
   */
  @NonNull
  public final RelativeLayout optionCreateNewFolder;

  @NonNull
  public final RelativeLayout optionCreateNewImage;

  @NonNull
  public final RelativeLayout optionCreateNewSheet;

  @NonNull
  public final RelativeLayout optionCreateNewSlide;

  @NonNull
  public final RelativeLayout optionCreateNewWord;

  /**
   * The five main containers are LinearLayouts, looked up after all the option rows.
   */
  @NonNull
  public final LinearLayout viewOptionFolderMain;

  @NonNull
  public final LinearLayout viewOptionImageMain;

  @NonNull
  public final LinearLayout viewOptionSheetMain;

  @NonNull
  public final LinearLayout viewOptionSlideMain;

  @NonNull
  public final LinearLayout viewOptionWordMain;

  private NewContentOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout optionCreateNewFolder,
      @NonNull RelativeLayout optionCreateNewImage, @NonNull RelativeLayout optionCreateNewSheet,
      @NonNull RelativeLayout optionCreateNewSlide, @NonNull RelativeLayout optionCreateNewWord,
      @NonNull LinearLayout viewOptionFolderMain, @NonNull LinearLayout viewOptionImageMain,
      @NonNull LinearLayout viewOptionSheetMain, @NonNull LinearLayout viewOptionSlideMain,
      @NonNull LinearLayout viewOptionWordMain) {
    this.rootView = rootView;
    this.optionCreateNewFolder = optionCreateNewFolder;
    this.optionCreateNewImage = optionCreateNewImage;
    this.optionCreateNewSheet = optionCreateNewSheet;
    this.optionCreateNewSlide = optionCreateNewSlide;
    this.optionCreateNewWord = optionCreateNewWord;
    this.viewOptionFolderMain = viewOptionFolderMain;
    this.viewOptionImageMain = viewOptionImageMain;
    this.viewOptionSheetMain = viewOptionSheetMain;
    this.viewOptionSlideMain = viewOptionSlideMain;
    this.viewOptionWordMain = viewOptionWordMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewContentOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewContentOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Both inflate overloads use this portrait layout resource; the one-argument form passes a
    // null parent and false.
    View root = inflater.inflate(R.layout.new_content_options_port_layout, parent, false);
    // With attachToParent true, parent must be non-null, or the addView call fails with
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewContentOptionsBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // The ten checks run in a fixed order. For example, if both the image row and the word
    // container are missing, id holds R.id.optionCreateNewImage when the block breaks, and only
    // that name is reported.
    missingId: {
      id = R.id.optionCreateNewFolder;
      RelativeLayout optionCreateNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (optionCreateNewFolder == null) {
        break missingId;
      }

      id = R.id.optionCreateNewImage;
      RelativeLayout optionCreateNewImage = ViewBindings.findChildViewById(rootView, id);
      if (optionCreateNewImage == null) {
        break missingId;
      }

      id = R.id.optionCreateNewSheet;
      RelativeLayout optionCreateNewSheet = ViewBindings.findChildViewById(rootView, id);
      if (optionCreateNewSheet == null) {
        break missingId;
      }

      id = R.id.optionCreateNewSlide;
      RelativeLayout optionCreateNewSlide = ViewBindings.findChildViewById(rootView, id);
      if (optionCreateNewSlide == null) {
        break missingId;
      }

      id = R.id.optionCreateNewWord;
      RelativeLayout optionCreateNewWord = ViewBindings.findChildViewById(rootView, id);
      if (optionCreateNewWord == null) {
        break missingId;
      }

      // From here on the lookups are the LinearLayout containers, so a missing one is reported
      // only when all five option rows were found.
      id = R.id.viewOptionFolderMain;
      LinearLayout viewOptionFolderMain = ViewBindings.findChildViewById(rootView, id);
      if (viewOptionFolderMain == null) {
        break missingId;
      }

      id = R.id.viewOptionImageMain;
      LinearLayout viewOptionImageMain = ViewBindings.findChildViewById(rootView, id);
      if (viewOptionImageMain == null) {
        break missingId;
      }

      id = R.id.viewOptionSheetMain;
      LinearLayout viewOptionSheetMain = ViewBindings.findChildViewById(rootView, id);
      if (viewOptionSheetMain == null) {
        break missingId;
      }

      id = R.id.viewOptionSlideMain;
      LinearLayout viewOptionSlideMain = ViewBindings.findChildViewById(rootView, id);
      if (viewOptionSlideMain == null) {
        break missingId;
      }

      id = R.id.viewOptionWordMain;
      LinearLayout viewOptionWordMain = ViewBindings.findChildViewById(rootView, id);
      if (viewOptionWordMain == null) {
        break missingId;
      }

      // The root cast happens only after all ten lookups succeed, so a root that is not a
      // LinearLayout shows up as ClassCastException only for complete layouts.
      return new NewContentOptionsBinding((LinearLayout) rootView, optionCreateNewFolder,
          optionCreateNewImage, optionCreateNewSheet, optionCreateNewSlide, optionCreateNewWord,
          viewOptionFolderMain, viewOptionImageMain, viewOptionSheetMain, viewOptionSlideMain,
          viewOptionWordMain);
    }
    // getResourceName maps the stored id back to its full resource name. An id unknown to these
    // resources makes it throw instead of producing the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
