/*
 * Binds the file picker layout: a LinearLayout root holding ten option CheckBoxes, a config
 * ImageButton with its LinearLayout and ScrollView, a ListView and a view Spinner. inflate builds
 * the tree from R.layout.file_picker and calls bind, which resolves all fifteen views by id in a
 * fixed order. A binding exists only when every lookup succeeded. Otherwise bind throws
 * NullPointerException naming the first id it could not find, so callers never see a partly filled
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class FilePickerBinding implements ViewBinding {
  /**
   * Stored after a cast in bind and returned by getRoot; it is not exposed as a public field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox clipboardCheckBox;

  @NonNull
  public final CheckBox columnResizeCheckBox;

  @NonNull
  public final CheckBox editCheckBox;

  @NonNull
  public final CheckBox emailCheckBox;

  @NonNull
  public final CheckBox pdfExportCheckBox;

  @NonNull
  public final CheckBox printCheckBox;

  @NonNull
  public final CheckBox saveCheckBox;

  @NonNull
  public final CheckBox saveAsCheckBox;

  @NonNull
  public final CheckBox uploadCheckBox;

  @NonNull
  public final CheckBox uploadAsCheckBox;

  @NonNull
  public final ImageButton configButton;

  @NonNull
  public final LinearLayout configLayout;

  @NonNull
  public final ScrollView configScroll;

  /**
   * Found under the platform id android.R.id.list rather than an app-defined id, unlike every
   * other view here.
   */
  @NonNull
  public final ListView listView;

  @NonNull
  public final Spinner viewSpinner;

  /**
   * Private; bind is the only caller and passes only views it has already checked for null.
   */
  private FilePickerBinding(@NonNull LinearLayout rootView, @NonNull CheckBox clipboardCheckBox,
      @NonNull CheckBox columnResizeCheckBox, @NonNull CheckBox editCheckBox,
      @NonNull CheckBox emailCheckBox, @NonNull CheckBox pdfExportCheckBox,
      @NonNull CheckBox printCheckBox, @NonNull CheckBox saveCheckBox,
      @NonNull CheckBox saveAsCheckBox, @NonNull CheckBox uploadCheckBox,
      @NonNull CheckBox uploadAsCheckBox, @NonNull ImageButton configButton,
      @NonNull LinearLayout configLayout, @NonNull ScrollView configScroll,
      @NonNull ListView listView, @NonNull Spinner viewSpinner) {
    this.rootView = rootView;
    this.clipboardCheckBox = clipboardCheckBox;
    this.columnResizeCheckBox = columnResizeCheckBox;
    this.editCheckBox = editCheckBox;
    this.emailCheckBox = emailCheckBox;
    this.pdfExportCheckBox = pdfExportCheckBox;
    this.printCheckBox = printCheckBox;
    this.saveCheckBox = saveCheckBox;
    this.saveAsCheckBox = saveAsCheckBox;
    this.uploadCheckBox = uploadCheckBox;
    this.uploadAsCheckBox = uploadAsCheckBox;
    this.configButton = configButton;
    this.configLayout = configLayout;
    this.configScroll = configScroll;
    this.listView = listView;
    this.viewSpinner = viewSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the caller is responsible for placing getRoot()
    // into a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent to get layout parameters but never attaches here. Attachment
    // happens once, through addView, so the same root goes to bind whether or not it was attached.
    View root = inflater.inflate(R.layout.file_picker, parent, false);
    // A true attachToParent with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilePickerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is reassigned before each lookup, so breaking out leaves it at the failing id. Checks run
    // top to bottom and stop at the first gap. Example: with checkbox_email and view_spinner both
    // absent, the message reports checkbox_email.
    missingId: {
      id = R.id.checkbox_clipboard;
      CheckBox clipboardCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (clipboardCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_columnResize;
      CheckBox columnResizeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (columnResizeCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_edit;
      CheckBox editCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (editCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_email;
      CheckBox emailCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (emailCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_pdfExport;
      CheckBox pdfExportCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (pdfExportCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_print;
      CheckBox printCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (printCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_save;
      CheckBox saveCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (saveCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_saveAs;
      CheckBox saveAsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (saveAsCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_upload;
      CheckBox uploadCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (uploadCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_uploadAs;
      CheckBox uploadAsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (uploadAsCheckBox == null) {
        break missingId;
      }

      id = R.id.config;
      ImageButton configButton = ViewBindings.findChildViewById(rootView, id);
      if (configButton == null) {
        break missingId;
      }

      id = R.id.configLayout;
      LinearLayout configLayout = ViewBindings.findChildViewById(rootView, id);
      if (configLayout == null) {
        break missingId;
      }

      id = R.id.configScroll;
      ScrollView configScroll = ViewBindings.findChildViewById(rootView, id);
      if (configScroll == null) {
        break missingId;
      }

      // Uses the framework id namespace, so if this view is absent, getResourceName below reports
      // it under the android package rather than the app's.
      id = android.R.id.list;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.view_spinner;
      Spinner viewSpinner = ViewBindings.findChildViewById(rootView, id);
      if (viewSpinner == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException if bind was given a root of another type.
      return new FilePickerBinding((LinearLayout) rootView, clipboardCheckBox, columnResizeCheckBox,
          editCheckBox, emailCheckBox, pdfExportCheckBox, printCheckBox, saveCheckBox,
          saveAsCheckBox, uploadCheckBox, uploadAsCheckBox, configButton, configLayout, configScroll,
          listView, viewSpinner);
    }
    // Converts the numeric id into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
