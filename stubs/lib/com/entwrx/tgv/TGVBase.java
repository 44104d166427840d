/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.entwrx.tgv.lib.TGVKey;
import com.entwrx.tgv.lib.app.TGVApp;
import com.entwrx.tgv.lib.app.TGVAppEventAdapter;
import com.entwrx.tgv.lib.config.TGVConfig;

/**
 * The activity that hosts the engine. The host extends it: once the activity is created the view
 * is ready (onViewReady), and the host starts the engine on it. The document view sits in mainView,
 * over which the host may add its own views. Typed keys and taps on the document go to the engine;
 * back goes to the host first (onBackBtnPressed) and otherwise finishes the activity.
 */
public abstract class TGVBase extends AppCompatActivity implements View.OnTouchListener {

    private static final String TAG = "TGVBase";
    private static final String LOCALE_KEY = "Picsel_locale";

    protected TGVApp tgvApp;
    protected FrameLayout mainView;
    protected TGVViewGroup viewGroup;
    protected TGVDisplay tgvDisplay;
    protected boolean isInEditMode;
    protected int collapsedBarHeight;
    /**
     * Set by the host when the clipboard should be offered to the engine again; the host keeps the
     * last text it passed in lastUniqueClipboardText.
     */
    protected boolean getNewClipboardText;
    protected String lastUniqueClipboardText;

    private boolean keyboardShown;
    private int visibleHeight;

    private final TGVAppEventAdapter documentViewUpdater = new TGVAppEventAdapter() {
        @Override
        public void onDocumentOnScreen(String name) {
            viewGroup.showDocument(name);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tgvApp = TGVApp.getInstance();
        tgvDisplay = new TGVDisplay(getResources().getDisplayMetrics());
        mainView = new FrameLayout(this);
        viewGroup = new TGVViewGroup(this);
        viewGroup.setOnTouchListener(this);
        mainView.addView(viewGroup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mainView);
        tgvApp.addAppEventListener(documentViewUpdater);
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayoutChanged);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!onBackBtnPressed()) {
                    finish();
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    onViewReady();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        tgvApp.removeAppEventListener(documentViewUpdater);
        super.onDestroy();
    }

    /** The view is ready: the host starts the engine or loads its document. */
    public abstract void onViewReady();

    public void addView(View view) {
        mainView.addView(view);
    }

    public void removeView(View view) {
        mainView.removeView(view);
    }

    /** The heap the engine may use, in KB: the app's memory class, or the given size when unknown. */
    protected int getMaxHeap(int defaultHeapKb) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClassMb = activityManager == null ? 0 : activityManager.getMemoryClass();
        return memoryClassMb > 0 ? memoryClassMb * 1024 : defaultHeapKb;
    }

    protected void setClipboardText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** The text on the clipboard, or null when it holds none. */
    protected String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    protected void setFullScreen2(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Opens the path with the action the engine named. */
    protected void startActivityWithIntent(String action, String filepath) {
        Intent intent = new Intent(action, Uri.parse(filepath));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no activity for " + action + " " + filepath);
        }
    }

    /** Tells the engine the language of the device. */
    protected void setLocale() {
        TGVConfig.getInstance().setString(LOCALE_KEY, getResources().getConfiguration().getLocales().get(0).toLanguageTag());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int unicode = event.getUnicodeChar();
        if (unicode != 0 && tgvApp.hasDocument()) {
            tgvApp.keyPress(TGVKey.CHARACTER, unicode);
            tgvApp.keyRelease(TGVKey.CHARACTER);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tgvApp.tap();
        }
        return true;
    }

    /**
     * Asked by an engine that draws with the GPU whether the renderer may be used; this stand-in
     * draws without one and never asks.
     */
    protected boolean isAcceptableGpu(String renderer) {
        return false;
    }

    /** Told when the soft keyboard opened or closed while the host handles the keyboard. */
    protected void onKeyBoardVisible(boolean visible, int keyboardHeight) {
    }

    /** Told before the keyboard opens for text entry in the document. */
    protected void onKeyBoardWillOpen() {
    }

    /** Whether the host handles the soft keyboard itself instead of the engine. */
    protected boolean shouldHandleShowHideKeyboard() {
        return false;
    }

    /** Whether the host shows its search field, which then owns the keyboard. */
    protected boolean isSearchViewVisible() {
        return false;
    }

    /** Back was pressed: true when the host consumed it, otherwise the activity finishes. */
    protected boolean onBackBtnPressed() {
        return false;
    }

    /** Told the height left for the document and the action bar's height when the window changes. */
    protected void visibleAreaHeightCallback(int height, int actionBarHeight) {
    }

    void keyboardWillOpen() {
        onKeyBoardWillOpen();
    }

    private void onLayoutChanged() {
        Rect visible = new Rect();
        mainView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mainView.getRootView().getHeight();
        int keyboardHeight = rootHeight - visible.bottom;
        boolean shown = keyboardHeight > rootHeight * 0.15;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (shouldHandleShowHideKeyboard() || isSearchViewVisible()) {
                onKeyBoardVisible(shown, keyboardHeight);
            } else {
                tgvApp.keyboardVisible(shown, false);
            }
        }
        if (visible.height() != visibleHeight) {
            visibleHeight = visible.height();
            ActionBar actionBar = getSupportActionBar();
            int actionBarHeight = actionBar != null && actionBar.isShowing() ? actionBar.getHeight() : 0;
            visibleAreaHeightCallback(visibleHeight - actionBarHeight, actionBarHeight);
        }
    }
}
