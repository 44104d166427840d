/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** TGVRequestEventListener that rejects nothing and does nothing by default. */
public class TGVRequestEventAdapter implements TGVRequestEventListener {
    @Override
    public void onExcelCellEdit(TGVRequestExcelCellEdit request) {
    }

    @Override
    public void onGetClipboard(TGVRequestGetClipboard request) {
    }

    @Override
    public void onGetImage(TGVRequestGetImage request) {
    }

    @Override
    public void onGetSavePath(TGVRequestGetSavePath request) {
    }

    @Override
    public void onMessageEdit(TGVRequestMessageEdit request) {
    }

    @Override
    public void onPrintDocument(TGVRequestPrintDocument request) {
    }

    @Override
    public void onSearchForPrinters(TGVRequestSearchForPrinters request) {
    }

    @Override
    public void onString(TGVRequestString request) {
    }

    @Override
    public void onTransition(TGVRequestTransitionEvent request) {
    }

    @Override
    public void onUploadDocument(TGVRequestUploadDocument request) {
    }
}
