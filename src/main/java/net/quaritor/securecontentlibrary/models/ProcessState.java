package net.quaritor.securecontentlibrary.models;

import org.jetbrains.annotations.NotNull;

/**
 * Internal state to check making highlight file entry on demand
 */
public enum ProcessState {


    /**
     * Process is not yet started for the folder
     */
    PROCESS_NOT_STARTED(0),

    /**
     * Process of collating entry for folder is in progress
     */
    PROCESS_STARTED(1),


    /**
     * Process for the folder is completed
     */
    PROCESS_COMPLETED(2);


    private final int value;

    ProcessState(final int value) {
        this.value = value;
    }

    public static ProcessState getContentEntityDBOperationType(@NotNull final String type) {

        // Matches names ignoring case. Unrecognized text yields PROCESS_NOT_STARTED.
        if (PROCESS_NOT_STARTED.toString().equalsIgnoreCase(type))
            return PROCESS_NOT_STARTED;

        else if (PROCESS_STARTED.toString().equalsIgnoreCase(type))
            return PROCESS_STARTED;

        else if (PROCESS_COMPLETED.toString().equalsIgnoreCase(type))
            return PROCESS_COMPLETED;

        else
            return PROCESS_NOT_STARTED;
    }

    public static ProcessState identify(final int operation) {

        // 0 and any unknown number yield PROCESS_NOT_STARTED.
        switch (operation) {

            case 1:
                return PROCESS_STARTED;

            case 2:
                return PROCESS_COMPLETED;

            default:
                return PROCESS_NOT_STARTED;
        }

    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the same value as getValue.
     */
    public int toInt() {
        return this.value;
    }

}
