/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** The engine asks the user for a line of text; the response is that text. */
public class TGVRequestString extends TGVRequestEvent {

    private final String prompt;

    public TGVRequestString(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setResponse(String response) {
        setResponseText(response);
    }
}
