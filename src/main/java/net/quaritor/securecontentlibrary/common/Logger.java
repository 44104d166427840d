/*
 * Every public method funnels into one private log method that writes to logcat under the tag
 * "Hub" and, only when its flag is true, appends a timestamped line to the log file. The many
 * public names differ only in level and defaults; the overloads without a flag, and warn with a
 * throwable, never touch the file. The logs folder is looked up lazily through the bootstrapper's
 * injector and cached in a volatile field. All file appends share one lock, and a guard flag stops
 * a lookup from starting a second lookup while it runs.
 */
package net.quaritor.securecontentlibrary.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;

/**
 * The application's log. Every entry goes to logcat; entries logged with the flag set are also
 * appended to "Logs.log" in the logs folder (ContentUtils.getLogsFolder), which the splash screen
 * renames to the previous day's date on the next launch.
 */
public final class Logger {

    private static final String TAG = "Hub";
    private static final String LOG_FILE_NAME = "Logs.log";
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Held across folder creation and the append, so concurrent flagged entries are written one
     * whole line at a time.
     */
    private static final Object FILE_LOCK = new Object();
    /**
     * Stays null until a lookup succeeds, so each flagged entry before that retries the lookup;
     * once set it is never looked up again.
     */
    private static volatile File logsFolder;
    /**
     * True only while a lookup runs; a flagged entry logged during it (for instance while the
     * injector is being created) sees true, gets null and stays in logcat.
     */
    private static volatile boolean resolvingLogsFolder;

    private Logger() {
    }

    public static void verbose(String message) {
        verbose(message, false);
    }

    public static void verbose(String message, boolean writeToFile) {
        log(Log.VERBOSE, message, null, writeToFile);
    }

    /**
     * Kept at VERBOSE level; no separate trace level exists.
     */
    public static void trace(String message, boolean writeToFile) {
        verbose(message, writeToFile);
    }

    public static void debug(String message) {
        debug(message, false);
    }

    public static void debug(String message, boolean writeToFile) {
        log(Log.DEBUG, message, null, writeToFile);
    }

    public static void logDebug(String message) {
        debug(message);
    }

    public static void info(String message) {
        info(message, false);
    }

    public static void info(String message, boolean writeToFile) {
        log(Log.INFO, message, null, writeToFile);
    }

    public static void log(String message) {
        info(message);
    }

    public static void logInfo(String message) {
        info(message);
    }

    public static void logEvent(String message, boolean writeToFile) {
        info(message, writeToFile);
    }

    public static void logWithFlag(String message, boolean writeToFile) {
        info(message, writeToFile);
    }

    public static void report(String message, boolean writeToFile) {
        info(message, writeToFile);
    }

    public static void warn(String message) {
        warn(message, false);
    }

    public static void warn(String message, boolean writeToFile) {
        log(Log.WARN, message, null, writeToFile);
    }

    public static void warn(String message, Throwable throwable) {
        log(Log.WARN, message, throwable, false);
    }

    public static void error(String message) {
        error(message, null, false);
    }

    public static void error(String message, Throwable throwable) {
        error(message, throwable, false);
    }

    public static void error(String message, Throwable throwable, boolean writeToFile) {
        log(Log.ERROR, message, throwable, writeToFile);
    }

    public static void errorMessage(String message, boolean writeToFile) {
        error(message, null, writeToFile);
    }

    public static void errorWithCause(String message, Throwable throwable) {
        error(message, throwable);
    }

    public static void logError(String message) {
        error(message);
    }

    public static void logError(String message, Throwable throwable, boolean writeToFile) {
        error(message, throwable, writeToFile);
    }

    public static void logException(String message, Throwable throwable) {
        error(message, throwable);
    }

    public static void logException(String message, Throwable throwable, boolean writeToFile) {
        error(message, throwable, writeToFile);
    }

    public static void logExceptionDetails(String message, Throwable throwable, boolean writeToFile) {
        error(message, throwable, writeToFile);
    }

    private static void log(int priority, String message, Throwable throwable, boolean writeToFile) {
        // A null message becomes the text "null" instead of reaching Log.println.
        String text = String.valueOf(message);
        if (throwable != null) {
            // The stack trace follows on new lines, so one file entry can span several lines.
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, TAG, text);
        if (writeToFile) {
            writeToLogFile(priority, text);
        }
    }

    private static void writeToLogFile(int priority, String text) {
        // Resolved before taking the lock: resolving may wait for the injector, whose creation
        // may itself log.
        File folder = getLogsFolder();
        if (folder == null) {
            return;
        }
        synchronized (FILE_LOCK) {
            // mkdirs runs only for a missing folder; if it fails the entry is kept only in logcat,
            // which already has it.
            if (!folder.exists() && !folder.mkdirs()) {
                Log.w(TAG, "[Logger][writeToLogFile] logs folder cannot be created: " + folder);
                return;
            }
            // A new formatter for each write; Locale.US keeps the timestamp digits the same
            // whatever the device locale is.
            String time = new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
            // The FileWriter opens in append mode and is closed after every entry, so a line
            // reads, e.g., "<time> I/Hub: message".
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(folder, LOG_FILE_NAME), true))) {
                writer.println(time + " " + levelName(priority) + "/" + TAG + ": " + text);
            } catch (IOException e) {
                Log.w(TAG, "[Logger][writeToLogFile] log file cannot be written", e);
            }
        }
    }

    /**
     * The logs folder is found through the application context that the injector holds. Until the
     * injector is ready the entry stays in logcat only.
     */
    private static File getLogsFolder() {
        if (logsFolder == null && !resolvingLogsFolder) {
            resolvingLogsFolder = true;
            try {
                AppBootstrapper bootstrapper = AppBootstrapper.getInstance();
                if (bootstrapper != null && bootstrapper.getInjector() != null) {
                    Context context = bootstrapper.getInjector().getInstance(Context.class);
                    logsFolder = ContentUtils.getLogsFolder(context);
                }
            } catch (RuntimeException e) {
                // A failed lookup leaves logsFolder null, so this entry stays in logcat and the
                // next flagged entry tries again.
                Log.d(TAG, "[Logger][getLogsFolder] context not available yet", e);
            } finally {
                // Cleared in finally, so an exception cannot leave the guard set and block every
                // later lookup.
                resolvingLogsFolder = false;
            }
        }
        return logsFolder;
    }

    private static String levelName(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            // ERROR and any other priority, such as ASSERT, are written as "E".
            default:
                return "E";
        }
    }
}
