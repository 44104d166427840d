/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.app;

/** Views of the file viewer application, reported by onUe2FileviewerViewChanged. */
public enum TGVAppUe2FileviewerView {
    HOME,
    DOCUMENT;

    public int toInt() {
        return ordinal();
    }
}
