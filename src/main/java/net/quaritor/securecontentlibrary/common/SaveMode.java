/*
 * Names two save modes, SEND_TO_MC and SAVE_IN_DB, with no fields or behaviour.
 */
package net.quaritor.securecontentlibrary.common;

public enum SaveMode {
    SEND_TO_MC,
    SAVE_IN_DB
}
