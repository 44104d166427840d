package net.quaritor.securecontentlibrary.repository.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import contextinfo.RequestContext;

/**
 * Stores the request digest details such as timeout value, request digest value and repository id.
 */
public class RequestDigestDao extends BaseDao {

    /**
     * Resolves column names to indexes when a stored digest row is read back.
     */
    private final CursorColumnResolver columnResolver;

    /**
     * Constructor
     *
     * @param dbHelper       DatabaseHelper object
     * @param columnResolver CursorColumnResolver object
     */
    @Inject
    public RequestDigestDao(DatabaseHelper dbHelper, CursorColumnResolver columnResolver) {
        super(dbHelper);
        this.columnResolver = columnResolver;
    }

    /**
     * Generate ContentValues from RequestContext for updating Database
     *
     * @param requestContext RequestContext
     * @param repository     Repository
     * @return ContentValues containing the details to be stored in the local database
     */
    private ContentValues buildValues(RequestContext requestContext, Repository repository) {
        ContentValues values = new ContentValues();
        values.put("repositoryId", repository.getRepositoryId());
        values.put("timeOutValue", 1);
        values.put("requestDigestValue", requestContext.getContextInfo().getFormDigest().getDigestValue());
        // Stored as epoch milliseconds.
        values.put("requestDigestInsertedDate", System.currentTimeMillis());
        return values;
    }

    /**
     * Read digest properties from the current cursor row
     *
     * @param cursor Cursor containing the database entry
     * @return DigestProperties object containing the request digest details
     */
    private DigestProperties readRequestDigest(Cursor cursor) {

        DigestProperties digestProperties = new DigestProperties();

        digestProperties.setTimeOutSeconds(cursor.getInt(columnResolver.getColumnIndex(cursor, "timeOutValue")));
        digestProperties.setRequestDigestValue(cursor.getString(columnResolver.getColumnIndex(cursor, "requestDigestValue")));
        digestProperties.setDigestInsertedTime(cursor.getLong(columnResolver.getColumnIndex(cursor, "requestDigestInsertedDate")));

        return digestProperties;
    }

    /**
     * Build Query for insert request digest
     *
     * @param requestContext RequestContext containing the details to be inserted
     * @param repository     Repository object
     * @return Database Query to insert request digest for the specified repository
     */
    private String buildInsertSql(RequestContext requestContext, Repository repository) {
        // The repository id and digest value are spliced into the SQL text, so sqlEscapeString
        // quotes and escapes them; for example, id abc becomes 'abc'. The timeout and the current
        // time are numbers and go in unquoted.
        String insertQuery = new StringBuffer().append(DatabaseUtils.sqlEscapeString(String.valueOf(repository.getRepositoryId())))
            .append(",").append(requestContext.getContextInfo().getFormDigest().getTimeoutSeconds()).append(",")
            .append(DatabaseUtils.sqlEscapeString(String.valueOf(requestContext.getContextInfo().getFormDigest().getDigestValue()))).append(",").append(System.currentTimeMillis()).toString();

        // "insert or replace" replaces the existing row on a uniqueness conflict instead of
        // failing, so saving again for the same key overwrites the earlier digest.
        return "insert or replace into requestDigest (repositoryId, timeoutValue, requestDigestValue, requestDigestInsertedDate ) values ("
            + insertQuery + ")";

    }

    /**
     * Retrieves Request Digest of a repository
     *
     * @param repository Repository object
     * @return Request Digest of the given repository, if it exists, null otherwise
     */
    public DigestProperties getRequestDigest(Repository repository) {
        // The repository id is passed as a bound argument, so it needs no escaping here.
        Cursor cursor = getReadableDatabase()
            .query("requestDigest", null, "repositoryId =?", new String[]{repository.getRepositoryId()}, null, null, null);

        // Only the first matching row is read. No match returns null.
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return readRequestDigest(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores request digest details of a repository such as timeout value, request digest value and repository id.
     *
     * @param requestContext RequestContext containing the details to be saved
     * @param repository     Repository object
     */
    public void insertRequestDigest(RequestContext requestContext, Repository repository) {
        // A null context writes nothing and raises no error.
        if (null != requestContext) {
            final String insertRequestDigestSql = buildInsertSql(requestContext, repository);
            final SQLiteDatabase database = getWritableDatabase();
            // Constraint and other SQLite errors are logged and swallowed. The transaction is then
            // never marked successful, so endTransaction rolls the statement back.
            try {
                database.beginTransaction();
                database.execSQL(insertRequestDigestSql);
                database.setTransactionSuccessful();
            } catch (SQLiteConstraintException e) {
                Logger.error("[RequestDigestDao][insertRequestDigest] : SQLiteConstraintException: ", e, true);
            } catch (SQLiteException e) {
                Logger.error("[RequestDigestDao][insertRequestDigest] : SQLiteException: ", e, true);
            } finally {
                // Runs on every path, so the transaction is always closed, even when execSQL
                // throws.
                database.endTransaction();
            }
        }
    }
}
