/*
 * Builds and shows the app's dialogs: a two-button AlertDialog, a custom two-button dialog on the
 * delete_cache_layout view, and a file-opening dialog with a type icon, name, size and tinted
 * progress bar. Most methods fill a Dialog made by the caller. Each of those calls
 * requestWindowFeature before setContentView, the order Android requires, because a window feature
 * cannot be requested once content is added. Several public methods only forward to
 * showConfirmDialog or showFileOpeningDialog.
 */
package net.quaritor.securecontentlibrary.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;

public final class DialogUtils {

    /**
     * Private, so the static-only class is never instantiated.
     */
    private DialogUtils() {

    }

    /**
     * One listener serves both buttons and tells them apart by its which argument:
     * DialogInterface.BUTTON_POSITIVE for OK and BUTTON_NEGATIVE for Cancel. The dialog is already
     * showing when it is returned, so the caller can dismiss it later.
     */
    public static AlertDialog showConfirmDialog(final Context context, final String title,
                                                final String msg, final DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setNegativeButton(context.getString(R.string.cancel), listener);
        builder.setPositiveButton(context.getString(R.string.ok), listener);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }

    public static void showDeleteCacheDialog(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_cache_layout);
        dialog.show();
    }

    /**
     * Picks the icon by matching the category text from FileUtils.getFileType against nine fixed
     * labels, with app_unknown for any other result. For example, "PDF" shows app_pdf and an
     * unmatched category shows app_unknown.
     */
    public static void showFileOpeningDialog(Dialog dialog, RepoFile file, Context context, AppSettings account) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.opening_dialog);
        ImageView fileThumb = (ImageView) dialog.findViewById(R.id.file_image);
        String fileType = FileUtils.getFileType(file.getName());

        if ("Text".equals(fileType)) {
            fileThumb.setImageResource(R.drawable.app_notepad);
        } else if ("Document".equals(fileType)) {
            fileThumb.setImageResource(R.drawable.app_word);
        } else if ("Presentations".equals(fileType)) {
            fileThumb.setImageResource(R.drawable.app_powerpoint);
        } else if ("Spreadsheets".equals(fileType)) {
            fileThumb.setImageResource(R.drawable.app_excel);
        } else if ("Images".equals(fileType)) {
            fileThumb.setImageResource(R.drawable.app_picture);
        } else if ("PDF".equals(fileType)) {
            fileThumb.setImageResource(R.drawable.app_pdf);
        } else if ("Video".equals(fileType)) {
            fileThumb.setImageResource(R.drawable.app_video);
        } else if ("Audio".equals(fileType)) {
            fileThumb.setImageResource(R.drawable.app_music);
        } else if ("HTML".equals(fileType)) {
            fileThumb.setImageResource(R.drawable.app_html);
        } else {
            fileThumb.setImageResource(R.drawable.app_unknown);
        }

        TextView fileNameTextView = (TextView) dialog.findViewById(R.id.file_name);
        fileNameTextView.setText(file.getName());
        TextView fileSizeTextView = (TextView) dialog.findViewById(R.id.file_size);
        // For a file flagged as pending mandatory, the size line is left blank instead of being
        // formatted from getSize2.
        if (file.isPendingMandatory()) {
            fileSizeTextView.setText("");
        } else {
            fileSizeTextView.setText(FileUtils.formatFileSize(file.getSize2()));
        }

        ProgressBar dialogProgressBar = (ProgressBar) dialog.findViewById(R.id.openingProgressBar);
        // Tint the progress bar light green
        final int lightGreen = context.getResources().getColor(R.color.light_green);
        dialogProgressBar.getIndeterminateDrawable().setColorFilter(lightGreen, android.graphics.PorterDuff.Mode.SRC_IN);
        dialogProgressBar.getProgressDrawable().setColorFilter(lightGreen, android.graphics.PorterDuff.Mode.SRC_IN);
        // A tap outside the dialog does not close it, so it stays until code dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Unlike the other helpers, this creates its own AppCustomDialog and sets the header and body
     * texts. Both buttons get the same click listener, which can tell Cancel from OK by the
     * clicked view's id, cancelBtn or applyBtn. The dialog is returned already showing, so the
     * listener's owner can dismiss it.
     */
    public static Dialog createCustomDialog(Context context, String title, String message, View.OnClickListener dialogListener) {
        Dialog dialog = new AppCustomDialog(context, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_cache_layout);
        TextView tvDialogHeader = (TextView) dialog.findViewById(R.id.dialog_header);
        tvDialogHeader.setText(title);
        TextView tvDialogText = (TextView) dialog.findViewById(R.id.dialog_text);
        tvDialogText.setText(message);
        Button btnCancel = (Button) dialog.findViewById(R.id.cancelBtn);
        btnCancel.setText(R.string.cancel);
        btnCancel.setTextColor(ContextCompat.getColor(context, R.color.black));
        btnCancel.setOnClickListener(dialogListener);
        Button btnOk = (Button) dialog.findViewById(R.id.applyBtn);
        btnOk.setTextColor(ContextCompat.getColor(context, R.color.dark_green));
        btnOk.setText(R.string.ok);
        btnOk.setOnClickListener(dialogListener);
        dialog.show();

        return dialog;
    }

    public static void showDialogWithLayout(Dialog dialog, String title, String message) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_cache_layout);
        dialog.show();
    }

    /**
     * Forwards unchanged to showConfirmDialog.
     */
    public static AlertDialog confirmDialog(final Context context, final String title,
                                           final String msg, final DialogInterface.OnClickListener listener) {
        return showConfirmDialog(context, title, msg, listener);
    }

    /**
     * show, populateOpeningDialog and showLoadingDialog all forward to showFileOpeningDialog with
     * the same arguments, so all three behave identically.
     */
    public static void show(Dialog dialog, RepoFile file, Context context, AppSettings account) {
        showFileOpeningDialog(dialog, file, context, account);
    }

    public static void populateOpeningDialog(Dialog dialog, RepoFile file, Context context, AppSettings account) {
        showFileOpeningDialog(dialog, file, context, account);
    }

    public static void showLoadingDialog(Dialog dialog, RepoFile file, Context context, AppSettings account) {
        showFileOpeningDialog(dialog, file, context, account);
    }
}
