/*
 * Stores and reads per-file download and upload state in the downloadContents and uploadContents
 * tables, keyed by url and repository id, and builds RepoFile lists by joining download rows with
 * the file table. Both upsert methods first check for an existing row with the same url and
 * repository, then update it or insert a new row inside one transaction. Repository objects for
 * returned files are looked up in the injected AppSettings by id. The clear methods count matching
 * rows first and then delete, and report success only when both numbers agree. The non-mandatory
 * variants leave out every file listed in mandatoryFileMapping.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import exceptions.DbOperationException;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.UploadStatus;

import org.jetbrains.annotations.NotNull;

/**
 * Every write goes through a transaction that is committed only when setTransactionSuccessful is
 * reached, so an exception rolls the write back when endTransaction runs in the finally block.
 */
public final class ContentDbWrapper extends BaseDao {

    /**
     * Settings are kept under this name because findRepository reads its repository list to turn
     * stored repository ids back into Repository objects.
     */
    private final AppSettings repositories;

    /**
     * Guice supplies both arguments; the helper goes to BaseDao, which provides the readable and
     * writable database handles used below.
     */
    @Inject
    public ContentDbWrapper(final DatabaseHelper databaseHelper,
                            final AppSettings appSettings) {
        super(databaseHelper);
        repositories = appSettings;
    }

    /**
     * Runs the shared downloaded-files query and maps each row to a RepoFile; with
     * excludeMandatory set, files that have any mandatoryFileMapping row are dropped.
     */
    private List<RepoFile> queryDownloadedFiles(final boolean excludeMandatory) {
        Logger.debug("[ContentDBWrapper][fetchAllDownloadedFiles] ");

        final List<RepoFile> filesList = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();

        // The join has no ON clause, so the pairing comes from the WHERE condition, with COLLATE
        // NOCASE applied to the url comparison. Only download rows whose status id is 3 are used.
        // DISTINCT removes rows that match in every selected column, but the same file still
        // appears more than once if it joins to download rows that differ in repository, time or
        // url case.
        final String selectQuery = "select distinct f.folderRepositoryId, f.fileId, f.name, f.version, f.uri, f.mappingUri,"
                + " f.uriDepth, f.size, f.mimeType, f.isSynced, f.createdOn, f.modifiedOn, f.previousSize,"
                + " d.repository, d.url, d.downloadedTime, d.downloadStatusId"
                + " from file f join downloadContents d"
                + " where  d.downloadStatusId  = 3 and d.url = f.uri COLLATE NOCASE";

        // NOT EXISTS keeps a file only when no mapping row shares its fileId. For example, file 7
        // with one mapping row is removed, and file 8 with none stays.
        final String mandatoryExclusionClause = " and not exists (select 1 from mandatoryFileMapping m where m.fileId = f.fileId)";

        // The exclusion starts with "and", so it can only be appended after the WHERE clause of
        // the base query.
        final String queryString = excludeMandatory ? selectQuery + mandatoryExclusionClause : selectQuery;

        String tempFileName = null;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(queryString, null);
            if (cursor != null) {
                // Column indexes are looked up by name on every row, so the order of columns in
                // the SELECT does not matter to the mapping below.
                while (cursor.moveToNext()) {
                    final RepoFile repoFile = new RepoFile();
                    repoFile.setEntityId(cursor.getInt(cursor.getColumnIndex("fileId")));
                    repoFile.setName(cursor.getString(cursor.getColumnIndex("name")));
                    repoFile.setFolderRepositoryId(cursor.getInt(cursor.getColumnIndex("folderRepositoryId")));
                    repoFile.setUri(cursor.getString(cursor.getColumnIndex("uri")));
                    repoFile.setMappingUri(cursor.getString(cursor.getColumnIndex("mappingUri")));
                    repoFile.setUriDepth(cursor.getInt(cursor.getColumnIndex("uriDepth")));
                    // The size column fills the local size, and previousSize fills the server
                    // size.
                    repoFile.setSize(Long.valueOf(cursor.getLong(cursor.getColumnIndex("size"))));
                    repoFile.setServerSize(cursor.getLong(cursor.getColumnIndex("previousSize")));
                    repoFile.setMimeType(ContentType.identify(cursor.getInt(cursor.getColumnIndex("mimeType"))));
                    // Only a stored 1 counts as synced; 0, 2 or NULL (read as 0 by getInt) all
                    // give false.
                    repoFile.setSynced(cursor.getInt(cursor.getColumnIndex("isSynced")) == 1);

                    repoFile.setCreationTime(cursor.getLong(cursor.getColumnIndex("createdOn")));
                    repoFile.setModifiedTime(cursor.getLong(cursor.getColumnIndex("modifiedOn")));
                    // When the repository id is not found among the configured repositories, the
                    // file is still added, with a null repository.
                    final Repository repository = findRepository(cursor.getString(cursor.getColumnIndex("repository")));
                    repoFile.setRepository(repository);
                    filesList.add(repoFile);
                }
            }
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][fetchAllDownloadedFiles] : SQLiteException: ", e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.debug("[ContentDBWrapper][fetchAllDownloadedFiles] : tempFileName: " + tempFileName);
        return filesList;
    }

    /**
     * Linear scan of the configured repositories that returns the first one whose id equals the
     * given id, or null when none matches or the list is empty.
     */
    private Repository findRepository(final String repositoryId) {
        final List<Repository> repositoryList = repositories.getRepositories();
        for (final Repository repository : repositoryList) {
            if (repository.getRepositoryId().equals(repositoryId)) {
                return repository;
            }
        }
        return null;
    }

    /**
     * Checks whether a download entry exists for the file in the given repository.
     *
     * @param url        Url of the file.
     * @param repository
     * @return true if content with this entity already exists, false otherwise
     */
    private synchronized boolean contentEntryExists(@NotNull final String url, @NotNull final Repository repository) {
        final String collateClause = AppUtils.getCollateClause(repository);
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {
            // The collate clause is placed right after the url placeholder, so it changes only the
            // url comparison; the repository id is still compared exactly.
            cursor = db.rawQuery("select * from downloadContents where url =? " + collateClause + " and repository =?",
                    new String[]{url, repository.getRepositoryId()});

            // Only the row count is read. Any number of matching rows gives true, and a SQLite
            // error is logged and falls through to false.
            return cursor != null && cursor.getCount() > 0;
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][ifContentEntityExists] : SQLiteException: ", e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Adds or updates the download status
     *
     * @param url
     * @param version
     * @param status
     * @param date
     * @param repository
     */
    public synchronized void addOrUpdateDownloadStatus(
            @NotNull final String url, final int version,
            final DownloadStatus status,
            final Date date,
            final Repository repository) {

        // The same collate clause is used by the existence check and the UPDATE, so a row counted
        // as existing is also one the UPDATE will match.
        final String collateClause = AppUtils.getCollateClause(repository);
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues cValues = new ContentValues();
        int rowsUpdated = 0;

        try {
            // The transaction covers the existence check and the write, and the synchronized
            // modifier keeps other synchronized calls on this instance from interleaving between
            // them.
            db.beginTransaction();
            cValues.put("repository", repository.getRepositoryId());
            // Repository and version go into the values for both branches, so an update overwrites
            // the stored version even when the status has not changed.
            cValues.put("version", version);

            // If the check itself fails with a SQLite error, it reports false and this method goes
            // on to insert a new row.
            if (contentEntryExists(url, repository)) {
                cValues.put("downloadStatusId", status.toInt());

                if (status == DownloadStatus.DOWNLOADED) {
                    // The download time is written only when the status is DOWNLOADED, so other
                    // statuses leave any earlier time in place. The Date is stored as its toString
                    // text, and a null date is stored as "null".
                    cValues.put("downloadedTime", String.valueOf(date));
                }
                // The url is set only in the insert branch; the update matches on it and leaves it
                // unchanged.
                rowsUpdated = db.update("downloadContents", cValues,
                        "url=? " + collateClause + " AND repository=?",
                        new String[]{url, repository.getRepositoryId()});

                Logger.debug("[ContentDBWrapper][addOrUpdateDownloadStatus] : rowsUpdated: " + rowsUpdated);
            } else {
                cValues.put("url", url);
                cValues.put("downloadStatusId", status.toInt());
                db.insert("downloadContents", null, cValues);
            }
            db.setTransactionSuccessful();
        } catch (final SQLiteConstraintException e) {
            Logger.error("[ContentDBWrapper][addOrUpdateDownloadStatus] : SQLiteConstraintException: ", e, true);
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][addOrUpdateDownloadStatus] : SQLiteException: ", e, true);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Checks whether an upload entry exists for the file in the given repository.
     *
     * @param url        Url of the file.
     * @param repository
     * @return true if content with this entity already exists, false otherwise
     */
    public synchronized boolean uploadContentExists(@NotNull final String url, @NotNull final String repository) {
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from uploadContents where url =? and repository =?", new String[]{url,
                    repository});

            return cursor != null && cursor.getCount() > 0;
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][ifUploadContentEntityExists] : SQLiteException: ", e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Adds or updates the upload status
     *
     * @param url
     * @param status
     * @param repository
     */
    public synchronized void addOrUpdateUploadStatus(
            @NotNull final String url,
            final UploadStatus status,
            final Repository repository) {

        // This follows the same update-or-insert pattern as addOrUpdateDownloadStatus, and the
        // existence check uses the same collation as the update.
        final String collateClause = AppUtils.getCollateClause(repository);
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues cValues = new ContentValues();
        int rowsUpdated;

        try {
            db.beginTransaction();
            cValues.put("repository", repository.getRepositoryId());

            // uploadEntryExists gives false on a SQLite error, so a failed check leads to an
            // insert.
            if (uploadEntryExists(url, repository)) {
                cValues.put("uploadStatusId", status.toInt());

                rowsUpdated = db.update("uploadContents", cValues,
                        "url=? " + collateClause + " AND repository=?", new String[]{url, repository.getRepositoryId()});
                Logger.debug("[ContentDBWrapper][addOrUpdateUploadStatus] : rowsUpdated: " + rowsUpdated);
            } else {
                cValues.put("url", url);
                cValues.put("uploadStatusId", status.toInt());

                db.insert("uploadContents", null, cValues);
            }
            db.setTransactionSuccessful();
        } catch (final SQLiteConstraintException e) {
            Logger.error("[ContentDBWrapper][addOrUpdateUploadStatus] : SQLiteConstraintException: ", e, true);
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][addOrUpdateUploadStatus] : SQLiteException: ", e, true);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Same check as contentEntryExists, but against uploadContents. It is called from inside the
     * transaction opened by addOrUpdateUploadStatus.
     */
    private boolean uploadEntryExists(@NotNull final String url, @NotNull final Repository repository) {
        final String collateClause = AppUtils.getCollateClause(repository);
        Cursor cursor = null;

        try {
            cursor = getReadableDatabase().rawQuery("select * from uploadContents where url =? " + collateClause
                    + " and repository =?", new String[]{url, repository.getRepositoryId()});

            return cursor != null && cursor.getCount() > 0;
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][uploadEntryExists] : SQLiteException: ", e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Deletes every download row for this url and repository, whatever its status, using an exact
     * url match.
     */
    public void deleteDownloadingOrQueuedEntries(final String repositoryId, final String fileUrl) {
        Logger.debug("[ContentDBWrapper][deleteQueuedFiles] starting ");

        final SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();
            final String whereClause = "url=? AND repository=?";

            // The delete count is only logged; zero matching rows is not treated as an error.
            final int rowsAffected = db.delete("downloadContents", whereClause, new String[]{fileUrl, repositoryId});

            db.setTransactionSuccessful();
            Logger.debug("[ContentDBWrapper][deleteDownloadingOrQueuedEntries] : " + rowsAffected);
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][deleteDownloadingOrQueuedEntries] : ", e, true);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The value passed as fileId is matched against the url column of uploadContents.
     */
    public void deleteUploadingOrQueuedEntries(final String repositoryId, final String fileId) {
        Logger.debug("[ContentDBWrapper][deleteQueuedFiles] starting ");

        final SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();
            final String whereClause = "url=? AND repository=?";

            final int rowsAffected = db.delete("uploadContents", whereClause, new String[]{fileId, repositoryId});

            db.setTransactionSuccessful();
            Logger.debug("[ContentDBWrapper][deleteUploadingOrQueuedEntries] : " + rowsAffected);
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][deleteUploadingOrQueuedEntries] : ", e, true);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the stored download version of the file, or -1 if there is no entry.
     */
    public int getDownloadVersion(final String fileUrl, final String repositoryId) {
        int version = -1;

        final SQLiteDatabase db = getReadableDatabase();

        final Cursor cursor = db.query("downloadContents",
                new String[]{"version"},
                "url=? AND repository=?",
                new String[]{fileUrl, repositoryId},
                null,
                null,
                null);

        // With no matching row, moveToFirst is false and the -1 default is returned.
        if (cursor.moveToFirst()) {
            version = cursor.getInt(0);
        }
        cursor.close();

        return version;
    }

    /**
     * Success means the delete removed exactly as many rows as were counted just before it, for
     * example 5 counted and 5 deleted gives true. Rows added by another writer between the two
     * calls make the numbers differ and give false. The count and the delete are not wrapped in a
     * transaction.
     */
    public boolean clearDownloadTable() {
        final SQLiteDatabase db = getWritableDatabase();

        final int rowCount = getDownloadRowsCount();
        final int rowsDeleted = db.delete("downloadContents", null, null);

        final boolean isClearSuccess = rowsDeleted == rowCount;
        Logger.debug("[DownloadModule][clearDownloadTable] :rows deleted:" + rowsDeleted);
        return isClearSuccess;
    }

    /**
     * Clears all download rows associated with non mandatory files.
     */
    public boolean clearNonMandatoryDownloads() {
        // The where clause holds its values inline, so no arguments are bound.
        final String[] whereArgs = null;

        // This uses the same rule as getNonMandatoryDownloadRowsCount: rows with the DOWNLOADED
        // status whose url is not the uri of any file that has a mandatory mapping. Keeping the
        // two in step is what lets the delete count be compared with that count.
        final String whereClause = "downloadStatusId = " + DownloadStatus.DOWNLOADED.toInt()
                + " and url not in( select f.uri from file f join mandatoryFileMapping m where f.fileId = m.fileId)";

        try {
            final SQLiteDatabase db = getWritableDatabase();
            final int rowCount = getNonMandatoryDownloadRowsCount();
            final int rowsDeleted = db.delete("downloadContents", whereClause, whereArgs);
            // true only when the number deleted equals the number counted. A SQLite error in
            // either step gives false, and rows already deleted at that point stay deleted.
            return rowsDeleted == rowCount;
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][clearNonMandatoryDownloads] : ", e, true);
            return false;
        }
    }

    public boolean clearUploadTable() {
        final SQLiteDatabase db = getWritableDatabase();

        // queryNumEntries returns a long, which is cast to int to compare with the delete count.
        final int rowCount = (int) DatabaseUtils.queryNumEntries(db, "uploadContents");
        final int rowsDeleted = db.delete("uploadContents", null, null);

        final boolean isClearSuccess = rowsDeleted == rowCount;
        Logger.debug("[ContentDBWrapper][clearUploadTable] :rows deleted:" + rowsDeleted);
        return isClearSuccess;
    }

    /**
     * Counts rows by loading every row into a cursor and reading getCount. A SQLite error is
     * logged and 0 is returned.
     */
    public int getDownloadRowsCount() {
        int rowCount = 0;
        try {
            final Cursor cursor = getReadableDatabase()
                    .query("downloadContents", null, null, null, null, null, null);
            rowCount = cursor.getCount();
            cursor.close();
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][getDownloadRowsCount] : ", e, true);
        }
        return rowCount;
    }

    /**
     * The status is bound as a string argument, while clearNonMandatoryDownloads builds the same
     * number into its SQL text.
     */
    public int getNonMandatoryDownloadRowsCount() {
        int rowCount = 0;
        try {
            // NOT IN matches url exactly against f.uri with no collation, unlike the NOCASE join
            // used by queryDownloadedFiles and countNonMandatoryDownloads.
            final String whereClause = "SELECT * FROM downloadContents WHERE downloadStatusId =? and url not in("
                    + " select f.uri from file f join mandatoryFileMapping m where f.fileId = m.fileId)";

            final Cursor cursor = getReadableDatabase()
                    .rawQuery(whereClause, new String[]{String.valueOf(DownloadStatus.DOWNLOADED.toInt())});
            rowCount = cursor.getCount();
            cursor.close();
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][getNonMandatoryDownloadRowsCount] : ", e, true);
        }
        return rowCount;
    }

    /**
     * Returns number of non mandatory downloads based on number of downloaded file entries in the repo file join.
     * Prefer {@link #getNonMandatoryDownloadedFiles()} when an actual file list is required - entries are a bit tricky if multiple
     * files exist in multiple repositories, making some entries appear multiple times (but this should be a corner case).
     *
     * @return number of non mandatory downloads available on this device
     */
    public long countNonMandatoryDownloads() {
        long count = 0;
        Cursor cursor = null;

        final String selectQuery = "select count(f.uri) from file f join downloadContents d"
                + " where  d.downloadStatusId  = 3 and d.url = f.uri COLLATE NOCASE"
                + " and not exists (select 1 from mandatoryFileMapping m where m.fileId = f.fileId)";

        try {
            cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor != null) {
                // A count(...) query always returns exactly one row, so reading column 0 after
                // moveToFirst gives 0 when nothing matches.
                cursor.moveToFirst();
                count = cursor.getLong(0);
            }
        } catch (final SQLiteException e) {
            // On a SQLite error the count is reset to 0.
            Logger.error("[ContentDBWrapper][fetchAllDownloadedFiles] : SQLiteException: ", e, true);
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Deletes the download row for this file's uri and repository using that repository's collate
     * clause, so it matches the same rows that the upsert would update. The file's repository must
     * not be null, because it is read before the try block.
     */
    public void deleteDownloadedDataEntry(final RepoFile file) {
        final String collateClause = AppUtils.getCollateClause(file.getRepository());
        Logger.debug("[ContentDBWrapper][deleteDownloadedDataEntry] starting ");

        final SQLiteDatabase db = getWritableDatabase();
        int rowsAffected;

        try {
            db.beginTransaction();
            final String whereClause = "url=? " + collateClause + " AND repository=?";

            rowsAffected = db.delete("downloadContents", whereClause,
                    new String[]{file.getUri(), file.getRepository().getRepositoryId()});

            db.setTransactionSuccessful();
            Logger.debug("[ContentDBWrapper][deleteDownloadedDataEntry] : " + rowsAffected);
        } catch (final SQLiteConstraintException e) {
            Logger.warn("[FileDao][removeDeletedDownloadEntries] exception observed", e);
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][deleteDownloadedDataEntry] : ", e, true);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every download row for each listed repository in one transaction. Either all
     * repositories are cleared or, on error or interrupt, none are. An empty list commits an empty
     * transaction.
     */
    public void deleteDownloadedDataForRepositories(@NotNull final List<Repository> repositories) {
        Logger.debug("[ContentDBWrapper][deleteDownloadedDataForRepositories] starting ");

        final SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();
            for (final Repository repository : repositories) {
                db.delete("downloadContents", "repository=?", new String[]{repository.getRepositoryId()});
                // The interrupt flag is checked after each repository. Throwing skips
                // setTransactionSuccessful, so endTransaction rolls back the deletes already made.
                // isInterrupted does not clear the flag, so it is still set for the caller.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
            }
            db.setTransactionSuccessful();
        } catch (final SQLiteException e) {
            Logger.error("[ContentDBWrapper][deleteDownloadedDataForRepositories] : SQLiteException: ", e, true);
        } catch (final InterruptedException e) {
            Logger.error("[ContentDBWrapper][deleteDownloadedDataForRepositories] : InterruptedException: ", e, true);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Removes all download entries below the given folder that have no matching entry in the file table.
     *
     * @param folder The folder which should be cleaned
     */
    public void removeDeletedDownloadEntries(final Folder folder) throws DbOperationException {

        final SQLiteDatabase db = getWritableDatabase();
        final String folderUri = folder.getUri();
        final String repositoryId = folder.getRepository().getRepositoryId();

        // A left outer join with "f.fileId is null" selects download rows that have no file with
        // the same uri. LIKE 'folder/%' matches any depth below the folder. For example, folder
        // "/docs" matches "/docs/a.pdf" and "/docs/x/b.pdf" but not "/docsA/c.pdf". Values are
        // placed inline, with single quotes escaped so a quote in the uri or id cannot end the
        // literal early.
        final String deleteQuery = "delete from downloadContents where _id in " +
                "(select d._id from downloadContents d " +
                "left outer join file f " +
                "on d.url = f.uri " +
                " where f.fileId is null and d.url like '" + SqlStringUtils.escapeSingleQuotes(folderUri) + "/%' " +
                "and d.repository = '" + SqlStringUtils.escapeSingleQuotes(repositoryId)
                + "')";
        try {
            db.beginTransaction();
            db.execSQL(deleteQuery);
            db.setTransactionSuccessful();
        } catch (final SQLiteConstraintException e) {
            Logger.warn("[FileDao][removeDeletedDownloadEntries] exception observed", e);
            throw new DbOperationException(2, e.getMessage());
        } catch (final SQLiteException e) {
            Logger.warn("[FileDao][removeDeletedDownloadEntries] exception observed", e);
            throw new DbOperationException(1, e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Gets a list of all files which have been downloaded / found downloaded from the file and downloadContent tables in our database
     *
     * @return List<RepoFile> filesList - list of files found
     */
    public List<RepoFile> getDownloadedFiles() {
        return queryDownloadedFiles(false);
    }

    /**
     * Gets all downloaded files excluding mandatory downloads (distinct list, one file can be related to multiple entries in the repo file
     * join).
     *
     * @return non-mandatory downloaded files
     */
    public List<RepoFile> getNonMandatoryDownloadedFiles() {
        return queryDownloadedFiles(true);
    }
}
