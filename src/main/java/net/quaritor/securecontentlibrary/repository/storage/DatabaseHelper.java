/*
 * Owns the lifecycle of SCL.db for SQLiteOpenHelper. The first open of a database without tables
 * runs onCreate, which executes createStatements in order and then seeds the status tables. An
 * open that finds a lower stored version runs onUpgrade, which drops every table in tableNames and
 * repeats onCreate. onConfigure turns on foreign keys before either of these runs, so creation and
 * the drops both happen with constraints checked. The two arrays must list the same tables in
 * opposite orders: a table added to one and not the other is either never created or left behind
 * across upgrades.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Opens SCL.db, the one database of the app. It creates every table of
 * {@link SecureContentDatabaseSchema}, fills the status lookup tables and enforces the foreign
 * keys, so the cascades the schema declares take effect. All DAOs share this one instance.
 */
@Singleton
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Parents come before the tables whose foreign keys name them.
     */
    private static final String[] createStatements = {
            SecureContentDatabaseSchema.RepositoryTable.createStatement,
            SecureContentDatabaseSchema.RepositoryTempTable.createStatement,
            SecureContentDatabaseSchema.FolderTable.createStatement,
            SecureContentDatabaseSchema.FolderRepositoryTable.createStatement,
            SecureContentDatabaseSchema.FileTable.createStatement,
            SecureContentDatabaseSchema.FileTempTable.createStatementWithPreviousSize,
            SecureContentDatabaseSchema.MandatoryFolderMappingTable.createStatement,
            SecureContentDatabaseSchema.MandatoryFileMappingTable.createStatement,
            SecureContentDatabaseSchema.AddFavoritesTable.createStatement,
            SecureContentDatabaseSchema.AddFavoritesTempTable.createStatement,
            SecureContentDatabaseSchema.TagMappingTable.createStatement,
            SecureContentDatabaseSchema.TagMappingTempTable.createStatement,
            SecureContentDatabaseSchema.SearchOnServerResultTable.createStatement,
            SecureContentDatabaseSchema.CollationStatusTable.createStatement,
            SecureContentDatabaseSchema.DownloadStatusTable.createStatement,
            SecureContentDatabaseSchema.UploadStatusTable.createStatement,
            SecureContentDatabaseSchema.DownloadContentsTable.createStatement,
            SecureContentDatabaseSchema.DownloadContentsTempTable.createStatement,
            SecureContentDatabaseSchema.UploadContentsTable.createStatement,
            SecureContentDatabaseSchema.EventLogsTable.createStatement,
            SecureContentDatabaseSchema.SearchSuggestionsTable.createStatement,
            SecureContentDatabaseSchema.RequestDigestTable.createStatement,
            SecureContentDatabaseSchema.FeatureToggleTable.createStatement,
            SecureContentDatabaseSchema.FilePushStatusTable.createStatement,
            SecureContentDatabaseSchema.FileEventsRecordTable.createStatement
    };

    /**
     * Children come before their parents, the reverse of createStatements.
     */
    private static final String[] tableNames = {
            SecureContentDatabaseSchema.FileEventsRecordTable.tableName,
            SecureContentDatabaseSchema.FilePushStatusTable.tableName,
            SecureContentDatabaseSchema.FeatureToggleTable.tableName,
            SecureContentDatabaseSchema.RequestDigestTable.tableName,
            SecureContentDatabaseSchema.SearchSuggestionsTable.tableName,
            SecureContentDatabaseSchema.EventLogsTable.tableName,
            SecureContentDatabaseSchema.UploadContentsTable.tableName,
            SecureContentDatabaseSchema.DownloadContentsTempTable.tableName,
            SecureContentDatabaseSchema.DownloadContentsTable.tableName,
            SecureContentDatabaseSchema.UploadStatusTable.tableName,
            SecureContentDatabaseSchema.DownloadStatusTable.tableName,
            SecureContentDatabaseSchema.CollationStatusTable.tableName,
            SecureContentDatabaseSchema.SearchOnServerResultTable.tableName,
            SecureContentDatabaseSchema.TagMappingTempTable.tableName,
            SecureContentDatabaseSchema.TagMappingTable.tableName,
            SecureContentDatabaseSchema.AddFavoritesTempTable.tableName,
            SecureContentDatabaseSchema.AddFavoritesTable.tableName,
            SecureContentDatabaseSchema.MandatoryFileMappingTable.tableName,
            SecureContentDatabaseSchema.MandatoryFolderMappingTable.tableName,
            SecureContentDatabaseSchema.FileTempTable.tableName,
            SecureContentDatabaseSchema.FileTable.tableName,
            SecureContentDatabaseSchema.FolderRepositoryTable.tableName,
            SecureContentDatabaseSchema.FolderTable.tableName,
            SecureContentDatabaseSchema.RepositoryTempTable.tableName,
            SecureContentDatabaseSchema.RepositoryTable.tableName
    };

    @Inject
    public DatabaseHelper(Context context) {
        // A null cursor factory gives the default cursors. The file is not opened here but on the
        // first getReadableDatabase or getWritableDatabase call, and comparing databaseVersion
        // with the stored version then decides whether onCreate or onUpgrade runs.
        super(context, SecureContentDatabaseSchema.databaseName, null, SecureContentDatabaseSchema.databaseVersion);
    }

    /**
     * Runs on every connection before it is used: SQLite leaves foreign keys off by default.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Set here rather than in onCreate so it also holds for an existing database opened later,
        // and for the drops in onUpgrade.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("[DatabaseHelper][onCreate] creating database " + SecureContentDatabaseSchema.databaseName);
        // SQLiteOpenHelper runs onCreate inside a transaction, so a statement that throws rolls
        // back every table created before it and the open fails.
        for (String createStatement : createStatements) {
            db.execSQL(createStatement);
        }
        // Seeding comes last because it writes into the status tables, which must already exist;
        // onUpgrade reaches this too, so the seeded rows come back after every drop.
        new StatusTableSeeder().populateStatusTables(db);
    }

    /**
     * The database only caches what the servers and the configuration hand over again, so an
     * older version is dropped and created anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("[DatabaseHelper][onUpgrade] upgrading database from " + oldVersion + " to " + newVersion);
        // Every stored row is lost here, including the temp tables and event logs. Only a stored
        // version below databaseVersion leads here; a higher one goes to SQLiteOpenHelper's
        // default onDowngrade, which throws.
        dropTables(db);
        onCreate(db);
    }

    private void dropTables(SQLiteDatabase db) {
        for (String tableName : tableNames) {
            // With foreign keys on, SQLite empties a table before dropping it and checks that
            // delete against the rows that refer to it, which is why children are dropped first.
            db.execSQL(SecureContentDatabaseSchema.dropTableIfExists + tableName);
        }
    }
}
