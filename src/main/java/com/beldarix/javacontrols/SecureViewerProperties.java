package com.beldarix.javacontrols;

import android.content.Intent;

/**
 * State shared by the viewer's controls: the permissions and file name the viewer was opened with
 * (the same intent extras the viewer reads, with the same defaults), the document type once the
 * engine has told it, and which parts of the UI are showing.
 */
public class SecureViewerProperties {

    private final String fileName;
    private final boolean enableEdit;
    private final boolean enableShare;
    private final boolean enablePrint;
    private final boolean enableContentCreationNew;
    private final boolean enableContentCreationEdit;
    private UE2FileType fileType;
    private boolean searchViewVisible;
    private boolean deleteDuplicatePopupVisible;
    private boolean applyExcelCellFromOutsideTap;
    private boolean resetSearchUIFromCursorActive;
    private boolean slidesShowRunning;

    public SecureViewerProperties(Intent intent) {
        fileName = intent.getStringExtra("FILE_NAME");
        enableEdit = intent.getIntExtra("ENABLE_EDIT", 1) == 1;
        enableShare = intent.getIntExtra("ENABLE_EMAIL", 1) == 1;
        enablePrint = intent.getIntExtra("ENABLE_PRINT", 1) == 1;
        enableContentCreationNew = intent.getIntExtra("ENABLE_CONTENT_CREATION_NEW", 0) == 1;
        enableContentCreationEdit = intent.getIntExtra("ENABLE_CONTENT_CREATION_EDIT", 0) == 1;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isEnableEdit() {
        return enableEdit;
    }

    public boolean isEnableShare() {
        return enableShare;
    }

    public boolean isEnablePrint() {
        return enablePrint;
    }

    /**
     * The document is a new one: saving it goes through the save-as screen.
     */
    public boolean isEnableContentCreationNew() {
        return enableContentCreationNew;
    }

    /**
     * Copies of the document may be saved elsewhere, whether or not it may be edited.
     */
    public boolean isEnableContentCreationEdit() {
        return enableContentCreationEdit;
    }

    public UE2FileType getFileType() {
        return fileType;
    }

    public void setFileType(UE2FileType fileType) {
        this.fileType = fileType;
    }

    public boolean isSearchViewVisible() {
        return searchViewVisible;
    }

    public void setSearchViewVisible(boolean searchViewVisible) {
        this.searchViewVisible = searchViewVisible;
    }

    public boolean isDeleteDuplicatePopupVisible() {
        return deleteDuplicatePopupVisible;
    }

    public void setDeleteDuplicatePopupVisible(boolean deleteDuplicatePopupVisible) {
        this.deleteDuplicatePopupVisible = deleteDuplicatePopupVisible;
    }

    /**
     * True while the sheet's cell edit bar holds text that has not been applied to the cell.
     */
    public boolean isApplyExcelCellFromOutsideTap() {
        return applyExcelCellFromOutsideTap;
    }

    public void setApplyExcelCellFromOutsideTap(boolean applyExcelCellFromOutsideTap) {
        this.applyExcelCellFromOutsideTap = applyExcelCellFromOutsideTap;
    }

    /**
     * True once search has been open long enough for a document cursor to close it.
     */
    public boolean isResetSearchUIFromCursorActive() {
        return resetSearchUIFromCursorActive;
    }

    public void setResetSearchUIFromCursorActive(boolean resetSearchUIFromCursorActive) {
        this.resetSearchUIFromCursorActive = resetSearchUIFromCursorActive;
    }

    public boolean isSlidesShowRunning() {
        return slidesShowRunning;
    }

    public void setSlidesShowRunning(boolean slidesShowRunning) {
        this.slidesShowRunning = slidesShowRunning;
    }
}
