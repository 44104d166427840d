/*
 * Sequential group for check-in tasks. An added task that does not equal the current task is
 * marked QUEUE_UPLOAD; a completion removes the task and starts the next only when
 * CheckinValidator accepts it, and stop is skipped while the current task is running.
 */
package net.quaritor.securecontentlibrary.taskgroup;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.CheckinValidator;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.TaskStatus;
import net.quaritor.securecontentlibrary.models.UploadStatus;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.tasks.checkin.CheckinTask;
import net.quaritor.securecontentlibrary.tasks.QueuedTask;

public class UploadTaskGroup extends SequentialTaskGroup {
    @Inject
    private ContentDbWrapper storage;
    @Inject
    private CheckinValidator checkinValidator;
    @Inject
    private TaskGroupManager taskManager;

    public UploadTaskGroup() {
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    @Override
    protected void addTask(BackgroundTask task) {
        super.addTask(task);
        // Every added task must be a QueuedTask for the cast below.
        if (!task.equals(getCurrentTask())) {
            ((QueuedTask) task).getItem().setUploadState(UploadStatus.QUEUE_UPLOAD);
        }
    }

    @Override
    public void onTaskCompleted(BackgroundTask task) {
        // Every completed task must be a CheckinTask; a rejected one stays listed and no next task
        // starts from this call.
        CheckinTask checkinTask = (CheckinTask) task;
        if(checkinValidator.isValid(checkinTask)) {
            super.onTaskCompleted(checkinTask);
        }
    }

    @Override
    public void stop() {
        //Only stop when the current task is not running
        if (currentTask == null || currentTask.getTaskStatus() != TaskStatus.RUNNING) {
            super.stop();
        }
    }
}
