/*
 * Keeps the repository table in SQLite and the repository list cached in AppSettings in step, and
 * maps rows to Repository objects and back. Reads go through readRepository and readPermissions,
 * which turn one cursor row into a Repository with its restrictions and a security policy from the
 * injected MandatoryItemsDao. Writes build a ContentValues map in toContentValues and run a whole
 * list in one transaction in executeBatch. Token changes write the row first and then the cached
 * entry, so the database and AppSettings carry the same token. When two or more WEBDAV or
 * SHAREPOINT_ON_PREMISE rows exist, the fetch and filter methods fold them into one COLLATED_DATA
 * entry and derive its token from its members.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.FileFilter;
import net.quaritor.securecontentlibrary.models.ListItem;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.ServiceDelegate;
import app.remote.model.LoginOption;
import app.remote.model.MandatoryFile;
import app.remote.model.Repository;
import app.remote.model.Restrictions;
import exceptions.DbOperationException;

/**
 * <p>Responsible for fetching and updating the {@link Repository} metadata from DB.</p>
 */
public final class RepositoryDao extends BaseDao {

    /**
     * Same name as the mapping column that readMandatoryMappings reads into each MandatoryFile's
     * revision.
     */
    public static final String FILE_FROM = "fileFrom";
    /**
     * Chooses the statement run in executeBatch and, in toContentValues, whether the username
     * column is written: INSERT always writes it, UPDATE only for repositories whose username is
     * not locked.
     */
    private enum WriteOperation {
        INSERT,
        UPDATE,
        DELETE
    }

    /**
     * Checked after every single-row write through awaitWriteSlot; its checkInterrupted may throw
     * InterruptedException, which stops the running batch.
     */
    private final TaskUtils writeLock;
    /**
     * Holds the cached repository list that the token, My Files and lookup methods read and change
     * in place.
     */
    private final AppSettings appSettings;

    /**
     * Filled by the injectMembers call at the end of the constructor, not by constructor
     * injection; readRepository calls it for every row it maps.
     */
    @Inject
    private MandatoryItemsDao mandatoryItemsDao;

    /**
     * The member injection at the end fills mandatoryItemsDao; until it has run, readRepository
     * has no DAO for its security policy lookup.
     */
    @Inject
    public RepositoryDao(final DatabaseHelper dbOpenHelper, final AppSettings appSettings) {
        super(dbOpenHelper);
        this.appSettings = appSettings;
        // A new TaskUtils per DAO instance; every awaitWriteSlot call on this DAO goes to it.
        writeLock = new TaskUtils();

        // injecting the mandatory items Dao
        AppBootstrapper.getComponent().getInjector().injectMembers(this);
    }

    /**
     * Resets the auth token in the db and the app settings for every repository whose username is not locked.
     */
    public void resetAccessTokensIfUnauthorised() {
        // A null list means nothing is cached and the method does nothing; each repository is
        // handled on its own, so one failure is only logged and the loop goes on to the next.
        final List<Repository> repositoryList = appSettings.getRepositories();
        if (repositoryList != null) {
            for (final Repository repository : repositoryList) {
                try {
                    // Repositories with a locked username keep their token. Passing an empty
                    // userName makes shouldUpdateUsername false, so the username column is left as
                    // stored.
                    if (!UrlUtils.isUsernameLocked(repository)) {
                        updateRepositoryAccessToken(repository, "", "");
                        // The iterated object may no longer be the one in the cache list, since
                        // replaceInCache can put a freshly read copy in its slot; both end up with
                        // an empty token.
                        repository.setAuthorisationToken("");
                    }
                } catch (final Exception e) {
                    Logger.info("Exception in [resetAccessTokenForAllRepository][RepositoryDao] " + e);
                }
            }
        }
    }

    /**
     * <p>Adds or removes the My Files repository in the cached app settings</p>
     */
    public void updateMyFilesRepository(final String repoId, final boolean add) {
        // Works on the cached list in place and expects it to be non-null; the database is only
        // read here, never written.
        final List<Repository> repositoryList = appSettings.getRepositories();

        // Adding is idempotent: an entry is appended only when no MY_FILES entry with the same id
        // is cached. Example: the cache holds MY_FILES id m1; calling with m1 and true leaves the
        // list unchanged.
        if (add) {
            boolean isExist = false;
            for (final Repository repository : repositoryList) {
                if (repository.getType() == RepositoryType.MY_FILES &&
                        repository.getRepositoryId().equals(repoId)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                // The entry is read from the database row, so the row must already exist;
                // addRepositoryIfAbsent writes it before calling here.
                repositoryList.add(fetchRepository(repoId));
            }
        } else {
            // The match is remembered and removed after the loop, so the list is not changed while
            // the for-each loop is walking it.
            Repository repoToRemove = null;
            for (final Repository repository : repositoryList) {
                if (repository.getType() == RepositoryType.MY_FILES &&
                        repository.getRepositoryId().equals(repoId)) {
                    repoToRemove = repository;
                    break;
                }
            }

            if (repoToRemove != null) {
                repositoryList.remove(repoToRemove);
            }
        }

        Logger.debug("[RepositoryDao][updateMyFilesRepositoryInAppSettings] repository list: " +
                repositoryList);
    }

    /**
     * Updates the given repositories in the db.
     */
    public void updateRepositories(final List<Repository> repositoryList) throws InterruptedException, DbOperationException {
        // All rows change in one transaction; executeBatch describes the rollback and error codes.
        Logger.debug("[RepositoryDao][updateRepositories] :Started");
        executeBatch(WriteOperation.UPDATE, repositoryList);
    }

    /**
     * Update the authorization token for a repository in DB and our cached app settings
     *
     * @param repository
     * @param authToken
     */
    public Repository updateRepositoryAccessToken(final Repository repository, final String authToken, final String userName) throws InterruptedException, DbOperationException {
        // The same object passed in is returned, changed in place; a null repository or a null id
        // skips all work and returns the input unchanged.
        Repository resultRepo = repository;
        if ((repository != null) && (repository.getRepositoryId() != null)) {
            try {
                final SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                final ContentValues values = new ContentValues();
                // The token column is always written; the username column only when
                // shouldUpdateUsername holds.
                values.put("repositoryAuthorisationToken", authToken);
                // Update username in database only if username is locked
                if (shouldUpdateUsername(repository, userName)) {
                    values.put("username", userName);
                }
                // No row with this id means zero rows changed and no error, and the cached object
                // is still updated below.
                sqLiteDatabase.update("repository", values, "repositoryId = ?", new String[]{repository.getRepositoryId()});
                // Runs after the write, so an interrupt raises InterruptedException once the row
                // is already changed; this single update has no explicit transaction, so SQLite
                // commits it on its own.
                awaitWriteSlot();
            } catch (final SQLiteConstraintException e) {
                Logger.error("[RepositoryDao][updateRepositoryAccessToken] exception observed", e);
                throw new DbOperationException(2, e.getMessage());
            } catch (final SQLiteException e) {
                Logger.error("[RepositoryDao][updateRepositoryAccessToken] exception observed", e);
                throw new DbOperationException(1, e.getMessage());
            }
            // Cache objects change only after the database write succeeded; a thrown
            // DbOperationException leaves them untouched.
            repository.setAuthorisationToken(authToken);
            // Update username in cache object only if username is locked
            if (shouldUpdateUsername(repository, userName)) {
                repository.setUsername(userName);
            }
            //Update to app settings
            replaceInCache(repository, authToken);
        }
        return resultRepo;
    }

    /**
     * Clear all the repositories stored in database
     */
    public void clearTable() throws DbOperationException {
        // The delete runs in a transaction; endTransaction in finally rolls it back whenever
        // setTransactionSuccessful was not reached.
        final SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("repository", null, null);
            db.setTransactionSuccessful();
        } catch (final SQLiteConstraintException e) {
            Logger.error("[RepositoryDao][clearTable] exception observed", e);
            throw new DbOperationException(2, e.getMessage());
        } catch (final SQLiteException e) {
            Logger.error("[RepositoryDao][clearTable] exception observed", e);
            throw new DbOperationException(1, e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete repositories by batch
     */
    public synchronized void deleteRepositories(final List<Repository> repositories) throws InterruptedException, DbOperationException {
        // synchronized on this DAO, so two deleteRepositories calls on the same instance do not
        // overlap; the other batch methods are not synchronized.
        executeBatch(WriteOperation.DELETE, repositories);
    }

    /**
     * Delete single repository record from the database
     *
     * @param repositoryId
     * @return {@code true} if a record was deleted
     */
    public boolean deleteRepository(final String repositoryId) {
        final SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Not wrapped in a transaction or try, so SQLite errors reach the caller; String.valueOf
        // turns a null id into the text null rather than a SQL NULL.
        final int count = sqLiteDatabase.delete("repository", "repositoryId=?", new String[]{String.valueOf(repositoryId)});
        // Turns the deleted row count into true for one or more rows and false for zero.
        return count > 0;
    }

    /**
     * Reports true only when two or more rows are WEBDAV or SHAREPOINT_ON_PREMISE, counted
     * together: one WEBDAV plus one SHAREPOINT_ON_PREMISE gives 2 and true, a single WEBDAV gives
     * 1 and false.
     */
    public boolean hasCollatedRepositories() {
        final String[] projections = {"repositoryType"};

        final String selection = "repositoryType IN (?,?)";
        final String[] selectionArgs = {String.valueOf(RepositoryType.WEBDAV.serviceDelegate.serviceCode),
                String.valueOf(RepositoryType.SHAREPOINT_ON_PREMISE.serviceDelegate.serviceCode)};

        final SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        final Cursor cursor = sqLiteDatabase.query("repository", projections, selection, selectionArgs, null, null, null);
        // A null cursor counts as no match.
        final boolean hasCollated = cursor != null && (cursor.getCount() > 1);
        if (cursor != null) {
            cursor.close();
        }
        return hasCollated;
    }

    /**
     * True when at least one SHAREPOINT_ON_PREMISE row exists; one row is enough, unlike the
     * two-row threshold of hasCollatedRepositories.
     */
    public boolean hasSharePointRepositories() {
        final String[] projections = {"repositoryType"};

        final String selection = "repositoryType IN (?)";
        final String[] selectionArgs = {String.valueOf(RepositoryType.SHAREPOINT_ON_PREMISE.serviceDelegate.serviceCode)};

        final SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        final Cursor cursor = sqLiteDatabase.query("repository", projections, selection, selectionArgs, null, null, null);
        final boolean hasSharePoint = cursor != null && (cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        return hasSharePoint;
    }

    /**
     * fetch all the repositories from database
     *
     * @return
     */
    public List<Repository> fetchRepositories() {
        // Returns each row in table order with its mandatory file and folder mappings attached; an
        // SQLiteException is logged and whatever was read so far is returned.
        final List<Repository> repositoryList = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("repository", null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    final Repository repository = readRepository(cursor);

                    // Mandatory files are found by joining the file mapping to its file and folder
                    // repository and filtering on this repository's id; the selected columns are
                    // the ones readMandatoryMappings reads by name.
                    final String queryFile = "SELECT MF.filePath, MF.fileFrom, MF.mandatoryFilePriority " +
                            "FROM File F " +
                            "INNER JOIN mandatoryFileMapping MF on F." +
                            "FileId = MF.FileId " +
                            "INNER JOIN FolderRepository FR ON FR.FolderRepositoryId = F.FolderRepositoryId " +
                            "WHERE FR.RepositoryId =?";

                    final String[] fileArgs = {repository.getRepositoryId()};
                    // Two extra queries run for each repository row, so the cost grows with the
                    // number of repositories.
                    final Cursor fileCursor = db.rawQuery(queryFile, fileArgs);

                    final String queryFolder = "SELECT MF.folderPath, MF.mandatoryFolderPriority " +
                            "FROM Folder F " +
                            "INNER JOIN mandatoryFolderMapping MF ON MF.FolderRepositoryId = F.FolderId " +
                            "INNER JOIN FolderRepository FR ON FR.FolderRepositoryId = F.FolderId " +
                            " WHERE FR.RepositoryId =?";

                    final String[] folderArgs = {repository.getRepositoryId()};

                    final Cursor folderCursor = db.rawQuery(queryFolder, folderArgs);

                    // Both mapping cursors are closed in finally even when reading them throws;
                    // the outer cursor is closed by the outer finally.
                    try {
                        repository.setMandatoryFileList(readMandatoryMappings(fileCursor, folderCursor));
                    } finally {
                        fileCursor.close();
                        folderCursor.close();
                    }

                    repositoryList.add(repository);

                } while (cursor.moveToNext());
            }

        } catch (final SQLiteException e) {
            Logger.logError("[RepositoryDao][fetchRepositories] : SQLiteException: ", e, true);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return repositoryList;
    }

    /**
     * fetch all the repositories from database, with WebDAV and SharePoint on premise repositories
     * collated into one entry when more than one of them exists
     *
     * @return
     */
    public List<Repository> fetchAllRepositories() {
        // Builds the list with folding: when two or more collatable rows exist, a COLLATED_DATA
        // placeholder comes first and those rows are held apart instead of being listed.
        final List<Repository> repositoryList = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final List<Repository> collatedRepoList = new ArrayList<>();
        Cursor cursor = null;


        try {
            // Runs before the main query, so the placeholder, if any, sits at index 0 and the rows
            // follow in ascending type code order.
            final boolean hasCollated = addCollatedRepoIfPresent(db, repositoryList);
            cursor = db.query("repository", null, null, null, null, null, "repositoryType ASC");

            if (cursor.moveToFirst()) {
                do {
                    final Repository repository = readRepository(cursor);

                    // Only with a placeholder are these rows moved to collatedRepoList; otherwise
                    // a lone one is listed like any other row.
                    if (hasCollated && (repository.getType() == RepositoryType.WEBDAV ||
                            repository.getType() == RepositoryType.SHAREPOINT_ON_PREMISE)) {

                        collatedRepoList.add(repository);

                    } else {

                        repositoryList.add(repository);
                    }
                } while (cursor.moveToNext());
            }

        } catch (final SQLiteException e) {
            Logger.logError("[RepositoryDao][fetchRepositories] : SQLiteException: ", e, true);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        // A non-empty collatedRepoList implies hasCollated was true, so index 0 is the placeholder
        // that resolveCollatedRepository updates.
        if(!collatedRepoList.isEmpty()) {
            return resolveCollatedRepository(repositoryList,collatedRepoList);
        } else {
            return repositoryList;
        }


    }

    /**
     * Sets the token of the entry at index 0, where both callers put the COLLATED_DATA
     * placeholder: success when every member has a non-empty token, empty otherwise. Example:
     * WEBDAV token t1 and SHAREPOINT_ON_PREMISE token empty give the placeholder an empty token.
     * The list is changed in place and returned.
     */
    private List<Repository> resolveCollatedRepository(List<Repository> repositoryList, List<Repository> collatedRepoList) {

        final Repository repository = repositoryList.get(0);
        Repository updatedRepo = withAccessToken(repository,"success");

        for(final Repository coll : collatedRepoList) {

            // Only WEBDAV and SHAREPOINT_ON_PREMISE members are checked; the first with a null or
            // empty token decides and ends the loop.
            if ((coll.getType() == RepositoryType.WEBDAV && TextUtils.isEmpty(coll.getAuthorisationToken())) ||
                    (coll.getType() == RepositoryType.SHAREPOINT_ON_PREMISE && TextUtils.isEmpty(coll.getAuthorisationToken()))) {

                updatedRepo = withAccessToken(repository,"");
                break;
            }

        }

        // Stores the same object back, since withAccessToken returns its argument.
        repositoryList.set(0,updatedRepo);
        return repositoryList;
    }

    /**
     * Changes the given object in place and returns it for chaining.
     */
    private Repository withAccessToken(Repository repository, String token) {

        repository.setAuthorisationToken(token);
        return repository;
    }

    /**
     * Counts rows whose type code is 1 or 2 and, when there are two or more, appends a new
     * COLLATED_DATA Repository to the given list and returns true. Example: rows of codes 1, 2 and
     * 5 give a count of 2, so the placeholder is added.
     */
    private boolean addCollatedRepoIfPresent(final SQLiteDatabase db, final List<Repository> repositoryList) {

        final String[] projections = {"repositoryType"};

        final String selection = "repositoryType IN (?,?)";
        final String[] selectionArgs = {"1", "2"};

        Cursor cursor = null;

        cursor = db.query("repository", projections, selection, selectionArgs, null, null, null);
        // A null cursor or a count of zero or one both mean no placeholder.
        final boolean tooFew = cursor == null || (cursor.getCount() <= 1);
        if (cursor != null) {
            cursor.close();
        }

        if (tooFew) {
            Logger.info("Collated Repo Doesn't Exist");
            return false;
        } else {
            final Repository collatedRepo = new Repository();
            collatedRepo.setType(RepositoryType.COLLATED_DATA);
            repositoryList.add(collatedRepo);
            Logger.info("Collated Repo Exist");
            return true;
        }

    }

    /**
     * Fetch the repository by repository id
     *
     * @param repositoryId
     * @return matching Repository returns null if no match for supplied runtime input id
     */
    public Repository fetchRepository(final String repositoryId) {
        // Returns null when no row has this id or when an SQLiteException is logged.
        Repository repo = null;

        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {
            // The eighth argument is the row limit; null means no limit.
            cursor = db.query("repository", null, "repositoryId =?", new String[]{repositoryId}, null, null, null, null);
            if (cursor.moveToFirst()) {
                repo = readRepository(cursor);
            }

        } catch (final SQLiteException e) {
            Logger.logError("[RepositoryDao][fetchRepository] : SQLiteException: ", e, true);
            return null;
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return repo;

    }


    /**
     * fetch collated repository from database
     *
     * @return
     */
    public Repository fetchCollatedRepository() {
        // Returns only the COLLATED_DATA placeholder with its resolved token, or null when fewer
        // than two collatable rows exist.
        final List<Repository> repositoryList = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        final List<Repository> collatedRepoList = new ArrayList<>();

        try {
            final boolean hasCollated = addCollatedRepoIfPresent(db, repositoryList);
            cursor = db.query("repository", null, null, null, null, null, "repositoryType ASC");

            if (cursor.moveToFirst()) {
                do {
                    final Repository repository = readRepository(cursor);

                    // Rows of other types are skipped. Without a placeholder these rows go into
                    // repositoryList, so collatedRepoList stays empty and the result is null.
                    if ((repository.getType() == RepositoryType.WEBDAV) ||
                            (repository.getType() == RepositoryType.SHAREPOINT_ON_PREMISE)) {
                        if (hasCollated) {
                            collatedRepoList.add(repository);
                        } else {
                            repositoryList.add(repository);
                        }
                    }


                } while (cursor.moveToNext());
            }

        } catch (final SQLiteException e) {
            Logger.logError("[RepositoryDao][fetchRepositories] : SQLiteException: ", e, true);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        // Both lists must be non-empty: the placeholder in repositoryList and at least one member
        // in collatedRepoList.
        if(!collatedRepoList.isEmpty() && !repositoryList.isEmpty()) {
            return resolveCollatedRepository(repositoryList,collatedRepoList).get(0);
        } else {
            return null;
        }
    }


    /**
     * Fetch collated repositories including webdav and sharepoint
     *
     * @return List<Repository>
     */
    public List<Repository> fetchCollatedRepositoryList() {

        // Selects rows by the literal type codes 1 and 2 without the two-row threshold, so a
        // single matching row still gives a one-element list.
        final String query = "select * from repository where repositoryType = 1 or repositoryType = 2 ";

        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(query, null);

        final List<Repository> repositories = new ArrayList<>();

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final Repository repository = readRepository(cursor);

            repositories.add(repository);
            cursor.moveToNext();
        }

        cursor.close();
        return repositories;
    }


    /**
     * <p>List of all repository in database for filter</p>
     *
     * @param context
     * @return
     */
    public List<ListItem> getFilterItems(final Context context) {
        // The list starts with an All entry of type NOT_RECOGNIZED at index 0; all other entries
        // come only from rows whose isFilePushEnabled is 1.
        final List<ListItem> repositories = new ArrayList<>();

        final ListItem listItem = new ListItem();
        listItem.setSourceType(RepositoryType.NOT_RECOGNIZED);
        listItem.setName(context.getString(R.string.all));
        listItem.setItemType(ListItem.ItemType.FILTER);
        repositories.add(listItem);

        // The query rewrites rows of type code 1 or 2: their id becomes the text collated, and
        // their type becomes 9 when more than one such row exists in the whole table, ignoring
        // isFilePushEnabled, and stays as stored otherwise. Example: two rows of code 1 and one of
        // code 2 give three rows of type 9 and id collated; DISTINCT does not merge them when
        // their other columns differ.
        final String query = "select distinct (case when (r.repositoryType = 1 or r.repositoryType = 2) " +
                "then 'collated' else repositoryId end) as repositoryId, " +
                "(case when ((select count(r1.repositoryType) from repository as r1 where (r1.repositoryType = 1 or r1.repositoryType = 2) " +
                "and (r.repositoryType = 1 or r.repositoryType = 2)) > 1) then  9" +
                "  else r.repositoryType end) as repositoryType, "
                + "repositoryUrl, "
                + "repositoryDomain, "
                + "authenticationMode, "
                + "username, "
                + "password, "
                + "filter, "
                + "target, "
                + "path, "
                + "proxyEnabled, "
                + "proxyUrl, "
                + "allowCellularDownload, "
                + "allowRoamingDownload, "
                + "allowEdit, "
                + "allowShare, "
                + "allowCopyPaste, "
                + "allowPrint, "
                + "excludeFromDLP, "
                + "enableDataLeakagePrevention, "
                + "isFilePushEnabled, "
                + "repositoryAuthorisationToken, "
                + "allowFileUpload"
                + " from repository as r "
                + "where isFilePushEnabled = 1 "
                + "order by repositoryType asc";

        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();
        boolean collatedAdded = false;
        while (!cursor.isAfterLast()) {
            // readRepository runs on this narrower select list, so every column it reads unguarded
            // must appear here; the export flag column is absent and readPermissions falls back to
            // 0 for it.
            final Repository repository = readRepository(cursor);

            final ListItem filterItem = new ListItem();
            filterItem.setSourceType(repository.getType());
            filterItem.setItemType(ListItem.ItemType.FILTER);
            filterItem.setRepository(repository);

            // Only the first COLLATED_DATA row becomes an entry, inserted at index 1 right after
            // All; later ones are dropped through collatedAdded. Other rows are appended in query
            // order with a title resolved from their filter.
            if (filterItem.getSourceType() == RepositoryType.COLLATED_DATA) {
                if (!collatedAdded) {
                    // The title comes from the service delegate of the collated type, not from any
                    // one member.
                    filterItem.setName(repository.getServiceDelegate().getRepoTitle(context));
                    repositories.add(1, filterItem);
                    collatedAdded = true;
                }

            } else {
                filterItem.setName(repository.getServiceDelegate().resolveRepoTitle(context, repository.getFilterFromFolder()));
                repositories.add(filterItem);
            }
            cursor.moveToNext();
        }

        cursor.close();

        return repositories;
    }

    /**
     * Retrieves details for a particular repository
     *
     * @param repositoryId
     * @return
     */
    public Repository getRepository(final String repositoryId) {
        // Looks in the cache first and falls back to the database only when no cached entry has
        // this id; the fallback can return null.
        final List<Repository> repositories = appSettings.getRepositories();
        if (repositories != null && !repositories.isEmpty()) {
            for (final Repository repository : repositories) {
                // Each cached entry must have a non-null id, since equals is called on it.
                if (repository.getRepositoryId().equals(repositoryId)) {
                    return repository;
                }
            }
        }
        return fetchRepository(repositoryId);
    }

    /**
     * check whether the repository exists in database
     *
     * @param repository
     * @return {@code true} if the repository exists in database
     */
    public synchronized boolean repositoryExists(final Repository repository) {
        // True only when the query ran and found one or more rows; an SQLiteException is logged
        // and gives false.
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query("repository", null, "repositoryId =?", new String[]{repository.getRepositoryId()}, null, null, null);
            return cursor != null && cursor.getCount() > 0;

        } catch (final SQLiteException e) {
            Logger.logError("[RepositoryDBUtil][ifRepoExists] : SQLiteException: ", e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * add the My Files repository metadata to the database if not present, else update its token and permissions
     *
     * @param repositoryId
     * @param appStoredPreferences
     */
    public void addRepositoryIfAbsent(final String repositoryId, final AppStoredPreferences appStoredPreferences) {

        // With null preferences nothing is written and the cache is not touched.
        if (appStoredPreferences != null) {
            final SQLiteDatabase writableDatabase = getWritableDatabase();
            final SQLiteDatabase readableDatabase = getReadableDatabase();
            // Existence is checked on the readable handle before writing on the writable one; the
            // check and the write are not in one transaction.
            final Cursor cursor = readableDatabase.query("repository", null, "repositoryId =?", new String[]{repositoryId}, null, null, null);
            final boolean exists = cursor.moveToFirst();
            cursor.close();
            if (!exists) {
                // A new My Files row gets fixed defaults: token success, filter *.* and target /,
                // no proxy, login option NONE, push off, downloads, edit and upload allowed, DLP
                // on, and share, copy and print taken from the preferences.
                final ContentValues values = new ContentValues();
                values.put("repositoryType", RepositoryType.MY_FILES.serviceDelegate.serviceCode);
                values.put("repositoryAuthorisationToken", "success");
                values.put("repositoryId", repositoryId);
                values.put("repositoryUrl", "");
                values.put("repositoryDomain", "");
                values.put("username", "");
                values.put("password", "");
                values.put("filter", "*.*");
                values.put("target", "/");
                values.put("path", "");
                values.put("proxyEnabled", false);
                values.put("proxyUrl", "");
                values.put("authenticationMode", LoginOption.NONE.toInt());
                values.put("isFilePushEnabled", false);
                values.put("allowCellularDownload", true);
                values.put("allowRoamingDownload", true);
                values.put("allowEdit", true);
                values.put("allowShare", appStoredPreferences.isEnableFileShare());
                values.put("allowCopyPaste", appStoredPreferences.isEnableCopy());
                values.put("allowPrint", appStoredPreferences.isEnableFilePrint());
                values.put("allowFileUpload", true);
                values.put("excludeFromDLP", "");
                values.put("enableDataLeakagePrevention", true);
                writableDatabase.insert("repository", null, values);
            } else {
                // An existing row keeps its other columns; only the token is set back to success
                // and the three sharing flags follow the current preferences.
                final ContentValues values = new ContentValues();
                values.put("repositoryAuthorisationToken", "success");
                values.put("allowShare", appStoredPreferences.isEnableFileShare());
                values.put("allowCopyPaste", appStoredPreferences.isEnableCopy());
                values.put("allowPrint", appStoredPreferences.isEnableFilePrint());
                writableDatabase.update("repository", values, "repositoryId = ?", new String[]{repositoryId});
            }
            // Called in both branches so the cache holds the My Files entry; it reads the row just
            // written.
            updateMyFilesRepository(repositoryId, true);
        }
    }

    public void insertRepositories(final List<Repository> repositories) throws InterruptedException, DbOperationException {
        // Each repository becomes one inserted row, all in one transaction.
        executeBatch(WriteOperation.INSERT, repositories);
    }

    /**
     * Reset all the access tokens
     */
    public void resetAccessTokens() {
        // Unlike resetAccessTokensIfUnauthorised, every cached repository is cleared, locked
        // username or not; failures are logged per repository.
        final List<Repository> repositoryList = appSettings.getRepositories();
        if (repositoryList != null) {
            for (final Repository repository : repositoryList) {
                try {
                    updateRepositoryAccessToken(repository, "", "");
                    repository.setAuthorisationToken("");

                } catch (final Exception e) {
                    Logger.info("Exception in [resetAccessTokenForAllRepository][RepositoryDao] " + e);
                }
            }
        }
    }

    /**
     * Replace the repository in cache
     *
     * @param newRepository
     */
    private void replaceInCache(final Repository newRepository, final String authToken) {

        // Finds the cached entry with the same id and replaces it. With an empty token the row is
        // re-read so the cache gets the stored columns; if that read gives null, or the token is
        // not empty, the cached object is reused. Token and username are copied from newRepository
        // either way, and no match leaves the cache unchanged.
        final List<Repository> repositories = appSettings.getRepositories();
        for (int i = 0; i < repositories.size(); ++i) {
            final Repository savedRepository = repositories.get(i);
            if (savedRepository.getRepositoryId().equals(newRepository.getRepositoryId())) {
                Repository repository = null;
                if ("".equals(authToken)) {
                    repository = fetchRepository(newRepository.getRepositoryId());
                }
                if (repository == null) {
                    repository = savedRepository;
                }
                repository.setAuthorisationToken(newRepository.getAuthorisationToken());
                repository.setUsername(newRepository.getUsername());
                repositories.set(i, repository);
                break;
            }
        }
    }

    /**
     * True only when the repository's username is locked and a non-empty userName was given, so
     * null or empty names never overwrite.
     */
    private boolean shouldUpdateUsername(final Repository repository, final String userName) {
        return UrlUtils.isUsernameLocked(repository) && (!TextUtils.isEmpty(userName));
    }

    /**
     * Delegates to checkInterrupted on the shared TaskUtils instance; callers place it after each
     * write so an interrupt stops any further writes.
     */
    private void awaitWriteSlot() throws InterruptedException {
        writeLock.checkInterrupted();
    }

    /**
     * Read repository metadata from db and map it to {@link Repository} object
     *
     * @param cursor
     * @return
     */
    private Repository readRepository(final Cursor cursor) {
        // Columns are found by name, so the cursor must include each one read here; getColumnIndex
        // gives -1 for a missing column.
        final String repositoryId = cursor.getString(cursor.getColumnIndex("repositoryId"));
        final RepositoryType type = ServiceDelegate.fromCode(cursor.getInt(cursor.getColumnIndex("repositoryType")));
        final String url = cursor.getString(cursor.getColumnIndex("repositoryUrl"));
        final String domain = cursor.getString(cursor.getColumnIndex("repositoryDomain"));
        final String username = cursor.getString(cursor.getColumnIndex("username"));
        final String password = cursor.getString(cursor.getColumnIndex("password"));

        final String sourcefilter = cursor.getString(cursor.getColumnIndex("filter"));
        final String targetfilter = cursor.getString(cursor.getColumnIndex("target"));
        final String filterPath = cursor.getString(cursor.getColumnIndex("path"));

        final int isProxyEnabled = cursor.getInt(cursor.getColumnIndex("proxyEnabled"));
        final String proxyUrl = cursor.getString(cursor.getColumnIndex("proxyUrl"));

        String rtoken = "";
        // CONTENT_LIBRARY rows ignore the stored token column and always get the fixed text
        // Content Library as token.
        if (type != RepositoryType.CONTENT_LIBRARY) {
            rtoken = cursor.getString(cursor.getColumnIndex("repositoryAuthorisationToken"));
        } else {
            rtoken = "Content Library";
        }
        final LoginOption mode = LoginOption.fromInt(cursor.getInt(cursor.getColumnIndex("authenticationMode")));

        final boolean isProxy = isProxyEnabled != 0;

        String url_ = url;

        // For ONE_DRIVE and ONE_DRIVE_PERSONAL every occurrence of the id is removed from the
        // stored URL. Example: id abc and URL base/abc give base/.
        if (type == RepositoryType.ONE_DRIVE || type == RepositoryType.ONE_DRIVE_PERSONAL) {
            if (url.contains(repositoryId)) {
                url_ = url.replace(repositoryId, "");
            }
        }

        final Repository repository = new Repository(repositoryId, type, url_);
        repository.setDomain(domain);
        repository.setUsername(username);
        // The password column is carried in the repository's name field; toContentValues writes
        // getName back to the password column, so the pair round-trips.
        repository.setName(password);

        final FileFilter fileFilter = new FileFilter();
        fileFilter.setSource(sourcefilter);
        fileFilter.setTarget(targetfilter);
        fileFilter.setFilterPath(filterPath);
        repository.setFilterFromFolder(fileFilter);

        repository.setProxyEnabled(isProxy);
        repository.setProxyUrl(proxyUrl);
        repository.setLoginOption(mode);

        repository.setRestrictions(readPermissions(cursor));
        repository.setAuthorisationToken(rtoken);

        // isFilePushEnabled becomes the repository's offline flag; any non-zero value is true.
        repository.setOffline(cursor.getInt(cursor.getColumnIndex("isFilePushEnabled")) != 0);

        // One more database lookup per row through the injected MandatoryItemsDao.
        repository.setSecurityPolicy(mandatoryItemsDao.getSecurityPolicy(repository.getRepositoryId()));

        return repository;
    }

    /**
     * Map repository persistence attributes related to {@link Restrictions}
     *
     * @param cursor
     * @return
     */
    private Restrictions readPermissions(final Cursor cursor) {
        // Each flag is stored as an integer, and any non-zero value means allowed.
        final int cellular = cursor.getInt(cursor.getColumnIndex("allowCellularDownload"));
        final int roaming = cursor.getInt(cursor.getColumnIndex("allowRoamingDownload"));
        final int allowEdit = cursor.getInt(cursor.getColumnIndex("allowEdit"));
        final int allowShare = cursor.getInt(cursor.getColumnIndex("allowShare"));
        final int allowPrint = cursor.getInt(cursor.getColumnIndex("allowPrint"));
        // allowFileUpload and the export flag column may be absent from the cursor, as in
        // getFilterItems; getColumnIndex then gives -1 and the value defaults to 0, meaning not
        // allowed.
        final int allowFileUpload = cursor.getColumnIndex("allowFileUpload") != -1 ?
                cursor.getInt(cursor.getColumnIndex("allowFileUpload")) : 0;

        final int allowCopyPaste = cursor.getInt(cursor.getColumnIndex("allowCopyPaste"));
        final int dlpEnabled = cursor.getInt(cursor.getColumnIndex("enableDataLeakagePrevention"));
        final String dlpFilters = cursor.getString(cursor.getColumnIndex("excludeFromDLP"));
        final int allowExport = cursor.getColumnIndex("openHyperlinkInSOTISurf") != -1 ?
                cursor.getInt(cursor.getColumnIndex("openHyperlinkInSOTISurf")) : 0;

        final Restrictions restrictions = new Restrictions();
        restrictions.setAllowCellularDownload(cellular != 0);
        restrictions.setAllowRoamingDownload(roaming != 0);
        restrictions.setAllowEdit(allowEdit != 0);
        restrictions.setAllowShare(allowShare != 0);
        restrictions.setAllowCopyPaste(allowCopyPaste != 0);
        restrictions.setAllowPrint(allowPrint != 0);
        restrictions.setAllowFileUpload(allowFileUpload != 0);
        restrictions.setDlpExcludeFilters(dlpFilters);
        restrictions.setDlpEnabled(dlpEnabled != 0);
        restrictions.setAllowExport(allowExport != 0);

        return restrictions;
    }

    /**
     * Read the mandatory file and folder mappings from the given cursors.
     *
     * @param fileCursor   Cursor for the mapping query
     * @param folderCursor Cursor for the folder mapping query
     * @return list of mapped files
     */
    private List<MandatoryFile> readMandatoryMappings(final Cursor fileCursor, final Cursor folderCursor) {

        // File mappings come first, then folder mappings marked as collections; either cursor may
        // be empty, and neither is closed here.
        List<MandatoryFile> mandatoryFiles = new ArrayList<>();

        if (fileCursor.moveToFirst()) {
            do {
                String path = fileCursor.getString(fileCursor.getColumnIndex("filePath"));
                int priority = fileCursor.getInt(fileCursor.getColumnIndex("mandatoryFilePriority"));
                int fileFrom = fileCursor.getInt(fileCursor.getColumnIndex("fileFrom"));

                MandatoryFile mandatoryFile = new MandatoryFile(path, priority);
                // The fileFrom column is stored as the file's revision.
                mandatoryFile.setRevision(fileFrom);

                mandatoryFiles.add(mandatoryFile);

            } while (fileCursor.moveToNext());
        }

        if (folderCursor.moveToFirst()) {
            do {
                String path = folderCursor.getString(folderCursor.getColumnIndex("folderPath"));
                int priority = folderCursor.getInt(folderCursor.getColumnIndex("mandatoryFolderPriority"));

                MandatoryFile mandatoryFile = new MandatoryFile(path, priority);
                mandatoryFile.setCollection(true);

                mandatoryFiles.add(mandatoryFile);
            } while (folderCursor.moveToNext());
        }

        return mandatoryFiles;
    }

    /**
     * Map {@link Repository} to {@link ContentValues}
     *
     * @param repository
     * @return
     */
    private ContentValues toContentValues(final Repository repository, final WriteOperation op) {
        // The token column is not part of the map, so batch updates keep the stored token and only
        // updateRepositoryAccessToken or addRepositoryIfAbsent change it.
        final ContentValues values = new ContentValues();
        values.put("repositoryType", repository.getServiceDelegate().serviceCode);
        values.put("repositoryId", repository.getRepositoryId());
        values.put("repositoryUrl", repository.getUrl());
        values.put("repositoryDomain", repository.getDomain());
        // On UPDATE a locked username is left out, so the stored username set through
        // updateRepositoryAccessToken is not overwritten. Example: a locked username on UPDATE
        // gives a map without username; the same repository on INSERT includes it.
        if (op == WriteOperation.INSERT || !UrlUtils.isUsernameLocked(repository)) {
            values.put("username", repository.getUsername());
        }
        values.put("password", repository.getName());
        // getFilterFromFolder and getRestrictions must be non-null, as their getters are called
        // without checks.
        values.put("filter", repository.getFilterFromFolder().getSource());
        values.put("target", repository.getFilterFromFolder().getTarget());
        values.put("path", repository.getFilterFromFolder().getFilterPath());
        values.put("proxyEnabled", repository.isProxyEnabled());
        values.put("proxyUrl", repository.getProxyUrl());
        values.put("authenticationMode", repository.getLoginOption().toInt());
        values.put("isFilePushEnabled", repository.isOffline());

        final Restrictions restrictions = repository.getRestrictions();
        values.put("allowCellularDownload", restrictions.isAllowCellularDownload());
        values.put("allowRoamingDownload", restrictions.isAllowRoamingDownload());
        values.put("allowEdit", restrictions.isAllowEdit());
        values.put("allowShare", restrictions.isAllowShare());
        values.put("allowCopyPaste", restrictions.isAllowCopyPaste());
        values.put("allowPrint", restrictions.isAllowPrint());
        values.put("allowFileUpload", restrictions.isAllowFileUpload());
        values.put("openHyperlinkInSOTISurf", restrictions.isAllowExport());
        values.put("excludeFromDLP", restrictions.getDlpExcludeFilters());
        values.put("enableDataLeakagePrevention", restrictions.isDlpEnabled());

        return values;
    }

    /**
     * Runs every row of the list in one transaction, with awaitWriteSlot after each single-row
     * write. setTransactionSuccessful is reached only when all rows pass, so an SQLite error or an
     * InterruptedException rolls the whole batch back in endTransaction. Example: an interrupt
     * after the second of five inserts leaves none stored.
     */
    private void executeBatch(final WriteOperation op, final List<Repository> repositories) throws InterruptedException, DbOperationException {
        final SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // Update and delete on an unknown id change nothing without error, and insert signals
            // its own failures by returning -1 rather than throwing.
            switch (op) {
                case INSERT:
                    for (final Repository repository : repositories) {
                        database.insert("repository", null, toContentValues(repository, op));
                        awaitWriteSlot();
                    }
                    break;
                case UPDATE:
                    for (final Repository repository : repositories) {
                        database.update("repository", toContentValues(repository, op), "repositoryId = ?", new String[]{String.valueOf(repository.getRepositoryId())});
                        awaitWriteSlot();
                    }
                    break;
                case DELETE:
                    for (final Repository repository : repositories) {
                        database.delete("repository", "repositoryId=?", new String[]{String.valueOf(repository.getRepositoryId())});
                        awaitWriteSlot();
                    }
                    break;
                default:
                    break;
            }

            database.setTransactionSuccessful();

        } catch (final SQLiteConstraintException e) {
            Logger.error("[RepositoryDao][updateRepositories] exception observed", e);
            throw new DbOperationException(2, e.getMessage());
        } catch (final SQLiteException e) {
            Logger.error("[RepositoryDao][updateRepositories] exception observed", e);
            throw new DbOperationException(1, e.getMessage());
        } finally {
            database.endTransaction();
        }
    }
}
