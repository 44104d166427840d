/*
 * Supplies a list view with one text row per search suggestion string. The constructor copies the
 * given strings into its own list, so later changes to the caller's list do not show up. getView
 * inflates a fresh row on every call and puts the string in both the row's title and its tag.
 */
package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.hub.R;

import org.jetbrains.annotations.NotNull;

public class SearchSuggestionAdapter extends BaseAdapter {
    private final List<String> searchSuggestionList = new ArrayList<>();
    private final LayoutInflater inflater;

    public SearchSuggestionAdapter(@NotNull final Context context, final List<String> searchSuggestionList) {
        // A null list leaves the adapter empty, so getCount returns zero.
        if (searchSuggestionList != null) {
            this.searchSuggestionList.addAll(searchSuggestionList);
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return searchSuggestionList.size();
    }

    @Override
    public String getItem(final int position) {
        return searchSuggestionList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View rowView = inflater.inflate(R.layout.search_suggestion_adapter, parent, false);
        // The tag carries the same suggestion string, so it can be read from the row view itself.
        rowView.setTag(searchSuggestionList.get(position));
        TextView suggestionText = (TextView) rowView.findViewById(R.id.listTitle);
        suggestionText.setText(searchSuggestionList.get(position));
        return rowView;
    }
}
