package coroutines;

import com.google.inject.Singleton;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Starts a block of work on one of the DispatcherProvider executors. The returned Future lets the
 * caller cancel the work; cancelling interrupts the block if it is already running.
 */
@Singleton
public class CoroutineLauncher {

    public Future<?> launch(Executor dispatcher, Runnable block) {
        FutureTask<Void> task = new FutureTask<>(block, null);
        dispatcher.execute(task);
        return task;
    }
}
