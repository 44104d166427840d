/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.app;

import com.entwrx.tgv.lib.TGVError;

/** TGVAppEventListener that does nothing by default. */
public class TGVAppEventAdapter implements TGVAppEventListener {
    @Override
    public void onDocumentClosed() {
    }

    @Override
    public void onDocumentLoadCancel(String uri) {
    }

    @Override
    public void onDocumentLoaded(TGVAppDocumentLoadedEvent event) {
    }

    @Override
    public void onDocumentOnScreen(String name) {
    }

    @Override
    public void onError(TGVError errorCode, boolean isFatal) {
    }

    @Override
    public void onFatal() {
    }

    @Override
    public void onInitFailed(TGVAppInitFailedEvent event) {
    }

    @Override
    public void onInlineTextEntry(boolean setVisible, boolean password, boolean action) {
    }

    @Override
    public void onMenuItemSelected(int itemId) {
    }

    @Override
    public void onRequestShutdown(TGVAppRequestShutdownEvent event) {
    }

    @Override
    public void onSaveToTempFileInfoEvent(TGVAppSaveToTempFileEvent event, String outFile) {
    }

    @Override
    public void onScreenPagesChanged(int screen, int pages) {
    }

    @Override
    public void onSetClipboardText(String text) {
    }

    @Override
    public void onSetFullScreen(boolean isFullScreen) {
    }

    @Override
    public void onSetRequestedOrientation(int orientation) {
    }

    @Override
    public void onSplashScreenDone() {
    }

    @Override
    public void onStartActivityWithIntent(String action, boolean newTask, String filepath) {
    }

    @Override
    public void onUe2FileviewerDocEditStateChanged(int newDocEditState) {
    }

    @Override
    public void onUe2FileviewerTopbarStatusChanged(int topBarStatus) {
    }

    @Override
    public void onUe2FileviewerViewChanged(int newView) {
    }
}
