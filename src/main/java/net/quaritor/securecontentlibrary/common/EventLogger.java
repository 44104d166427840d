/*
 * Builds a timestamped LogEntry at one of three levels and routes it by the SaveMode flags the
 * caller passes. SEND_TO_MC hands the message and level text to the AppLogger, and SAVE_IN_DB
 * stores the entry through EventLogDao and then broadcasts it. With both flags, the send happens
 * first, then the store and the broadcast. With no flags, the entry is built and dropped.
 */
package net.quaritor.securecontentlibrary.common;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.config.AppLogger;
import net.quaritor.securecontentlibrary.managers.EventBroadcaster;
import net.quaritor.securecontentlibrary.models.ErrorLevel;
import net.quaritor.securecontentlibrary.models.LogEntry;
import net.quaritor.securecontentlibrary.repository.storage.EventLogDao;

/**
 * Represents the event logger, responsible for handling application event logs
 * from within the application.
 */
public class EventLogger {

    private final AppLogger logSender;
    private final EventLogDao eventStorage;
    private final EventBroadcaster eventBroadcaster;

    @Inject
    public EventLogger(@NotNull AppLogger sender, @NotNull EventLogDao storage, EventBroadcaster eventBroadcaster) {
        logSender = sender;
        eventStorage = storage;
        this.eventBroadcaster = eventBroadcaster;
    }

    /**
     * Flags are tested by membership, so a repeated flag acts once, and the order of flags in the
     * array does not change the order of actions. A null options array makes Arrays.asList throw.
     */
    private void dispatchEvent(LogEntry entry, SaveMode[] options) {
        List<SaveMode> saveModes = new ArrayList<>(Arrays.asList(options));

        if (saveModes.contains(SaveMode.SEND_TO_MC)) {
            sendEventLog(entry);
        }

        if (saveModes.contains(SaveMode.SAVE_IN_DB)) {
            // Storing comes before broadcasting, and only SAVE_IN_DB broadcasts, so an entry sent
            // only to the AppLogger never reaches the broadcaster.
            storeEvent(entry);
            notifyBroadcaster(entry);
        }
    }

    private void storeEvent(LogEntry event) {
        eventStorage.addEventLog(event);
    }

    private void notifyBroadcaster(LogEntry entry) {
        eventBroadcaster.broadcast(entry);
    }

    private void sendEventLog(LogEntry event) {
        // Without an AppLogger the entry is only noted through Logger.info; the SAVE_IN_DB path in
        // dispatchEvent still runs.
        if (logSender == null) {
            Logger.info("[EventLogger][sendScript] log cannot be sent as event logger is not initiated");
            return;
        } else {
            logSender.log(event.getMessage(), event.getLevel().toString());
        }
    }

    /**
     * Logs an error message to the logger.
     *
     * @param message the message to log
     */
    public void logError(String message, SaveMode... options) {
        // The timestamp is taken in milliseconds at call time, not when the entry is stored.
        LogEntry event = new LogEntry(message, ErrorLevel.ERROR, System.currentTimeMillis());
        dispatchEvent(event, options);
    }

    /**
     * Logs an informational message to the logger.
     *
     * @param message the message to log
     */
    public void logInfo(String message, SaveMode... options) {
        LogEntry event = new LogEntry(message, ErrorLevel.INFORMATION, System.currentTimeMillis());
        dispatchEvent(event, options);
    }

    /**
     * Logs a warning message to the logger.
     *
     * @param message the message to log
     */
    public void logWarning(String message, SaveMode... options) {
        LogEntry event = new LogEntry(message, ErrorLevel.WARNING, System.currentTimeMillis());
        dispatchEvent(event, options);
    }

    /**
     * Both log and logEvent record at INFORMATION level, the same as logInfo.
     */
    public void log(String message, SaveMode... options) {
        logInfo(message, options);
    }

    public void logEvent(String message, SaveMode... options) {
        logInfo(message, options);
    }
}
