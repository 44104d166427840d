package net.quaritor.securecontentlibrary.repository.storage;

import android.database.Cursor;

/**
 * Exists to put cursor column lookup behind an instance that can be replaced, for example in
 * tests.
 */
public class CursorColumnResolver {

    /**
     * Get column index by name
     * @param cursor Cursor
     * @param name of column
     * @return column index
     */
    public int getColumnIndex(final Cursor cursor, final String name) {
        // Android returns -1 when the cursor has no column of that name.
        return cursor.getColumnIndex(name);
    }
}
