package net.quaritor.securecontentlibrary.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.managers.FavoriteManager;
import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;
import net.quaritor.securecontentlibrary.ui.FavoriteGroupEditorAdapter;

/**
 * Screen for creating and renaming favorite groups; a tapped row turns into an inline editor.
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * The apply and cancel handlers read this field, so it always points to the most recently
     * shown dialog.
     */
    private Dialog groupDialog;
    private FavoriteGroupEditorAdapter adapter;
    private InputMethodManager imm;
    private TextView textView;
    private EditText editGroup;
    private Context context;
    private View divider;
    @Inject
    private FavoriteManager favoriteManager;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private ApplicationState applicationState;
    private RelativeLayout emptyFavoriteList;
    /**
     * Background layout whose colour is switched to grey when there are no groups.
     */
    private View parentView;
    
    @Inject
  	CacheClearerImpl restartTimerOnDialogTouchCallback;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        // Runs before the layout is set up.
        AppUtils.redirectToSplash(this, this, applicationState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.manage_favorite_layout);
        context = this;
        /* initialise the action bar */
        final LayoutInflater inflator = LayoutInflater.from(this);
        final View customActionBarView = inflator.inflate(R.layout.action_bar_settings, null);
        final TextView title = (TextView) customActionBarView.findViewById(R.id.title_text);
        final ImageView backButton = (ImageView) customActionBarView.findViewById(R.id.back_icon);
        title.setText(R.string.manage_settings_favorites);
        /* show the custom action bar view */
        getActionBar().setCustomView(customActionBarView);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        backButton.setOnClickListener(this);
        
        // These views must exist before setAdapter, which hands them to the adapter.
        final ImageView addNewGroupButton = (ImageView) findViewById(R.id.add_new_group);
        emptyFavoriteList = (RelativeLayout) findViewById(R.id.emptyFavoriteList);
        parentView = (View) findViewById(R.id.parentLayout);
        addNewGroupButton.setOnClickListener(this);
        setAdapter();
    }

    private void createGroupDialog() {
    	// The callback is passed so touches inside the dialog reach it.
    	groupDialog = new AppCustomDialog(this, restartTimerOnDialogTouchCallback);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(R.layout.create_tag_layout);
        final FavoriteAddGroupListener groupListener = new FavoriteAddGroupListener();
        final Button applyBtn = (Button) groupDialog.findViewById(R.id.applyBtn);
        final Button cancelBtn = (Button) groupDialog.findViewById(R.id.cancelBtn);
        applyBtn.setOnClickListener(groupListener);
        cancelBtn.setOnClickListener(groupListener);
        groupDialog.show();
    }

    private class FavoriteAddGroupListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.applyBtn:
                    onApplyButtonClicked();
                    break;
                case R.id.cancelBtn:
                    groupDialog.dismiss();
                    break;
                default:
                    break;
            }
        }

        /**
         * Validates the new group name; on an empty or duplicate name the dialog stays open so the
         * user can correct it.
         */
        private void onApplyButtonClicked() {
            final EditText inputText = (EditText) groupDialog.findViewById(R.id.groupName);
            // Leading and trailing spaces are stripped, so "  " counts as empty.
            final String groupTitle = inputText.getText().toString().trim();
            if (groupTitle.length() == 0) {
            	toastUtils.showToast(getString(R.string.enter_group_name));
            } else {
                for (final FavoriteGroup eachGroup : favoriteManager.getAllGroups()) {
                    // Duplicates are matched ignoring case, so "Work" blocks "work".
                    if (eachGroup.getName().equalsIgnoreCase(groupTitle)) {
                    	toastUtils.showToast(getString(R.string.duplicate_group));
                        return;
                    }
                }
                final int rowsAdded = favoriteManager.addGroup(groupTitle);
                final FavoriteGroup newGroup = new FavoriteGroup();
                newGroup.setGroupId(rowsAdded);
                newGroup.setName(groupTitle);
                Logger.debug("[FavoriteActivity][onApplyButtonClicked] : rowsAdded : " + rowsAdded);
                groupDialog.dismiss();
                // The adapter is rebuilt rather than only refreshed, so that adding the first
                // group also attaches the row click listener below.
                setAdapter();
                adapter.refreshView();
            }
        }
    }

    private void setAdapter() {
        final ListView listBox = (ListView) findViewById(R.id.favorite_listing);
        adapter = new FavoriteGroupEditorAdapter(this);
        adapter.setBackgroundViews(emptyFavoriteList, parentView);
        listBox.setAdapter(adapter);
        // The row click listener is attached only when the list is not empty at build time.
        if (adapter.isEmpty()) {
            emptyFavoriteList.setVisibility(View.VISIBLE);
            parentView.setBackgroundResource(R.color.gray_bg_color);
        }
        /*
         * Item click to enable the update to the new group created by user
         */
        else {
            listBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapter, final View listItemView, final int position,
                        final long thisId) {
                    // Only one row is edited at a time: the previously tapped row is switched back
                    // to its label before the new one opens.
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (editGroup != null) {
                        editGroup.setVisibility(View.GONE);
                    }
                    initializeViews(listItemView);
                }
            });
        }
    }

    /**
     * initialises the views in the group editor of favorite screen A method that initialises the views contained inside
     * each list item and handle events on the group and update accordingly
     *
     * @param view : The current list item
     */
    private void initializeViews(final View view) {
        textView = (TextView) view.findViewById(R.id.clickable_text_view);
        editGroup = (EditText) view.findViewById(R.id.hidden_edit_view);
        divider = view.findViewById(com.beldarix.R.id.divider);
        textView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        editGroup.setVisibility(View.VISIBLE);
        // The editor starts with the current label, which is later used as the old name for the
        // rename.
        editGroup.setText(textView.getText().toString());
        editGroup.requestFocus();
        imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        /* whenever enter key/ go/done key presses by user on keyboard in edit view */
        editGroup.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // UNSPECIFIED is included so a plain Enter key also commits the rename.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    final String newGroupName = editGroup.getText().toString();
                    final String oldGroupName = textView.getText().toString();
                    updateFavoriteEntries(newGroupName, oldGroupName);
                    imm.hideSoftInputFromWindow(editGroup.getWindowToken(), 0);
                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs.
                    return false;
                }
                else {
                    return false;
                }
            }
        });
    }

    /**
     * Listens the onFocusChange events
     */
    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // Losing focus only restores the label; it does not save the edited text.
        if (!hasFocus) {
            textView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            editGroup.setVisibility(View.GONE);
        }
    }

    /**
     * updates a pre-existing group to a new name
     *
     * @param newName : The new group name
     * @param oldName : The old name of the group
     */
    private void updateFavoriteEntries(final String newName, final String oldName) {
        final String inputText = newName.trim();
        if (inputText.length() == 0) {
            toastUtils.showToast(getString(R.string.enter_group_name));
            return;
        }
        // A name differing only in case skips the duplicate check, since the group itself would
        // otherwise match as a duplicate.
        if (oldName.equalsIgnoreCase(inputText)) {
            favoriteManager.renameGroup(inputText, oldName);
            adapter.refreshView();
        } else {
            for (final FavoriteGroup eachGroup : favoriteManager.getAllGroups()) {
                if (eachGroup.getName().equalsIgnoreCase(inputText) && !inputText.equals(oldName)) {
                    toastUtils.showToast(getString(R.string.duplicate_group));
                    return;
                }
            }
            favoriteManager.renameGroup(inputText, oldName);
            adapter.refreshView();
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                // The keyboard is hidden first so it does not stay up after leaving the screen.
                if ((editGroup != null) && (imm != null)) {
                    imm.hideSoftInputFromWindow(editGroup.getWindowToken(), 0);
                }
                this.getOnBackPressedDispatcher().onBackPressed();
                break;
            case R.id.add_new_group:
                createGroupDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
