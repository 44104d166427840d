/*
 * The agent stand-in's log provider (see AgentStandIn): takes the log messages the app inserts at
 * McLogManager.LOG_URI (content://net.quaritor.mobicontrol.contentvault.logs/log) and keeps them
 * as received. Write-only; it serves no queries.
 */
package stubs.agent;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class AgentLogProvider extends ContentProvider {

    public static final String AUTHORITY = "net.quaritor.mobicontrol.contentvault.logs";

    private final List<ContentValues> logs = new ArrayList<>();

    /** Registers the provider on the Robolectric device. */
    public static AgentLogProvider install() {
        return Robolectric.setupContentProvider(AgentLogProvider.class, AUTHORITY);
    }

    /** The log messages received so far (the MESSAGE values), in order. */
    public synchronized List<String> getMessages() {
        List<String> messages = new ArrayList<>();
        for (ContentValues values : logs) {
            messages.add(values.getAsString("MESSAGE"));
        }
        return messages;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        logs.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, logs.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
