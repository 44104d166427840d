/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** Receives the engine's requests; each is answered through the matching TGVRequest.notify call. */
public interface TGVRequestEventListener {
    void onExcelCellEdit(TGVRequestExcelCellEdit request);

    void onGetClipboard(TGVRequestGetClipboard request);

    void onGetImage(TGVRequestGetImage request);

    void onGetSavePath(TGVRequestGetSavePath request);

    void onMessageEdit(TGVRequestMessageEdit request);

    void onPrintDocument(TGVRequestPrintDocument request);

    void onSearchForPrinters(TGVRequestSearchForPrinters request);

    void onString(TGVRequestString request);

    void onTransition(TGVRequestTransitionEvent request);

    void onUploadDocument(TGVRequestUploadDocument request);
}
