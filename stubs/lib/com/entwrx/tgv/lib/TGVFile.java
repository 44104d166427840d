/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib;

import android.content.Context;

/**
 * Gives the engine's file layer the application context it opens files with.
 */
public class TGVFile {

    private static Context appContext;

    public TGVFile(Context context) {
        appContext = context.getApplicationContext();
    }

}
