/*
 * Binds sync_details_layout to typed fields: a LinearLayout root with a close image button, an OK
 * button, a header and two value text views. The inflate overloads inflate the layout and pass the
 * root to bind. bind checks the five ids in order and throws a NullPointerException naming the
 * first absent one instead of returning a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class SyncDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TextView dialogHeader;

  @NonNull
  public final TextView syncDateValue;

  @NonNull
  public final TextView syncStatusValue;

  /**
   * Private, so instances come only from bind; the field names differ from the ids they are read
   * from, such as closeButton from btnClose and okButton from btnOk.
   */
  private SyncDetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton closeButton,
      @NonNull Button okButton, @NonNull TextView dialogHeader, @NonNull TextView syncDateValue,
      @NonNull TextView syncStatusValue) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.okButton = okButton;
    this.dialogHeader = dialogHeader;
    this.syncDateValue = syncDateValue;
    this.syncStatusValue = syncStatusValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SyncDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SyncDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attaching to the next step, so the parent only provides layout params.
    // A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.sync_details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyncDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    // If btnOk is missing, for example, btnClose resolves first and id then holds R.id.btnOk. The
    // break skips the remaining three lookups, and the message names btnOk.
    missingId: {
      id = R.id.btnClose;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.dialog_header;
      TextView dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.syncDateValue;
      TextView syncDateValue = ViewBindings.findChildViewById(rootView, id);
      if (syncDateValue == null) {
        break missingId;
      }

      id = R.id.syncStatusValue;
      TextView syncStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (syncStatusValue == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout and throws ClassCastException
      // otherwise.
      return new SyncDetailsBinding((LinearLayout) rootView, closeButton, okButton, dialogHeader,
          syncDateValue, syncStatusValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
