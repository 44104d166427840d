/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.app;

/** Why the engine could not start. */
public enum TGVAppInitFailedCode {
    LICENSE,
    PICSEL_CONTEXT,
    APP,
    THREAD_MODEL
}
