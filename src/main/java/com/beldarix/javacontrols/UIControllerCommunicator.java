/*
 * Callbacks through which the editing toolbars and panels ask a host to show option views and
 * report changes back. The options cover color, font, outline, arrangement, alignment, Excel cell
 * and hands-free PDF settings. Most options come in two forms: a show method that fills a given
 * parent ViewGroup, often with a ColorMode, and a popup method anchored to a view. The remaining
 * methods report color, format, alignment, search and save changes, or pass the current
 * FormatInfo, ShapeInfo or CellFormatManager so the host can show their state.
 */
package com.beldarix.javacontrols;

import android.view.View;
import android.view.ViewGroup;

import com.beldarix.javacontrols.HomeTabUIController.ColorMode;
import com.beldarix.javacontrols.excel.CellFormatManager;
import com.beldarix.javacontrols.excel.FMCategory;
import com.beldarix.javacontrols.ppt.ShapeColorUIController;

public interface UIControllerCommunicator {

    // Font and text highlight color selection change.
    void onColorChanged();

    // Background color selection change callback.
    void onBackgroundColorChanged();

    // Shape Fill Color Selection change callback.
    void onShapeFillColorChanged();

    //Outline Color Selection change callback of shape view
    void onOutlineColorChanged();

    /**
     * Inline form of the font color options, filling the given parent in the given mode;
     * showFontColorOptionsPopup is the anchored popup form.
     */
    void showFontColorOptions(ViewGroup parent, ColorMode mode);

    void showFontColorOptionsPopup(View anchorToView);

    void showFontHighlightColorOptions(ViewGroup parent, ColorMode mode);

    void showFontHighlightColorOptionsPopup(View anchorToView);


    void removeHeaderBottomFrameOverlay();

    void addHeaderBottomFrameOverlay();

    /**
     * Passes the current FormatInfo so the color controls can show its state.
     */
    void updateColorInfo(FormatInfo formatInfo);

    void showFillColorOptionsPopup(View anchorToView);

    void showOutlineColorOptionsPopup(View anchorToView);

    void setLastAnnotationColorWidth();

    boolean isPicselAppRunning();

    void setActionbarState(boolean show);

    //set up the font size and font family
    void onFontFamilyUpdate(int position);

    void updateBottomHeaderUI(View childView);

    void updateShapeColorInfo(ShapeInfo mShapeInfo);

    void showShapeFillColor(ViewGroup colorInfoContainer, ColorMode mode);

    void showShapeOutlineColor(ViewGroup colorInfoContainer, ColorMode mode);

    void showFontTypeOptions(ViewGroup parent);

    void showArrangeOptions(ViewGroup parent);

    void showShapeColorOptionsInMode(ShapeColorUIController controller, ColorMode mode);

    void showOutlineTypes(ViewGroup parent);

    void showOutlineWidth(ViewGroup parent);

    void onDocumentSaveCallback();

    void changeFontColorMode(ColorMode mode);

    void changeHighlighterColorMode(ColorMode mode);

    // change selection of annotation coloe after the changed mode applied.
    void updateColorSelection();

    /**
     * Carries both the vertical and the horizontal alignment in one call.
     */
    void updateExcelAlignment(VerticalTextAlignment verticalTextAlignment, TextAlignment textAlignment);

    void updateAlignmentMode(boolean b);

    /**
     * Takes the activity class and a request code instead of an Intent.
     */
    void startActivityForResult(Class<?> fileOpenerActivity, int fileOpenerActivityRequestCode);


    void showPDFHandsFreeColorOptions(ViewGroup parent, ColorMode mode);

    void onHandsFreeColorChanged();

    void showPDFHandsFreeColorPopup(View anchorToView);

    void showPDFHandsFreeThicknessPopup(View anchorToView);

    void showPDFHandsFreeThickness(ViewGroup parent);

    void showKeyboardInDocument();

    /**
     * Hide the keyboard from the WebView if it is shown.
     */
    void hideKeyboardFromDocument();

    void enableDisableCellEditBar(boolean enable, String columnReference);

    void handleExcelCellDoubleTapAction();

    void showExcelFormatCellSizeView(ViewGroup parent);

    void showInsertDeleteCellsView(ViewGroup parent);

    void showExcelAlignmentView(ViewGroup parent);

    void showExcelFormatCellSizePopup(View anchorToView);

    void showExcelInsertDeleteCellPopup(View anchorToView);

    void showExcelNumberFormatCellsPopup(View anchorToView);

    void showExcelCellAlignmentPopup(View anchorToView);

    /**
     * The cell dimensions arrive as a single string.
     */
    void updateCellDimensionsInfo(String dims);

    void addExcelEditBarCrossTickFrame(View childView);

    /**
     * The boolean tells whether the apply was triggered by the Enter key or by a tap outside the
     * cell; the return value reports the outcome to the caller.
     */
    boolean applyExcelCellTextFromOutsideTap(boolean fromEnterKey);

    /**
     * The four edges of the active screen rectangle, passed as separate coordinates.
     */
    void setScreenActiveRectangle(int screenActiveLeft, int screenActiveTop, int screenActiveRight, int screenActiveBottom);

    void showHideExcelEditBar(boolean show);
    void showCellFormatView(ViewGroup parent);
    void dismissCellFormatPopup();
    void updateExcelCellFormatInfo(CellFormatManager cellFormatManager);
    void showCustomFormatDialog(String customFormat);
    void customFormatAdded();
    void customFormatDialogDismissed();
    /**
     * isPopup selects between showing the category inside parent and as a popup anchored to
     * anchorToView.
     */
    void showSecondLevelCellFormatView(FMCategory category, ViewGroup parent, View anchorToView, boolean isPopup);
    void backButtonPressedBottomBar();
    void hideBottomCollapsedOptionsPopup();
    void setOutlineType(String type);
    void setOutlineWidth(String width);
    void showShapeOutlineTypePopup(View anchorToView);
    void changeOutlineTypeTabMode(boolean disableBoth);
    void showShapeArrangeOptionsPopup(View anchorToView);
    void changeOutlineWidthTabMode(boolean disableBoth);
    void resetSearchUi();
    void disableNextPrevSearchBtns();
    void showShapeOutlineWidthPopup(View anchorToView);
    void startSaveAsActivityForResult(boolean isPdf);
    void updateInsertAndDeleteMode(boolean openKeyboardOnCellSelection);
}
