/*
 * Adapts the caller's list of sheet names to rows and reorders that same list while a tab is
 * dragged. A drag is expected to run onDragStart, then onItemMove for each step, then onMoveEnd
 * and onDragEnd; draggedView carries the dragged row from start to end.
 */
package com.beldarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.R;

import java.util.Collections;
import java.util.List;

/**
 * Tabs of a workbook's sheet names, which can be dragged into a new order. The rows move while the
 * tab is dragged; the listener hears of the move once the drag has ended.
 */
public class WorksheetNamesAdapter extends RecyclerView.Adapter<WorksheetNamesAdapter.WorksheetViewHolder> {

    /**
     * Told that the sheet at one position was moved to another.
     */
    public interface OnWorksheetMovedListener {
        void onWorksheetMoved(int fromPosition, int toPosition);
    }

    private final Context context;
    private final List<String> worksheetNames;
    private final OnWorksheetMovedListener movedListener;
    private View draggedView;

    public WorksheetNamesAdapter(Context context, List<String> worksheetNames, OnWorksheetMovedListener movedListener) {
        this.context = context;
        // The list is kept, not copied, so the swaps made during a drag change the caller's list
        // too.
        this.worksheetNames = worksheetNames;
        this.movedListener = movedListener;
    }

    public void onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges just the two names, which equals a move only for neighbouring
        // rows: [A, B, C] with 0 and 1 becomes [B, A, C]; without notifyItemMoved the rows would
        // keep showing the old order.
        Collections.swap(worksheetNames, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void onMoveEnd(int fromPosition, int toPosition) {
        if (movedListener != null) {
            // The list itself is not touched here; with no listener the move is only visible in
            // the rows.
            movedListener.onWorksheetMoved(fromPosition, toPosition);
        }
    }

    public void onDragStart(RecyclerView.ViewHolder viewHolder) {
        draggedView = viewHolder.itemView;
        draggedView.setSelected(true);
    }

    public void onDragEnd() {
        // The null check lets onDragEnd run without a drag in progress, or a second time, without
        // failing.
        if (draggedView != null) {
            draggedView.setSelected(false);
            draggedView = null;
        }
    }

    @Override
    public WorksheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.swrx_worksheet_name_item, parent, false);
        return new WorksheetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WorksheetViewHolder holder, int position) {
        holder.worksheetName.setText(worksheetNames.get(position));
    }

    @Override
    public int getItemCount() {
        return worksheetNames.size();
    }

    static class WorksheetViewHolder extends RecyclerView.ViewHolder {
        final TextView worksheetName;

        WorksheetViewHolder(View itemView) {
            super(itemView);
            worksheetName = itemView.findViewById(R.id.tvWorksheetName);
        }
    }
}
