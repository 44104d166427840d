/*
 * Asks which version of a file to open through a two-button dialog built on the delete-cache
 * dialog layout. The header and body text are swapped for new-version text. The left button is
 * labelled to open the new version and the right one to open the existing version. Each button
 * first dismisses the dialog, then passes the same file to the matching method of the given
 * DialogButtonListener.
 */
package net.quaritor.securecontentlibrary.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.DialogButtonListener;
import net.quaritor.securecontentlibrary.models.RepoFile;

public class FileOpenDialogHelper {

  private AppCustomDialog fileDownloadDialog;

  private final CacheClearerImpl dialogTouchCallback;

  @Inject
  public FileOpenDialogHelper(CacheClearerImpl dialogTouchCallback) {
    this.dialogTouchCallback = dialogTouchCallback;
  }

  public void showDialog(Context context, final RepoFile file, final DialogButtonListener fileDownloadDialogCallback) {

    // A new dialog is built on every call and the field points to the latest one, which is the one
    // both button handlers dismiss.
    fileDownloadDialog = new AppCustomDialog(context, dialogTouchCallback);

    DialogUtils.showDeleteCacheDialog(fileDownloadDialog);

    TextView dialogText = (TextView) fileDownloadDialog.findViewById(R.id.dialog_text);

    TextView dialogHeader = (TextView) fileDownloadDialog.findViewById(R.id.dialog_header);

    dialogText.setText(R.string.new_version_dialog_details);
    dialogHeader.setText(R.string.new_version_dialog_title);

    final Button leftButton = (Button) fileDownloadDialog.findViewById(R.id.cancelBtn);
    leftButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        fileDownloadDialog.dismiss();

        // The dialog is dismissed before the callback runs, so work started by the callback
        // doesn't run with this dialog still on screen.
        fileDownloadDialogCallback.onLeftButtonClicked(file);

      }
    });

    final Button rightButton = (Button) fileDownloadDialog.findViewById(R.id.applyBtn);
    rightButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Logger.info("[FileOpenDialogHelper][onClick] : file clicked, opening file " + Uri.decode(file.getUri()));
        fileDownloadDialog.dismiss();
        fileDownloadDialogCallback.onRightButtonClick(file);
      }
    });

    // Labels and color are set after the listeners are attached; this only changes how the buttons
    // look, not which callback each one fires.
    leftButton.setTextColor(context.getResources().getColor(R.color.dark_green));
    leftButton.setText(R.string.open_new);
    rightButton.setText(R.string.open_existing);

    fileDownloadDialog.show();

  }
}
