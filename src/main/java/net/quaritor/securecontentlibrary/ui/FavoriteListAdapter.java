/*
 * Shows favorite groups as check rows and writes every check change back into the GroupSelection
 * objects it was given. That list is shared with the dialog helper, which reads the selected flags
 * when Apply is pressed. The adapter never copies the list, so rows added to it appear once the
 * adapter is set again.
 */
package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.GroupSelection;

/**
 * list adapter for displaying favorite list
 */
public class FavoriteListAdapter extends BaseAdapter {
  private final LayoutInflater layoutInflater;

  private final List<GroupSelection> favoriteGroupListItems;

  public FavoriteListAdapter(Context context, List<GroupSelection> favoriteGroupListItems) {

    layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.favoriteGroupListItems = favoriteGroupListItems;
  }

  @Override
  public int getCount() {
    return favoriteGroupListItems.size();
  }

  /**
   * 
   * @param position position in the list
   * @return group selection item at the position
   */
  @Override
  public GroupSelection getItem(int position) {
    return favoriteGroupListItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    // Each row is inflated anew, and its listeners close over this position's GroupSelection.
    final GroupSelection favoriteGroupListItem = getItem(position);

    View favoriteListItem = layoutInflater.inflate(R.layout.layout_filter_row_item, parent, false);

    final CheckBox isFavoriteSelectedChkBox = (CheckBox) favoriteListItem.findViewById(R.id.isFilterSelected_tglbtn);
    LinearLayout favoriteRow = (LinearLayout) favoriteListItem.findViewById(R.id.favorite_row);

    // The initial state is set before the change listener is attached, so showing a row never
    // writes back to its selection.
    isFavoriteSelectedChkBox.setChecked(favoriteGroupListItem.isSelected());

    TextView groupName = (TextView) favoriteListItem.findViewById(R.id.filter_item_txtVw);
    groupName.setText(favoriteGroupListItem.getGroup().getName());

    // A tap anywhere on the row flips the checkbox, which goes through the change listener below
    // and updates the selection.
    favoriteRow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (isFavoriteSelectedChkBox.isChecked()) {
          isFavoriteSelectedChkBox.setChecked(false);
        } else {
          isFavoriteSelectedChkBox.setChecked(true);
        }

      }
    });

    isFavoriteSelectedChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // This is the only place a row's selected flag changes.
        favoriteGroupListItem.setSelected(isChecked);
      }
    });
    return favoriteListItem;
  }

}
