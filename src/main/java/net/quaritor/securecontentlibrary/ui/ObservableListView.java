package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.contracts.ScrollCallbacks;
import net.quaritor.securecontentlibrary.contracts.ScrollViewController;
import net.quaritor.securecontentlibrary.models.ScrollDirection;

/**
 * ListView that reports its vertical scroll position in pixels to {@link ScrollCallbacks}, so
 * bars above the list can be hidden and shown while it scrolls (see
 * {@link ObservableScrollViewListener}).
 * <p>
 * A ListView only knows its visible rows, so the scroll position is the sum of the heights of
 * the rows above the first visible one, less the top offset of that row. Heights of rows seen
 * before are remembered; rows never seen count with the height of the first visible row.
 */
public class ObservableListView extends ListView implements ScrollViewController {

    private final List<ScrollCallbacks> scrollCallbacks = new ArrayList<>();
    /**
     * Height of each row seen so far, by list position (headers included).
     */
    private final SparseIntArray childrenHeights = new SparseIntArray();
    private int scrollY;
    /**
     * Scroll position when the current gesture started; gives the direction at its end.
     */
    private int scrollYAtDown;
    private boolean firstScroll;
    private boolean dragging;
    private ViewGroup touchInterceptionViewGroup;
    private boolean intercepted;
    private OnScrollListener originalScrollListener;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (originalScrollListener != null) {
                originalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (originalScrollListener != null) {
                originalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            onScrollChanged();
        }
    };

    public ObservableListView(Context context) {
        super(context);
        init();
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(scrollListener);
    }

    /**
     * The list listens to its own scrolling, so a listener set from outside is kept and called
     * from the list's listener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        originalScrollListener = listener;
    }

    @Override
    public int getCurrentScrollY() {
        return scrollY;
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        touchInterceptionViewGroup = viewGroup;
    }

    @Override
    public void setScrollViewCallbacks(ScrollCallbacks listener) {
        scrollCallbacks.clear();
        if (listener != null) {
            scrollCallbacks.add(listener);
        }
    }

    @Override
    public void addScrollViewCallbacks(ScrollCallbacks listener) {
        if (listener != null && !scrollCallbacks.contains(listener)) {
            scrollCallbacks.add(listener);
        }
    }

    @Override
    public void removeScrollViewCallbacks(ScrollCallbacks listener) {
        scrollCallbacks.remove(listener);
    }

    @Override
    public void clearScrollViewCallbacks() {
        scrollCallbacks.clear();
    }

    /**
     * Scrolls so that the given pixel position is at the top, counting every row with the
     * height of the first visible row.
     */
    @Override
    public void scrollVerticallyTo(int y) {
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            return;
        }
        int rowHeight = firstChild.getHeight();
        if (rowHeight > 0) {
            setSelectionFromTop(y / rowHeight, -(y % rowHeight));
        }
    }

    /**
     * Watches every touch of the list, also those its rows consume, for the start and the end of
     * a gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstScroll = true;
                dragging = true;
                intercepted = false;
                scrollYAtDown = scrollY;
                for (ScrollCallbacks callbacks : new ArrayList<>(scrollCallbacks)) {
                    callbacks.onDownMotionEvent();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                firstScroll = false;
                ScrollDirection direction = ScrollDirection.STOP;
                if (scrollYAtDown < scrollY) {
                    direction = ScrollDirection.UP;
                } else if (scrollY < scrollYAtDown) {
                    direction = ScrollDirection.DOWN;
                }
                for (ScrollCallbacks callbacks : new ArrayList<>(scrollCallbacks)) {
                    callbacks.onUpOrCancelMotionEvent(direction);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * While a touch interception view group is set, each move is offered to it first; once it
     * intercepts, the list's own gesture is cancelled and the rest of the stream goes to the
     * group.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchInterceptionViewGroup != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            MotionEvent groupEvent = toGroupCoordinates(event);
            try {
                if (intercepted || touchInterceptionViewGroup.onInterceptTouchEvent(groupEvent)) {
                    if (!intercepted) {
                        intercepted = true;
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    touchInterceptionViewGroup.dispatchTouchEvent(groupEvent);
                    return true;
                }
            } finally {
                groupEvent.recycle();
            }
        }
        return super.onTouchEvent(event);
    }

    private MotionEvent toGroupCoordinates(MotionEvent event) {
        int[] listLocation = new int[2];
        int[] groupLocation = new int[2];
        getLocationOnScreen(listLocation);
        touchInterceptionViewGroup.getLocationOnScreen(groupLocation);
        MotionEvent groupEvent = MotionEvent.obtain(event);
        groupEvent.offsetLocation(listLocation[0] - groupLocation[0], listLocation[1] - groupLocation[1]);
        return groupEvent;
    }

    private void onScrollChanged() {
        if (scrollCallbacks.isEmpty() || getChildCount() == 0) {
            return;
        }
        int firstVisiblePosition = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            childrenHeights.put(firstVisiblePosition + i, getChildAt(i).getHeight());
        }
        View firstChild = getChildAt(0);
        int defaultHeight = firstChild.getHeight();
        int heightAbove = 0;
        for (int position = 0; position < firstVisiblePosition; position++) {
            heightAbove += childrenHeights.get(position, defaultHeight);
        }
        int newScrollY = heightAbove - firstChild.getTop();
        // Layout passes also call onScroll; only real movement is reported.
        if (newScrollY == scrollY) {
            return;
        }
        scrollY = newScrollY;
        for (ScrollCallbacks callbacks : new ArrayList<>(scrollCallbacks)) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
        firstScroll = false;
    }
}
