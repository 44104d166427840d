package net.quaritor.securecontentlibrary.tasks;

import java.util.List;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.taskgroup.SequentialTaskGroup;
import net.quaritor.securecontentlibrary.taskgroup.TaskGroup;

/**
 * Takes a cancelled task out of its task group. A cancelled task gets no onPostExecute, so without
 * this its group would keep it and a sequential group would never start the next one.
 */
public final class TaskGroupRelease {

    private TaskGroupRelease() {
    }

    /**
     * A task that has started, or that its sequential group has already handed to the executor
     * (its current task), is reported as completed, so the group drops it and moves on. A task
     * still waiting in a sequential group is only removed from the group's list, because
     * reporting it would make the group start its current task a second time.
     *
     * @param taskGroupManager the manager holding the task's group
     * @param task             the cancelled task
     * @param started          whether the task's doInBackground had begun
     */
    public static void release(final TaskGroupManager taskGroupManager, final BackgroundTask task, final boolean started) {
        if (taskGroupManager == null || task.getTaskGroupId() == null) {
            return;
        }
        final TaskGroup group = taskGroupManager.getGroup(task.getTaskGroupId());
        if (group == null) {
            return;
        }
        if (started || !(group instanceof SequentialTaskGroup) || ((SequentialTaskGroup) group).getCurrentTask() == task) {
            Logger.debug("[TaskGroupRelease][release] cancelled task reported completed: " + task);
            taskGroupManager.onTaskCompleted(task);
        } else {
            final List<BackgroundTask> tasks = group.getTasks();
            if (tasks != null) {
                synchronized (tasks) {
                    tasks.remove(task);
                }
            }
            Logger.debug("[TaskGroupRelease][release] queued task removed from its group: " + task);
        }
    }
}
