/*
 * Wraps item clicks on a ListView: it drops clicks on header rows and shifts positions, so
 * subclasses get indices counted from the first row after the headers.
 */
package net.quaritor.securecontentlibrary.contracts;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public abstract class HeaderAwareItemClickListener implements AdapterView.OnItemClickListener {
    ListView listView;

    public HeaderAwareItemClickListener(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewsCount = listView.getHeaderViewsCount();
        // With two headers, position 1 is ignored and position 5 reaches onItemClicked as 3; the
        // id passes through unchanged.
        if (position < headerViewsCount) {
            // Header is clicked, don't delegate
        } else {
            // Item is clicked, delegate
            onItemClicked(parent, view, position - headerViewsCount, id);
        }
    }

    public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);
}
