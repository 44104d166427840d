/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib;

/** Errors the engine reports through TGVAppEventListener.onError. */
public enum TGVError {
    DOCUMENT_AGENT_MATCH_FAILED,
    DOCUMENT_AGENT_MATCH_FAILED_NO_DATA,
    DOCUMENT_TRANSLATION_FAILED,
    DOCUMENT_INTERNAL_ERROR,
    DOCUMENT_PASSWORD_PROTECTED,
    DOCUMENT_UNSUPPORTED_CHARSET,
    OUT_OF_MEMORY,
    SETTINGS_PATH_UNDEFINED
}
