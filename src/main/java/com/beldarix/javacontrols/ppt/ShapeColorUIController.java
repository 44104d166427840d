package com.beldarix.javacontrols.ppt;

/**
 * The color options of a slide shape; passed through UIControllerCommunicator.
 */
public class ShapeColorUIController {
}
