/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.app;

/** What the engine asks to be shut down. */
public enum TGVAppShutdownType {
    NONE,
    SHUTDOWN_HOST_APPLICATION
}
