/*
 * Caches server-side search results in the searchOnServerResult table and reads them back together
 * with local file state. insertSearchResults writes one row per RepoFile inside a single
 * transaction, and every row carries the same query text. getQuery later reads that text back, and
 * deleteAll empties the table. getSearchResults joins each stored row with the file,
 * mandatoryFileMapping and tagMapping tables, so readSearchResult can fill in sync, checkout,
 * edit, favorite and mandatory state. It also maps the stored repository id back to a Repository
 * through AppSettings. updateFile rewrites stored rows that match a driveId.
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
import java.util.List;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;

public class SearchOnServerResultDao extends BaseDao {

    /**
     * Holds the Repository list that findRepository scans to turn a stored repositoryId back into
     * an object.
     */
    private final AppSettings appSettings;
    /**
     * Created in the constructor and used for every column lookup in readSearchResult.
     */
    private final CursorColumnResolver columnResolver;

    @Inject
    public SearchOnServerResultDao(DatabaseHelper dbHelper, AppSettings appSettings) {
        super(dbHelper);
        this.appSettings = appSettings;
        columnResolver = new CursorColumnResolver();
    }

    /**
     * Maps a RepoFile to the table's columns for both insert and update. It leaves out the query
     * column, which insertSearchResults adds per row, so updateFile never changes a row's stored
     * query. The mime type is stored as its int value and read back through ContentType.identify.
     */
    private ContentValues buildValues(RepoFile file) {
        ContentValues values = new ContentValues();

        values.put("repositoryId", file.getRepository().getRepositoryId());
        values.put("name", file.getName());
        values.put("uri", file.getUri());
        values.put("size", file.getSize2());
        values.put("mimeType", file.getMimeType().getValue());
        values.put("createdOn", file.getCreationTime());
        values.put("modifiedOn", file.getModifiedTime());
        values.put("mappingUri", file.getMappingUri());
        values.put("uriDepth", file.getUriDepth());
        values.put("parentId", file.getParentId());
        values.put("driveId", file.getDriveId());

        return values;
    }

    /**
     * Builds a RepoFile from one row of the getSearchResults join. The file, tag and mandatory
     * columns come from left outer joins, so they are null for a result that has no local file
     * row.
     */
    private RepoFile readSearchResult(Cursor cursor) {
        RepoFile file = new RepoFile();
        file.setEntityId(cursor.getInt(columnResolver.getColumnIndex(cursor, "searchFileId")));
        file.setName(cursor.getString(columnResolver.getColumnIndex(cursor, "name")));
        file.setUri(cursor.getString(columnResolver.getColumnIndex(cursor, "uri")));
        file.setSize(Long.valueOf(cursor.getLong(columnResolver.getColumnIndex(cursor, "size"))));
        file.setMimeType(ContentType.identify(cursor.getInt(columnResolver.getColumnIndex(cursor, "mimeType"))));
        file.setCreationTime(cursor.getLong(columnResolver.getColumnIndex(cursor, "createdOn")));
        file.setModifiedTime(cursor.getLong(columnResolver.getColumnIndex(cursor, "modifiedOn")));
        file.setRepository(findRepository(cursor.getString(columnResolver.getColumnIndex(cursor, "repositoryId"))));
        file.setMappingUri(cursor.getString(columnResolver.getColumnIndex(cursor, "mappingUri")));
        file.setParentId(cursor.getString(columnResolver.getColumnIndex(cursor, "parentId")));
        file.setUriDepth(cursor.getInt(columnResolver.getColumnIndex(cursor, "uriDepth")));

        // These columns are read only when the cursor has them, so the method still works on a
        // cursor that lacks isEdited, localModifiedDate, localModifiedSize, driveId or favoriteId.
        if (cursor.getColumnIndex("isEdited") != -1) {
            file.setEdited(cursor.getInt(columnResolver.getColumnIndex(cursor, "isEdited")) == 1);
        }

        if (cursor.getColumnIndex("localModifiedDate") != -1) {
            file.setLocalModifiedDate(cursor.getLong(columnResolver.getColumnIndex(cursor, "localModifiedDate")));
        }

        if (cursor.getColumnIndex("localModifiedSize") != -1) {
            file.setLocalModifiedSize(cursor.getLong(columnResolver.getColumnIndex(cursor, "localModifiedSize")));
        }

        readDriveId(cursor, file);

        if (cursor.getColumnIndex("favoriteId") != -1) {
            // The query's CASE turns favoriteId into 0 or 1, so any nonzero value marks the file
            // as a favorite.
            file.setFavorite(!(cursor.getInt(columnResolver.getColumnIndex(cursor, "favoriteId")) == 0));
        }

        file.setCheckedOut((cursor.getInt(columnResolver.getColumnIndex(cursor, "isCheckedOut")) == 1));
        file.setLocalPath(cursor.getString(columnResolver.getColumnIndex(cursor, "checkedOutBy")));
        file.setSynced(readSyncedFlag(cursor));

        file.setFolderRepositoryId(cursor.getInt(columnResolver.getColumnIndex(cursor, "folderRepositoryId")));
        // Replaces the entity id taken from searchFileId above, so the returned file carries the
        // file table's fileId.
        file.setEntityId(cursor.getInt(columnResolver.getColumnIndex(cursor, "fileId")));
        file.setMandatory(cursor.getInt(columnResolver.getColumnIndex(cursor, "isMandatory")) == 1);

        return file;
    }

    /**
     * Find the repository with the given Repository ID
     *
     * @param repositoryId Repository ID
     * @return Repository object having the given Repository ID
     */
    private Repository findRepository(String repositoryId) {
        // Scans the configured repositories in order and returns null when none has the stored id.
        for (Repository repository : appSettings.getRepositories()) {
            if (repository.getRepositoryId().equals(repositoryId)) {
                return repository;
            }
        }
        return null;
    }

    /**
     * Read synced flag
     *
     * @param cursor Cursor
     * @return Boolean value
     */
    private boolean readSyncedFlag(Cursor cursor) {
        // The value is read as a string so a missing file row (null) can be told apart from 0.
        // Null counts as synced; otherwise "0" gives false and any other number, such as "1",
        // gives true.
        String isSynced = cursor.getString(columnResolver.getColumnIndex(cursor, "isSynced"));
        return isSynced == null || Integer.parseInt(isSynced) != 0;
    }

    private void readDriveId(Cursor cursor, RepoFile file) {
        if (cursor.getColumnIndex("driveId") != -1) {
            // Copies the driveId column into the file's title.
            file.setTitle(cursor.getString(columnResolver.getColumnIndex(cursor, "driveId")));
        }
    }

    /**
     * Delete previously stored search on server results
     *
     */
    public void deleteAll() {
        String deleteSOSResults = "  delete from searchOnServerResult";
        Logger.debug("[SOSResultDao][deleteSOSResults] query:" + deleteSOSResults);
        final SQLiteDatabase database = getWritableDatabase();
        // The delete runs in its own transaction. Constraint and other SQLite errors are logged
        // and swallowed, and endTransaction then rolls back because setTransactionSuccessful was
        // never reached.
        try {
            database.beginTransaction();
            database.execSQL(deleteSOSResults);
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException sqlConstraintException) {
            Logger.error("[SOSResultDao][deleteSOSResults] : SQLiteConstraintException: ", sqlConstraintException, true);
        } catch (SQLiteException sqlException) {
            Logger.error("[SOSResultDao][deleteSOSResults] : SQLiteException: ", sqlException, true);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Get the query
     *
     * @return String text
     */
    public String getQuery() {
        Cursor cursor = getReadableDatabase()
            .query("searchOnServerResult", new String[]{"query"}, null, null, null, null, null);
        // Gives null when there are no rows. Every row of one insert carries the same query, so
        // the first row is enough.
        final String query = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return query;
    }

    /**
     * Get the search results for the given Repository object
     *
     * @param repository Repository object
     * @return List of ContentEntity
     */
    public List<ContentEntity> getSearchResults(Repository repository) {
        final String searchResultTableName = "searchOnServerResult";
        final String fileTableName = "file";
        final String isMandatoryFileMappingTableName = "mandatoryFileMapping";
        // The left outer joins keep every stored result even when no local file matches. The
        // tagMapping subquery groups by fileId, so a file with, say, three tag rows still yields
        // one joined row, and its max favoriteId becomes 1 in the CASE. For a COLLATED_DATA
        // repository, results from every repository whose repositoryType is 1 or 2 are returned;
        // otherwise only rows with this repository's id, escaped with sqlEscapeString, are
        // returned.
        final String selectQuery = "  SELECT searchOnServerResult.searchFileId, "
            + "searchOnServerResult.repositoryId, "
            + "searchOnServerResult.name, "
            + "searchOnServerResult.uri, " +
            "searchOnServerResult.mappingUri, "
            + "searchOnServerResult.uriDepth, "
            + "searchOnServerResult.size, "
            + "searchOnServerResult.mimeType, "
            + "searchOnServerResult.createdOn, "
            + "searchOnServerResult.modifiedOn, "
            + "searchOnServerResult.parentId, "
            + "mandatoryFileMapping.isMandatory, "
            + "file.folderRepositoryId, "
            + "file.fileId, "
            + "searchOnServerResult.driveId, "
            + "file.isSynced, "
            + "file.isCheckedOut, "
            + "file.checkedOutBy, "
            + "file.isEdited, "
            + "file.localModifiedDate, "
            + "file.localModifiedSize, "
            + "(Case when t.favoriteId is null then 0 else 1 end) as favoriteId from " +
            searchResultTableName + " left outer join " +
            fileTableName + " on " + searchResultTableName + ".uri =" +
            fileTableName + ".uri left outer join " +
            isMandatoryFileMappingTableName +
            " on  " + isMandatoryFileMappingTableName + ".fileId = " +
            fileTableName + ".fileId " +
            " left join (select fileId, max(favoriteId) as favoriteId from tagMapping group by fileId)" +
            " t on t.fileId = " + fileTableName + ".fileId" +
            (repository.getType() == RepositoryType.COLLATED_DATA ?
             " left join repository" +
             " on repository.repositoryId = " + searchResultTableName + ".repositoryId " +
             "where repository.repositoryType in (1,2)" :
             " where searchOnServerResult.repositoryId" +
             " = " + DatabaseUtils.sqlEscapeString(String.valueOf(repository.getRepositoryId())));
        Logger.info("[SOSResultDao][getStoredSOSResult] query:" + selectQuery);
        List<ContentEntity> resultFiles = new ArrayList<ContentEntity>();
        // The query has no ORDER BY, so rows come back in the order SQLite returns them; an empty
        // table yields an empty list.
        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);

        while (cursor.moveToNext()) {
            resultFiles.add(readSearchResult(cursor));
        }
        cursor.close();
        return resultFiles;
    }

    /**
     * Insert Search Results into the data base
     *
     * @param files List of RepoFile
     * @param query String text
     */
    public void insertSearchResults(List<RepoFile> files, String query) {
        // A null list writes nothing, and an empty list commits an empty transaction.
        if (files != null) {
            final SQLiteDatabase database = getWritableDatabase();
            try {
                // All rows go into one transaction, so the set is committed together.
                database.beginTransaction();
                for (RepoFile repoFile : files) {
                    ContentValues values = buildValues(repoFile);
                    values.put("query", query);
                    // SQLiteDatabase.insert reports a failed row by returning -1 instead of
                    // throwing, so one bad row is skipped while the others still commit.
                    database.insert("searchOnServerResult", null, values);
                }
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


    /**
     * Update the file details.
     *
     * @param editedFile {@link RepoFile}.
     */
    public void updateFile(RepoFile editedFile) {
        ContentValues values = buildValues(editedFile);
        // Rows are matched by driveId, escaped with sqlEscapeString, so every stored row with that
        // driveId is overwritten with all columns from buildValues. A count of zero affected rows
        // is only logged.
        int rowsAffected = getWritableDatabase().update("searchOnServerResult",
            values, "driveId=" + DatabaseUtils.sqlEscapeString(String.valueOf(editedFile.getDriveId())), null);
        Logger.debug("[SOSResultDao][updateFile] rowUpdated " + rowsAffected);
    }
}
