/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv;

import android.util.DisplayMetrics;

/** The screen the engine draws on. */
public class TGVDisplay {

    private final DisplayMetrics metrics;

    TGVDisplay(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public float screenGetXdpi() {
        return metrics.xdpi;
    }

    public float screenGetYdpi() {
        return metrics.ydpi;
    }

    public int screenGetWidth() {
        return metrics.widthPixels;
    }

    public int screenGetHeight() {
        return metrics.heightPixels;
    }
}
