package com.beldarix.javacontrols.excel;

/**
 * A category of sheet number formats; passed through UIControllerCommunicator.
 */
public enum FMCategory {
}
