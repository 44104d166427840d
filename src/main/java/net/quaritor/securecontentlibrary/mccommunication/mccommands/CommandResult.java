/*
 * Outcome of running a command; each value carries a fixed integer code read through toInt.
 */
package net.quaritor.securecontentlibrary.mccommunication.mccommands;

public enum CommandResult {

    SUCCESS(0), FAILED(1), NOT_SUPPORTED(2);

    private final int id;

    CommandResult(final int id) {
        this.id = id;
    }

    public int toInt() {
        return this.id;
    }

}
