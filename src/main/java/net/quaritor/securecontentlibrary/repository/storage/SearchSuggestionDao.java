/*
 * Keeps a short list of past search texts in the searchSuggestions table, capped at
 * MAX_SUGGESTIONS. insertSuggestion first calls suggestionExists, then getSuggestionCount, and
 * when the cap is reached it removes one row through deleteTopSuggestion before inserting. Each of
 * these steps opens its own query or transaction. Read and write errors are logged rather than
 * thrown, so a failed lookup counts as absent or as zero.
 */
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

public class SearchSuggestionDao extends BaseDao {

    private static final String selectAllPrefix = "select * from ";
    private final CursorColumnResolver columnResolver;
    /**
     * With 5 rows stored, a new text makes getSuggestionCount return 5, so one row is deleted and
     * the insert brings the count back to 5.
     */
    private static final int MAX_SUGGESTIONS = 5;

    @Inject
    public SearchSuggestionDao(DatabaseHelper dbHelper) {
        super(dbHelper);
        columnResolver = new CursorColumnResolver();
    }

    /**
     * The subquery has no ORDER BY, so the row removed is whichever one SQLite returns first. All
     * rows with that text are deleted, which is one row as long as insertSuggestion keeps texts
     * unique.
     */
    private void deleteTopSuggestion() {
        final SQLiteDatabase database = getWritableDatabase();
        String suggestionText = "";
        try {
            suggestionText = "delete from searchSuggestions where " +
                "suggestion in (" +
                "select suggestion" +
                " from searchSuggestions"
                + " limit 1)";
            Logger.debug("[SearchSuggestionDao][deleteTopSearchSuggestion]executing query" + suggestionText);
            database.beginTransaction();
            database.execSQL(suggestionText);
            database.setTransactionSuccessful();
        } catch (SQLiteException sqlException) {
            Logger.error("[SearchSuggestionDao][deleteTopSearchSuggestion] error while deleting search suggestion", sqlException, true);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Counts by loading every row and taking the cursor's count, and returns 0 for an empty table
     * or on an SQLite error. This method and clearSuggestions are synchronized on this instance.
     */
    private synchronized int getSuggestionCount() {
        Cursor cursor = null;
        int searchSuggestionCount = 0;
        final SQLiteDatabase database = getReadableDatabase();
        try {
            cursor = database.query("searchSuggestions", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                searchSuggestionCount = cursor.getCount();
            }
        } catch (SQLiteException sqlException) {
            Logger.error("[SearchSuggestionDao][getSearchSuggestionCount] : SQLiteException: ", sqlException, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return searchSuggestionCount;
    }

    private String readSuggestion(Cursor cursor) {
        return cursor.getString(columnResolver.getColumnIndex(cursor, "suggestion"));
    }

    private boolean suggestionExists(String suggestion) {

        final SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;

        try {
            // The text is passed as a bound argument. An SQLite error is logged and gives false,
            // so insertSuggestion then goes ahead with the insert.
            cursor = database.query("searchSuggestions", null, "suggestion =?", new String[]{suggestion}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (SQLiteException sqlException) {
            Logger.error("[SearchSuggestionDao][searchSuggestionExists] : SQLiteException: ", sqlException, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Removes every row in one transaction. On error, endTransaction rolls back and the error is
     * only logged.
     */
    public synchronized void clearSuggestions() {
        final SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete("searchSuggestions", null, null);
            database.setTransactionSuccessful();
        } catch (SQLiteException sqlException) {
            Logger.error("[SearchSuggestionDao][getSearchSuggestionCount] : SQLiteException: ", sqlException, true);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Get all the suggestions from the database
     *
     * @return List of suggestions
     */
    public List<String> getSuggestions() {
        // Returns rows in the order the unordered query yields them. An empty table or an SQLite
        // error gives an empty list, never null.
        Cursor cursor = null;
        List<String> suggestions = new ArrayList<String>();
        SQLiteDatabase database = getReadableDatabase();
        try {
            cursor = database.query("searchSuggestions", null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    suggestions.add(readSuggestion(cursor));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException sqlException) {
            Logger.error("[SearchSuggestionDao][searchForFile] : SQLiteException: ", sqlException, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return suggestions;
    }


    /**
     * Skips text that is already stored. When the table holds MAX_SUGGESTIONS rows or more, one
     * row is deleted before the insert, so the count does not grow once it reaches the cap.
     */
    public void insertSuggestion(String suggestion) {
        if (!suggestionExists(suggestion)) {
            if (getSuggestionCount() >= MAX_SUGGESTIONS) {
                deleteTopSuggestion();
            }
            final SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            try {
                // The insert runs in its own transaction after the delete has already committed,
                // so a failed insert still leaves the table one row shorter.
                database.beginTransaction();
                values.put("suggestion", suggestion);
                database.insert("searchSuggestions", null, values);
                database.setTransactionSuccessful();
            } catch (SQLiteConstraintException sqlConstraintException) {
                Logger.error("[SearchSuggestionDao][insertSearchSuggestion] : SQLiteConstraintException: ", sqlConstraintException, true);
            } catch (SQLiteException sqlException) {
                Logger.error("[SearchSuggestionDao][insertSearchSuggestion] : SQLiteException: ", sqlException, true);
            } finally {
                database.endTransaction();
            }
        }
    }
}
