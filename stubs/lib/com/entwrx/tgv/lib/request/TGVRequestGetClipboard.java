/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** Engine request answered with a text response. */
public class TGVRequestGetClipboard extends TGVRequestEvent {

    public void setResponse(String response) {
        setResponseText(response);
    }
}
