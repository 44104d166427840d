/*
 * Shows a ListView of log entries, each row with its message, formatted time and an icon for its
 * level. It keeps its own copy of the entries, filled by the constructor and replaced by
 * updateList, which then asks the list to redraw.
 */
package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.LogEntry;

public class EventLogsAdapter extends BaseAdapter {
    /**
     * Entries are copied into this list, so later changes to the caller's list do not appear until
     * updateList is called with it.
     */
    private final List<LogEntry> eventLogs = new ArrayList<>();
    private final LayoutInflater inflater;

    /**
     * The given list must not be null, because addAll reads from it.
     */
    public EventLogsAdapter(Context context, List<LogEntry> eventLogs) {
        this.eventLogs.addAll(eventLogs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return eventLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return eventLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row from layout_eventlog and fills it from the entry at this
        // position.
        View view = inflater.inflate(R.layout.layout_eventlog, parent, false);

        TextView logItemTextView = (TextView)view.findViewById(R.id.logMsgTextView);
        TextView logTimeTextView = (TextView)view.findViewById(R.id.logTimeTextView);
        ImageView logItemImage = (ImageView)view.findViewById(R.id.logIconImageView);

        LogEntry entry = (LogEntry)getItem(position);

        logItemTextView.setText(entry.getMessage());
        logTimeTextView.setText(entry.getFormattedTime());

        // Only the three known levels set an icon; any other level keeps the image from the
        // layout.
        switch (entry.getLevel()) {
            case INFORMATION:
                logItemImage.setImageResource(R.drawable.event_info);
                break;
            case WARNING:
                logItemImage.setImageResource(R.drawable.event_warning);
                break;
            case ERROR:
                logItemImage.setImageResource(R.drawable.event_error);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * A null list leaves the current entries unchanged, but the adapter still notifies the list to
     * redraw.
     */
    public void updateList(List<LogEntry> eventLogs) {
        if (eventLogs != null) {
            this.eventLogs.clear();
            this.eventLogs.addAll(eventLogs);
        }
        notifyDataSetChanged();
    }
}
