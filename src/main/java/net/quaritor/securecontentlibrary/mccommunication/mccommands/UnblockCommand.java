/*
 * Handles the unblock command: it clears the stored blocked flag, sets the stored configuration
 * state from the current settings and logs an unblock event. The state becomes
 * CONFIGURED_SUCCESSFULLY only when device information is present and at least one repository is
 * configured; otherwise it becomes CONFIGURATION_FAILED. execute ignores its argument and returns
 * SUCCESS.
 */
package net.quaritor.securecontentlibrary.mccommunication.mccommands;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ConfigurationState;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

/**
 * The command will unblock user to allow resume of Hub
 */
public class UnblockCommand implements Command {

    public static final String COMMAND_NAME = "unblock";
    private final Context context;
    private final EventLogger eventLogger;
    private final ApplicationState appState;
    private final AppStoredPreferences appStoredPreferences;
    private final AppSettings settings;

    @Inject
    UnblockCommand(final Context context, final EventLogger eventLogger, final ApplicationState appState,
                   final AppStoredPreferences appStoredPreferences, final AppSettings settings) {
        this.context = context;
        this.eventLogger = eventLogger;
        this.appState = appState;
        this.appStoredPreferences = appStoredPreferences;
        this.settings = settings;
    }

    @Override
    public CommandResult execute(final Optional<String> arguments) {
        Logger.info("[UnblockCommand][execute] executing command");
        Logger.info("[UnblockCommand][execute] user's access has been reinstated");

        // The blocked flag is cleared before the configuration state is rewritten, and the event
        // is logged last.
        appStoredPreferences.setApplicationBlocked(false);
        updateConfigurationStatus();

        //Log event
        notifyUnblock();
        return CommandResult.SUCCESS;
    }

    private void notifyUnblock() {
        eventLogger.logInfo(context.getString(R.string.event_anon_unblock), SaveMode.SAVE_IN_DB, SaveMode.SEND_TO_MC);
    }

    private void updateConfigurationStatus() {
        // getRepositories never returns null, so isEmpty is safe to call here. For example, device
        // information with an empty list gives CONFIGURATION_FAILED, while device information with
        // one repository gives CONFIGURED_SUCCESSFULLY.
        if (settings.getDeviceInformation() == null || settings.getRepositories().isEmpty()) {
            appStoredPreferences.setApplicationState(ConfigurationState.CONFIGURATION_FAILED);
        } else {
            appStoredPreferences.setApplicationState(ConfigurationState.CONFIGURED_SUCCESSFULLY);
        }
    }
}
