/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** The engine asks for an image to insert; the response is the image's path. */
public class TGVRequestGetImage extends TGVRequestEvent {

    private final TGVRequestImageType imageType;

    public TGVRequestGetImage(TGVRequestImageType imageType) {
        this.imageType = imageType;
    }

    public TGVRequestImageType getImageType() {
        return imageType;
    }

    public void setResponse(String response) {
        setResponseText(response);
    }
}
