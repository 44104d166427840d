package com.beldarix.javacontrols;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldarix.R;

/**
 * A titled popup shown under a control, used on tablets for option lists. The frame is built once;
 * each show puts new content in it.
 */
public class CommonPopupUIController {

    private final Context context;
    private final View popupView;
    private final ViewGroup contentView;
    private PopupWindow popup;

    public CommonPopupUIController(Context context, String title) {
        this.context = context;
        popupView = LayoutInflater.from(context).inflate(R.layout.swrx_common_popup, null);
        ((TextView) popupView.findViewById(R.id.tvPopupTitle)).setText(title);
        contentView = popupView.findViewById(R.id.layoutPopupContent);
    }

    public PopupWindow getPopup() {
        return popup;
    }

    /**
     * The container the content is shown in; use it as parent when inflating the content.
     */
    public ViewGroup getContentView() {
        return contentView;
    }

    public void showPopup(View anchorView, View content) {
        contentView.removeAllViews();
        contentView.addView(content);
        if (popup == null) {
            popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
        }
        Rect rect = SecureWrxUtils.locateView(anchorView);
        if (rect == null) {
            popup.showAsDropDown(anchorView);
        } else {
            popup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, rect.left, rect.bottom);
        }
    }
}
