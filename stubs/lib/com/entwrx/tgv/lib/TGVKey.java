/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib;

/**
 * Keys the host passes to the engine. CHARACTER carries a typed character as its unicode value.
 */
public enum TGVKey {
    SOFT_KEY_1,
    CHARACTER
}
