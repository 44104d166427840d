/*
 * Gives typed access to the four required child views of the create_tag_layout layout: apply and
 * cancel buttons, a text field and a divider. Callers either inflate a fresh tree, optionally
 * attaching it to a parent, or hand an existing tree to bind. Both paths converge on bind, which
 * throws a NullPointerException naming the first missing id and otherwise returns a holder whose
 * fields are all non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class CreateTagBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final EditText groupNameField;

  @NonNull
  public final View topDivider;

  private CreateTagBinding(@NonNull LinearLayout root, @NonNull Button applyButton,
      @NonNull Button cancelButton, @NonNull EditText groupNameField, @NonNull View topDivider) {
    this.root = root;
    this.applyButton = applyButton;
    this.cancelButton = cancelButton;
    this.groupNameField = groupNameField;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CreateTagBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout_ attributes of the XML root are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.create_tag_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateTagBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      // Checks run in field order, so if both buttons are missing the message names applyBtn only.
      id = R.id.applyBtn;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.groupName;
      EditText groupNameField = ViewBindings.findChildViewById(rootView, id);
      if (groupNameField == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root must be a LinearLayout or the cast
      // fails.
      return new CreateTagBinding((LinearLayout) rootView, applyButton, cancelButton, groupNameField, topDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
