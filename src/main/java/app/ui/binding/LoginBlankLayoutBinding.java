/*
 * Binds the blank login layout: it inflates it, or accepts an inflated root, finds four required
 * children by ID, and stores them with the LinearLayout root in final fields. Every path ends in
 * bind, which either returns a fully populated binding or throws a NullPointerException naming the
 * first ID it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class LoginBlankLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final TextView errMsgDetailsTextTxtView;

  @NonNull
  public final TextView eventLogsButton;

  @NonNull
  public final ImageView sclImage;

  private LoginBlankLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView appVersion,
      @NonNull TextView errMsgDetailsTextTxtView, @NonNull TextView eventLogsButton,
      @NonNull ImageView sclImage) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.errMsgDetailsTextTxtView = errMsgDetailsTextTxtView;
    this.eventLogsButton = eventLogsButton;
    this.sclImage = sclImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBlankLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no container layout params and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBlankLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root itself, and
    // parent only supplies layout params; attaching happens in the branch below.
    View root = inflater.inflate(R.layout.login_blank_layout, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBlankLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      id = R.id.appVersion;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      // This field keeps its name but is filled from the ID errMsgDetailsTextView, so the two
      // names differ.
      id = R.id.errMsgDetailsTextView;
      TextView errMsgDetailsTextTxtView = ViewBindings.findChildViewById(rootView, id);
      if (errMsgDetailsTextTxtView == null) {
        break missingId;
      }

      id = R.id.eventLogsButton;
      TextView eventLogsButton = ViewBindings.findChildViewById(rootView, id);
      if (eventLogsButton == null) {
        break missingId;
      }

      id = R.id.scl_image;
      ImageView sclImage = ViewBindings.findChildViewById(rootView, id);
      if (sclImage == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException once every
      // lookup has passed.
      return new LoginBlankLayoutBinding((LinearLayout) rootView, appVersion,
          errMsgDetailsTextTxtView, eventLogsButton, sclImage);
    }
    // id holds the last ID tried, which is the one that failed, because each step sets id before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
