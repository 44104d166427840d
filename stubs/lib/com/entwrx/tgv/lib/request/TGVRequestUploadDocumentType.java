/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** Whether an upload request stores the document under its name or a new one. */
public enum TGVRequestUploadDocumentType {
    SAVE,
    SAVE_AS
}
