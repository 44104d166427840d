/*
 * Shows a dialog for choosing the sort field and direction, writing each choice straight into the
 * shared SortModule while the dialog is open. launchSortDialogHelper first saves the module's
 * current type and direction so that a cancel can restore them, while apply keeps the changes and
 * notifies the submit listener. After each pick the field list is rebuilt through SortListAdapter,
 * so the highlight follows the module's sort type.
 */
package net.quaritor.securecontentlibrary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.modules.SortModule;

/**
 * Helper class for the sort dialog
 */
public class SortDialogHelper implements View.OnClickListener {
    private final Context context;
    private final SortModule sortModule;
    private final CacheClearerImpl restartTimerOnDialogTouchCallback;
    /**
     * Values the module held when the dialog opened; written back on cancel.
     */
    private String savedSortType;
    private boolean savedAscending;
    /**
     * May be null, in which case apply only dismisses the dialog.
     */
    private SortDialogHelper.OnSubmitListener onSubmitListener;
    private Dialog sortDialog;
    private TextView ascendingOrder;
    private TextView descendingOrder;
    private ListView sortListView;
    private ImageView ascendingCheck;
    private ImageView descendingCheck;

    @Inject
    public SortDialogHelper(Context context, SortModule sortModule, final CacheClearerImpl restartTimerOnDialogTouchCallback) {
        this.context = context;
        this.sortModule = sortModule;
        this.restartTimerOnDialogTouchCallback = restartTimerOnDialogTouchCallback;
    }

    /**
     * The chosen label is itself stored as the sort type, so a row shows as selected only when the
     * module's sort type equals one of these five resource strings.
     */
    private List<String> getFixedSortByTypes() {
        List<String> sortByTypes = new ArrayList<String>();
        sortByTypes.add(context.getString(R.string.sort_by_name));
        sortByTypes.add(context.getString(R.string.sort_by_modified_date));
        sortByTypes.add(context.getString(R.string.sort_created_date));
        sortByTypes.add(context.getString(R.string.sort_by_size));
        sortByTypes.add(context.getString(R.string.sort_by_type));
        return sortByTypes;
    }

    /**
     * Dismisses before notifying, so the listener runs with the dialog closed and the module
     * already holding the new choice.
     */
    private void onSortApplyButtonClicked() {
        sortDialog.dismiss();
        if (onSubmitListener != null) {
            onSubmitListener.onSubmit();
        }
    }

    /**
     * A new adapter is built on each call, which redraws every row against the module's current
     * sort type and removes the highlight from the row picked earlier.
     */
    private void setAdapter() {
        List<String> values = getFixedSortByTypes();
        SortListAdapter sortListAdapter = new SortListAdapter(context, values, sortModule);
        sortListView.setAdapter(sortListAdapter);
    }

    /**
     * Marks ascending green with its check shown and resets descending to the list text color;
     * setDescendingViewVisibility is the mirror image.
     */
    private void setAscendingViewVisibility() {
        ascendingOrder.setTextColor(context.getResources().getColor(R.color.dark_green));
        ascendingCheck.setVisibility(View.VISIBLE);

        descendingOrder.setTextColor(context.getResources().getColor(R.color.content_list_filename));
        descendingCheck.setVisibility(View.INVISIBLE);
    }

    private void setDescendingViewVisibility() {
        descendingOrder.setTextColor(context.getResources().getColor(R.color.dark_green));
        descendingCheck.setVisibility(View.VISIBLE);

        ascendingOrder.setTextColor(context.getResources().getColor(R.color.content_list_filename));
        ascendingCheck.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the sort option for repositories
     *
     * @param onSubmitListener : listener notified when the sort is applied
     * @param activity         : activity the dialog is shown in
     */
    public void launchSortDialogHelper(SortDialogHelper.OnSubmitListener onSubmitListener, Activity activity) {
        this.onSubmitListener = onSubmitListener;
        // Snapshot is taken before any UI change, so cancelling can undo every selection made in
        // the dialog.
        savedSortType = sortModule.getSortType();
        savedAscending = sortModule.isAscending();

        sortDialog = new AppCustomDialog(activity, restartTimerOnDialogTouchCallback);
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.setContentView(R.layout.sort_dialog_box);

        sortListView = (ListView) sortDialog.findViewById(R.id.sort_listView);

        setAdapter();

        sortDialog.findViewById(R.id.applyBtn).setOnClickListener(this);
        sortDialog.findViewById(R.id.cancelBtn).setOnClickListener(this);

        ascendingOrder = (TextView) sortDialog.findViewById(R.id.text_ascending);
        descendingOrder = (TextView) sortDialog.findViewById(R.id.text_descending);
        ascendingCheck = (ImageView) sortDialog.findViewById(R.id.checked_ascending);
        descendingCheck = (ImageView) sortDialog.findViewById(R.id.checked_descending);
        TextView sortBy = (TextView) sortDialog.findViewById(R.id.sort_by);
        TextView sortByOrder = (TextView) sortDialog.findViewById(R.id.sort_order_text);
        sortBy.setTypeface(AppUtils.getAppFont(context));
        sortByOrder.setTypeface(AppUtils.getAppFont(context));

        if (savedAscending) {
            setAscendingViewVisibility();
        } else {
            setDescendingViewVisibility();
        }

        // On tablets the dialog width is fixed at 400 dp converted to pixels; other devices keep
        // the default width.
        if (UiCommons.isTablet(context)) {
            int dialogWidth = UiCommons.dpToPx(context, 400);
            sortDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Handles cancels that do not go through the cancel button, such as the back key, and
        // restores the saved values the same way.
        sortDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sortModule.setAscending(savedAscending);
                sortModule.setSortType(savedSortType);
                sortDialog.dismiss();
            }
        });

        sortDialog.show();

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This highlight is followed at once by setAdapter, which redraws all rows from
                // the module, so the module's new sort type decides which row ends up highlighted.
                TextView sortListText = (TextView) view.findViewById(R.id.sort_type);
                ImageView sortCheck = (ImageView) view.findViewById(R.id.checked_type);
                sortListText.setTextColor(context.getResources().getColor(R.color.dark_green));
                sortCheck.setVisibility(View.VISIBLE);

                // The row's visible label becomes the sort type value.
                String newSortType = sortListText.getText().toString();
                sortModule.setSortType(newSortType);
                setAdapter();
            }
        });

        sortDialog.findViewById(R.id.applyBtn).setOnClickListener(this);
        sortDialog.findViewById(R.id.cancelBtn).setOnClickListener(this);
        sortDialog.findViewById(R.id.ascending_order).setOnClickListener(this);
        sortDialog.findViewById(R.id.descending_order).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.applyBtn:
                onSortApplyButtonClicked();
                break;

            case R.id.cancelBtn:
                // Cancel restores both saved values before dismissing, which undoes any row or
                // direction taps made in the dialog.
                sortModule.setAscending(savedAscending);
                sortModule.setSortType(savedSortType);
                sortDialog.dismiss();
                break;

            case R.id.ascending_order:
                setAscendingViewVisibility();
                // A direction change is written to the module at once, not on apply.
                sortModule.setAscending(true);
                break;

            case R.id.descending_order:
                setDescendingViewVisibility();
                sortModule.setAscending(false);
                break;

            default:
                break;
        }
    }

    /**
     * Implemented by callers that need to react after the user applies a sort.
     */
    public interface OnSubmitListener {
        void onSubmit();
    }
}
