/*
 * Looks up a Command by its ID in an injected map, runs it with the optional parameters and
 * returns its result; IDs with no entry get NOT_SUPPORTED.
 */
package app.config;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.mccommunication.mccommands.Command;
import net.quaritor.securecontentlibrary.mccommunication.mccommands.CommandResult;

/**
 * Executes commands looked up by their command ID.
 *
 */

public class McCommandExecutor {

	private final Map<String, Command> executors;

	@Inject
	public McCommandExecutor(@McCommandMap Map<String, Command> executors) {
		this.executors = executors;
	}

	public CommandResult execute(String mcCommandId, Optional<String> commandParams) {
		Logger.debug("[McCommandExecutor][executeMcCommand] Executing command: " + mcCommandId);
		Command command = executors.get(mcCommandId);
		// An ID with no command in the map stops here and returns NOT_SUPPORTED, so the caller
		// gets a result instead of an exception.
		if (command == null) {
			Logger.info("[McCommandExecutor][executeMcCommand] Failed to exec command: " + mcCommandId);
			return CommandResult.NOT_SUPPORTED;
		}
		return command.execute(commandParams);
	}

}
