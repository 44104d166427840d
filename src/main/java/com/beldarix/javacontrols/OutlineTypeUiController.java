/*
 * Drives the shape outline type picker: an eleven-entry list in the bottom bar or in a tablet
 * popup, plus five shortcut buttons that tablets show when the bar is collapsed. A chosen index
 * goes through updatePosition, which stores it and highlights it, and through performAction, which
 * turns it into a SET_LINE_TYPE formatting action. setOutlineType maps an incoming type string
 * back to an index. showOutlineTypeView must run before setTabMode, because it creates the views
 * that setTabMode toggles.
 */
package com.beldarix.javacontrols;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.entwrx.tgv.lib.app.TGVApp;
import com.entwrx.tgv.lib.control.TGVUiControl;
import com.beldarix.R;
import com.beldarix.adapters.listeners.RecycleViewTouchListener;
import com.beldarix.adapters.listeners.RecyclerTouchListner;
import com.beldarix.javacontrols.ppt.ShapeOutlineTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OutlineTypeUiController extends BaseUIController implements View.OnClickListener {

    private View outLineTypeContainer;
    private ImageView outlineType1, outlineType2, outlineType3, outlineType4, outlineType5;
    private LinearLayout outlineTypeCollapseLayout;
    private boolean isTabStateExpanded;
    /**
     * Maps list position to the value that is sent, so position 0 sends "none" and position 3
     * sends "1". Its length matches the 0..10 list from getOutlineTypes, so the two must change
     * together.
     */
    private String outlineTypes[] = new String[]{"none", "2", "5", "1", "6", "7", "3", "8", "9", "4", "10"};
    /**
     * Last chosen position, reapplied whenever the views are rebuilt or the tab mode changes.
     */
    private int outlineTypePosition = 0;
    private RecyclerView recyclerView;
    private ShapeOutlineTypeAdapter recyclerViewAdapter;
    private CommonPopupUIController commonPopupUIController;

    public OutlineTypeUiController(Context context, TGVApp tgvApp, TGVUiControl control, SecureViewerProperties secureViewerProperties, UIControllerCommunicator communicator) {
        super(context, tgvApp, control, secureViewerProperties, communicator);
    }

    private void dismissPopup() {
        if (commonPopupUIController != null && commonPopupUIController.getPopup() != null) {
            commonPopupUIController.getPopup().dismiss();
        }
    }

    private View getHeaderView() {
        View outlineHeaderView = LayoutInflater.from(mContext).inflate(R.layout.swrx_font_header_layout, null);
        TextView outlineType = outlineHeaderView.findViewById(R.id.tv_font_color_option_header);
        outlineType.setText(R.string.swrx_shape_outline_type);
        outlineType.setTypeface(null, Typeface.BOLD);
        ImageView backButton = outlineHeaderView.findViewById(R.id.iv_font_color_option_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                communicator.backButtonPressedBottomBar();
            }
        });
        return outlineHeaderView;
    }

    /**
     * Gives the adapter the indexes 0 through 10, eleven entries in all, one per outlineTypes
     * value; the adapter never sees the strings themselves.
     */
    private ArrayList<Integer> getOutlineTypes() {
        ArrayList<Integer> outlineTypes = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            outlineTypes.add(i);
        }
        return outlineTypes;
    }

    private void initRecycleView(View rootView) {
        recyclerView = rootView.findViewById(R.id.outline_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);
        // Captured in a final local so the touch listener keeps updating the adapter this list was
        // built with, even after showOutlineTypePopupView puts the bar's adapter back into the
        // field.
        final ShapeOutlineTypeAdapter adapter = recyclerViewAdapter;
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnItemTouchListener(
                new RecyclerTouchListner(mContext,
                        recyclerView,
                        new RecycleViewTouchListener() {
                            @Override
                            public void onClick(View view, int position) {
                                // -1 is RecyclerView's no-position value, and such a tap is
                                // ignored.
                                if (position == -1) {
                                    return;
                                }
                                // List taps update the highlight and outlineTypePosition.
                                outlineTypePosition = position;
                                adapter.setItemCLicked(position);
                                adapter.notifyDataSetChanged();
                                performAction(position);
                            }

                            @Override
                            public void onLongClick(View view, int position) {
                            }
                        }));
    }

    /**
     * Sends the table value with a "line-type:" prefix. For example, position 2 sends
     * "line-type:5". The index must be in 0..10.
     */
    private void performAction(int position) {
        String lineType = "line-type:" + outlineTypes[position];
        performOperation(new Action(FormattingAction.SET_LINE_TYPE, lineType));
    }

    /**
     * The list highlight follows any index, but the five tablet buttons cover only positions 0 to
     * 4. Positions 5 to 10 leave every button unselected. The buttons are skipped until
     * showOutlineTypeView has bound them on a tablet.
     */
    private void updatePosition(int position) {
        outlineTypePosition = position;
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.setItemCLicked(position);
            recyclerViewAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(position);
        }
        if (SecureWrxUtils.isTablet(mContext) && outlineType1 != null) {
            outlineType1.setSelected(false);
            outlineType2.setSelected(false);
            outlineType3.setSelected(false);
            outlineType4.setSelected(false);
            outlineType5.setSelected(false);
            if (position == 0) {
                outlineType1.setSelected(true);
            } else if (position == 1) {
                outlineType2.setSelected(true);
            } else if (position == 2) {
                outlineType3.setSelected(true);
            } else if (position == 3) {
                outlineType4.setSelected(true);
            } else if (position == 4) {
                outlineType5.setSelected(true);
            }
        }
    }

    public void setOutlineType(String outlineType) {
        // "0" is treated as position 0, the same as "none". Any other string uses indexOf, so "8"
        // gives 7, and a string not in the table gives -1.
        List<String> symbolArray = Arrays.asList(outlineTypes);
        updatePosition(outlineType.equals("0") ? 0 : symbolArray.indexOf(outlineType));
    }

    public void setTabMode(boolean isTabStateExpanded) {
        // Expanded shows the full list and hides the button row; collapsed does the reverse.
        // outlineTypeCollapseLayout is assigned only in the tablet branch of showOutlineTypeView.
        this.isTabStateExpanded = isTabStateExpanded;
        if (isTabStateExpanded) {
            outlineTypeCollapseLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            outlineTypeCollapseLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        updatePosition(outlineTypePosition);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        dismissPopup();
    }

    public void showOutlineTypePopupView(View fromView) {
        // The popup controller is reused, but its content and adapter are rebuilt on every show.
        // The recyclerView and adapter fields that updatePosition uses keep pointing at the bottom bar list.
        if (commonPopupUIController == null) {
            commonPopupUIController = new CommonPopupUIController(mContext, mContext.getString(R.string.swrx_shape_outline_type));
        }
        ViewGroup outlineTypeContainer = commonPopupUIController.getContentView();
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.swrx_outline_type_layout_tablet_popup, outlineTypeContainer, false);
        // The bar's list and adapter are set aside because initRecycleView binds to and writes
        // these fields. The popup list gets a temporary adapter, and then the fields are put back.
        RecyclerView barRecyclerView = recyclerView;
        ShapeOutlineTypeAdapter barAdapter = recyclerViewAdapter;
        recyclerViewAdapter = new ShapeOutlineTypeAdapter(mContext, getOutlineTypes(), true);
        initRecycleView(rootView);
        recyclerView = barRecyclerView;
        recyclerViewAdapter = barAdapter;
        commonPopupUIController.showPopup(fromView, rootView);
    }

    @Override
    public void onClick(View view) {
        // Each shortcut button maps to one of the first five positions and is highlighted before
        // the action is sent.
        int id = view.getId();
        if (id == R.id.swrx_line_type_1) {
            updatePosition(0);
            performAction(0);
        } else if (id == R.id.swrx_line_type_2) {
            updatePosition(1);
            performAction(1);
        } else if (id == R.id.swrx_line_type_3) {
            updatePosition(2);
            performAction(2);
        } else if (id == R.id.swrx_line_type_4) {
            updatePosition(3);
            performAction(3);
        } else if (id == R.id.swrx_line_type_5) {
            updatePosition(4);
            performAction(4);
        }
    }

    public void showOutlineTypeView(ViewGroup bottomBarLayout) {
        // Tablets build the adapter with true and wire the five shortcut buttons to this
        // controller; phones build it with false and get no buttons.
        outLineTypeContainer = LayoutInflater.from(mContext).inflate(R.layout.swrx_outline_type_layout, bottomBarLayout, false);
        if (SecureWrxUtils.isTablet(mContext)) {
            recyclerViewAdapter = new ShapeOutlineTypeAdapter(mContext, getOutlineTypes(), true);
            outlineType1 = outLineTypeContainer.findViewById(R.id.swrx_line_type_1);
            outlineType2 = outLineTypeContainer.findViewById(R.id.swrx_line_type_2);
            outlineType3 = outLineTypeContainer.findViewById(R.id.swrx_line_type_3);
            outlineType4 = outLineTypeContainer.findViewById(R.id.swrx_line_type_4);
            outlineType5 = outLineTypeContainer.findViewById(R.id.swrx_line_type_5);
            outlineTypeCollapseLayout = outLineTypeContainer.findViewById(R.id.swrx_ouline_type_collapse_layout);
            outlineType1.setOnClickListener(this);
            outlineType2.setOnClickListener(this);
            outlineType3.setOnClickListener(this);
            outlineType4.setOnClickListener(this);
            outlineType5.setOnClickListener(this);

        } else {
            recyclerViewAdapter = new ShapeOutlineTypeAdapter(mContext, getOutlineTypes(), false);
        }
        initRecycleView(outLineTypeContainer);
        bottomBarLayout.removeAllViews();
        bottomBarLayout.addView(outLineTypeContainer);
        // Only phones get the header with the back button.
        if (!SecureWrxUtils.isTablet(mContext)) {
            View headerView = getHeaderView();
            communicator.updateBottomHeaderUI(headerView);
        }
        // Restores the previous choice in the new views, so the picker reopens on the last
        // selected type.
        updatePosition(outlineTypePosition);
    }
}
