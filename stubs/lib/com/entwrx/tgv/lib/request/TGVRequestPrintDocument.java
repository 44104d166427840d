/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** The engine asks the host to print the open document, found at the given path. */
public class TGVRequestPrintDocument extends TGVRequestEvent {

    private final String path;

    public TGVRequestPrintDocument(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
