/*
 * Binds the event log screen: a RelativeLayout root with two LinearLayouts, a date TextView, a
 * ListView and a button for sending a debug report. inflate creates the tree from
 * R.layout.activity_eventlogs and passes it to bind. bind looks up all five views and either
 * returns a fully populated binding or throws NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class EventLogsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final LinearLayout eventsTopLayout;

  @NonNull
  public final ListView logsListView;

  @NonNull
  public final Button sendDebugReportButton;

  /**
   * Called only from bind once all five views are found, so every public field is non-null.
   */
  private EventLogsBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bottomLayout,
      @NonNull TextView dateText, @NonNull LinearLayout eventsTopLayout,
      @NonNull ListView logsListView, @NonNull Button sendDebugReportButton) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.dateText = dateText;
    this.eventsTopLayout = eventsTopLayout;
    this.logsListView = logsListView;
    this.sendDebugReportButton = sendDebugReportButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventLogsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView call below, so the binding's root is always the inflated
    // RelativeLayout. A true attachToParent with a null parent throws.
    View root = inflater.inflate(R.layout.activity_eventlogs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventLogsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in field order. When one fails, id still holds that lookup's id as control
    // leaves the block. For example, a missing logs_listview is reported even if
    // sendDebugReportBtn is also absent.
    missingId: {
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.date_txtView;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.events_toplayout;
      LinearLayout eventsTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventsTopLayout == null) {
        break missingId;
      }

      id = R.id.logs_listview;
      ListView logsListView = ViewBindings.findChildViewById(rootView, id);
      if (logsListView == null) {
        break missingId;
      }

      id = R.id.sendDebugReportBtn;
      Button sendDebugReportButton = ViewBindings.findChildViewById(rootView, id);
      if (sendDebugReportButton == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when bind is given a view that is not a
      // RelativeLayout.
      return new EventLogsBinding((RelativeLayout) rootView, bottomLayout, dateText,
          eventsTopLayout, logsListView, sendDebugReportButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
