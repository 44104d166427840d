/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.app;

import com.entwrx.tgv.lib.TGVError;

/** Receives the engine's application events, on the main thread. */
public interface TGVAppEventListener {
    void onDocumentClosed();

    void onDocumentLoadCancel(String uri);

    void onDocumentLoaded(TGVAppDocumentLoadedEvent event);

    void onDocumentOnScreen(String name);

    void onError(TGVError errorCode, boolean isFatal);

    void onFatal();

    void onInitFailed(TGVAppInitFailedEvent event);

    void onInlineTextEntry(boolean setVisible, boolean password, boolean action);

    void onMenuItemSelected(int itemId);

    void onRequestShutdown(TGVAppRequestShutdownEvent event);

    void onSaveToTempFileInfoEvent(TGVAppSaveToTempFileEvent event, String outFile);

    void onScreenPagesChanged(int screen, int pages);

    void onSetClipboardText(String text);

    void onSetFullScreen(boolean isFullScreen);

    void onSetRequestedOrientation(int orientation);

    void onSplashScreenDone();

    void onStartActivityWithIntent(String action, boolean newTask, String filepath);

    void onUe2FileviewerDocEditStateChanged(int newDocEditState);

    void onUe2FileviewerTopbarStatusChanged(int topBarStatus);

    void onUe2FileviewerViewChanged(int newView);
}
