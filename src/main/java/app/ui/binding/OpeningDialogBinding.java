/*
 * Binds the file opening dialog layout. Its LinearLayout root holds a cancel Button, TextViews for
 * the header, file name, size and search details, a file ImageView, a ProgressBar and a top
 * divider View. inflate creates the tree from R.layout.opening_dialog and passes it to bind. bind
 * resolves all eight views before constructing anything, so a binding either holds every reference
 * or is never produced, and a NullPointerException names the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class OpeningDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView dialogHeader;

  @NonNull
  public final ImageView fileImage;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final ProgressBar openingProgressBar;

  @NonNull
  public final TextView searchDetailsTextView;

  /**
   * Held as a plain View, so no widget-specific methods are available through this field.
   */
  @NonNull
  public final View topDivider;

  /**
   * Private; reachable only through bind after every argument has passed its null check.
   */
  private OpeningDialogBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull TextView dialogHeader, @NonNull ImageView fileImage, @NonNull TextView fileName,
      @NonNull TextView fileSize, @NonNull ProgressBar openingProgressBar,
      @NonNull TextView searchDetailsTextView, @NonNull View topDivider) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.dialogHeader = dialogHeader;
    this.fileImage = fileImage;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.openingProgressBar = openingProgressBar;
    this.searchDetailsTextView = searchDetailsTextView;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpeningDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpeningDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters during inflation. Attachment, when requested, is
    // the separate addView call, so the binding's root stays the inflated LinearLayout. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.opening_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpeningDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup first records its id, so a break carries the id of the failing view. The order
    // here decides which missing view is reported; for example, cancelBtn is reported before
    // topDivider.
    missingId: {
      id = R.id.cancelBtn;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.dialog_header;
      TextView dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.file_image;
      ImageView fileImage = ViewBindings.findChildViewById(rootView, id);
      if (fileImage == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.file_size;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.openingProgressBar;
      ProgressBar openingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (openingProgressBar == null) {
        break missingId;
      }

      id = R.id.search_details_textview;
      TextView searchDetailsTextView = ViewBindings.findChildViewById(rootView, id);
      if (searchDetailsTextView == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException when bind is handed a root of another
      // type.
      return new OpeningDialogBinding((LinearLayout) rootView, cancelButton, dialogHeader,
          fileImage, fileName, fileSize, openingProgressBar, searchDetailsTextView, topDivider);
    }
    // getResourceName maps the numeric id to package:type/name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
