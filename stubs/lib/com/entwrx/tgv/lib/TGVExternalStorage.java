/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The engine's view of external storage. The stand-in keeps every file in the app's own data
 * folder, so it has no primary external drive.
 */
public class TGVExternalStorage {

    private static TGVExternalStorage instance;
    private final String dataDir;

    private TGVExternalStorage(String dataDir) {
        this.dataDir = dataDir;
    }

    public static void resetTGVExternalStorageObject() {
        instance = null;
    }

    public static TGVExternalStorage getTGVExternalStorageObject(String dataDir, WeakReference<Context> context) {
        if (instance == null) {
            instance = new TGVExternalStorage(dataDir);
        }
        return instance;
    }

    /** The path of the primary external drive, or null when the engine uses none. */
    public String getPrimaryExternalDrive() {
        return null;
    }
}
