/*
 * The agent stand-in's content provider (see AgentStandIn): answers the app's queries on
 * ContentLibraryConstants.CONFIGURATION_URI_PREFIX. The configuration path gives one row with the
 * configuration XML; the device info and support info paths give device_info_key /
 * device_info_value rows. Read-only; a path it does not know gives no cursor.
 */
package stubs.agent;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;

public class AgentConfigurationProvider extends AgentProvider {

    private volatile AgentStandIn agent;

    void setAgent(AgentStandIn agent) {
        this.agent = agent;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getLastPathSegment();
        if (agent == null || path == null) {
            return null;
        }
        switch (path) {
            case ContentLibraryConstants.CONFIGURATION_PATH: {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContentLibraryConstants.CONFIGURATION_COLUMN});
                cursor.addRow(new Object[]{agent.getConfigurationXml()});
                return cursor;
            }
            case ContentLibraryConstants.DEVICE_INFO_PATH:
                return keyValueCursor(agent.getDeviceFacts());
            case ContentLibraryConstants.SUPPORT_INFO_PATH:
                return keyValueCursor(agent.getSupportFacts());
            default:
                return null;
        }
    }

    private static Cursor keyValueCursor(Map<String, String> facts) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"device_info_key", "device_info_value"});
        for (Map.Entry<String, String> fact : facts.entrySet()) {
            cursor.addRow(new Object[]{fact.getKey(), fact.getValue()});
        }
        return cursor;
    }
}
