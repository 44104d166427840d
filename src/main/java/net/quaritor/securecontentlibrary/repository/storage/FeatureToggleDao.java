package net.quaritor.securecontentlibrary.repository.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import java.util.HashMap;

import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Reads the feature flags of the featureToggle table, one row per feature name.
 */
public class FeatureToggleDao extends BaseDao {

    @Inject
    public FeatureToggleDao(DatabaseHelper databaseHelper) {
        super(databaseHelper);
    }

    /**
     * Maps each stored feature name to whether it is enabled. A feature without a row is absent
     * from the map.
     *
     * @return the feature flags, empty when none are stored or the query fails
     */
    public HashMap<String, Boolean> getFeatureFlags() {
        HashMap<String, Boolean> featureFlags = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(SecureContentDatabaseSchema.FeatureToggleTable.tableName,
                    new String[]{SecureContentDatabaseSchema.FeatureToggleTable.featureColumn,
                            SecureContentDatabaseSchema.FeatureToggleTable.featureEnabledColumn},
                    null, null, null, null, null);
            while (cursor.moveToNext()) {
                featureFlags.put(cursor.getString(0), cursor.getInt(1) != 0);
            }
        } catch (SQLiteException e) {
            Logger.error("[FeatureToggleDao][getFeatureFlags] : SQLiteException: ", e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return featureFlags;
    }
}
