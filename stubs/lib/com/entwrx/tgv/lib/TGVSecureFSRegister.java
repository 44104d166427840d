/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib;

/**
 * Registers the host class that names the engine's secure file-system folders. The stand-in keeps
 * the class; it opens files only through the paths the host gives.
 */
public final class TGVSecureFSRegister {

    private static Class<?> registered;

    private TGVSecureFSRegister() {
    }

    public static void register(Class<?> secureFsClass) {
        registered = secureFsClass;
    }
}
