/*
 * Shows one list of every pending transfer: queued downloads, queued check-ins, queued new-content
 * uploads and pending content updates, with per-row progress kept current from manager callbacks.
 * onResume rebuilds the list through showTransfers, restores the scroll position that onPause
 * saved, and then registers the fragment with the adapter, the four managers and a connectivity
 * receiver; onPause saves the position and undoes the registration. Callbacks find the row view of
 * a file by its URI and repository id, let the adapter redraw that row, update the shared entity
 * list, and usually rebuild the whole list from the managers' queues. The adapter is created on
 * the first showContent call and reused afterwards, and its file menu forwards only some actions
 * to the managers and helpers.
 */
package net.quaritor.securecontentlibrary.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.inject.Inject;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.ToastHelper;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.contracts.AnimationEndListener;
import net.quaritor.securecontentlibrary.contracts.CheckInListener;
import net.quaritor.securecontentlibrary.contracts.CheckInListener2;
import net.quaritor.securecontentlibrary.contracts.DownloadObserver;
import net.quaritor.securecontentlibrary.contracts.FileMenuListener;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.managers.DisplayManager;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.FolderStackManager;
import net.quaritor.securecontentlibrary.managers.InactivityManager;
import net.quaritor.securecontentlibrary.managers.checkin.CheckInManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentUpdationManager;
import net.quaritor.securecontentlibrary.controller.ConfigurationController;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.FileDownloadInfo;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.UploadEntry;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.ui.ContentListAdapter;
import net.quaritor.securecontentlibrary.ui.FavoriteDialogHelper;

import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;

public class DownloadManagerFragment extends ListFragment
        implements DownloadObserver, AnimationEndListener, CheckInListener2, CheckInListener,
        ContentUploadListener, ContentUploadListener2 {

    /**
     * Pixel distance given to smoothScrollBy when a file menu opens near the bottom of the visible
     * rows; TWO is the row threshold for that check.
     */
    private static final int SCROLL_BY_POSITION = 400;
    private static final int TWO = 2;

    @Inject
    private AuthenticationManager authenticationManager;

    @Inject
    private AppSettings appSettings;

    @Inject
    private ApplicationState applicationState;

    @Inject
    private DownloadManager downloadManager;

    @Inject
    private CheckInManager checkInManager;

    @Inject
    private ToastUtils toastUtils;

    @Inject
    private DisplayManager displayManager;

    /**
     * Reused by showTransfers, which clears and refills it on each call; showContent copies it, so
     * the adapter never holds this list itself.
     */
    private List<RepoFile> allTransferFiles = new ArrayList<>();

    @Inject
    private EventLogger eventLogger;

    /**
     * Set by getClickedView on every scan, together with clickedItemView; onFileDownloadCancelled
     * reads clickedItemView as the last row view matched during progress updates.
     */
    private ContentEntity clickedItem;

    private View clickedItemView;

    @Inject
    private Context context;

    @Inject
    private FavoriteDialogHelper favoriteDialogHelper;

    @Inject
    private FileStateChecker downloadUtils;

    @Inject
    private ConfigurationController configurationController;

    @Inject
    private SharedContentEntityList sharedContentEntityList;

    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;


    /**
     * Scroll state saved in onPause: the adapter index of the first visible row and that row's top
     * offset in pixels.
     */
    private int firstVisiblePositionIndex = -1;
    private int topCoordinate;

    private ContentListAdapter contentListAdapter;

    @Inject
    private ContentDbWrapper contentDBWrapper;

    @Inject
    private InactivityManager inactivityManager;

    @Inject
    private ContentCreationManager contentCreationManager;

    @Inject
    private FolderStackManager folderStackManager;

    /**
     * A new receiver is built on each onResume through registerReceiver and unregistered in
     * onPause, so each resume/pause pair registers and removes one instance.
     */
    private NetworkChangeReceiver connectivityReceiver;

    private LinearLayout cancelAllTransfers;
    private View listViewLayout;
    private View emptyView;

    @Inject
    private UIHelper uiHelper;

    @Inject
    private RepositoryDao repositoryDao;

    /**
     * Given to the adapter in showContent; favorite, cancel, open, details and delete actions are
     * forwarded, while folder, rename, download, check-in/out and upload actions do nothing in
     * this screen.
     */
    private final FileMenuListener fileMenuListener = new FileMenuListener() {
        @Override
        public void deleteFolder(Folder folder) {

        }

        @Override
        public void renameFileOrFolder(ContentEntity contentEntity) {

        }

        @Override
        public void markAsFavorite(ContentEntity contentEntity) {
            launchFavoriteListing(contentEntity);
        }

        @Override
        public void openFolder(Folder folder) {

        }

        @Override
        public void downloadFile(RepoFile file, View view) {

        }

        @Override
        public void cancelDownload(RepoFile file) {
            downloadManager.cancelDownload(file, true);
        }

        @Override
        public void openFile(RepoFile file, View view) {
            uiHelper.openFile(file, "");
        }

        @Override
        public void fileMenuOpened(int position) {
            // Example: last visible position 10 and menu opened at position 8 gives 2, so the list
            // scrolls 400 pixels with zero duration and the menu is brought into view; position 7
            // gives 3 and no scroll.
            int lastVisiblePosition = getListView().getLastVisiblePosition();
            if ((lastVisiblePosition - position) <= TWO) {
                getListView().smoothScrollBy(SCROLL_BY_POSITION, 0);
            }
        }

        @Override
        public void fileMenuClosed(int position) {

        }

        @Override
        public void checkInFile(RepoFile file) {

        }

        @Override
        public void checkOutFile(RepoFile file) {

        }

        @Override
        public void discardCheckOut(RepoFile file) {

        }

        @Override
        public void uploadFile(RepoFile file) {

        }

        @Override
        public void openFileDetails(RepoFile file) {
            uiHelper.openFileDetails(file);
        }

        @Override
        public void deleteFile(RepoFile file) {
            // The current adapter and list view are passed so the helper can update the list after
            // deleting.
            uiHelper.deleteFile(null, file, contentListAdapter, getListView());
        }

        @Override
        public void cancelCheckIn(RepoFile file) {
            checkInManager.cancelQueuedFile(file, true);
        }

        @Override
        public void cancelUploadFile(RepoFile file) {
            // The row does not record which uploader queued the file, so both the creation and the
            // update manager are asked to cancel it.
            contentCreationManager.cancelUpload(file);
            contentUpdationManager.cancelUpload(file);
        }
    };

    @Inject
    private ContentUpdationManager contentUpdationManager;

    /**
     * Inner, non-static receiver: it reads the fragment's listViewLayout and shows the
     * authenticationMessage_view banner while no network is available, hiding it otherwise.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Inject
        private NetworkUtils networkUtils;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The receiver is created with new in registerReceiver, not by the injector, so
            // networkUtils is injected here on each broadcast before use.
            AppBootstrapper.getInstance().getInjector().injectMembers(this);
            LinearLayout layout = listViewLayout.findViewById(R.id.authenticationMessage_view);
            if (networkUtils.isNetworkAvailable()) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the lines below; inactivityManager and uiHelper are injected fields and
        // are not set until this call.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);

        setHasOptionsMenu(true);

        // Replaces the injected context with the hosting activity; that context is later used for
        // strings and to build the adapter.
        context = getActivity();
        inactivityManager.startTimeout();

        uiHelper.setActivityContext(getActivity());

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Kept in a field because the header, the cancel button and the network banner are all
        // looked up inside this layout later.
        listViewLayout = inflater.inflate(R.layout.download_file_fragment, null);

        // Footer view; showContent adds it once, non-selectable, after the list first has items.
        emptyView = inflater.inflate(R.layout.empty_layout, null, false);

        cancelAllTransfers = listViewLayout.findViewById(R.id.Cancel_all_downloads);
        cancelAllTransfers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAllTransfers();
            }
        });

        return listViewLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unRegisterFileUpdateCallbacks guards the adapter and the download and check-in managers
        // against null, since the adapter exists only after showContent has run.
        unRegisterFileUpdateCallbacks();
    }

    @Override
    public void update(final Object data) {

        // Progress updates from the download manager carry the file as data; any other type would
        // throw ClassCastException here.
        RepoFile repoFile = (RepoFile) data;
        View itemViewFromListView = getClickedView(repoFile);
        // The row is redrawn only when it is on screen, but the shared list is marked downloading
        // in every case so rows rebuilt later show the same state.
        if (itemViewFromListView != null) {
            contentListAdapter.updateDownloadProgress(repoFile.getDownloadProgress(), itemViewFromListView, repoFile);
        }
        sharedContentEntityList.setDownloading(repoFile.getUri(), true, repoFile.getRepository().getId());
    }

    @Override
    public void onAnimationEnd() {
        showTransfers();
    }

    @Override
    public void onDownloadCompleteOrFailure(final int downloadState, final RepoFile repo) {
        // Each branch is named by its log line: completion and failure redraw the row and rebuild
        // the list, cancellation also toasts and re-queues a previously downloaded copy, -1 and -2
        // reset the row to its started state, 502 only toasts, and 1205/1206 schedule a reload;
        // any other code is ignored.
        switch (downloadState) {
            case 1201:
                Logger.debug("[ResourceListFragment][onDownloadCompleteOrFailure] FILE_DOWNLOAD_COMPLETE");
                onFileDownloadCompleted(repo);
                break;
            case 1203:
                Logger.debug("[ResourceListFragment][onDownloadCompleteOrFailure] FILE_DOWNLOAD_FAILED");
                onDownloadFailed(repo);
                break;
            case 1202:
                Logger.debug("[ResourceListFragment][onDownloadCompleteOrFailure] FILE_DOWNLOAD_CANCELLED ");
                // The toast text is the file's display name followed by the cancelled message.
                ToastHelper.show(toastUtils,
                        ContentUtils.getDisplayName(appSettings, repo.getName()) + " " + getString(R.string.file_download_canceled));
                onFileDownloadCancelled(repo);
                // Runs after the row is reset, so a copy already on disk is marked downloaded
                // again and re-queued.
                updatePreviousFileStatus(repo);
                break;
            case -1:
            case -2:
                Logger.debug("[DownloadUIHelper][onDownloadCompleteOrFailure] OFFLINE_ERROR_CODE");
                resetDownloadQueueForDownloadManager(repo);
                break;
            case 502:
                Logger.debug("[ResourceListFragment][onDownloadCompleteOrFailure] BAD_GATEWAY_EXCEPTION");
                toastUtils.showToast(getString(R.string.connection_issue));
                break;
            case 1205:
            case 1206:
                // Reload the transfer list shortly afterwards on the main thread
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the transfer list; the receiver and listeners stay as
                        // registered.
                        showTransfers();
                    }
                }, 200L);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // -1 means onPause has not saved a position yet. The position is restored after
        // showTransfers rebuilds the list.
        showTransfers();
        if (firstVisiblePositionIndex != -1) {
            getListView().setSelectionFromTop(firstVisiblePositionIndex, topCoordinate);
        }
        // Registration comes after showTransfers because registerFileUpdateCallbacks calls the
        // adapter without a null check, and showTransfers guarantees it has been created.
        registerFileUpdateCallbacks();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Example: first visible row 5 whose view top is -30 pixels; onResume then calls
        // setSelectionFromTop(5, -30) and the row sits partly scrolled as before. With no child
        // view the offset falls back to 0.
        firstVisiblePositionIndex = getListView().getFirstVisiblePosition();
        final View topListView = getListView().getChildAt(0);
        topCoordinate = topListView != null ? topListView.getTop() : 0;
        unRegisterFileUpdateCallbacks();
        // Pairs with registerReceiver in onResume; the receiver field is replaced on each resume,
        // so this removes the instance registered most recently.
        getActivity().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Makes this fragment the creator of context menus for long-pressed rows.
        getListView().setOnCreateContextMenuListener(this);

        getListView().setFooterDividersEnabled(false);
    }

    /**
     * Cancels the queues of all four managers, records the action as an event saved in the
     * database, then rebuilds the list from whatever the managers still report.
     */
    private void cancelAllTransfers() {
        checkInManager.cancelAllQueued();
        downloadManager.cancelAllQueued();
        contentCreationManager.cancelAllUploads();
        contentUpdationManager.cancelAll();
        eventLogger.logEvent(context.getString(R.string.event_cancel_all_download), SaveMode.SAVE_IN_DB);
        showTransfers();
    }

    /**
     * Scans the adapter for an item equal to the file and converts its adapter index to a child
     * index by subtracting the first visible position, with no header offset. Example: item 12
     * with first visible 9 gives child 3. Off-screen rows give an index outside the children, for
     * which getChildAt returns null. The match is also stored in clickedItem and clickedItemView.
     */
    private View getClickedView(final RepoFile repo) {
        repo.getUri();
        repo.getRepository().getId();
        final int count = getListAdapter().getCount();
        for (int i = 0; i < count && getListAdapter().getCount() > 0; i++) {
            final Object listItem = getListAdapter().getItem(i);
            if (listItem != null) {
                clickedItem = (ContentEntity) listItem;

                if (clickedItem.equals(repo)) {
                    final int firstVisiblePosition = getListView().getFirstVisiblePosition();
                    final int wantedChild = i - firstVisiblePosition;
                    clickedItemView = getListView().getChildAt(wantedChild);
                    return clickedItemView;
                }
            }

        }
        return null;
    }

    /**
     * Matches only RepoFile items, by case-insensitive URI and equal repository id, and adds the
     * header count to the child index. Example: item 7, first visible 4, one header gives child 4.
     * Returns null when no adapter exists yet or nothing matches.
     */
    private View getItemViewFromListView(final RepoFile repo) {
        if (contentListAdapter == null) {
            return null;
        } else {
            final int count = contentListAdapter.getCount();
            for (int i = 0; i < count; i++) {
                final ContentEntity contentEntity = contentListAdapter.getItem(i);
                if (contentEntity != null
                        && contentEntity instanceof RepoFile) {
                    RepoFile currentFile = (RepoFile) contentEntity;

                    if (currentFile.getUri().equalsIgnoreCase(repo.getUri())
                            && currentFile.getRepository().getId().equals(repo.getRepository().getId())) {

                        final int firstVisiblePosition = getListView().getFirstVisiblePosition();
                        final int wantedChild = i - firstVisiblePosition;
                        final int headerOffset = getListView().getHeaderViewsCount();
                        return getListView().getChildAt(wantedChild + headerOffset);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same URI and repository id match as getItemViewFromListView, but over any ContentEntity from
     * the list adapter, which is cast without a type check; the count is read again on each
     * iteration.
     */
    private View getViewOnDownloadComplete(final RepoFile repo) {

        for (int i = 0; i < getListAdapter().getCount() && getListAdapter().getCount() > 0; i++) {
            final Object listItem = getListAdapter().getItem(i);
            if (listItem != null) {
                final ContentEntity downloadedFile = (ContentEntity) listItem;

                if (downloadedFile.getUri().equalsIgnoreCase(repo.getUri())
                        && downloadedFile.getRepository().getId().equals(repo.getRepository().getId())) {
                    return getListView().getChildAt(i - getListView().getFirstVisiblePosition()
                            + getListView().getHeaderViewsCount());
                }
            }
        }
        return null;
    }


    /**
     * Configures the shared dialog helper with the activity, the entity and the inactivity
     * callback before launching it; this fragment becomes the favorite-update callback after the
     * launch call.
     */
    private void launchFavoriteListing(final ContentEntity entity) {
        ContentEntity contentEntity = entity;
        favoriteDialogHelper.setContext(getActivity());
        favoriteDialogHelper.setContentEntity(contentEntity);
        favoriteDialogHelper.setDialogTouchCallback(restartTimerOnDialogTouchCallback);
        favoriteDialogHelper.launchFavoriteListing();
        favoriteDialogHelper.setFavoriteUpdateControllerCallBack(this);
    }


    @Override
    public void onFileTypeNotSupportedCallBack(RepoFile repoFile) {

    }

    @Override
    public void onFavoriteLabelUpdate() {

    }

    @Override
    public void onFavoriteGroupRemoved() {
        // Only logs the current back stack size; nothing in the list changes.
        Logger.debug("onFavoriteGroupRemoved : FAVORITE_GROUP_REMOVED: Size  " + folderStackManager.getBackStackSize());
        folderStackManager.getBackStackSize();
    }

    /**
     * The row view may be null when the file is off screen; it is handed to the adapter as it is,
     * and the whole list is rebuilt afterwards.
     */
    private void onDownloadFailed(final RepoFile repo) {
        final View viewToUpdate = getViewOnDownloadComplete(repo);
        contentListAdapter.onDownloadFailed(viewToUpdate, repo);
        showTransfers();
    }

    /**
     * Used on success and on failure of both uploaders; the uploading flag is cleared first so the
     * rebuilt rows no longer show an upload in progress.
     */
    private void onFileContentCreationComplete(final RepoFile repo) {
        sharedContentEntityList.setUploading(repo.getUri(), false, repo.getRepository().getId());
        final View viewToUpdate = getItemViewFromListView(repo);
        if (viewToUpdate != null) {
            contentListAdapter.onUploadCompleted(viewToUpdate, repo);
        }
        showTransfers();
    }

    private void onFileDownloadCancelled(final RepoFile repo) {
        sharedContentEntityList.setDownloading(repo.getUri(), false, repo.getRepository().getId());

        // Uses the view stored by the last getClickedView scan instead of searching the list
        // again.
        final View viewToUpdate = clickedItemView;
        contentListAdapter.onDownloadCancelled(viewToUpdate, repo);
        showTransfers();
    }

    private void onFileDownloadCompleted(final RepoFile repo) {

        // The downloading flag is cleared before the rebuild so rebuilt rows no longer show
        // progress.
        sharedContentEntityList.setDownloading(repo.getUri(), false, repo.getRepository().getId());

        final View viewToUpdate = getViewOnDownloadComplete(repo);
        contentListAdapter.onDownloadCompleted(viewToUpdate, repo);
        showTransfers();
    }

    /**
     * onAnimationEnd, reached through the adapter callback, rebuilds the list; the four manager
     * listeners deliver the transfer events handled below.
     */
    private void registerFileUpdateCallbacks() {
        registerReceiver();
        contentListAdapter.registerAnimationCallBack(this);
        downloadManager.addListener(this);
        checkInManager.addListener(this);
        contentCreationManager.addListener(this);
        contentUpdationManager.addListener(this);
    }


    /**
     * Listens for connectivity-change broadcasts on the hosting activity so the network banner
     * follows the connection state.
     */
    private void registerReceiver() {
        connectivityReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
    }

    private void resetDownloadQueueForDownloadManager(final RepoFile repo) {

        // For the offline codes the row is put back into its started state rather than shown as
        // failed.
        final View viewToUpdate = getViewOnDownloadComplete(repo);
        contentListAdapter.onDownloadStarted(viewToUpdate, repo);
    }

    /**
     * Copies manager state onto the entity before it is displayed: a queued download marks it
     * QUEUED with uploadRunning set, and any check-in entry marks it sync-pending with that
     * entry's retry count and status. A null result from either manager leaves those fields
     * unchanged.
     */
    private void setFileDownloadState(RepoFile file) {

        FileDownloadInfo downloadFileStatus = downloadManager.getExistingDownloadInfo(file);
        UploadEntry uploadFileStatus = checkInManager.getCheckInState(file);

        Logger.debug("[ResourceListFragment][onListItemClick] : downloadFileStatus " + downloadFileStatus);

        if (null != downloadFileStatus) {
            if (downloadFileStatus.getStatus() == DownloadStatus.QUEUED) {
                file.setUploadRunning(true);
                file.setDownloadState(DownloadStatus.QUEUED);
            }
        }

        if (null != uploadFileStatus) {
            file.setSyncPending(true);
            file.setDownloadRetries(uploadFileStatus.getRetryCount());
            file.setUploadState(uploadFileStatus.getStatus());
        }

    }


    private void showAllDownloads(final List<RepoFile> files) {
        // Adds the non-mandatory downloaded files from the database to the caller's list only when
        // this feature flag is on.
        if (appSettings.isFeatureEnabled("HUB-3214")) {
            files.addAll(contentDBWrapper.getNonMandatoryDownloadedFiles());
        }
        showContent(files);
    }

    /**
     * Update the list view with files
     *
     * @param entities to be set the adapter
     */
    private void showContent(final List<RepoFile> entities) {

        // Works on copies: allTransferFiles is cleared on the next showTransfers, and the adapter
        // keeps entityList, a separate list, so that clear does not empty the shown rows.
        ArrayList<RepoFile> entitiesList = new ArrayList<>();
        entitiesList.addAll(entities);

        for (RepoFile entry : entitiesList) {

            setFileDownloadState(entry);

        }

        List<ContentEntity> entityList = new ArrayList<>();
        entityList.addAll(entitiesList);
        sharedContentEntityList.setContentEntities((entityList));

        // The first call creates the adapter in download-manager mode with this fragment's file
        // menu; later calls re-attach the same adapter to the list and swap in the new entity
        // list.
        if (contentListAdapter == null) {
            contentListAdapter = new ContentListAdapter(context, downloadUtils,
                    applicationState, sharedContentEntityList,
                    appSettings, repositoryDao, false);

            contentListAdapter.setDownloadManager(downloadManager);

            contentListAdapter.setInsideDownloadsManager(true);

            contentListAdapter.setFileMenuListener(fileMenuListener);

            contentListAdapter.setContentEntityList(entityList);
            setListAdapter(contentListAdapter);
        } else {
            setListAdapter(null);
            setListAdapter(contentListAdapter);
            contentListAdapter.setInsideDownloadsManager(true);
            contentListAdapter.setContentEntityList(entityList);
            contentListAdapter.notifyDataSetChanged();
        }
        // The footer is added once, only when the list has items, and the footer count check
        // prevents adding it twice.
        if (getListAdapter().getCount() > 0 && getListView().getFooterViewsCount() == 0) {
            getListView().addFooterView(emptyView, null, false);
        }
    }

    private void showListing() {

        // Shows only the download queue, together with any downloaded files the feature flag
        // adds.
        final AbstractCollection<RepoFile> queuedFiles = downloadManager.getAllQueuedDownloads();
        // Starts from the empty-state text with the cancel button hidden and switches both only
        // when the queue has files.
        final TextView header = listViewLayout.findViewById(R.id.download_status);

        header.setText(context.getString(R.string.no_files_downloading));

        cancelAllTransfers.setVisibility(View.GONE);

        if (!queuedFiles.isEmpty()) {

            header.setText(context.getString(R.string.current_files_downloading));

            cancelAllTransfers.setVisibility(View.VISIBLE);

        }
        final List<RepoFile> arrayList = new ArrayList<>(queuedFiles);
        showAllDownloads(arrayList);
    }

    private void showTransfers() {
        Logger.info("Show transfers");

        // Merges the four queues in a fixed order: downloads, check-ins, new-content uploads,
        // content updates. Duplicates are not removed, so a file in two queues gets two rows.
        LinkedList<RepoFile> downloadFiles = downloadManager.getAllQueuedDownloads();
        List<RepoFile> uploadFiles = checkInManager.getQueuedFiles();
        List<RepoFile> pendingCreationUpload = contentCreationManager.getQueuedFiles();
        List<RepoFile> pendingUpdationUpload = contentUpdationManager.getPendingUploads();

        allTransferFiles.clear();

        allTransferFiles.addAll(downloadFiles);
        allTransferFiles.addAll(uploadFiles);
        allTransferFiles.addAll(pendingCreationUpload);
        allTransferFiles.addAll(pendingUpdationUpload);

        Logger.info("Transfer queue size = " + allTransferFiles.size());

        TextView header = listViewLayout.findViewById(R.id.download_status);

        // The header always holds the no-transfers text and is shown only when the merged list is
        // empty; the cancel button is shown in the opposite case.
        header.setText(context.getString(R.string.no_active_transfers));

        TextView cancelText = cancelAllTransfers.findViewById(R.id.cancel_text_view);
        cancelText.setText(R.string.cancel_all_transfers);

        if (allTransferFiles.isEmpty()) {
            header.setVisibility(View.VISIBLE);
            cancelAllTransfers.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.GONE);
            cancelAllTransfers.setVisibility(View.VISIBLE);
        }

        showContent(allTransferFiles);
    }

    /**
     * The creation and update managers are removed without null checks, unlike the other
     * listeners.
     */
    private void unRegisterFileUpdateCallbacks() {
        if (downloadManager != null) {
            downloadManager.removeListener(this);
        }
        if (contentListAdapter != null) {
            contentListAdapter.unRegisterAnimationCallBack(this);
        }
        if (checkInManager != null) {
            checkInManager.removeListener(this);
        }

        contentCreationManager.removeListener(this);
        contentUpdationManager.removeListener(this);

    }

    /**
     * After a cancel, a file found at its download path is marked downloaded but not synced, its
     * downloaded version is set to its current version, and the download manager is asked to retry
     * it.
     */
    private void updatePreviousFileStatus(RepoFile file) {

        File downloadFile = new File(ContentUtils.getDownloadPath(getActivity(), file));
        if (downloadFile.exists()) {
            file.setDownloadState(DownloadStatus.DOWNLOADED);
            file.setSynced(false);
            file.setDownloadedVersion(file.getVersion());
            downloadManager.retryDownload(file);
        }

    }

    /**
     * Writes the entity into the shared list and redraws the adapter; callers pass true when queue
     * membership changes (check-in start, success, failure and upload failures) so the list is
     * rebuilt from the queues.
     */
    private void updateUi(RepoFile file, boolean updateTransferView) {
        Logger.info("Update UI");

        sharedContentEntityList.updateEntity(file);

        if (contentListAdapter != null) {
            contentListAdapter.notifyDataSetChanged();
        }

        if (updateTransferView) {
            showTransfers();
        }
    }

    /**
     * Used for check-in progress; it redraws only the visible row and always updates the shared
     * list.
     */
    private void updateUploadUiProgress(RepoFile file) {
        View uploadingView = getItemViewFromListView(file);
        if (uploadingView != null) {
            contentListAdapter.updateUploadProgress(file, uploadingView);
        }
        sharedContentEntityList.updateEntity(file);
    }

    @Override
    public void checkInProcessStarted(RepoFile file) {
        Logger.info("Check in process started");
        // Passes false, so only the rows are redrawn and the transfer list is not rebuilt.
        updateUi(file, false);
    }

    @Override
    public void checkInStarted(RepoFile file) {
        Logger.info("Check in started");
        updateUi(file, true);
    }

    @Override
    public void checkInSuccess(RepoFile file) {
        Logger.info("Check in success");
        updateUi(file, true);
    }

    @Override
    public void checkInFail(RepoFile file, int errorCode) {
        Logger.info("Check in fail");
        updateUi(file, true);
    }

    @Override
    public void newContentUploadStarted(RepoFile file) {
        updateUi(file, false);
    }

    @Override
    public void contentUploadStarted(RepoFile file) {
        updateUi(file, false);
    }

    @Override
    public void newContentUploadSuccess(RepoFile file) {
        onFileContentCreationComplete(file);
    }

    @Override
    public void contentUploadSuccess(RepoFile file) {
        onFileContentCreationComplete(file);
    }

    @Override
    public void newContentUploadFailed(RepoFile file, int errorCode, String responseMessage) {
        // Rebuilds the list through updateUi, then clears the uploading flag and rebuilds once
        // more in onFileContentCreationComplete.
        updateUi(file, true);
        onFileContentCreationComplete(file);
    }

    @Override
    public void contentUploadFailed(RepoFile file, int errorCode, String responseMessage) {
        updateUi(file, true);
        onFileContentCreationComplete(file);
    }

    @Override
    public void newContentUploadProgress(RepoFile file) {
        updateUploadProgress(file);
    }

    @Override
    public void contentUploadProgress(RepoFile file) {
        updateUploadProgress(file);
    }

    /**
     * Shared by both upload progress callbacks; an off-screen row gets no redraw, but the shared
     * list is still updated so the row shows the state when it scrolls back.
     */
    public void updateUploadProgress(RepoFile file) {
        View uploadingView = getItemViewFromListView(file);
        if (uploadingView != null) {
            contentListAdapter.updateUploadProgress(file, uploadingView);
        }
        sharedContentEntityList.updateEntity(file);
        Logger.info("DownloadManagerFragment updateUploadProgress response " + file.getUploadState());
    }

    @Override
    public void updateProgress(RepoFile file) {
        // Check-in progress takes the same row redraw and shared-list update as upload progress,
        // without the log line.
        updateUploadUiProgress(file);
    }


}
