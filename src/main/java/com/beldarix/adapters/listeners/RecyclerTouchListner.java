/*
 * Feeds each touch over a row to a GestureDetector and reports taps from its result and long
 * presses from its callback, in both cases with the row view found under the touch point.
 */
package com.beldarix.adapters.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into RecycleViewTouchListener calls. Touches
 * between rows are ignored; the touches themselves still reach the rows.
 */
public class RecyclerTouchListner implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final RecycleViewTouchListener clickListener;

    public RecyclerTouchListner(Context context, final RecyclerView recyclerView, final RecycleViewTouchListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the lift that ends a tap as handled,
                // which onInterceptTouchEvent takes as the click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // The detector sees events only while a row is under the finger and a listener is set,
        // since the condition stops at the first false part.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false never takes the gesture over, so scrolling and the rows' own touch
        // handling go on and onTouchEvent is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
