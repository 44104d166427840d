/*
 * Builds the document action menu (save, save as, save as PDF, share, print) and shows it as a
 * popup under the menu icon on tablets or as a bottom sheet elsewhere. showMenu first recomputes
 * the enabled flags from the viewer properties and the editable state. prepareMenu then turns
 * those flags into rows, stores a fresh adapter in menuOptionsAdapter and routes row clicks to
 * onItemClick. onItemClick closes the open container and dispatches by row type, either to the
 * communicator's save-as screen or to performOperation.
 */
package com.beldarix.javacontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.entwrx.tgv.lib.app.TGVApp;
import com.entwrx.tgv.lib.control.TGVUiControl;
import com.beldarix.R;
import net.quaritor.securecontentlibrary.ui.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class MenuUiController extends BaseUIController implements MenuDialogItemClickListener {

    private BottomSheetDialog bottomSheetDialog;

    private PopupWindow popupMenu;

    /**
     * One menu row. Only the enabled flag can change after construction, through
     * updateMenuOptionsState, and the row type rather than its position decides what a click does.
     */
    private class MenuItem {
        private ItemType itemType;
        private int iconId;
        private String label;
        private boolean isEnabled;

        protected MenuItem(ItemType itemType, int iconId, String label, boolean isEnabled) {
            this.itemType = itemType;
            this.iconId = iconId;
            this.label = label;
            this.isEnabled = isEnabled;
        }

        protected int getIconId() {
            return iconId;
        }

        protected ItemType getItemType() {
            return itemType;
        }

        protected String getLabel() {
            return label;
        }

        protected boolean isEnabled() {
            return isEnabled;
        }

        protected void setEnabled(boolean enabled) {
            isEnabled = enabled;
        }
    }

    /**
     * These flags are written by initOptionsState before each show and read by getMenuListValues
     * when rows are built. Changing a flag alone does not affect a menu already on screen.
     */
    private boolean isSaveEnabled;
    private boolean isSaveAsEnabled;
    private boolean isSaveAsPdfEnabled;
    private boolean isShareEnabled;
    private boolean isPrintEnabled;

    private MenuOptionsAdapter menuOptionsAdapter;

    /**
     * Identifies rows independently of position, because positions shift when the optional save-as
     * rows are left out.
     */
    private enum ItemType {
        OPTION_SAVE, OPTION_SAVE_AS, OPTION_SAVE_AS_PDF, OPTION_SHARE, OPTION_PRINT
    }

    public MenuUiController(Context context, TGVApp tgvApp, TGVUiControl control, SecureViewerProperties secureViewerProperties, UIControllerCommunicator communicator) {
        super(context, tgvApp, control, secureViewerProperties, communicator);
    }

    private class MenuOptionsViewHolder {
        ImageView ivItemIcon;
        TextView tvItemName;
        ViewGroup viewDisableState;

        public MenuOptionsViewHolder(View view) {
            ivItemIcon = view.findViewById(R.id.menu_item_icon);
            tvItemName = view.findViewById(R.id.menu_item_text);
            viewDisableState = view.findViewById(R.id.viewDisableState);
        }
    }

    private class MenuOptionsAdapter extends BaseAdapter {
        private Context mContext;
        private MenuOptionsViewHolder holder;
        private List<MenuItem> dataList;

        protected MenuOptionsAdapter(Context context, List<MenuItem> dataList) {
            mContext = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A null view means no recycled row is available, so a new row is inflated and tagged
            // with its holder; otherwise the holder is read back from that tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.swrx_menu_list_item, viewGroup, false);
                holder = new MenuOptionsViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MenuOptionsViewHolder) view.getTag();
            }

            MenuItem item = dataList.get(position);
            if (item != null) {
                holder.ivItemIcon.setImageDrawable(ContextCompat.getDrawable(mContext, item.getIconId()));
                holder.tvItemName.setText(item.getLabel());
                // Both branches set the overlay, so a recycled row never keeps the disabled look
                // of the item it showed before.
                if(item.isEnabled()) {
                    holder.viewDisableState.setVisibility(View.GONE);
                    holder.viewDisableState.setEnabled(true);
                } else {
                    holder.viewDisableState.setVisibility(View.VISIBLE);
                    holder.viewDisableState.setEnabled(false);
                }
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return dataList.get(position).isEnabled();
        }

        @Override
        public MenuItem getItem(int position) {
            return dataList.get(position);
        }

        /**
         * Linear search that returns the first row of the given type, or null when that type was
         * never added, for example OPTION_SAVE_AS when both content-creation properties are off.
         */
        public MenuItem getItem(ItemType itemType) {
            for (MenuItem menuItem :
                    dataList) {
                if (menuItem.getItemType() == itemType)
                    return menuItem;
            }
            return null;
        }
    }

    private MenuItem getMenuItem(Context context, ItemType itemType, int labelId, int iconId, boolean isEnabled) {
        return new MenuItem(itemType, iconId, context.getString(labelId), isEnabled);
    }

    /**
     * Rows are Save, then Save As and Save as PDF only if either content-creation property is set,
     * then Share and Print. That gives 5 or 3 rows, and with 3 rows Share sits at position 1
     * instead of 3.
     */
    private List<MenuItem> getMenuListValues(Context context) {
        ArrayList<MenuItem> menuOptions = new ArrayList<>();
        menuOptions.add(getMenuItem(context, ItemType.OPTION_SAVE, R.string.swrx_menu_save, R.drawable.swx_menu_save, isSaveEnabled));
        if (secureViewerProperties.isEnableContentCreationNew() || secureViewerProperties.isEnableContentCreationEdit()) {
            menuOptions.add(getMenuItem(context, ItemType.OPTION_SAVE_AS, R.string.swrx_menu_save_as, R.drawable.swx_menu_save_as, isSaveAsEnabled));
            menuOptions.add(getMenuItem(context,ItemType.OPTION_SAVE_AS_PDF, R.string.swrx_menu_save_as_pdf, R.drawable.swx_menu_save_as_pdf, isSaveAsPdfEnabled));
        }
        menuOptions.add(getMenuItem(context, ItemType.OPTION_SHARE, R.string.swrx_menu_share, R.drawable.swx_menu_share, isShareEnabled));
        menuOptions.add(getMenuItem(context, ItemType.OPTION_PRINT, R.string.swrx_menu_print, R.drawable.swx_menu_print, isPrintEnabled));
        return menuOptions;
    }

    /**
     * All options start off. Save needs both the edit property and an editable document. The
     * save-as pair is enabled by that combination plus content-creation-new, or by
     * content-creation-edit alone. Example: edit off and creation-edit on leaves Save disabled but
     * Save As and Save as PDF enabled.
     */
    private void initOptionsState(boolean isEditable) {
        isSaveEnabled = false;
        isSaveAsEnabled = false;
        isSaveAsPdfEnabled = false;
        isShareEnabled = false;
        isPrintEnabled = false;
        if(secureViewerProperties.isEnableEdit() && isEditable) {
            isSaveEnabled = true;
            if (secureViewerProperties.isEnableContentCreationNew()) {
                isSaveAsEnabled = true;
                isSaveAsPdfEnabled = true;
            }
        }
        if (secureViewerProperties.isEnableContentCreationEdit()) {
            isSaveAsEnabled = true;
            isSaveAsPdfEnabled = true;
        }
        if (secureViewerProperties.isEnableShare()) {
            isShareEnabled = true;
        }
        if (secureViewerProperties.isEnablePrint()) {
            isPrintEnabled = true;
        }
    }

    /**
     * Each call replaces menuOptionsAdapter, so onItemClick and updateMenuOptionsState act on the
     * menu built last.
     */
    private View prepareMenu(Context context) {
        View menuView = View.inflate(context, SecureWrxUtils.isTablet(context) ? R.layout.swrx_menu_list_tabs : R.layout.swrx_menu_list, null);
        ListView menuListView = menuView.findViewById(R.id.menu_list);
        menuOptionsAdapter = new MenuOptionsAdapter(context, getMenuListValues(context));
        menuListView.setAdapter(menuOptionsAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuUiController.this.onItemClick(position);
            }
        });
        return menuView;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    @Override
    public void onItemClick(int position) {
        // popupMenu is checked first because its dismiss listener resets it to null, whereas
        // bottomSheetDialog keeps its last value.
        if (popupMenu != null) {
            popupMenu.dismiss();
        } else if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        MenuItem item = menuOptionsAdapter.getItem(position);
        switch (item.getItemType()) {
            case OPTION_SAVE:
                // With content-creation-new on, Save opens the save-as screen in its non-PDF mode
                // instead of sending a direct SAVE action. Only the Save as PDF row passes true.
                if (secureViewerProperties.isEnableContentCreationNew()) {
                    communicator.startSaveAsActivityForResult(false);
                } else {
                    performOperation(new Action(UIControlAction.SAVE));
                }
                break;
            case OPTION_SAVE_AS:
                communicator.startSaveAsActivityForResult(false);
                break;
            case OPTION_SAVE_AS_PDF:
                communicator.startSaveAsActivityForResult(true);
                break;
            case OPTION_SHARE:
                performOperation(new Action(UIControlAction.SHARE));
                break;
            case OPTION_PRINT:
                performOperation(new Action(UIControlAction.PRINT));
                break;
        }
    }

    /**
     * The context must be a FragmentActivity, because it is cast to reach the support fragment
     * manager. The sheet is shown at once and returned so showMenu can keep it for dismissal.
     */
    public BottomSheetDialog prepareBottomSheetDialog(Context context) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog();
        bottomSheetDialog.setContentView(prepareMenu(context));
        bottomSheetDialog.show(((FragmentActivity) context).getSupportFragmentManager(), bottomSheetDialog.getTag());
        return bottomSheetDialog;
    }

    public PopupWindow preparePopupMenu(Context context, ImageView view) {
        View popupView = prepareMenu(context);
        PopupWindow popupWindow;
        popupWindow = new PopupWindow(context);
        // Clearing popupMenu on every dismissal, outside taps included, lets the other methods
        // tell whether a popup is still showing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupMenu = null;
            }
        });
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        Rect rect = SecureWrxUtils.locateView(view);
        // Puts the popup's top-left corner at the anchor's left edge, 2 pixels below its bottom.
        // For example, an anchor rect with left 40 and bottom 120 gives position (40, 122).
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, rect.left, rect.bottom + 2);
        return popupWindow;
    }

    /**
     * The flags must be set first because prepareMenu reads them while building rows. isEditable
     * affects only the Save-related flags.
     */
    public void showMenu(ImageView menuIcon, boolean isEditable) {
        initOptionsState(isEditable);
        if(SecureWrxUtils.isTablet(mContext)) {
            popupMenu = preparePopupMenu(mContext, menuIcon);
        } else {
            bottomSheetDialog = prepareBottomSheetDialog(mContext);
        }
    }

    /**
     * Recomputes only the Save flag and only ever switches rows on. If the result is false or no
     * menu has been built, the adapter is left untouched. The save-as rows are looked up only when
     * content-creation-new is set, a case in which getMenuListValues added them.
     */
    public void updateMenuOptionsState(boolean isEditable) {
        isSaveEnabled = false;
        if(secureViewerProperties.isEnableEdit() && isEditable) {
            isSaveEnabled = true;
        }
        if(isSaveEnabled && menuOptionsAdapter != null) {
            menuOptionsAdapter.getItem(ItemType.OPTION_SAVE).setEnabled(isSaveEnabled);
            if(secureViewerProperties.isEnableContentCreationNew()) {
                menuOptionsAdapter.getItem(ItemType.OPTION_SAVE_AS).setEnabled(isSaveEnabled);
                menuOptionsAdapter.getItem(ItemType.OPTION_SAVE_AS_PDF).setEnabled(isSaveEnabled);
            }
            menuOptionsAdapter.notifyDataSetChanged();
        }
    }
}
