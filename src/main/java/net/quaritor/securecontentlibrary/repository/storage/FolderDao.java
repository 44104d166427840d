/*
 * Stores and looks up folder rows in the local SQLite database, keyed by mapping path plus a
 * repository identifier, and keeps the per-repository link rows in step through
 * FolderRepositoryDao. Writes touch the folder table first, then read the folderId back so the
 * link row can be inserted or updated. Removals drop link rows and then sweep out folder rows that
 * no longer have any link. Most queries, value sets and cursor-to-Folder conversions come from a
 * FolderMapper built in the constructor. Mandatory ordering lives in separate mapping tables that
 * are changed inside one transaction per batch.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import exceptions.DbOperationException;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.FolderFactory;
import net.quaritor.securecontentlibrary.common.FolderMapper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.DBOperationType;
import net.quaritor.securecontentlibrary.models.Folder;

public class FolderDao extends BaseDao {

    /**
     * Appended after a path comparison so SQLite compares mapping URIs ignoring ASCII case; used
     * by queryFolder, getFolderRepositoryId and insertOrUpdateFolderNoCase no matter what the
     * repository's own collate clause would be.
     */
    private static final String COLLATE_NOCASE = "COLLATE NOCASE";

    /**
     * Writes the folderRepository link row after each folder insert, and updates it after each
     * folder update.
     */
    private final FolderRepositoryDao folderRepositoryDao;
    /**
     * Supplies the configured repositories; resetStatusForChildFolders scans them for the one
     * whose id matches.
     */
    private final AppSettings repositoryStore;
    /**
     * Its mode decides whether the literal mandatory mapping URI returns a folder built in memory
     * instead of one read from the database.
     */
    private final ApplicationState appConfig;
    /**
     * Built here rather than injected, sharing the same database helper and settings as this DAO.
     */
    private final FolderMapper folderMapper;

    /**
     * Not a constructor argument; it is filled by the injectMembers call in the constructor.
     */
    @Inject
    private RepositoryDao repositoryService;

    @Inject
    public FolderDao(DatabaseHelper databaseHelper, final FolderRepositoryDao folderRepositoryDao,
                     final AppSettings repositoryStore, final ApplicationState appConfig) {
        super(databaseHelper);
        // Runs before the final fields are assigned and needs the bootstrapper's injector to exist
        // already; once construction ends, repositoryService is set.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        this.folderRepositoryDao = folderRepositoryDao;
        this.repositoryStore = repositoryStore;
        this.appConfig = appConfig;
        folderMapper = new FolderMapper(databaseHelper,repositoryStore);
    }

    /**
     * Holds only the new priority, for updating an existing mandatoryFolderMapping row.
     */
    private ContentValues buildPriorityValues(Folder folder) {
        ContentValues folderRepositoryValues = new ContentValues();
        folderRepositoryValues.put("mandatoryFolderPriority", folder.getMandatoryInfo().getOrder());
        return folderRepositoryValues;
    }

    private ContentValues buildMandatoryValues(Folder folder) {
        ContentValues folderRepositoryValues = new ContentValues();
        // Uses the value of the first entry in the folder's repository-id map, or 0 when the map
        // is empty; with several entries, which one comes first depends on the map's iteration
        // order.
        folderRepositoryValues.put("folderRepositoryId", folder.getFolderRepositoryIds().size() > 0 ? folder.getFolderRepositoryIds().entrySet().iterator().next().getValue() : 0);
        folderRepositoryValues.put("mandatoryFolderPriority", folder.getMandatoryInfo().getOrder());
        folderRepositoryValues.put("folderPath", folder.getMandatoryInfo().getPath());
        folderRepositoryValues.put("isMandatory", true);
        return folderRepositoryValues;
    }

    /**
     * Builds the virtual "/" folder of a repository at depth 0, stamped with the current time, and
     * stores it through insertOrUpdateFolder so the returned folder carries its stored folderId.
     */
    private Folder createRootFolder(Repository repository) {
        final Folder rootFolder = new Folder();
        rootFolder.setVirtual(true);
        rootFolder.setPath("/");
        rootFolder.setSyncTime(System.currentTimeMillis());
        rootFolder.setUriDepth(0);
        rootFolder.setRepository(repository);
        rootFolder.setFolderId(insertOrUpdateFolder(rootFolder));
        return rootFolder;
    }

    /**
     * Returns true, not false, for a null or empty URI, so callers treat such a folder as already
     * present. NOCASE applies only to the mappingUri comparison; repoIdentifier must match
     * exactly.
     */
    public boolean existsByMappingUri(final String mappingUri, final String repoIdentifier) {
        if (mappingUri == null || mappingUri.equals("")) {
            return true;
        }
        final SQLiteDatabase db = getReadableDatabase();
        final String sql = "select folder.folderId from folder where folder.mappingUri=? COLLATE NOCASE " +
                "AND repoIdentifier=?";
        final Cursor cursor = db.rawQuery(sql, new String[]{
                mappingUri, repoIdentifier});
        // True only when at least one row matched; the cursor is closed before returning either
        // way.
        final boolean isFound = cursor.moveToFirst();
        cursor.close();
        return isFound;
    }

    /**
     * Debug aid: logs each folder joined with its link rows; the inner join leaves out folders
     * that have no link row.
     */
    public void printFullTable() {
        final SQLiteDatabase db = getReadableDatabase();
        final String sql = "select * from folder join folderRepository on folder.folderId = folderRepository" +
                ".folderid";
        final Cursor cursor = db.rawQuery(sql, null);
        List<Folder> folders = new ArrayList<>();
        if (cursor != null) {
            folders = folderMapper.toFolders(cursor);
            cursor.close();
        }
        for (Folder folder : folders) {
            Logger.debug("[FolderDao][printFullTable] folder found :" + folder);
        }
    }

    /**
     * Deletes in two steps: first the mapper's statement for this folder, then every folder row
     * with no folderRepository row left whose mappingUri starts with the folder's path plus "/" in
     * the same repository. Example: deleting "/docs" sweeps orphaned "/docs/a" and "/docs/a/b" but
     * not "/docsX". The sweep only removes rows whose link rows are already gone.
     */
    public void deleteFolder(Folder folder) {
        getWritableDatabase().execSQL(folderMapper.buildDeleteFolder(folder));
        String query = "delete from folder where " +
                "folder.folderId in (select folder.folderId from folder left outer join folderRepository " +
                "on folder.folderId=folderRepository.folderId where folderRepository.folderId is null) and folder" +
                ".mappingUri like '" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) + "/%' " +
                "and folder.repoIdentifier = '"+ SqlStringUtils.escapeSingleQuotes(folder.getRepository().getId())+"'";
        getWritableDatabase().execSQL(query);
    }

    /**
     * Marks the link rows of the direct children, meaning folders whose parentId equals the root's
     * path, with the DELETE operation code for this repository. It then recurses into children
     * that are virtual or whose path equals the repository's filter target. If repoId matches no
     * configured repository (compared ignoring case), only the first level is marked.
     */
    public void resetStatusForChildFolders(final Folder root, final String repoId) {
        String collate = AppUtils.getCollateClause(root.getRepository());
        String query = "update folderRepository set crudOperation = " + DBOperationType.DELETE.toInt() + " where " +
                "folderId in(select folder.folderId from folder where folder.parentId='" + SqlStringUtils.escapeSingleQuotes(root.getPath()) +
                "' " + collate + " ) and folderRepository.repositoryId ='" + SqlStringUtils.escapeSingleQuotes(repoId) + "'";
        Logger.debug("[FolderDao][resetStatusForChildFolders] executing query :" + query);
        getWritableDatabase().execSQL(query);

        final List<Folder> folders = fetchChildFolders(root);

        Repository repository = null;
        for (final Repository repo : repositoryStore.getRepositories()) {
            if (repo.getId().equalsIgnoreCase(repoId)) {
                repository = repo;
                break;
            }
        }
        if (repository != null) {
            for (final Folder folder : folders) {
                if(folder.isVirtual() || folder.getPath().equalsIgnoreCase(repository.getFilterFromFolder().getTarget())){
                    resetStatusForChildFolders(folder, repoId);
                }
            }
        }
    }

    /**
     * In one transaction, for each folder: reads the old priority of its mandatory row, writes the
     * new priority there, then moves file mappings with the same path from the old priority to the
     * new one. The old value must be read before the update, because the file rows are selected by
     * it. Any SQLite error rolls back every folder and is rethrown with code 2 for constraint
     * violations, 1 otherwise.
     */
    public void updateMandatory(List<Folder> folders) throws DbOperationException {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            for (final Folder folder : folders) {
                // Requires a non-empty repository-id map; an empty one throws
                // NoSuchElementException, which is not caught here, yet still rolls back because
                // endTransaction runs without setTransactionSuccessful.
                final Integer folderRepositoryId = folder.getFolderRepositoryIds().entrySet().iterator().next().getValue();
                // Gets -1 when no mandatory row matches; the file update below then only touches
                // rows stored with priority -1.
                int oldMandatoryFolderPriority = getMandatoryPriority(folderRepositoryId, folder.getMandatoryInfo().getPath());
                sqLiteDatabase.update("mandatoryFolderMapping", buildPriorityValues(folder), "folderRepositoryId='" + folderRepositoryId + "'", null);
                sqLiteDatabase.execSQL("update mandatoryFileMapping Set mandatoryFilePriority = '" + folder.getMandatoryInfo().getOrder() + "' where filePath = '" + SqlStringUtils.escapeSingleQuotes(folder.getMandatoryInfo().getPath()) + "' and mandatoryFilePriority = '" + oldMandatoryFolderPriority + "'");
            }
            // Reached only when every folder succeeded; otherwise endTransaction in finally
            // discards all changes.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            Logger.error("[FolderDao][updateMandatory] SQLiteConstraintException exception observed", ex);
            throw new DbOperationException(2, ex.getMessage());
        } catch (SQLiteException ex) {
            Logger.error("[FolderDao][updateMandatory] SQLiteException exception observed", ex);
            throw new DbOperationException(1, ex.getMessage());
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Sets syncTime on the row matched by path, under the repository's collate clause, and by
     * repository identifier; a miss is only logged and no row is created.
     */
    public void updateSyncTime(Folder folder, long syncTime) {

        String collate = AppUtils.getCollateClause(folder.getRepository());

        final ContentValues folderValues = new ContentValues();
        folderValues.put("syncTime", syncTime);
        String repoIdentifier = SqlStringUtils.escapeSingleQuotes(UrlUtils.getRepoIdentifier(folder.getRepository()));
        String clause = "mappingUri = '" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) +"' "+ collate +
                " AND repoIdentifier = '" + repoIdentifier + "'";
        int rows = getWritableDatabase().update("folder", folderValues, clause, null);
        if (rows > 0) {
            Logger.debug("[FolderDao][updateSyncTime] sync time updated for folder:" + folder + " to :" +
                    syncTime);
        } else {
            Logger.debug("[FolderDao][updateSyncTime] sync time cannot be updated for folder:" + folder + " to :" +
                    syncTime);
        }
    }

    /**
     * Same as updateSyncTime but matched by path only, so every repository's folder with that path
     * gets the new time; its log lines carry the updateSyncTime tag.
     */
    public void updateSyncTimeByMapping(Folder folder, long syncTime) {

        String collate = AppUtils.getCollateClause(folder.getRepository());
        final ContentValues folderValues = new ContentValues();
        folderValues.put("syncTime", syncTime);
        String clause = "mappingUri = '" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) +"' "+ collate;
        int rows = getWritableDatabase().update("folder", folderValues, clause, null);
        if (rows > 0) {
            Logger.debug("[FolderDao][updateSyncTime] sync time updated for folder:" + folder + " to :" +
                    syncTime);
        } else {
            Logger.debug("[FolderDao][updateSyncTime] sync time cannot be updated for folder:" + folder + " to :" +
                    syncTime);
        }
    }

    /**
     * Makes sure the repository's "/" row exists first, creating it and its link row if missing,
     * then writes driveId on the row matched by path and repository identifier. For the root
     * folder itself, this means the update finds the row just created.
     */
    public void updateDriveId(Folder folder, String driveId) {

        String collate = AppUtils.getCollateClause(folder.getRepository());

        final Folder rootfolder = findFolderByRepository("/", folder.getRepository());
        if (rootfolder == null) {
            createRootFolder(folder.getRepository());
        }

        final ContentValues folderValues = new ContentValues();
        folderValues.put("driveId", driveId);
        String repoIdentifier = SqlStringUtils.escapeSingleQuotes(UrlUtils.getRepoIdentifier(folder.getRepository()));
        String clause = "mappingUri = '" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) +"' "+ collate +
                " AND repoIdentifier = '" + repoIdentifier + "'";
        int rows = getWritableDatabase().update("folder", folderValues, clause, null);
        if (rows > 0) {
            Logger.debug("[FolderDao][updateSyncTime] driveId updated for folder:" + folder + " to :" +
                    driveId);
        } else {
            Logger.debug("[FolderDao][updateSyncTime] driveId cannot be updated for folder:" + folder + " to :" +
                    driveId);
        }
    }

    /**
     * Deletes every folder row in one transaction; folderRepository rows are left alone. Errors
     * become code 2 for constraints, 1 otherwise.
     */
    public void clearTable() throws DbOperationException {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.delete("folder", null,null);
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
     * For each repository, removes its link rows, then deletes every folder row left with no link
     * to any repository, so folders still linked to another repository survive. The sweep covers
     * the whole table, not just that repository's folders.
     */
    public void deleteRepositories(List<Repository> repositories) {
        for (final Repository repository : repositories) {
            getWritableDatabase().delete("folderRepository", "repositoryId=?", new String[]{repository.getId()});
            getWritableDatabase().execSQL("delete from folder where folder.folderId in " +
                    "(select folder.folderId from folder left outer join folderRepository on folder.folderId=folderRepository.folderId where folderRepository.folderId is null)");

        }
    }

    /**
     * In one transaction, for each folder removes the mandatory file rows matching its path and
     * priority, then its mandatoryFolderMapping row keyed by the first repository-id value. Errors
     * roll back the whole batch and become code 2 or 1.
     */
    public void deleteMandatory(List<Folder> folders) throws DbOperationException {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            for (final Folder folder : folders) {
                sqLiteDatabase.delete("mandatoryFileMapping", "filePath=? and mandatoryFilePriority=?", new String[]{folder.getMandatoryInfo().getPath(), String.valueOf(folder.getMandatoryInfo().getOrder())});
                // An empty repository-id map throws here; endTransaction then rolls the batch
                // back.
                sqLiteDatabase.delete("mandatoryFolderMapping", "folderRepositoryId=?", new String[]{String.valueOf(folder.getFolderRepositoryIds().entrySet().iterator().next().getValue())});
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            Logger.error("[FileDao][deleteMandatory] exception observed", ex);
            throw new DbOperationException(2, ex.getMessage());
        } catch (SQLiteException ex) {
            Logger.error("[FileDao][deleteMandatory] exception observed", ex);
            throw new DbOperationException(1, ex.getMessage());
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Matches by path only, across all repositories, using the collate clause of the folder's
     * repository.
     */
    public boolean existsFolder(final Folder folder) {

        String collate = AppUtils.getCollateClause(folder.getRepository());

        final SQLiteDatabase db = getReadableDatabase();
        final String sql = "select folder.folderId from folder where folder.mappingUri=? "+ collate;
        final Cursor cursor = db.rawQuery(sql, new String[]{
                folder.getPath()});
        final boolean isFound = cursor.moveToFirst();
        cursor.close();
        return isFound;
    }

    /**
     * The mapper returns complete SQL, so no bind arguments are passed; the result is an empty
     * list, never null, when nothing matches.
     */
    public List<Folder> fetchChildFolders(final Folder folder) {
        SQLiteDatabase db = getReadableDatabase();
        String query = folderMapper.buildChildFoldersQuery(folder);

        Logger.info("fetchChildFolder " + query);
        Cursor cursor = db.rawQuery(query, null);

        List<Folder> folders = new ArrayList<>();
        if (cursor != null) {
            folders.addAll(folderMapper.toFolders(cursor));
            cursor.close();
        }
        return folders;
    }

    /**
     * Returns the first mapped folder, or null when the query yields none.
     */
    public Folder findFolder(final String folderId, final Repository repository) {
        Folder folder = null;
        final SQLiteDatabase db = getReadableDatabase();
        final String query = folderMapper.buildFindFolderQuery(folderId, repository);
        final Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            List<Folder> folders = folderMapper.toFolders(cursor);
            if (!folders.isEmpty()) {
                folder = folders.get(0);
            }
            cursor.close();
        }
        return folder;
    }


    /**
     * Retrieves folder information from data base for the given mapping uri and repository
     *
     * @param mappingUri mapping uri (aka path) on the application for the requested folder
     * @param repository {@code repository} object for that folder
     * @return {@code folder} object if exists. null otherwise
     */
    public Folder findFolderByUri(final String mappingUri, final Repository repository) {
        Folder folder = null;
        // A repository without an id (the favorites root's stand-in) has no stored folders.
        if (repository.getId() == null) {
            return null;
        }
        final SQLiteDatabase db = getReadableDatabase();
        final String query = folderMapper.buildRepositoryQuery(repository);
        // The mapper's query must hold two placeholders, bound in order to the mapping URI and the
        // repository id.
        final Cursor cursor = db.rawQuery(query, new String[]{mappingUri, repository.getId()});

        if (cursor != null) {
            List<Folder> folders = folderMapper.toFolders(cursor);
            if (!folders.isEmpty()) {
                folder = folders.get(0);
            }
            cursor.close();
        }
        return folder;
    }

    /**
     * Retrieves folder information from data base for the given mapping uri
     *
     * @param mappingUri mapping uri (aka path) on the application for the requested folder
     * @return {@code folder} object if exists. null otherwise
     */
    public Folder findFolderByMappingUri(final String mappingUri) {
        // In MandatoryFiles mode the literal "mandatory_mapping_uri" yields a folder from
        // FolderFactory without a database read; in other modes that string is looked up like any
        // path. A null mappingUri throws in this mode.
        if (appConfig.getMode() == ApplicationState.ApplicationStateMode.MandatoryFiles) {
            if (mappingUri.equals("mandatory_mapping_uri")) {
                return FolderFactory.createMandatoryFolder();
            }
        }
        Folder folder = null;
        final SQLiteDatabase db = getReadableDatabase();
        final String query = folderMapper.buildFindByMappingUriQuery(mappingUri);
        final Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            List<Folder> folders = folderMapper.toFolders(cursor);
            if (!folders.isEmpty()) {
                folder = folders.get(0);
            }
            cursor.close();
        }
        return folder;
    }

    /**
     * Retrieves folder information from data base for the given mapping uri and repository
     *
     * @param mappingUri mapping uri (aka path) on the application for the requested folder
     * @param repository {@code repository} object for that folder
     * @return {@code folder} object if exists. null otherwise
     */
    public Folder findFolderByRepository(final String mappingUri, final Repository repository) {
        // Apart from the mandatory shortcut, this delegates to queryFolder with the identifier
        // derived from the repository.
        if (appConfig.getMode() == ApplicationState.ApplicationStateMode.MandatoryFiles) {
            if (mappingUri.equals("mandatory_mapping_uri")) {
                return FolderFactory.createMandatoryFolder();
            }
        }
        String repoIdentifier = UrlUtils.getRepoIdentifier(repository);
        return queryFolder(repoIdentifier, mappingUri);
    }

    /**
     * Matches the path ignoring case and repoIdentifier exactly, joins link rows and left-joins
     * tag rows, so untagged folders still come back with a null favoriteId. Ordering by folderId
     * makes the first mapped result come from the lowest matching id.
     */
    public Folder queryFolder(final String repoIdentifier, final String mappingUri) {
        Folder folder = null;
        final SQLiteDatabase db = getReadableDatabase();
        final StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append("SELECT folder.folderId AS folderId , folder.parentId , folder.name ,folder.driveId , folder.uri, ")
                .append("folder.mappingUri , folder.uriDepth , folder.syncTime , folder.createdOn , folderRepository.folderRepositoryId , ")
                .append("folderRepository.repositoryId , folderRepository.modifiedOn , folderRepository.isVirtual, t.favoriteId ")
                .append("FROM folder left join tagMapping as t on t.folderId= folder.folderId join folderRepository where folder.mappingUri =? ")
                .append(COLLATE_NOCASE)
                .append(" AND folder.folderId = folderRepository.folderId AND folder.")
                .append("repoIdentifier").append(" =? ORDER BY folderId");
        final String query = sqlStatement.toString();

        final Cursor cursor = db.rawQuery(query, new String[]{mappingUri, repoIdentifier});

        if (cursor != null) {
            List<Folder> folders = folderMapper.toFolders(cursor);
            if (!folders.isEmpty()) {
                folder = folders.get(0);
            }
            cursor.close();
        }
        return folder;
    }

    /**
     * Returns 0 when no link row matches, so 0 stands for not found; the path is compared ignoring
     * case, the repository id exactly.
     */
    public int getFolderRepositoryId(final String mappingUri, final String repositoryId) {
        int id = 0;
        final SQLiteDatabase db = getReadableDatabase();
        final StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append("select folderRepositoryId from folder join folderRepository ")
                .append("on folder.folderId = folderRepository.folderId where folder.mappingUri =? ")
                .append(COLLATE_NOCASE)
                .append(" and folderRepository.repositoryId =?");
        final String query = sqlStatement.toString();

        final Cursor cursor = db.rawQuery(query, new String[]{mappingUri, repositoryId});
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Returns an empty list when the cursor is null or has no rows.
     */
    public List<Folder> fetchFoldersByParent(int folderId) {
        SQLiteDatabase db = getReadableDatabase();
        String query = folderMapper.buildFetchByParentQuery(folderId);
        Cursor cursor = db.rawQuery(query, null);
        List<Folder> folders = new ArrayList<>();
        if (cursor != null) {
            folders.addAll(folderMapper.toFolders(cursor));
            cursor.close();
        }
        return folders;
    }

    /**
     * Returns the stored priority, or -1 when no row matches; updateMandatory passes a
     * folderRepositoryId here.
     */
    public int getMandatoryPriority(final int folderId, final String path) {
        int oldPriority = -1;
        final String sql = folderMapper.buildMandatoryPriorityQuery(folderId, path);
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            oldPriority = cursor.getInt(0);
        }
        cursor.close();
        return oldPriority;
    }

    /**
     * Maps rows with toFolders; fetchAllFoldersMapped runs the same query through
     * toFoldersWithRepositories instead.
     */
    public List<Folder> fetchAllFolders() {
        String query = folderMapper.buildFetchAllQuery();
        List<Folder> folders = new ArrayList<>();
        final Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null) {
            folders = folderMapper.toFolders(cursor);
            cursor.close();
        }

        return folders;
    }

    public List<Folder> fetchAllFoldersMapped() {
        String query = folderMapper.buildFetchAllQuery();
        List<Folder> folders = new ArrayList<>();
        final Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null) {
            folders = folderMapper.toFoldersWithRepositories(cursor);
            cursor.close();
        }

        return folders;
    }

    /**
     * Falls back to "/" when no row has this id, so an unknown folder reads as the root.
     */
    public String getMappingUri(final int folderId) {
        String mappingUri;
        String query = folderMapper.buildMappingUriQuery();
        final Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(folderId)});
        if (cursor.moveToFirst()) {
            mappingUri = cursor.getString(cursor.getColumnIndex("mappingUri"));
        } else {
            mappingUri = "/";
        }
        cursor.close();
        return mappingUri;
    }

    /**
     * Delegates to the field-injected RepositoryDao.
     */
    public Repository getRepository(final String repositoryId) {
        return repositoryService.getRepository(repositoryId);
    }

    /**
     * SQLiteDatabase.insert reports failure by returning -1, and that result is ignored here.
     */
    public void insertMandatory(Folder folder) {
        ContentValues contentValues = buildMandatoryValues(folder);
        getWritableDatabase().insert("mandatoryFolderMapping", null, contentValues);
    }

    /**
     * Insert-only: when a row with the same path and repository identifier exists, nothing is
     * written, not even a link row. After an insert, the new folderId is read back by the same
     * criteria and the link row is added.
     */
    public void insertMyFilesRootFolder(Folder folder) {
        String collate = AppUtils.getCollateClause(folder.getRepository());
        final SQLiteDatabase database = getWritableDatabase();
        int folderId = 0;
        boolean isSuccess = false;
        String repoIdentifier = SqlStringUtils.escapeSingleQuotes(UrlUtils.getRepoIdentifier(folder.getRepository()));
        final Cursor cursor = database.query("folder", new String[]{"folderId"},
                "mappingUri ='" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) +"' "+ collate +
                        " AND repoIdentifier= '" + repoIdentifier + "'",null, null, null, null, null);
        if (!cursor.moveToFirst()) {
            Logger.debug("[FolderDao][insertMyFilesRootFolder] trying to insert folder:" + folder);
            ContentValues contentValues = folderMapper.buildInsertValues(folder);
            database.insert("folder", null, contentValues);
            // Set after the insert whatever its result; whether a link row is written depends on
            // the re-query finding the row.
            isSuccess = true;
        }
        cursor.close();

        if (isSuccess) {
            final Cursor idCursor = database.query("folder", new String[]{"folderId"},
                    "mappingUri ='" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) +"' "+ collate +
                            " AND repoIdentifier= '" + repoIdentifier + "'",null, null, null, null, null);
            if (idCursor.moveToFirst()) {
                folderId = idCursor.getInt(idCursor.getColumnIndex("folderId"));
                folderRepositoryDao.insertFolderRepository(folderId, folder);
            }
            idCursor.close();
        }
    }

    /**
     * Tries an update first and inserts when zero rows changed. It then re-reads the id by path
     * and repository identifier, and either inserts the link row for a new folder or updates it.
     * Example: the first call for "/a" inserts both rows; a later call with a newer sync time
     * updates both.
     */
    public int insertOrUpdateFolder(Folder folder) {

        String collate = AppUtils.getCollateClause(folder.getRepository());
        boolean isInsertSuccess = false;
        final ContentValues updateValues = folderMapper.buildUpdateValues(folder);
        Logger.debug("[FolderDao][insertOrUpdateFolder] trying to update folder:" + folder);
        String repoIdentifier = SqlStringUtils.escapeSingleQuotes(UrlUtils.getRepoIdentifier(folder.getRepository()));
        final int rows = getWritableDatabase()
                .update("folder", updateValues, "mappingUri ='" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) +"' "+ collate +
              " AND repoIdentifier = '" + repoIdentifier + "'", null);
        if (rows == 0) {
            Logger.debug("[FolderDao][insertOrUpdateFolder] trying to insert folder:" + folder);
            ContentValues insertValues = folderMapper.buildInsertValues(folder);
            getWritableDatabase().insert("folder", null, insertValues);
            isInsertSuccess = true;
        }
        Cursor cursor = getWritableDatabase()
                .query("folder", new String[]{"folderId"},
                        "mappingUri ='" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) +"' "+ collate +
                                " AND repoIdentifier= '" + repoIdentifier + "'", null, null, null, null, null);
        // Assumes the row now exists; if the insert failed, the cursor is empty and getInt throws.
        cursor.moveToFirst();
        int folderId = cursor.getInt(0);
        cursor.close();

        if (isInsertSuccess) {
            folderRepositoryDao.insertFolderRepository(folderId, folder);
        } else {
            // An existing folder row may still lack a link row for this repository; zero updated
            // link rows then leads to an insert.
            if (folderRepositoryDao.updateFolderRepository(folderId, folder) == 0) {
                folderRepositoryDao.insertFolderRepository(folderId, folder);
            }
        }
        return folderId;
    }

    /**
     * Same flow as insertOrUpdateFolder, but the path is always matched with NOCASE and the
     * mapper's no-case update values are used, whatever the repository's collate clause.
     */
    public int insertOrUpdateFolderNoCase(Folder folder) {

        String collate = COLLATE_NOCASE;
        boolean isInsertSuccess = false;
        final ContentValues updateValues = folderMapper.buildNoCaseUpdateValues(folder);
        Logger.debug("[FolderDao][insertOrUpdateFolder] trying to update folder:" + folder);
        String repoIdentifier = SqlStringUtils.escapeSingleQuotes(UrlUtils.getRepoIdentifier(folder.getRepository()));
        final int rows = getWritableDatabase()
                .update("folder", updateValues, "mappingUri ='" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) +"' "+ collate +
                        " AND repoIdentifier = '" + repoIdentifier + "'", null);
        if (rows == 0) {
            Logger.debug("[FolderDao][insertOrUpdateFolder] trying to insert folder:" + folder);
            ContentValues insertValues = folderMapper.buildInsertValues(folder);
            getWritableDatabase().insert("folder", null, insertValues);
            isInsertSuccess = true;
        }
        Cursor cursor = getWritableDatabase()
                .query("folder", new String[]{"folderId"},
                        "mappingUri ='" + SqlStringUtils.escapeSingleQuotes(folder.getPath()) +"' "+ collate +
                                " AND repoIdentifier= '" + repoIdentifier + "'", null, null, null, null, null);
        cursor.moveToFirst();
        int folderId = cursor.getInt(0);
        cursor.close();

        if (isInsertSuccess) {
            folderRepositoryDao.insertFolderRepository(folderId, folder);
        } else {
            if (folderRepositoryDao.updateFolderRepository(folderId, folder) == 0) {
                folderRepositoryDao.insertFolderRepository(folderId, folder);
            }
        }
        return folderId;
    }
}
