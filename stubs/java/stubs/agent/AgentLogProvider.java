/*
 * The agent stand-in's log provider (see AgentStandIn): takes the log messages the app inserts at
 * McLogManager.LOG_URI (content://net.quaritor.mobicontrol.contentvault.logs/log) and keeps them
 * as received. Write-only; it serves no queries.
 */
package stubs.agent;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class AgentLogProvider extends AgentProvider {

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
    public synchronized Uri insert(Uri uri, ContentValues values) {
        logs.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, logs.size());
    }
}
