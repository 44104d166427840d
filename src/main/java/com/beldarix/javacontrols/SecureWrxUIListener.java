package com.beldarix.javacontrols;

import android.view.View;

/**
 * What the viewer's controls need from the activity that hosts the document.
 */
public interface SecureWrxUIListener {

    void addView(View view);

    void removeView(View view);

    void hideKeyboardFromDocument();

    void showKeyboardInDocument();

    /**
     * The engine has told the document's type; the rest of the UI can be built.
     */
    void initUIOnFileTypeInfoReceived();

    boolean isPicselAppRunning();

    /**
     * The document was saved in place.
     */
    void onDocumentSaveCallback();

    /**
     * A save as (or PDF export) to the location chosen in the save-as screen has ended.
     */
    void onSaveAsCompletedCallback(boolean onSaveSuccess);

    void setActionbarState(boolean visible);

    void setScreenActiveRectangle(int left, int top, int right, int bottom);

    void startActivityForResult(Class<?> clz, int requestCode);

    void startSaveAsActivityForResult(boolean isPdf);

    void updateVisibleAreaAndActionBarHeight();
}
