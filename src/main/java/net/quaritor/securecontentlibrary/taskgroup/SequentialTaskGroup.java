/*
 * Runs the group's tasks one at a time from the head of the list. submit adds a task and starts
 * the head only when no task is current; each completion removes the finished task and starts the
 * new head, and stop does the same restart.
 */
package net.quaritor.securecontentlibrary.taskgroup;

import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.ExecutionMode;

public class SequentialTaskGroup extends TaskGroup {
    /**
     * Package-private so subclasses in this package can check it; null means no task is current.
     */
    BackgroundTask currentTask;

    public SequentialTaskGroup() {
        super(ExecutionMode.SEQUENTIAL);
    }

    @Override
    public void onTaskCompleted(BackgroundTask task) {
        super.onTaskCompleted(task);
        if (getTasks().size() > 0) {
            currentTask = getTasks().get(0);
            execute(currentTask);
        } else {
            currentTask = null;
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (getTasks().size() > 0) {
            currentTask = getTasks().get(0);
            execute(currentTask);
        } else {
            currentTask = null;
        }
    }

    @Override
    public void submit(BackgroundTask task) {
        addTask(task);
        if (currentTask == null) {
            currentTask = getTasks().get(0);
            execute(currentTask);
        }
    }

    public BackgroundTask getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(BackgroundTask currentTask) {
        this.currentTask = currentTask;
    }
}
