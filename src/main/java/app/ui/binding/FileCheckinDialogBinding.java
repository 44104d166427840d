/*
 * Wraps the views of the check-in dialog layout: it inflates that layout or takes an already
 * inflated root, then looks up six required child views by ID and keeps them in public final
 * fields beside the root ScrollView. Both inflate overloads end in bind, so every instance holds
 * non-null views, and a layout without one of the IDs fails at once instead of yielding a partial
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class FileCheckinDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final Button btnCheckIn;

  @NonNull
  public final TextView dialogHeader;

  @NonNull
  public final EditText edtCheckInMessage;

  @NonNull
  public final View emptyView;

  @NonNull
  public final TextView lblComments;

  private FileCheckinDialogBinding(@NonNull ScrollView rootView, @NonNull ImageView btnCancel,
      @NonNull Button btnCheckIn, @NonNull TextView dialogHeader,
      @NonNull EditText edtCheckInMessage, @NonNull View emptyView, @NonNull TextView lblComments) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnCheckIn = btnCheckIn;
    this.dialogHeader = dialogHeader;
    this.edtCheckInMessage = edtCheckInMessage;
    this.emptyView = emptyView;
    this.lblComments = lblComments;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FileCheckinDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileCheckinDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it. Attaching is left
    // to the step below, so the View returned here is the layout's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.dialog_file_checkin, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileCheckinDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it still names the view that was not
      // found. The fixed order means that when several views are absent, only the first in this
      // sequence is reported.
      id = R.id.btnCancel;
      ImageView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnCheckIn;
      Button btnCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckIn == null) {
        break missingId;
      }

      id = R.id.dialog_header;
      TextView dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.edtCheckInMessage;
      EditText edtCheckInMessage = ViewBindings.findChildViewById(rootView, id);
      if (edtCheckInMessage == null) {
        break missingId;
      }

      id = R.id.emptyView;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.lblComments;
      TextView lblComments = ViewBindings.findChildViewById(rootView, id);
      if (lblComments == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ScrollView; any other root throws
      // ClassCastException here, after all six lookups succeed.
      return new FileCheckinDialogBinding((ScrollView) rootView, btnCancel, btnCheckIn,
          dialogHeader, edtCheckInMessage, emptyView, lblComments);
    }
    // getResourceName gives the full package:type/entry form, so the message names the absent view
    // instead of showing a bare integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
