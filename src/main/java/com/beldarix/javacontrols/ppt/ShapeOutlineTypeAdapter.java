/*
 * Binds a list of outline type numbers to RecyclerView rows. Each number indexes the
 * swrx_outline_type_names string array to give the row's label, and the row at clickedPosition is
 * drawn selected. Rows have a minimum height of 36 dp on tablets and 48 dp otherwise, converted to
 * pixels when each row is created.
 */
package com.beldarix.javacontrols.ppt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.R;
import com.beldarix.javacontrols.SecureWrxUtils;

import java.util.List;

/**
 * Rows of shape outline line types, named from swrx_outline_type_names by their number; the chosen
 * one is shown selected. Tablet rows are lower.
 */
public class ShapeOutlineTypeAdapter extends RecyclerView.Adapter<ShapeOutlineTypeAdapter.OutlineTypeViewHolder> {

    private final Context context;
    private final List<Integer> outlineTypes;
    private final boolean isTablet;
    private final String[] outlineTypeNames;
    /**
     * NO_POSITION is -1 and matches no row, so no row starts selected.
     */
    private int clickedPosition = RecyclerView.NO_POSITION;

    public ShapeOutlineTypeAdapter(Context context, List<Integer> outlineTypes, boolean isTablet) {
        this.context = context;
        this.outlineTypes = outlineTypes;
        this.isTablet = isTablet;
        // Loaded once; every number in outlineTypes must be a valid index into this array, or
        // binding its row throws.
        this.outlineTypeNames = context.getResources().getStringArray(R.array.swrx_outline_type_names);
    }

    /**
     * Marks the row at the position as chosen; -1 marks none. The caller notifies the change.
     */
    public void setItemCLicked(int position) {
        // Only stores the position; rows already bound keep their state until the caller notifies
        // the adapter.
        clickedPosition = position;
    }

    @Override
    public OutlineTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.swrx_outline_type_item, parent, false);
        view.setMinimumHeight(SecureWrxUtils.dpToPixel(context, isTablet ? 36 : 48));
        return new OutlineTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OutlineTypeViewHolder holder, int position) {
        // Example: with outlineTypes [0, 3], the row at position 1 shows outlineTypeNames[3].
        holder.outlineTypeName.setText(outlineTypeNames[outlineTypes.get(position)]);
        holder.itemView.setSelected(position == clickedPosition);
    }

    @Override
    public int getItemCount() {
        return outlineTypes.size();
    }

    static class OutlineTypeViewHolder extends RecyclerView.ViewHolder {
        final TextView outlineTypeName;

        OutlineTypeViewHolder(View itemView) {
            super(itemView);
            outlineTypeName = itemView.findViewById(R.id.tvOutlineTypeName);
        }
    }
}
