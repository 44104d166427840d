/*
 * Binds a splash layout, rooted at a RelativeLayout, holding a file icon, a file name, a progress
 * bar, a LinearLayout and a process-name text. The inflate overloads create the tree and hand its
 * root to bind. bind resolves each child by ID and either builds the binding or throws for the
 * first missing one. The fields are final and public, so callers read the views directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class SplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Field names differ from the layout IDs bind looks up (fileIcon comes from download_file_icon).
   * Searching the layout for a field name will not find it.
   */
  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout priorityLayout;

  @NonNull
  public final TextView processName;

  private SplashBinding(@NonNull RelativeLayout rootView, @NonNull ImageView fileIcon,
      @NonNull TextView fileName, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout priorityLayout, @NonNull TextView processName) {
    this.rootView = rootView;
    this.fileIcon = fileIcon;
    this.fileName = fileName;
    this.progressBar = progressBar;
    this.priorityLayout = priorityLayout;
    this.processName = processName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to the addView below, so the parent is used only for layout params. It
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.securewrx_splash_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so the exception after the block reports the first missing
    // view. Views after it are not searched.
    missingId: {
      id = R.id.download_file_icon;
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.download_file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      // The ID's casing differs from the other IDs in this method. A lookup needs the exact ID as
      // declared.
      id = R.id.download_Progress_Bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.priority_download_linear_layout;
      // The lookup result is cast to LinearLayout on assignment. A different view class under this
      // ID throws a ClassCastException instead of the missing-view exception.
      LinearLayout priorityLayout = ViewBindings.findChildViewById(rootView, id);
      if (priorityLayout == null) {
        break missingId;
      }

      id = R.id.process_name_update;
      TextView processName = ViewBindings.findChildViewById(rootView, id);
      if (processName == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a RelativeLayout.
      return new SplashBinding((RelativeLayout) rootView, fileIcon, fileName, progressBar,
          priorityLayout, processName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
