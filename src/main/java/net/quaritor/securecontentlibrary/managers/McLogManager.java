package net.quaritor.securecontentlibrary.managers;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Hands the app's log messages to the device-management agent, which keeps them in the device's
 * log on the server.
 */
public class McLogManager {

    /**
     * The agent's log provider; each insert is one message, with the AppLogger keys MESSAGE,
     * LOG_LEVEL and APP_NAME.
     */
    public static final Uri LOG_URI = Uri.parse("content://net.quaritor.mobicontrol.contentvault.logs/log");

    private McLogManager() {
    }

    /**
     * Writes log messages through the agent's log provider.
     */
    public enum LogWriter {
        INSTANCE;

        /**
         * Without the agent (no provider for LOG_URI) the message stays in the app's own log.
         */
        public void write(Context context, ContentValues values) {
            try {
                if (context.getContentResolver().insert(LOG_URI, values) == null) {
                    Logger.warn("[McLogManager][write] log not taken by the agent: " + values);
                }
            } catch (RuntimeException e) {
                Logger.warn("[McLogManager][write] agent log provider not available: " + values, e);
            }
        }
    }
}
