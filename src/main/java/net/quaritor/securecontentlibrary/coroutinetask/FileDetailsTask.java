package net.quaritor.securecontentlibrary.coroutinetask;

import java.util.concurrent.Future;
import java.util.function.Function;

import coroutines.CoroutineLauncher;
import coroutines.DispatcherProvider;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.ProgressCancelListener;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Fetches a file's details from its repository off the main thread. On the main thread the
 * callback hears onPreExecute before the fetch starts, then
 * onFilePropComplete with the fetched entry, or onFailure with the failure code: the
 * client's status (10101 when interrupted), or 1003 when the request failed altogether. A
 * cancelled task reports nothing more.
 */
public class FileDetailsTask {

    /**
     * The code of a request that failed with an I/O error.
     */
    private static final int REQUEST_FAILED = 1003;

    private final RepoFile file;
    private final ProgressCancelListener callback;
    private final Function<RepoFile, DownloadResult> fetcher;
    private final DispatcherProvider dispatchers;
    private final CoroutineLauncher launcher;
    private volatile boolean cancelled;
    private Future<?> job;

    public FileDetailsTask(final RepoFile file, final ProgressCancelListener callback, final Function<RepoFile, DownloadResult> fetcher,
                           final DispatcherProvider dispatchers, final CoroutineLauncher launcher) {
        this.file = file;
        this.callback = callback;
        this.fetcher = fetcher;
        this.dispatchers = dispatchers;
        this.launcher = launcher;
    }

    public void start() {
        dispatchers.getMain().execute(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callback.onPreExecute();
                }
            }
        });
        job = launcher.launch(dispatchers.getIo(), new Runnable() {
            @Override
            public void run() {
                final DownloadResult result = fetcher.apply(file);
                if (cancelled) {
                    return;
                }
                dispatchers.getMain().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            deliver(result);
                        }
                    }
                });
            }
        });
    }

    private void deliver(final DownloadResult result) {
        if (result == null) {
            Logger.debug("[FileDetailsTask][deliver] no details for " + file.getUri());
            callback.onFailure(REQUEST_FAILED);
        } else if (result.getEntry() != null) {
            callback.onFilePropComplete(result.getEntry());
        } else {
            Logger.debug("[FileDetailsTask][deliver] details failed for " + file.getUri() + " status " + result.getStatusCode());
            callback.onFailure(result.getStatusCode());
        }
    }

    public void cancel() {
        cancelled = true;
        if (job != null) {
            job.cancel(true);
        }
    }
}
