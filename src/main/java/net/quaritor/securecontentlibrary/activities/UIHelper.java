/*
 * Facade for file actions on a content list. Most calls go straight to the injected
 * DownloadUIHelper. Others build a rename or delete helper, cancel transfers on the download,
 * creation and updation managers, or set up FavoriteDialogHelper. setActivityContext must be
 * called before deleteFile, launchFavoriteListing, openFileDetails or a click on a queued MY_FILES
 * item, because each of these uses the stored Activity; it also passes that activity to
 * DownloadUIHelper. onResume and onPause register and unregister DownloadUIHelper's file update
 * callbacks and belong together as a pair.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.inject.Inject;

import callbacks.RenameCompletedListener;
import callbacks.DeleteCompletedListener;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.CheckInListener2;
import net.quaritor.securecontentlibrary.helper.FileRenameHelper;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.checkin.UploadManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentUpdationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.ui.ContentListAdapter;
import net.quaritor.securecontentlibrary.ui.FavoriteDialogHelper;

public class UIHelper {

    /**
     * Null until setActivityContext is called; the delete helper, the favorites dialog, the
     * details launch and the toast text all read it.
     */
    private Activity activityContext;

    @Inject
    private DownloadUIHelper downloadUIHelper;

    @Inject
    private FavoriteDialogHelper favoriteDialogHelper;

    /**
     * Passed to FavoriteDialogHelper as its dialog touch callback in launchFavoriteListing.
     */
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;

    @Inject
    private DownloadManager downloadManager;

    @Inject
    private ContentCreationManager contentCreationManager;

    @Inject
    private UploadManager uploadManager;

    @Inject
    private ToastUtils toastUtils;
    @Inject
    private AppSettings appSettings;

    @Inject
    private ContentUpdationManager contentUpdationManager;

    /**
     * Undoes the registration done in onResume; calling only one of the pair leaves the callbacks
     * out of step with the screen.
     */
    public void onPause() {
        downloadUIHelper.unRegisterFileUpdateCallbacks();
    }

    public void onResume() {
        downloadUIHelper.registerFileUpdateCallbacks();
    }

    public void downloadFile(RepoFile file) {
        downloadUIHelper.downloadFile(file);
    }

    /**
     * A new FileRenameHelper is built for each call, using the caller's context rather than the
     * stored activity.
     */
    public void renameFile(Context context, RenameCompletedListener fileActionsCallback, RepoFile file) {
        FileRenameHelper renameHelper = new FileRenameHelper(context, fileActionsCallback, file);
        renameHelper.rename();
    }

    /**
     * Uses the stored activity, so setActivityContext must have been called first.
     */
    public void deleteFile(DeleteCompletedListener contentCallback, RepoFile file, ContentListAdapter contentListAdapter, ListView contentListView) {
        DeleteFileHelper deleteFileHelper =
                new DeleteFileHelper(this.activityContext, contentCallback, file, contentListAdapter, contentListView);
        deleteFileHelper.deleteFile();
    }

    public void setActivityContext(Activity activityContext) {
        this.activityContext = activityContext;
        // downloadUIHelper is injected, so injection must have run before this method is called.
        this.downloadUIHelper.setActivityContext(activityContext);
    }

    public void onUploadComplete(RepoFile currentFile) {
        downloadUIHelper.onContentCreationCompleted(currentFile);
    }

    public void cancelDownload(RepoFile file) {
        downloadManager.cancelDownload(file, true);
    }

    public void cancelUpload(RepoFile file) {
        // The cancel request goes to both the creation manager and the updation manager every
        // time.
        contentCreationManager.cancelUpload(file);
        contentUpdationManager.cancelUpload(file);
    }

    public void closeDialogsIfOpened() {
        downloadUIHelper.closeDialogsIfOpened();
    }

    public void updateUIOnFetchFileComplete(RepoFile eachFile) {
        downloadUIHelper.updateUIOnFetchFileComplete(eachFile);
    }

    public void openFile(RepoFile file, String downloadBasePath) {
        downloadUIHelper.openFile(file, downloadBasePath);
    }

    public void updateMandatoryFileInitialUI(RepoFile eachFile) {
        downloadUIHelper.updateMandatoryFileInitialUI(eachFile);
    }

    public void onCheckInFailed(RepoFile file, int errorCode) {
        downloadUIHelper.onCheckInFailed(file, errorCode);
    }

    public void setContentListAdapter(ContentListAdapter contentListAdapter) {
        downloadUIHelper.setContentListAdapter(contentListAdapter);
    }

    public void dismissFavDialog() {
        // Guarded because the dialog helper may not have been injected; in that case nothing
        // happens.
        if (favoriteDialogHelper != null) {
            favoriteDialogHelper.dismissFavDialog();
        }
    }

    public void setContentListAdapterListView(ListView contentListView) {
        downloadUIHelper.setContentListView(contentListView);
    }

    public void launchFavoriteListing(ContentEntity contentEntity, CheckInListener2 favoriteUpdateCallBack) {
        // The callback, context, entity and touch callback are all set before the launch, so the
        // dialog opens with the current values; the stored activity serves as its context.
        favoriteDialogHelper.setFavoriteUpdateControllerCallBack(favoriteUpdateCallBack);
        favoriteDialogHelper.setContext(this.activityContext);
        favoriteDialogHelper.setContentEntity(contentEntity);
        favoriteDialogHelper.setDialogTouchCallback(restartTimerOnDialogTouchCallback);
        favoriteDialogHelper.launchFavoriteListing();
    }

    private void launchFileDetails(RepoFile file) {
        Intent intent = new Intent(this.activityContext, FileDetailActivityFileVersioning.class);
        Bundle bundle = new Bundle();
        // The whole file is passed as a Serializable extra under the key contentParcelKey.
        bundle.putSerializable("contentParcelKey", file);
        intent.putExtras(bundle);
        this.activityContext.startActivity(intent);
    }

    public void openFileDetails(RepoFile file) {
        launchFileDetails(file);
    }

    public void updateUploadProgress(RepoFile currentFile) {
        downloadUIHelper.updateProgress(currentFile);
    }

    public ContentEntity getFavoriteContentItem() {
        return this.favoriteDialogHelper.getContentEntity();
    }

    public void manageFileClick(RepoFile eachFile, String basePath) {
        // MY_FILES items open directly unless the content creation manager still has them queued,
        // in which case an upload-in-progress toast is shown. All other repository types are
        // handed to DownloadUIHelper.
        if (eachFile.getRepository().getType() == RepositoryType.MY_FILES) {
            if (!contentCreationManager.isInQueue(eachFile)) {
                downloadUIHelper.openFile(eachFile, basePath);
            } else {
                toastUtils.showToast(activityContext.getString(R.string.toast_upload_in_progress));
            }
        } else {
            downloadUIHelper.manageFileClick(eachFile);
        }
    }

    public ContentEntity getContentEntityOfFavorite() {
        // Unlike getFavoriteContentItem, this returns null when the dialog helper is missing
        // instead of throwing a NullPointerException.
        if (favoriteDialogHelper == null) {
            return null;
        }
        return favoriteDialogHelper.getContentEntity();
    }
}
