/*
 * Gives typed access to the help and support screen's views: a clear-logs text plus three
 * RelativeLayout rows. inflate builds activity_help_support and defers to bind. bind requires all
 * four ids beneath a LinearLayout root and raises a NullPointerException carrying the resource
 * name of the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * All four view fields are final and non-null once construction succeeds, so callers can use them
 * without null checks.
 */
public final class HelpSupportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clearEventLogs;

  @NonNull
  public final RelativeLayout eventLogs;

  @NonNull
  public final RelativeLayout help;

  @NonNull
  public final RelativeLayout support;

  private HelpSupportBinding(@NonNull LinearLayout rootView, @NonNull TextView clearEventLogs,
      @NonNull RelativeLayout eventLogs, @NonNull RelativeLayout help,
      @NonNull RelativeLayout support) {
    this.rootView = rootView;
    this.clearEventLogs = clearEventLogs;
    this.eventLogs = eventLogs;
    this.help = help;
    this.support = support;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. The explicit addView below is what attaches the
    // view, and only when asked.
    View root = inflater.inflate(R.layout.activity_help_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpSupportBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.clearEventLogs;
      TextView clearEventLogs = ViewBindings.findChildViewById(rootView, id);
      if (clearEventLogs == null) {
        break missingId;
      }

      id = R.id.eventLogs;
      RelativeLayout eventLogs = ViewBindings.findChildViewById(rootView, id);
      if (eventLogs == null) {
        break missingId;
      }

      // Lookup order decides which id is reported when several are absent: with both help and
      // support gone, the message names help.
      id = R.id.help;
      RelativeLayout help = ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.support;
      RelativeLayout support = ViewBindings.findChildViewById(rootView, id);
      if (support == null) {
        break missingId;
      }

      return new HelpSupportBinding((LinearLayout) rootView, clearEventLogs, eventLogs, help,
          support);
    }
    // getResourceName turns the numeric id into a package:type/entry string for the message. It
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
