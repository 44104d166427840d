/*
 * Empties the fileTemp table in one transaction and turns SQLite failures into
 * DbOperationException.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import exceptions.DbOperationException;
import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Data access for the fileTemp table.
 */
public class TempFileDao extends BaseDao {

    @Inject
    public TempFileDao(DatabaseHelper databaseHelper) {
        super(databaseHelper);
    }

    public void clearTable() throws DbOperationException {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            // The transaction is committed only if delete returns; otherwise endTransaction in
            // finally rolls it back.
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.delete(SecureContentDatabaseSchema.FileTempTable.tableName, null, null);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            Logger.error("[TempFileDao][clearTable] exception observed", ex);
            throw new DbOperationException(2, ex.getMessage());
        } catch (SQLiteException ex) {
            Logger.error("[TempFileDao][clearTable] exception observed", ex);
            throw new DbOperationException(1, ex.getMessage());
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }
}
