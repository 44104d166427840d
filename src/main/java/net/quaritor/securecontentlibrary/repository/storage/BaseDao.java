package net.quaritor.securecontentlibrary.repository.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs: every DAO reads and writes SCL.db through the one {@link DatabaseHelper}.
 */
public abstract class BaseDao {

    private final DatabaseHelper databaseHelper;

    protected BaseDao(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    protected SQLiteDatabase getReadableDatabase() {
        return databaseHelper.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDatabase() {
        return databaseHelper.getWritableDatabase();
    }
}
