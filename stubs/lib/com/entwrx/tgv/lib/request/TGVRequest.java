/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.entwrx.tgv.lib.app.TGVApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The channel of the engine's requests to the host. Requests reach the listeners on the main
 * thread; the host answers each with the matching notify call. Accepted content (an image, pasted
 * text, a cell's text) changes the open document.
 */
public class TGVRequest {

    private static final String TAG = "TGVRequest";
    private static TGVRequest instance;
    private final List<TGVRequestEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TGVRequest getInstance() {
        if (instance == null) {
            instance = new TGVRequest();
        }
        return instance;
    }

    public void addRequestEventListener(TGVRequestEventListener listener) {
        listeners.add(listener);
    }

    public void removeRequestEventListener(TGVRequestEventListener listener) {
        listeners.remove(listener);
    }

    /** Engine side: asks the host to send the document. */
    public void requestMessageEdit(final TGVRequestMessageEdit request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TGVRequestEventListener listener : listeners) {
                    listener.onMessageEdit(request);
                }
            }
        });
    }

    /** Engine side: asks the host to print the document. */
    public void requestPrintDocument(final TGVRequestPrintDocument request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TGVRequestEventListener listener : listeners) {
                    listener.onPrintDocument(request);
                }
            }
        });
    }

    public void notifyMessageEdit(TGVRequestMessageEdit request) {
        Log.d(TAG, "message edit answered: " + request.getResult());
    }

    public void notifyGetImage(TGVRequestGetImage request) {
        contentAnswered(request);
    }

    public void notifyGetSavePath(TGVRequestGetSavePath request) {
        Log.d(TAG, "save path answered: " + request.getResult());
    }

    public void notifyGetClipboard(TGVRequestGetClipboard request) {
        contentAnswered(request);
    }

    public void notifyExcelCellEdit(TGVRequestExcelCellEdit request) {
        contentAnswered(request);
    }

    public void notifyString(TGVRequestString request) {
        Log.d(TAG, "string answered: " + request.getResult());
    }

    public void notifyPrintDocument(TGVRequestPrintDocument request) {
        Log.d(TAG, "print handed to the host: " + request.getPath());
    }

    public void notifySearchForPrinters(TGVRequestSearchForPrinters request) {
        Log.d(TAG, "printer search answered: " + request.getResult());
    }

    public void notifyTransition(TGVRequestTransitionEvent request) {
        Log.d(TAG, "transition answered: " + request.getResult());
    }

    public void notifyUploadDocument(TGVRequestUploadDocument request) {
        Log.d(TAG, "upload answered: " + request.getResult());
    }

    private void contentAnswered(TGVRequestEvent request) {
        if (request.getResult() == TGVRequestResultType.ACCEPTED && request.getResponseText() != null) {
            TGVApp.getInstance().contentInserted();
        }
    }
}
