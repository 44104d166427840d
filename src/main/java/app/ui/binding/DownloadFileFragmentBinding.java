/*
 * Wraps the inflated download file layout in a typed object whose final fields hold its seven
 * required child views plus the RelativeLayout root. Callers either use one of the two inflate
 * overloads, which both end in bind, or call bind on a view they already inflated. The constructor
 * is private, so bind is the only route to an instance. bind looks up each id in a fixed order and
 * stops at the first absent view, so a layout missing several ids reports only the earliest one in
 * that order.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class DownloadFileFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as RelativeLayout because bind casts the
   * root to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout cancelAllDownloads;

  @NonNull
  public final TextView authenticationMessage;

  @NonNull
  public final LinearLayout authenticationMessageView;

  @NonNull
  public final TextView cancelTextView;

  @NonNull
  public final TextView downloadStatus;

  @NonNull
  public final FrameLayout headerLayout;

  /**
   * Bound from the platform id android.R.id.list rather than an app id, so the layout must declare
   * that framework id on its ListView.
   */
  @NonNull
  public final ListView list;

  private DownloadFileFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout cancelAllDownloads, @NonNull TextView authenticationMessage,
      @NonNull LinearLayout authenticationMessageView, @NonNull TextView cancelTextView,
      @NonNull TextView downloadStatus, @NonNull FrameLayout headerLayout, @NonNull ListView list) {
    this.rootView = rootView;
    this.cancelAllDownloads = cancelAllDownloads;
    this.authenticationMessage = authenticationMessage;
    this.authenticationMessageView = authenticationMessageView;
    this.cancelTextView = cancelTextView;
    this.downloadStatus = downloadStatus;
    this.headerLayout = headerLayout;
    this.list = list;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static DownloadFileFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater with attach set to false so the root's layout params are built
   * for that parent, then attaches by hand only when attachToParent is true, so both cases share
   * the same bind call.
   */
  @NonNull
  public static DownloadFileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.download_file_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search beneath rootView through ViewBindings.findChildViewById, and the found view
   * takes the type of the variable it is assigned to; the final cast throws ClassCastException if
   * the root is not a RelativeLayout, but only after every child has been found.
   */
  @NonNull
  public static DownloadFileFragmentBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      id = R.id.Cancel_all_downloads;
      LinearLayout cancelAllDownloads = ViewBindings.findChildViewById(rootView, id);
      if (cancelAllDownloads == null) {
        break missingId;
      }

      id = R.id.authenticationMessage;
      TextView authenticationMessage = ViewBindings.findChildViewById(rootView, id);
      if (authenticationMessage == null) {
        break missingId;
      }

      id = R.id.authenticationMessage_view;
      LinearLayout authenticationMessageView = ViewBindings.findChildViewById(rootView, id);
      if (authenticationMessageView == null) {
        break missingId;
      }

      id = R.id.cancel_text_view;
      TextView cancelTextView = ViewBindings.findChildViewById(rootView, id);
      if (cancelTextView == null) {
        break missingId;
      }

      id = R.id.download_status;
      TextView downloadStatus = ViewBindings.findChildViewById(rootView, id);
      if (downloadStatus == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      FrameLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new DownloadFileFragmentBinding((RelativeLayout) rootView, cancelAllDownloads,
          authenticationMessage, authenticationMessageView, cancelTextView, downloadStatus,
          headerLayout, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
