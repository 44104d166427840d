/*
 * Builds an alert that can only be left through its OK button, which dismisses it and finishes the
 * context when that is an Activity.
 */
package com.beldarix.javacontrols;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user that the document cannot be shown. Closing the dialog closes the viewer.
 */
public class FatalErrorDialog extends AlertDialog {

    public FatalErrorDialog(final Context context, String message) {
        super(context);
        setMessage(message);
        // Not cancelable, so back or a tap outside cannot hide the error and leave the viewer
        // open.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }
}
