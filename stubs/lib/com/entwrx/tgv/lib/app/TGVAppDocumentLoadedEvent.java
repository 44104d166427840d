/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.app;

/** Reported when a document has been loaded; names the file the engine opened. */
public class TGVAppDocumentLoadedEvent {

    private final String path;

    public TGVAppDocumentLoadedEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
