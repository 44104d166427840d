package net.quaritor.securecontentlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import net.quaritor.securecontentlibrary.contracts.DoneListener;

/**
 * Dialog used by the app's screens. A dialog takes the touches away from its activity, so the
 * activity's own user-interaction hook does not see them; every touch on this dialog is reported
 * to the touch callback instead, which restarts the session inactivity timeout.
 */
public class AppCustomDialog extends Dialog {

    /**
     * May be null, in which case touches are not reported.
     */
    private final DoneListener dialogTouchCallback;

    public AppCustomDialog(Context context, DoneListener dialogTouchCallback) {
        super(context);
        this.dialogTouchCallback = dialogTouchCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dialogTouchCallback != null) {
            dialogTouchCallback.onDone();
        }
        return super.dispatchTouchEvent(event);
    }
}
