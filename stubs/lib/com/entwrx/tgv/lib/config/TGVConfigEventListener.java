/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.config;

/** Told when the engine is ready to take its settings. */
public interface TGVConfigEventListener {
    void onConfigReady();
}
