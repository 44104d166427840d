/*
 * Builds and drives the document viewer's top bar. The bar switches between a main header (back,
 * file name, search, menu, and slide buttons for Powerpoint) and a search header (input, search,
 * previous/next, done). Taps become Actions sent through performOperation, and actionCallback
 * reacts to the engine's replies: popup overlay, search cancel, slide show end and the
 * unsaved-changes answer. secureViewerProperties holds state shared with the rest of the viewer:
 * search visibility, a running slide show, and the delete-duplicate popup. searchText records the
 * last submitted query, so that editing the input afterwards cancels that search.
 */
package com.beldarix.javacontrols;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.entwrx.tgv.lib.app.TGVApp;
import com.entwrx.tgv.lib.control.TGVUiControl;
import com.beldarix.R;

public final class HeaderUIController extends BaseUIController implements View.OnClickListener {

    /**
     * Inflated once in the constructor. getHeaderView hands this same instance to whoever places
     * it in the screen.
     */
    private final View headerView;
    private ImageView btnMenuHeader;
    private ImageView btnPerformSearchHeader;
    private ImageView btnSearchPrevious;
    private ImageView btnSearchNext;
    private ImageView btnDoneSearchHeader;
    private ImageView btnBackHeader;
    private ImageView btnSearchHeader;
    private ImageView btnSlides;
    private ImageView btnSlideShow;
    private EditText searchInputBarHeader;
    private TextView tvFileNameHeader;
    private ViewGroup layoutOverlayHeader;
    private ViewGroup layoutHeaderMain;
    private ViewGroup layoutSearchHeader;
    private ViewGroup layoutSearchOption;
    private ViewGroup layoutSearchPrevNext;
    /**
     * Created on the first menu tap and reused, so later answers update the same menu.
     */
    private MenuUiController menuUiController;
    /**
     * The last query actually submitted. Empty means no search is active, which turns off the
     * edit-cancels-search check.
     */
    private String searchText = "";

    public HeaderUIController(Context context, TGVApp tgvApp, TGVUiControl tgvUiControl, SecureViewerProperties secureViewerProperties, UIControllerCommunicator communicator) {
        super(context, tgvApp, tgvUiControl, secureViewerProperties, communicator);
        headerView = LayoutInflater.from(mContext).inflate(R.layout.swrx_layout_top_header, null);
        initFields();
    }

    private void initFields() {
        // Every later lookup and listener depends on the inflated view, so nothing is wired if
        // inflation gave null.
        if (headerView != null) {
            btnBackHeader = headerView.findViewById(R.id.btnBackHeader);
            btnSearchHeader = headerView.findViewById(R.id.btnSearchHeader);
            btnMenuHeader = headerView.findViewById(R.id.btnMenuHeader);
            btnDoneSearchHeader = headerView.findViewById(R.id.btnDoneSearchHeader);
            btnPerformSearchHeader = headerView.findViewById(R.id.btnPerformSearchHeader);
            btnSearchPrevious = headerView.findViewById(R.id.btnSearchPrevious);
            btnSearchNext = headerView.findViewById(R.id.btnSearchNext);
            btnSlides = headerView.findViewById(R.id.btnSlidesHeader);
            btnSlideShow = headerView.findViewById(R.id.btnSlideShowHeader);
            searchInputBarHeader = headerView.findViewById(R.id.searchInputBarHeader);
            tvFileNameHeader = headerView.findViewById(R.id.tvFileNameHeader);
            layoutOverlayHeader = headerView.findViewById(R.id.layoutOverlayHeader);
            layoutSearchHeader = headerView.findViewById(R.id.layoutSearchHeader);
            layoutHeaderMain = headerView.findViewById(R.id.layoutHeaderMain);
            layoutSearchOption = headerView.findViewById(R.id.layoutSearchOption);
            layoutSearchPrevNext = headerView.findViewById(R.id.layoutSearchPrevNext);

            if (secureViewerProperties.getFileName() != null) {
                tvFileNameHeader.setText(secureViewerProperties.getFileName());
            }
            attachClickListener();
            attachEditorListeners();
            // Needs btnSlides, btnSlideShow and btnSearchHeader looked up above, so it runs after
            // the lookups.
            doFileTypeChanges();
            layoutOverlayHeader.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // While the delete-duplicate popup is up, a touch on the header overlay hides
                    // the popup and consumes the touch.
                    if (secureViewerProperties.isDeleteDuplicatePopupVisible()) {
                        Action deleteAction = new Action(UIControlAction.DELETE_DUPLICATE_POPUP_HIDE);
                        performOperation(deleteAction);
                        return true;
                    }
                    if (secureViewerProperties.isApplyExcelCellFromOutsideTap()) {
                        communicator.applyExcelCellTextFromOutsideTap(false);
                    }
                    // Returning false lets the touch carry on to whatever lies beneath the
                    // overlay.
                    return false;
                }
            });
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    private void attachClickListener() {
        btnBackHeader.setOnClickListener(this);
        btnSearchHeader.setOnClickListener(this);
        btnMenuHeader.setOnClickListener(this);
        btnDoneSearchHeader.setOnClickListener(this);
        btnPerformSearchHeader.setOnClickListener(this);
        btnSearchPrevious.setOnClickListener(this);
        btnSearchNext.setOnClickListener(this);
        btnSlides.setOnClickListener(this);
        btnSlideShow.setOnClickListener(this);
    }

    private void attachEditorListeners() {
        searchInputBarHeader.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent key) {
                // The keyboard's search key acts like the search button. Other editor actions fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearchClickInSearchMode();
                    return true;
                }
                return false;
            }
        });

        searchInputBarHeader.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                //No Implementations
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String enteredText = searchInputBarHeader.getText().toString();
                // Fires only after a search has run and the text now differs. For example, after
                // searching "cat", typing "cats" cancels the search and clears searchText, so
                // later edits do not cancel again. It also brings back the search button in place
                // of previous/next.
                if (isSearchTextChanged(enteredText)) {
                    cancelSearch();
                    searchText = "";
                    layoutSearchOption.setVisibility(View.VISIBLE);
                    layoutSearchPrevNext.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                //No Implementations
            }
        });
    }


    private boolean isSearchTextChanged(String enteredText) {
        // False whenever no search was submitted, so typing a fresh query never sends
        // SEARCH_CANCEL.
        return (!searchText.isEmpty() && !enteredText.equals(searchText));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.btnBackHeader) {
            Log.d("SecureWRX", "btnBackHeader clicked");
            performOperation(new Action(UIControlAction.BACK));
        } else if (viewId == R.id.btnSearchHeader) {
            Log.d("SecureWRX", "btnSearchHeader clicked");
            // For Excel the switch to the search header is delayed by 300 ms. Other types switch
            // at once.
            if (secureViewerProperties.getFileType() == UE2FileType.Excel) {
                //Excel: open the search header after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnSearchHeaderAction();
                    }
                }, 300);
            } else {
                btnSearchHeaderAction();
            }
        } else if (viewId == R.id.btnMenuHeader) {
            Log.d("SecureWRX", "btnMenuHeader clicked");
            if (communicator != null) {
                communicator.hideKeyboardFromDocument();
            }
            // The menu is shown first with isSave false. The IS_UNSAVED_CHANGES reply then arrives
            // in actionCallback and updates its options in place.
            showMenu(false, false);
            performOperation(new Action(UIControlAction.IS_UNSAVED_CHANGES));
        } else if (viewId == R.id.btnDoneSearchHeader) {
            Log.d("SecureWRX", "btnDoneSearchHeader clicked");
            secureViewerProperties.setSearchViewVisible(false);
            // searchText is cleared before showMainHeaderView empties the input, so the text
            // watcher does not cancel. The cancel is then sent once, explicitly.
            searchText = "";
            showMainHeaderView();
            cancelSearch();
            hideKeyboardFromSearchBar();
        } else if (viewId == R.id.btnPerformSearchHeader) {
            Log.d("SecureWRX", "btnPerformSearchHeader clicked");
            performSearchClickInSearchMode();
        } else if (viewId == R.id.btnSearchPrevious) {
            Log.d("SecureWRX", "btnSearchPrevious clicked");
            searchPrevious();
        } else if (viewId == R.id.btnSearchNext) {
            Log.d("SecureWRX", "btnSearchNext clicked");
            searchNext();
        } else if (viewId == R.id.btnSlidesHeader) {
            Log.d("SecureWRX", "btnSlides clicked");
            performOperation(new Action(UIControlAction.SHOW_ALL_PAGES));
        } else if (viewId == R.id.btnSlideShowHeader) {
            Log.d("SecureWRX", "btnSlideShow clicked");
            // Pushes slide-show mode onto the UI back stack. SLIDE_SHOW_END pops it only if it is
            // still on top.
            SecureWrxUiBackStackManager.getInstance().push(SecureWrxUiBackStackManager.UiState.SLIDE_SHOW_MODE);
            performOperation(new Action(UIControlAction.SLIDE_SHOW_START));
            // Passes false here. SLIDE_SHOW_END passes true again.
            communicator.setActionbarState(false);
            secureViewerProperties.setSlidesShowRunning(true);
        }
    }

    //if user has entered search text only that the search will be performed
    public void performSearchClickInSearchMode() {
        String text = searchInputBarHeader.getText().toString();
        // An empty input is ignored, so the search-option and prev/next layouts stay as they were.
        if (!text.isEmpty()) {
            hideKeyboardFromSearchBar();
            layoutSearchOption.setVisibility(View.GONE);
            layoutSearchPrevNext.setVisibility(View.VISIBLE);
            // Records the query before starting, so any later edit to the input is seen as a
            // change and cancels this search.
            searchText = text;
            startSearch(text);
        }
    }

    private void searchNext() {
        Action searchNextAction = new Action(UIControlAction.SEARCH_NEXT);
        performOperation(searchNextAction);
    }

    private void searchPrevious() {
        Action searchPrevAction = new Action(UIControlAction.SEARCH_PREV);
        performOperation(searchPrevAction);
    }

    private void hideKeyboardFromSearchBar() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the search bar's window token, so it works even when the
        // bar has lost focus.
        imm.hideSoftInputFromWindow(searchInputBarHeader.getWindowToken(), 0);
        if (tgvApp != null) {
            tgvApp.keyboardVisible(true, false);
        }
    }

    private void btnSearchHeaderAction() {
        // The document cursor is removed before the search header opens.
        Action hideCursorAction = new Action(UIControlAction.REMOVE_CURSOR);
        performOperation(hideCursorAction);
        showSearchHeaderView();
        secureViewerProperties.setSearchViewVisible(true);
        // Focus and keyboard are requested 500 ms later, after the header swap has taken effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInputBarHeader.requestFocus();
                SecureWrxUtils.showKeyboard(mContext, searchInputBarHeader);
            }
        }, 500);

        //one second after opening search, allow the search UI to be reset when the cursor becomes active
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                secureViewerProperties.setResetSearchUIFromCursorActive(true);
            }
        }, 1000);
    }


    private void startSearch(String text) {
        // Re-enables previous/next, which disableNextPrevSearchBtns may have turned off for an
        // earlier query.
        btnSearchPrevious.setEnabled(true);
        btnSearchNext.setEnabled(true);
        performOperation(new Action(UIControlAction.SEARCH_START, text));

    }

    private void cancelSearch() {
        Action searchCancelAction = new Action(UIControlAction.SEARCH_CANCEL);
        performOperation(searchCancelAction);
    }


    public void disableNextPrevSearchBtns() {
        btnSearchPrevious.setEnabled(false);
        btnSearchNext.setEnabled(false);
    }

    //create the menu controller if needed, then update or show the menu
    private void showMenu(boolean isUpdate, boolean isSave) {
        // isUpdate true only refreshes the options of the menu, with isSave passed through. False
        // shows the menu anchored to the menu button.
        if (menuUiController == null) {
            menuUiController = new MenuUiController(mContext, tgvApp, tgvUiControl, secureViewerProperties, communicator);
        }

        if (isUpdate) {
            menuUiController.updateMenuOptionsState(isSave);
        } else {
            menuUiController.showMenu(btnMenuHeader, isSave);
        }
    }

    public void showMainHeaderView() {
        layoutSearchHeader.setVisibility(View.GONE);
        layoutHeaderMain.setVisibility(View.VISIBLE);
        // Clearing the input fires the text watcher. If searchText is still set, that sends
        // SEARCH_CANCEL, so callers clear searchText first when they cancel on their own.
        resetEnteredSearchText();
        secureViewerProperties.setSearchViewVisible(false);
    }

    public void showSearchHeaderView() {
        layoutHeaderMain.setVisibility(View.GONE);
        layoutSearchHeader.setVisibility(View.VISIBLE);
        // Each time the search header opens, it shows the search button and hides previous/next,
        // with an empty input.
        layoutSearchOption.setVisibility(View.VISIBLE);
        layoutSearchPrevNext.setVisibility(View.GONE);
        resetEnteredSearchText();
    }

    private void resetEnteredSearchText() {
        searchInputBarHeader.setText("");
    }

    private void doFileTypeChanges() {
        // Slide list and slide show buttons appear only for Powerpoint files. The search button
        // depends on SecureWrxUtils.isSearchAllowedFileType.
        if (secureViewerProperties.getFileType() == UE2FileType.Powerpoint) {
            btnSlides.setVisibility(View.VISIBLE);
            btnSlideShow.setVisibility(View.VISIBLE);
        } else {
            btnSlides.setVisibility(View.GONE);
            btnSlideShow.setVisibility(View.GONE);
        }
        if (SecureWrxUtils.isSearchAllowedFileType(secureViewerProperties.getFileType())) {
            btnSearchHeader.setVisibility(View.VISIBLE);
        } else {
            btnSearchHeader.setVisibility(View.GONE);
        }
    }

    public void hideDeleteDuplicatePopup() {
        // Both hide helpers send their action only for Powerpoint and do nothing for other file
        // types.
        if (secureViewerProperties.getFileType() == UE2FileType.Powerpoint) {
            performOperation(new Action(UIControlAction.DELETE_DUPLICATE_POPUP_HIDE));
        }
    }

    public void hideSlidesAllPages() {
        if (secureViewerProperties.getFileType() == UE2FileType.Powerpoint) {
            performOperation(new Action(UIControlAction.HIDE_ALL_PAGES));
        }
    }

    public void showHideHeaderOverlay(boolean canShow) {
        if (layoutOverlayHeader != null) {
            if (canShow) {
                layoutOverlayHeader.setVisibility(View.VISIBLE);
            } else {
                layoutOverlayHeader.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        // While the search header is showing, back runs the same steps as the done button and is
        // consumed. Otherwise false lets other handlers take it.
        if (layoutSearchHeader.getVisibility() == View.VISIBLE) {
            btnDoneSearchHeader.callOnClick();
            return true;
        }
        return false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (menuUiController != null) {
            menuUiController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void actionCallback(Action action) {
        // Only UI_CONTROLS actions are handled, so the id is cast to UIControlAction only for that
        // group.
        if (action != null && action.getActionGroup() == ActionGroup.UI_CONTROLS) {
            UIControlAction controlAction = (UIControlAction) action.getActionId();
            if (controlAction != null) {
                switch (controlAction) {
                    case DELETE_DUPLICATE_POPUP_VISIBLE:
                        secureViewerProperties.setDeleteDuplicatePopupVisible(true);
                        showHideHeaderOverlay(true);
                        break;
                    case DELETE_DUPLICATE_POPUP_HIDE:
                        secureViewerProperties.setDeleteDuplicatePopupVisible(false);
                        showHideHeaderOverlay(false);
                        break;
                    case SEARCH_CANCEL:
                        // Whatever cancelled the search, the bar goes back to showing the search
                        // button instead of previous/next.
                        layoutSearchOption.setVisibility(View.VISIBLE);
                        layoutSearchPrevNext.setVisibility(View.GONE);
                        break;
                    case SLIDE_SHOW_END:
                        // Pops only when slide-show mode is on top, so another state pushed later
                        // is not removed by mistake.
                        if (SecureWrxUiBackStackManager.UiState.SLIDE_SHOW_MODE.equals(SecureWrxUiBackStackManager.getInstance().viewTop())) {
                            SecureWrxUiBackStackManager.getInstance().popTop();
                        }
                        communicator.setActionbarState(true);
                        secureViewerProperties.setSlidesShowRunning(false);
                        break;
                    case IS_UNSAVED_CHANGES:
                        callShowMenuOptions(action.getExtraInfo());
                        break;
                    default:
                        break;
                }

            }

        }
    }

    private void callShowMenuOptions(String extraInfo) {
        if (extraInfo != null) {
            // The reply carries "true" (any case) when there are unsaved changes, and that becomes
            // isSave true. Any other non-null value gives false. A null reply leaves the menu as
            // it was shown.
            if (extraInfo.equalsIgnoreCase(String.valueOf(true))) {
                showMenu(true, true);
            } else {
                showMenu(true, false);
            }
        }
    }

    @Override
    protected void onKeyBoardVisible(boolean isVisible, int keyBoardHeight) {
        super.onKeyBoardVisible(isVisible, keyBoardHeight);
    }

    public void resetHeaderViewOnConfigChange() {
        // The flag is read before showMainHeaderView clears it. The keyboard is hidden 500 ms
        // later, after the configuration change has settled.
        if (secureViewerProperties.isSearchViewVisible()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideKeyboardFromSearchBar();
                }
            }, 500);
        }
        // Cleared first so emptying the input in showMainHeaderView does not send SEARCH_CANCEL. A
        // single cancel follows explicitly.
        searchText = "";
        showMainHeaderView();
        cancelSearch();
    }

    public void resetSearchUi() {
        // The keyboard is hidden only for Excel and Pdf. Unlike the configuration-change reset,
        // this sends no SEARCH_CANCEL.
        if (secureViewerProperties.getFileType() == UE2FileType.Excel || secureViewerProperties.getFileType() == UE2FileType.Pdf) {
            hideKeyboardFromSearchBar();
        }
        searchText = "";
        showMainHeaderView();
    }
}
