/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** Where the engine wants an image to be taken from. */
public enum TGVRequestImageType {
    CAMERA,
    GALLERY
}
