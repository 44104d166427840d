/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.entwrx.tgv.lib.request.TGVRequest;
import com.entwrx.tgv.lib.request.TGVRequestResultType;
import com.entwrx.tgv.lib.request.TGVRequestString;

/** Asks the user for the text the engine requested and hands it back. */
public class RequestStringDialog extends AlertDialog {

    public RequestStringDialog(Context context, final TGVRequest tgvRequest, final TGVRequestString request) {
        super(context);
        final EditText input = new EditText(context);
        setTitle(request.getPrompt());
        setView(input);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.setResponse(input.getText().toString());
                request.setResult(TGVRequestResultType.ACCEPTED);
                tgvRequest.notifyString(request);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.setResult(TGVRequestResultType.REJECTED);
                tgvRequest.notifyString(request);
            }
        });
    }
}
