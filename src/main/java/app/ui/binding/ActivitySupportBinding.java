/*
 * Gives typed access to the eight child views of the activity_support layout, whose root must be a
 * ScrollView. Both inflate overloads build the view tree and pass it to bind, which finds each
 * child by ID in a fixed order and hands them all to the private constructor. bind can also be
 * used on its own with a tree inflated elsewhere. Beyond these final references the object holds
 * no state, and getRoot returns the ScrollView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * View Binding class to get the direct access to the views of the activity_support layout
 */
public final class ActivitySupportBinding implements ViewBinding {
  /**
   * Set by casting the root passed to bind, so a layout whose top view is not a ScrollView fails
   * with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView companyName;

  @NonNull
  public final TextView fullName;

  @NonNull
  public final TextView sclDetails;

  @NonNull
  public final TextView supportContact;

  @NonNull
  public final TextView supportContactEmail;

  @NonNull
  public final TextView supportContactEmailId;

  @NonNull
  public final TextView supportContactNumber;

  @NonNull
  public final ImageView supportIcon;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so each public field
   * is non-null for the whole life of the object.
   */
  private ActivitySupportBinding(@NonNull ScrollView rootView, @NonNull TextView companyName,
      @NonNull TextView fullName, @NonNull TextView sclDetails,
      @NonNull TextView supportContact, @NonNull TextView supportContactEmail,
      @NonNull TextView supportContactEmailId, @NonNull TextView supportContactNumber,
      @NonNull ImageView supportIcon) {
    this.rootView = rootView;
    this.companyName = companyName;
    this.fullName = fullName;
    this.sclDetails = sclDetails;
    this.supportContact = supportContact;
    this.supportContactEmail = supportContactEmail;
    this.supportContactEmailId = supportContactEmailId;
    this.supportContactNumber = supportContactNumber;
    this.supportIcon = supportIcon;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true LayoutInflater returns the parent rather than the
    // inflated view, and bind would then search and cast the wrong view. parent still supplies the
    // root's LayoutParams. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupportBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first miss, so later IDs are never checked.
    // Example: if company_name is found but full_name is not, id ends as full_name's ID and the
    // exception names full_name, even if support_icon is also absent.
    missingId: {
      id = R.id.company_name;
      TextView companyName = ViewBindings.findChildViewById(rootView, id);
      if (companyName == null) {
        break missingId;
      }

      id = R.id.full_name;
      TextView fullName = ViewBindings.findChildViewById(rootView, id);
      if (fullName == null) {
        break missingId;
      }

      id = R.id.scl_details;
      TextView sclDetails = ViewBindings.findChildViewById(rootView, id);
      if (sclDetails == null) {
        break missingId;
      }

      id = R.id.support_contact;
      TextView supportContact = ViewBindings.findChildViewById(rootView, id);
      if (supportContact == null) {
        break missingId;
      }

      id = R.id.support_contact_email;
      TextView supportContactEmail = ViewBindings.findChildViewById(rootView, id);
      if (supportContactEmail == null) {
        break missingId;
      }

      id = R.id.support_contact_emailid;
      TextView supportContactEmailId = ViewBindings.findChildViewById(rootView, id);
      if (supportContactEmailId == null) {
        break missingId;
      }

      id = R.id.support_contact_number;
      TextView supportContactNumber = ViewBindings.findChildViewById(rootView, id);
      if (supportContactNumber == null) {
        break missingId;
      }

      id = R.id.support_icon;
      ImageView supportIcon = ViewBindings.findChildViewById(rootView, id);
      if (supportIcon == null) {
        break missingId;
      }

      return new ActivitySupportBinding((ScrollView) rootView, companyName, fullName, sclDetails,
          supportContact, supportContactEmail, supportContactEmailId, supportContactNumber,
          supportIcon);
    }
    // Turns the numeric ID into its package:id/name text so the message shows which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
