package net.quaritor.securecontentlibrary.mccommunication.mccommands;

import com.google.common.base.Optional;

/**
 * Contract for the commands in this package. Every command shown ignores its arguments and returns
 * SUCCESS.
 */
public interface Command {

    /**
     * Executes the command with the given optional arguments
     *
     * @param arguments optional argument
     * @return command result
     */
    CommandResult execute(final Optional<String> arguments);
}
