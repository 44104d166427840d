package coroutines;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Singleton;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executors that background tasks run on: io for blocking network, file and database work,
 * main for handing results to the UI thread. One shared instance, so all tasks share the io pool.
 */
@Singleton
public class DispatcherProvider {

    private final ExecutorService io = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor main = mainHandler::post;

    public Executor getIo() {
        return io;
    }

    public Executor getMain() {
        return main;
    }
}
