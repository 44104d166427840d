package net.quaritor.securecontentlibrary.taskgroup;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.ExecutionMode;

public class ParallelTaskGroup extends TaskGroup {

    public ParallelTaskGroup() {
        super(ExecutionMode.PARALLEL);
    }

    @Override
    public void stop() {
        super.stop();
        final List<BackgroundTask> pending;
        synchronized (getTasks()) {
            pending = new ArrayList<>(getTasks());
        }
        for (BackgroundTask task : pending) {
            execute(task);
        }
    }

    @Override
    public void submit(BackgroundTask task) {
        addTask(task);
        execute(task);
    }
}
