package net.quaritor.securecontentlibrary.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import app.remote.model.MandatoryFile;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.repository.storage.DatabaseHelper;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

/**
 * Builds the SQL and the column values that FolderDao runs against the folder table, and maps the
 * rows it reads back to {@link Folder} objects. Every select returns one row per folder and
 * repository link, with the columns that {@link #toFolders(Cursor)} reads.
 */
public class FolderMapper {

    private static final String selectFolderColumns = "SELECT folder.folderId AS folderId, folder.parentId, folder.name, folder.driveId, folder.uri, "
            + "folder.mappingUri, folder.uriDepth, folder.syncTime, folder.createdOn, folderRepository.folderRepositoryId, "
            + "folderRepository.repositoryId, folderRepository.modifiedOn, folderRepository.isVirtual, "
            + "EXISTS (SELECT 1 FROM tagMapping t WHERE t.folderId = folder.folderId) AS favoriteId";

    private static final String fromFolderRepository = " FROM folder JOIN folderRepository ON folder.folderId = folderRepository.folderId";

    private final DatabaseHelper databaseHelper;
    private final AppSettings appSettings;
    private RepositoryDao repositoryDao;

    public FolderMapper(DatabaseHelper databaseHelper, AppSettings appSettings) {
        this.databaseHelper = databaseHelper;
        this.appSettings = appSettings;
    }

    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Maps every row of the cursor to a folder whose repository is taken from the configured
     * repositories of the app settings.
     */
    public List<Folder> toFolders(Cursor cursor) {
        List<Folder> folders = new ArrayList<>();
        while (cursor.moveToNext()) {
            Folder folder = readFolder(cursor);
            folder.setRepository(findConfiguredRepository(cursor.getString(cursor.getColumnIndex("repositoryId"))));
            folders.add(folder);
        }
        return folders;
    }

    /**
     * Like toFolders, but a repository that is not configured any more is read from the
     * repository table.
     */
    public List<Folder> toFoldersWithRepositories(Cursor cursor) {
        if (repositoryDao == null) {
            repositoryDao = new RepositoryDao(databaseHelper, appSettings);
        }
        List<Folder> folders = new ArrayList<>();
        while (cursor.moveToNext()) {
            Folder folder = readFolder(cursor);
            folder.setRepository(repositoryDao.getRepository(cursor.getString(cursor.getColumnIndex("repositoryId"))));
            folders.add(folder);
        }
        return folders;
    }

    private Repository findConfiguredRepository(String repositoryId) {
        for (Repository repository : appSettings.getRepositories()) {
            if (repository.getRepositoryId().equals(repositoryId)) {
                return repository;
            }
        }
        return null;
    }

    private Folder readFolder(Cursor cursor) {
        Folder folder = new Folder();
        folder.setEntityId(cursor.getInt(cursor.getColumnIndex("folderId")));
        folder.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
        folder.setName(cursor.getString(cursor.getColumnIndex("name")));
        folder.setUri(cursor.getString(cursor.getColumnIndex("uri")));
        folder.setMappingUri(cursor.getString(cursor.getColumnIndex("mappingUri")));
        folder.setUriDepth(cursor.getInt(cursor.getColumnIndex("uriDepth")));
        folder.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        folder.setCreationTime(cursor.getLong(cursor.getColumnIndex("createdOn")));
        folder.setModifiedTime(cursor.getLong(cursor.getColumnIndex("modifiedOn")));
        folder.setVirtual(cursor.getInt(cursor.getColumnIndex("isVirtual")) != 0);
        // The drive id (a Box folder id) is the folder's title, which its listing request names.
        if (cursor.getColumnIndex("driveId") != -1) {
            folder.setTitle(cursor.getString(cursor.getColumnIndex("driveId")));
        }
        folder.getRepositoryMap().put(cursor.getString(cursor.getColumnIndex("repositoryId")),
                cursor.getInt(cursor.getColumnIndex("folderRepositoryId")));
        if (cursor.getColumnIndex("favoriteId") != -1) {
            folder.setFavorite(cursor.getInt(cursor.getColumnIndex("favoriteId")) != 0);
        }
        // Only the mandatory folder query selects the mapping columns.
        if (cursor.getColumnIndex("isMandatory") != -1 && cursor.getInt(cursor.getColumnIndex("isMandatory")) == 1) {
            folder.setRepoInfo(new MandatoryFile(cursor.getString(cursor.getColumnIndex("folderPath")),
                    cursor.getInt(cursor.getColumnIndex("mandatoryFolderPriority"))));
        }
        return folder;
    }

    public ContentValues buildInsertValues(Folder folder) {
        ContentValues values = buildUpdateValues(folder);
        values.put("mappingUri", folder.getMappingUri());
        values.put("repoIdentifier", UrlUtils.getRepoIdentifier(folder.getRepository()));
        return values;
    }

    /**
     * The row is found by mappingUri and repoIdentifier, so neither is written.
     */
    public ContentValues buildUpdateValues(Folder folder) {
        ContentValues values = new ContentValues();
        values.put("parentId", folder.getParentId());
        values.put("name", folder.getName());
        values.put("uri", folder.getUri());
        values.put("uriDepth", folder.getUriDepth());
        values.put("syncTime", folder.getSyncTime());
        values.put("createdOn", folder.getCreationTime());
        return values;
    }

    /**
     * The row is found ignoring case, so the mappingUri takes the case the folder has now.
     */
    public ContentValues buildNoCaseUpdateValues(Folder folder) {
        ContentValues values = buildUpdateValues(folder);
        values.put("mappingUri", folder.getMappingUri());
        return values;
    }

    /**
     * Removes the links of the folder and of every folder below it to the folder's repository.
     */
    public String buildDeleteFolder(Folder folder) {
        String collate = AppUtils.getCollateClause(folder.getRepository());
        return "DELETE FROM folderRepository WHERE repositoryId = " + quote(folder.getRepository().getRepositoryId())
                + " AND folderId IN (SELECT folder.folderId FROM folder WHERE (folder.mappingUri = " + quote(folder.getMappingUri()) + " " + collate
                + " OR substr(folder.mappingUri, 1, length(" + quote(folder.getMappingUri() + "/") + ")) = " + quote(folder.getMappingUri() + "/") + " " + collate + ")"
                + " AND folder.repoIdentifier = " + quote(UrlUtils.getRepoIdentifier(folder.getRepository())) + ")";
    }

    /**
     * The direct children of the folder in its repository: their parentId is the folder's path.
     */
    public String buildChildFoldersQuery(Folder folder) {
        String collate = AppUtils.getCollateClause(folder.getRepository());
        return selectFolderColumns + fromFolderRepository
                + " WHERE folder.parentId = " + quote(folder.getMappingUri()) + " " + collate
                + " AND folderRepository.repositoryId = " + quote(folder.getRepository().getRepositoryId())
                + " ORDER BY folder.folderId";
    }

    public String buildFindFolderQuery(String mappingUri, Repository repository) {
        String collate = AppUtils.getCollateClause(repository);
        return selectFolderColumns + fromFolderRepository
                + " WHERE folder.mappingUri = " + quote(mappingUri) + " " + collate
                + " AND folderRepository.repositoryId = " + quote(repository.getRepositoryId())
                + " ORDER BY folder.folderId";
    }

    /**
     * Takes two arguments: the mapping uri, then the repository id.
     */
    public String buildRepositoryQuery(Repository repository) {
        String collate = AppUtils.getCollateClause(repository);
        return selectFolderColumns + fromFolderRepository
                + " WHERE folder.mappingUri = ? " + collate
                + " AND folderRepository.repositoryId = ? ORDER BY folder.folderId";
    }

    public String buildFindByMappingUriQuery(String mappingUri) {
        return selectFolderColumns + fromFolderRepository
                + " WHERE folder.mappingUri = " + quote(mappingUri) + " COLLATE NOCASE ORDER BY folder.folderId";
    }

    /**
     * The folders whose parent is the folder with this id, in the parent's repository.
     */
    public String buildFetchByParentQuery(int folderId) {
        return selectFolderColumns + fromFolderRepository
                + " JOIN folder AS parent ON parent.folderId = " + folderId
                + " WHERE folder.parentId = parent.mappingUri AND folder.repoIdentifier = parent.repoIdentifier"
                + " ORDER BY folder.folderId";
    }

    /**
     * The priority of the mandatory folder mapping with this folderRepositoryId and folder path.
     */
    public String buildMandatoryPriorityQuery(int folderRepositoryId, String path) {
        return "SELECT mandatoryFolderPriority FROM mandatoryFolderMapping WHERE folderRepositoryId = " + folderRepositoryId
                + " AND folderPath = " + quote(path);
    }

    /**
     * All mandatory folders, with their mapping.
     */
    public String buildFetchAllQuery() {
        return selectFolderColumns + ", m.mandatoryFolderPriority, m.folderPath, m.isMandatory" + fromFolderRepository
                + " JOIN mandatoryFolderMapping AS m ON m.folderRepositoryId = folderRepository.folderRepositoryId"
                + " WHERE m.isMandatory = 1 ORDER BY folder.folderId";
    }

    /**
     * Takes one argument: the folderRepositoryId of the folder (what a file row keeps of its
     * folder).
     */
    public String buildMappingUriQuery() {
        return "SELECT folder.mappingUri FROM folder JOIN folderRepository ON folder.folderId = folderRepository.folderId"
                + " WHERE folderRepository.folderRepositoryId = ?";
    }
}
