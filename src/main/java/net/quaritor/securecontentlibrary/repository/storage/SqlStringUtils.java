package net.quaritor.securecontentlibrary.repository.storage;

import android.text.TextUtils;

/**
 * Utility methods for string escaping in SQL statements.
 */
public final class SqlStringUtils {

    private SqlStringUtils() {
        // prevent instances
    }

    /**
     * Escapes single quotes by appending a second one.
     *
     * @param value String to escape.
     *
     * @return the same string but with escaped single quotes.
     */
    public static String escapeSingleQuotes(final String value) {
        String escapedValue = value;
        // Null and empty values are returned unchanged. For example, it's becomes it''s.
        if (!TextUtils.isEmpty(escapedValue)) {
            escapedValue = value.replace("'", "''");
        }

        return escapedValue;
    }
}
