/*
 * Fetches details for a single RepoFile from its repository's client, either on a background task
 * or directly with persistence. The task path requires setFile and setCallback before start. start
 * hands FileDetailsTask a worker that calls fetchFileDetailsSafe, and cancel stops the last task
 * started. saveFileDetails instead runs the fetch on the calling thread and writes the outcome
 * through FileDao.
 */
package net.quaritor.securecontentlibrary.modules;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpStatus;

import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.ProgressCancelListener;
import net.quaritor.securecontentlibrary.coroutinetask.FileDetailsTask;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

import coroutines.CoroutineLauncher;
import coroutines.DispatcherProvider;

import exceptions.ParserException;

public class FilePropModule {

    private final ApplicationState applicationState;
    private final RepositoryProviderFactory repositoryProviderFactory;
    private final FileDao fileDao;
    private final DispatcherProvider dispatchers;
    private final CoroutineLauncher launcher;
    /**
     * Input for the next start call. The task captures it when it is created, so later changes do
     * not affect a running task.
     */
    private RepoFile file;
    private ProgressCancelListener callback;
    /**
     * Last task created by start. Calling start again replaces this reference without cancelling
     * the earlier task.
     */
    private FileDetailsTask task;

    @Inject
    FilePropModule(ApplicationState applicationState, RepositoryProviderFactory repositoryProviderFactory, FileDao fileDao, DispatcherProvider dispatchers, CoroutineLauncher launcher) {
        this.applicationState = applicationState;
        this.repositoryProviderFactory = repositoryProviderFactory;
        this.fileDao = fileDao;
        this.dispatchers = dispatchers;
        this.launcher = launcher;
    }

    /**
     * Chooses the client by the file's repository type. ParserException from the client propagates
     * to the caller.
     */
    private DownloadResult fetchFileDetails(RepoFile entry)
            throws ParserException {
        RepositoryClient gateway = repositoryProviderFactory.getRepository(entry
                .getRepository().getType());
        // With no client for this type, returns a result carrying only the entry, so its status
        // code is the DownloadResult default.
        if (gateway == null) {
            DownloadResult result = new DownloadResult();
            result.setEntry(entry);
            return result;
        }

        return gateway.createFileRequest(entry, applicationState);
    }

    /**
     * Variant for the background task: logs a ParserException and returns null instead of
     * throwing.
     */
    private DownloadResult fetchFileDetailsSafe(RepoFile entry) {
        try {
            return fetchFileDetails(entry);
        } catch (ParserException e) {
            Logger.error("[FilePropModule] [fetchFileDetailsSafe] Exception while fetching file details: "
                    + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Does nothing when start has never been called.
     */
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Needs the file and callback set beforehand. The worker lambda receives the task's current
     * file and fetches its details.
     */
    public void start() {
        task = new FileDetailsTask(file, callback, current -> fetchFileDetailsSafe(current), dispatchers, launcher);
        task.start();
    }

    /**
     * Fetches the file details and saves them in the data store. Returns the
     * updated file, or {@code null} if the details could not be fetched.
     */
    public RepoFile saveFileDetails(RepoFile file) throws ParserException {
        DownloadResult result = fetchFileDetails(file);
        // Treats 200 OK and 207 Multi-Status as success. It carries the caller's sync mode onto
        // the fetched entry, because the fresh entry from the client does not hold it.
        if (result != null && (result.getStatusCode() == HttpStatus.SC_MULTI_STATUS || result.getStatusCode() == HttpStatus.SC_OK)) {
            result.getEntry().setSyncMode(file.getSyncMode());
            fileDao.insertOrUpdateFileByMappingUri(result.getEntry());
            return result.getEntry();
        }

        // On failure the original file is still written, so the store keeps a row for it even
        // though null is returned.
        fileDao.insertOrUpdateFileByMappingUri(file);
        return null;
    }

    public void setCallback(ProgressCancelListener callback) {
        this.callback = callback;
    }

    public void setFile(RepoFile file) {
        this.file = file;
    }

}
