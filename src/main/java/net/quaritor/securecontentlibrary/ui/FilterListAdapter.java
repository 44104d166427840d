package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.SelectableGroup;
import net.quaritor.securecontentlibrary.models.SelectionList;

/**
 * <p>Adapter to display available file filters in dialog</p>.
 */
public class FilterListAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    /**
     * This is the same SelectionList the dialog helper holds, so row toggles change the items the
     * dialog saves.
     */
    private final SelectionList fileFilterCollection;
    private final CheckBox allFilesCheckBox;

    public FilterListAdapter(final SelectionList fileFilterCollection,
                             final Context context,
                             final CheckBox allFilesCheckBox) {
        this.fileFilterCollection = fileFilterCollection;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allFilesCheckBox = allFilesCheckBox;
    }

    @Override
    public int getCount() {
        return fileFilterCollection.getItems().size();
    }

    @Override
    public Object getItem(final int index) {
        return fileFilterCollection.getItems().get(index);
    }

    @Override
    public long getItemId(final int index) {
        // Item ids are not used and are always 0.
        return 0;
    }

    /**
     * <p>Re-populates list view.</p>
     *
     * @param position    position of item to instantiates.
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Inflate a new view
        final View rowView = layoutInflater.inflate(R.layout.layout_filter_row_item, parent, false);

        // convertView is ignored and every row is inflated fresh, so no listener from an earlier
        // binding is attached when setChecked runs below.
        final CheckBox filterCheckBox = (CheckBox) rowView.findViewById(R.id.isFilterSelected_tglbtn);
        final TextView fileFilterName = (TextView) rowView.findViewById(R.id.filter_item_txtVw);

        final SelectableGroup fileFilterItem = fileFilterCollection.getItems().get(position);

        fileFilterName.setText(fileFilterItem.getName());

        if (fileFilterItem.isSelected()) {
            filterCheckBox.setChecked(true);
        } else {
            filterCheckBox.setChecked(false);
        }

        // The tag lets the listener find the item bound to this checkbox.
        filterCheckBox.setTag(fileFilterItem);
        // This is attached after the initial setChecked, so binding a row does not change the
        // model.
        filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                final SelectableGroup fileFilterItem = (SelectableGroup) buttonView.getTag();
                // If any item is checked then Toggle the "ALL files" option
                if (isChecked) {
                    fileFilterItem.setSelected(true);
                    if (allFilesCheckBox.isChecked()) {
                        // Unchecking "All Files" does not clear the other filters, because the
                        // dialog's listener acts only on checking.
                        allFilesCheckBox.setChecked(false);
                    }
                } else {
                    fileFilterItem.setSelected(false);
                    // "All File" option having precedence over filters
                    // If all options unchecked then automatically set the "ALL" option
                    if (!fileFilterCollection.hasSelectedItem() && !allFilesCheckBox.isChecked()) {
                        // Checking "All Files" fires the dialog's listener, which clears all flags
                        // and refreshes the list.
                        allFilesCheckBox.setChecked(true);
                    }
                }
            }
        });

        return rowView;
    }


    public void refreshView() {
        notifyDataSetChanged();
    }
}
