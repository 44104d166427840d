/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.control;

/** Receives the engine's answer to a UI control command, on the main thread. */
public interface TGVUiControlEventListener {
    void onCommandResult(String group, String command, String result);
}
