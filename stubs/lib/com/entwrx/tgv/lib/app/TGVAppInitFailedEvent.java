/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.app;

/** Reported when the engine could not start. */
public class TGVAppInitFailedEvent {

    private final TGVAppInitFailedCode failedCode;

    public TGVAppInitFailedEvent(TGVAppInitFailedCode failedCode) {
        this.failedCode = failedCode;
    }

    public TGVAppInitFailedCode getFailedCode() {
        return failedCode;
    }
}
