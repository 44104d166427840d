/*
 * Runs on a background worker: it passes the file to the download queue, reads back the database
 * record stored under the file's URI and repository, and posts that record to the listener on the
 * main thread.
 */
package net.quaritor.securecontentlibrary.tasks;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.DownloadQueue;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.FileCompletionListener;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

/**
 * Stores a file that is not yet in the database, together with its missing parent folders, then
 * hands the stored record (with its ids) to the listener on the main thread.
 */
public class InsertFileAndMissingParentsTask extends BackgroundTask<RepoFile> {

    private final RepoFile file;
    private final FileCompletionListener listener;
    private final DownloadQueue downloadQueue;
    /**
     * Bound to the main looper, so the listener runs on the UI thread whatever thread
     * onPostExecute runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Inject
    private FileDao fileDao;

    public InsertFileAndMissingParentsTask(final RepoFile file, final FileCompletionListener listener, final DownloadQueue downloadQueue) {
        this.file = file;
        this.listener = listener;
        this.downloadQueue = downloadQueue;
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    @Override
    protected RepoFile doInBackground() {
        Logger.info("[InsertFileAndMissingParentsTask][doInBackground] inserting " + file.getUri());
        downloadQueue.enqueue(file);
        // The lookup comes after the queue has taken the file and is keyed by both URI and
        // repository.
        final RepoFile stored = fileDao.fetchFileByUri(file.getUri(), file.getRepository());
        // When no record is found, the caller gets back the file it passed in, without stored ids,
        // so the listener always receives a non-null file.
        return stored != null ? stored : file;
    }

    @Override
    protected void onPostExecute(final RepoFile storedFile) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(storedFile);
            }
        });
        super.onPostExecute(storedFile);
    }
}
