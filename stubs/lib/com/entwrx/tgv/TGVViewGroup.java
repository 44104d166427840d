/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.entwrx.tgv.lib.TGVKey;
import com.entwrx.tgv.lib.app.TGVApp;

/**
 * The view the document is shown in. It shows the name of the open document and passes text typed
 * on the soft keyboard to the engine.
 */
public class TGVViewGroup extends FrameLayout {

    private final TGVBase owner;
    private final TextView documentName;

    TGVViewGroup(TGVBase owner) {
        super(owner);
        this.owner = owner;
        setFocusableInTouchMode(true);
        documentName = new TextView(owner);
        documentName.setGravity(Gravity.CENTER);
        addView(documentName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void showDocument(String name) {
        documentName.setText(name);
    }

    public void showSoftKeyboard() {
        showSoftKeyboard(false, false);
    }

    public void showSoftKeyboard(boolean password, boolean action) {
        owner.keyboardWillOpen();
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, 0);
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                for (int i = 0; i < text.length(); i++) {
                    TGVApp.getInstance().keyPress(TGVKey.CHARACTER, text.charAt(i));
                    TGVApp.getInstance().keyRelease(TGVKey.CHARACTER);
                }
                return true;
            }
        };
    }
}
