package net.quaritor.securecontentlibrary.taskgroup;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.ExecutionMode;
import net.quaritor.securecontentlibrary.models.TaskStatus;

public class ParallelTaskGroup extends TaskGroup {

    public ParallelTaskGroup() {
        super(ExecutionMode.PARALLEL);
    }

    @Override
    public void stop() {
        super.stop();
        for (BackgroundTask task : copyOfTasks()) {
            if (TaskStatus.RUNNING != task.getTaskStatus()) {
                execute(task);
            }
        }
    }

    /**
     * The tasks as they are now, copied under the list's lock so a task ending meanwhile can't
     * change the copy.
     */
    protected List<BackgroundTask> copyOfTasks() {
        synchronized (getTasks()) {
            return new ArrayList<>(getTasks());
        }
    }

    @Override
    public void submit(BackgroundTask task) {
        addTask(task);
        execute(task);
    }
}
