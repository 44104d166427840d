/*
 * Parallel group for DownloadTasks whose finished tasks leave the list only when
 * DownloadTaskUtils.shouldCallOnTaskCompleted agrees.
 */
package net.quaritor.securecontentlibrary.taskgroup;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.DownloadTaskUtils;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.tasks.DownloadTask;

public class FilteredParallelTaskGroup extends ParallelTaskGroup {
    @Inject
    private DownloadTaskUtils taskFilter;

    public FilteredParallelTaskGroup() {
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    @Override
    public void onTaskCompleted(BackgroundTask task) {
        // Every task in this group must be a DownloadTask, or this cast throws ClassCastException.
        DownloadTask downloadTask = (DownloadTask) task;
        // A rejected completion leaves the task in the list.
        if (taskFilter.shouldCallOnTaskCompleted(downloadTask)) {
            super.onTaskCompleted(downloadTask);
        }
    }
}
