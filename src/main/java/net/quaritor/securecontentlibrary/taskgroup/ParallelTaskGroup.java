package net.quaritor.securecontentlibrary.taskgroup;

import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.ExecutionMode;

public class ParallelTaskGroup extends TaskGroup {

    public ParallelTaskGroup() {
        super(ExecutionMode.PARALLEL);
    }

    @Override
    public void stop() {
        super.stop();
        for (BackgroundTask task : getTasks()) {
            execute(task);
        }
    }

    @Override
    public void submit(BackgroundTask task) {
        addTask(task);
        execute(task);
    }
}
