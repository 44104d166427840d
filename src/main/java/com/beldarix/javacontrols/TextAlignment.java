package com.beldarix.javacontrols;

/**
 * Horizontal alignment of a sheet cell's text; passed through UIControllerCommunicator.
 */
public enum TextAlignment {
}
