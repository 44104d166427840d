/*
 * Sync start and stop signals, plus a result carrying RepositorySyncSettings.
 */
package net.quaritor.securecontentlibrary.contracts;

import app.remote.model.RepositorySyncSettings;

public interface SyncListener {
    void onStart();
    void onStop();
    void onResult(RepositorySyncSettings result);
}
