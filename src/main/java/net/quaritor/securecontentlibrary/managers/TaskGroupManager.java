package net.quaritor.securecontentlibrary.managers;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.SimpleCompletionListener;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.taskgroup.TaskGroup;

/**
 * Keeps the application's task groups by id. A group is created from its class the first time a
 * task is submitted under its id, and runs the tasks given to it (in parallel or one after
 * another, depending on its class). Tasks report their completion back through
 * {@link #onTaskCompleted(BackgroundTask)}.
 */
public class TaskGroupManager {

    private final Map<String, TaskGroup> taskGroups = new HashMap<String, TaskGroup>();

    @Inject
    public TaskGroupManager() {
    }

    /**
     * Submits the task to the group with the given id; the group is created from groupClass when
     * there is none yet.
     *
     * @param taskGroupId the group's id
     * @param task        the task to run
     * @param groupClass  the class of the group to create when there is no group with this id
     * @throws IllegalAccessException if the group class cannot be instantiated
     * @throws InstantiationException if the group class cannot be instantiated
     */
    public void submitTask(final String taskGroupId, final BackgroundTask task, final Class<? extends TaskGroup> groupClass)
            throws IllegalAccessException, InstantiationException {
        final TaskGroup group;
        synchronized (this) {
            TaskGroup existing = taskGroups.get(taskGroupId);
            if (existing == null) {
                Logger.debug("[TaskGroupManager][submitTask] creating task group " + taskGroupId);
                existing = groupClass.newInstance();
                existing.start();
                taskGroups.put(taskGroupId, existing);
            }
            group = existing;
        }
        task.setTaskGroupId(taskGroupId);
        group.submit(task);
    }

    /**
     * @param taskGroupId the group's id
     * @return the group with this id, or null when no task was submitted under it
     */
    public synchronized TaskGroup getGroup(final String taskGroupId) {
        return taskGroups.get(taskGroupId);
    }

    /**
     * Calls stop on the group with this id, if there is one.
     *
     * @param taskGroupId the group's id
     */
    public void stopGroup(final String taskGroupId) {
        final TaskGroup group = getGroup(taskGroupId);
        if (group != null) {
            group.stop();
        }
    }

    /**
     * Hands a finished task to the group it was submitted to.
     *
     * @param task the finished task
     */
    public void onTaskCompleted(final BackgroundTask task) {
        final TaskGroup group = getGroup(task.getTaskGroupId());
        if (group != null) {
            group.onTaskCompleted(task);
        }
    }

    /**
     * Cancels the tasks of every group, shuts their executors down and forgets the groups, then
     * calls the listener.
     *
     * @param listener told when the shutdown is done
     */
    public void shutDown(final SimpleCompletionListener listener) {
        final List<TaskGroup> groups;
        synchronized (this) {
            groups = new ArrayList<TaskGroup>(taskGroups.values());
            taskGroups.clear();
        }
        for (final TaskGroup group : groups) {
            group.cancelAll();
        }
        Logger.info("[TaskGroupManager][shutDown] all task groups shut down", true);
        listener.onCompleted();
    }
}
