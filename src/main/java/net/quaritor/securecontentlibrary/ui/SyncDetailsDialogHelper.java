/*
 * Shows a dialog with the last sync status and time taken from a FilePushManager, and can refresh
 * those values while the dialog is open. showSyncDetailsDialog builds the dialog, stores the
 * context and manager in fields, wires the two close buttons, fills in the values and returns the
 * shown dialog. Any dismissal sets the dialog field back to null, so later refresh calls do
 * nothing.
 */
package net.quaritor.securecontentlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.contracts.DoneListener;
import net.quaritor.securecontentlibrary.managers.FilePush.FilePushManager;

public class SyncDetailsDialogHelper {

    private TextView syncDateValue;
    private TextView syncStatusValue;
    private AppCustomDialog syncDetailsDialog;
    private Context context;
    private FilePushManager filePushManager;

    private void addClickListener() {
        syncDetailsDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncDetailsDialog.dismiss();
            }
        });
        syncDetailsDialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncDetailsDialog.dismiss();

            }
        });
        syncDetailsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                syncDetailsDialog = null;
            }
        });
    }

    public Dialog showSyncDetailsDialog(Context context, DoneListener doneListener, FilePushManager filePushManager) {
        this.filePushManager = filePushManager;
        this.context = context;
        syncDetailsDialog = new AppCustomDialog(context, doneListener);
        syncDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog leave it open.
        syncDetailsDialog.setCanceledOnTouchOutside(false);
        syncDetailsDialog.setContentView(R.layout.sync_details_layout);

        syncDateValue = (TextView) syncDetailsDialog.findViewById(R.id.syncDateValue);
        syncStatusValue = (TextView) syncDetailsDialog.findViewById(R.id.syncStatusValue);

        addClickListener();
        // Runs before show, while the field is already non-null, so the guard in the update method
        // lets it through.
        updateMandatoryFetchDetailsOnUI();
        syncDetailsDialog.show();

        return syncDetailsDialog;
    }

    /**
     * Returns early when no dialog is open. Both texts are cleared first, so a value from an
     * earlier call never lingers.
     */
    public void updateMandatoryFetchDetailsOnUI() {
        if (syncDetailsDialog == null) {
            return;
        }

        // The status comes from getSecondaryEndpoint and the time from getPrimaryEndpoint; the
        // status must not be null, because length is called on it.
        String filePushStatus = filePushManager.getSecondaryEndpoint();
        syncStatusValue.setText("");
        syncDateValue.setText("");
        // An empty status hides both fields; otherwise the time is shown for either result.
        // Example: a status equal to the success string gets the success color, and any other
        // non-empty text gets the failed color.
        if (filePushStatus.length() > 0) {
            syncDateValue.setVisibility(View.VISIBLE);
            syncStatusValue.setVisibility(View.VISIBLE);
            syncStatusValue.setText(filePushStatus);
            String lastSyncTimeText = filePushManager.getPrimaryEndpoint();

            if(filePushStatus.equals(context.getString(R.string.success))) {
                syncStatusValue.setTextColor(ContextCompat.getColor(context, R.color.background_mandatory_success));
                syncDateValue.setText(lastSyncTimeText);
            } else {
                syncStatusValue.setTextColor(ContextCompat.getColor(context, R.color.background_mandatory_failed));
                syncDateValue.setText(lastSyncTimeText);
            }

        } else {
            syncDateValue.setVisibility(View.INVISIBLE);
            syncStatusValue.setVisibility(View.INVISIBLE);
        }
    }
}
