/*
 * Handles the load-configurations command: it logs the profile update, marks every repository
 * configuration as not updated, resets the stored repositories and then refreshes the
 * configuration. When the app is active, the refresh is deferred: a main-thread task flags the
 * profile as changed and shows a toast, and the update task is scheduled one minute later, at most
 * once per instance. When the app is inactive, the update task runs at once on the calling thread.
 * It always returns SUCCESS.
 */
package net.quaritor.securecontentlibrary.mccommunication.mccommands;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.TaskScheduler;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.receivers.ConfigurationUpdateTask;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

/**
 * The command resets the stored repositories and runs or schedules a configuration refresh.
 */
public class LoadConfigurationsCommand implements Command {

    public static final String COMMAND_NAME = "loadconfigurations";
    private final Context context;
    private final EventLogger eventLogger;
    private final ApplicationState appState;
    private final ConfigurationUpdateTask configurationUpdateTask;
    private final AppStoredPreferences storage;
    private final ToastUtils toastUtils;
    private final TaskScheduler timer;

    /**
     * Set on the first scheduling attempt and never cleared, so later executes on this instance do
     * not schedule again, even if that attempt threw.
     */
    private boolean scheduled;

    @Inject
    LoadConfigurationsCommand(final Context context, final EventLogger eventLogger, final ApplicationState appState,
                              final ConfigurationUpdateTask configurationUpdateTask, final TaskScheduler timer,
                              final AppStoredPreferences storage, final ToastUtils toastUtils) {
        this.context = context;
        this.eventLogger = eventLogger;
        this.appState = appState;
        this.configurationUpdateTask = configurationUpdateTask;
        this.storage = storage;
        this.toastUtils = toastUtils;
        this.timer = timer;
    }

    @Override
    public CommandResult execute(final Optional<String> arguments) {
        Logger.info("[LoadConfigurationsCommand][execute] executing command");

        Logger.logWithFlag("[LoadConfigurationsCommand][execute] SOTI Hub Configurations have been updated by IT Administrator", true);
        eventLogger.logInfo(context.getString(R.string.event_profile_updated), SaveMode.SAVE_IN_DB, SaveMode.SEND_TO_MC);
        // Both storage calls happen before either branch below, so the update task, whether it
        // runs now or later, sees them already applied.
        storage.setAllRepositoryConfigurationsUpdated(false);
        storage.resetRepositories();

        if (appState.isActive()) {
            // The flag and the toast go through the main looper because toasts belong on the UI
            // thread; post returns at once and execute does not wait for the runnable.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    storage.setProfileChanged(true);
                    // Checked again because the app may become inactive between posting and
                    // running.
                    if (appState.isActive()) {
                        toastUtils.showToast(context.getString(R.string.payload_change_toast_message));
                    }
                }
            });

            // the refresh task is scheduled only once per command instance
            if (!scheduled) {
                scheduled = true;
                try {
                    // One minute converts to 60000 ms; the task is handed to the scheduler instead
                    // of running here.
                    timer.schedule(configurationUpdateTask, TimeUnit.MILLISECONDS.convert(1L, TimeUnit.MINUTES));
                } catch (final IllegalStateException exception) {
                    Logger.info("[LoadConfigurationsCommand][execute] Exception caught: Timer already canceled");
                }
            }
        } else {
            // Runs synchronously, so execute returns only after the update task has finished.
            configurationUpdateTask.run();
        }

        return CommandResult.SUCCESS;
    }
}
