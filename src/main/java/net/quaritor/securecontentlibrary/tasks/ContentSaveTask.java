package net.quaritor.securecontentlibrary.tasks;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.UploadStatus;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;

/**
 * Saves the upload status of one file (its uri in a repository) in the upload table. Callers run
 * it directly, on their own thread.
 */
public class ContentSaveTask extends BackgroundTask<Void> {

    private final ContentDbWrapper storage;
    private final UploadStatus status;
    private final Repository repository;
    private String uri;

    public ContentSaveTask(final ContentDbWrapper storage, final UploadStatus status, final Repository repository) {
        this.storage = storage;
        this.status = status;
        this.repository = repository;
    }

    @Override
    public Void doInBackground() {
        Logger.debug("[ContentSaveTask][doInBackground] saving status " + status + " of " + uri);
        storage.addOrUpdateUploadStatus(uri, status, repository);
        return null;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }
}
