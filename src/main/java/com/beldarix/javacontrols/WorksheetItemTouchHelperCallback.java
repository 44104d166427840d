/*
 * Lets the user reorder the worksheet name list by long-press dragging along the horizontal axis;
 * swiping is turned off. onMove forwards each step to the adapter and records the first source and
 * the latest target position. When the item is released, clearView reports the overall move once
 * through onMoveEnd and resets both positions. onSelectedChanged tells the adapter when a drag
 * starts and when it ends.
 */
package com.beldarix.javacontrols;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.adapters.WorksheetNamesAdapter;

public class WorksheetItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final WorksheetNamesAdapter worksheetNamesAdapter;
    /**
     * -1 means no drag is in progress; both fields return to -1 in clearView.
     */
    private int dragFrom = -1;
    private int dragTo = -1;

    public WorksheetItemTouchHelperCallback(WorksheetNamesAdapter worksheetNamesAdapter) {
        this.worksheetNamesAdapter = worksheetNamesAdapter;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Dragging from 2 past 3 to 4 calls onItemMove twice but reports only onMoveEnd(2, 4);
        // dropping back at 2 reports nothing.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            worksheetNamesAdapter.onMoveEnd(dragFrom, dragTo);
        }
        dragFrom = dragTo = -1;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        if (viewHolder == null) {
            worksheetNamesAdapter.onDragEnd();
        } else {
            // Started a touch interaction so notify the adapter to make changes to the UI
            worksheetNamesAdapter.onDragStart(viewHolder);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Left and right are drag directions; the 0 disables swiping.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refuses moves between items of different view types.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Only the first step of a drag sets the source, so later steps keep the original
        // position.
        if (dragFrom == -1) {
            dragFrom = viewHolder.getAdapterPosition();
        }

        // get the new position for the to-be-moved initial view holder
        dragTo = target.getAdapterPosition();

        // move the dragged item to the target position in the adapter.
        worksheetNamesAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Both positions are read fresh on each step, because the dragged item's adapter position
        // changes as it moves.
        return true;// true if moved, false otherwise
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Not supported
    }
}
