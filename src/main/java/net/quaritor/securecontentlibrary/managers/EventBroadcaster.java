package net.quaritor.securecontentlibrary.managers;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.LogEntry;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

/**
 * Hands each stored event log entry to the device-management agent while the configuration asks
 * for the event logs to be exported to a file (enableExportEventLogsToFile); the agent writes
 * them. The entry goes as a broadcast to the agent's package with ACTION_EVENT_LOG and the
 * extras message, level (ErrorLevel code: 0 error, 1 information, 2 warning), timestamp (epoch
 * millis) and application package.
 */
public class EventBroadcaster {

    public static final String ACTION_EVENT_LOG = "net.quaritor.mobicontrol.contentlibrary.EVENT_LOG";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_LEVEL = "level";
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_PACKAGE = "package";

    private final Context context;
    private final AppStoredPreferences appStoredPreferences;

    @Inject
    public EventBroadcaster(Context context, AppStoredPreferences appStoredPreferences) {
        this.context = context;
        this.appStoredPreferences = appStoredPreferences;
    }

    public void broadcast(LogEntry entry) {
        if (!appStoredPreferences.isEnableExportEventLogsToFile()) {
            return;
        }
        Intent intent = new Intent(ACTION_EVENT_LOG);
        intent.setPackage(ContentLibraryConstants.McPackageNames.MOBICONTROL_PACKAGE);
        intent.putExtra(EXTRA_MESSAGE, entry.getMessage());
        intent.putExtra(EXTRA_LEVEL, entry.getLevel().getLevelCode());
        intent.putExtra(EXTRA_TIMESTAMP, entry.getTimestamp());
        intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
        context.sendBroadcast(intent);
        Logger.debug("[EventBroadcaster][broadcast] event log exported: " + entry.getFormattedTimestamp());
    }
}
