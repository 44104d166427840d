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
import com.entwrx.tgv.lib.request.TGVRequestExcelCellEdit;
import com.entwrx.tgv.lib.request.TGVRequestResultType;

/** Lets the user change the text of the sheet cell the engine asked about. */
public class RequestExcelCellEditDialog extends AlertDialog {

    public RequestExcelCellEditDialog(Context context, final TGVRequest tgvRequest, final TGVRequestExcelCellEdit request) {
        super(context);
        final EditText input = new EditText(context);
        input.setText(request.getCellText());
        setView(input);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.setResponse(input.getText().toString());
                request.setResult(TGVRequestResultType.ACCEPTED);
                tgvRequest.notifyExcelCellEdit(request);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.setResult(TGVRequestResultType.REJECTED);
                tgvRequest.notifyExcelCellEdit(request);
            }
        });
    }
}
