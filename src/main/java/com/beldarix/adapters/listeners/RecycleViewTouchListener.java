package com.beldarix.adapters.listeners;

import android.view.View;

/**
 * Told which row of a RecyclerView was tapped or long pressed; the position is the row's adapter
 * position, or RecyclerView.NO_POSITION when it has none.
 */
public interface RecycleViewTouchListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
