package com.beldarix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of font family names; the chosen one is shown selected and in bold.
 */
public class FontTypeRecyclerViewAdapter extends RecyclerView.Adapter<FontTypeRecyclerViewAdapter.FontTypeViewHolder> {

    private final List<String> fontFamilies;
    private final Context context;
    private int clickedPosition = RecyclerView.NO_POSITION;

    public FontTypeRecyclerViewAdapter(List<String> fontFamilies, Context context) {
        // The families are known only once the engine has sent them; until then the list is empty.
        this.fontFamilies = fontFamilies != null ? fontFamilies : new ArrayList<String>();
        this.context = context;
    }

    /**
     * Marks the row at the position as chosen; -1 marks none. The caller notifies the change.
     */
    public void setItemCLicked(int position) {
        clickedPosition = position;
    }

    @Override
    public FontTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.swrx_font_type_item, parent, false);
        return new FontTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FontTypeViewHolder holder, int position) {
        boolean chosen = position == clickedPosition;
        holder.fontName.setText(fontFamilies.get(position));
        holder.fontName.setTypeface(null, chosen ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setSelected(chosen);
    }

    @Override
    public int getItemCount() {
        return fontFamilies.size();
    }

    static class FontTypeViewHolder extends RecyclerView.ViewHolder {
        final TextView fontName;

        FontTypeViewHolder(View itemView) {
            super(itemView);
            fontName = itemView.findViewById(R.id.tvFontTypeName);
        }
    }
}
