/*
 * Each task's start sends onSearchPreExecute through the main dispatcher and launches the search
 * on the I/O dispatcher, keeping its Future in job. cancel sets the volatile cancelled flag and
 * cancels that Future with interruption. The flag is read on both threads, so a pre-execute or
 * completion call still waiting when cancel comes is skipped. A search already inside the module
 * runs on until it returns or reacts to the interrupt.
 */
package net.quaritor.securecontentlibrary.coroutinetask;

import java.util.concurrent.Future;

import app.remote.model.Repository;

import coroutines.CoroutineLauncher;
import coroutines.DispatcherProvider;

import exceptions.ParserException;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.SearchEventListener;
import net.quaritor.securecontentlibrary.models.SearchCriteria;
import net.quaritor.securecontentlibrary.modules.SearchModule;

/**
 * Searches one repository off the main thread through the search module, which passes the results
 * and the repository's completion code on. A search that fails with a parser error counts as
 * completed with that error code. Once the search returns, the module checks on the main thread
 * whether every repository has finished.
 */
public class SearchTask {

    private final Repository repository;
    private final SearchCriteria criteria;
    private final SearchModule searchModule;
    private final SearchEventListener listener;
    private final DispatcherProvider dispatchers;
    private final CoroutineLauncher launcher;
    /**
     * Volatile because cancel may run on one thread while the I/O worker and the main-thread
     * runnables read it on others.
     */
    private volatile boolean cancelled;
    /**
     * Null until start has launched the search; a cancel before that only sets the flag.
     */
    private Future<?> job;

    public SearchTask(final Repository repository, final SearchCriteria criteria, final SearchModule searchModule,
                      final SearchEventListener listener, final DispatcherProvider dispatchers, final CoroutineLauncher launcher) {
        this.repository = repository;
        this.criteria = criteria;
        this.searchModule = searchModule;
        this.listener = listener;
        this.dispatchers = dispatchers;
        this.launcher = launcher;
    }

    public void start() {
        dispatchers.getMain().execute(new Runnable() {
            @Override
            public void run() {
                // The listener may be null; the search still runs without it.
                if (!cancelled && listener != null) {
                    listener.onSearchPreExecute(repository);
                }
            }
        });
        job = launcher.launch(dispatchers.getIo(), new Runnable() {
            @Override
            public void run() {
                try {
                    searchModule.search(repository, criteria);
                } catch (ParserException e) {
                    Logger.error("[SearchTask][run] search failed for " + repository.getRepositoryId(), e);
                    searchModule.onItemChecked(repository, e.getErrorCode());
                }
                // Checked before posting, so a task cancelled during the search queues nothing on
                // the main thread. The check inside the runnable covers a cancel that lands after
                // posting.
                if (cancelled) {
                    return;
                }
                dispatchers.getMain().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            searchModule.onSearchCoroutineComplete();
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        cancelled = true;
        // Interrupting the worker lets code that checks the interrupt stop early; whether the
        // search does so is up to the search module.
        if (job != null) {
            job.cancel(true);
        }
    }
}
