/*
 * Records file download and read events in the "fileEventsRecord" table, looking up rows by
 * fileId. toContentValues turns a FileEventRecord into column values for both insert paths.
 * insertOrUpdateFile first asks hasFileSyncRecord whether the file has a row, then either inserts
 * a full row including lastReadAt or updates only lastReadAt. getFileEventRecords reads back a
 * limited batch, resolving column indexes through CursorColumnResolver. deleteFileEventRecords
 * removes rows by the fileIds of given records in one transaction, and countFileEventRecords
 * reports how many rows remain.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.FileEventRecord;

import org.jetbrains.annotations.NotNull;

/**
 * Stores records of file download and read events.
 */
public class FileEventsRecordDao extends BaseDao {

    /**
     * Maps column names to cursor indexes when getFileEventRecords builds records.
     */
    private final CursorColumnResolver columnHelper;

    /**
     * Instantiates a new File events record dao.
     *
     * @param databaseHelper the database helper
     * @param columnHelper resolves column indexes of cursors
     */
    @Inject
    public FileEventsRecordDao(DatabaseHelper databaseHelper, CursorColumnResolver columnHelper) {
        super(databaseHelper);
        this.columnHelper = columnHelper;
    }

    /**
     * True when at least one row has this fileId. False both when none exists and when the query
     * throws, so after an error insertOrUpdateFile takes the insert path.
     */
    private synchronized boolean hasFileSyncRecord(@NotNull String fileId) {
        String query = "select * from fileEventsRecord where fileId =?";
        boolean returnValue = false;

        SQLiteDatabase database = getReadableDatabase();

        // try-with-resources closes the cursor on every path, including the exception path.
        try (Cursor cursor = database.rawQuery(query, new String[]{fileId})) {
            if (cursor != null) {
                returnValue = cursor.getCount() > 0;
            }
        } catch (SQLiteException e) {
            Logger.error("[FileEventsRecordDao][checkIfFileSyncRecordExists] : SQLiteException: ", e, true);
        }
        return returnValue;
    }

    /**
     * lastReadAt is not included, so rows from insertFile get the column's default;
     * insertOrUpdateFile adds it itself.
     */
    private ContentValues toContentValues(FileEventRecord fileEventRecord) {

        ContentValues values = new ContentValues();

        values.put("fileName", fileEventRecord.getFileName());
        values.put("filePath", fileEventRecord.getFilePath());
        values.put("fileSize", fileEventRecord.getFileSize());
        values.put("fileType", fileEventRecord.getFileType());
        values.put("fileId", fileEventRecord.getFileId());
        values.put("repoUserName", fileEventRecord.getRepoUserName());
        values.put("repoUrl", fileEventRecord.getRepoUrl());
        values.put("repoType", fileEventRecord.getRepoType());
        values.put("downloadedAt", fileEventRecord.getDownloadedAt());
        values.put("downloadType", fileEventRecord.getDownloadType());
        values.put("repoID", fileEventRecord.getRepoId());

        return values;
    }

    /**
     * Delete file event records
     *
     * @param records Records whose file ids are deleted
     * @return True if the records were deleted, false after a database error
     */
    public boolean deleteFileEventRecords(List<FileEventRecord> records) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.beginTransaction();
            // Each record removes every row sharing its fileId; a fileId with no rows deletes 0
            // and is not logged.
            for (FileEventRecord record : records) {
                int rowDeleted = database.delete("fileEventsRecord",
                        "fileId=?", new String[]{record.getFileId()});
                if (rowDeleted != 0) {
                    Logger.debug("[FileEventsRecordDao][deleteFileEventRecords] delete rows: " + rowDeleted);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException sqLiteException) {
            Logger.error("[ContentDBWrapper][deleteDownloadedDataForRepositories] : SQLiteException: ", sqLiteException, true);
            // The finally block runs before this return, and endTransaction rolls back because
            // setTransactionSuccessful was not reached.
            return false;
        } finally {
            database.endTransaction();
        }
        // Reached only when the transaction was committed.
        return true;
    }

    /**
     * Count file event records.
     *
     * @return Number of file event records
     */
    public long countFileEventRecords() {
        SQLiteDatabase database = getReadableDatabase();
        // queryNumEntries runs a SELECT COUNT(*) over the whole table.
        return DatabaseUtils.queryNumEntries(database, "fileEventsRecord");
    }

    /**
     * Get file event records.
     *
     * @param limit Limit number of rows to fetch
     * @return List of file event records
     */
    public List<FileEventRecord> getFileEventRecords(int limit) {

        // The limit becomes SQL LIMIT text: "0" yields no rows and a negative value means no
        // limit. Without an ORDER BY, which rows come first is up to SQLite. Errors here are not
        // caught.
        Cursor cursor = getReadableDatabase().query("fileEventsRecord", null, null, null, null, null, null,
                String.valueOf(limit));

        List<FileEventRecord> fileEventRecords = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                FileEventRecord fileEventRecord = new FileEventRecord();

                fileEventRecord.setFileId(cursor.getString(columnHelper.getColumnIndex(cursor, "fileId")));
                fileEventRecord.setFileName(cursor.getString(columnHelper.getColumnIndex(cursor, "fileName")));
                fileEventRecord.setFileType(cursor.getString(columnHelper.getColumnIndex(cursor, "fileType")));
                fileEventRecord.setFileSize(cursor.getLong(columnHelper.getColumnIndex(cursor, "fileSize")));
                fileEventRecord.setFilePath(cursor.getString(columnHelper.getColumnIndex(cursor, "filePath")));
                fileEventRecord.setRepoUserName(cursor.getString(columnHelper.getColumnIndex(cursor, "repoUserName")));
                fileEventRecord.setRepoUrl(cursor.getString(columnHelper.getColumnIndex(cursor, "repoUrl")));
                fileEventRecord.setRepoType(cursor.getInt(columnHelper.getColumnIndex(cursor, "repoType")));
                fileEventRecord.setDownloadType(cursor.getInt(columnHelper.getColumnIndex(cursor, "downloadType")));
                // Both timestamps are stored and read back as strings, not numbers.
                fileEventRecord.setDownloadedAt(cursor.getString(columnHelper.getColumnIndex(cursor, "downloadedAt")));
                fileEventRecord.setLastReadAt(cursor.getString(columnHelper.getColumnIndex(cursor, "lastReadAt")));
                fileEventRecord.setRepoId(cursor.getString(columnHelper.getColumnIndex(cursor, "repoID")));

                fileEventRecords.add(fileEventRecord);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return fileEventRecords;
    }

    /**
     * Insert a file
     *
     * @param fileEventRecord FileEventRecord
     */
    public void insertFile(FileEventRecord fileEventRecord) {

        ContentValues values = toContentValues(fileEventRecord);
        SQLiteDatabase database = getWritableDatabase();
        // insert returns -1 when the row is rejected; that value is only logged.
        long rowId = database.insert("fileEventsRecord", null, values);
        Logger.info("[FileEventsRecordDao][insertFile] " + rowId);
    }

    /**
     * Update lastReadAt a file if the file record exists, otherwise insert a new record for given file
     *
     * @param fileEventRecord FileEventRecord
     */
    public void insertOrUpdateFile(FileEventRecord fileEventRecord) {
        // Presence is judged by fileId alone; an existing row keeps the other fields it was first
        // inserted with.
        if (!hasFileSyncRecord(fileEventRecord.getFileId())) {
            // File record does not exists, insert into db
            ContentValues values = toContentValues(fileEventRecord);
            values.put("lastReadAt", fileEventRecord.getLastReadAt());
            SQLiteDatabase database = getWritableDatabase();
            long rowId = database.insert("fileEventsRecord", null, values);
            Logger.info("[FileEventsRecordDao][insertFile] " + rowId);
        } else {
            // File record exists, so update lastReatAt for given file
            ContentValues values = new ContentValues();
            values.put("lastReadAt", fileEventRecord.getLastReadAt());
            SQLiteDatabase database = getWritableDatabase();
            // Holds the number of rows updated, not a row id; every row with this fileId gets the
            // new lastReadAt.
            long rowId = database.update("fileEventsRecord", values, "fileId=?", new String[]{fileEventRecord.getFileId()});
            if (rowId > 0)
                Logger.debug("[FileEventsRecordDao][updateLastReadAtTime] lastReadAt updated for file" + fileEventRecord.getFileName());
            else
                Logger.debug("[FileEventsRecordDao][updateLastReadAtTime] lastReadAt cannot be updated for file" + fileEventRecord.getFileName());
        }
    }
}
