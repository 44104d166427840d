package net.quaritor.securecontentlibrary.models;

/**
 * Update modes with integer codes 1 and 2. There is no lookup from a code back to a mode.
 */
public enum UpdateMode {
    AUTOMATIC(1),
    MANUAL(2);

    private final int state;

    UpdateMode(int state) {
        this.state = state;
    }

    public int toInt() {
        return state;
    }
}
