/*
 * Touch and scroll events: down, up or cancel with a ScrollDirection, and changes in vertical
 * scroll position with two flags.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.ScrollDirection;

public interface ScrollCallbacks {
    void onDownMotionEvent();
    void onUpOrCancelMotionEvent(ScrollDirection drag);
    void onScrollChanged(int y, boolean firstScroll, boolean dragging);
}
