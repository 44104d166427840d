/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.screen;

import android.graphics.Rect;

/** The engine's screen: the rectangle of the view the document may be drawn in. */
public class TGVScreen {

    private static TGVScreen instance;
    private final Rect activeRectangle = new Rect();

    public static synchronized TGVScreen getInstance() {
        if (instance == null) {
            instance = new TGVScreen();
        }
        return instance;
    }

    public void setActiveRectangle(int left, int top, int right, int bottom) {
        activeRectangle.set(left, top, right, bottom);
    }
}
