/*
 * Stores and queries file records in the SQLite "file" table and their links in
 * mandatoryFileMapping, joining folderRepository, tagMapping and downloadContents as each query
 * needs. Every row read becomes a RepoFile through readFile, which also looks up the row's
 * Repository, first in AppSettings and then through RepositoryDao. Writes try an update first and
 * insert only when no row matched. The update values are computed by querying the current row, so
 * they must be built before that row is overwritten. Removing a folder's deleted children first
 * deletes their downloaded copies from disk and then deletes the rows.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import exceptions.DbOperationException;
import app.remote.model.MandatoryFile;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.EncryptionUtilities;
import net.quaritor.securecontentlibrary.common.FileHelper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.DBOperationType;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.HubApplicationSettings;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.SearchCriteria;

import org.jetbrains.annotations.NotNull;

/**
 * Extends BaseDao, which supplies the readable and writable database handles used by every query
 * below.
 */
public class FileDao extends BaseDao {

    private final Context context;
    /**
     * Fallback source for repositories when the in-memory AppSettings list is null or empty.
     */
    private final RepositoryDao repositoryFinder;

    @Inject
    private HubApplicationSettings fileCache;
    /**
     * Supplies the repository that searchForFile limits its results to.
     */
    @Inject
    private ApplicationState activeRepository;
    /**
     * Its hash of a file's local path is compared with the stored per-repository value when
     * deciding isCheckedOut.
     */
    @Inject
    private EncryptionUtilities userIdentityResolver;
    /**
     * Read by repository id in putCheckedOutState to get the value the local path, or its hash,
     * must match.
     */
    @Inject
    private AppStoredPreferences checkedOutUserResolver;

    /**
     * Looks up cursor column indices by name, so reads do not depend on the column order of each
     * SELECT.
     */
    private final CursorColumnResolver columnIndexer;
    /**
     * Its repository list is searched first when resolving the repository id of a row.
     */
    private final AppSettings repository;

    @Inject
    public FileDao(final Context context, final DatabaseHelper dbHelper, final AppSettings repository,
                   final RepositoryDao repositoryFinder) {
        super(dbHelper);
        this.repository = repository;
        this.context = context;
        this.repositoryFinder = repositoryFinder;
        // Fills the @Inject fields above, which constructor injection does not set.
        // putCheckedOutState and searchForFile read those fields, so this must run before either
        // is used.
        AppBootstrapper.getComponent().getInjector().injectMembers(this);
        columnIndexer = new CursorColumnResolver();
    }

    /**
     * Runs a raw SELECT and maps each row through readFile, so the query must return every column
     * that readFile reads without checking. On SQLiteException the error is logged and the rows
     * read so far are returned, which may be an empty list. The cursor is closed in the finally
     * block in both cases.
     */
    private List<RepoFile> queryFiles(final String query) {
        final List<RepoFile> files = new ArrayList<>();
        Cursor fileCursor = null;
        try {
            fileCursor = getReadableDatabase().rawQuery(query, null);
            while (fileCursor.moveToNext()) {
                final RepoFile repoFile = readFile(fileCursor);
                files.add(repoFile);
            }
        } catch (SQLiteException e) {
            Logger.error("[FileDao][getFilesFromQuery] : SQLiteException: ", e, true);
        } finally {
            if (fileCursor != null) {
                fileCursor.close();
            }
        }
        return files;
    }

    /**
     * A null or empty AppSettings list means a database lookup through RepositoryDao. A non-empty
     * list that has no matching id gives null with no database fallback. The loop variable shadows
     * the field only inside the loop body, so the getRepositories() call on the loop line still
     * reads the field.
     */
    private Repository findRepositoryById(final String repositoryId) {
        if (repository.getRepositories() == null || repository.getRepositories().isEmpty()) {
            return repositoryFinder.fetchRepository(repositoryId);
        }
        for (final Repository repository : repository.getRepositories()) {
            if (repository.getRepositoryId().equals(repositoryId)) {
                return repository;
            }
        }
        return null;
    }

    /**
     * Builds a name filter: each word of the search text matches with a LIKE clause, joined by OR.
     */
    private String buildNameSearchClause(final String searchText) {
        // Collapses each run of whitespace into one space. For example, "  annual   report "
        // becomes " annual report ".
        final String normalized = searchText.replaceAll("\\s+", " ");
        // Doubling single quotes keeps a quote inside a word from ending the SQL string literal.
        // Trimming before the split stops leading and trailing spaces from producing empty words.
        final String[] words = normalized.trim().replace("'", "''").split(" ");
        if (words.length == 0) {
            return " lower(name) like '%" + normalized + "%'";
        }
        final StringBuilder builder = new StringBuilder();
        // Each word becomes one LIKE test against the lower-cased name, with backslash as the
        // escape character. searchForFile relies on that escape character for its \% and \_
        // escapes. For the words "annual" and "re''port" the clause is lower(name)like
        // '%annual%'ESCAPE '\' or lower(name)like '%re''port%'ESCAPE '\'. Empty search text yields
        // one empty word, so '%%' matches every non-null name.
        for (int i = 0; i < words.length; i++) {
            final String word = words[i];
            builder.append(" lower(name)");
            builder.append("like '%");
            builder.append(word);
            builder.append("%'");
            builder.append("ESCAPE '\\'");
            // No separator is added after the last word, so the clause never ends in a dangling
            // OR.
            if (i != words.length - 1) {
                builder.append(" or ");
            }
        }
        return builder.toString();
    }

    /**
     * The source path is written to mappingUri and the target path to uri, and the row is moved to
     * the given folder. updateFileByDriveId uses these values to relocate a file that keeps its
     * driveId.
     */
    private ContentValues buildUriValues(final String sourceUri, final String targetUri, final int folderId) {
        final ContentValues values = new ContentValues();
        values.put("uri", targetUri);
        values.put("mappingUri", sourceUri);
        values.put("folderRepositoryId", folderId);
        return values;
    }

    /**
     * A new row always starts with crudOperation INSERT and isSynced 1. repoIdentifier comes from
     * UrlUtils, the same value the update paths use in their WHERE clauses, so a later upsert of
     * the same file finds this row.
     */
    private ContentValues buildInsertValues(final RepoFile repoFile) {
        final ContentValues values = new ContentValues();
        values.put("folderRepositoryId", repoFile.getFolderRepositoryId());
        values.put("name", repoFile.getName());
        values.put("uri", repoFile.getUri());
        values.put("mappingUri", repoFile.getMappingUri());
        values.put("size", repoFile.getSize2());
        values.put("uriDepth", repoFile.getUriDepth());
        values.put("mimeType", repoFile.getMimeType().getValue());
        values.put("crudOperation", DBOperationType.INSERT.toInt());
        values.put("createdOn", repoFile.getCreatedTime());
        values.put("modifiedOn", repoFile.getModifiedTime());
        values.put("isSynced", 1);
        values.put("repoIdentifier", UrlUtils.getRepoIdentifier(repoFile.getRepository()));
        values.put("driveId", repoFile.getDriveId());
        values.put("version", repoFile.getVersion2());
        putCheckedOutState(repoFile, values);
        return values;
    }

    /**
     * Both helper queries read the row as it is now, keyed by mappingUri and folderRepositoryId.
     * That is why this method runs before the UPDATE in the upsert methods. Name, uri, mappingUri,
     * folderRepositoryId and uriDepth are left out, so an update never changes them.
     */
    private ContentValues buildUpdateValues(final RepoFile repoFile) {
        final int dbType = getCrudOperation(repoFile);
        final int isSynced = getIsSyncedFlag(repoFile);
        final ContentValues values = new ContentValues();
        // While a file is unsynced, previousSize keeps the size it had before the first unsynced
        // change. getFileSize returns the stored previousSize whenever it is non-zero. Example:
        // with size 100 and previousSize 0 this writes 100. A second unsynced update, after size
        // became 200, keeps 100. A synced update resets previousSize to 0.
        if (isSynced == 0) {
            values.put("previousSize", getFileSize(repoFile));
        } else {
            values.put("previousSize", 0);
        }

        values.put("size", repoFile.getSize2());
        values.put("mimeType", repoFile.getMimeType().getValue());
        values.put("crudOperation", dbType);
        values.put("createdOn", repoFile.getCreatedTime());
        values.put("modifiedOn", repoFile.getModifiedTime());
        values.put("isSynced", isSynced);
        values.put("repoIdentifier", UrlUtils.getRepoIdentifier(repoFile.getRepository()));
        values.put("driveId", repoFile.getDriveId());
        values.put("version", repoFile.getVersion2());
        putCheckedOutState(repoFile, values);
        return values;
    }

    private ContentValues buildMandatoryPriorityValues(final RepoFile file) {
        final ContentValues values = new ContentValues();
        values.put("mandatoryFilePriority", file.getMandatoryFile().getOrder());
        return values;
    }

    /**
     * The local path is stored in checkedOutBy. isCheckedOut is 1 only when the stored preference
     * for this repository equals either the hashed local path or the raw path ignoring case. A
     * null path, or a preference that matches neither form, stores 0.
     */
    private void putCheckedOutState(final RepoFile repoFile, final ContentValues cv) {
        cv.put("checkedOutBy", repoFile.getLocalPath());
        if (repoFile.getLocalPath() == null) {
            cv.put("isCheckedOut", 0);
        } else {
            final String userId = userIdentityResolver.hash(repoFile.getLocalPath());
            final String userId2 = checkedOutUserResolver.getStringValue(repoFile.getRepository().getRepositoryId());
            if (userId.equals(userId2) || repoFile.getLocalPath().equalsIgnoreCase(userId2)) {
                cv.put("isCheckedOut", 1);
            } else {
                cv.put("isCheckedOut", 0);
            }
        }
    }


    /**
     * fileFrom stores the MappingKind ordinal. Reordering that enum's constants would change the
     * meaning of rows already stored and of the ordinal filters in the queries below. isMandatory
     * is stored as 1, which is what readFile compares against.
     */
    private ContentValues buildMandatoryValues(final RepoFile file, final SecureContentDatabaseSchema.MandatoryFileMappingTable.MappingKind kind) {
        final ContentValues values = new ContentValues();
        values.put("fileId", file.getId());
        values.put("mandatoryFilePriority", file.getMandatoryFile().getOrder());
        values.put("filePath", file.getMandatoryFile().getPath());
        values.put("fileFrom", kind.ordinal());
        values.put("isMandatory", true);
        return values;
    }

    private ContentValues buildMandatoryInsertValues(final RepoFile file, final SecureContentDatabaseSchema.MandatoryFileMappingTable.MappingKind kind) {
        final ContentValues values = new ContentValues();
        values.put("fileId", file.getId());
        values.put("mandatoryFilePriority", file.getMandatoryFile().getOrder());
        values.put("filePath", file.getMandatoryFile().getPath());
        values.put("fileFrom", kind.ordinal());
        values.put("isMandatory", true);
        return values;
    }

    /**
     * Only the priority is updated. The kind argument is not used here, so an existing row keeps
     * its fileFrom and filePath.
     */
    private ContentValues buildMandatoryUpdateValues(final RepoFile file, final SecureContentDatabaseSchema.MandatoryFileMappingTable.MappingKind kind) {
        final ContentValues values = new ContentValues();
        values.put("mandatoryFilePriority", file.getMandatoryFile().getOrder());
        return values;
    }


    /**
     * Selects rows under the folder path that are marked DELETE. These are either files with no
     * mandatory mapping or files mapped with fileFrom 1, which matches what
     * removeDeletedChildFiles later deletes. Rows mapped with fileFrom 0 keep their rows and their
     * copies on disk. This query must run while the rows still exist, because it is the only
     * source of the paths to remove.
     */
    private void deleteChildFilesFromDirectory(final Folder folder) {
        final String query = "select file.fileId,file.folderRepositoryId,file.name,file.version,file.uri,file.mappingUri,file.uriDepth,file.crudOperation,file.size," +
                "file.mimeType,file.isSynced,file.isEdited,file.isCheckedOut,file.createdOn,file.modifiedOn,file.checkedOutBy,file.localModifiedDate,file.localModifiedSize," +
                "folderRepository.repositoryId,mfm.isMandatory,mfm.fileFrom,mfm.mandatoryFilePriority, mfm.filePath" +
                " from file join folderRepository on file.folderRepositoryId = folderRepository.folderRepositoryId"
                + " left join mandatoryFileMapping as mfm on file.fileId = mfm.fileId"
                + " WHERE file.mappingUri LIKE '" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) + "/%' and "
                + "file.repoIdentifier = '" + SqlStringUtils.escapeSingleQuotes(folder.getRepository().getRepositoryId()) + "' and "
                + "file.crudOperation = " + DBOperationType.DELETE.toInt()
                + " and (mfm.isMandatory is null or mfm.fileFrom = 1) ";

        Logger.debug("[FileDao][deleteDownloadedChildFilesNoLongerPresentFromDirectory] executing query :" + query);
        deleteFilesFromDisk(queryFiles(query));
    }

    /**
     * A file is removed from disk only when downloadContents records it as downloaded. Its
     * download copy and its edited copy are removed together.
     */
    private void deleteFilesFromDisk(List<RepoFile> files) {
        for (RepoFile file: files) {
            Logger.debug("[FileDao][deleteFileFromDirectory] : " + file.getUri());
            if (isFileDownloaded(file)) {
                FileHelper.delete(new File(ContentUtils.getDownloadPath(context, file)));
                FileHelper.delete(ContentUtils.getEditedFile(context, file));
            }
        }
    }

    /**
     * The inner query gives 0 when the stored row has the same modifiedOn and 2 when it differs.
     * With no matching row it gives NULL, which the outer CASE turns into 1. Example: stored
     * modifiedOn 1000 and incoming 1000 gives 0, while incoming 1500 gives 2. If several rows
     * match, the inner subquery uses the first one.
     */
    private int getCrudOperation(final RepoFile repoFile) {
        final String dbCrudOperation = "SELECT " + "CASE (SELECT CASE WHEN (modifiedOn =" + repoFile.getModifiedTime() + ") THEN 0 ELSE 2 END " +
                "FROM file WHERE  file.mappingUri='" + SqlStringUtils.escapeSingleQuotes(repoFile.getMappingUri()) + "' AND file.folderRepositoryId =" + repoFile.getFolderRepositoryId() + ")" +
                " WHEN 0 THEN 0 WHEN 2 THEN 2 ELSE 1 END ";

        final Cursor c = getReadableDatabase().rawQuery(dbCrudOperation, null);
        if (c.moveToFirst()) {
            final int crudOperation = c.getInt(0);
            c.close();
            return crudOperation;
        }
        if (!c.isClosed()) {
            c.close();
        }

        return DBOperationType.INSERT.toInt();
    }

    /**
     * Columns every caller selects are read without a presence check. favoriteId, the local-edit
     * columns, driveId and isMandatory are read only when the query returned them, so one mapper
     * serves all the SELECTs here. A query without isMandatory always yields a non-mandatory file.
     */
    private RepoFile readFile(final Cursor fileCursor) {
        final RepoFile repoFile = new RepoFile();
        repoFile.setId(fileCursor.getInt(columnIndexer.getColumnIndex(fileCursor, "fileId")));
        repoFile.setFolderRepositoryId(fileCursor.getInt(columnIndexer.getColumnIndex(fileCursor, "folderRepositoryId")));
        repoFile.setSynced(fileCursor.getInt(columnIndexer.getColumnIndex(fileCursor, "isSynced")) == 1);
        repoFile.setCheckedOut(fileCursor.getInt(columnIndexer.getColumnIndex(fileCursor, "isCheckedOut")) == 1);
        repoFile.setLocalPath(fileCursor.getString(columnIndexer.getColumnIndex(fileCursor, "checkedOutBy")));
        repoFile.setEdited(fileCursor.getInt(columnIndexer.getColumnIndex(fileCursor, "isEdited")) == 1);

        repoFile.setName(fileCursor.getString(columnIndexer.getColumnIndex(fileCursor, "name")));
        repoFile.setUri(fileCursor.getString(columnIndexer.getColumnIndex(fileCursor, "uri")));
        repoFile.setMappingUri(fileCursor.getString(columnIndexer.getColumnIndex(fileCursor, "mappingUri")));
        repoFile.setSize(Long.valueOf(fileCursor.getLong(columnIndexer.getColumnIndex(fileCursor, "size"))));
        repoFile.setUriDepth(fileCursor.getInt(columnIndexer.getColumnIndex(fileCursor, "uriDepth")));
        repoFile.setMimeType(ContentType.identify(fileCursor.getInt(columnIndexer.getColumnIndex(fileCursor, "mimeType"))));
        repoFile.setCreatedTime(fileCursor.getLong(columnIndexer.getColumnIndex(fileCursor, "createdOn")));
        repoFile.setModifiedTime(fileCursor.getLong(columnIndexer.getColumnIndex(fileCursor, "modifiedOn")));
        repoFile.setVersion(fileCursor.getInt(columnIndexer.getColumnIndex(fileCursor, "version")));

        // Some queries return a 0/1 CASE value and others the raw tag id. Any non-zero value marks
        // the file as a favorite.
        if (fileCursor.getColumnIndex("favoriteId") != -1) {
            repoFile.setFavorite(!(fileCursor.getInt(columnIndexer.getColumnIndex(fileCursor, "favoriteId")) == 0));
        }

        if (fileCursor.getColumnIndex("localModifiedDate") != -1) {
            repoFile.setLocalModifiedDate(fileCursor.getLong(columnIndexer.getColumnIndex(fileCursor, "localModifiedDate")));
        }
        if (fileCursor.getColumnIndex("localModifiedSize") != -1) {
            repoFile.setLocalModifiedSize(fileCursor.getLong(columnIndexer.getColumnIndex(fileCursor, "localModifiedSize")));
        }
        readDriveId(fileCursor, repoFile);

        if (fileCursor.getColumnIndex("isMandatory") != -1) {
            final boolean isMandatory = fileCursor.getInt(columnIndexer.getColumnIndex(fileCursor, "isMandatory")) == 1;
            repoFile.setMandatory(isMandatory);
            // Priority and path are read only for mandatory rows. Other files keep whatever
            // MandatoryFile the new RepoFile starts with.
            if (isMandatory) {
                final int mandatoryPriority = fileCursor.getInt(columnIndexer.getColumnIndex(fileCursor, "mandatoryFilePriority"));
                final MandatoryFile mandatoryFile = new MandatoryFile();
                mandatoryFile.setOrder(mandatoryPriority);
                mandatoryFile.setPath(fileCursor.getString(columnIndexer.getColumnIndex(fileCursor, "filePath")));
                repoFile.setMandatoryFile(mandatoryFile);
            }
        } else {
            repoFile.setMandatory(false);
        }

        // Resolved once per row. When the AppSettings list is empty, every row costs one
        // RepositoryDao lookup.
        repoFile.setRepository(findRepositoryById(fileCursor.getString(columnIndexer.getColumnIndex(fileCursor, "repositoryId"))));
        Logger.debug("[FileDao][getFileFromCursor] new file found" + repoFile);
        return repoFile;
    }

    private void readDriveId(final Cursor fileCursor, final RepoFile repoFile) {
        if (fileCursor.getColumnIndex("driveId") != -1) {
            repoFile.setDriveId(fileCursor.getString(columnIndexer.getColumnIndex(fileCursor, "driveId")));
        }
    }

    /**
     * Matches on uri and repository id, using the repository's collation for the uri comparison.
     * Returns previousSize when it is non-zero, otherwise size, and 0 when no row exists. Example:
     * size 500 with previousSize 0 gives 500, and size 500 with previousSize 300 gives 300.
     */
    private Long getFileSize(final RepoFile repoFile) {
        long size = 0, prevSize = 0;

        final String collateParam = AppUtils.getCollateClause(repoFile.getRepository());
        final String sizeQuery = "select size, previousSize from file join folderRepository on file.folderRepositoryId = folderRepository.folderRepositoryId" +
                " where file.uri='" + SqlStringUtils.escapeSingleQuotes(repoFile.getUri()) + "' " + collateParam +
                "  and folderRepository.repositoryId='" + SqlStringUtils.escapeSingleQuotes(repoFile.getRepository().getRepositoryId()) + "'";
        final Cursor c = getReadableDatabase().rawQuery(sizeQuery, null);
        if (c != null) {
            if (c.moveToFirst()) {
                size = c.getLong(0);
                prevSize = c.getLong(1);
            }
            c.close();
        }
        return prevSize != 0 ? prevSize : size;
    }

    /**
     * Returns the id of the file with the given uri.
     *
     * @param repoFile file whose repository sets the collation
     * @param fileUri  file uri
     * @return file id, {@code 0} otherwise
     */
    public int getFileIdByUri(RepoFile repoFile, String fileUri) {
        // Only the collation comes from the repository. The uri match is not limited to that
        // repository, and the first matching row's id is returned.
        final String collateParam = AppUtils.getCollateClause(repoFile.getRepository());
        int fileId = 0;
        final Cursor fileQuery = getReadableDatabase().query("file", new String[]{"fileId"},
                "uri ='" + SqlStringUtils.escapeSingleQuotes(fileUri) + "' " + collateParam, null, null, null, null, null);
        if (fileQuery != null) {
            if (fileQuery.moveToFirst()) {
                fileId = fileQuery.getInt(0);
            }
            fileQuery.close();
        }
        return fileId;
    }

    /**
     * Each file adds its local copy size if it has been edited, otherwise its server size.
     * Example: an unedited 100-byte file plus an edited file with localModifiedSize 250 gives 350.
     * A null id gives 0. On any exception the error is logged and the sum accumulated so far is
     * returned.
     */
    public long getLocalCacheSize(final String repositoryId) {
        long localCacheSize = 0;
        try {
            if (repositoryId != null) {
                final String query = " select distinct file.fileId,file.driveId,file.folderRepositoryId,file.name,file.version,file.uri,file.mappingUri," +
                        "file.uriDepth,file.crudOperation,file.size,file.mimeType,file.isSynced,file.isEdited,file.isCheckedOut,file.createdOn," +
                        "file.modifiedOn,file.checkedOutBy,file.localModifiedDate,file.localModifiedSize, folderRepository.repositoryId" +
                        " from file join folderRepository on file.folderRepositoryId = folderRepository.folderRepositoryId" +
                        " where repositoryId =?";

                final Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{repositoryId});
                while (cursor.moveToNext()) {
                    final RepoFile repoFile = readFile(cursor);
                    localCacheSize = localCacheSize + (repoFile.isEdited() ? repoFile.getLocalModifiedSize() : repoFile.getSize2());
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.info("[FileDao][getFilesLocalCacheSize] exception: " + e);
        }
        return localCacheSize;
    }

    /**
     * The inner join on tagMapping returns only files tagged in the given favorite group. The
     * mandatory mapping is a left join, so untagged-as-mandatory files still appear. favoriteId is
     * the raw tag id here, which readFile treats as favorite when it is non-zero.
     */
    public List<RepoFile> getFavoriteFiles(final int favoriteGroupId) {
        final List<RepoFile> files = new ArrayList<>();
        final Cursor cursor = getReadableDatabase().rawQuery("SELECT file.fileId," +
                "file.driveId," +
                "file.folderRepositoryId, " +
                "file.name," +
                "file.version, " +
                "file.uri, " +
                "file.mappingUri, " +
                "file.uriDepth, " +
                "file.crudOperation, " +
                "file.size, " +
                "file.mimeType, " +
                "file.isSynced, " +
                "file.isCheckedOut, " +
                "file.createdOn," +
                "file.modifiedOn," +
                "file.checkedOutBy, " +
                "file.isEdited, " +
                "file.localModifiedDate, " +
                "file.localModifiedSize, " +
                "folderRepository.repositoryId, " +
                "folderRepository.folderId," +
            "mandatoryFileMapping.isMandatory," +
            "mandatoryFileMapping.mandatoryFilePriority," +
            "mandatoryFileMapping.filePath, " +
            "tagMapping.favoriteId from file " +
            "left join mandatoryFileMapping on mandatoryFileMapping.fileId = file.fileId " +
            "join folderRepository on (file.folderRepositoryId = folderRepository.folderRepositoryId) " +
            "join tagMapping on(file.fileId= tagMapping.fileId)" +
            " where tagMapping.favoriteGroupId =" + favoriteGroupId, null);

        while (cursor.moveToNext()) {
            files.add(readFile(cursor));
        }
        cursor.close();
        return files;
    }

    /**
     * Uses the same path, repository and DELETE filter as deleteChildFilesFromDirectory, but
     * without the mandatory filter. The mandatory columns are not selected, so every file returned
     * has mandatory set to false.
     */
    public List<RepoFile> getDeletedChildFiles(final Folder folder) {
        final String query = "select file.fileId, file.isEdited, file.folderRepositoryId,file.name,file.version,file.uri,file.mappingUri,file.uriDepth,file.crudOperation,file.size,file.mimeType,file.isSynced," +
                "file.isCheckedOut,file.createdOn,file.modifiedOn,file.checkedOutBy,file.localModifiedDate,file.localModifiedSize,folderRepository.repositoryId" +
                " from file join folderRepository on file.folderRepositoryId = folderRepository.folderRepositoryId" +
                " WHERE file.mappingUri LIKE '" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) + "/%' AND "
                + "file.repoIdentifier = '" + SqlStringUtils.escapeSingleQuotes(folder.getRepository().getRepositoryId()) + "' AND "
                + "file.crudOperation = " + DBOperationType.DELETE.toInt();

        Logger.debug("[FileDao][getListOFDeletedChildFiles] executing query :" + query);
        return queryFiles(query);
    }

    /**
     * The inner join on the mapping returns only files whose link kind is Payload. Because
     * favoriteId is folded to 0 or 1, DISTINCT merges the duplicate rows that several tag rows
     * would otherwise produce.
     */
    public List<RepoFile> getMandatoryFiles() {
        final List<RepoFile> mandatoryFiles = new ArrayList<>();
        final String query = "SELECT distinct file.fileId, file.folderRepositoryId,file.driveId, file.name, file.version, file.uri, file.mappingUri, " +
                "file.uriDepth, file.crudOperation, file.size, file.mimeType, file.isSynced, file.isCheckedOut, file.createdOn," +
                "file.modifiedOn,file.checkedOutBy, file.isEdited, file.localModifiedDate, file.localModifiedSize, folderRepository.repositoryId, folderRepository.folderId, " +
                "mfm.isMandatory, mfm.mandatoryFilePriority, mfm.filePath," +
                " (Case when t.favoriteId is null then 0 else 1 end) as favoriteId" +
                " FROM file" +
                " join folderRepository on (file.folderRepositoryId = folderRepository.folderRepositoryId)" +
                " left join tagMapping as t on (t.fileId = file.fileId)" +
                " join mandatoryFileMapping as mfm on(file.fileId = mfm.fileId)" +
                " where fileFrom= " + SecureContentDatabaseSchema.MandatoryFileMappingTable.MappingKind.Payload.ordinal() +
                " order by file.fileId";

        final Cursor fileCursor = getReadableDatabase().rawQuery(query, null);
        Logger.info("get MandatoryFiles query : " + query);
        while (fileCursor.moveToNext()) {
            mandatoryFiles.add(readFile(fileCursor));
        }
        fileCursor.close();
        return mandatoryFiles;
    }

    public List<RepoFile> getMandatoryFilesForFolder(final Folder folder) {
        return fetchMandatoryChildFiles(folder);
    }

    /**
     * Returns 1 only when a downloadContents row with status DOWNLOADED exists for the file's uri,
     * the stored modifiedOn equals the incoming one, and the row is already synced. A downloaded
     * file that changed or is unsynced gives 0. A file with no downloaded entry gives no row and
     * so returns 1. Example: downloaded, stored modifiedOn 1000, incoming 1200 gives 0.
     */
    public int getIsSyncedFlag(final RepoFile repoFile) {
        final String collateParam = AppUtils.getCollateClause(repoFile.getRepository());
        final String syncedQuery = "select case when(file.modifiedOn =" + repoFile.getModifiedTime() + " and file.isSynced =1)" +
                " then 1 else 0 end" +
                " from file join downloadContents on file.uri " + collateParam + " =downloadContents.url " + collateParam +
                " where downloadContents.downloadStatusId=" + DownloadStatus.DOWNLOADED.toInt() +
                " and file.mappingUri='" + SqlStringUtils.escapeSingleQuotes(repoFile.getMappingUri()) + "' and file.folderRepositoryId=" + repoFile.getFolderRepositoryId();
        final Cursor c = getReadableDatabase().rawQuery(syncedQuery, null);
        if (c.moveToFirst()) {
            int flag = c.getInt(0);
            c.close();
            return flag;
        }
        if (!c.isClosed()) {
            c.close();
        }
        return 1;
    }

    /**
     * Only the id of the argument is used. The inner join on mandatoryFileMapping means a file
     * with no mapping row gives null even when the file row exists. If several tag rows match, the
     * first joined row is returned.
     */
    public RepoFile getFileById(final RepoFile repoFile) {
        final String query = "SELECT file.fileId, file.folderRepositoryId,file.driveId, file.name, file.version, file.uri, file.mappingUri, file.uriDepth, file.crudOperation," +
                " file.size, file.mimeType, file.isSynced, file.isCheckedOut, file.createdOn," +
                "file.modifiedOn,file.checkedOutBy, file.isEdited, file.localModifiedDate, file.localModifiedSize, folderRepository.repositoryId, folderRepository.folderId," +
                " mfm.isMandatory, mfm.mandatoryFilePriority, mfm.filePath, t.favoriteId" +
                " FROM file" +
                " join folderRepository on (file.folderRepositoryId = folderRepository.folderRepositoryId)" +
                " left join tagMapping as t on (t.fileId = file.fileId)" +
                " join mandatoryFileMapping as mfm on(file.fileId = mfm.fileId) where file.fileId = " + repoFile.getId();

        final Cursor cursor = getReadableDatabase().rawQuery(query, null);
        final RepoFile file = cursor.moveToFirst() ? readFile(cursor) : null;
        cursor.close();
        return file;
    }

    /**
     * Inserts without checking for an existing link, unlike insertOrUpdateMandatoryFileMapping.
     */
    public void insertMandatoryFileMapping(final RepoFile repoFile, final SecureContentDatabaseSchema.MandatoryFileMappingTable.MappingKind mandatoryKind) {
        final ContentValues mandatoryCV = buildMandatoryValues(repoFile, mandatoryKind);
        getWritableDatabase().insert("mandatoryFileMapping", null, mandatoryCV);
    }

    /**
     * The update matches on uri, folder and repository identifier, while buildUpdateValues reads
     * the current state by mappingUri. When the update touches no row, a full insert follows. The
     * id is looked up afterwards by uri only when the caller asks for it, otherwise 0 is returned.
     */
    public int insertOrUpdateFile(final RepoFile repoFile, final boolean isUpdateAndInsert) {
        Logger.debug("[FileDao][insertOrUpdateFile] trying to update file:" + repoFile);
        final ContentValues updateFileTableCv = buildUpdateValues(repoFile);
        final String repoIdentifier = SqlStringUtils.escapeSingleQuotes(UrlUtils.getRepoIdentifier(repoFile.getRepository()));
        int result = getWritableDatabase().update("file", updateFileTableCv,
                "uri='" + SqlStringUtils.escapeSingleQuotes(repoFile.getUri()) + "'"
                        + " AND folderRepositoryId"
                        + " =" + repoFile.getFolderRepositoryId() + " AND repoIdentifier"
                        + " = '" + repoIdentifier + "'", null);
        if (result == 0) {
            final ContentValues insertCV = buildInsertValues(repoFile);
            getWritableDatabase().insert("file", null, insertCV);
        }
        return isUpdateAndInsert ? getFileIdByUri(repoFile, repoFile.getUri()) : 0;
    }

    /**
     * Same upsert as insertOrUpdateFile, but keyed on mappingUri with the repository's collation.
     * Returns the new row id after an insert and -1 after an update. SQLiteDatabase.insert also
     * returns -1 when the insert fails, so -1 alone does not show which case happened.
     */
    public long insertOrUpdateFileByMappingUri(final RepoFile repoFile) {
        final String collateParam = AppUtils.getCollateClause(repoFile.getRepository());
        //update by mapping uri
        Logger.debug("[FileDao][insertOrUpdateFile] trying to update file:" + repoFile);
        final ContentValues updateFileTableCv = buildUpdateValues(repoFile);
        final String repoIdentifier = SqlStringUtils.escapeSingleQuotes(UrlUtils.getRepoIdentifier(repoFile.getRepository()));
        final int result = getWritableDatabase().update("file", updateFileTableCv,
                "mappingUri='" + SqlStringUtils.escapeSingleQuotes(repoFile.getMappingUri()) + "' " + collateParam
                        + " AND folderRepositoryId"
                        + " =" + repoFile.getFolderRepositoryId() + " AND repoIdentifier"
                        + " = '" + repoIdentifier + "'", null);
        if (result == 0) {
            Logger.debug("[FileDao][insertOrUpdateFile] trying to insert file:" + repoFile);
            final ContentValues insertCV = buildInsertValues(repoFile);
            return getWritableDatabase().insert("file", null, insertCV);
        }
        return -1;
    }

    /**
     * An existing link keeps its kind and path, and only the priority changes. The kind and path
     * are written only when no link exists and a new row is inserted.
     */
    public void insertOrUpdateMandatoryFileMapping(final RepoFile repoFile, final SecureContentDatabaseSchema.MandatoryFileMappingTable.MappingKind mandatoryKind) {
        Logger.debug("[FileDao][insertOrUpdateMandatoryFileMapping] trying to update mandatory file:" + repoFile);
        final ContentValues updateMandatoryCv = buildMandatoryUpdateValues(repoFile, mandatoryKind);
        final int result = getWritableDatabase().update("mandatoryFileMapping", updateMandatoryCv,
                "fileId=" + repoFile.getId(), null);
        if (result == 0) {
            Logger.debug("[FileDao][insertOrUpdateMandatoryFileMapping] trying to insert mandatory file:" + repoFile);
            final ContentValues insertMandatoryCv = buildMandatoryInsertValues(repoFile, mandatoryKind);
            getWritableDatabase().insert("mandatoryFileMapping", null, insertMandatoryCv);
        }
    }

    /**
     * Synchronized, so calls on one instance run one at a time. When several download rows match,
     * the status of the last row read decides. No row, or a SQLiteException, leaves NOT_DOWNLOADED
     * and returns false.
     */
    public synchronized boolean isFileDownloaded(@NotNull final RepoFile repoFile) {
        final String collateParam = AppUtils.getCollateClause(repoFile.getRepository());
        Cursor cursor = null;
        DownloadStatus status = DownloadStatus.NOT_DOWNLOADED;
        final String uri = repoFile.getUri();
        final SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.rawQuery("select downloadStatusId from downloadContents where url =? "
                            + collateParam + " and repository =?",
                    new String[]{uri, repoFile.getRepository().getRepositoryId()});
            if (cursor.moveToFirst()) {
                do {
                    status = DownloadStatus.fromInt(cursor.getInt(columnIndexer.getColumnIndex(cursor, "downloadStatusId")));
                    Logger.trace("[FileDao][isFileDownloaded] for File : " + repoFile.getUri() + " is : " + status, true);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Logger.error("[ContentDBWrapper][isFileDownloaded] : SQLiteException: ", e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status == DownloadStatus.DOWNLOADED;
    }

    public boolean existsById(final RepoFile repoFile) {
        boolean result = false;
        final String query = "Select f.fileId from file as f where f.fileId = ?";

        final Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(repoFile.getId())});
        if (cursor != null) {
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    /**
     * The mappingUri comparison is always case-insensitive here, whatever collation the repository
     * would give.
     */
    public boolean existsByMappingUri(final String mappingUri, final String repositoryId) {
        boolean result = false;
        final String query = "select file.fileId from file" +
                " join folderRepository on file.folderRepositoryId = folderRepository.folderRepositoryId" +
                " where file.mappingUri =? COLLATE NOCASE " +
                " and folderRepository.repositoryId =?";

        final Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{mappingUri, repositoryId});
        if (cursor != null) {
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    /**
     * SELECT * returns columns of both joined tables, and readFile picks the ones it needs by
     * name.
     */
    public void printAllEntries() {
        final String query = "select * from file join folderRepository on file.folderRepositoryId=folderRepository.folderRepositoryId";

        final Cursor cursor = getReadableDatabase().rawQuery(query, null);
        while (cursor.moveToNext()) {
            Logger.debug("[FileDao][printAllEntries] file found :" + readFile(cursor));
        }
        cursor.close();
    }

    /**
     * Disk copies are removed first because the following DELETE erases the rows that give their
     * paths. Only rows under the folder path, in this repository and marked DELETE are deleted.
     * Files mapped with fileFrom 0 are kept.
     */
    public void removeDeletedChildFiles(final Folder parentFolder) {
        deleteChildFilesFromDirectory(parentFolder);
        final String query = "delete from file where fileId" +
                " NOT IN (select fileId from mandatoryFileMapping as mfm where mfm." +
                "fileFrom = 0) and mappingUri" +
                " like '" + SqlStringUtils.escapeSingleQuotes(parentFolder.getPath()) + "/%' and repoIdentifier = '" +
                SqlStringUtils.escapeSingleQuotes(parentFolder.getRepository().getRepositoryId()) + "' and crudOperation = " + DBOperationType.DELETE.toInt();
        Logger.debug("[FileDao][removeDeletedChildFiles] executing query :" + query);
        getWritableDatabase().execSQL(query);
    }

    /**
     * Deletes file rows under the path that are linked as Folder kind and whose folderRepository
     * row is marked for deletion. Their downloaded copies on disk are not touched here, and
     * neither are their mapping rows.
     */
    public void removeDeletedMandatoryFolderFiles(final Folder parentFolder) {
        final String escapedPath = SqlStringUtils.escapeSingleQuotes(parentFolder.getPath());
        final String escapedRepoIdentifier = SqlStringUtils.escapeSingleQuotes(parentFolder.getRepository().getRepositoryId());
        final String query = "Delete From file Where fileId IN (Select f.fileId From file f Inner Join mandatoryFileMapping" +
                " mfm on mfm.fileId = f.fileId and mfm.fileFrom = " + SecureContentDatabaseSchema.MandatoryFileMappingTable.MappingKind.Folder.ordinal() +
                " Inner Join folderRepository fr on fr.folderRepositoryId = f.folderRepositoryId" +
                " and fr.crudOperation = " + DBOperationType.DELETE.ordinal() + " Where f.mappingUri like '" + escapedPath +
                "/%' and f.repoIdentifier = '" + escapedRepoIdentifier + "')";
        Logger.debug("[FileDao][removeDeletedMandatoryFolderFiles] executing query :" + query);
        getWritableDatabase().execSQL(query);
    }

    /**
     * Changes only name and mappingUri, leaving uri unchanged, and only for the given repository's
     * identifier. Returns the number of rows updated. Any null argument or any exception gives 0.
     */
    public int renameFile(final int fileId, final String newName, final String newMappingUri, final Repository repository) {
        try {
            if (newName != null && newMappingUri != null && repository != null) {
                final ContentValues values = new ContentValues();
                values.put("name", newName);
                values.put("mappingUri", newMappingUri);
                return getReadableDatabase().update("file", values,
                        "fileId=? AND repoIdentifier=?",
                        new String[]{String.valueOf(fileId), UrlUtils.getRepoIdentifier(repository)});
            }
            return 0;
        } catch (Exception e) {
            Logger.info("[FileDao][renameFile] exception: " + e);
        }
        return 0;
    }

    /**
     * Marks every file of the folder's entry for this repository as DELETE. Rows a later upsert
     * rewrites get their crudOperation from getCrudOperation. Rows still marked DELETE are the
     * ones getDeletedChildFiles and removeDeletedChildFiles select. Nothing happens when the
     * folder has no entry for the repository.
     */
    public void markChildFilesDeleted(final Folder deletedFolder, final String repositoryId) {
        final Integer folderRepositoryId = deletedFolder.getRepositoryMap().get(repositoryId);
        if (folderRepositoryId != null) {
            final String query = "update file set " +
                    "crudOperation = " + DBOperationType.DELETE.toInt() + " where " +
                    "folderRepositoryId =" + folderRepositoryId;
            Logger.debug("[FileDao][resetChildFiles] executing query :" + query);
            getWritableDatabase().execSQL(query);
        }
    }

    /**
     * Matches on uri and folder entry. It is the same statement setFileIsSynced runs with true.
     */
    public void markFileSynced(final RepoFile repoFile) {
        final String query = "update file set " +
                "isSynced = 1" + " where " +
                "uri = '" + SqlStringUtils.escapeSingleQuotes(repoFile.getUri()) + "' and " +
                "folderRepositoryId = " + repoFile.getFolderRepositoryId();
        Logger.debug("[FileDao][resetChildFiles] executing query :" + query);
        getWritableDatabase().execSQL(query);
    }

    /**
     * Lower-cases the text to match lower(name), then escapes % and _ with a backslash so they
     * match literally under the clause's escape character. Example: "50%_Off" becomes 50\%\_off.
     * Results are limited to the active repository's identifier and ordered by file id.
     */
    public List<RepoFile> searchForFile(final SearchCriteria searchCriteria) {
        final List<RepoFile> files = new ArrayList<>();
        String querySearch = searchCriteria.getQuery().toLowerCase().replaceAll("\\%", "\\\\%").replaceAll("\\_", "\\\\_");
        final String query = "select distinct file.fileId,file.driveId,file.folderRepositoryId,file.name,file.version,file.uri,file.mappingUri," +
                "file.uriDepth,file.crudOperation,file.size,file.mimeType,file.isSynced,file.isEdited,file.isCheckedOut," +
                "file.createdOn,file.modifiedOn,file.checkedOutBy,file.localModifiedDate,file.localModifiedSize,folderRepository.repositoryId," +
                "mandatoryFileMapping.isMandatory,mandatoryFileMapping.mandatoryFilePriority,mandatoryFileMapping.filePath," +
                " (Case when t.favoriteId is null then 0 else 1 end) as favoriteId" +
                " from file left join mandatoryFileMapping on mandatoryFileMapping.fileId = file.fileId " +
                " left join tagMapping as t on t.fileId = file.fileId " +
                " join folderRepository on file.folderRepositoryId = folderRepository.folderRepositoryId " +
                " where (" + buildNameSearchClause(querySearch) + ") and file.repoIdentifier = '" +
                SqlStringUtils.escapeSingleQuotes(UrlUtils.getRepoIdentifier(activeRepository.getRepository())) + "' order by file.fileId";
        Logger.info("[FileDao][searchForFile] query :" + query);
        files.addAll(queryFiles(query));
        return files;
    }

    public void setFileIsSynced(final RepoFile repoFile, final boolean isSynced) {
        Integer synced = 0;
        if (isSynced) {
            synced = 1;
        }
        final String query = "update file set " +
                "isSynced = " + synced + " where " +
                "uri = '" + SqlStringUtils.escapeSingleQuotes(repoFile.getUri()) + "' and " +
                "folderRepositoryId = " + repoFile.getFolderRepositoryId();

        Logger.debug("[FileDao][setFileIsSynced] executing query :" + query);
        getWritableDatabase().execSQL(query);
    }

    /**
     * Both tables are cleared in one transaction. A constraint failure is rethrown with code 2 and
     * any other SQLite error with code 1. endTransaction in finally rolls back unless
     * setTransactionSuccessful was reached.
     */
    public void clearTable() throws DbOperationException {
        final SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            writableDatabase.delete("file", null, null);
            writableDatabase.delete("mandatoryFileMapping", null, null);
            writableDatabase.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            Logger.error("[RepositoryDao][clearTable] exception observed", ex);
            throw new DbOperationException(2, ex.getMessage());
        } catch (SQLiteException ex) {
            Logger.error("[RepositoryDao][clearTable] exception observed", ex);
            throw new DbOperationException(1, ex.getMessage());
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Matches on uri alone, so every row with that uri is updated, whatever its folder or
     * repository.
     */
    public void setCheckedOut(final RepoFile file, final boolean isCheckedOut) {
        final ContentValues cv = new ContentValues();
        cv.put("isCheckedOut", isCheckedOut ? 1 : 0);
        cv.put("checkedOutBy", file.getLocalPath());
        getWritableDatabase().update("file", cv,
                " file.uri ='" + SqlStringUtils.escapeSingleQuotes(file.getUri()) + "'", null);
    }

    /**
     * Copies the local edit state of the row with the file's id into the given object. When no row
     * matches, the object keeps its current values.
     */
    public void loadLocalEditState(RepoFile file) {
        if (file != null) {
            final String[] COLUMNS_TO_NEED = new String[]{"fileId", "isEdited", "localModifiedDate", "localModifiedSize"};
            final String where = "fileId=?";
            final String[] args = new String[]{Integer.toString(file.getId())};
            final Cursor query = getReadableDatabase().query("file", COLUMNS_TO_NEED, where, args, null, null, null, null);
            if (query != null && query.moveToFirst()) {
                file.setEdited(query.getInt(columnIndexer.getColumnIndex(query, "isEdited")) == 1);
                if (query.getColumnIndex("localModifiedDate") != -1) {
                    file.setLocalModifiedDate(query.getLong(columnIndexer.getColumnIndex(query, "localModifiedDate")));
                }
                if (query.getColumnIndex("localModifiedSize") != -1) {
                    file.setLocalModifiedSize(query.getLong(columnIndexer.getColumnIndex(query, "localModifiedSize")));
                }
            }
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Clearing the edited flag also resets the local date and size to 0. Update errors are logged
     * and not rethrown.
     */
    public void updateFileLocalEditState(final RepoFile file, final boolean isEdited, final long localModifiedDate, final long size) {
        if (file != null) {
            final ContentValues cv = new ContentValues();
            cv.put("isEdited", isEdited);
            if(isEdited){
                cv.put("localModifiedDate", localModifiedDate);
                cv.put("localModifiedSize", size);
            }else{
                cv.put("localModifiedDate", 0);
                cv.put("localModifiedSize", 0);
            }
            try {
                final String where = "fileId=?";
                final String[] args = new String[]{Integer.toString(file.getId())};
                getWritableDatabase().update("file", cv, where, args);
            } catch (Exception e) {
                Logger.info("[FileDao][updateFileLocalEditState] exception is: " + e);
            }
            Logger.debug("jdoe->> updateFileLocalEditState done");
        }
    }

    /**
     * Matches on uri with the repository's collation but not on repository, so every matching row
     * changes.
     */
    public void updateFileSyncState(final RepoFile file, final boolean isSynced) {
        final String collateParam = AppUtils.getCollateClause(file.getRepository());
        final ContentValues contentValues = new ContentValues();
        contentValues.put("isSynced", isSynced ? 1:0);
        getWritableDatabase().update("file", contentValues,
                " file.uri ='" + SqlStringUtils.escapeSingleQuotes(file.getUri()) + "' " + collateParam
                , null);
    }

    /**
     * All priority updates share one transaction, so any SQLite failure rolls back the whole
     * batch. The error codes follow clearTable.
     */
    public void updateMandatoryFiles(final List<RepoFile> fileRequests) throws DbOperationException {
        final SQLiteDatabase database = getWritableDatabase();
        try {
            database.beginTransaction();
            for (RepoFile us : fileRequests) {
                final ContentValues values = buildMandatoryPriorityValues(us);
                database.update(
                        "mandatoryFileMapping",
                        values,
                        "fileId='" + us.getId() + "'",
                        null);
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            Logger.error("[FileDao][updateMandatory] exception observed", ex);
            throw new DbOperationException(2, ex.getMessage());
        } catch (SQLiteException ex) {
            Logger.error("[FileDao][updateMandatory] exception observed", ex);
            throw new DbOperationException(1, ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Every row with this driveId is moved to the new uri, mapping path and folder. SQLite errors
     * are logged and not rethrown.
     */
    public void updateFileByDriveId(final String driveId, final String sourcePath, final String targetPath, final int folderId) {
        final SQLiteDatabase database = getWritableDatabase();
        try {
            database.update(
                    "file",
                    buildUriValues(sourcePath, targetPath, folderId),
                    "driveId=?",
                    new String[]{String.valueOf(driveId)});
        } catch (SQLiteConstraintException ex) {
            Logger.error("[FileDao][updateMandatory] exception observed", ex);
        } catch (SQLiteException ex) {
            Logger.error("[FileDao][updateMandatory] exception observed", ex);
        }
    }

    /**
     * Deletes file rows whose repoIdentifier equals the given id and returns the count. Mapping
     * rows are left as they are. A null id gives 0 without running a query.
     */
    public int deleteFilesByRepository(final String repositoryId) {
        int result = 0;
        if (repositoryId != null) {
            result = getReadableDatabase().delete("file",
                    "repoIdentifier=?",
                    new String[]{repositoryId});
        }
        return result;
    }

    public int deleteFile(final RepoFile file) {
        int result = 0;
        if (file != null) {
            result = getReadableDatabase().delete("file",
                    "fileId=?",
                    new String[]{String.valueOf(file.getId())});
        }
        return result;
    }

    /**
     * Removes only the mapping rows, so the files stay in the table but no longer count as
     * mandatory. One failure rolls back every deletion in the batch.
     */
    public void deleteMandatoryFiles(final List<RepoFile> files) throws DbOperationException {
        final SQLiteDatabase database = getWritableDatabase();
        try {
            database.beginTransaction();
            for (final RepoFile file : files) {
                database.delete(
                        "mandatoryFileMapping",
                        "fileId=?",
                        new String[]{String.valueOf(file.getId())});
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            Logger.error("[FileDao][deleteMandatory] exception observed", ex);
            throw new DbOperationException(2, ex.getMessage());
        } catch (SQLiteException ex) {
            Logger.error("[FileDao][deleteMandatory] exception observed", ex);
            throw new DbOperationException(1, ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    public boolean existsFileByUri(String fileUri, Repository repository) {
        boolean result = false;
        final String collateParam = AppUtils.getCollateClause(repository);
        String sql = "select file.fileId from file" +
                " join folderRepository on file.folderRepositoryId = folderRepository.folderRepositoryId" +
                " where file.uri =? ";

        String companyId = "";
        // NEXT_CLOUD repositories compare the uri with the column's default collation. Other
        // repositories append their own collation clause.
        if (repository.getType() == RepositoryType.NEXT_CLOUD) {
            companyId = "";
        } else {
            companyId = collateParam;
        }

        sql += companyId + " " +
                " and folderRepository.repositoryId =?";

        final Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{fileUri, repository.getRepositoryId()});
        if (cursor != null) {
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    /**
     * Matches on uri and repository id, with the uri compared under the repository's collation.
     */
    public boolean existsByFile(final RepoFile file) {
        boolean result = false;
        final String collateParam = AppUtils.getCollateClause(file.getRepository());
        final String sql = "select file.fileId from file" +
                " join folderRepository on file.folderRepositoryId = folderRepository.folderRepositoryId" +
                " where file.uri='" + SqlStringUtils.escapeSingleQuotes(file.getUri()) + "' " + collateParam +
                "  and folderRepository.repositoryId='" +
                SqlStringUtils.escapeSingleQuotes(file.getRepository().getRepositoryId()) + "'";

        final Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        if (cursor != null) {
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    public boolean existsByDriveId(final String driveId, final Repository repository) {
        boolean result = false;
        final String sql = "select file.fileId from file" +
                " join folderRepository on file.folderRepositoryId = folderRepository.folderRepositoryId" +
                " where file.driveId =? " + AppUtils.getCollateClause(repository) +
                "  and folderRepository.repositoryId =?";

        final Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{driveId, repository.getRepositoryId()});
        if (cursor != null) {
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    /**
     * An empty folder map returns an empty list without a query. Otherwise one equality per folder
     * entry is joined with OR. Example: entries 4 and 9 give "file.folderRepositoryId=4 OR
     * file.folderRepositoryId=9". Rows marked DELETE are left out, and DISTINCT with the 0/1
     * favorite value merges duplicates from several tag rows.
     */
    public List<RepoFile> fetchChildFiles(final Folder folder) {
        final List<RepoFile> files = new ArrayList<>();
        final List<Integer> folderIds = new ArrayList<>(folder.getRepositoryMap().values());

        if (folderIds.isEmpty()) {
            return files;
        }

        final StringBuilder selection = new StringBuilder();
        selection.append("file.folderRepositoryId").append('=').append(folderIds.get(0));
        for (int i = 1; i < folderIds.size(); i++) {
            selection.append(" OR ").append("file.folderRepositoryId").append('=').append(folderIds.get(i));
        }

        final String repoIdentifier = UrlUtils.getRepoIdentifier(folder.getRepository());
        final String query = "SELECT distinct file.fileId,file.driveId,file.folderRepositoryId,file.name,file.version,file.uri,file.mappingUri," +
                "file.uriDepth,file.crudOperation,file.size,file.mimeType,file.isSynced," +
                "file.isEdited,file.isCheckedOut," +
                "file.createdOn,file.modifiedOn,file.checkedOutBy,file.localModifiedDate,file.localModifiedSize," +
                "folderRepository.repositoryId,mfm.mandatoryFilePriority, mfm.isMandatory, mfm.filePath, (Case when  t.favoriteId is null then 0 else 1 end) as favoriteId" +
                " FROM file" +
                " join folderRepository ON file.folderRepositoryId = folderRepository.folderRepositoryId" +
                " AND (" + selection.toString() + ")"
                + " left join mandatoryFileMapping as mfm ON file.fileId = mfm.fileId" +
                " left join tagMapping as t ON t.fileId= file.fileId where "
                + "file.crudOperation !=" + DBOperationType.DELETE.toInt() + " AND file.repoIdentifier = '" + SqlStringUtils.escapeSingleQuotes(repoIdentifier) + "' order by file.fileId";

        Logger.debug("[FileDao][fetchChildFiles] query:" + query);

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        while (cursor.moveToNext()) {
            files.add(readFile(cursor));
        }
        cursor.close();
        return files;
    }

    /**
     * Same query as fetchChildFiles with mfm.isMandatory = 1 added. The check in the loop below
     * drops any row that readFile still reads as not mandatory.
     */
    public List<RepoFile> fetchMandatoryChildFiles(final Folder folder) {
        final List<RepoFile> files = new ArrayList<>();
        final List<Integer> folderIds = new ArrayList<>(folder.getRepositoryMap().values());
        if (folderIds.isEmpty()) {
            return files;
        }
        final StringBuilder selection = new StringBuilder();
        selection.append("file.folderRepositoryId").append('=').append(folderIds.get(0));
        for (int i = 1; i < folderIds.size(); i++) {
            selection.append(" OR ").append("file.folderRepositoryId").append('=').append(folderIds.get(i));
        }
        final String repoIdentifier = UrlUtils.getRepoIdentifier(folder.getRepository());
        final String query = "SELECT distinct file.fileId,file.driveId,file.folderRepositoryId,file.name,file.version,file.uri,file.mappingUri," +
                "file.uriDepth,file.crudOperation,file.size,file.mimeType,file.isSynced," +
                "file.isEdited,file.isCheckedOut," +
                "file.createdOn,file.modifiedOn,file.checkedOutBy,file.localModifiedDate,file.localModifiedSize," +
                "folderRepository.repositoryId,mfm.mandatoryFilePriority, mfm.isMandatory, mfm.filePath, (Case when  t.favoriteId is null then 0 else 1 end) as favoriteId" +
                " FROM file" +
                " join folderRepository ON file.folderRepositoryId = folderRepository.folderRepositoryId" +
                " AND (" + selection.toString() + ")"
                + " left join mandatoryFileMapping as mfm ON file.fileId = mfm.fileId" +
                " left join tagMapping as t ON t.fileId= file.fileId where "
                + "file.crudOperation !=" + DBOperationType.DELETE.toInt() + " AND file.repoIdentifier = '" + SqlStringUtils.escapeSingleQuotes(repoIdentifier) + "' AND mfm.isMandatory = 1 order by file.fileId";

        Logger.debug("[FileDao][fetchChildFiles] query:" + query);

        Cursor cursor = getReadableDatabase().rawQuery(query,null);
        while (cursor.moveToNext()) {
            final RepoFile repoFile = readFile(cursor);
            if (repoFile.isMandatory()) {
                files.add(repoFile);
            }
        }
        cursor.close();
        return files;
    }

    /**
     * A null id returns null without a query. When several rows match, the last one read is
     * returned. Null is also returned when nothing matches or a SQLiteException is logged.
     */
    public RepoFile fetchFileByDriveId(final String fileId, final Repository repository) {
        if (fileId == null) {
            return null;
        }

        final String collateParam = AppUtils.getCollateClause(repository);
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String sql = " select distinct file.fileId,file.driveId,file.folderRepositoryId,file.name,file.version,file.uri,file.mappingUri," +
                "file.uriDepth,file.crudOperation,file.size,file.mimeType,file.isSynced," +
                "file.isEdited,file.isCheckedOut," +
                "file.createdOn,file.modifiedOn,file.checkedOutBy,file.localModifiedDate," +
                "file.localModifiedSize,folderRepository.repositoryId," +
                "mandatoryFileMapping.isMandatory,mandatoryFileMapping.mandatoryFilePriority,mandatoryFileMapping.filePath," +
                " (Case when t.favoriteId is null then 0 else 1 end) as favoriteId from file" +
                " left join mandatoryFileMapping on mandatoryFileMapping.fileId = file.fileId" +
                "  left join tagMapping as t on t.fileId = file.fileId" +
                "  join folderRepository on file.folderRepositoryId = folderRepository.folderRepositoryId"
                + " where file.driveId = ? "
                + collateParam + " and repositoryId = '" + SqlStringUtils.escapeSingleQuotes(repository.getRepositoryId()) + "'";

        RepoFile repoFile = null;
        try {
            Logger.debug("[FileDao][fetchFileByFileUri] executing query:" + sql);
            cursor = db.rawQuery(sql, new String[]{fileId});
            if (cursor.moveToFirst()) {
                do {
                    repoFile = readFile(cursor);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Logger.error("[FileDao][fetchFileByFileUri] : SQLiteException: ", e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return repoFile;
    }

    /**
     * Same query and results as fetchFileByDriveId, but matching on uri.
     */
    public RepoFile fetchFileByUri(final String fileUri, final Repository repository) {
        if (fileUri == null) {
            return null;
        }

        final String collateParam = AppUtils.getCollateClause(repository);
        final SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        String sql = " select distinct file.fileId,file.driveId,file.folderRepositoryId,file.name,file.version,file.uri,file.mappingUri," +
                "file.uriDepth,file.crudOperation,file.size,file.mimeType,file.isSynced," +
                "file.isEdited,file.isCheckedOut," +
                "file.createdOn,file.modifiedOn,file.checkedOutBy,file.localModifiedDate," +
                "file.localModifiedSize, folderRepository.repositoryId," +
                "mandatoryFileMapping.isMandatory,mandatoryFileMapping.mandatoryFilePriority,mandatoryFileMapping.filePath," +
                " (Case when t.favoriteId is null then 0 else 1 end) as favoriteId from file" +
                " left join mandatoryFileMapping on mandatoryFileMapping.fileId = file.fileId" +
                "  left join tagMapping as t on t.fileId = file.fileId" +
                "  join folderRepository on file.folderRepositoryId = folderRepository.folderRepositoryId"
                + " where uri = '" + SqlStringUtils.escapeSingleQuotes(fileUri) + "' "
                + collateParam + " and repositoryId = '" + SqlStringUtils.escapeSingleQuotes(repository.getRepositoryId()) + "'";

        RepoFile repoFile = null;
        try {
            Logger.debug("[FileDao][fetchFileByFileUri] executing query:" + sql);
            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                do {
                    repoFile = readFile(c);
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
            Logger.error("[FileDao][fetchFileByFileUri] : SQLiteException: ", e, true);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return repoFile;
    }

    /**
     * Returns the size of the downloaded file(s) of the database which are marked as mandatory.
     *
     * @return An long which is sum of the mandatory file size.
     */
    public long getDownloadedMandatoryFilesSize() {

        // EXISTS counts a file once per matching download row, even when it has several mandatory
        // mapping rows; a plain join would count it once per mapping. The url comparison is always
        // case-insensitive here.
        final String filesSizeQuery = "select f.size, f.previousSize, f.isSynced from file f join downloadContents d where " +
                " d.downloadStatusId  = 3 and d.url = f.uri " +
                "COLLATE NOCASE" +
                " and exists (select 1 from mandatoryFileMapping m where m.fileId = f.fileId)";

        Cursor cursor = null;
        long fileSize = 0;
        final SQLiteDatabase sizeDatabase = getReadableDatabase();
        try {
            cursor = sizeDatabase.rawQuery(filesSizeQuery, null);
            if (cursor != null) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // never runs and 0 is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Files that are not synced count with their previous size.
                    fileSize += cursor.getInt(2) == 0 ? cursor.getLong(1) : cursor.getLong(0);
                    cursor.moveToNext();
                }
            }
        } catch (SQLiteException e) {
            Logger.error("[ContentDBWrapper][getDownloadedMandatoryFilesSize] : SQLiteException: ", e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileSize;
    }

    /**
     * Returns the downloadedTime text of the last matching download row. Null means no row matched
     * or a SQLiteException was logged.
     */
    public String getFileDownloadedTime(final RepoFile repoFile) {
        final String collateParam = AppUtils.getCollateClause(repoFile.getRepository());
        final String uri = repoFile.getUri();
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String deviceId = null;
        try {
            cursor = db.rawQuery("select downloadedTime from downloadContents where url =? "
                            + collateParam + " and repository =?",
                    new String[]{uri, repoFile.getRepository().getRepositoryId()});
            if (cursor.moveToFirst()) {
                do {
                    deviceId = cursor.getString(columnIndexer.getColumnIndex(cursor, "downloadedTime"));
                    Logger.trace("[FileDao][getFileDownloadedTime] for File : " + repoFile.getUri() + " is : " + deviceId, true);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Logger.error("[ContentDBWrapper][isFileDownloaded] : SQLiteException: ", e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deviceId;
    }
}
