package net.quaritor.securecontentlibrary.tasks;

import java.util.Date;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;

/**
 * Saves the download status of one file (its uri and version in a repository) in the download
 * table. It runs in a task group or, called directly, on the caller's thread.
 */
public class DownloadTask2 extends BackgroundTask<Void> {

    private final ContentDbWrapper storage;
    private final DownloadStatus status;
    private final Repository repository;
    private String uri;
    private int version;
    /**
     * Stored only with the DOWNLOADED status.
     */
    private Date time;

    public DownloadTask2(final ContentDbWrapper storage, final DownloadStatus status, final Repository repository) {
        this.storage = storage;
        this.status = status;
        this.repository = repository;
    }

    @Override
    public Void doInBackground() {
        Logger.debug("[DownloadTask2][doInBackground] saving status " + status + " of " + uri);
        storage.addOrUpdateDownloadStatus(uri, version, status, time, repository);
        return null;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    public void setTime(final Date time) {
        this.time = time;
    }
}
