package net.quaritor.securecontentlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.DoneListener;
import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Asks, when a newer version of a downloaded file exists on the server, whether to open the copy
 * on the device or to download the new version.
 */
public class DownloadAlertDialogHelper {

    /**
     * Builds and shows the dialog. cancelBtn is the left button, labelled "open new", applyBtn the
     * right one, labelled "open existing"; both report to the given listener, which tells them
     * apart by view id and dismisses the returned dialog.
     */
    public Dialog showDownloadAlertDialog(Context context, RepoFile file, DoneListener dialogTouchCallback,
                                          View.OnClickListener dialogButtonListener) {
        Logger.debug("[DownloadAlertDialogHelper][showDownloadAlertDialog] new version of " + file.getName());
        AppCustomDialog downloadDialog = new AppCustomDialog(context, dialogTouchCallback);
        // The delete-cache dialog layout is reused; its header, text and buttons are relabelled.
        DialogUtils.showDeleteCacheDialog(downloadDialog);

        TextView dialogText = (TextView) downloadDialog.findViewById(R.id.dialog_text);
        TextView dialogHeader = (TextView) downloadDialog.findViewById(R.id.dialog_header);
        dialogText.setText(R.string.new_version_dialog_details);
        dialogHeader.setText(R.string.new_version_dialog_title);

        Button openNewButton = (Button) downloadDialog.findViewById(R.id.cancelBtn);
        Button openExistingButton = (Button) downloadDialog.findViewById(R.id.applyBtn);
        openNewButton.setOnClickListener(dialogButtonListener);
        openExistingButton.setOnClickListener(dialogButtonListener);
        openNewButton.setTextColor(context.getResources().getColor(R.color.dark_green));
        openNewButton.setText(R.string.open_new);
        openExistingButton.setText(R.string.open_existing);

        downloadDialog.show();
        return downloadDialog;
    }
}
