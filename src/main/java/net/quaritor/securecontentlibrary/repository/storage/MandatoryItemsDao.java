/*
 * Builds a repository's SecurityPolicy from two raw SQL queries on one readable database, each
 * keyed by the repository id and limited to rows flagged mandatory. Files are gathered first, and
 * folders, marked as collections, are appended after them.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.remote.model.MandatoryFile;
import app.remote.model.SecurityPolicy;
import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Reads the mandatory (pushed) files and folders of a repository from the mandatoryFileMapping and
 * mandatoryFolderMapping tables.
 */
public class MandatoryItemsDao extends BaseDao {

    /**
     * File mappings hold no repository id, so the file's folderRepository row links each one to
     * its repository.
     */
    private static final String mandatoryFilesQuery = "SELECT mfm.filePath, mfm.mandatoryFilePriority FROM mandatoryFileMapping AS mfm"
            + " JOIN file ON file.fileId = mfm.fileId"
            + " JOIN folderRepository ON folderRepository.folderRepositoryId = file.folderRepositoryId"
            + " WHERE folderRepository.repositoryId = ? AND mfm.isMandatory = 1 ORDER BY mfm.mandatoryFilePriority";

    /**
     * Folder mappings point at folderRepository directly, so one join is enough.
     */
    private static final String mandatoryFoldersQuery = "SELECT mfo.folderPath, mfo.mandatoryFolderPriority FROM mandatoryFolderMapping AS mfo"
            + " JOIN folderRepository ON folderRepository.folderRepositoryId = mfo.folderRepositoryId"
            + " WHERE folderRepository.repositoryId = ? AND mfo.isMandatory = 1 ORDER BY mfo.mandatoryFolderPriority";

    @Inject
    public MandatoryItemsDao(DatabaseHelper databaseHelper) {
        super(databaseHelper);
    }

    /**
     * The repository's mandatory files, then its mandatory folders, each by priority. A failed
     * query is logged and leaves its items out.
     *
     * @param repositoryId id of the repository
     * @return the security policy of the repository
     */
    public SecurityPolicy getSecurityPolicy(String repositoryId) {
        List<MandatoryFile> mandatoryItems = new ArrayList<>();
        // Opened outside the try blocks, so a failure to open the database is not caught and
        // reaches the caller.
        SQLiteDatabase database = getReadableDatabase();
        // Try-with-resources closes the cursor even when reading throws; rows added before a
        // failure stay in the list.
        try (Cursor cursor = database.rawQuery(mandatoryFilesQuery, new String[]{repositoryId})) {
            while (cursor.moveToNext()) {
                mandatoryItems.add(new MandatoryFile(cursor.getString(0), cursor.getInt(1)));
            }
        } catch (SQLiteException e) {
            Logger.error("[MandatoryItemsDao][getSecurityPolicy] : SQLiteException: ", e, true);
        }
        // Sorting is per query, not across both: files with priorities 2 and 1 and a folder with
        // priority 0 come out as file 1, file 2, folder 0.
        try (Cursor cursor = database.rawQuery(mandatoryFoldersQuery, new String[]{repositoryId})) {
            while (cursor.moveToNext()) {
                MandatoryFile mandatoryFolder = new MandatoryFile(cursor.getString(0), cursor.getInt(1));
                mandatoryFolder.setCollection(true);
                mandatoryItems.add(mandatoryFolder);
            }
        } catch (SQLiteException e) {
            Logger.error("[MandatoryItemsDao][getSecurityPolicy] : SQLiteException: ", e, true);
        }
        return new SecurityPolicy(mandatoryItems);
    }
}
