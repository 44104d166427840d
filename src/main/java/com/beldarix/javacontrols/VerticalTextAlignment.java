package com.beldarix.javacontrols;

/**
 * Vertical alignment of a sheet cell's text; passed through UIControllerCommunicator.
 */
public enum VerticalTextAlignment {
}
