/*
 * Builds and shows a dialog where the user picks file filters, then saves the chosen ones to the
 * FileFilterModule. launchFilterDialog fills allFilterCollection from the module's full filter set
 * and marks the items that were saved before. It hands that same collection to a
 * FilterListAdapter, whose row checkboxes flip each item's selected flag in place. An "All Files"
 * checkbox and the rows stay mutually exclusive through their check listeners. The apply button
 * reads those flags in saveAppliedFilters, stores only the selected items, dismisses the dialog
 * and notifies the OnSubmitListener.
 */
package net.quaritor.securecontentlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.DoneListener;
import net.quaritor.securecontentlibrary.models.SelectableGroup;
import net.quaritor.securecontentlibrary.models.SelectionList;
import net.quaritor.securecontentlibrary.modules.FileFilterModule;

/**
 * <p>Helper class to create and show file filter dialog.</p>
 */
public class FilterDialogHelper implements View.OnClickListener {
    /**
     * Replaced on every launch that is not blocked by an already visible dialog; the apply and
     * cancel paths dismiss whichever instance is current.
     */
    private Dialog filterDialog;
    /**
     * Shared with the adapter, so a row toggle changes these item objects directly and
     * saveAppliedFilters sees the result without any copying.
     */
    private SelectionList allFilterCollection;
    private final FileFilterModule filterModule;
    private final Context context;
    private final DoneListener dialogTouchCallback;
    private FilterListAdapter filterListAdapter;
    /**
     * Set on each launch call and read only after apply, once the new settings are stored.
     */
    private OnSubmitListener onSubmitListener;

    public FilterDialogHelper(final Context context,
                              final FileFilterModule filterModule,
                              final DoneListener dialogTouchCallback) {

        this.context = context;
        this.filterModule = filterModule;
        this.dialogTouchCallback = dialogTouchCallback;
    }

    /**
     * <p>Update filter settings to filter module when the apply button is clicked.
     * After updating filter settings, it dismisses the dialog.</p>
     */
    private void saveAppliedFilters() {
        // Copies only the items flagged as selected into a new SelectionList. Example: with
        // filters A, B and C where only B is checked, the module receives [B].
        final SelectionList filterCollection = new SelectionList();
        final List<SelectableGroup> fileFilters = new ArrayList<>();

        for (final SelectableGroup fileFilterItem : allFilterCollection.getItems()) {
            if (fileFilterItem.isSelected()) {
                fileFilters.add(fileFilterItem);
            }
        }

        filterCollection.setItems(fileFilters);


        // An empty list is what launchFilterDialog reads as "All Files" on the next opening. It is
        // stored whenever the All Files box is checked, because checking it clears every item's
        // flag.
        filterModule.setFilterSettings(filterCollection);

        filterDialog.dismiss();

        // The listener runs after the module holds the new settings, so the parent can read them
        // at once.
        if (null != onSubmitListener) {
            onSubmitListener.onSubmit();
        }

    }

    /**
     * <p>Displays filter dialog by populating list view.</p>
     *
     * @param onSubmitListener Used to inform parent when filter settings are updated.
     */
    public void launchFilterDialog(final OnSubmitListener onSubmitListener) {
        Logger.debug("[FilterDialogHelper][launchFilterDialog] started");
        // Assigned before the visibility check, so a second call while the dialog is open still
        // swaps in the new listener for the dialog that is already showing.
        this.onSubmitListener = onSubmitListener;

        // Prevents stacking a second dialog over a visible one.
        if (null != filterDialog && filterDialog.isShowing()) {
            return;
        }
        filterDialog = new AppCustomDialog(context, dialogTouchCallback);
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.filter_layout);

        final ListView filtersListView = (ListView) filterDialog.findViewById(R.id.filters_listVw);

        final CheckBox allFilesSelectedCheckBox = (CheckBox) filterDialog.findViewById(R.id.all_files_tglbtn);

        final View allFilesOptionView = filterDialog.findViewById(R.id.allFiles_filter);

        final View applyFilterButton = filterDialog.findViewById(R.id.applyBtn);
        applyFilterButton.setOnClickListener(this);

        final View cancelFilterButton = filterDialog.findViewById(R.id.cancelBtn);
        cancelFilterButton.setOnClickListener(this);

        // Rebuilt from the module on every launch rather than reused from an earlier opening.
        allFilterCollection = new SelectionList(filterModule.createFilterSettings());

        final SelectionList selectedFilterItems = filterModule.getFilterSettings();

        // No saved filters means "All Files". Otherwise every item is set explicitly so that it
        // matches the saved list.
        if (selectedFilterItems.getItems().isEmpty()) {
            //To select "All Files" by default if there is no filter option has been previously applied by User
            allFilesSelectedCheckBox.setChecked(true);
        } else {
            allFilesSelectedCheckBox.setChecked(false);

            // Matching uses List.contains, so it depends on how SelectableGroup defines equality.
            for (final SelectableGroup allFilterItem : allFilterCollection.getItems()) {
                // If filter item available in previous selected items then set alredy applied filter options as "ON"
                if (selectedFilterItems.getItems().contains(allFilterItem)) {
                    allFilterItem.setSelected(true);
                } else {
                    allFilterItem.setSelected(false);
                }
            }
        }

        // The adapter gets the All Files checkbox so that checking a row can uncheck it, and
        // unchecking the last row can check it again.
        filterListAdapter = new FilterListAdapter(allFilterCollection, context, allFilesSelectedCheckBox);
        filtersListView.setAdapter(filterListAdapter);

        filtersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Toggling the row's checkbox fires the adapter's check listener, which updates
                // the item and the All Files box.
                final CheckBox filtersCheckBox = (CheckBox) view.findViewById(R.id.isFilterSelected_tglbtn);
                filtersCheckBox.toggle();
            }
        });

        // Tapping anywhere on the All Files row flips its checkbox, which triggers the listener
        // below.
        allFilesOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (allFilesSelectedCheckBox.isChecked()) {
                    allFilesSelectedCheckBox.setChecked(false);
                } else {

                    allFilesSelectedCheckBox.setChecked(true);
                }

            }
        });

        // Only checking matters: it clears every item and redraws the rows. Example: with B
        // checked, tapping All Files deselects B. Unchecking All Files by hand leaves the items
        // unchanged.
        allFilesSelectedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    for (final SelectableGroup allFilterItem : allFilterCollection.getItems()) {
                        allFilterItem.setSelected(false);
                    }
                    filterListAdapter.refreshView();
                }

            }
        });

        // On tablets the window gets a fixed size of 400 by 690 dp, converted to pixels.
        if (UiCommons.isTablet(context)) {
            filterDialog.getWindow().setLayout(UiCommons.dpToPx(context, 400), UiCommons.dpToPx(context, 690));
        }
        filterDialog.show();
    }

    /**
     * <p>Updates filter settings when the apply button is clicked</p>
     * Dismiss dialog, when cancel is clicked
     *
     * @param v view on which clicked.
     */
    public void onClick(final View v) {
        // This handler serves both buttons. Apply saves and dismisses; cancel only dismisses, so
        // item toggles are not stored.
        final int id = v.getId();
        if (id == R.id.applyBtn) {
            saveAppliedFilters();
        } else if (id == R.id.cancelBtn) {
            filterDialog.dismiss();
        }
    }

    public interface OnSubmitListener {
        void onSubmit();
    }
}
