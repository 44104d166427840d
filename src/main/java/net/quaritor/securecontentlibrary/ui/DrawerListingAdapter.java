/*
 * Renders the navigation drawer rows from a list of CollectionEntry objects, picking each row's
 * kind by the entry's own code from getPosition() (10 to 18), not by its list index. Each bind
 * first hides every part of the recycled row through resetItemViewState. The matching switch case
 * then shows its views, sets the title and the selected flag, and attaches a click handler that
 * passes the list index to NavigationDrawerActivity.processOnClickDrawer. It finally hands an
 * active/inactive icon pair to setIconForStates. The favorites row hosts a nested RecyclerView
 * that expands and collapses with an animation, and mIsFavCollapsed keeps that state across
 * rebinds. refreshView swaps in a new list and selection and rebinds every row.
 */
package net.quaritor.securecontentlibrary.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.NavigationDrawerActivity;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.models.CollectionEntry;
import net.quaritor.securecontentlibrary.models.ServiceDelegate;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

public class DrawerListingAdapter extends RecyclerView.Adapter<DrawerListingAdapter.DrawerItemHolder> {

    /**
     * Rows in display order; the list index is what selection and clicks use, while each entry's
     * getPosition() code only chooses what the row shows. Replaced wholesale by refreshView.
     */
    private List<CollectionEntry> mDrawerModelList;
    private Context mContext;
    /**
     * Whether the favorites list is collapsed, kept outside any holder so a rebound favorites row
     * reopens in the same state. Starts true, so favorites begin collapsed, and only the animation
     * callbacks change it.
     */
    private boolean mIsFavCollapsed = true;
    private ApplicationState applicationState;
    private AppStoredPreferences mAppStoredPreferences;
    /**
     * List index of the highlighted row; each bind compares it with the row's own index to set the
     * selected state.
     */
    int mSelectedPosition;

    /**
     * Stores the given list reference as-is, without copying it. The context must be a
     * NavigationDrawerActivity, because every row click handler casts it to that type.
     */
    public DrawerListingAdapter(final Context context, final List<CollectionEntry> mDrawerModelList,
                                int selectedPosition, ApplicationState applicationState, AppStoredPreferences appStoredPreferences) {
        this.mContext = context;
        this.mDrawerModelList = mDrawerModelList;
        this.mSelectedPosition = selectedPosition;
        this.applicationState = applicationState;
        mAppStoredPreferences = appStoredPreferences;
    }

    /**
     * Holders are recycled between row kinds, so every optional view is hidden and the old click
     * listener is dropped before a case shows its own parts. Without this, a holder that once
     * showed the user block or the favorites list would keep showing it under another row.
     */
    private void resetItemViewState(final DrawerItemHolder itemHolder) {
        itemHolder.mUserBlock.setVisibility(View.GONE);
        itemHolder.mItemBlock.setVisibility(View.GONE);
        itemHolder.mDividerView.setVisibility(View.GONE);
        itemHolder.mDividerViewTop.setVisibility(View.GONE);
        itemHolder.favoriteRecyclerView.setVisibility(View.GONE);
        itemHolder.mDownArrowIcon.setVisibility(View.GONE);
        itemHolder.mItemBlock.setOnClickListener(null);
        itemHolder.mTitleTextView.setVisibility(View.GONE);
        itemHolder.mTitleTextViewRepo.setVisibility(View.GONE);
    }

    /**
     * Method to render the Navigation-Drawer Items.
     *
     * @param position   the position of list.
     * @param itemHolder ItemHolder object for DrawerItemHolder.
     */
    private void setDrawerListItems(final int position, final DrawerItemHolder itemHolder) {
        // Example: if the entry at index 0 has code 18, that row renders the user block. A row at
        // index 3 with code 13 renders transfers, and clicking it sends 3 to the activity.
        final CollectionEntry drawerModel = mDrawerModelList.get(position);
        resetItemViewState(itemHolder);

        // Both are final, so every switch branch, including default, must assign exactly one icon
        // pair. A value of 0 means no icon should be set.
        final int activeItemDrawable;
        final int inActiveItemDrawable;
        final String username = applicationState.getUserName();

        switch (drawerModel.getPosition()) {
            case 10: // my library
                itemHolder.mItemBlock.setVisibility(View.VISIBLE);
                itemHolder.mTitleTextView.setVisibility(View.VISIBLE);
                if (mSelectedPosition == position) {
                    itemHolder.mItemBlock.setSelected(true);
                } else {
                    itemHolder.mItemBlock.setSelected(false);
                }
                itemHolder.mTitleTextView.setText(mContext.getString(R.string.mylibrary_title));
                itemHolder.mItemBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        ((NavigationDrawerActivity) mContext).processOnClickDrawer(position);
                    }
                });
                activeItemDrawable = R.drawable.my_library_drawer;
                inActiveItemDrawable = R.drawable.my_library_gray_drawer;
                break;

            case 11: // mandatory files and folders
                // When mandatory file push is disabled, the row keeps the fully hidden state from
                // the reset and gets no click handler or icon.
                if (mAppStoredPreferences.isMandatoryFilePushEnabled()) {
                    itemHolder.mItemBlock.setVisibility(View.VISIBLE);
                    itemHolder.mTitleTextView.setVisibility(View.VISIBLE);
                    if (mSelectedPosition == position) {
                        itemHolder.mItemBlock.setSelected(true);
                    } else {
                        itemHolder.mItemBlock.setSelected(false);
                    }
                    itemHolder.mTitleTextView.setText(mContext.getString(R.string.mandatory_files_folders));
                    itemHolder.mItemBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            ((NavigationDrawerActivity) mContext).processOnClickDrawer(position);
                        }
                    });
                    activeItemDrawable = R.drawable.mandatory_drawer;
                    inActiveItemDrawable = R.drawable.mandatory_gray_drawer;
                } else {
                    activeItemDrawable = 0;
                    inActiveItemDrawable = 0;
                }
                break;

            case 12: // favorites
                itemHolder.mItemBlock.setVisibility(View.VISIBLE);
                itemHolder.mTitleTextView.setVisibility(View.VISIBLE);
                if (mSelectedPosition == position) {
                    itemHolder.mItemBlock.setSelected(true);
                } else {
                    itemHolder.mItemBlock.setSelected(false);
                }
                itemHolder.mTitleTextView.setText(mContext.getString(R.string.favorites_title));
                // The favorites entry carries its own CollectionRecyclerAdapter, which is shown as
                // a nested list under the header.
                final CollectionRecyclerAdapter adapter = drawerModel.getAdapter();
                // An empty favorites adapter gets no arrow and no click handler, because the reset
                // already cleared the listener, and the header is made unclickable.
                if (adapter.getItemCount() != 0) {
                    itemHolder.mItemBlock.setClickable(true);
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                    itemHolder.favoriteRecyclerView.setLayoutManager(layoutManager);
                    itemHolder.favoriteRecyclerView.setAdapter(adapter);
                    itemHolder.mDownArrowIcon.setVisibility(View.VISIBLE);
                    // Restores the state from the last toggle: collapsed shows the down arrow and
                    // leaves the list hidden, while expanded shows the up arrow and the list.
                    if (mIsFavCollapsed) {
                        itemHolder.mDownArrowIcon.setImageResource(R.drawable.arrow_down_fav_drawer);
                        itemHolder.mDownArrowIcon.setContentDescription("Menu Down");
                    } else {
                        itemHolder.mDownArrowIcon.setImageResource(R.drawable.arrow_up_fav_drawer);
                        itemHolder.mDownArrowIcon.setContentDescription("Menu Up");
                        itemHolder.favoriteRecyclerView.setVisibility(View.VISIBLE);
                    }
                    itemHolder.mItemBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // The toggle direction comes from the nested list's current
                            // visibility, not from mIsFavCollapsed, which changes only when an
                            // animation callback fires.
                            if (itemHolder.favoriteRecyclerView.getVisibility() == View.VISIBLE) {
                                itemHolder.mDownArrowIcon.setImageResource(R.drawable.arrow_down_fav_drawer);
                                // Collapse slides the list up by its height minus the header
                                // height and fades it out over 150 ms. For example, a 400 px list
                                // under a 60 px header moves to translationY -340. The list
                                // becomes GONE and the flag becomes true only when the animation
                                // ends.
                                itemHolder.favoriteRecyclerView.animate()
                                        .translationY(-itemHolder.favoriteRecyclerView.getHeight() + itemHolder.mItemBlock.getHeight())
                                        .alpha(0.0f)
                                        .setDuration(150)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(final Animator animation) {
                                                super.onAnimationEnd(animation);
                                                itemHolder.favoriteRecyclerView.setVisibility(View.GONE);
                                                mIsFavCollapsed = true;
                                            }
                                        });
                            } else {
                                itemHolder.mDownArrowIcon.setImageResource(R.drawable.arrow_up_fav_drawer);
                                // Expand makes the list visible as soon as the animation starts,
                                // so the slide back to translationY 0 and the fade-in to full
                                // alpha can be drawn, and it records the expanded state.
                                itemHolder.favoriteRecyclerView.animate()
                                        .translationY(0)
                                        .alpha(1.0f)
                                        .setDuration(150)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationStart(final Animator animation) {
                                                super.onAnimationEnd(animation);
                                                itemHolder.favoriteRecyclerView.setVisibility(View.VISIBLE);
                                                mIsFavCollapsed = false;
                                            }
                                        });
                            }
                        }
                    });
                } else {
                    // Turns off clicks on the header, so an empty favorites row is display-only.
                    itemHolder.mItemBlock.setClickable(false);
                }
                activeItemDrawable = R.drawable.favorites_drawer;
                inActiveItemDrawable = R.drawable.favorites_gray_drawer;
                break;

            case 13: // transfers
                itemHolder.mItemBlock.setVisibility(View.VISIBLE);
                itemHolder.mTitleTextView.setVisibility(View.VISIBLE);
                if (mSelectedPosition == position) {
                    itemHolder.mItemBlock.setSelected(true);
                } else {
                    itemHolder.mItemBlock.setSelected(false);
                }
                itemHolder.mTitleTextView.setText(mContext.getString(R.string.transfers));
                // Only the transfers row shows the bottom divider.
                itemHolder.mDividerView.setVisibility(View.VISIBLE);
                itemHolder.mItemBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        ((NavigationDrawerActivity) mContext).processOnClickDrawer(position);
                    }
                });
                activeItemDrawable = R.drawable.download_manager_drawer;
                inActiveItemDrawable = R.drawable.download_manager_gray_drawer;
                break;

            case 14: // repository
                itemHolder.mItemBlock.setVisibility(View.VISIBLE);
                // The title view depends on login: a repository with an empty authorisation token
                // uses mTitleTextViewRepo, and a logged-in one uses mTitleTextView.
                final TextView titleTextView = TextUtils.isEmpty(drawerModel.getItem().getAuthorisationToken())
                        ? itemHolder.mTitleTextViewRepo
                        : itemHolder.mTitleTextView;
                titleTextView.setVisibility(View.VISIBLE);
                if (mSelectedPosition == position) {
                    itemHolder.mItemBlock.setSelected(true);
                } else {
                    itemHolder.mItemBlock.setSelected(false);
                }
                setRepoItems(drawerModel.getItem(), titleTextView, itemHolder.mIconImageView);
                itemHolder.mItemBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        ((NavigationDrawerActivity) mContext).processOnClickDrawer(position);
                    }
                });
                // Zero here means the final setIconForStates call does nothing, so it does not
                // overwrite the icon that setRepoItems just set.
                activeItemDrawable = 0;
                inActiveItemDrawable = 0;
                break;

            case 15: // settings
                itemHolder.mItemBlock.setVisibility(View.VISIBLE);
                itemHolder.mTitleTextView.setVisibility(View.VISIBLE);
                if (mSelectedPosition == position) {
                    itemHolder.mItemBlock.setSelected(true);
                } else {
                    itemHolder.mItemBlock.setSelected(false);
                }
                itemHolder.mTitleTextView.setText(mContext.getString(R.string.settings_title));
                // Only the settings row shows the top divider inside the item block.
                itemHolder.mDividerViewTop.setVisibility(View.VISIBLE);
                itemHolder.mItemBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        ((NavigationDrawerActivity) mContext).processOnClickDrawer(position);
                    }
                });
                activeItemDrawable = R.drawable.settings_drawer;
                inActiveItemDrawable = R.drawable.settings_gray_drawer;
                break;

            case 16: // help and support
                itemHolder.mItemBlock.setVisibility(View.VISIBLE);
                itemHolder.mTitleTextView.setVisibility(View.VISIBLE);
                if (mSelectedPosition == position) {
                    itemHolder.mItemBlock.setSelected(true);
                } else {
                    itemHolder.mItemBlock.setSelected(false);
                }
                itemHolder.mTitleTextView.setText(mContext.getString(R.string.help_support));
                itemHolder.mItemBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        ((NavigationDrawerActivity) mContext).processOnClickDrawer(position);
                    }
                });
                activeItemDrawable = R.drawable.help_support_drawer;
                inActiveItemDrawable = R.drawable.help_support_gray_drawer;
                break;

            case 17: // sign out
                // Sign out appears only when a user name is present; otherwise the row stays
                // hidden from the reset.
                if (!TextUtils.isEmpty(username)) {
                    itemHolder.mItemBlock.setVisibility(View.VISIBLE);
                    itemHolder.mTitleTextView.setVisibility(View.VISIBLE);
                    if (mSelectedPosition == position) {
                        itemHolder.mItemBlock.setSelected(true);
                    } else {
                        itemHolder.mItemBlock.setSelected(false);
                    }
                    itemHolder.mTitleTextView.setText(mContext.getString(R.string.log_out));
                    itemHolder.mItemBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            ((NavigationDrawerActivity) mContext).processOnClickDrawer(position);
                        }
                    });
                    activeItemDrawable = R.drawable.logout_drawer;
                    inActiveItemDrawable = R.drawable.logout_gray_drawer;
                } else {
                    activeItemDrawable = 0;
                    inActiveItemDrawable = 0;
                }
                break;

            case 18: // user block at the top
                // The user block shows the name and its first letter in upper case as the avatar
                // text, so "alex" shows "A". The emptiness check guarantees substring(0, 1) has a
                // character to take. With no user name, the row stays hidden.
                if (!TextUtils.isEmpty(username)) {
                    itemHolder.mDividerViewTop.setVisibility(View.VISIBLE);
                    itemHolder.mUserBlock.setVisibility(View.VISIBLE);
                    itemHolder.mUserNameText.setText(username);
                    itemHolder.muserNameImage.setText(username.substring(0, 1).toUpperCase());
                }
                activeItemDrawable = 0;
                inActiveItemDrawable = 0;
                break;
            // Any other code leaves the row fully hidden with no icon.
            default:
                activeItemDrawable = 0;
                inActiveItemDrawable = 0;
                break;
        }

        // Runs after every case; a zero active drawable leaves the icon view untouched.
        setIconForStates(itemHolder.mIconImageView, activeItemDrawable, inActiveItemDrawable);
    }

    /**
     * StateListDrawable uses the first entry whose state set matches. Pressed, focused and
     * selected therefore show the active drawable, and the empty state set, which matches any
     * state, must come last so it supplies the inactive drawable. When activeState is 0, the
     * ImageView keeps the drawable it already had.
     */
    private void setIconForStates(final ImageView imageView, final int activeState, final int inActiveState) {
        if (activeState != 0) {
            final StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mContext.getResources().getDrawable(activeState));
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, mContext.getResources().getDrawable(activeState));
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, mContext.getResources().getDrawable(activeState));
            stateListDrawable.addState(new int[]{}, mContext.getResources().getDrawable(inActiveState));
            imageView.setImageDrawable(stateListDrawable);
        }
    }

    /**
     * The active icon is always the logged-in variant, and the inactive icon follows the real
     * login state. A logged-in repository therefore shows the same icon in every state, while a
     * logged-out one changes icon only when pressed, focused or selected. The title comes from the
     * delegate, using the entry's folder filter.
     */
    private void setRepoItems(final Repository repoMenuItem,
                              final TextView textView,
                              final ImageView imageView) {
        final boolean isLoggedIn = !TextUtils.isEmpty(repoMenuItem.getAuthorisationToken());
        final ServiceDelegate serviceDelegate = repoMenuItem.getServiceDelegate();
        final int activeItemDrawable = serviceDelegate.getSecondaryIconRes(true);
        final int inActiveItemDrawable = serviceDelegate.getSecondaryIconRes(isLoggedIn);

        setIconForStates(imageView, activeItemDrawable, inActiveItemDrawable);
        textView.setText(repoMenuItem.getServiceDelegate()
                .resolveRepoTitle(mContext, repoMenuItem.getFilterFromFolder()));
    }

    @Override
    public int getItemCount() {
        // One row per entry, including entries whose case leaves the row hidden.
        return mDrawerModelList.size();
    }

    /**
     * Replaces both the selection index and the list, then rebinds every row so the highlight and
     * row contents follow the new data.
     */
    public void refreshView(final int selectedItem, final List<CollectionEntry> drawerModelList) {
        mSelectedPosition = selectedItem;
        mDrawerModelList = drawerModelList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final DrawerItemHolder drawerItemHolder, final int position) {
        // Only one view type exists, so every holder has the same layout and the entry's code
        // alone decides what is shown.
        setDrawerListItems(position, drawerItemHolder);
    }

    @Override
    public DrawerItemHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot false because RecyclerView attaches the row to the parent
        // itself.
        final View itemLayoutView = layoutInflater.inflate(R.layout.drawer_item_layout, viewGroup, false);
        return new DrawerItemHolder(itemLayoutView);
    }

    /**
     * Holds every view that any row kind might use, since all kinds share one layout. The lookups
     * run once per inflated row instead of on every bind.
     */
    public class DrawerItemHolder extends RecyclerView.ViewHolder {
        TextView mTitleTextView;
        TextView mUserNameText;
        TextView muserNameImage;
        TextView mTitleTextViewRepo;
        ImageView mIconImageView;
        ImageView mDownArrowIcon;
        View mDividerView;
        View mDividerViewTop;
        LinearLayout mUserBlock;
        RelativeLayout mItemBlock;
        RecyclerView favoriteRecyclerView;

        public DrawerItemHolder(final View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.itemTitle);
            mIconImageView = (ImageView) itemView.findViewById(R.id.itemIcon);
            mDownArrowIcon = (ImageView) itemView.findViewById(R.id.ivFavoritesOpenDrawable);
            mDividerView = itemView.findViewById(R.id.dividerDrawerBlockBottom);
            mDividerViewTop = itemView.findViewById(R.id.dividerDrawerBlockTop);
            favoriteRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            mItemBlock = (RelativeLayout) itemView.findViewById(R.id.itemBlock);
            mUserBlock = (LinearLayout) itemView.findViewById(R.id.userBlock);
            mUserNameText = (TextView) itemView.findViewById(R.id.username_text);
            muserNameImage = (TextView) itemView.findViewById(R.id.username_image);
            mTitleTextViewRepo = (TextView) itemView.findViewById(R.id.itemTitleRepo);
        }
    }
}
