package com.beldarix.javacontrols;

/**
 * Holder of the mode in which the home tab's color options are shown.
 */
public final class HomeTabUIController {

    private HomeTabUIController() {
    }

    /**
     * The mode the color options are shown in; passed through UIControllerCommunicator.
     */
    public enum ColorMode {
    }
}
