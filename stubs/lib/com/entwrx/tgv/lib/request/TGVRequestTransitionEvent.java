/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** The engine asks whether it may run a page transition. */
public class TGVRequestTransitionEvent extends TGVRequestEvent {
}
