/*
 * Base for task groups: holds a lazily created task list guarded by its own lock, the execution
 * mode and the executor from ExecutorProvider. Subclasses decide in submit when to call execute,
 * onTaskCompleted removes a finished task, and cancelAll cancels every listed task and shuts the
 * executor down, after which execute drops new work silently.
 */
package net.quaritor.securecontentlibrary.taskgroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ExecutorProvider;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.ExecutionMode;
import net.quaritor.securecontentlibrary.models.WorkerRunnable;

public abstract class TaskGroup {
    /**
     * Null until the first addTask; cancelAll and onTaskCompleted synchronize on it, so they throw
     * NullPointerException if called earlier.
     */
    protected List<BackgroundTask> tasks;
    protected ExecutionMode type;
    private final ExecutorProvider executor;
    /**
     * Only set by start and stop; isRunning reads it.
     */
    private boolean running;

    public TaskGroup(ExecutionMode executionType) {
        type = executionType;
        executor = ExecutorProvider.getInstance();
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    private void setRunning(boolean running) {
        this.running = running;
    }

    private void shutdownExecutor(){
            executor.shutdown();
    }

    protected void addTask(BackgroundTask task) {
        // Double-checked creation under this group's lock, so two first adds cannot make two
        // lists; adds then lock the list itself.
        if (tasks == null) {
            synchronized (this) {
                if (tasks == null) {
                    tasks = new ArrayList<BackgroundTask>();
                }
            }
        }
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void cancelAll() {
        Logger.debug("[TaskGroup][cancelAll]");
        synchronized (tasks) {
            for (BackgroundTask task : tasks) {
                task.cancel();
            }
        }
        shutdownExecutor();
    }

    public List<BackgroundTask> getTasks() {
        return tasks;
    }

    public ExecutionMode getType() {
        return type;
    }

    protected boolean isRunning() {
        return running;
    }

    public void onTaskCompleted(BackgroundTask task) {
        Logger.debug("[TaskGroup][onTaskCompleted] task completed "+task);
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    public void start() {
        setRunning(true);
    }

    public void stop() {
        setRunning(false);
    }

    public abstract void submit(BackgroundTask task);

    protected final void execute(BackgroundTask task) {
        Runnable runnable = new WorkerRunnable(task);
        ExecutorService service = executor;
        // After shutdown the task is neither run nor reported.
        if(service != null && !service.isShutdown()) {
            executor.execute(runnable);
        }
    }
}
