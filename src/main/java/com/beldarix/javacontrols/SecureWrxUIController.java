/*
 * Connects the viewer's own Android controls to the document engine. It registers itself as the
 * engine's UI event listener and sends each control command through BaseUIController.send. In
 * onCommandResult it turns each engine answer into an Action, acts itself on the file type, font
 * families, save results and clipboard dismissal, and then passes the answer to every
 * sub-controller in the controllers list. The hosting activity is reached only through
 * SecureWrxUIListener. The header exists only after initHeaderView, and the sheet edit bar only
 * after initSecureWrxInViewOrEditMode finds an editable Excel file; calls that use them first
 * check that they exist. For the edit bar, the last applied cell text and the pending-apply flag
 * in SecureViewerProperties together decide when typed text is sent to the cell.
 */
package com.beldarix.javacontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.entwrx.tgv.lib.app.TGVApp;
import com.entwrx.tgv.lib.control.TGVUiControl;
import com.entwrx.tgv.lib.control.TGVUiControlEventListener;
import com.beldarix.R;
import com.beldarix.javacontrols.HomeTabUIController.ColorMode;
import com.beldarix.javacontrols.excel.CellFormatManager;
import com.beldarix.javacontrols.excel.FMCategory;
import com.beldarix.javacontrols.ppt.ShapeColorUIController;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and runs the viewer's own UI over the document: the header in the action bar (back,
 * file name, search, menu) and, for a sheet that may be edited, the cell edit bar with the formula
 * picker. It sends the controls' commands to the engine and hands the engine's answers to the
 * controls and to the hosting activity (SecureWrxUIListener). The color, shape and cell format
 * panels of the editing tabs are not part of this viewer; their calls change nothing.
 */
public class SecureWrxUIController implements UIControllerCommunicator, TGVUiControlEventListener {

    /**
     * Request code passed to the host when the formula button opens FormulaeSelectorActivity, so
     * the host can tell that result apart from others.
     */
    private static final int FORMULA_REQUEST_CODE = 1001;

    private final ActionBar actionBar;
    private final Context context;
    private final TGVApp tgvApp;
    private final SecureWrxUIListener listener;
    private final Activity activity;
    private final TGVUiControl tgvUiControl;
    private final SecureViewerProperties secureViewerProperties;
    /**
     * Sub-controllers that receive every engine answer, configuration change and keyboard change,
     * in the order they were added. The header is added in initHeaderView and the font and outline
     * controllers on first use, so each gets callbacks only from that point on.
     */
    private final List<BaseUIController> controllers = new ArrayList<>();
    private HeaderUIController headerUIController;
    private FontTypeUIController fontTypeUIController;
    private OutlineTypeUiController outlineTypeUiController;
    private ViewGroup bottomBarParent;
    private View excelEditBar;
    private TextView tvCellReference;
    private EditText etCellText;
    private ViewGroup layoutCrossTick;
    /**
     * Text last sent to the cell with SET_CELL_TEXT. The text watcher compares the field against
     * it to decide whether an apply is pending, and the cross button puts the field back to it.
     */
    private String appliedCellText = "";
    /**
     * True while the cell text field holds focus; shouldHandlerShowHideKeyboard reads it, and
     * resetUIActionPerformedState clears it on a document touch.
     */
    private boolean cellEditFocused;
    /**
     * Set by updateInsertAndDeleteMode; while true, enabling the edit bar for a selected cell also
     * focuses the field and opens the keyboard.
     */
    private boolean openKeyboardOnCellSelection;
    /**
     * Set when the engine reports CLIPBOARD_MENU_DISMISSED. It stays set until
     * resetHandleTouchFromClipboardDismiss clears it, and isHandleTouchFromClipboardDismiss reads
     * it.
     */
    private boolean handleTouchFromClipboardDismiss;
    /**
     * Last value given to setVisibleAreaHeight; it is passed on as the bottom edge of the active
     * rectangle.
     */
    private int visibleAreaHeight;
    private int actionBarHeight;

    public SecureWrxUIController(ActionBar actionBar, Context context, TGVApp tgvApp, SecureWrxUIListener listener,
                                 Intent intent, ViewGroup mainView, Activity activity) {
        this.actionBar = actionBar;
        this.context = context;
        this.tgvApp = tgvApp;
        this.listener = listener;
        this.activity = activity;
        // Built from the launching intent; its file type can be replaced later by the engine's
        // GET_FILE_TYPE answer.
        this.secureViewerProperties = new SecureViewerProperties(intent);
        this.tgvUiControl = tgvApp.getUiControl();
        // Registered in the constructor, so onCommandResult can run before the header or edit bar
        // exist; with an empty controllers list the forwarding loop simply does nothing.
        tgvUiControl.addUiControlEventListener(this);
    }

    public void performUiOperation(Action action) {
        // The engine's answer to the command, if there is one, comes back through onCommandResult
        // rather than as a return value.
        BaseUIController.send(tgvUiControl, action);
    }

    /**
     * Puts the header in the action bar, in place of the file name shown while loading.
     */
    public void initHeaderView() {
        // Registered as a sub-controller before the action bar check, so the header gets engine
        // answers even when there is no action bar to show it in.
        headerUIController = new HeaderUIController(context, tgvApp, tgvUiControl, secureViewerProperties, this);
        controllers.add(headerUIController);
        if (actionBar != null) {
            View headerView = headerUIController.getHeaderView();
            // Setting the options to DISPLAY_SHOW_CUSTOM alone clears the title and home flags, so
            // only the header is drawn.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(headerView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A Toolbar leaves start and end content insets around a custom view; zeroing them
            // lets the header use the full width.
            if (headerView.getParent() instanceof Toolbar) {
                ((Toolbar) headerView.getParent()).setContentInsetsAbsolute(0, 0);
            }
            actionBar.show();
        }
    }

    /**
     * A sheet that may be edited gets the cell edit bar; everything else is only viewed.
     */
    public void initSecureWrxInViewOrEditMode() {
        Log.d("SecureWRX", "[SecureWrxUIController][initSecureWrxInViewOrEditMode] type: "
                + secureViewerProperties.getFileType() + " edit: " + secureViewerProperties.isEnableEdit());
        // The excelEditBar null check makes a repeated call, for example after a second file type
        // answer, a no-op instead of inflating and adding another bar.
        if (secureViewerProperties.isEnableEdit() && secureViewerProperties.getFileType() == UE2FileType.Excel
                && excelEditBar == null) {
            initExcelEditBar();
            listener.addView(excelEditBar);
        }
    }

    private void initExcelEditBar() {
        // Inflated with no parent, so the layout params are set here before the host's addView
        // places the bar.
        excelEditBar = LayoutInflater.from(context).inflate(R.layout.swrx_excel_edit_bar, null);
        excelEditBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tvCellReference = excelEditBar.findViewById(R.id.tvCellReference);
        etCellText = excelEditBar.findViewById(R.id.etCellText);
        layoutCrossTick = excelEditBar.findViewById(R.id.layoutCrossTick);
        excelEditBar.findViewById(R.id.btnFormula).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(FormulaeSelectorActivity.class, FORMULA_REQUEST_CODE);
            }
        });
        excelEditBar.findViewById(R.id.btnCellTick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tick works like the Done key. If the text has not changed since the last
                // apply, nothing is sent and the keyboard stays open, because the apply method
                // returns before hiding it.
                applyExcelCellTextFromOutsideTap(true);
            }
        });
        excelEditBar.findViewById(R.id.btnCellCross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops what was typed since the last apply.
                etCellText.setText(appliedCellText);
                // The setText above already fires the text watcher, which clears the flag because
                // the field now equals appliedCellText; this line clears it in any case.
                secureViewerProperties.setApplyExcelCellFromOutsideTap(false);
                SecureWrxUtils.hideKeyboard(context, tgvApp, etCellText);
            }
        });
        etCellText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus gained or lost both update the field, so it tracks the current focus
                // rather than only the last gain.
                cellEditFocused = hasFocus;
            }
        });
        etCellText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the Done action applies the text; returning false for any other action
                // leaves it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyExcelCellTextFromOutsideTap(true);
                    return true;
                }
                return false;
            }
        });
        etCellText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //No Implementations
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //No Implementations
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The flag is true exactly when the field differs from the last applied text.
                // Example: after applying "5", typing "56" sets it true, and deleting the "6" sets
                // it false again, so nothing would be sent.
                secureViewerProperties.setApplyExcelCellFromOutsideTap(!editable.toString().equals(appliedCellText));
            }
        });
    }

    /**
     * A formula picked in the formula picker starts the cell's text, for the arguments to follow.
     */
    public void onFormulaSelected(String formula) {
        // Does nothing before the edit bar exists or when the picker gave no formula.
        if (etCellText == null || formula == null) {
            return;
        }
        // Example: the formula SUM gives "=SUM(". This replaces any typed text, and the watcher
        // then marks an apply as pending unless the new text equals the last applied text.
        etCellText.setText("=" + formula + "(");
        // The cursor goes after the "(" so the arguments can be typed straight away.
        etCellText.setSelection(etCellText.length());
        etCellText.requestFocus();
        SecureWrxUtils.showKeyboard(context, etCellText);
    }

    public void callSaveAsWithLocation(boolean isPdf, String path) {
        performUiOperation(new Action(isPdf ? UIControlAction.SAVE_AS_PDF : UIControlAction.SAVE_AS, path));
    }

    @Override
    public void onCommandResult(String group, String command, String result) {
        // Answers that Action.fromEngine cannot map come back as null and are dropped. Answers
        // that arrive after the activity is destroyed are dropped too, so no view is touched then.
        Action action = Action.fromEngine(group, command, result);
        if (action == null || activity.isDestroyed()) {
            return;
        }
        Enum<?> actionId = action.getActionId();
        if (actionId == RequestInfoAction.GET_FILE_TYPE) {
            try {
                // valueOf needs the exact constant name: "Excel" matches, while "excel" or null
                // throws, and the previously set type stays.
                secureViewerProperties.setFileType(UE2FileType.valueOf(result));
            } catch (IllegalArgumentException e) {
                Log.d("SecureWRX", "[SecureWrxUIController][onCommandResult] unknown file type: " + result);
            }
            // Called even when the type was not recognised, so the host still builds its UI with
            // whatever type was set before.
            listener.initUIOnFileTypeInfoReceived();
        } else if (actionId == FormattingAction.GET_DOCUMENT_SPECIFIC_FONT_FAMILIES) {
            SecureWrxUtils.onFontFamilyReceived(result);
        } else if (actionId == UIControlAction.SAVE) {
            // parseBoolean is true only for "true", in any letter case; any other result,
            // including null, counts as a failed save and shows the toast.
            if (Boolean.parseBoolean(result)) {
                onDocumentSaveCallback();
            } else {
                SecureWrxUtils.showToastShort(context, context.getString(R.string.swrx_msg_save_failed));
            }
        } else if (actionId == UIControlAction.SAVE_AS || actionId == UIControlAction.SAVE_AS_PDF) {
            // Uses the same parse as SAVE: only "true" reports success to the host.
            listener.onSaveAsCompletedCallback(Boolean.parseBoolean(result));
        } else if (actionId == UIControlAction.CLIPBOARD_MENU_DISMISSED) {
            handleTouchFromClipboardDismiss = true;
        }
        // Every answer, including those handled above, also reaches each sub-controller.
        for (BaseUIController controller : controllers) {
            controller.actionCallback(action);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (BaseUIController controller : controllers) {
            controller.onConfigurationChanged(newConfig);
        }
        // The search header is reset only after the sub-controllers have seen the new
        // configuration, and only while search is shown.
        if (headerUIController != null && secureViewerProperties.isSearchViewVisible()) {
            headerUIController.resetHeaderViewOnConfigChange();
        }
        // During a slide show the action bar is left as it is; otherwise SecureWrxUtils decides
        // from the file type and the new configuration.
        if (!secureViewerProperties.isSlidesShowRunning()) {
            setActionbarState(SecureWrxUtils.isShowAppHeader(context, secureViewerProperties.getFileType(), newConfig));
        }
    }

    public void onKeyBoardVisible(boolean visible, int keyboardHeight) {
        for (BaseUIController controller : controllers) {
            controller.onKeyBoardVisible(visible, keyboardHeight);
        }
        // The host recomputes the visible area only after every sub-controller has reacted to the
        // keyboard change.
        listener.updateVisibleAreaAndActionBarHeight();
    }

    /**
     * The document's text cursor is about to take the keyboard: a search that has been open long
     * enough is closed.
     */
    public void onKeyboardWillOpen() {
        if (headerUIController != null && secureViewerProperties.isSearchViewVisible()
                && secureViewerProperties.isResetSearchUIFromCursorActive()) {
            // The flag is cleared before the reset, so one activation closes the search only once.
            secureViewerProperties.setResetSearchUIFromCursorActive(false);
            headerUIController.resetSearchUi();
        }
    }

    public boolean isSearchViewVisible() {
        return secureViewerProperties.isSearchViewVisible();
    }

    /**
     * A touch on the document: the viewer's own text fields no longer hold the input.
     */
    public void resetUIActionPerformedState() {
        cellEditFocused = false;
    }

    public boolean isHandleTouchFromClipboardDismiss() {
        return handleTouchFromClipboardDismiss;
    }

    public void resetHandleTouchFromClipboardDismiss() {
        handleTouchFromClipboardDismiss = false;
    }

    /**
     * The viewer handles the keyboard itself while its search field or cell edit bar has the input.
     */
    public boolean shouldHandlerShowHideKeyboard() {
        // Either the edit bar field holding focus or an open search view is enough.
        return cellEditFocused || secureViewerProperties.isSearchViewVisible();
    }

    /**
     * Back leaves search first, then a running slide show; otherwise it is not consumed.
     */
    public boolean onBackPressed() {
        // The header's own back handling comes first and stops the chain when it consumes the
        // press.
        if (headerUIController != null && headerUIController.onBackPressed()) {
            return true;
        }
        // viewTop is null on an empty stack, and equals(null) is false, so back falls through.
        // SLIDE_SHOW_END is sent, but the state stays on the stack here.
        if (SecureWrxUiBackStackManager.UiState.SLIDE_SHOW_MODE.equals(SecureWrxUiBackStackManager.getInstance().viewTop())) {
            performUiOperation(new Action(UIControlAction.SLIDE_SHOW_END));
            return true;
        }
        return false;
    }

    public void setVisibleAreaHeight(int height) {
        visibleAreaHeight = height;
        // The active area starts below the edit bar while the bar is visible; getHeight is 0
        // before layout. Example: a visible 120 px bar and a height of 1500 give the rectangle (0,
        // 120, width, 1500).
        int top = excelEditBar != null && excelEditBar.getVisibility() == View.VISIBLE ? excelEditBar.getHeight() : 0;
        listener.setScreenActiveRectangle(0, top, SecureWrxUtils.getScreenWidth(), visibleAreaHeight);
    }

    public void setActionBarHeight(int height) {
        actionBarHeight = height;
    }

    // ---- UIControllerCommunicator ----

    @Override
    public boolean isPicselAppRunning() {
        return listener.isPicselAppRunning();
    }

    @Override
    public void setActionbarState(boolean show) {
        listener.setActionbarState(show);
    }

    @Override
    public void onDocumentSaveCallback() {
        listener.onDocumentSaveCallback();
    }

    @Override
    public void startActivityForResult(Class<?> activityClass, int requestCode) {
        listener.startActivityForResult(activityClass, requestCode);
    }

    @Override
    public void startSaveAsActivityForResult(boolean isPdf) {
        listener.startSaveAsActivityForResult(isPdf);
    }

    @Override
    public void showKeyboardInDocument() {
        listener.showKeyboardInDocument();
    }

    @Override
    public void hideKeyboardFromDocument() {
        listener.hideKeyboardFromDocument();
    }

    @Override
    public void setScreenActiveRectangle(int screenActiveLeft, int screenActiveTop, int screenActiveRight, int screenActiveBottom) {
        listener.setScreenActiveRectangle(screenActiveLeft, screenActiveTop, screenActiveRight, screenActiveBottom);
    }

    @Override
    public void resetSearchUi() {
        if (headerUIController != null) {
            headerUIController.resetSearchUi();
        }
    }

    @Override
    public void disableNextPrevSearchBtns() {
        if (headerUIController != null) {
            headerUIController.disableNextPrevSearchBtns();
        }
    }

    @Override
    public void removeHeaderBottomFrameOverlay() {
        if (headerUIController != null) {
            headerUIController.showHideHeaderOverlay(false);
        }
    }

    @Override
    public void addHeaderBottomFrameOverlay() {
        if (headerUIController != null) {
            headerUIController.showHideHeaderOverlay(true);
        }
    }

    @Override
    public void updateColorInfo(FormatInfo formatInfo) {
        SecureWrxUtils.setFormatInfo(formatInfo);
    }

    @Override
    public void showFontTypeOptions(ViewGroup parent) {
        if (fontTypeUIController == null) {
            // Created and registered on the first request, so it receives engine answers only from
            // then on.
            fontTypeUIController = new FontTypeUIController(context, tgvApp, tgvUiControl, secureViewerProperties, this);
            controllers.add(fontTypeUIController);
        }
        // Remembered so that updateBottomHeaderUI, changeOutlineTypeTabMode and
        // backButtonPressedBottomBar act on the container of the panel shown last.
        bottomBarParent = parent;
        fontTypeUIController.showFontTypeList(parent);
    }

    @Override
    public void onFontFamilyUpdate(int position) {
        if (fontTypeUIController != null) {
            fontTypeUIController.updatePosition(position);
        }
    }

    /**
     * Created and registered on first use by any of the three outline calls, so they all share one
     * instance.
     */
    private OutlineTypeUiController getOutlineTypeUiController() {
        if (outlineTypeUiController == null) {
            outlineTypeUiController = new OutlineTypeUiController(context, tgvApp, tgvUiControl, secureViewerProperties, this);
            controllers.add(outlineTypeUiController);
        }
        return outlineTypeUiController;
    }

    @Override
    public void showOutlineTypes(ViewGroup parent) {
        bottomBarParent = parent;
        getOutlineTypeUiController().showOutlineTypeView(parent);
    }

    @Override
    public void showShapeOutlineTypePopup(View anchorToView) {
        getOutlineTypeUiController().showOutlineTypePopupView(anchorToView);
    }

    @Override
    public void setOutlineType(String type) {
        getOutlineTypeUiController().setOutlineType(type);
    }

    @Override
    public void changeOutlineTypeTabMode(boolean disableBoth) {
        // The tab modes exist only in the tablet layout, once the outline panel has been shown.
        if (outlineTypeUiController != null && SecureWrxUtils.isTablet(context) && bottomBarParent != null) {
            outlineTypeUiController.setTabMode(!disableBoth);
        }
    }

    /**
     * Phones show a panel's header (title and back arrow) above the panel.
     */
    @Override
    public void updateBottomHeaderUI(View childView) {
        if (bottomBarParent != null && childView != null) {
            // Index 0 puts the header view above the panel's own content.
            bottomBarParent.addView(childView, 0);
        }
    }

    @Override
    public void backButtonPressedBottomBar() {
        if (bottomBarParent != null) {
            // After this, updateBottomHeaderUI and changeOutlineTypeTabMode do nothing until
            // another panel sets bottomBarParent again.
            bottomBarParent.removeAllViews();
            bottomBarParent = null;
        }
    }

    @Override
    public void enableDisableCellEditBar(boolean enable, String columnReference) {
        if (excelEditBar == null) {
            return;
        }
        // The cell reference is shown even when the cell cannot be edited; only the text field is
        // enabled or disabled.
        tvCellReference.setText(columnReference);
        etCellText.setEnabled(enable);
        if (enable && openKeyboardOnCellSelection) {
            handleExcelCellDoubleTapAction();
        }
    }

    @Override
    public void handleExcelCellDoubleTapAction() {
        // A disabled field, meaning the selected cell cannot be edited, gets neither focus nor the
        // keyboard.
        if (etCellText != null && etCellText.isEnabled()) {
            etCellText.requestFocus();
            etCellText.setSelection(etCellText.length());
            SecureWrxUtils.showKeyboard(context, etCellText);
        }
    }

    @Override
    public void updateInsertAndDeleteMode(boolean openKeyboardOnCellSelection) {
        this.openKeyboardOnCellSelection = openKeyboardOnCellSelection;
    }

    @Override
    public void showHideExcelEditBar(boolean show) {
        if (excelEditBar != null) {
            // GONE removes the bar from the layout, so the next setVisibleAreaHeight starts the
            // active area at 0.
            excelEditBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void addExcelEditBarCrossTickFrame(View childView) {
        if (layoutCrossTick != null && childView != null) {
            // Removing the old views first keeps only one child in the frame.
            layoutCrossTick.removeAllViews();
            layoutCrossTick.addView(childView);
        }
    }

    /**
     * Applies text typed in the cell edit bar to the cell, once. Returns whether there was any.
     */
    @Override
    public boolean applyExcelCellTextFromOutsideTap(boolean fromEnterKey) {
        // Returns false without sending when there is no edit bar or the text has not changed
        // since the last apply, so repeated taps outside the cell do not send the same text again.
        if (etCellText == null || !secureViewerProperties.isApplyExcelCellFromOutsideTap()) {
            return false;
        }
        appliedCellText = etCellText.getText().toString();
        // The flag is cleared before sending, so another call sends nothing until the text changes
        // again.
        secureViewerProperties.setApplyExcelCellFromOutsideTap(false);
        performUiOperation(new Action(FormattingAction.SET_CELL_TEXT, appliedCellText));
        if (fromEnterKey) {
            // The keyboard is hidden only for the tick and the Done key; after an outside tap the
            // keyboard is left as it is.
            SecureWrxUtils.hideKeyboard(context, tgvApp, etCellText);
        }
        return true;
    }

    // The editing tabs' color, shape, alignment and cell format panels are not part of this viewer.

    @Override
    public void onColorChanged() {
    }

    @Override
    public void onBackgroundColorChanged() {
    }

    @Override
    public void onShapeFillColorChanged() {
    }

    @Override
    public void onOutlineColorChanged() {
    }

    @Override
    public void showFontColorOptions(ViewGroup parent, ColorMode mode) {
    }

    @Override
    public void showFontColorOptionsPopup(View anchorToView) {
    }

    @Override
    public void showFontHighlightColorOptions(ViewGroup parent, ColorMode mode) {
    }

    @Override
    public void showFontHighlightColorOptionsPopup(View anchorToView) {
    }

    @Override
    public void showFillColorOptionsPopup(View anchorToView) {
    }

    @Override
    public void showOutlineColorOptionsPopup(View anchorToView) {
    }

    @Override
    public void setLastAnnotationColorWidth() {
    }

    @Override
    public void updateShapeColorInfo(ShapeInfo mShapeInfo) {
    }

    @Override
    public void showShapeFillColor(ViewGroup colorInfoContainer, ColorMode mode) {
    }

    @Override
    public void showShapeOutlineColor(ViewGroup colorInfoContainer, ColorMode mode) {
    }

    @Override
    public void showArrangeOptions(ViewGroup parent) {
    }

    @Override
    public void showShapeColorOptionsInMode(ShapeColorUIController controller, ColorMode mode) {
    }

    @Override
    public void showOutlineWidth(ViewGroup parent) {
    }

    @Override
    public void changeFontColorMode(ColorMode mode) {
    }

    @Override
    public void changeHighlighterColorMode(ColorMode mode) {
    }

    @Override
    public void updateColorSelection() {
    }

    @Override
    public void updateExcelAlignment(VerticalTextAlignment verticalTextAlignment, TextAlignment textAlignment) {
    }

    @Override
    public void updateAlignmentMode(boolean b) {
    }

    @Override
    public void showPDFHandsFreeColorOptions(ViewGroup parent, ColorMode mode) {
    }

    @Override
    public void onHandsFreeColorChanged() {
    }

    @Override
    public void showPDFHandsFreeColorPopup(View anchorToView) {
    }

    @Override
    public void showPDFHandsFreeThicknessPopup(View anchorToView) {
    }

    @Override
    public void showPDFHandsFreeThickness(ViewGroup parent) {
    }

    @Override
    public void showExcelFormatCellSizeView(ViewGroup parent) {
    }

    @Override
    public void showInsertDeleteCellsView(ViewGroup parent) {
    }

    @Override
    public void showExcelAlignmentView(ViewGroup parent) {
    }

    @Override
    public void showExcelFormatCellSizePopup(View anchorToView) {
    }

    @Override
    public void showExcelInsertDeleteCellPopup(View anchorToView) {
    }

    @Override
    public void showExcelNumberFormatCellsPopup(View anchorToView) {
    }

    @Override
    public void showExcelCellAlignmentPopup(View anchorToView) {
    }

    @Override
    public void updateCellDimensionsInfo(String dims) {
    }

    @Override
    public void showCellFormatView(ViewGroup parent) {
    }

    @Override
    public void dismissCellFormatPopup() {
    }

    @Override
    public void updateExcelCellFormatInfo(CellFormatManager cellFormatManager) {
    }

    @Override
    public void showCustomFormatDialog(String customFormat) {
    }

    @Override
    public void customFormatAdded() {
    }

    @Override
    public void customFormatDialogDismissed() {
    }

    @Override
    public void showSecondLevelCellFormatView(FMCategory category, ViewGroup parent, View anchorToView, boolean isPopup) {
    }

    @Override
    public void hideBottomCollapsedOptionsPopup() {
    }

    @Override
    public void setOutlineWidth(String width) {
    }

    @Override
    public void showShapeArrangeOptionsPopup(View anchorToView) {
    }

    @Override
    public void changeOutlineWidthTabMode(boolean disableBoth) {
    }

    @Override
    public void showShapeOutlineWidthPopup(View anchorToView) {
    }
}
