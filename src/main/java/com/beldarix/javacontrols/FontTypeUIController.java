/*
 * Shows the font families as a selectable list inside a bottom sheet, and turns a tap on a row
 * into a SET_FONT_FAMILY formatting action. showFontTypeList builds the list view, adapter and
 * touch listener, and it must run before updatePosition can do anything. On phones it also hands
 * the communicator a header whose back arrow goes back in the bottom bar. The adapter's clicked
 * position is the single selection state. A tap, the current format info, or an outside call to
 * updatePosition can each set it.
 */
package com.beldarix.javacontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.entwrx.tgv.lib.app.TGVApp;
import com.entwrx.tgv.lib.control.TGVUiControl;
import com.beldarix.R;
import com.beldarix.adapters.FontTypeRecyclerViewAdapter;
import com.beldarix.adapters.listeners.RecycleViewTouchListener;
import com.beldarix.adapters.listeners.RecyclerTouchListner;

public class FontTypeUIController extends BaseUIController {
    /**
     * The next three fields are null until showFontTypeList runs. Each later call replaces all
     * three.
     */
    private View fontTypeContainer;
    private RecyclerView recyclerView;
    private FontTypeRecyclerViewAdapter fontTypeRecyclerViewAdapter;

    public FontTypeUIController( Context context, TGVApp tgvApp, TGVUiControl tgvUiControl, SecureViewerProperties secureViewerProperties, UIControllerCommunicator communicator) {
        super(context, tgvApp, tgvUiControl, secureViewerProperties, communicator);
    }

    /**
     * Inflates the header with no parent because the communicator places it, which is why the lint
     * warning is suppressed.
     */
    private View getHeaderView() {
        @SuppressLint("InflateParams") View headerView = LayoutInflater.from(mContext).inflate(R.layout.swrx_font_header_layout, null);
        TextView textView = headerView.findViewById(R.id.tv_font_color_option_header);
        textView.setText(R.string.swrx_font_type_tab);
        textView.setTypeface(null, Typeface.BOLD);
        ImageView backButton = headerView.findViewById(R.id.iv_font_color_option_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                communicator.backButtonPressedBottomBar();
            }
        });
        return headerView;
    }

    void showFontTypeList(ViewGroup bottomSheetLayout) {
         // Clears whatever the sheet was showing, so calling this again rebuilds the list instead
         // of stacking a second copy.
         bottomSheetLayout.removeAllViews();
         // The view is inflated with the sheet as parent only to get its layout params (attach is
         // false). It is added to the sheet after the listener is set up.
         fontTypeContainer = LayoutInflater.from(mContext).inflate(R.layout.swrx_font_type_layout, bottomSheetLayout, false);
        recyclerView = fontTypeContainer.findViewById(R.id.recycler_view);
         fontTypeRecyclerViewAdapter = new FontTypeRecyclerViewAdapter(SecureWrxUtils.FONT_FAMILIES, mContext);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(fontTypeRecyclerViewAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListner(mContext, recyclerView, new RecycleViewTouchListener() {
            @Override
            public void onClick(View view, int position) {
                // Skips taps that do not resolve to an adapter row.
                if (position == RecyclerView.NO_POSITION) return;
                fontTypeRecyclerViewAdapter.setItemCLicked(position);
                // Rebinds every row so the old highlight is cleared along with the new one being
                // drawn.
                fontTypeRecyclerViewAdapter.notifyDataSetChanged();
                // Despite its variable name, the value is the property string "font-family:"
                // followed by the family mapped to the tapped position.
                String fontSize = "font-family:" + SecureWrxUtils.getFontFamilyTypeByPosition(position);
                performOperation(new Action(FormattingAction.SET_FONT_FAMILY, fontSize));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        bottomSheetLayout.addView(fontTypeContainer);
        // Tablets get no header, so the communicator's bottom header is left unchanged there.
        if (!SecureWrxUtils.isTablet(mContext)) {
            View headerView = getHeaderView();
            communicator.updateBottomHeaderUI(headerView);
        }

        // With no format info the list opens with the adapter's default selection and no scroll.
        FormatInfo info = SecureWrxUtils.getFormatInfo();
        if (info != null) {
            int pos = SecureWrxUtils.getItemPosition(info.getFontFamily());
            fontTypeRecyclerViewAdapter.setItemCLicked(pos);
            recyclerView.scrollToPosition(pos);
        }
    }

    /**
     * Syncs the highlight from outside, for example when the caret moves into text with another
     * font. Before showFontTypeList has run the adapter is null and the call does nothing.
     */
    public void updatePosition(int pos) {
        if(fontTypeRecyclerViewAdapter!=null) {
            fontTypeRecyclerViewAdapter.setItemCLicked(pos);
            fontTypeRecyclerViewAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(pos);
        }
    }
}
