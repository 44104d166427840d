/*
 * Binds reload_config_dialog: a LinearLayout root with a header, a file name label and an OK
 * button. inflate produces the tree, and bind looks up the three ids in order. It builds the
 * binding once all three are found, or throws with the first missing id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * The ids dialog_header and file_name also appear in other bindings here. Each binding resolves
 * them only within its own root, so the shared names do not collide.
 */
public final class ReloadConfigDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogHeader;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final Button okButton;

  private ReloadConfigDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogHeader, @NonNull TextView fileName, @NonNull Button okButton) {
    this.rootView = rootView;
    this.dialogHeader = dialogHeader;
    this.fileName = fileName;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReloadConfigDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReloadConfigDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached during inflation. When attachToParent is true it is added
    // afterward, which needs a non-null parent.
    View root = inflater.inflate(R.layout.reload_config_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReloadConfigDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.dialog_header;
      TextView dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.okBtn;
      // The lookup is typed to Button. A view of an unrelated class under okBtn would fail with
      // ClassCastException at this assignment, not at the null check.
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      return new ReloadConfigDialogBinding((LinearLayout) rootView, dialogHeader, fileName,
          okButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
