package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import app.ui.binding.NavigationSpinnerBinding;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.ListItem;
import net.quaritor.securecontentlibrary.models.RepositoryType;

/**
 * Rows of the dropdown under the screen title: the folders above the current one (up to My
 * Library) or the repository filters of the mandatory files. Each row view carries its
 * {@link ListItem} as tag, which the dropdown's click listener reads.
 * <p>
 * The list is used as given, so items the caller adds to it show after notifyDataSetChanged.
 */
public class ContentNavigationAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<ListItem> listItems;

    public ContentNavigationAdapter(Context context, List<ListItem> listItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public ListItem getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view tag holds the item, so a recycled row is bound again rather than kept in a
        // holder.
        NavigationSpinnerBinding binding = convertView == null
                ? NavigationSpinnerBinding.inflate(inflater, parent, false)
                : NavigationSpinnerBinding.bind(convertView);
        ListItem item = getItem(position);
        binding.navigationText.setText(getTitle(item));
        binding.navigationImage.setImageResource(getIcon(item));
        binding.getRoot().setTag(item);
        return binding.getRoot();
    }

    /**
     * The My Library entry has no name of its own.
     */
    private String getTitle(ListItem item) {
        if (TextUtils.isEmpty(item.getName()) && "my_library_mapping_uri".equals(item.getPath())) {
            return context.getString(R.string.mylibrary_title);
        }
        return item.getName();
    }

    /**
     * My Library, mandatory files and favorites have their drawer icons; a repository root and a
     * repository filter show the repository's icon; other entries are folders.
     */
    private int getIcon(ListItem item) {
        String path = item.getPath();
        if (item.getItemType() == ListItem.ItemType.FILTER || "/".equals(path)) {
            RepositoryType type = item.getSourceType() != null ? item.getSourceType() : RepositoryType.NOT_RECOGNIZED;
            return type.serviceDelegate.getSecondaryIconRes(true);
        }
        if ("my_library_mapping_uri".equals(path)) {
            return R.drawable.my_library_gray_drawer;
        }
        if ("mandatory_mapping_uri".equals(path)) {
            return R.drawable.mandatory_gray_drawer;
        }
        if (path != null && path.contains("favoriteMappingUri")) {
            return R.drawable.favorites_gray_drawer;
        }
        return R.drawable.folder_icon;
    }
}
