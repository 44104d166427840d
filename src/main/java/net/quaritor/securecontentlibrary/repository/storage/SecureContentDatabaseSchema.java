/*
 * Holds the SQLite schema of the SCL.db database as string constants: shared SQL fragments and
 * column names at the top level, and one nested holder class per table whose createStatement is
 * built by concatenating those fragments. Every statement is fixed when the class initialises and
 * has no placeholders, so it can be run as it stands. Child tables name their parent tables in
 * FOREIGN KEY clauses, most with ON DELETE CASCADE, so deleting a repository, folder,
 * folderRepository, file or favourite group removes the rows that depend on it. Where SQLite
 * enforces foreign keys, referenced rows must exist before dependent rows are written.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.provider.BaseColumns;

/**
 * The database schema.
 */
public final class SecureContentDatabaseSchema {

    /** Constant to be utilized as "ON DELETE CASCADE" */
    public static final String onDeleteCascade = " ON DELETE CASCADE";

    /**
     * Table names and bare SQL keywords shared by the schema. The keyword constants alterTable,
     * renameTo, addColumn and andKeyword carry no surrounding spaces, so anything built from them
     * must insert space between the parts.
     */
    public static final String contentFolderEntityTableName = "contentFolderEntity";
    public static final String contentFileEntityTableName = "contentFileEntity";
    /**
     * Used together with alterTable, these read as ALTER TABLE x RENAME TO y once spaces are
     * added. That pattern renames a table in place and keeps its rows.
     */
    public static final String renameTo = "RENAME TO";
    public static final String alterTable = "ALTER TABLE";
    public static final String addColumn = "ADD COLUMN";
    /**
     * The top-level column names repeat values that the nested classes also declare. A nested
     * class uses its own constant, so changing one of these values does not change a nested
     * createStatement unless that statement reads the outer name.
     */
    public static final String folderIdColumn = "folderId";
    public static final String repositoryIdColumn = "repositoryId";
    public static final String repoIdentifierColumn = "repoIdentifier";
    public static final String fileIdColumn = "fileId";
    public static final String driveIdColumn = "driveId";
    public static final String favoriteGroupIdColumn = "favoriteGroupId";
    public static final String timeOutValueColumn = "timeOutValue";
    public static final String andKeyword = "AND";
    /**
     * A single space, appended after comma in the download and upload content statements. Those
     * statements read "url TEXT NOT NULL, downloadedTime" rather than "url TEXT NOT
     * NULL,downloadedTime"; SQLite accepts either form.
     */
    public static final String space = " ";
    /**
     * Unlike integerType or text, this fragment has no leading space, so it must follow a column
     * name plus an explicit separator such as space.
     */
    public static final String char50Type = "char(50)";
    /**
     * SearchOnServerResultTable declares no parentId constant of its own and reads this outer one
     * in its createStatement. Renaming this value therefore renames that column in
     * searchOnServerResult as well.
     */
    public static final String parentIdColumn = "parentId";
    public static final String mappingUriColumn = "mappingUri";
    /**
     * FolderRepositoryTable and both tag mapping tables name their parent through this constant,
     * not through FolderTable.tableName. The two values must stay equal, or those foreign keys
     * will point at a different table name from the one FolderTable creates.
     */
    public static final String folderTableName = "folder";
    public static final String uriDepthColumn = "uriDepth";
    public static final String crudOperationColumn = "crudOperation";
    public static final String isSyncedColumn = "isSynced";
    public static final String createdOnColumn = "createdOn";
    public static final String modifiedOnColumn = "modifiedOn";
    /**
     * The Comma variants end in a comma with no trailing space, so the next fragment starts right
     * after the comma.
     */
    public static final String defaultZeroComma = "default 0,";
    /**
     * Has no leading space and is valid only after a fragment that ends in a space, such as
     * integerType: previousSize + integerType + defaultZero gives "previousSize INTEGER default
     * 0".
     */
    public static final String defaultZero = "default 0";
    /**
     * Same value as BaseColumns._ID ("_id"), the name that several nested classes inherit by
     * implementing BaseColumns.
     */
    public static final String idColumn = "_id";
    /**
     * Appended after integerType for the version columns, giving "version INTEGER default -1". An
     * insert that leaves out version stores -1.
     */
    public static final String defaultMinusOne = "default -1";
    /**
     * Must equal RepositoryTable.tableName. The folderRepository, searchOnServerResult,
     * requestDigest, download and upload content foreign keys all name their parent through this
     * constant.
     */
    public static final String repositoryTableName = "repository";

    /**
     * Comma-terminated form of defaultMinusOne, for a column that is not the last one before the
     * closing parenthesis.
     */
    public static final String defaultMinusOneComma = "default -1,";
    /**
     * Same value as the status columns declared inside the status table classes.
     */
    public static final String statusColumn = "status";

    /**
     * File name of the SQLite database whose tables this class describes.
     */
    public static final String databaseName = "SCL.db";
    /**
     * Integer schema level kept beside databaseName; the statements in this class describe level
     * 13.
     */
    public static final int databaseVersion = 13;

    /** Commonly used sql strings */
    public static final String dropTableIfExists = "DROP TABLE IF EXISTS ";
    /**
     * Ends in a space so the table name can be appended directly: createTable + "file" gives
     * "CREATE TABLE file". dropTableIfExists and insertInto follow the same trailing-space rule.
     */
    public static final String createTable = "CREATE TABLE ";
    /**
     * Starts with a space and ends with a comma, so it sits between a column name and the next
     * column, as in "favoriteGroupId INTEGER PRIMARY KEY AUTOINCREMENT,favoriteGroupName". With
     * AUTOINCREMENT, SQLite never reuses a key, even after the row with the highest key has been
     * deleted.
     */
    public static final String integerPrimaryKeyAutoIncrement = " INTEGER PRIMARY KEY AUTOINCREMENT,";
    /**
     * A leading space and a trailing comma make "name INTEGER," in one step. It is used for every
     * integer column that is not last.
     */
    public static final String integerComma = " INTEGER,";
    /**
     * STRING is not one of SQLite's type words. By SQLite's affinity rules a declared type with
     * none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC affinity, so a
     * digits-only value such as '0123' stored in such a column can come back as the integer 123.
     */
    public static final String stringComma = " STRING,";
    /**
     * Variant of stringComma without the comma. It is used where the caller appends comma itself,
     * as for repoIdentifier in the file table.
     */
    public static final String string = " STRING";
    /**
     * Padded on both sides so a DEFAULT fragment can follow directly. As the last column before
     * closeParen, it leaves a space before the ")", which SQLite accepts.
     */
    public static final String integerType = " INTEGER ";
    /**
     * Gives the same output as text + comma. The statements mix the two forms for the same result.
     */
    public static final String textComma = " TEXT,";
    /**
     * Has no trailing comma, so it serves either as the last column before closeParen or with
     * comma appended by the caller.
     */
    public static final String text = " TEXT";
    /**
     * These fragments build a literal INSERT. For example insertInto + "t" + valuesOpen + 1 +
     * commaQuote + "a" + quoteCloseParen gives INSERT INTO t VALUES(1, 'a').
     */
    public static final String valuesOpen = " VALUES(";
    public static final String insertInto = "INSERT INTO ";
    /**
     * Opens a quoted text value after a comma. The value placed between commaQuote and
     * quoteCloseParen must have its single quotes doubled (SqlStringUtils.escapeSingleQuotes does
     * this); otherwise a quote inside it ends the literal early.
     */
    public static final String commaQuote = ", '";
    public static final String openParen = "(";
    public static final String closeParen = ")";
    public static final String quoteCloseParen = "')";
    /**
     * Used as a table constraint, for example UNIQUE(url,repository). A second row with the same
     * pair then fails with a constraint error unless the insert names a conflict resolution.
     */
    public static final String unique = "UNIQUE";
    public static final String comma = ",";
    /**
     * Declares a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so after the row with the
     * highest key is deleted, SQLite may hand that key out again. The fragment ends in ", " and
     * needs no extra separator.
     */
    public static final String integerPrimaryKeyComma = " INTEGER PRIMARY KEY, ";
    /**
     * A duplicate or missing value in a column declared this way makes the insert fail. The
     * trailing space lets comma or closeParen follow directly.
     */
    public static final String textUniqueNotNull = " TEXT UNIQUE NOT NULL ";
    public static final String foreignKey = " FOREIGN KEY";
    /**
     * Padded on both sides so that a closing parenthesis before it and a table name after it need
     * no extra separators.
     */
    public static final String references = " REFERENCES ";

    /**
     * Private so the holder is never instantiated; every member is static.
     */
    private SecureContentDatabaseSchema() {
    }

    /**
     * Add favorites table.
     */
    public static final class AddFavoritesTable implements BaseColumns {

        /**
         * The tag mapping foreign keys name their parent through AddFavoritesTable.tableName, so
         * changing this value also changes the table those clauses reference.
         */
        public static final String tableName = "addFavorites";

        /**
         * Declared TEXT with no constraint, so two groups may share a name; only favoriteGroupId
         * tells them apart.
         */
        public static final String favoriteGroupNameColumn = "favoriteGroupName";

        /**
         * This is the primary key that both tag mapping tables reference. The statement below
         * expands to CREATE TABLE addFavorites(favoriteGroupId INTEGER PRIMARY KEY
         * AUTOINCREMENT,favoriteGroupName TEXT).
         */
        public static final String favoriteGroupIdColumn = "favoriteGroupId";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + favoriteGroupIdColumn + integerPrimaryKeyAutoIncrement
                                                      + favoriteGroupNameColumn + text
                                                      + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private AddFavoritesTable() {
        }
    }

    /**
     * Add favorites temp table.
     */
    public static final class AddFavoritesTempTable implements BaseColumns {

        /**
         * The same two-column layout as addFavorites, under its own name. The foreign keys in this
         * class name addFavorites, not this table.
         */
        public static final String tableName = "addFavoritesTemp";

        public static final String favoriteGroupNameColumn = "favoriteGroupName";

        public static final String favoriteGroupIdColumn = "favoriteGroupId";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + favoriteGroupIdColumn + integerPrimaryKeyAutoIncrement
                                                      + favoriteGroupNameColumn + text
                                                      + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private AddFavoritesTempTable() {
        }
    }

    /**
     * Represent repository table.
     */
    public static final class RepositoryTable implements BaseColumns {

        /**
         * Declared TEXT PRIMARY KEY, so each repository is keyed by a string that the caller
         * supplies. Inserting an existing id fails unless a conflict clause is used, and every
         * foreign key that names repository(repositoryId) matches against this text.
         */
        public static final String repositoryIdColumn = "repositoryId";

        /**
         * Stored as INTEGER, like authenticationMode below.
         */
        public static final String repositoryTypeColumn = "repositoryType";
        /**
         * Same value as the outer repositoryTableName, which the other tables use in their foreign
         * keys.
         */
        public static final String tableName = "repository";
        public static final String repositoryUrlColumn = "repositoryUrl";
        public static final String repositoryDomainColumn = "repositoryDomain";
        public static final String usernameColumn = "username";
        public static final String passwordColumn = "password";
        public static final String filterColumn = "filter";
        public static final String targetColumn = "target";
        public static final String pathColumn = "path";
        public static final String proxyEnabledColumn = "proxyEnabled";
        public static final String proxyUrlColumn = "proxyUrl";
        public static final String authenticationModeColumn = "authenticationMode";
        public static final String allowCellularDownloadColumn = "allowCellularDownload";
        public static final String allowRoamingDownloadColumn = "allowRoamingDownload";
        public static final String allowEditColumn = "allowEdit";
        public static final String allowShareColumn = "allowShare";
        public static final String allowCopyPasteColumn = "allowCopyPaste";
        public static final String allowPrintColumn = "allowPrint";
        public static final String allowFileUploadColumn = "allowFileUpload";
        /**
         * The stored column name differs from the constant's name, so SQL must use this constant's
         * value rather than text built from the field name.
         */
        public static final String openHyperlinkInSurfColumn = "openHyperlinkInSOTISurf";
        /**
         * Declared TEXT in the statement, unlike the neighbouring allow flags, which are INTEGER.
         */
        public static final String excludeFromDLPColumn = "excludeFromDLP";
        public static final String enableDataLeakagePreventionColumn = "enableDataLeakagePrevention";
        /**
         * The last column in the statement, so it takes text with no comma before closeParen.
         */
        public static final String repositoryAuthorisationTokenColumn = "repositoryAuthorisationToken";

        /**
         * Declared TEXT in the statement, just before the token column.
         */
        public static final String isFilePushEnabledColumn = "isFilePushEnabled";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + repositoryIdColumn + " TEXT PRIMARY KEY"
                                                      + comma
                                                      + repositoryUrlColumn + text + comma
                                                      + repositoryDomainColumn + text + comma
                                                      + repositoryTypeColumn + integerComma
                                                      + authenticationModeColumn + integerComma
                                                      + usernameColumn + text + comma
                                                      + passwordColumn + text + comma
                                                      + filterColumn + text + comma
                                                      + targetColumn + text + comma
                                                      + pathColumn + text + comma
                                                      + proxyEnabledColumn + integerComma
                                                      + proxyUrlColumn + text + comma
                                                      + allowCellularDownloadColumn + integerComma
                                                      + allowRoamingDownloadColumn + integerComma
                                                      + allowEditColumn + integerComma
                                                      + allowShareColumn + integerComma
                                                      + allowCopyPasteColumn + integerComma
                                                      + allowPrintColumn + integerComma
                                                      + allowFileUploadColumn + integerComma
                                                      + openHyperlinkInSurfColumn + integerComma
                                                      + excludeFromDLPColumn + textComma
                                                      + enableDataLeakagePreventionColumn + integerComma
                                                      + isFilePushEnabledColumn + textComma
                                                      + repositoryAuthorisationTokenColumn + text
                                                      + closeParen;

        /**
         * Column order in the statement below, not the order of these fields, fixes the positions
         * used by SELECT * or by an INSERT without a column list. The statement has 24 columns,
         * starting with repositoryId, repositoryUrl, repositoryDomain and repositoryType.
         */
        private RepositoryTable() {
        }
    }

    /**
     * Represent repositoryTemp table.
     */
    public static final class RepositoryTempTable implements BaseColumns {

        /**
         * Has the same TEXT PRIMARY KEY form as repository, so each id can appear in
         * repositoryTemp only once.
         */
        public static final String repositoryIdColumn = "repositoryId";

        public static final String repositoryTypeColumn = "repositoryType";
        /**
         * The statement below creates 20 columns. They follow repository's order up to allowPrint,
         * then go straight to excludeFromDLP and enableDataLeakagePrevention. Because later
         * positions differ from repository, copying rows between the two tables needs an explicit
         * column list.
         */
        public static final String tableName = "repositoryTemp";
        public static final String repositoryUrlColumn = "repositoryUrl";
        public static final String repositoryDomainColumn = "repositoryDomain";
        public static final String usernameColumn = "username";
        public static final String passwordColumn = "password";
        public static final String filterColumn = "filter";
        public static final String targetColumn = "target";
        public static final String pathColumn = "path";
        public static final String proxyEnabledColumn = "proxyEnabled";
        public static final String proxyUrlColumn = "proxyUrl";
        public static final String authenticationModeColumn = "authenticationMode";
        public static final String allowCellularDownloadColumn = "allowCellularDownload";
        public static final String allowRoamingDownloadColumn = "allowRoamingDownload";
        public static final String allowEditColumn = "allowEdit";
        public static final String allowShareColumn = "allowShare";
        public static final String allowCopyPasteColumn = "allowCopyPaste";
        public static final String allowPrintColumn = "allowPrint";
        public static final String excludeFromDLPColumn = "excludeFromDLP";
        /**
         * The last column of the temp statement, written with integerType, so its trailing space
         * comes right before closeParen.
         */
        public static final String enableDataLeakagePreventionColumn = "enableDataLeakagePrevention";
        public static final String repositoryAuthorisationTokenColumn = "repositoryAuthorisationToken";
        public static final String isFilePushEnabledColumn = "isFilePushEnabled";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + repositoryIdColumn + " TEXT PRIMARY KEY"
                                                      + comma
                                                      + repositoryUrlColumn + text + comma
                                                      + repositoryDomainColumn + text + comma
                                                      + repositoryTypeColumn + integerComma
                                                      + authenticationModeColumn + integerComma
                                                      + usernameColumn + text + comma
                                                      + passwordColumn + text + comma
                                                      + filterColumn + text + comma
                                                      + targetColumn + text + comma
                                                      + pathColumn + text + comma
                                                      + proxyEnabledColumn + integerComma
                                                      + proxyUrlColumn + text + comma
                                                      + allowCellularDownloadColumn + integerComma
                                                      + allowRoamingDownloadColumn + integerComma
                                                      + allowEditColumn + integerComma
                                                      + allowShareColumn + integerComma
                                                      + allowCopyPasteColumn + integerComma
                                                      + allowPrintColumn + integerComma
                                                      + excludeFromDLPColumn + textComma
                                                      + enableDataLeakagePreventionColumn + integerType
                                                      + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private RepositoryTempTable() {
        }
    }

    /**
     * Represent folderRepository table.
     */
    public static final class FolderRepositoryTable {

        public static final String tableName = "folderRepository";
        /**
         * The integer key of a folder-to-repository link. The file and mandatoryFolderMapping
         * tables reference it with cascade, so deleting one link deletes their rows for that link.
         */
        public static final String folderRepositoryIdColumn = "folderRepositoryId";

        /**
         * References folder(folderId) with cascade. Deleting a folder removes its link rows, and
         * through the file table's own cascade, the file rows under those links and the mapping
         * and tag rows that point at those files.
         */
        public static final String folderIdColumn = "folderId";

        /**
         * Declared TEXT to match repository's text key. It references repository(repositoryId)
         * with cascade, so removing a repository removes its links and everything that cascades
         * from them.
         */
        public static final String repositoryIdColumn = "repositoryId";
        public static final String modifiedOnColumn = "modifiedOn";
        public static final String crudOperationColumn = "crudOperation";
        /**
         * The statement below ends "folderId INTEGER,repositoryId TEXT, FOREIGN KEY(folderId)
         * REFERENCES folder(folderId) ON DELETE CASCADE, FOREIGN KEY(repositoryId) REFERENCES
         * repository(repositoryId) ON DELETE CASCADE)". The leading space in foreignKey supplies
         * the gap after each comma.
         */
        public static final String isVirtualColumn = "isVirtual";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + folderRepositoryIdColumn + integerPrimaryKeyAutoIncrement
                                                      + modifiedOnColumn + integerComma
                                                      + crudOperationColumn + integerComma
                                                      + isVirtualColumn + integerComma
                                                      + folderIdColumn + integerComma
                                                      + repositoryIdColumn + text + comma
                                                      + foreignKey + openParen + folderIdColumn + closeParen + references
                                                      + folderTableName + openParen + folderIdColumn + closeParen + onDeleteCascade + comma
                                                      + foreignKey + openParen + repositoryIdColumn + closeParen + references
                                                      + repositoryTableName + openParen + repositoryIdColumn + closeParen + onDeleteCascade
                                                      + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private FolderRepositoryTable() {
        }
    }

    /**
     * Represent file table.
     */
    public static final class FileTable {

        /**
         * The mandatoryFileMapping and tag mapping foreign keys name this table through
         * FileTable.tableName.
         */
        public static final String tableName = "file";

        /**
         * An autoincrement key that is never reused. The mandatoryFileMapping, tagMapping and
         * tagMappingTemp tables reference it with cascade.
         */
        public static final String fileIdColumn = "fileId";

        /**
         * Stored as TEXT, second in the column order, right after fileId.
         */
        public static final String driveIdColumn = "driveId";

        /**
         * The only foreign key of the file table. Deleting the parent folderRepository row deletes
         * the file row.
         */
        public static final String folderRepositoryIdColumn = "folderRepositoryId";
        public static final String nameColumn = "name";
        public static final String uriColumn = "uri";
        public static final String mappingUriColumn = "mappingUri";
        public static final String sizeColumn = "size";
        public static final String uriDepthColumn = "uriDepth";
        /**
         * Declared INTEGER in the statement, like size, so the MIME type is kept as a number in
         * this table.
         */
        public static final String mimeTypeColumn = "mimeType";
        public static final String crudOperationColumn = "crudOperation";
        public static final String createdOnColumn = "createdOn";
        public static final String modifiedOnColumn = "modifiedOn";
        /**
         * SQLite has no boolean type, so isSynced, isEdited and isCheckedOut are declared INTEGER.
         */
        public static final String isSyncedColumn = "isSynced";
        public static final String isEditedColumn = "isEdited";
        public static final String isCheckedOutColumn = "isCheckedOut";

        /**
         * Declared with default 0 ("previousSize INTEGER default 0,"), so a row inserted without
         * it reads back 0.
         */
        public static final String previousSizeColumn = "previousSize";

        /**
         * Stored as TEXT, right after previousSize in the column order.
         */
        public static final String checkedOutByColumn = "checkedOutBy";

        /**
         * Built with string, giving "repoIdentifier STRING,". That declared type gets NUMERIC
         * affinity in SQLite, unlike the TEXT repoIdentifier column of the folder table.
         */
        public static final String repoIdentifierColumn = "repoIdentifier";

        /**
         * localModifiedDate and localModifiedSize are both INTEGER and come after repoIdentifier
         * in the statement.
         */
        public static final String localModifiedDateColumn = "localModifiedDate";

        public static final String localModifiedSizeColumn = "localModifiedSize";

        /**
         * The last column before the foreign key clause, declared "version INTEGER default -1,",
         * so a row inserted without a version reads -1.
         */
        public static final String versionColumn = "version";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + fileIdColumn + integerPrimaryKeyAutoIncrement
                                                             + driveIdColumn + text + comma
                                                             + folderRepositoryIdColumn + integerComma
                                                             + nameColumn + text + comma
                                                             + uriColumn + textComma
                                                             + mappingUriColumn + text + comma
                                                             + uriDepthColumn + integerComma
                                                             + crudOperationColumn + integerComma
                                                             + sizeColumn + integerComma
                                                             + mimeTypeColumn + integerComma

                                                             + isSyncedColumn + integerComma
                                                             + isEditedColumn + integerComma
                                                             + isCheckedOutColumn + integerComma
                                                             + createdOnColumn + integerComma
                                                             + modifiedOnColumn + integerComma
                                                             + previousSizeColumn + integerType + defaultZero + comma
                                                             + checkedOutByColumn + text + comma
                                                             + repoIdentifierColumn + string + comma
                                                             + localModifiedDateColumn + integerComma
                                                             + localModifiedSizeColumn + integerComma
                                                             + versionColumn + integerType + defaultMinusOne + comma
                                                             + foreignKey + openParen + folderRepositoryIdColumn + closeParen + references
                                                             + FolderRepositoryTable.tableName + openParen + folderRepositoryIdColumn + closeParen + onDeleteCascade
                                                             + closeParen;

        /**
         * The statement below creates 21 columns in its own order, fileId, driveId,
         * folderRepositoryId, name, uri and so on up to version, followed by " FOREIGN
         * KEY(folderRepositoryId) REFERENCES folderRepository(folderRepositoryId) ON DELETE
         * CASCADE)".
         */
        private FileTable() {
        }
    }

    /**
     * Represent folder table.
     */
    public static final class FolderTable {

        /**
         * Same value as the outer folderTableName, which the other tables use when they reference
         * folders.
         */
        public static final String tableName = "folder";

        /**
         * An autoincrement key. folderRepository, tagMapping and tagMappingTemp reference it with
         * cascade, which makes folder the top of the folder deletion chain.
         */
        public static final String folderIdColumn = "folderId";

        public static final String driveIdColumn = "driveId";

        /**
         * Declared TEXT, and no foreign key ties it to folderId, so the database neither checks
         * the parent link nor cascades deletes along it.
         */
        public static final String parentIdColumn = "parentId";
        public static final String nameColumn = "name";
        public static final String uriColumn = "uri";
        public static final String mappingUriColumn = "mappingUri";
        public static final String uriDepthColumn = "uriDepth";
        /**
         * Stored as INTEGER, between uriDepth and createdOn in the statement.
         */
        public static final String syncTimeColumn = "syncTime";
        public static final String createdOnColumn = "createdOn";

        /**
         * Declared TEXT here and last in the statement, so it takes text without a comma.
         */
        public static final String repoIdentifierColumn = "repoIdentifier";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + folderIdColumn + integerPrimaryKeyAutoIncrement
                                                      + parentIdColumn + text + comma
                                                      + driveIdColumn + text + comma
                                                      + nameColumn + text + comma
                                                      + uriColumn + textComma
                                                      + mappingUriColumn + text + comma
                                                      + uriDepthColumn + integerComma
                                                      + syncTimeColumn + integerComma
                                                      + createdOnColumn + integerComma
                                                      + repoIdentifierColumn + text
                                                      + closeParen;

        /**
         * The statement has no foreign keys. Folder rows depend on no other table, while deleting
         * one cascades into folderRepository and the tag tables.
         */
        private FolderTable() {
        }
    }

    /**
     * Represent mandatoryFolderMapping table.
     */
    public static final class MandatoryFolderMappingTable {

        /**
         * The table declares no primary key or UNIQUE constraint, so SQLite keys rows by its
         * implicit rowid, and several rows may share a folderRepositoryId and folderPath.
         */
        public static final String tableName = "mandatoryFolderMapping";

        /**
         * The only foreign key. It references folderRepository(folderRepositoryId) with cascade,
         * so the mapping rows go with their link.
         */
        public static final String folderRepositoryIdColumn = "folderRepositoryId";
        public static final String folderPathColumn = "folderPath";
        /**
         * Stored as INTEGER. The statement orders the columns as folderRepositoryId, folderPath,
         * mandatoryFolderPriority, isMandatory.
         */
        public static final String mandatoryFolderPriorityColumn = "mandatoryFolderPriority";
        /**
         * The last column before the foreign key clause, written with integerComma so the comma
         * separates it from " FOREIGN KEY".
         */
        public static final String isMandatoryColumn = "isMandatory";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + folderRepositoryIdColumn + integerComma
                                                      + folderPathColumn + textComma
                                                      + mandatoryFolderPriorityColumn + integerComma
                                                      + isMandatoryColumn + integerComma
                                                      + foreignKey + openParen + folderRepositoryIdColumn + closeParen + references
                                                      + FolderRepositoryTable.tableName + openParen + folderRepositoryIdColumn + closeParen + onDeleteCascade
                                                      + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private MandatoryFolderMappingTable() {
        }
    }

    /**
     * Represent mandatoryFileMapping table.
     */
    public static final class MandatoryFileMappingTable {

        /**
         * Like the folder mapping table, it declares no primary key, so rows are keyed by rowid
         * and duplicates are allowed.
         */
        public static final String tableName = "mandatoryFileMapping";

        /**
         * References file(fileId) with cascade, so deleting a file row deletes its mapping rows.
         */
        public static final String fileIdColumn = "fileId";
        public static final String filePathColumn = "filePath";
        public static final String folderPathColumn = "folderPath";
        public static final String mandatoryFilePriorityColumn = "mandatoryFilePriority";
        public static final String mandatoryFolderPriorityColumn = "mandatoryFolderPriority";
        public static final String isMandatoryColumn = "isMandatory";
        /**
         * Stored as INTEGER, the last column before the foreign key. The statement has five
         * columns: fileId, filePath, mandatoryFilePriority, isMandatory and fileFrom.
         */
        public static final String fileFromColumn = "fileFrom";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + fileIdColumn + integerComma
                                                      + filePathColumn + textComma
                                                      + mandatoryFilePriorityColumn + integerComma
                                                      + isMandatoryColumn + integerComma
                                                      + fileFromColumn + integerComma
                                                      + foreignKey + openParen + fileIdColumn + closeParen + references
                                                      + FileTable.tableName + openParen + fileIdColumn + closeParen + onDeleteCascade
                                                      + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private MandatoryFileMappingTable() {
        }

        /**
         * Two constants, Payload then Folder. If a caller stores ordinal(), the order fixes the
         * stored numbers at 0 and 1, so any new constant belongs at the end.
         */
        public enum MappingKind {
            Payload,
            Folder
        }

    }

    /**
     * Represent the searchOnServerResult table.
     */
    public static final class SearchOnServerResultTable {

        /**
         * The statement ends with a foreign key to repository with cascade, so the cached results
         * of a repository are deleted with it.
         */
        public static final String tableName = "searchOnServerResult";

        /**
         * An autoincrement key, independent of the file table's fileId.
         */
        public static final String searchFileIdColumn = "searchFileId";
        /**
         * Matched against repository(repositoryId) by the foreign key below.
         */
        public static final String repositoryIdColumn = "repositoryId";
        public static final String nameColumn = "name";
        public static final String uriColumn = "uri";
        public static final String mappingUriColumn = "mappingUri";
        public static final String uriDepthColumn = "uriDepth";
        public static final String driveIdColumn = "driveId";
        public static final String sizeColumn = "size";
        public static final String mimeTypeColumn = "mimeType";
        /**
         * Between uriDepth and size, the statement also adds "parentId TEXT," from the outer
         * parentIdColumn, so the table has 13 columns though this class declares only 12 column
         * constants.
         */
        public static final String createdOnColumn = "createdOn";
        public static final String modifiedOnColumn = "modifiedOn";
        /**
         * Stores the query text with each result row, which lets one table hold the results of
         * several searches. It ends with comma because the FOREIGN KEY clause follows.
         */
        public static final String queryColumn = "query";
        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + searchFileIdColumn + integerPrimaryKeyAutoIncrement
                                                      + driveIdColumn + text + comma
                                                      + repositoryIdColumn + integerComma
                                                      + nameColumn + text + comma
                                                      + uriColumn + textComma
                                                      + mappingUriColumn + text + comma
                                                      + uriDepthColumn + integerComma
                                                      + parentIdColumn + text + comma
                                                      + sizeColumn + integerComma
                                                      + mimeTypeColumn + integerComma
                                                      + createdOnColumn + integerComma
                                                      + modifiedOnColumn + integerComma
                                                      + queryColumn + text + comma
                                                      + foreignKey + openParen + repositoryIdColumn + closeParen + references
                                                      + SecureContentDatabaseSchema.repositoryTableName + openParen + RepositoryTable.repositoryIdColumn + closeParen + onDeleteCascade
                                                      + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private SearchOnServerResultTable() {
        }
    }

    /**
     * Represent tagMapping table.
     */
    public static final class TagMappingTable implements BaseColumns {

        /**
         * Each row links one favourite group to a file, a folder or both. SQLite skips the foreign
         * key check when the referencing column is NULL, so a row may leave fileId or folderId
         * empty.
         */
        public static final String tableName = "tagMapping";

        /**
         * References addFavorites(favoriteGroupId) with cascade, so deleting a group deletes all
         * its tag rows.
         */
        public static final String favoriteGroupIdColumn = "favoriteGroupId";

        /**
         * References file(fileId) with cascade, so deleting a file removes its tags as well.
         */
        public static final String fileIdColumn = "fileId";

        /**
         * References folder via the outer folderTableName with cascade. The statement ends
         * "FOREIGN KEY(folderId) REFERENCES folder(folderId) ON DELETE CASCADE)".
         */
        public static final String folderIdColumn = "folderId";

        /**
         * An autoincrement key, first in the statement.
         */
        public static final String favoriteIdColumn = "favoriteId";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + favoriteIdColumn + integerPrimaryKeyAutoIncrement
                                                      + favoriteGroupIdColumn + integerComma
                                                      + fileIdColumn + integerComma
                                                      + folderIdColumn + integerComma
                                                      + foreignKey + openParen + favoriteGroupIdColumn + closeParen + references
                                                      + AddFavoritesTable.tableName + openParen + favoriteGroupIdColumn + closeParen + onDeleteCascade + comma
                                                      + foreignKey + openParen + fileIdColumn + closeParen + references
                                                      + FileTable.tableName + openParen + fileIdColumn + closeParen + onDeleteCascade + comma
                                                      + foreignKey + openParen + folderIdColumn + closeParen + references
                                                      + folderTableName + openParen + folderIdColumn + closeParen + onDeleteCascade
                                                      + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private TagMappingTable() {
        }
    }

    /**
     * Represent tagMappingTemp table.
     */
    public static final class TagMappingTempTable implements BaseColumns {

        /**
         * Same columns and foreign keys as tagMapping. Its references point at addFavorites, file
         * and folder, not at the temp tables.
         */
        public static final String tableName = "tagMappingTemp";

        public static final String favoriteGroupIdColumn = "favoriteGroupId";

        public static final String fileIdColumn = "fileId";

        public static final String folderIdColumn = "folderId";

        /**
         * An autoincrement key, first in the statement as in tagMapping.
         */
        public static final String favoriteIdColumn = "favoriteId";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + favoriteIdColumn + integerPrimaryKeyAutoIncrement
                                                      + favoriteGroupIdColumn + integerComma
                                                      + fileIdColumn + integerComma
                                                      + folderIdColumn + integerComma
                                                      + foreignKey + openParen + favoriteGroupIdColumn + closeParen + references
                                                      + AddFavoritesTable.tableName + openParen + favoriteGroupIdColumn + closeParen + onDeleteCascade + comma
                                                      + foreignKey + openParen + fileIdColumn + closeParen + references
                                                      + FileTable.tableName + openParen + fileIdColumn + closeParen + onDeleteCascade + comma
                                                      + foreignKey + openParen + folderIdColumn + closeParen + references
                                                      + folderTableName + openParen + folderIdColumn + closeParen + onDeleteCascade
                                                      + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private TagMappingTempTable() {
        }
    }

    /**
     * Represent fileTemp table.
     */
    public static final class FileTempTable implements BaseColumns {

        /**
         * Only tableName is public. The column names are private, and driveIdColumn and both
         * statements are package-private, so code outside this package can name the table but
         * cannot read these column constants.
         */
        public static final String tableName = "fileTemp";

        private static final String fileIdColumn = "fileId";

        static final String driveIdColumn = "driveId";

        private static final String folderRepositoryIdColumn = "folderRepositoryId";
        private static final String nameColumn = "name";
        private static final String uriColumn = "uri";
        private static final String mappingUriColumn = "mappingUri";
        private static final String sizeColumn = "size";
        private static final String uriDepthColumn = "uriDepth";
        private static final String mimeTypeColumn = "mimeType";
        private static final String crudOperationColumn = "crudOperation";
        private static final String createdOnColumn = "createdOn";
        private static final String modifiedOnColumn = "modifiedOn";
        private static final String isSyncedColumn = "isSynced";
        private static final String isEditedColumn = "isEdited";
        private static final String isCheckedOutColumn = "isCheckedOut";

        /**
         * Creates 14 columns, from fileId to modifiedOn, with the file table's folderRepository
         * foreign key and cascade. It has no driveId column and none of the columns after
         * modifiedOn that the file table has.
         */
        static final String createStatement = createTable + tableName
                                                      + openParen
                                                      + fileIdColumn + integerPrimaryKeyAutoIncrement
                                                      + folderRepositoryIdColumn + integerComma
                                                      + nameColumn + text + comma
                                                      + uriColumn + textComma
                                                      + mappingUriColumn + text + comma
                                                      + uriDepthColumn + integerComma
                                                      + crudOperationColumn + integerComma
                                                      + sizeColumn + integerComma
                                                      + mimeTypeColumn + integerComma
                                                      + isSyncedColumn + integerComma
                                                      + isEditedColumn + integerComma
                                                      + isCheckedOutColumn + integerComma
                                                      + createdOnColumn + integerComma
                                                      + modifiedOnColumn + integerComma
                                                      + foreignKey + openParen + folderRepositoryIdColumn + closeParen + references
                                                      + FolderRepositoryTable.tableName + openParen + folderRepositoryIdColumn + closeParen + onDeleteCascade
                                                      + closeParen;

        /**
         * Used only in the statement just below, where it becomes "previousSize INTEGER default
         * 0,".
         */
        private static final String previousSizeColumn = "previousSize";

        private static final String checkedOutByColumn = "checkedOutBy";

        private static final String repoIdentifierColumn = "repoIdentifier";

        /**
         * The same 14 columns plus previousSize after modifiedOn, 15 in all, with the same foreign
         * key. It differs from createStatement only by that one column.
         */
        static final String createStatementWithPreviousSize = createTable + tableName
                                                                      + openParen
                                                                      + fileIdColumn + integerPrimaryKeyAutoIncrement
                                                                      + folderRepositoryIdColumn + integerComma
                                                                      + nameColumn + text + comma
                                                                      + uriColumn + textComma
                                                                      + mappingUriColumn + text + comma
                                                                      + uriDepthColumn + integerComma
                                                                      + crudOperationColumn + integerComma
                                                                      + sizeColumn + integerComma
                                                                      + mimeTypeColumn + integerComma
                                                                      + isSyncedColumn + integerComma
                                                                      + isEditedColumn + integerComma
                                                                      + isCheckedOutColumn + integerComma
                                                                      + createdOnColumn + integerComma
                                                                      + modifiedOnColumn + integerComma
                                                                      + previousSizeColumn + integerType + defaultZero + comma
                                                                      + foreignKey + openParen + folderRepositoryIdColumn + closeParen + references
                                                                      + FolderRepositoryTable.tableName + openParen + folderRepositoryIdColumn + closeParen + onDeleteCascade
                                                                      + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private FileTempTable() {
        }
    }

    /**
     * Represent collationDBCrudOperationStatus table.
     */
    public static final class CollationStatusTable implements BaseColumns {

        /**
         * The statement expands to CREATE TABLE collationDBCrudOperationStatus(_id INTEGER PRIMARY
         * KEY, status TEXT UNIQUE NOT NULL ). The space before ")" comes from textUniqueNotNull.
         */
        public static final String tableName = "collationDBCrudOperationStatus";
        /**
         * A plain INTEGER PRIMARY KEY with no AUTOINCREMENT, so after the row with the highest key
         * is deleted, its key may be reused.
         */
        public static final String idColumn = "_id";
        /**
         * UNIQUE NOT NULL, so each status text appears at most once and an insert without it
         * fails.
         */
        public static final String statusColumn = "status";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + idColumn + integerPrimaryKeyComma
                                                             + statusColumn + textUniqueNotNull
                                                             + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private CollationStatusTable() {
        }
    }

    /**
     * Represent downloadStatus table.
     */
    public static final class DownloadStatusTable implements BaseColumns {

        /**
         * downloadContents and downloadContentsTemp reference this table's _id with no ON DELETE
         * action. With foreign keys on, deleting a status row that those tables still use is
         * refused.
         */
        public static final String tableName = "downloadStatus";
        /**
         * A plain INTEGER PRIMARY KEY, the target of downloadStatusId in the content tables.
         */
        public static final String idColumn = "_id";
        /**
         * UNIQUE NOT NULL, as in the other status tables.
         */
        public static final String statusColumn = "status";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + idColumn + integerPrimaryKeyComma
                                                             + statusColumn + textUniqueNotNull
                                                             + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private DownloadStatusTable() {
        }
    }

    /**
     * Represent uploadStatus table.
     */
    public static final class UploadStatusTable implements BaseColumns {

        /**
         * uploadContents references this _id with no ON DELETE action, so, with foreign keys on, a
         * status row still in use cannot be deleted.
         */
        public static final String tableName = "uploadStatus";
        /**
         * A plain INTEGER PRIMARY KEY, the target of uploadStatusId.
         */
        public static final String idColumn = "_id";
        /**
         * UNIQUE NOT NULL, so each upload status text is stored once.
         */
        public static final String statusColumn = "status";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + idColumn + integerPrimaryKeyComma
                                                             + statusColumn + textUniqueNotNull
                                                             + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private UploadStatusTable() {
        }
    }

    /**
     * Represent downloadContents table.
     */
    public static final class DownloadContentsTable implements BaseColumns {

        /**
         * Rows are unique per (url, repository) pair through the UNIQUE table constraint at the
         * end of the statement.
         */
        public static final String tableName = "downloadContents";
        /**
         * Holds a repository id as TEXT. The foreign key matches it against
         * repository(repositoryId) with cascade, so deleting a repository deletes its download
         * rows.
         */
        public static final String repositoryColumn = "repository";
        /**
         * Declared "TEXT NOT NULL", so an insert without a url fails.
         */
        public static final String urlColumn = "url";
        public static final String idColumn = "_id";
        /**
         * Declared "TEXT DEFAULT '-'", so a row inserted without a time stores the one-character
         * string '-' rather than NULL.
         */
        public static final String downloadedTimeColumn = "downloadedTime";
        /**
         * Refers to downloadStatus(_id) with no ON DELETE action, unlike the repository reference.
         */
        public static final String downloadStatusIdColumn = "downloadStatusId";
        /**
         * Has default -1, like the file table's version column.
         */
        public static final String versionColumn = "version";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + idColumn + integerPrimaryKeyAutoIncrement
                                                             + repositoryColumn + text + comma
                                                             + urlColumn + text + " NOT NULL" + comma + space
                                                             + downloadedTimeColumn + text + " DEFAULT '-'" + comma
                                                             + downloadStatusIdColumn + integerComma
                                                             + versionColumn + integerType + defaultMinusOne + comma
                                                             + foreignKey + openParen + downloadStatusIdColumn + closeParen + references
                                                             + DownloadStatusTable.tableName + openParen + DownloadStatusTable.idColumn + closeParen + comma
                                                             + foreignKey + openParen + repositoryColumn + closeParen + references
                                                             + repositoryTableName + openParen + RepositoryTable.repositoryIdColumn + closeParen + onDeleteCascade + comma
                                                             + unique + openParen + urlColumn + comma + repositoryColumn + closeParen
                                                             + closeParen;

        /**
         * The statement ends "version INTEGER default -1, FOREIGN KEY(downloadStatusId) REFERENCES
         * downloadStatus(_id), FOREIGN KEY(repository) REFERENCES repository(repositoryId) ON
         * DELETE CASCADE,UNIQUE(url,repository))".
         */
        private DownloadContentsTable() {
        }
    }

    /**
     * Represent downloadContentsTemp table.
     */
    public static final class DownloadContentsTempTable implements BaseColumns {

        /**
         * The same layout as downloadContents except that it has no version column. It keeps the
         * same foreign keys and the same UNIQUE(url,repository) rule.
         */
        public static final String tableName = "downloadContentsTemp";
        public static final String repositoryColumn = "repository";
        public static final String urlColumn = "url";
        public static final String idColumn = "_id";
        public static final String downloadedTimeColumn = "downloadedTime";
        /**
         * References downloadStatus(_id), the same parent that downloadContents uses.
         */
        public static final String downloadStatusIdColumn = "downloadStatusId";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + idColumn + integerPrimaryKeyAutoIncrement
                                                             + repositoryColumn + text + comma
                                                             + urlColumn + text + " NOT NULL" + comma + space
                                                             + downloadedTimeColumn + text + " DEFAULT '-'" + comma
                                                             + downloadStatusIdColumn + integerComma
                                                             + foreignKey + openParen + downloadStatusIdColumn + closeParen + references
                                                             + DownloadStatusTable.tableName + openParen + DownloadStatusTable.idColumn + closeParen + comma
                                                             + foreignKey + openParen + repositoryColumn + closeParen + references
                                                             + repositoryTableName + openParen + RepositoryTable.repositoryIdColumn + closeParen + onDeleteCascade + comma
                                                             + unique + openParen + urlColumn + comma + repositoryColumn + closeParen
                                                             + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private DownloadContentsTempTable() {
        }
    }

    /**
     * Represent uploadContents table.
     */
    public static final class UploadContentsTable implements BaseColumns {

        /**
         * Keeps the UNIQUE(url,repository) rule and the repository cascade of the download table,
         * with no time or version columns.
         */
        public static final String tableName = "uploadContents";
        public static final String repositoryColumn = "repository";
        /**
         * Declared "TEXT NOT NULL", followed by comma and space in the statement.
         */
        public static final String urlColumn = "url";
        public static final String idColumn = "_id";
        /**
         * References uploadStatus(_id) with no ON DELETE action.
         */
        public static final String uploadStatusIdColumn = "uploadStatusId";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + idColumn + integerPrimaryKeyAutoIncrement
                                                             + repositoryColumn + text + comma
                                                             + urlColumn + text + " NOT NULL" + comma + space
                                                             + uploadStatusIdColumn + integerComma
                                                             + foreignKey + openParen + uploadStatusIdColumn + closeParen + references
                                                             + UploadStatusTable.tableName + openParen + UploadStatusTable.idColumn + closeParen + comma
                                                             + foreignKey + openParen + repositoryColumn + closeParen + references
                                                             + repositoryTableName + openParen + RepositoryTable.repositoryIdColumn + closeParen + onDeleteCascade + comma
                                                             + unique + openParen + urlColumn + comma + repositoryColumn + closeParen
                                                             + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private UploadContentsTable() {
        }
    }

    /**
     * Represent eventlog table.
     */
    public static final class EventLogsTable implements BaseColumns {

        /**
         * No key or constraint is declared, so rows are kept under SQLite's implicit rowid,
         * duplicates included.
         */
        public static final String tableName = "eventlogs";
        /**
         * timestamp and level are INTEGER. message is the last column and uses text without a
         * comma.
         */
        public static final String timestampColumn = "timestamp";
        public static final String levelColumn = "level";
        public static final String messageColumn = "message";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + timestampColumn + integerComma
                                                             + levelColumn + integerComma
                                                             + messageColumn + text
                                                             + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private EventLogsTable() {
        }
    }

    /**
     * Represent searchSuggestions table.
     */
    public static final class SearchSuggestionsTable implements BaseColumns {

        /**
         * suggestion has no UNIQUE constraint, so the same suggestion text can be stored more than
         * once.
         */
        public static final String tableName = "searchSuggestions";
        /**
         * An autoincrement _id, first in the statement.
         */
        public static final String idColumn = "_id";
        public static final String suggestionColumn = "suggestion";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + idColumn + integerPrimaryKeyAutoIncrement
                                                             + suggestionColumn + text
                                                             + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private SearchSuggestionsTable() {
        }
    }

    /**
     * Represent requestDigest table.
     */
    public static final class RequestDigestTable {

        /**
         * repositoryId is the TEXT PRIMARY KEY, so the table holds at most one row per repository,
         * and inserting a second row for the same id fails unless the insert replaces it.
         */
        public static final String tableName = "requestDigest";
        /**
         * Also a foreign key to repository with cascade, so a repository's row here is deleted
         * along with the repository.
         */
        public static final String repositoryIdColumn = "repositoryId";
        public static final String timeOutValueColumn = "timeOutValue";
        /**
         * Built with stringComma, giving "requestDigestValue STRING,", which has NUMERIC affinity
         * under SQLite's rules.
         */
        public static final String requestDigestValueColumn = "requestDigestValue";
        /**
         * Stored as INTEGER and followed by the foreign key clause.
         */
        public static final String requestDigestInsertedDateColumn = "requestDigestInsertedDate";

        /**
         * The SQL statement for create table.
         */
        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + repositoryIdColumn + " TEXT PRIMARY KEY"
                                                             + comma
                                                             + timeOutValueColumn + integerComma
                                                             + requestDigestValueColumn + stringComma
                                                             + requestDigestInsertedDateColumn + integerComma
                                                             + foreignKey + openParen + repositoryIdColumn + closeParen + references
                                                             + SecureContentDatabaseSchema.repositoryTableName + openParen + RepositoryTable.repositoryIdColumn + closeParen + onDeleteCascade
                                                             + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private RequestDigestTable() {
        }
    }

    /**
     * Represent featureToggle table.
     */
    public static final class FeatureToggleTable implements BaseColumns {

        /**
         * The statement expands to CREATE TABLE featureToggle(_id INTEGER PRIMARY KEY
         * AUTOINCREMENT,feature TEXT UNIQUE NOT NULL ,featureEnabled INTEGER DEFAULT 0).
         */
        public static final String tableName = "featureToggle";
        public static final String idColumn = "_id";
        /**
         * UNIQUE NOT NULL, so each feature name has a single row.
         */
        public static final String featureColumn = "feature";
        /**
         * integerType's trailing space lets "DEFAULT 0" follow directly, so a feature inserted
         * without a flag reads 0.
         */
        public static final String featureEnabledColumn = "featureEnabled";

        /**
         * The SQL statement for create table
         */
        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + idColumn + integerPrimaryKeyAutoIncrement
                                                             + featureColumn + textUniqueNotNull + comma
                                                             + featureEnabledColumn + integerType + "DEFAULT 0"
                                                             + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private FeatureToggleTable() {
        }
    }

    /**
     * Refers to filepush status table
     */
    public static final class FilePushStatusTable implements BaseColumns {

        /**
         * Only the table name and the statement are public; the column names are private to this
         * class.
         */
        public static final String tableName = "filePushStatus";
        private static final String idColumn = "_id";
        private static final String statusColumn = "status";
        /**
         * The stored names are filePushStartTime and filePushEndTime, not the constant names. Both
         * are INTEGER.
         */
        private static final String startTimeColumn = "filePushStartTime";
        private static final String endTimeColumn = "filePushEndTime";

        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + idColumn + integerPrimaryKeyAutoIncrement
                                                             + statusColumn + integerComma
                                                             + startTimeColumn + integerComma
                                                             + endTimeColumn + integerType
                                                             + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private FilePushStatusTable() {
        }
    }

    /**
     * Represent fileEventsRecord table.
     */
    public static final class FileEventsRecordTable implements BaseColumns{


        /**
         * Has no foreign key to the file or repository tables, so its rows remain when those
         * tables' rows are deleted.
         */
        public static final String tableName = "fileEventsRecord";
        /**
         * Declared TEXT UNIQUE NOT NULL, so the table holds one record per fileId. This column is
         * TEXT, while the file table's fileId is INTEGER.
         */
        public static final String fileIdColumn = "fileId";
        public static final String fileNameColumn = "fileName";
        /**
         * Every column after fileId is TEXT, so sizes and times compare as strings; for example
         * '9' sorts after '10'.
         */
        public static final String fileSizeColumn = "fileSize";
        public static final String fileTypeColumn = "fileType";
        public static final String filePathColumn = "filePath";
        public static final String repoTypeColumn = "repoType";
        public static final String repoIdColumn = "repoID";
        public static final String repoUrlColumn = "repoUrl";
        public static final String repoUserNameColumn = "repoUserName";
        public static final String downloadTypeColumn = "downloadType";
        public static final String downloadedAtColumn = "downloadedAt";
        /**
         * The last column of the statement, so it takes text without a trailing comma.
         */
        public static final String lastReadAtColumn = "lastReadAt";

        public static final String createStatement = createTable + tableName
                                                             + openParen
                                                             + fileIdColumn	+ textUniqueNotNull + comma
                                                             + fileNameColumn + text + comma
                                                             + fileSizeColumn + text + comma
                                                             + fileTypeColumn + text + comma
                                                             + filePathColumn + text + comma
                                                             + repoTypeColumn + text + comma
                                                             + repoIdColumn + text + comma
                                                             + repoUrlColumn + text + comma
                                                             + repoUserNameColumn + text + comma
                                                             + downloadTypeColumn + text + comma
                                                             + downloadedAtColumn + text + comma
                                                             + lastReadAtColumn + text
                                                             + closeParen;

        /**
         * Private so the class only serves as a holder for its constants.
         */
        private FileEventsRecordTable() {
        }
    }

}
