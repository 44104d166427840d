package net.quaritor.securecontentlibrary.repository.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.LogEntry;

/**
 * Provides method to add, fetch and clear all offline events
 */

public final class EventLogDao extends BaseDao {


    @Inject
    public EventLogDao(DatabaseHelper databaseHelper) {
        super(databaseHelper);
    }

    /**
     * Builds a LogEntry from the cursor's current row without moving the cursor. The level is
     * stored as the integer code from getLevelCode() and turned back with setLevelFromCode().
     */
    private LogEntry toEventLog(Cursor cursor) {
        LogEntry logEntry = new LogEntry();
        logEntry.setTimestamp(cursor.getLong(columnIndexOf(cursor, "timestamp")));
        logEntry.setMessage(cursor.getString(columnIndexOf(cursor, "message")));
        logEntry.setLevelFromCode(cursor.getInt(columnIndexOf(cursor, "level")));

        return logEntry;
    }

    /**
     * getColumnIndex returns -1 when the column is not in the result set.
     */
    private int columnIndexOf(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    /**
     * This method will add event log to database
     *
     * @param eventLog Event Log to be added
     * @return Whether the event log was inserted
     */
    public synchronized boolean addEventLog(LogEntry eventLog) {
        boolean returnValue = false;
        SQLiteDatabase database = getWritableDatabase();
        ContentValues eventLogInformation = new ContentValues();
        try {
            eventLogInformation.put("timestamp", eventLog.getTimestamp());
            eventLogInformation.put("message", eventLog.getMessage());
            eventLogInformation.put("level", eventLog.getLevel().getLevelCode());
            database.beginTransaction();
            long rowsAdded = database.insert("eventlogs", null, eventLogInformation);
            database.setTransactionSuccessful();

            // insert returns -1 when no row was added, so true means a row id came back.
            returnValue = rowsAdded != -1;

        } catch (SQLiteConstraintException e) {
            Logger.error("[EventLogsDao][addEventLog] : SQLiteConstraintException: ", e, true);
        } catch (SQLiteException e) {
            Logger.error("[EventLogsDao][addEventLog] : SQLiteException: ", e, true);
        } finally {
            // Always ends the transaction begun above. It commits only if
            // setTransactionSuccessful() was reached; otherwise the insert is rolled back.
            database.endTransaction();
        }

        return returnValue;
    }

    /**
     * This method will clear all Offline events from the table
     */

    public synchronized void clearAllEventLogs() {
        SQLiteDatabase database = getReadableDatabase();

        try {
            database.delete("eventlogs", null, null);
        } catch (SQLiteConstraintException e) {
            Logger.error("[EventLogsDao][clearAllEventLogs] : SQLiteConstraintException: ", e, true);
        } catch (SQLiteException e) {
            Logger.error("[EventLogsDao][clearAllEventLogs] : SQLiteException: ", e, true);
        }
    }

    /**
     * It will return all offline events from the Database logged at or after the given time, newest first
     *
     * @param timeStamp Earliest timestamp to include
     * @return List of Offline log events.
     */
    public synchronized List<LogEntry> getAllEventLogs(long timeStamp) {

        List<LogEntry> allOfflineEventsList = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();

        Cursor eventLogCursor = null;
        try {
            // The lower bound is inclusive and is bound as an argument. For example, 1000 matches
            // entries stamped 1000 and later, listed newest first.
            eventLogCursor = database.query("eventlogs", null, "timestamp>= ?", new String[]{"" + timeStamp},
                    null, null, "timestamp DESC");

            if (eventLogCursor != null) {
                while (eventLogCursor.moveToNext()) {
                    allOfflineEventsList.add(toEventLog(eventLogCursor));
                }
            }
        } catch (SQLiteConstraintException e) {
            Logger.error("[EventLogsDao][getAllEventLogs] : SQLiteConstraintException: ", e, true);
        } catch (SQLiteException e) {
            Logger.error("[EventLogsDao][getAllEventLogs] : SQLiteException: ", e, true);
        } finally {
            if (eventLogCursor != null) {
                eventLogCursor.close();
            }
        }
        // Never null: an empty list means either no matching rows or a logged SQLite error.
        return allOfflineEventsList;
    }

    /**
     * Checks if any event log logged at or after the given time exists in the database
     *
     * @param timeStamp Earliest timestamp to look for
     * @return Whether such an event log exists
     */
    public synchronized boolean hasEventLogsSince(long timeStamp) {

        boolean isPresent = false;
        Cursor eventLogCursor = null;
        SQLiteDatabase database = getReadableDatabase();
        try {
            eventLogCursor = database.query("eventlogs", null, "timestamp>= ?", new String[]{"" + timeStamp},
                    null, null, "timestamp DESC");

            // Also false when the query fails, so "no logs" and "error" look the same to the
            // caller.
            if (eventLogCursor != null && eventLogCursor.getCount() > 0) {
                isPresent = true;
            }
        } catch (SQLiteConstraintException e) {
            Logger.error("[EventLogsDao][getAllEventLogs] : SQLiteConstraintException: ", e, true);
        } catch (SQLiteException e) {
            Logger.error("[EventLogsDao][getAllEventLogs] : SQLiteException: ", e, true);
        } finally {
            if (eventLogCursor != null) {
                eventLogCursor.close();
            }
        }
        return isPresent;
    }
}
