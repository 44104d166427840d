/*
 * Controls a scrolling view: reads and sets the vertical scroll, sets a ViewGroup for touch
 * interception, and manages ScrollCallbacks through set, add, remove and clear.
 */
package net.quaritor.securecontentlibrary.contracts;

import android.view.ViewGroup;

public interface ScrollViewController {
    int getCurrentScrollY();
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
    void setScrollViewCallbacks(ScrollCallbacks listener);
    void addScrollViewCallbacks(ScrollCallbacks listener);
    void removeScrollViewCallbacks(ScrollCallbacks listener);
    void clearScrollViewCallbacks();
    void scrollVerticallyTo(int y);
}
