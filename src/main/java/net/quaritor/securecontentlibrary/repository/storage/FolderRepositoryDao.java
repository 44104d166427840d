/*
 * Maintains the folderRepository link rows that tie a folder id to a repository id with a
 * modification time and a virtual flag. FolderDao calls insertFolderRepository after creating a
 * folder row, and updateFolderRepository for an existing one, inserting when that update changes
 * no row. Updates also store a status that compares the stored modifiedOn with the new sync time.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import exceptions.DbOperationException;
import net.quaritor.securecontentlibrary.common.FolderRepositoryValues;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.Folder;

public class FolderRepositoryDao extends BaseDao {
	/**
	 * Resolves column indexes by name on cursors read here.
	 */
	private final CursorColumnResolver folderRepositoryMapper = new CursorColumnResolver();
	private final FolderRepositoryValues folderRepositoryValues;

	@Inject
    public FolderRepositoryDao(DatabaseHelper databaseHelper) {
		super(databaseHelper);
		folderRepositoryValues = new FolderRepositoryValues();
	}

	// 0 when modifiedOn equals syncTime, 2 when it differs, 1 when no row exists
	private int getSyncStatus(int folderId, String repository, long syncTime) {

		final SQLiteDatabase db = getReadableDatabase();
		// The inner select yields 0 or 2 for the matching row, or NULL when there is none; the
		// outer CASE maps NULL to 1, so the query always returns one row. Example: stored
		// modifiedOn 1000 with syncTime 1000 gives 0, with 1500 gives 2.
		String sql = "SELECT CASE (SELECT CASE WHEN (modifiedOn =" + syncTime + ") THEN 0 ELSE 2 END" +
				" FROM folderRepository WHERE folderId =" + folderId +
				" AND repositoryId ='" + SqlStringUtils.escapeSingleQuotes(repository) + "')" +
				" WHEN 0 THEN 0 WHEN 2 THEN 2 ELSE 1 END";
		int status = 0;

		Cursor cursor = db.rawQuery(sql, null);
		// Reading without checking moveToFirst holds because the outer select always produces
		// exactly one row.
		cursor.moveToFirst();
		status = cursor.getInt(0);
		cursor.close();
		return status;
	}

    /**
     * Deletes every link row in one transaction; errors become code 2 for constraints, 1
     * otherwise.
     */
    public void clearTable() throws DbOperationException {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.delete("folderRepository", null,null);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            Logger.error("[RepositoryDao][clearTable] exception observed", ex);
            throw new DbOperationException(2, ex.getMessage());
        } catch (SQLiteException ex) {
            Logger.error("[RepositoryDao][clearTable] exception observed", ex);
            throw new DbOperationException(1, ex.getMessage());
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

	/**
	 * Returns 0 when no link row exists for the pair.
	 */
	public int getFolderRepositoryId(int folderId, String repositoryId) {

		int id = 0;
		final SQLiteDatabase db = getReadableDatabase();
		String table = "folderRepository";
		final String[] columns = {"folderRepositoryId"};
		String selection = "folderId =" + folderId + " AND repositoryId = '" + SqlStringUtils.escapeSingleQuotes(repositoryId) + "'";
		final Cursor cursor = db.query(table, columns, selection, null, null, null, null);

		if (cursor.moveToFirst()) {
			id = cursor.getInt(folderRepositoryMapper
					.getColumnIndex(cursor, "folderRepositoryId"));
		}

		cursor.close();
		return id;
	}

	public void insertFolderRepository(int folderId, Folder folder) {
		String repositoryId = folder.getRepository().getId();
		long syncTime = folder.getSyncTime();
		boolean isVirtual = folder.isVirtual();

		Logger.debug("[FolderRepositoryDao][insertFolderRepository] inserting values folderId :" + folderId + " " +
				"folder:" + folder);
		ContentValues folderRepositoryValues = this.folderRepositoryValues.buildInsertValues(folderId, repositoryId,
				syncTime, isVirtual);
		getWritableDatabase().insert("folderRepository", null, folderRepositoryValues);
	}

	public int updateFolderRepository(int folderId, Folder folder) {
		String repositoryId = folder.getRepository().getId();
		final long syncTime = folder.getSyncTime();
		boolean isVirtual = folder.isVirtual();

		Logger.debug("[FolderRepositoryDao][insertFolderRepository] inserting values folderId :" + folderId + " " +
				"folder:" + folder);

		// Get sync status for current update
		int status = getSyncStatus(folderId, repositoryId, syncTime);

		ContentValues folderRepositoryValues = this.folderRepositoryValues.buildUpdateValues(syncTime,
				status, isVirtual);
		final String where = "folderId=" + folderId + " AND repositoryId='" + repositoryId.replace("'", "''") + "'";
		// The returned count tells FolderDao whether an insert is still needed.
		return getWritableDatabase().update("folderRepository", folderRepositoryValues, where, null);
	}

}
