/*
 * Renders the sort field labels as rows and marks the row whose label equals the SortModule's
 * current sort type with a green label and a visible check. Each getView call inflates a new row,
 * so rows that do not match keep the layout's default appearance. The list is held by reference,
 * not copied.
 */
package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.modules.SortModule;

/**
 * Class which is responsible to load the different sort options
 */
public class SortListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> sortTypesList;
    private final LayoutInflater layoutInflater;
    private final SortModule sortModule;

    public SortListAdapter(Context context, List<String> sortTypeList, SortModule sortModule) {
        this.context = context;
        this.sortModule = sortModule;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sortTypesList = sortTypeList;
    }

    @Override
    public int getCount() {
        return sortTypesList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null here, and getItemId returns 0, for every position, so callers read labels
        // from the row views instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = layoutInflater.inflate(R.layout.sort_row_item, parent, false);

        TextView sortByListText = (TextView) convertView.findViewById(R.id.sort_type);
        sortByListText.setText(sortTypesList.get(position));

        ImageView sortByCheck = (ImageView) convertView.findViewById(R.id.checked_type);
        // Matching uses exact string equality, so a sort type that matches no label highlights no
        // row; getSortType must not return null, because equals is called on it.
        if (sortModule.getSortType().equals(sortTypesList.get(position))) {
            sortByListText.setTextColor(context.getResources().getColor(R.color.dark_green));
            sortByCheck.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
