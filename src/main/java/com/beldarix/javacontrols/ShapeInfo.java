package com.beldarix.javacontrols;

/**
 * Fill and outline of the selected shape, as the engine reports it; passed through
 * UIControllerCommunicator.updateShapeColorInfo.
 */
public class ShapeInfo {
}
