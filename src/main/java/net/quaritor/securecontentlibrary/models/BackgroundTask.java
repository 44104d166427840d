package net.quaritor.securecontentlibrary.models;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;

/**
 * This class allows implementations to conform a background task model.
 * The background (worker) thread actually runs in the {@code doInBackground} method. All other code should not perform any heavy operation.
 */
public abstract class BackgroundTask<T> {

    /**
     * Set through setThread and guarded by this object's lock together with cancel, so cancel
     * interrupts the thread that is currently attached.
     */
    private Thread thread;
    private String taskGroupId;
    private TaskStatus taskStatus;
    private volatile boolean isCancelled;

    /**
     * Cancels this task and interrupts its thread, if one is set. The task is marked as cancelled,
     * which optionally overriding classes may depend on.
     */
    public synchronized void cancel() {
        // The flag and status are set even when no thread is attached yet. A task cancelled before
        // it starts still reports cancelled.
        isCancelled = true;
        if (thread != null) {
            // An interrupt only signals the thread. doInBackground has to check isCancelled or the
            // interrupt status to actually stop.
            thread.interrupt();
        }
        // The status is CANCELLED before onCancelled runs, so overrides see the final state.
        setTaskStatus(TaskStatus.CANCELLED);
        onCancelled();
    }

    /**
     * The task group id to which the task belongs to.
     *
     * @return the task group id
     */
    public String getTaskGroupId() {
        return taskGroupId;
    }

    /**
     * The current status of the background task.
     *
     * @return the task status
     */
    public TaskStatus getTaskStatus() {
        // Null until a status is set. Nothing in this class sets NEW or RUNNING.
        return taskStatus;
    }

    /**
     * Whether this task has been cancelled or not.
     *
     * @return boolean
     */
    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * The callback method to the caller thread after performing the background operation.
     *
     * @param result the result of method call. If any
     */
    protected void onPostExecute(final T result) {
        // Overrides should call super, otherwise the status never becomes COMPLETED.
        setTaskStatus(TaskStatus.COMPLETED);
        // A task run in a task group reports back, so that the group drops it and starts the next.
        if (taskGroupId != null) {
            AppBootstrapper.getInstance().getInjector().getInstance(TaskGroupManager.class).onTaskCompleted(this);
        }
    }

    /**
     * Callback method for this task before actually starting the background operation.
     */
    public void onPreExecute() {}

    /**
     * The callback method after completing the cancellation of this task.
     */
    protected void onCancelled() {}

    /**
     * Performs the background (long-running) operation that should not run in the default UI thread.
     */
    protected abstract T doInBackground();

    /**
     * Sets the task group id to which this task should belong.
     *
     * @param taskGroupId the task group id
     */
    public void setTaskGroupId(final String taskGroupId) {
        this.taskGroupId = taskGroupId;
    }

    /**
     * Set the status of this task.
     *
     * @param taskStatus the task group status
     */
    public void setTaskStatus(final TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * Sets the thread that is interrupted when this task is cancelled.
     *
     * @param thread the thread running this task
     */
    public synchronized void setThread(final Thread thread) {
        this.thread = thread;
    }
}
