package net.quaritor.securecontentlibrary.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.io.File;

import callbacks.DeleteCompletedListener;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;
import net.quaritor.securecontentlibrary.ui.ContentListAdapter;

/**
 * Asks before deleting the copy of a file on the device (the downloaded and the edited copy).
 * A file of a repository stays listed as not downloaded; a file of My Files exists only on the
 * device, so it leaves the list too.
 */
public class DeleteFileHelper {

    private final Activity activityContext;
    private final DeleteCompletedListener deleteCompletedListener;
    private final RepoFile file;
    private final ContentListAdapter contentListAdapter;
    private final ListView contentListView;

    @Inject
    private FileDao fileDao;
    @Inject
    private ContentDbWrapper contentDbWrapper;
    @Inject
    private EventLogger eventLogger;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private AppSettings appSettings;
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;

    /**
     * @param deleteCompletedListener told when the file is deleted; may be null
     */
    public DeleteFileHelper(Activity activityContext, DeleteCompletedListener deleteCompletedListener, RepoFile file,
                            ContentListAdapter contentListAdapter, ListView contentListView) {
        this.activityContext = activityContext;
        this.deleteCompletedListener = deleteCompletedListener;
        this.file = file;
        this.contentListAdapter = contentListAdapter;
        this.contentListView = contentListView;
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    /**
     * Shows the confirmation; nothing happens for a file with no copy on the device.
     */
    public void deleteFile() {
        if (!new File(ContentUtils.getDownloadPath(activityContext, file)).exists()) {
            Logger.debug("[DeleteFileHelper][deleteFile] no local copy of " + file.getName());
            return;
        }
        showDeleteDialog(activityContext, restartTimerOnDialogTouchCallback, new Runnable() {
            @Override
            public void run() {
                onDeleteApplyButtonClicked();
            }
        });
    }

    /**
     * Shows the confirmation of the delete of a file's copies on the device.
     *
     * @param apply run when the delete is confirmed
     */
    public static Dialog showDeleteDialog(Activity activity, CacheClearerImpl restartTimerOnDialogTouchCallback, final Runnable apply) {
        final Dialog deleteFileDialog = new AppCustomDialog(activity, restartTimerOnDialogTouchCallback);
        deleteFileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteFileDialog.setContentView(R.layout.delete_cache_layout);
        TextView message = (TextView) deleteFileDialog.findViewById(R.id.dialog_text);
        message.setText(R.string.delete_file_dialog);
        deleteFileDialog.findViewById(R.id.applyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFileDialog.dismiss();
                apply.run();
            }
        });
        deleteFileDialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFileDialog.dismiss();
            }
        });
        deleteFileDialog.show();
        return deleteFileDialog;
    }

    /**
     * Deletes the downloaded and the edited copy of the file. The file and its records are reset
     * to not downloaded only when the downloaded copy itself was removed; what happened to the
     * edited copy is only logged.
     *
     * @return whether the downloaded copy was removed
     */
    public static boolean deleteLocalCopies(Context context, RepoFile file, FileDao fileDao, ContentDbWrapper contentDbWrapper) {
        boolean isFileDeleted = FileCopier.deleteFile(new File(ContentUtils.getDownloadPath(context, file)));
        boolean isEditFileDeleted = FileCopier.deleteFile(ContentUtils.getEditedFile(context, file));
        Logger.debug("[DeleteFileHelper][deleteLocalCopies] Edited file deleted " + isEditFileDeleted);
        if (!isFileDeleted) {
            return false;
        }
        file.setEdited(false);
        fileDao.updateFileLocalEditState(file, false, 0L, 0L);
        file.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
        contentDbWrapper.deleteDownloadedDataEntry(file);
        return true;
    }

    private void onDeleteApplyButtonClicked() {
        if (!deleteLocalCopies(activityContext, file, fileDao, contentDbWrapper)) {
            return;
        }
        if (appSettings.isFeatureEnabled("HAI-9999")) {
            file.setDownloadProgress(0);
        }
        if (file.getRepository().getType() == RepositoryType.MY_FILES) {
            fileDao.deleteFile(file);
            contentListAdapter.getContentEntityList().remove(file);
        } else {
            fileDao.updateFileSyncState(file, true);
            contentListAdapter.updateContentEntity(file);
        }
        eventLogger.logInfo(file.getFullPath2() + activityContext.getString(R.string.event_file_deleted), SaveMode.SAVE_IN_DB);
        toastUtils.showToast(ContentUtils.formatFileName(appSettings, file.getName()) + " "
                + activityContext.getString(R.string.file_deleted));
        contentListAdapter.notifyDataSetChanged();
        if (contentListView != null) {
            contentListView.invalidateViews();
        }
        if (deleteCompletedListener != null) {
            deleteCompletedListener.onFileDeleteComplete(file);
        }
    }
}
