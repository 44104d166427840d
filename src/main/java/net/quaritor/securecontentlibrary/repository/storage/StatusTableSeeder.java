/*
 * Seeds three lookup tables (downloadStatus, uploadStatus and collationDBCrudOperationStatus) with
 * one row per listed enum constant. Each row holds the constant's toInt code and the text its
 * toString returns, in quotes. populateStatusTables seeds the tables in the order download,
 * upload, crud, on a database the caller passes in. No method opens a transaction of its own, and
 * each catches SQLiteException itself. A failure therefore stops the remaining rows of that one
 * table, while any later table is still seeded.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.UploadStatus;
import net.quaritor.securecontentlibrary.models.DBOperationType;
import net.quaritor.securecontentlibrary.models.DownloadStatus;

public class StatusTableSeeder {

    public void populateStatusTables(SQLiteDatabase database) {
        insertDownloadStatuses(database);
        insertUploadStatuses(database);
        insertCrudStatuses(database);
    }

    /**
     * Rows are written one statement at a time. If, say, the third insert fails, the first two
     * stay written unless the caller holds a transaction, and the fourth is skipped.
     */
    public void insertCrudStatuses(SQLiteDatabase sqLiteDatabase) {
        try {
            DBOperationType noChange = DBOperationType.NO_CHANGE;
            sqLiteDatabase.execSQL("INSERT INTO collationDBCrudOperationStatus VALUES("
                + noChange.toInt() + ", '" + noChange.toString() + "')");

            DBOperationType insert = DBOperationType.INSERT;
            sqLiteDatabase.execSQL("INSERT INTO collationDBCrudOperationStatus VALUES("
                + insert.toInt() + ", '" + insert.toString() + "')");

            DBOperationType delete = DBOperationType.DELETE;
            sqLiteDatabase.execSQL("INSERT INTO collationDBCrudOperationStatus VALUES("
                + delete.toInt() + ", '" + delete.toString() + "')");

            DBOperationType update = DBOperationType.UPDATE;
            sqLiteDatabase.execSQL("INSERT INTO collationDBCrudOperationStatus VALUES("
                + update.toInt() + ", '" + update.toString() + "')");
        } catch (SQLiteException sqlException) {
            // The error is logged but not rethrown, so the caller goes on as if seeding had
            // succeeded.
            Logger.error("[DBOperationsRepository][insertCollationDBCrudOperationStatus] : SQLiteException: ", sqlException, true);
        }
    }

    /**
     * Each row pairs a constant's toInt code with the text its toString returns, inserted in the
     * order NOT_DOWNLOADED, QUEUED, DOWNLOADING, DOWNLOADED.
     */
    public void insertDownloadStatuses(SQLiteDatabase sqLiteDatabase) {
        try {
            DownloadStatus notDownloaded = DownloadStatus.NOT_DOWNLOADED;
            sqLiteDatabase.execSQL("INSERT INTO downloadStatus VALUES("
                + notDownloaded.toInt() + ", '" + notDownloaded.toString() + "')");

            DownloadStatus queued = DownloadStatus.QUEUED;
            sqLiteDatabase.execSQL("INSERT INTO downloadStatus VALUES("
                + queued.toInt() + ", '" + queued.toString() + "')");

            DownloadStatus downloading = DownloadStatus.DOWNLOADING;
            sqLiteDatabase.execSQL("INSERT INTO downloadStatus VALUES("
                + downloading.toInt() + ", '" + downloading.toString() + "')");

            DownloadStatus downloaded = DownloadStatus.DOWNLOADED;
            sqLiteDatabase.execSQL("INSERT INTO downloadStatus VALUES("
                + downloaded.toInt() + ", '" + downloaded.toString() + "')");
        } catch (SQLiteException sqlException) {
            Logger.error("[DBOperationsRepository][insertDownloadStatus] : SQLiteException: ", sqlException, true);
        }
    }

    /**
     * All four statements are built before any of them runs, and they execute in the order
     * NOT_UPLOADING, QUEUE_UPLOAD, UPLOADING, CHECK_IN. The first one to fail ends the sequence
     * and is logged.
     */
    public void insertUploadStatuses(SQLiteDatabase sqLiteDatabase) {
        try {
            UploadStatus notUploading = UploadStatus.NOT_UPLOADING;
            String notUploadingValues = "INSERT INTO uploadStatus VALUES(" + notUploading.toInt() + ", '" + notUploading.toString() + "')";

            UploadStatus queueUpload = UploadStatus.QUEUE_UPLOAD;
            String queueUploadValues = "INSERT INTO uploadStatus VALUES(" + queueUpload.toInt() + ", '" + queueUpload.toString() + "')";

            UploadStatus uploading = UploadStatus.UPLOADING;
            String uploadingValues = "INSERT INTO uploadStatus VALUES(" + uploading.toInt() + ", '" + uploading.toString() + "')";

            UploadStatus checkin = UploadStatus.CHECK_IN;
            String checkinValues = "INSERT INTO uploadStatus VALUES(" + checkin.toInt() + ", '" + checkin.toString() + "')";

            sqLiteDatabase.execSQL(notUploadingValues);
            sqLiteDatabase.execSQL(queueUploadValues);
            sqLiteDatabase.execSQL(uploadingValues);
            sqLiteDatabase.execSQL(checkinValues);
        } catch (SQLiteException sqlException) {
            Logger.error("[DBOperationsRepository][insertUploadStatus] : SQLiteException: ", sqlException, true);
        }
    }
}
