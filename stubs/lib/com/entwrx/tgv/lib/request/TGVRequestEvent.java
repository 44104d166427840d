/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** A request the engine makes of the host; the host sets the result and hands it back. */
public abstract class TGVRequestEvent {

    private TGVRequestResultType result = TGVRequestResultType.REJECTED;
    private String response;

    public void setResult(TGVRequestResultType result) {
        this.result = result;
    }

    public TGVRequestResultType getResult() {
        return result;
    }

    void setResponseText(String response) {
        this.response = response;
    }

    String getResponseText() {
        return response;
    }
}
