/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.app;

/** The engine asks the host to shut down. */
public class TGVAppRequestShutdownEvent {

    private final TGVAppShutdownType shutdownType;

    public TGVAppRequestShutdownEvent(TGVAppShutdownType shutdownType) {
        this.shutdownType = shutdownType;
    }

    public TGVAppShutdownType getShutdownType() {
        return shutdownType;
    }
}
