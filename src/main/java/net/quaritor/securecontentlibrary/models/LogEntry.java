/*
 * Log record holding a message, an ErrorLevel and a millisecond timestamp. The two format methods
 * render that timestamp in the device's default time zone.
 */
package net.quaritor.securecontentlibrary.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A log message with its level and timestamp, and helpers to format the timestamp.
 */
public class LogEntry {
    private String message;
    private ErrorLevel level;
    private long timestamp;

    public LogEntry(String message, ErrorLevel level, long timestamp) {
        this.message = message;
        this.level = level;
        this.timestamp = timestamp;
    }

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter is shared between callers.
     * Milliseconds follow a colon, not a dot, so 45 ms ends the string with ":045".
     */
    public String getFormattedTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(timestamp));
    }

    public String getFormattedTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(timestamp));
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Turns a stored numeric code back into an ErrorLevel through ErrorLevel.value.
     */
    public void setLevelFromCode(int level) {
        this.level = ErrorLevel.value(level);
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Default entry: empty message, INFORMATION level and timestamp 0, which both formatters
     * render as the epoch in local time.
     */
    public LogEntry() {
        this.message = "";
        this.level = ErrorLevel.INFORMATION;
        this.timestamp = 0;
    }
}
