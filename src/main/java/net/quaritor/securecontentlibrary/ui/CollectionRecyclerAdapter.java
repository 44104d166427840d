package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ui.binding.CollectionLayout3855Binding;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.NavigationDrawerActivity;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.repository.storage.DatabaseHelper;
import net.quaritor.securecontentlibrary.repository.storage.FavoriteDao;

/**
 * Lists the favorite groups under the favorites row of the navigation drawer. The group being
 * shown is highlighted while favorites are on screen, and a click opens the group through the
 * drawer activity.
 */
public class CollectionRecyclerAdapter extends RecyclerView.Adapter<CollectionRecyclerAdapter.CollectionItemHolder> {

    private final Context context;
    private final ApplicationState applicationState;
    private final AppSettings appSettings;
    private final FavoriteDao favoriteDao;
    private FavoriteGroup currentFavoriteGroup;
    private List<FavoriteGroup> collectionList;

    public CollectionRecyclerAdapter(Context context, ApplicationState applicationState, FavoriteGroup currentFavoriteGroup,
                                     AppSettings appSettings, DatabaseHelper databaseHelper) {
        this.context = context;
        this.applicationState = applicationState;
        this.currentFavoriteGroup = currentFavoriteGroup;
        this.appSettings = appSettings;
        this.favoriteDao = new FavoriteDao(databaseHelper);
        // The groups are read once here and reloaded only by refreshView.
        this.collectionList = favoriteDao.getAllFavoriteTags();
    }

    public FavoriteGroup getItem(int position) {
        return collectionList.get(position);
    }

    @Override
    public int getItemCount() {
        return collectionList.size();
    }

    /**
     * Reloads the groups from the database and redraws, so groups added or removed since the
     * last load show up.
     */
    public void refreshView(FavoriteGroup currentFavoriteGroup) {
        this.collectionList = favoriteDao.getAllFavoriteTags();
        this.currentFavoriteGroup = currentFavoriteGroup;
        notifyDataSetChanged();
    }

    @Override
    public CollectionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CollectionLayout3855Binding binding = CollectionLayout3855Binding.inflate(LayoutInflater.from(context), parent, false);
        return new CollectionItemHolder(binding);
    }

    @Override
    public void onBindViewHolder(final CollectionItemHolder holder, int position) {
        final FavoriteGroup rowItem = getItem(position);
        holder.binding.listTitle.setText(rowItem.getName());

        // No row is selected while favorites are not shown or no group is current.
        boolean selected = applicationState.isFavoriteEnabled() && rowItem.equals(currentFavoriteGroup);
        // Both states are set on every bind because a recycled holder keeps its last selection.
        holder.binding.collectionList.setSelected(selected);
        if (selected) {
            holder.binding.listTitle.setTextAppearance(context, R.style.MobiControl_Content_FileDetails_TextAppearanceBold);
        } else {
            holder.binding.listTitle.setTextAppearance(context, R.style.MobiControl_Content_FileDetails_TextAppearance);
        }
        // Set after the text appearance so the style cannot replace the selector color.
        holder.binding.listTitle.setTextColor(context.getColorStateList(R.color.textview_fav_category_selector));

        // The adapter position is read at click time, so a row moved by a refresh reports where
        // it is now. Clicks need the drawer activity as context.
        holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedPosition = holder.getAdapterPosition();
                if (clickedPosition != RecyclerView.NO_POSITION && context instanceof NavigationDrawerActivity) {
                    ((NavigationDrawerActivity) context).onFavoriteListItemClick(clickedPosition);
                }
            }
        });
    }

    /**
     * Holds the row binding of one favorite group.
     */
    public static class CollectionItemHolder extends RecyclerView.ViewHolder {
        final CollectionLayout3855Binding binding;

        CollectionItemHolder(CollectionLayout3855Binding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
