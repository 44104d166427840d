package net.quaritor.securecontentlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows a menu view as a sheet: on phones across the bottom of the screen, on tablets as a
 * panel hanging below the icon that opened it. The icon stays selected while the sheet is open.
 */
public class BottomSheetDialog extends DialogFragment {

    private Context context;
    private boolean isTablet;
    private View contentView;
    private ImageView anchorView;

    /**
     * Used by the fragment manager when it recreates the fragment; a recreated sheet has no menu
     * view and closes itself.
     */
    public BottomSheetDialog() {
    }

    public BottomSheetDialog(Context context, boolean isTablet) {
        this.context = context;
        this.isTablet = isTablet;
    }

    /**
     * The menu view is taken out of any parent it has, so one view can be shown by one sheet
     * after another.
     */
    public void setContentView(View contentView, ImageView anchorView) {
        this.contentView = contentView;
        this.anchorView = anchorView;
    }

    public void setContentView(View contentView) {
        setContentView(contentView, null);
    }

    public void showBottomSheet(FragmentManager fragmentManager, String tag) {
        if (fragmentManager.isStateSaved()) {
            return;
        }
        show(fragmentManager, tag);
    }

    /**
     * A sheet that was built but never shown has nothing to close.
     */
    @Override
    public void dismiss() {
        if (!isAdded()) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(context != null ? context : requireContext(), getTheme());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup oldParent = (ViewGroup) contentView.getParent();
        if (oldParent != null) {
            oldParent.removeView(contentView);
        }
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (isTablet && anchorView != null) {
            // The panel opens just below the icon, with its right edge under the icon's right edge.
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            params.gravity = Gravity.TOP | Gravity.END;
            params.x = anchorView.getRootView().getWidth() - (location[0] + anchorView.getWidth());
            params.y = location[1] + anchorView.getHeight();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.windowAnimations = android.R.style.Animation_InputMethod;
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        if (anchorView != null) {
            anchorView.setSelected(true);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (anchorView != null) {
            anchorView.setSelected(false);
        }
    }
}
