package net.quaritor.securecontentlibrary.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import app.remote.model.Repository;
import app.ui.binding.ContentLibraryRowFileBinding;
import app.ui.binding.FileMenuIconBinding;
import app.ui.binding.IconWithSashBinding;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.contracts.AnimationEndListener;
import net.quaritor.securecontentlibrary.contracts.FileMenuListener;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.FileDownloadInfo;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.ListItem;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

/**
 * Rows of the content list (folders and files of a folder, mandatory files, favorites) and of
 * the transfers list. Each row shows the content's icon with its badges (downloaded, checked
 * out, new version), its name, date and size, the favorite, mandatory and edited marks, and the
 * progress of a running download or upload with a control to cancel it.
 * <p>
 * The menu button of a row opens the row's file menu under it, with the actions the content
 * allows; one row menu is open at a time. Every action goes to the {@link FileMenuListener}.
 * <p>
 * The transfer callbacks take the row view the caller found on screen; a null view (row not on
 * screen) redraws the list instead. File state is read from the shared content list first, as
 * that copy carries the live download and upload state.
 */
public class ContentListAdapter extends BaseAdapter {

    /**
     * Duration of the fade of a finished row in the transfers list.
     */
    private static final long ROW_REMOVE_ANIMATION_MS = 300;

    private final Context context;
    private final LayoutInflater inflater;
    private final FileStateChecker downloadUtils;
    private final ApplicationState applicationState;
    private final SharedContentEntityList sharedContentEntityList;
    private final AppSettings appSettings;
    private final RepositoryDao repositoryDao;
    /**
     * True for the listing of folder contents, false for the transfers list, whose rows show
     * repository and folder of each file instead of its date.
     */
    private final boolean isFolderListing;
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private final List<AnimationEndListener> animationEndListeners = new ArrayList<>();

    private DownloadManager downloadManager;
    private boolean insideDownloadsManager;
    private FileMenuListener fileMenuListener;
    /**
     * Every entity given to the adapter, and the ones shown after the repository filter.
     */
    private List<ContentEntity> allContentEntities = new ArrayList<>();
    private List<ContentEntity> contentEntityList = new ArrayList<>();
    private ListItem repoFilter;
    /**
     * Position of the row whose file menu is open, -1 when none is.
     */
    private int openMenuPosition = -1;

    public ContentListAdapter(Context context, FileStateChecker downloadUtils, ApplicationState applicationState,
                              SharedContentEntityList sharedContentEntityList, AppSettings appSettings,
                              RepositoryDao repositoryDao, boolean isFolderListing) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.downloadUtils = downloadUtils;
        this.applicationState = applicationState;
        this.sharedContentEntityList = sharedContentEntityList;
        this.appSettings = appSettings;
        this.repositoryDao = repositoryDao;
        this.isFolderListing = isFolderListing;
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * Inside the downloads manager the download action is not offered, and rows of finished
     * downloads fade out before the listeners registered with registerAnimationCallBack are
     * told.
     */
    public void setInsideDownloadsManager(boolean insideDownloadsManager) {
        this.insideDownloadsManager = insideDownloadsManager;
    }

    public void setFileMenuListener(FileMenuListener fileMenuListener) {
        this.fileMenuListener = fileMenuListener;
    }

    /**
     * Shows the given entities, through the repository filter if one is applied. Any open row
     * menu is closed.
     */
    public void setContentEntityList(List<ContentEntity> contentEntities) {
        allContentEntities = contentEntities != null ? contentEntities : new ArrayList<ContentEntity>();
        openMenuPosition = -1;
        filterEntities();
    }

    /**
     * The live list of the rows shown: positions in it are adapter positions, and callers may
     * replace entries in it before notifyDataSetChanged.
     */
    public List<ContentEntity> getContentEntityList() {
        return contentEntityList;
    }

    @Override
    public int getCount() {
        return contentEntityList.size();
    }

    @Override
    public ContentEntity getItem(int position) {
        return contentEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows only the content of the repository the filter item stands for. The "All" item (no
     * repository type) and null show everything; the collated item stands for every collated
     * repository.
     */
    public void applyRepoFilter(ListItem filterItem) {
        repoFilter = filterItem;
        openMenuPosition = -1;
        filterEntities();
        notifyDataSetChanged();
    }

    public void resetFilter() {
        repoFilter = null;
        openMenuPosition = -1;
        filterEntities();
        notifyDataSetChanged();
    }

    /**
     * Closes the open row menu, if any.
     */
    public void resetOpenMenu() {
        if (openMenuPosition != -1) {
            int closedPosition = openMenuPosition;
            openMenuPosition = -1;
            notifyDataSetChanged();
            if (fileMenuListener != null) {
                fileMenuListener.fileMenuClosed(closedPosition);
            }
        }
    }

    /**
     * Replaces the entry of the same content with the given file, in the shown and in the full
     * list. The rows are not redrawn.
     */
    public void updateContentEntity(RepoFile repoFile) {
        replaceEntity(contentEntityList, repoFile);
        if (allContentEntities != contentEntityList) {
            replaceEntity(allContentEntities, repoFile);
        }
    }

    public void registerAnimationCallBack(AnimationEndListener listener) {
        if (!animationEndListeners.contains(listener)) {
            animationEndListeners.add(listener);
        }
    }

    public void unRegisterAnimationCallBack(AnimationEndListener listener) {
        animationEndListeners.remove(listener);
    }

    public void onDownloadStarted(View rowView, RepoFile repoFile) {
        updateContentEntity(repoFile);
        RowHolder holder = getHolder(rowView);
        if (holder == null) {
            notifyDataSetChanged();
            return;
        }
        showTransferProgress(holder, repoFile, true, repoFile.getDownloadProgress());
        hideMenuIfOpenFor(holder);
    }

    public void updateDownloadProgress(int progress, View rowView, RepoFile repoFile) {
        RowHolder holder = getHolder(rowView);
        if (holder == null) {
            return;
        }
        showTransferProgress(holder, repoFile, true, progress);
    }

    public void onDownloadCompleted(View rowView, RepoFile repoFile) {
        updateContentEntity(repoFile);
        RowHolder holder = getHolder(rowView);
        if (holder == null) {
            notifyDataSetChanged();
            return;
        }
        if (insideDownloadsManager) {
            removeRowWithAnimation(holder);
        } else {
            bindRow(holder, holder.position);
        }
    }

    public void onDownloadFailed(View rowView, RepoFile repoFile) {
        resetRow(rowView, repoFile);
    }

    public void onDownloadCancelled(View rowView, RepoFile repoFile) {
        resetRow(rowView, repoFile);
    }

    /**
     * The upload state is in the entity; the list is redrawn with it.
     */
    public void onUploadStarted(ContentEntity contentEntity) {
        if (contentEntity instanceof RepoFile) {
            updateContentEntity((RepoFile) contentEntity);
        }
        notifyDataSetChanged();
    }

    /**
     * Upload progress is carried in the file's retry count, as the upload managers report it.
     */
    public void updateUploadProgress(RepoFile repoFile, View rowView) {
        RowHolder holder = getHolder(rowView);
        if (holder == null) {
            return;
        }
        showTransferProgress(holder, repoFile, false, repoFile.getDownloadRetries());
    }

    public void onUploadCompleted(View rowView, RepoFile repoFile) {
        resetRow(rowView, repoFile);
    }

    public void onUploadCancelled(View rowView, RepoFile repoFile) {
        resetRow(rowView, repoFile);
    }

    public void onCheckInFailed(View rowView, RepoFile repoFile) {
        resetRow(rowView, repoFile);
    }

    /**
     * A check-in is queued: the row shows the pending check-in until it starts.
     */
    public void onCheckInProcessStarted(RepoFile repoFile) {
        updateContentEntity(repoFile);
        notifyDataSetChanged();
    }

    public void onCheckInStarted(RepoFile repoFile) {
        updateContentEntity(repoFile);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        RowHolder holder = getHolder(convertView);
        if (holder == null) {
            ContentLibraryRowFileBinding binding = ContentLibraryRowFileBinding.inflate(inflater, parent, false);
            IconWithSashBinding iconBinding = IconWithSashBinding.bind(binding.getRoot().findViewById(R.id.row_icon));
            holder = new RowHolder(binding, iconBinding);
            binding.getRoot().setTag(holder);
        }
        holder.listView = parent instanceof AbsListView ? (AbsListView) parent : null;
        bindRow(holder, position);
        return holder.binding.getRoot();
    }

    private void bindRow(final RowHolder holder, final int position) {
        if (position < 0 || position >= contentEntityList.size()) {
            return;
        }
        holder.position = position;
        ContentEntity entity = contentEntityList.get(position);
        if (entity instanceof RepoFile) {
            entity = getLiveFile((RepoFile) entity);
        }
        holder.entity = entity;
        final ContentLibraryRowFileBinding binding = holder.binding;
        binding.getRoot().setAlpha(1f);

        binding.repoIcon.setVisibility(View.GONE);
        Repository repository = entity.getRepository();
        // The repository icon tells rows apart where they come from several repositories.
        if (repository != null && (!isFolderListing || applicationState.getMode() != ApplicationState.ApplicationStateMode.MyLibrary)) {
            binding.repoIcon.setImageResource(repository.getServiceDelegate().getSecondaryIconRes(true));
            binding.repoIcon.setVisibility(View.VISIBLE);
        }

        binding.favAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOpenMenu();
                if (fileMenuListener != null) {
                    fileMenuListener.markAsFavorite(holder.entity);
                }
            }
        });
        binding.fileMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(holder);
            }
        });

        if (entity instanceof RepoFile) {
            bindFile(holder, (RepoFile) entity);
        } else {
            bindFolder(holder, entity);
        }

        if (openMenuPosition == position) {
            showMenu(holder);
        } else {
            hideMenu(holder);
        }
    }

    private void bindFolder(RowHolder holder, ContentEntity folder) {
        ContentLibraryRowFileBinding binding = holder.binding;
        IconWithSashBinding icon = holder.iconBinding;
        binding.fileName.setText(folder.getName());
        binding.fileDescription.setText(dateFormat.format(folder.getModifiedDate()));
        binding.contentListSize.setText("");
        binding.contentListSize.setVisibility(View.GONE);
        binding.contentListUnread.setVisibility(View.GONE);
        icon.cmFileIcon.setImageResource(R.drawable.folder_icon);
        icon.cmNotification.setVisibility(View.GONE);
        icon.cmNotificationText.setVisibility(View.GONE);
        icon.fileCheckedOutState.setVisibility(View.GONE);
        icon.fileVersion.setVisibility(View.INVISIBLE);
        icon.progressSpinner.setVisibility(View.GONE);
        binding.favFolderIcon.setVisibility(folder.isFavorite() ? View.VISIBLE : View.GONE);
        binding.favFileIcon.setVisibility(View.GONE);
        binding.editIcon.setVisibility(View.GONE);
        binding.mandatoryFileFolderIcon.setVisibility(
                applicationState.getMode() == ApplicationState.ApplicationStateMode.MandatoryFiles ? View.VISIBLE : View.GONE);
        hideTransferProgress(holder);
    }

    private void bindFile(RowHolder holder, RepoFile file) {
        ContentLibraryRowFileBinding binding = holder.binding;
        IconWithSashBinding icon = holder.iconBinding;
        binding.fileName.setText(ContentUtils.getDisplayName(appSettings, file.getName()));
        if (isFolderListing) {
            binding.fileDescription.setText(file.isPendingMandatory() ? "" : dateFormat.format(file.getModifiedDate()));
        } else {
            // Transfers come from any repository and folder, so the row names both.
            String parentPath = file.getFullPath2();
            parentPath = parentPath == null ? "" : parentPath.substring(0, parentPath.lastIndexOf("/") + 1);
            String repositoryTitle = file.getRepository() != null ? AppUtils.getStatusText(context, file.getRepository()) : "";
            binding.fileDescription.setText(repositoryTitle + " " + parentPath);
        }
        Long size = file.getSize2();
        binding.contentListSize.setVisibility(View.VISIBLE);
        binding.contentListSize.setText(file.isPendingMandatory() || size == null ? "" : AppUtils.formatFileSize(size));

        icon.cmFileIcon.setImageResource(ContentUtils.getIconForExtension(AppUtils.getFileExtension(file.getName())));
        boolean downloaded = downloadUtils.isFileDownloaded(file);
        // A mandatory file pushed to the device but not downloaded yet is marked as such.
        if (file.isMandatory() && !downloaded) {
            binding.contentListUnread.setText(R.string.file_not_downloaded);
            binding.contentListUnread.setVisibility(View.VISIBLE);
        } else {
            binding.contentListUnread.setVisibility(View.GONE);
        }
        bindBadges(icon, file, downloaded);

        binding.favFileIcon.setVisibility(file.isFavorite() ? View.VISIBLE : View.GONE);
        binding.favFolderIcon.setVisibility(View.GONE);
        binding.editIcon.setVisibility(file.isEdited() ? View.VISIBLE : View.GONE);
        binding.mandatoryFileFolderIcon.setVisibility(file.isMandatory() ? View.VISIBLE : View.GONE);

        FileDownloadInfo downloadInfo = downloadManager != null ? downloadManager.findDownloadInfo(file) : null;
        if (file.isSyncPending()) {
            showTransferProgress(holder, file, false, file.getDownloadRetries());
        } else if (file.isUploadRunning()
                || (downloadInfo != null && downloadInfo.getStatus() == DownloadStatus.DOWNLOADING)) {
            showTransferProgress(holder, file, true, downloadInfo != null ? downloadInfo.getProgress() : file.getDownloadProgress());
        } else {
            hideTransferProgress(holder);
            // A queued download waits for its turn with a spinner on the icon.
            if (downloadInfo != null && downloadInfo.getStatus() == DownloadStatus.QUEUED) {
                icon.progressSpinner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Downloaded badge, or the checked-out badge for a file with a local checkout (the other-user
     * badge when this user has not checked it out), and the new-version badge for a downloaded
     * file that is no longer in sync and not checked out.
     */
    private void bindBadges(IconWithSashBinding icon, RepoFile file, boolean downloaded) {
        icon.progressSpinner.setVisibility(View.GONE);
        icon.cmNotificationText.setVisibility(View.GONE);
        if (file.getLocalPath() != null && file.getRepository() != null
                && !TextUtils.isEmpty(file.getRepository().getUsername())) {
            icon.cmNotification.setVisibility(View.GONE);
            icon.fileCheckedOutState.setVisibility(View.VISIBLE);
            icon.fileCheckedOutState.setImageResource(file.isCheckedOut()
                    ? R.drawable.checkout2_badge : R.drawable.checkout_other_user_badge);
        } else {
            icon.fileCheckedOutState.setVisibility(View.GONE);
            icon.cmNotification.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        }
        icon.fileVersion.setVisibility(downloaded && !file.isSynced() && !file.isCheckedOut() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the progress bar, status text and cancel control of a running transfer. Downloads
     * and uploads have their own color. Mandatory files downloading in the background cannot be
     * cancelled from the row.
     */
    private void showTransferProgress(final RowHolder holder, final RepoFile file, final boolean isDownload, int progress) {
        ContentLibraryRowFileBinding binding = holder.binding;
        binding.contentListStatus.setVisibility(View.VISIBLE);
        binding.progress.setVisibility(View.VISIBLE);
        binding.progressText.setVisibility(View.VISIBLE);
        binding.progress.setIndeterminate(false);
        binding.progress.setProgress(progress);
        holder.iconBinding.progressSpinner.setVisibility(View.GONE);
        int statusText;
        if (isDownload) {
            statusText = R.string.downloading_file;
        } else if (file.isSyncPending()) {
            statusText = R.string.check_in_file_progress;
        } else {
            statusText = R.string.uploading_file;
        }
        String text = context.getString(statusText);
        if (appSettings.isFeatureEnabled("HAI-9999")) {
            text = text + " " + progress + "%";
        }
        binding.progressText.setText(text);
        int progressColor = context.getResources().getColor(isDownload ? R.color.light_green : R.color.upload_progress_color);
        ColorStateList progressTint = new ColorStateList(new int[][]{new int[]{}}, new int[]{progressColor});
        binding.progress.setProgressTintList(progressTint);
        binding.progressText.setTextColor(progressColor);

        if (file.isMandatory() && !file.isDownloadingPriority() && !file.isSyncPending()) {
            binding.progressBarView.setVisibility(View.INVISIBLE);
            binding.progressBarView.setOnClickListener(null);
        } else {
            binding.progressBarView.setVisibility(View.VISIBLE);
            binding.progressBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelTransfer(file, isDownload);
                }
            });
        }
    }

    private void hideTransferProgress(RowHolder holder) {
        ContentLibraryRowFileBinding binding = holder.binding;
        binding.contentListStatus.setVisibility(View.GONE);
        binding.progress.setVisibility(View.GONE);
        binding.progress.setProgress(0);
        binding.progressText.setVisibility(View.GONE);
        binding.progressBarView.setVisibility(View.GONE);
        binding.progressBarView.setOnClickListener(null);
    }

    private void cancelTransfer(RepoFile file, boolean isDownload) {
        if (fileMenuListener == null) {
            return;
        }
        if (isDownload) {
            fileMenuListener.cancelDownload(file);
        } else if (file.isSyncPending()) {
            // A pending sync may be queued for check-in or uploading, so both are cancelled.
            fileMenuListener.cancelCheckIn(file);
            fileMenuListener.cancelUploadFile(file);
        } else {
            fileMenuListener.cancelUploadFile(file);
        }
    }

    private void toggleMenu(RowHolder holder) {
        if (openMenuPosition == holder.position) {
            resetOpenMenu();
            return;
        }
        openMenuPosition = holder.position;
        notifyDataSetChanged();
        if (fileMenuListener != null) {
            // The list reports rows by their place among all list rows, headers included.
            int listPosition = holder.listView != null
                    ? holder.listView.getPositionForView(holder.binding.getRoot()) : holder.position;
            fileMenuListener.fileMenuOpened(listPosition);
        }
    }

    private void hideMenuIfOpenFor(RowHolder holder) {
        if (openMenuPosition == holder.position) {
            openMenuPosition = -1;
            hideMenu(holder);
        }
    }

    private void hideMenu(RowHolder holder) {
        holder.binding.upArrow.setVisibility(View.GONE);
        if (holder.menuBinding != null) {
            holder.menuBinding.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the menu into the row the first time and shows the actions the content allows.
     */
    private void showMenu(final RowHolder holder) {
        if (holder.menuBinding == null) {
            holder.menuBinding = FileMenuIconBinding.inflate(inflater, holder.binding.getRoot(), false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.contentListRow);
            holder.binding.getRoot().addView(holder.menuBinding.getRoot(), params);
        }
        holder.binding.upArrow.setVisibility(View.VISIBLE);
        FileMenuIconBinding menu = holder.menuBinding;
        menu.getRoot().setVisibility(View.VISIBLE);
        View[] actions = {menu.openLayout, menu.downloadLayout, menu.detailLayout, menu.checkOutLayout,
                menu.checkInLayout, menu.discardLayout, menu.uploadLayout, menu.renameLayout,
                menu.favoriteLayout, menu.deleteLayout};
        for (View action : actions) {
            action.setVisibility(View.GONE);
            action.setOnClickListener(null);
            setActionEnabled(action, true);
        }
        ContentEntity entity = holder.entity;
        boolean isMyFiles = entity.getRepository() != null && entity.getRepository().getType() == RepositoryType.MY_FILES;
        if (entity instanceof RepoFile) {
            bindFileMenu(holder, (RepoFile) entity, isMyFiles);
        } else if (entity instanceof Folder) {
            final Folder folder = (Folder) entity;
            showAction(menu.openLayout, new Runnable() {
                @Override
                public void run() {
                    fileMenuListener.openFolder(folder);
                }
            });
            if (isMyFiles) {
                showAction(menu.renameLayout, new Runnable() {
                    @Override
                    public void run() {
                        fileMenuListener.renameFileOrFolder(folder);
                    }
                });
                showAction(menu.deleteLayout, new Runnable() {
                    @Override
                    public void run() {
                        fileMenuListener.deleteFolder(folder);
                    }
                });
            }
        }
        final ContentEntity favoriteEntity = entity;
        showAction(menu.favoriteLayout, new Runnable() {
            @Override
            public void run() {
                fileMenuListener.markAsFavorite(favoriteEntity);
            }
        });
    }

    /**
     * Open or download, details, the check-out actions for SharePoint repositories that take new
     * versions (whether the file type can be checked in is decided by the check-in), upload of an edited copy for the other repositories with versioning, rename in
     * My Files, and delete of the local copy (disabled for mandatory files).
     */
    private void bindFileMenu(final RowHolder holder, final RepoFile file, boolean isMyFiles) {
        FileMenuIconBinding menu = holder.menuBinding;
        final View rowView = holder.binding.getRoot();
        // A file of My Files exists only on the device.
        boolean downloaded = isMyFiles || downloadUtils.isFileDownloaded(file);
        boolean transferRunning = file.isUploadRunning() || file.isSyncPending();
        if (downloaded && !transferRunning) {
            showAction(menu.openLayout, new Runnable() {
                @Override
                public void run() {
                    fileMenuListener.openFile(file, rowView);
                }
            });
        } else if (!downloaded && !transferRunning && !insideDownloadsManager) {
            showAction(menu.downloadLayout, new Runnable() {
                @Override
                public void run() {
                    fileMenuListener.downloadFile(file, rowView);
                }
            });
        }
        showAction(menu.detailLayout, new Runnable() {
            @Override
            public void run() {
                fileMenuListener.openFileDetails(file);
            }
        });

        Repository repository = file.getRepository();
        // New versions go back to the server only for a signed-in user of a repository that
        // allows uploads.
        boolean hasVersioning = repository != null && !TextUtils.isEmpty(repository.getUsername())
                && repository.getRestrictions() != null && repository.getRestrictions().isAllowFileUpload();
        boolean isSharePoint = repository != null && (repository.getType() == RepositoryType.SHAREPOINT_ON_PREMISE
                || repository.getType() == RepositoryType.SHAREPOINT_ON_LINE);
        if (hasVersioning && isSharePoint) {
            if (file.isCheckedOut()) {
                showAction(menu.checkInLayout, new Runnable() {
                    @Override
                    public void run() {
                        fileMenuListener.checkInFile(file);
                    }
                });
                showAction(menu.discardLayout, new Runnable() {
                    @Override
                    public void run() {
                        fileMenuListener.discardCheckOut(file);
                    }
                });
                setActionEnabled(menu.checkInLayout, downloaded && !transferRunning);
                setActionEnabled(menu.discardLayout, !transferRunning);
            } else if (downloaded) {
                showAction(menu.checkOutLayout, new Runnable() {
                    @Override
                    public void run() {
                        fileMenuListener.checkOutFile(file);
                    }
                });
            }
        } else if (hasVersioning && !isSharePoint && file.isEdited()) {
            showAction(menu.uploadLayout, new Runnable() {
                @Override
                public void run() {
                    fileMenuListener.uploadFile(file);
                }
            });
            setActionEnabled(menu.uploadLayout, !transferRunning);
        }
        if (isMyFiles) {
            showAction(menu.renameLayout, new Runnable() {
                @Override
                public void run() {
                    fileMenuListener.renameFileOrFolder(file);
                }
            });
        }
        if (downloaded) {
            showAction(menu.deleteLayout, new Runnable() {
                @Override
                public void run() {
                    fileMenuListener.deleteFile(file);
                }
            });
            setActionEnabled(menu.deleteLayout, !file.isMandatory() && !transferRunning);
        }
    }

    /**
     * Shows a menu action; a click closes the menu, then runs the action.
     */
    private void showAction(View actionView, final Runnable action) {
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOpenMenu();
                if (fileMenuListener != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Redraws the row of a transfer that ended; a row not on screen redraws the list.
     */
    private void resetRow(View rowView, RepoFile repoFile) {
        updateContentEntity(repoFile);
        RowHolder holder = getHolder(rowView);
        if (holder == null) {
            notifyDataSetChanged();
            return;
        }
        hideTransferProgress(holder);
        bindRow(holder, holder.position);
    }

    /**
     * Fades the row out; when done the listeners are told, and they rebuild the transfers list.
     */
    private void removeRowWithAnimation(RowHolder holder) {
        hideTransferProgress(holder);
        holder.binding.getRoot().animate()
                .alpha(0f)
                .setDuration(ROW_REMOVE_ANIMATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        for (AnimationEndListener listener : new ArrayList<>(animationEndListeners)) {
                            listener.onAnimationEnd();
                        }
                    }
                });
    }

    /**
     * The copy in the shared content list carries the live transfer state; without one the
     * list's own entry is used.
     */
    private RepoFile getLiveFile(RepoFile file) {
        RepoFile sharedFile = sharedContentEntityList.getSharedContent(file, appSettings);
        return sharedFile != null ? sharedFile : file;
    }

    private void filterEntities() {
        if (repoFilter == null || repoFilter.getSourceType() == null
                || repoFilter.getSourceType() == RepositoryType.NOT_RECOGNIZED) {
            contentEntityList = allContentEntities;
            return;
        }
        List<String> repositoryIds = new ArrayList<>();
        if (repoFilter.getSourceType() == RepositoryType.COLLATED_DATA) {
            for (Repository collated : repositoryDao.fetchCollatedRepositoryList()) {
                repositoryIds.add(collated.getRepositoryId());
            }
        } else if (repoFilter.getRepository() != null) {
            repositoryIds.add(repoFilter.getRepository().getRepositoryId());
        }
        List<ContentEntity> filtered = new ArrayList<>();
        for (ContentEntity entity : allContentEntities) {
            Repository repository = entity.getRepository();
            if (repository != null && repositoryIds.contains(repository.getRepositoryId())) {
                filtered.add(entity);
            }
        }
        Logger.debug("[ContentListAdapter][filterEntities] " + filtered.size() + " of " + allContentEntities.size());
        contentEntityList = filtered;
    }

    private static void replaceEntity(List<ContentEntity> entities, RepoFile repoFile) {
        int index = entities.indexOf(repoFile);
        if (index != -1) {
            entities.set(index, repoFile);
        }
    }

    /**
     * A disabled action stays in the menu, dimmed and not clickable.
     */
    private static void setActionEnabled(View actionView, boolean enabled) {
        actionView.setEnabled(enabled);
        actionView.setAlpha(enabled ? 1f : 0.4f);
    }

    private static RowHolder getHolder(View rowView) {
        if (rowView != null && rowView.getTag() instanceof RowHolder) {
            return (RowHolder) rowView.getTag();
        }
        return null;
    }

    /**
     * Views of one row; the file menu is inflated the first time it opens in the row.
     */
    private static class RowHolder {
        final ContentLibraryRowFileBinding binding;
        final IconWithSashBinding iconBinding;
        FileMenuIconBinding menuBinding;
        AbsListView listView;
        ContentEntity entity;
        int position = -1;

        RowHolder(ContentLibraryRowFileBinding binding, IconWithSashBinding iconBinding) {
            this.binding = binding;
            this.iconBinding = iconBinding;
        }
    }
}
