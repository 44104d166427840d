/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.app;

/** The view the engine opens a document in. */
public enum TGVAppViews {
    DEFAULT_VIEW,
    DOCUMENT_INFO_VIEW,
    PRINT_VIEW,
    SLIDESHOW_VIEW,
    VISUAL_EXPLORER_VIEW
}
