/*
 * Parallel group that adds each submitted task and hands it straight to the executor.
 */
package net.quaritor.securecontentlibrary.taskgroup;

import net.quaritor.securecontentlibrary.models.BackgroundTask;

public class SimpleParallelTaskGroup extends ParallelTaskGroup {
    @Override
    public void submit(BackgroundTask task) {
        addTask(task);
        execute(task);
    }
}
