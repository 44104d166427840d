/*
 * Shows a dialog for choosing which favorite groups a file or folder belongs to, and saves that
 * choice. A caller sets the context, content and callbacks, then calls launchFavoriteListing,
 * which loads every group, marks the ones the content is already in, and shows them as check rows.
 * Apply gathers the checked groups into favGroupList. For a folder, or a file already stored, the
 * choice is saved at once. For a file not yet stored, a task first inserts the file and its
 * missing parent folders, and the save happens in its completion callback. A second dialog creates
 * new groups and adds them to the same row list, already checked.
 */
package net.quaritor.securecontentlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.DownloadQueue;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.CheckInListener2;
import net.quaritor.securecontentlibrary.contracts.DoneListener;
import net.quaritor.securecontentlibrary.contracts.FileCompletionListener;
import net.quaritor.securecontentlibrary.managers.FavoriteManager;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.GroupSelection;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.taskgroup.ParallelTaskGroup;
import net.quaritor.securecontentlibrary.tasks.InsertFileAndMissingParentsTask;

/**
 * Responsible for showing favorite dialog
 */
public class FavoriteDialogHelper implements OnClickListener {
  private Context context;
  private ContentEntity contentEntity;
  private Dialog createNewGroupDialog;
  private Dialog favoriteDialog;
  private ListView favoriteListView;
  private ArrayList<GroupSelection> favoriteGroupListItems;
  private List<FavoriteGroup> lastSelectedFavoriteGroups;
  private ArrayList<FavoriteGroup> favGroupList;
  private CheckInListener2 favoriteUpdateCallBack;
  private ToastUtils toastUtils;
  private final FavoriteManager favoriteManager;
  private final FolderDao folderDao;
  private final FileDao fileDao;
  private final TaskGroupManager taskManager;
  private final DownloadQueue fileHierarchyCreationUtils;
  private final AppSettings appSettings;
  private DoneListener dialogTouchCallback;

  /**
   * Runs when the insert task finishes; it reads favGroupList at that moment, so it saves whatever
   * the last Apply put in that field.
   */
  private final FileCompletionListener insertFileAndMissingParentsTaskCallback = new FileCompletionListener() {

    @Override
    public void onCompleted(RepoFile repoFile) {
      Logger.info("[FavoriteDialogHelper][InsertFileAndMissingParentsTaskCallback][onCompleted] callback received");
      favoriteManager.saveFavoriteGroups(repoFile, favGroupList);
      sendFavoriteCallback();
    }
  };

  /**
   * Only collaborators come in here; context, content and callbacks arrive through setters and
   * must be set before launchFavoriteListing is called.
   */
  @Inject
  public FavoriteDialogHelper(FavoriteManager favoriteManager, FolderDao folderDao, FileDao fileDao,
      TaskGroupManager taskManager, DownloadQueue fileHierarchyCreationUtils, AppSettings appSettings,
      ToastUtils toastUtils) {
    this.favoriteManager = favoriteManager;
    this.folderDao = folderDao;
    this.fileDao = fileDao;
    this.taskManager = taskManager;
    this.fileHierarchyCreationUtils = fileHierarchyCreationUtils;
    this.appSettings = appSettings;
    this.toastUtils = toastUtils;
    AppBootstrapper.getInstance().getInjector().injectMembers(this);
  }

  /**
   * keeps in the new selection only the groups that were selected before and reports whether
   * any group was removed by that, i.e. whether a group was newly added
   */
  private boolean isAddedInFavourite(ArrayList<FavoriteGroup> newSelectedGroups, List<FavoriteGroup> oldSelectedGroups) {
    // retainAll uses the groups' equals. Example: new [A, B] with old [A] shrinks to [A], size 2
    // to 1, so the result is true; new [A] with old [A, B] stays [A], so it is false.
    int size = newSelectedGroups.size();
    newSelectedGroups.retainAll(oldSelectedGroups);
    return size != newSelectedGroups.size();
  }

  /**
   * handling click event on apply button
   */
  private void onFavoriteApplyButtonClicked() {
    // This is a field and not a local because the insert-task callback reads it later; it holds
    // only the groups whose rows are checked.
    favGroupList = new ArrayList<FavoriteGroup>();
    for (GroupSelection favoriteGroupListItem : favoriteGroupListItems) {
      GroupSelection groupSelection = favoriteGroupListItem;
      if (groupSelection.isSelected()) {
        favGroupList.add(groupSelection.getGroup());
      }
    }

    if (contentEntity instanceof RepoFile) {
      RepoFile repoFile = (RepoFile) contentEntity;

      // A stored file needs its folder's repository id and its own entity id before its groups can
      // be saved; a file not yet stored takes the async path below.
      if (fileDao.existsByFile(repoFile)) {

        String mappingUri = repoFile.getMappingUri();
        // Example: mapping URI "/docs/a.pdf" gives "/docs", and "/a.pdf" gives "", which is turned
        // into "/" for the root.
        String folderPath = mappingUri.substring(0, mappingUri.lastIndexOf('/'));
        if (folderPath.isEmpty()) {
          folderPath = "/";
        }

        repoFile.setFolderRepositoryId(folderDao.getFolderRepositoryId(folderPath, repoFile.getRepository().getId()));
        repoFile.setEntityId(fileDao.getFileIdByUri(repoFile, repoFile.getUri()));
        favoriteManager.saveFavoriteGroups(repoFile, favGroupList);

        sendFavoriteCallback();
      } else {
        // The save and the dialog's dismissal wait for insertFileAndMissingParentsTaskCallback; if
        // submitting throws, the error is only logged, nothing is saved and the dialog stays open.
        try {
          taskManager.submitTask("INSERT_UPDATE_MISSING_PARENTS_AND_FILE_TASK_GROUP",
              new InsertFileAndMissingParentsTask((RepoFile) contentEntity, insertFileAndMissingParentsTaskCallback,
                  fileHierarchyCreationUtils), ParallelTaskGroup.class);
        } catch (IllegalAccessException ex) {
          Logger.error("[FavoriteDialogHelper][onFavoriteApplyButtonClicked] exception observed ", ex);
        } catch (InstantiationException ex) {
          Logger.error("[FavoriteDialogHelper][onFavoriteApplyButtonClicked] exception observed ", ex);
        }
      }

    } else if (contentEntity instanceof Folder) {

      // Folders need no id lookup here and are saved directly with the checked groups.
      favoriteManager.saveFavoriteGroups(contentEntity, favGroupList);
      sendFavoriteCallback();
    }
  }

  /**
   * handling click event on cancel button
   */
  private void onFavoriteCanceledButtonClicked() {
    favoriteDialog.dismiss();
  }

  /**
   * sending callback on dialog dismiss
   */
  private void sendFavoriteCallback() {
    // isAddedInFavourite trims favGroupList in place, so it runs only after saveFavoriteGroups has
    // used the list; the toast appears only when at least one checked group was not checked
    // before.
    if (favGroupList.size() > 0 && isAddedInFavourite(favGroupList, lastSelectedFavoriteGroups)) {
      toastUtils.showToast(ContentUtils.formatContentName(appSettings, contentEntity.getName()) + " " + context
          .getString(R.string.added_to_favorite));
    }

    // Both listener methods are called after every Apply, whether groups were added, removed or
    // left as they were.
    if (favoriteUpdateCallBack != null) {
      favoriteUpdateCallBack.onFavoriteLabelUpdate();
    }
    if (favoriteUpdateCallBack != null) {
      favoriteUpdateCallBack.onFavoriteGroupRemoved();
    }
    favoriteDialog.dismiss();
  }

  /**
   * setting adapter for favorite list
   */
  private void setFavoriteListAdapter() {
    FavoriteListAdapter adapter = new FavoriteListAdapter(context, favoriteGroupListItems);
    favoriteListView.setAdapter(adapter);
  }

  /**
   * setting item for drop down list
   */
  private void setSelectedItemList() {
    // lastSelectedFavoriteGroups is kept so sendFavoriteCallback can later tell which groups are
    // new; each group is marked by equality with that list.
    favoriteGroupListItems = new ArrayList<GroupSelection>();

    List<FavoriteGroup> groupList = favoriteManager.getAllGroups();
    GroupSelection groupSelection;
    lastSelectedFavoriteGroups = favoriteManager.getSelectedGroups(contentEntity);
    for (FavoriteGroup group : groupList) {
      groupSelection = new GroupSelection();
      groupSelection.setGroup(group);

      if (lastSelectedFavoriteGroups.contains(group)) {
        groupSelection.setSelected(true);
      } else {
        groupSelection.setSelected(false);
      }
      favoriteGroupListItems.add(groupSelection);
    }
  }

  /**
   * displaying popup to added new group
   */
  private void showCreateGroupDialog() {

    // A new dialog is built on each call, and the field points to the latest one; its buttons
    // share ids with the list dialog but get their own listener.
    createNewGroupDialog = new AppCustomDialog(context, dialogTouchCallback);
    createNewGroupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    createNewGroupDialog.setContentView(R.layout.create_tag_layout);

    View applyButton = createNewGroupDialog.findViewById(R.id.applyBtn);
    applyButton.setOnClickListener(new AddFavoriteGroupListener());
    View cancelButton = createNewGroupDialog.findViewById(R.id.cancelBtn);
    cancelButton.setOnClickListener(new AddFavoriteGroupListener());
    createNewGroupDialog.show();

  }

  /**
   * Does nothing when the list dialog was never built or is already hidden.
   */
  public void dismissFavDialog() {
    if (favoriteDialog != null && favoriteDialog.isShowing()) {
      favoriteDialog.dismiss();
    }
  }

  public ContentEntity getContentEntity() {
    return contentEntity;
  }

  /**
   * displaying the favorite list popup
   */
  public void launchFavoriteListing() {
    // The row list must be built before the adapter, which wraps that same list object; the
    // adapter's check changes land in it and Apply reads them.
    setSelectedItemList();
    favoriteDialog = new AppCustomDialog(context, dialogTouchCallback);
    favoriteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    favoriteDialog.setContentView(R.layout.favorite_listing);
    favoriteListView = (ListView) favoriteDialog.findViewById(R.id.favorite_listVw);
    setFavoriteListAdapter();

    View applyButton = favoriteDialog.findViewById(R.id.applyBtn);
    applyButton.setOnClickListener(this);
    View cancelButton = favoriteDialog.findViewById(R.id.cancelBtn);
    cancelButton.setOnClickListener(this);
    View addNewGroup = favoriteDialog.findViewById(R.id.add_new_group);
    addNewGroup.setOnClickListener(this);
    favoriteDialog.show();
    // With no groups at all, the create-group dialog opens on top so the user can make the first
    // one.
    if (favoriteGroupListItems.isEmpty()) {
      showCreateGroupDialog();
    }
  }

  @Override
  public void onClick(View view) {
    // Ids other than these three are ignored.
    switch (view.getId()) {
      case R.id.applyBtn:
        onFavoriteApplyButtonClicked();
        break;
      case R.id.cancelBtn:
        onFavoriteCanceledButtonClicked();
        break;
      case R.id.add_new_group:
        showCreateGroupDialog();
        break;
    }

  }

  public void setContentEntity(ContentEntity contentEntity) {
    this.contentEntity = contentEntity;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setDialogTouchCallback(DoneListener dialogTouchCallback) {
    this.dialogTouchCallback = dialogTouchCallback;
  }

  public void setFavoriteUpdateControllerCallBack(CheckInListener2 favoriteUpdateCallBack) {
    this.favoriteUpdateCallBack = favoriteUpdateCallBack;

  }

  /**
   * implementing {@link OnClickListener}
   */
  private class AddFavoriteGroupListener implements OnClickListener {

    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.applyBtn:
          onAddFavoriteApplyButtonClicked();
          break;
        case R.id.cancelBtn:
          createNewGroupDialog.dismiss();
          // The group list is queried again; if there are still no groups, the now-empty list
          // dialog is closed too.
          if (favoriteManager.getAllGroups().isEmpty()) {
            favoriteDialog.dismiss();
          }
          break;
      }
    }

    /**
     * The name is trimmed and must be non-empty and differ, ignoring case, from every row already
     * shown. The new group is stored through createGroup and added as a checked row. The content
     * joins it only when Apply is pressed on the list dialog, and the adapter is rebuilt so the
     * new row shows.
     */
    private void onAddFavoriteApplyButtonClicked() {

      EditText groupNameEdtTxt = (EditText) createNewGroupDialog.findViewById(R.id.groupName);
      ToastUtils toast = new ToastUtils(context);
      String groupName = groupNameEdtTxt.getText().toString().trim();

      if (groupName.length() == 0) {
        toast.showToast(context.getResources().getString(R.string.enter_group_name));
        return;
      }

      for (GroupSelection groupSelection : favoriteGroupListItems) {
        if (groupSelection.getGroup().getName().equalsIgnoreCase(groupName)) {
          toast.showToast(context.getString(R.string.duplicate_group));
          return;
        }
      }
      int groupId = favoriteManager.createGroup(groupName);
      GroupSelection groupSelection = new GroupSelection();
      FavoriteGroup group = new FavoriteGroup();
      group.setName(groupName);
      group.setGroupId(groupId);
      groupSelection.setSelected(true);
      groupSelection.setGroup(group);
      favoriteGroupListItems.add(groupSelection);
      createNewGroupDialog.dismiss();

      setFavoriteListAdapter();

    }
  }
}
