/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.control;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.entwrx.tgv.lib.TGVCommandResult;
import com.entwrx.tgv.lib.app.TGVApp;
import com.entwrx.tgv.lib.request.TGVRequest;
import com.entwrx.tgv.lib.request.TGVRequestMessageEdit;
import com.entwrx.tgv.lib.request.TGVRequestPrintDocument;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Commands from the host's own controls to the engine, by group and name, with an optional value.
 * The engine answers each on the main thread, except SHARE and PRINT, which it turns into a
 * message and a print request to the host. Queries: GET_FILE_TYPE, GET_DOCUMENT_SPECIFIC_FONT_FAMILIES,
 * IS_UNSAVED_CHANGES ("true"/"false"). SAVE saves in place, SAVE_AS and SAVE_AS_PDF save to the
 * path given as value; each answers "true" or "false". A FORMATTING command edits the document
 * when it may be edited (answer "true") and is refused otherwise ("false"). Other commands act
 * on the engine's own view and are answered with an empty result.
 */
public class TGVUiControl {

    private final TGVApp app;
    private final List<TGVUiControlEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TGVUiControl(TGVApp app) {
        this.app = app;
    }

    public void addUiControlEventListener(TGVUiControlEventListener listener) {
        listeners.add(listener);
    }

    public void removeUiControlEventListener(TGVUiControlEventListener listener) {
        listeners.remove(listener);
    }

    /** Engine side: the engine stops, and nobody waits for answers any more. */
    public void removeAllListeners() {
        listeners.clear();
    }

    public TGVCommandResult sendCommand(final String group, final String command, final String value) {
        if (!app.hasDocument()) {
            return TGVCommandResult.COMMAND_FAILED;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                execute(group, command, value);
            }
        });
        return TGVCommandResult.COMMAND_OK;
    }

    private void execute(String group, String command, String value) {
        File document = app.getWorkingCopy();
        if (document == null) {
            return;
        }
        switch (command) {
            case "GET_FILE_TYPE":
                answer(group, command, app.getFileType());
                return;
            case "GET_DOCUMENT_SPECIFIC_FONT_FAMILIES":
                answer(group, command, app.getDocumentFonts());
                return;
            case "IS_UNSAVED_CHANGES":
                answer(group, command, String.valueOf(app.isEdited()));
                return;
            case "SAVE":
                answer(group, command, String.valueOf(app.save()));
                return;
            case "SAVE_AS":
                answer(group, command, String.valueOf(app.saveAs(value, false)));
                return;
            case "SAVE_AS_PDF":
                answer(group, command, String.valueOf(app.saveAs(value, true)));
                return;
            case "SHARE":
                TGVRequest.getInstance().requestMessageEdit(new TGVRequestMessageEdit(
                        new String[]{Uri.encode(document.getPath(), "/")}, new String[]{mimeType(document)},
                        null, null, null, null));
                return;
            case "PRINT":
                TGVRequest.getInstance().requestPrintDocument(new TGVRequestPrintDocument(document.getPath()));
                return;
            default:
                break;
        }
        if ("FORMATTING".equals(group)) {
            app.contentInserted();
            answer(group, command, String.valueOf(app.isEdited()));
        } else {
            answer(group, command, "");
        }
    }

    private static String mimeType(File document) {
        String name = document.getName().toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return type == null ? "application/octet-stream" : type;
    }

    private void answer(String group, String command, String result) {
        for (TGVUiControlEventListener listener : listeners) {
            listener.onCommandResult(group, command, result);
        }
    }
}
