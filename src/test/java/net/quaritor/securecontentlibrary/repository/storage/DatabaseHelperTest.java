/*
 * Creates the app's database on a fresh Robolectric application and checks the result. It checks
 * the schema version, the tables that must exist, and the four rows seeded into each of the three
 * status tables, keyed by their enums. It also checks that deleting a repository row cascades
 * through its folder links to their files. All checks share one writable database inside a single
 * test.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.securecontentlibrary.models.DBOperationType;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.UploadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void createsEveryTableSeedsTheStatusesAndCascadesDeletes() {
        // Opening it writable creates the database on this fresh application, so the version read
        // back is the one a new install gets.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(13, db.getVersion());

        Set<String> tables = new HashSet<>();
        // sqlite_master also lists tables that SQLite and Android keep for themselves, such as
        // android_metadata.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        // containsAll rather than equality, so those extra tables don't fail the check; the set's
        // text is the failure message and shows what was found.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("repository", "repositoryTemp", "folder",
                "folderRepository", "file", "fileTemp", "mandatoryFolderMapping", "mandatoryFileMapping",
                "addFavorites", "addFavoritesTemp", "tagMapping", "tagMappingTemp", "searchOnServerResult",
                "collationDBCrudOperationStatus", "downloadStatus", "uploadStatus", "downloadContents",
                "downloadContentsTemp", "uploadContents", "eventlogs", "searchSuggestions", "requestDigest",
                "featureToggle", "filePushStatus", "fileEventsRecord")));

        // Each status table is seeded with exactly four rows.
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "downloadStatus"));
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "uploadStatus"));
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "collationDBCrudOperationStatus"));
        // An enum's toInt value is its row's _id and its toString the stored status, so enum and
        // table must stay in step. For example, the row whose _id is DOWNLOADED.toInt() must read
        // back "DOWNLOADED".toString's text.
        assertEquals(DownloadStatus.DOWNLOADED.toString(), DatabaseUtils.stringForQuery(db,
                "SELECT status FROM downloadStatus WHERE _id = ?", new String[]{"" + DownloadStatus.DOWNLOADED.toInt()}));
        assertEquals(UploadStatus.CHECK_IN.toString(), DatabaseUtils.stringForQuery(db,
                "SELECT status FROM uploadStatus WHERE _id = ?", new String[]{"" + UploadStatus.CHECK_IN.toInt()}));
        assertEquals(DBOperationType.DELETE.toString(), DatabaseUtils.stringForQuery(db,
                "SELECT status FROM collationDBCrudOperationStatus WHERE _id = ?", new String[]{"" + DBOperationType.DELETE.toInt()}));

        // Foreign keys are on: deleting a repository takes its folder links and their files along.
        ContentValues repository = new ContentValues();
        // Only the columns needed to link the chain are filled: the repository "r1", a folder, a
        // folderRepository row pointing at both, and a file pointing at that link.
        repository.put("repositoryId", "r1");
        db.insertOrThrow("repository", null, repository);
        ContentValues folder = new ContentValues();
        folder.put("mappingUri", "/");
        long folderId = db.insertOrThrow("folder", null, folder);
        ContentValues link = new ContentValues();
        link.put("folderId", folderId);
        link.put("repositoryId", "r1");
        long folderRepositoryId = db.insertOrThrow("folderRepository", null, link);
        ContentValues file = new ContentValues();
        file.put("folderRepositoryId", folderRepositoryId);
        file.put("name", "a.txt");
        db.insertOrThrow("file", null, file);

        // Both counts drop to zero only if foreign keys are enforced on this connection and both
        // links cascade on delete.
        db.delete("repository", "repositoryId = ?", new String[]{"r1"});
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "folderRepository"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "file"));
    }
}
