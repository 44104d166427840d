/*
 * Supplies the rows of a list of favorite groups, read from FavoriteDao when the adapter is built
 * and again on each refreshView call. Each row shows the group name. A row is drawn selected, with
 * bold text, only when favorites are enabled in ApplicationState and the group equals the current
 * favorite group. Tapping a row passes its position to the hosting NavigationDrawerActivity.
 */
package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.NavigationDrawerActivity;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.repository.storage.FavoriteDao;

public class CollectionAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * refreshView replaces this list as a whole; row positions index straight into it.
	 */
	private List<FavoriteGroup> collectionList;
    private final FavoriteDao favoriteDao;
    private final ApplicationState applicationState;
    /**
     * Compared with equals, so selection follows FavoriteGroup equality, not object identity.
     */
    private FavoriteGroup currentFavoriteGroup;
	private AppSettings appSettings;

	public CollectionAdapter(Context context, ApplicationState applicationState, AppSettings appSettings, FavoriteGroup currentFavoriteGroup) {
		this.context = context;
        this.applicationState = applicationState;
        this.currentFavoriteGroup = currentFavoriteGroup;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.favoriteDao = new FavoriteDao(context);
		// The groups are read synchronously on the thread that builds the adapter.
		this.collectionList = favoriteDao.getAllFavoriteTags();
		this.appSettings = appSettings;
	}
	
	@Override
	public int getCount() {
		return collectionList.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is kept only when a new row is inflated; a recycled row takes its holder
		// from the view tag.
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.collection_layout_3855, parent, false);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.listTitle);
			holder.collectionBgLayout = (RelativeLayout) convertView
					.findViewById(R.id.collectionList);
			holder.llFavoriteParent = (LinearLayout) convertView.findViewById(R.id.llFavoriteParent);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final FavoriteGroup rowItem = getItem(position);
		holder.titleView.setText(rowItem.getName());
		
		// For example, with favorites disabled no row is selected, even when the row's group
		// equals currentFavoriteGroup.
		boolean selected = false;
		if (applicationState.isFavoriteEnabled() && rowItem.equals(currentFavoriteGroup)) {
			selected = true;
		}

		// Set on every bind, because a recycled view still carries the selected state of the row
		// it showed before.
		holder.collectionBgLayout.setSelected(selected);
		if (selected) {
			holder.titleView.setTextAppearance(context, R.style.MobiControl_Content_FileDetails_TextAppearanceBold);
		} else {
			holder.titleView.setTextAppearance(context, R.style.MobiControl_Content_FileDetails_TextAppearance);
		}

		// Applied after setTextAppearance, which can also set a colour, so this selector list
		// decides the colour and lets it follow the view's states.
		holder.titleView.setTextColor(ContextCompat.getColorStateList(context, R.color.textview_fav_category_selector));
		
		// A new listener is set on each bind, capturing this row's position and replacing the
		// listener left on a recycled view.
		holder.llFavoriteParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a NavigationDrawerActivity host reacts to the tap; any other context
				// ignores it.
				if(context instanceof NavigationDrawerActivity) {
					((NavigationDrawerActivity)context).onFavoriteListItemClick(position);
				}

			}
		});

		return convertView;
	}

	@Override
	public FavoriteGroup getItem(int position) {
		// Positions outside 0 to getCount() minus 1 make List.get throw IndexOutOfBoundsException.
		return collectionList.get(position);
	}

    public void refreshView(FavoriteGroup currentFavoriteGroup) {
        this.collectionList = favoriteDao.getAllFavoriteTags();
        this.currentFavoriteGroup = currentFavoriteGroup;
        // Makes the list view bind its rows again, so the new list and the new selection both
        // show.
        notifyDataSetChanged();
    }

	private class ViewHolder {
		TextView titleView;
		RelativeLayout collectionBgLayout;
		LinearLayout llFavoriteParent;
	}
}
