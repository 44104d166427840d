package net.quaritor.securecontentlibrary.common;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool a task group runs its tasks on. Threads are made as tasks arrive and end after a
 * minute without work.
 */
public class ExecutorProvider extends ThreadPoolExecutor {

    private static final long KEEP_ALIVE_SECONDS = 60L;

    private ExecutorProvider() {
        super(0, Integer.MAX_VALUE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    /**
     * Each call gives a new pool: a task group shuts its own pool down when its tasks are
     * cancelled, which must not stop the other groups.
     *
     * @return a new executor
     */
    public static ExecutorProvider getInstance() {
        return new ExecutorProvider();
    }
}
