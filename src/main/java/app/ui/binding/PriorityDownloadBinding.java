/*
 * Holds references to every view in priority_download_layout: a file icon and name, a progress bar
 * with percentage text, a process-name label, a new-version row and an offline message area.
 * inflate creates the tree, and bind resolves all ten ids beneath a RelativeLayout root in a fixed
 * order, throwing on the first one that is absent. Every field is required, so a layout missing
 * any one of these views fails to bind.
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

/**
 * Ten public view fields, each assigned once in the private constructor; the root is kept private
 * and exposed through getRoot.
 */
public final class PriorityDownloadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView downloadFileIcon;

  @NonNull
  public final ProgressBar downloadProgressBar;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final ImageView newVersionImage;

  @NonNull
  public final LinearLayout newVersionLinearLayout;

  @NonNull
  public final LinearLayout offlineLayoutOnPriorityUi;

  @NonNull
  public final TextView offlineMessage;

  @NonNull
  public final LinearLayout priorityDownloadLinearLayout;

  @NonNull
  public final TextView processNameUpdate;

  /**
   * downloadProgressBar and txtDownloadPercentage are separate views, and nothing in this class
   * keeps their values in step.
   */
  @NonNull
  public final TextView txtDownloadPercentage;

  private PriorityDownloadBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView downloadFileIcon, @NonNull ProgressBar downloadProgressBar,
      @NonNull TextView fileName, @NonNull ImageView newVersionImage,
      @NonNull LinearLayout newVersionLinearLayout,
      @NonNull LinearLayout offlineLayoutOnPriorityUi, @NonNull TextView offlineMessage,
      @NonNull LinearLayout priorityDownloadLinearLayout, @NonNull TextView processNameUpdate,
      @NonNull TextView txtDownloadPercentage) {
    this.rootView = rootView;
    this.downloadFileIcon = downloadFileIcon;
    this.downloadProgressBar = downloadProgressBar;
    this.fileName = fileName;
    this.newVersionImage = newVersionImage;
    this.newVersionLinearLayout = newVersionLinearLayout;
    this.offlineLayoutOnPriorityUi = offlineLayoutOnPriorityUi;
    this.offlineMessage = offlineMessage;
    this.priorityDownloadLinearLayout = priorityDownloadLinearLayout;
    this.processNameUpdate = processNameUpdate;
    this.txtDownloadPercentage = txtDownloadPercentage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PriorityDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PriorityDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because the inflater is told not to attach, the returned view is the layout's own root
    // rather than parent. That root is what bind casts to RelativeLayout.
    View root = inflater.inflate(R.layout.priority_download_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PriorityDownloadBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.download_file_icon;
      // findChildViewById searches beneath rootView, not rootView itself, so an id placed on the
      // root would be reported as missing.
      ImageView downloadFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadFileIcon == null) {
        break missingId;
      }

      id = R.id.download_Progress_Bar;
      ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.new_version_image;
      ImageView newVersionImage = ViewBindings.findChildViewById(rootView, id);
      if (newVersionImage == null) {
        break missingId;
      }

      id = R.id.new_version_linear_layout;
      LinearLayout newVersionLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (newVersionLinearLayout == null) {
        break missingId;
      }

      // The offline container and its message are looked up independently, so binding succeeds
      // even if the message does not sit inside that container.
      id = R.id.offline_layout_on_priority_ui;
      LinearLayout offlineLayoutOnPriorityUi = ViewBindings.findChildViewById(rootView, id);
      if (offlineLayoutOnPriorityUi == null) {
        break missingId;
      }

      id = R.id.offlineMessage;
      TextView offlineMessage = ViewBindings.findChildViewById(rootView, id);
      if (offlineMessage == null) {
        break missingId;
      }

      id = R.id.priority_download_linear_layout;
      LinearLayout priorityDownloadLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (priorityDownloadLinearLayout == null) {
        break missingId;
      }

      id = R.id.process_name_update;
      TextView processNameUpdate = ViewBindings.findChildViewById(rootView, id);
      if (processNameUpdate == null) {
        break missingId;
      }

      id = R.id.txtDownloadPercentage;
      TextView txtDownloadPercentage = ViewBindings.findChildViewById(rootView, id);
      if (txtDownloadPercentage == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list. Several arguments share a type
      // (four TextViews, three LinearLayouts), so a swap would still compile and bind the wrong
      // views.
      return new PriorityDownloadBinding((RelativeLayout) rootView, downloadFileIcon,
          downloadProgressBar, fileName, newVersionImage, newVersionLinearLayout,
          offlineLayoutOnPriorityUi, offlineMessage, priorityDownloadLinearLayout, processNameUpdate,
          txtDownloadPercentage);
    }
    // Example: if only process_name_update is absent, the eight earlier lookups succeed, id holds
    // that resource, and the message ends with its resolved name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
