/*
 * Lists every favorite group from FavoriteDao with a delete control on each row. Pressing delete
 * opens a confirmation dialog tied to that row's position. Confirming deletes the group, reloads
 * the list from the DAO, and refreshView then switches between the empty-state view and the list
 * background. setBackgroundViews must be called before refreshView, which uses the views it
 * stores.
 */
package net.quaritor.securecontentlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.repository.storage.FavoriteDao;

public class FavoriteGroupEditorAdapter extends BaseAdapter {

  private final Context context;

  private RelativeLayout empRelativeLayout;

  private View parentView;

  private Dialog deleteGroupDialog;

  @Inject
  private FavoriteDao favoriteDao;

  @Inject
  private ApplicationState applicationState;

  @Inject
  private AppSettings appSettings;
  @Inject
  private CacheClearerImpl restartTimerOnDialogTouchCallback;

  private List<FavoriteGroup> collectionList;

  public FavoriteGroupEditorAdapter(Context context) {
    super();
    // The DAO is an injected field, so member injection has to happen before the list is first
    // loaded on the next lines.
    AppBootstrapper.getInstance().getInjector().injectMembers(this);
    this.context = context;
    this.collectionList = favoriteDao.getAllFavoriteTags();

  }

  private void deleteGroup(FavoriteGroup groupSelection) {
    favoriteDao.deleteFavoriteGroup(groupSelection);
  }

  private class DeleteButtonListener implements View.OnClickListener {

    /**
     * The position is fixed when the dialog is built; apply deletes whichever group sits at that
     * index in collectionList at click time.
     */
    private final int pos;

    public DeleteButtonListener(int pos) {
      this.pos = pos;
    }

    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.applyBtn:
          deleteGroupDialog.dismiss();
          // The empty check avoids get on an empty list; after deleting, the list is reloaded from
          // the DAO, not edited in place.
          if (!collectionList.isEmpty()) {
            deleteGroup(collectionList.get(pos));
            refreshView();
          }
          break;
        case R.id.cancelBtn:
          deleteGroupDialog.dismiss();
          break;
      }

    }

  }

  private void showDeleteAlertDialog(final int position) {

    // A new dialog is built on each delete request; deleteGroupDialog refers only to the latest
    // one.
    deleteGroupDialog = new AppCustomDialog(context, restartTimerOnDialogTouchCallback);

    // This reuses the delete-cache dialog setup, and the texts below change its header and body
    // for group deletion.
    DialogUtils.showDeleteCacheDialog(deleteGroupDialog);

    TextView dialogText = (TextView) deleteGroupDialog.findViewById(R.id.dialog_text);
    TextView dialogHeader = (TextView) deleteGroupDialog.findViewById(R.id.dialog_header);
    dialogText.setText(R.string.delete_favorite_group);
    dialogHeader.setText(R.string.delete_group);

    View applyButton = deleteGroupDialog.findViewById(R.id.applyBtn);
    applyButton.setOnClickListener(new DeleteButtonListener(position));

    View cancelButton = deleteGroupDialog.findViewById(R.id.cancelBtn);
    cancelButton.setOnClickListener(new DeleteButtonListener(position));
  }

  @Override
  public int getCount() {
    return collectionList.size();
  }

  @Override
  public long getItemId(int arg0) {
    return 0;
  }

  @Override
  public Object getItem(int arg0) {
    return null;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    // A fresh row is inflated on every call without reusing convertView, and each row's delete
    // control captures its own position.
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View row = inflater.inflate(R.layout.favorite_group_editor, parent, false);

    TextView groupName = (TextView) row.findViewById(R.id.clickable_text_view);

    LinearLayout deleteGroup = (LinearLayout) row.findViewById(R.id.delete_group);

    groupName.setText(collectionList.get(position).getName());

    deleteGroup.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        showDeleteAlertDialog(position);

      }
    });

    return row;

  }

  public void refreshView() {
    this.collectionList = favoriteDao.getAllFavoriteTags();
    // The empty view is hidden first and shown again only when no groups remain, which also turns
    // the background gray; otherwise it is white.
    empRelativeLayout.setVisibility(View.GONE);
    if (collectionList.isEmpty()) {
      empRelativeLayout.setVisibility(View.VISIBLE);
      parentView.setBackgroundResource(R.color.gray_bg_color);
    } else {
      parentView.setBackgroundResource(R.color.white);
    }
    notifyDataSetChanged();
  }

  public void setBackgroundViews(RelativeLayout empRelativeLayout, View parentView) {
    this.empRelativeLayout = empRelativeLayout;
    this.parentView = parentView;
  }

}
