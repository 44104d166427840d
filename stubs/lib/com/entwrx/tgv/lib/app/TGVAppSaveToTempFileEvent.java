/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.app;

/** Progress of TGVApp.saveToTemporaryFile. */
public enum TGVAppSaveToTempFileEvent {
    STARTED,
    UNABLE_TO_START,
    ENDED_SUCCESS,
    ENDED_ERROR
}
