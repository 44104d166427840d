package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.ServiceDelegate;

/**
 * <p>Base adapter class to display list of repositories view in list view.</p>
 */

public class RepoListingAdapter extends BaseAdapter {

    // Used to keep all the list entry.
    private List<Repository> mRepositoryList;

    // Used to convert the list entries to view item.
    private Context mContext;

    public RepoListingAdapter(final Context mContext, final List<Repository> repositoryList) {
        this.mContext = mContext;
        this.mRepositoryList = repositoryList;
    }

    /**
     * The token decides the icon, text colour and status visibility. A null or empty token is
     * treated as disabled.
     */
    private void setRepoItems(final Repository repo, final RepoListingHolder repolistHolder) {

        // For placing image
        final boolean hasToken = !TextUtils.isEmpty(repo.getAuthorisationToken());
        final ServiceDelegate serviceDelegate = repo.getServiceDelegate();
        final int imgIcon = serviceDelegate.getPrimaryIconRes(hasToken);

        final String displayName = serviceDelegate.resolveRepoTitle(mContext, repo
                .getFilterFromFolder());

        repolistHolder.mIVRepoImage.setImageResource(imgIcon);
        repolistHolder.mTVRepoName.setText(displayName);

        setRepoTextStyle(hasToken, repolistHolder);
    }

    /**
     * Both branches set the status visibility because rows are reused, so the previous row's state
     * must be overwritten.
     */
    private void setRepoTextStyle(final boolean isEnable, final RepoListingHolder repolistHolder) {
        if (isEnable) {
            repolistHolder.mTVRepoName.setTextColor(ContextCompat.getColor(mContext, R.color.repo_name_enabled_color));
            repolistHolder.mTVRepoStatus.setVisibility(View.GONE);
        } else {
            repolistHolder.mTVRepoName.setTextColor(ContextCompat.getColor(mContext, R.color.repo_name_disbaled_color));

            repolistHolder.mTVRepoStatus.setVisibility(View.VISIBLE);
            repolistHolder.mTVRepoStatus.setTextColor(ContextCompat.getColor(mContext, R.color.repo_status_disbaled_color));
        }
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0.
        return (mRepositoryList != null && !mRepositoryList.isEmpty()) ? mRepositoryList.size()
                : 0;
    }

    @Override
    public Object getItem(final int position) {
        return mRepositoryList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Item ids are not used and are always 0.
        return 0;
    }

    public Repository getRepo(final int position) {
        return mRepositoryList.get(position);
    }

    public RepositoryType getRepoType(final int position) {
        return mRepositoryList.get(position).getType();
    }


    @Override
    public View getView(final int position, final View recycledView,
                        final ViewGroup parent) {

        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View repoListItem;
        RepoListingHolder holder;

        // A recycled view without a holder tag is inflated anew.
        if (recycledView == null
                || recycledView.getTag() == null) {

            repoListItem = inflater.inflate(
                    R.layout.repo_list_adapter_item,
                    parent, false);

            holder = new RepoListingHolder();

            holder.mTVRepoName = (TextView) repoListItem
                    .findViewById(R.id.tv_repo_name);

            holder.mTVRepoStatus = (TextView) repoListItem.findViewById(R.id.tv_repo_status);

            holder.mIVRepoImage = (ImageView) repoListItem.findViewById(R.id.iv_repo_icon);

            repoListItem.setTag(holder);
        } else {
            repoListItem = recycledView;
            holder = (RepoListingHolder) repoListItem.getTag();
        }

        // Binding runs for both new and recycled rows.
        setRepoItems(getRepo(position), holder);

        return repoListItem;
    }

    /**
     * Method to update changes in the repo list of the adapter.
     *
     * @param repoList The new list of repositories
     */
    public void updateRepoListAdapter(final List<Repository> repoList) {
        // This clears the list given to the constructor in place, so the caller's list changes
        // too. Passing that same list here keeps its contents as they are. A null argument leaves
        // the adapter empty.
        if (repoList != mRepositoryList) {
            mRepositoryList.clear();
            if (repoList != null) {
                mRepositoryList.addAll(repoList);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Method to insert a single repo .
     *
     * @param position The position at which the item is inserted
     * @param repo     Instance of {@link Repository}
     */
    public void updateRepoListItemAdapter(final int position, final Repository repo) {
        // position must be between 0 and the current size; later items shift down by one.
        mRepositoryList.add(position, repo);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    private class RepoListingHolder {
        TextView mTVRepoName;

        TextView mTVRepoStatus;

        ImageView mIVRepoImage;
    }
}
