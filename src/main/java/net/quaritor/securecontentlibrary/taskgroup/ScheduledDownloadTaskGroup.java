/*
 * Sequential group for DownloadTasks only, with no reordering. When an added task equals the
 * current one, its file is marked DOWNLOADING and a DownloadTask2 recording that state is
 * submitted to the "SAVE_DOWNLOAD_STATUS_TASK_GROUP" parallel group. A completion removes the task
 * and starts the next one only when DownloadTaskUtils accepts it, and stop is skipped while the
 * current task is running.
 */
package net.quaritor.securecontentlibrary.taskgroup;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.DownloadTaskUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.TaskStatus;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.tasks.DownloadTask;
import net.quaritor.securecontentlibrary.tasks.DownloadTask2;

public class ScheduledDownloadTaskGroup extends SequentialTaskGroup{
    @Inject
    private ContentDbWrapper storage;
    @Inject
    private DownloadTaskUtils taskValidator;
    @Inject
    private TaskGroupManager taskManager;

    public ScheduledDownloadTaskGroup() {
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    @Override
    protected void addTask(BackgroundTask task) {
        super.addTask(task);
        if (task.equals(getCurrentTask())) {
            // Every task reaching this branch must be a DownloadTask, or the cast throws
            // ClassCastException.
            RepoFile repositoryFile = ((DownloadTask) task).getRepoFile();
            repositoryFile.setDownloadState(DownloadStatus.DOWNLOADING);
            DownloadTask2 downloadTask2 = new DownloadTask2(storage, repositoryFile.getDownloadState(), repositoryFile.getRepository());
            downloadTask2.setUri(repositoryFile.getUri());
            downloadTask2.setVersion(repositoryFile.getVersion2());
            try {
                // Either exception from submitTask is only logged; the task added above stays
                // queued.
                taskManager.submitTask("SAVE_DOWNLOAD_STATUS_TASK_GROUP", downloadTask2, ParallelTaskGroup.class);
            } catch (IllegalAccessException e) {
                Logger.error("[DownloadTaskGroup][addTask] exception oberved",e);
            } catch (InstantiationException e) {
                Logger.error("[DownloadTaskGroup][addTask] exception oberved",e);
            }
        }
    }

    @Override
    public void onTaskCompleted(BackgroundTask task) {
        DownloadTask downloadTask = (DownloadTask) task;
        // A rejected completion leaves the task in the list and currentTask unchanged, so nothing
        // new starts from this call.
        if(taskValidator.shouldCallOnTaskCompleted(downloadTask)) {
            super.onTaskCompleted(downloadTask);
        }
    }

    @Override
    public void stop() {
        //Only stop when the current task is not running
        if (currentTask == null || currentTask.getTaskStatus() != TaskStatus.RUNNING) {
            // SequentialTaskGroup.stop then starts the queue head again, which is the same task if
            // it was never removed.
            super.stop();
        }
    }
}
