package net.quaritor.securecontentlibrary.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import app.remote.model.Restrictions;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.FileOpenerListener;
import net.quaritor.securecontentlibrary.contracts.NotificationListener;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.taskgroup.ParallelTaskGroup;
import net.quaritor.securecontentlibrary.ue2fileviewer.PicselViewer;

/**
 * Opens a downloaded file. Documents the app's viewer renders (word, text, presentation, sheet
 * and PDF files) open in PicselViewer with the repository's restrictions; the viewer works on the
 * file's copy in the edit directory, so its saves are what an upload sends. Any other type is
 * handed to another app through a chooser, when the repository allows sharing files; the app gets
 * a copy in the shared directory through the file provider.
 * <p>
 * The copy is made off the main thread, while the listener shows its opening notice; the screen
 * starts on the main thread. A file with no downloaded copy cannot be opened.
 */
public class OpenDownloadFileHelper implements FileOpenerListener {

    private static final String OPEN_FILE_TASK_GROUP = "OPEN_FILE_TASK_GROUP";
    private static final String FILE_PROVIDER_AUTHORITY = "net.quaritor.hub.fileprovider";

    private final Context context;
    private final RepoFile file;
    private final NotificationListener notificationListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String currentTraversalLocation;

    @Inject
    private TaskGroupManager taskGroupManager;
    @Inject
    private FileDao fileDao;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private AppSettings appSettings;
    @Inject
    private EventLogger eventLogger;

    public OpenDownloadFileHelper(final Context context, final RepoFile file, final NotificationListener notificationListener) {
        this.context = context;
        this.file = file;
        this.notificationListener = notificationListener;
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    /**
     * The folder the user is in; the viewer offers it as the place of a new file saved from the
     * opened one.
     */
    public void setCurrentTraversalLocation(final String currentTraversalLocation) {
        this.currentTraversalLocation = currentTraversalLocation;
    }

    public void openFile() throws InstantiationException, IllegalAccessException {
        final File downloadedFile = new File(ContentUtils.getDownloadPath(context, file));
        if (!downloadedFile.isFile()) {
            Logger.error("[OpenDownloadFileHelper][openFile] no downloaded copy of " + file.getName());
            toastUtils.showToast(ContentUtils.getDisplayName(appSettings, file.getName()) + " "
                    + context.getString(R.string.file_not_downloaded));
            notificationListener.fileCannotBeOpened();
            return;
        }
        notificationListener.showNotificationOnUi();
        taskGroupManager.submitTask(OPEN_FILE_TASK_GROUP, new PrepareFileTask(downloadedFile), ParallelTaskGroup.class);
    }

    /**
     * Hands the file's shared copy to another app: the user picks the app in a chooser.
     */
    @Override
    public void openWith(final Context context, final RepoFile entity) {
        final File sharedFile = new File(ContentUtils.getSharedDirectory(context), entity.getName());
        final Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, sharedFile);
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(uri, getMimeType(entity.getName()));
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Intent chooser = Intent.createChooser(viewIntent, context.getString(R.string.open_with));
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(chooser);
            eventLogger.logInfo(entity.getFullPath2() + " " + context.getString(R.string.event_file_opened_in_other_app), SaveMode.SAVE_IN_DB);
        } catch (ActivityNotFoundException e) {
            Logger.error("[OpenDownloadFileHelper][openWith] no app to open " + entity.getName(), e);
            toastUtils.showToast(context.getString(R.string.toast_app_not_found));
            notificationListener.fileCannotBeOpened();
        }
    }

    private static String getMimeType(final String fileName) {
        final String extension = AppUtils.getFileExtension(fileName).toLowerCase();
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "*/*";
    }

    private static boolean opensInViewer(final RepoFile file) {
        final ContentType type = file.getMimeType();
        return type == ContentType.DOCUMENT || type == ContentType.TEXT || type == ContentType.POWERPOINT
                || type == ContentType.EXCEL || type == ContentType.PDF;
    }

    private void openInViewer(final File viewedFile) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(viewedFile));
        intent.setClass(context, PicselViewer.class);
        intent.putExtra("VIEW", -1);
        intent.putExtra("MIME_TYPE", file.getMimeType());
        intent.putExtra("FILE_NAME", file.getName());
        intent.putExtra("FILE", file);
        intent.putExtra("newFileCurrentLocation", currentTraversalLocation);
        ContentUtils.applyViewerPermissions(intent, file.getRepository().getRestrictions());
        context.startActivity(intent);
    }

    private void copy(final File source, final File target) throws FileNotFoundException {
        final File directory = target.getParentFile();
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }
        FileCopier.copyToFile(new FileInputStream(source), target);
    }

    /**
     * Prepares the copy to open and reports the result code: 1 viewer, 2 another app, 0 not
     * allowed, -1 the copy failed.
     */
    private class PrepareFileTask extends BackgroundTask<Integer> {

        private final File downloadedFile;
        private File viewedFile;

        PrepareFileTask(final File downloadedFile) {
            this.downloadedFile = downloadedFile;
        }

        @Override
        protected Integer doInBackground() {
            try {
                if (opensInViewer(file)) {
                    // A copy edited in the viewer and not uploaded yet is opened again as it is;
                    // otherwise the edit copy starts from the downloaded file.
                    fileDao.loadLocalEditState(file);
                    viewedFile = ContentUtils.getEditFile(context, file);
                    if (!file.isEdited() || !viewedFile.exists()) {
                        copy(downloadedFile, viewedFile);
                    }
                    return 1;
                }
                final Restrictions restrictions = file.getRepository().getRestrictions();
                if (restrictions != null && !restrictions.isAllowShare()) {
                    return 0;
                }
                copy(downloadedFile, new File(ContentUtils.getSharedDirectory(context), file.getName()));
                return 2;
            } catch (FileNotFoundException e) {
                Logger.error("[OpenDownloadFileHelper][PrepareFileTask] copy failed for " + file.getName(), e);
                return -1;
            }
        }

        @Override
        protected void onPostExecute(final Integer result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notificationListener.dismissNotificationOnUi();
                    switch (result) {
                        case 1:
                            openInViewer(viewedFile);
                            break;
                        case 2:
                            openWith(context, file);
                            break;
                        case 0:
                            toastUtils.showToast(context.getString(R.string.open_in_other_app_not_allowed));
                            notificationListener.fileCannotBeOpened();
                            break;
                        default:
                            toastUtils.showToast(context.getString(R.string.swrx_msg_cannot_open_file));
                            notificationListener.fileCannotBeOpened();
                            break;
                    }
                }
            });
            super.onPostExecute(result);
        }
    }
}
