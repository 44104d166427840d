package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.ScrollCallbacks;
import net.quaritor.securecontentlibrary.models.ScrollDirection;
import net.quaritor.securecontentlibrary.models.ViewHolderEntry;

/**
 * <p>
 * This class is used to handle animation
 * to hide/show some UI while parent scroll view is scrolled upward/downward.
 * </p>
 * <p>It takes views which need to be hide/show and manage their animation.</p>
 */

public class ObservableScrollViewListener implements ScrollCallbacks {

    /**
     * Views in the order they are hidden. "view", "position" and "originalHeight" describe the one
     * currently being resized.
     */
    private List<ViewHolderEntry> viewList;
    /**
     * The scrollY from the previous call. Each scroll step is the difference from it.
     */
    private int lastVerticalScrollQty;
    /**
     * Heights are captured again on the first scroll, because getHeight() returns 0 before layout.
     */
    private boolean valueIsNotSet;
    private View view;
    private int position;
    private int originalHeight;
    private final Context context;
    /**
     * Set by resetAllViews so the next collapse does not advance to the following view.
     */
    private boolean isResumed = false;

    /**
     * <p>Initialize Callbacks instance by specifying views instances which need a hide/show animation
     * when parent scroll view is scrolling.</p>
     *
     * @param context The Activity's context
     * @param v       Instance of {@link View}
     */
    public ObservableScrollViewListener(final Context context, final View... v) {
        this.context = context;
        viewList = new ArrayList<ViewHolderEntry>();

        for (int i = 0; i < v.length; i++) {
            int height = v[i].getHeight();
            ViewHolderEntry entry = new ViewHolderEntry();
            entry.setItemView(v[i]);
            // setPosition receives the view's height here.
            entry.setPosition(v[i].getHeight());
            viewList.add(entry);
        }
        valueIsNotSet = true;
    }

    /**
     * Example: height 40, full height 56. With dy 10, 50 < 56, so the view grows. With dy 20, 60
     * is not below 56, so every view is restored instead.
     */
    private boolean canShowMore(final int dy) {
        return view.getHeight() + dy < originalHeight;
    }

    /**
     * Example: height 30 and dy 30 gives 0, so the view collapses fully. Any dy beyond the
     * remaining height is not passed on to the next view.
     */
    private boolean cannotHideMore(final int dy) {
        return view.getHeight() - dy <= 0;
    }

    private int getScreenWidth() {
        return UiCommons.getScreenWidth(context);
    }

    private void hideToolbarBy(final int dy) {
        final int screenWidth = getScreenWidth();


        if (cannotHideMore(dy)) {
            // Height is clamped at 0 rather than going negative, and the next view becomes the one
            // to shrink.
            view.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, 0));
            view.invalidate();
            setNextItemToBeHidden();
        } else {
            view.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, view.getHeight() - dy));
        }
    }

    private void setNextItemToBeHidden() {
        // Maintain values
        if (position != viewList.size() - 1 && !isResumed) {
            view = viewList.get(position + 1).getItemView();
            position++;
            originalHeight = viewList.get(position).getPosition();
        }
        isResumed = false;
    }

    private void showToolbarBy(final int dy) {
        final int screenWidth = getScreenWidth();
        if (canShowMore(dy)) {
            view.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, view.getHeight() + dy));
            view.invalidate();
        } else {

            // Runs from last to first, so every view gets its full height and view/position end at
            // index 0.
            for (int i = viewList.size() - 1; i >= 0; i--) {
                view = viewList.get(i).getItemView();
                view.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, viewList.get(i).getPosition()));
                view.invalidate();
                position = i;
                originalHeight = viewList.get(i).getPosition();
            }
        }
    }

    /**
     * <p>Used to update {@link View} space when new configuration has changed for UI with
     * respect to parent UI widget i.e. change by orientations.</p>
     * <p>
     * <b>NOTE:</b> Don't use this method with complex view hierarchy of hide/show animation.
     * </p>
     */
    public void onConfigurationChanged() {
        final int screenWidth = getScreenWidth();
        if (null != view) {
            // Only the width follows the new screen width; the current height is kept.
            view.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, view.getHeight()));
            view.invalidate();
        }
    }

    public void onConfigurationChangedNew() {
        final int screenWidth = getScreenWidth();
        for (int i = 0; i < viewList.size(); i++) {
            View v = viewList.get(i).getItemView();
            v.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, v.getHeight()));
            v.invalidate();
        }
    }

    @Override
    public void onDownMotionEvent() {
        Logger.debug("[ObservableScrollViewCallbacks][onDownMotionEvent]");
    }

    /**
     * <p>Handle view realtime animation when parent view is vertically scrolled either upward
     * or downward.</p>
     *
     * @param scrollY     same {@link ScrollCallbacks#onScrollChanged}
     * @param firstScroll same {@link ScrollCallbacks#onScrollChanged}
     * @param dragging    same {@link ScrollCallbacks#onScrollChanged}
     */
    @Override
    public void onScrollChanged(final int scrollY, final boolean firstScroll,
                                final boolean dragging) {

        // Runs once, on the first scroll after construction.
        if (valueIsNotSet && firstScroll) {
            valueIsNotSet = false;

            for (int i = 0; i < viewList.size(); i++) {
                ViewHolderEntry entry = viewList.get(i);
                entry.setPosition(entry.getItemView().getHeight());
            }

            view = viewList.get(0).getItemView();
            position = 0;
            originalHeight = view.getHeight();
        }

        // A positive step hides and a negative step shows. Example: last 100, scrollY 130, hide by
        // 30. A zero step changes nothing.
        if (scrollY - lastVerticalScrollQty > 0) {
            // view is still null if the first-scroll setup above has not run.
            if (null == view && !viewList.isEmpty()) {
                position = 0;
                view = viewList.get(position).getItemView();
                originalHeight = viewList.get(position).getPosition();
            }

            hideToolbarBy(scrollY - lastVerticalScrollQty);
            lastVerticalScrollQty = scrollY;
        } else if (scrollY - lastVerticalScrollQty < 0) {
            if (null == view && !viewList.isEmpty()) {
                position = 0;
                view = viewList.get(position).getItemView();
                originalHeight = viewList.get(position).getPosition();
            }

            showToolbarBy(lastVerticalScrollQty - scrollY);
            lastVerticalScrollQty = scrollY;
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(final ScrollDirection scrollDirection) {
    }

    /**
     * <p>Reset all views when parent scrolls to top i.e. screen enters with default state</p>
     */
    public void resetAllViews() {

        // Does nothing until scrolling has chosen a view.
        if (null != view) {
            lastVerticalScrollQty = 0;
            position = 0;
            isResumed = true;
            view = viewList.get(position).getItemView();
            originalHeight = viewList.get(position).getPosition();

            for (int i = 0; i < viewList.size(); i++) {
                View v = viewList.get(i).getItemView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                // Restores each stored height by editing the existing layout params.
                params.height = viewList.get(i).getPosition();
                v.setLayoutParams(params);
            }

        }
    }

    /**
     * Replaces entry 0, so the list must not be empty. Call this after layout so the stored height
     * is not 0.
     */
    public void updateTopBarParams(View view) {
        ViewHolderEntry entry = new ViewHolderEntry();
        entry.setItemView(view);
        entry.setPosition(view.getHeight());
        viewList.set(0, entry);
    }
}
