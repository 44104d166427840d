/*
 * Configuration states of the container, each with a stored integer code that fromInt turns back
 * into a state.
 */
package net.quaritor.securecontentlibrary.models;

/**
 * Defines container configuration status at given point of time
 */
public enum ConfigurationState {

    NOT_CONFIGURED(0), CONFIGURED_SUCCESSFULLY(1), BLOCKED(2), CONFIGURATION_FAILED(3);

    private final int value;

    ConfigurationState(final int value) {
        this.value = value;
    }

    public static ConfigurationState fromInt(final Integer integer) {
        // Indexes values() by position, which works because each code equals its position from 0
        // to 3. A null argument or a number outside 0 to 3 throws.
        return values()[integer];
    }

    public int value() {
        return value;
    }
}
