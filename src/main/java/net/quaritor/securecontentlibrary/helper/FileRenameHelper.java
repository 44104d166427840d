/*
 * Builds a rename dialog in rename() and keeps it and its view binding in fields, where
 * onRenameClicked() reads the typed name. For a valid name it renames the downloaded file, then
 * the edited copy, then writes the record through FileDao, updates the RepoFile in memory,
 * dismisses the dialog and tells the listener. Each refusal before the disk rename shows a toast
 * and returns without dismissing.
 */
package net.quaritor.securecontentlibrary.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.google.inject.Inject;

import java.io.File;

import app.ui.binding.RenameFileDialogBinding;
import callbacks.RenameCompletedListener;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;

/**
 * Renames a file of My Files: the dialog takes the new name, the copies on the device (the file
 * and its edited copy) and the stored record follow it. An empty name, or the name of another
 * file in the same folder, is refused and the dialog stays open.
 */
public class FileRenameHelper {

    private final Context context;
    private final RenameCompletedListener renameCompletedListener;
    private final RepoFile file;
    private Dialog renameDialog;
    private RenameFileDialogBinding binding;

    @Inject
    private FileDao fileDao;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;

    public FileRenameHelper(Context context, RenameCompletedListener renameCompletedListener, RepoFile file) {
        this.context = context;
        this.renameCompletedListener = renameCompletedListener;
        this.file = file;
        // Injection fills fileDao, toastUtils and the dialog callback here, after the final fields
        // are set, so they are ready before rename() can run.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    /**
     * Shows the rename dialog with the current name.
     */
    public void rename() {
        renameDialog = new AppCustomDialog(context, restartTimerOnDialogTouchCallback);
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Each rename() call makes a new dialog and binding and replaces the fields, so
        // onRenameClicked reads the dialog shown last.
        binding = RenameFileDialogBinding.inflate(LayoutInflater.from(context));
        renameDialog.setContentView(binding.getRoot());
        binding.tvTitle.setText(R.string.rename_file_title);
        binding.editText.setText(file.getName());
        binding.btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRenameClicked();
            }
        });
        binding.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });
        renameDialog.show();
    }

    private void onRenameClicked() {
        // Surrounding spaces are dropped, so "  notes.txt " becomes "notes.txt"; a name of only
        // spaces ends up empty.
        String newName = binding.editText.getText().toString().trim();
        if (newName.isEmpty()) {
            toastUtils.showToast(context.getString(R.string.enter_file_name));
            return;
        }
        // An unchanged name closes the dialog without touching disk, storage or the listener;
        // equals is case-sensitive, so a change of case alone goes on to the rename.
        if (newName.equals(file.getName())) {
            renameDialog.dismiss();
            return;
        }
        String mappingUri = file.getMappingUri();
        // Keeps everything up to and including the last slash and appends the new name:
        // "/Docs/old.txt" with "new.txt" gives "/Docs/new.txt"; with no slash, lastIndexOf gives
        // -1, the prefix is empty and the result is the bare name.
        String newMappingUri = mappingUri.substring(0, mappingUri.lastIndexOf('/') + 1) + newName;

        File downloadedFile = new File(ContentUtils.getDownloadPath(context, file));
        File editedFile = ContentUtils.getEditedFile(context, file);
        File renamedFile = new File(downloadedFile.getParentFile(), newName);
        if (renamedFile.exists()) {
            toastUtils.showToast(context.getString(R.string.file_name_exists));
            return;
        }
        // A missing downloaded file does not stop the rename; only a failed renameTo returns here,
        // before the stored record is changed.
        if (downloadedFile.exists() && !downloadedFile.renameTo(renamedFile)) {
            Logger.error("[FileRenameHelper][onRenameClicked] file not renamed: " + downloadedFile);
            toastUtils.showToast(context.getString(R.string.rename_failed));
            return;
        }
        // A failed rename of the edited copy is only logged and the rename still completes.
        if (editedFile.exists() && !editedFile.renameTo(new File(editedFile.getParentFile(), newName))) {
            Logger.error("[FileRenameHelper][onRenameClicked] edited copy not renamed: " + editedFile);
        }
        // Storage is written before the in-memory RepoFile changes, and the listener receives the
        // updated object last.
        fileDao.renameFile(file.getId(), newName, newMappingUri, file.getRepository());
        file.setName(newName);
        file.setMappingUri(newMappingUri);
        Logger.info("[FileRenameHelper][onRenameClicked] renamed " + mappingUri + " to " + newMappingUri);
        renameDialog.dismiss();
        if (renameCompletedListener != null) {
            renameCompletedListener.onFileRenameCompleted(file);
        }
    }
}
