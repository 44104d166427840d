/*
 * Runs DownloadTask and FilePushDownloadTask items one at a time, choosing the next by path depth
 * and then name. When an added task equals the current task, its file is marked DOWNLOADING and a
 * DownloadTask2 carrying that state goes to the task manager for a parallel group. Completions are
 * ignored while ApplicationState.getCurrent() is non-null; otherwise the queue is sorted and the
 * finished task removed, DownloadTasks only if the validator agrees, before the sequential base
 * starts the queue head. FilePushDownloadTasks report back through handleTask.
 */
package net.quaritor.securecontentlibrary.taskgroup;

import com.google.inject.Inject;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.DownloadTaskUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.TaskStatus;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.tasks.DownloadTask;
import net.quaritor.securecontentlibrary.tasks.DownloadTask2;
import net.quaritor.securecontentlibrary.tasks.FilePushDownloadTask;

import callbacks.TaskGroupCallback;

public class DownloadTaskGroup extends SequentialTaskGroup implements TaskGroupCallback {
    @Inject
    private ContentDbWrapper storage;
    @Inject
    private DownloadTaskUtils taskValidator;
    @Inject
    private TaskGroupManager taskManager;


    public DownloadTaskGroup() {
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    // Orders tasks by path depth, then by name
    private void sortTasks(){
        // Any task that is not a DownloadTask must be a FilePushDownloadTask, or the casts below
        // throw ClassCastException. At equal depth names are compared lowercased with a US
        // collator at secondary strength, so case never decides, and Collections.sort keeps ties
        // in their current order. Example: depth 1 "Zeta" precedes depth 2 "alpha"; at equal depth
        // "Apple" precedes "banana".
        Collections.sort(getTasks(), new Comparator<BackgroundTask>() {
            @Override
            public int compare(BackgroundTask t1, BackgroundTask t2) {
                int level1=0,level2=0;
                String currentName="",compareName="";
                if(t1 instanceof DownloadTask){
                    RepoFile f= ((DownloadTask)t1).getRepoFile();
                    level1=f.getUriDepth();
                    currentName=f.getName();
                }else {
                    Folder f = ((FilePushDownloadTask)t1).getFolder();
                    level1= f.getUriDepth();
                    currentName=f.getName();
                }
                if(t2 instanceof DownloadTask){
                    RepoFile compareFile= ((DownloadTask)t2).getRepoFile();
                    level2=compareFile.getUriDepth();
                    compareName=compareFile.getName();
                }else{
                    Folder compareFolder= ((FilePushDownloadTask)t2).getFolder();
                    level2=compareFolder.getUriDepth();
                    compareName=compareFolder.getName();
                }
                if(level1>level2){
                    return 1;
                }else if(level1<level2){
                    return -1;
                }else{
                    Collator collator = Collator.getInstance(Locale.US);
                    collator.setStrength(Collator.SECONDARY);
                    return collator.compare(currentName.toLowerCase(), compareName.toLowerCase());
                }
            }
        });
    }

    @Override
    public void handleTask(FilePushDownloadTask task){
        // Routes push-task callbacks through onTaskCompleted so they get the same state check,
        // sorting and removal.
        onTaskCompleted(task);
    }

    @Override
    protected void addTask(BackgroundTask task) {
        super.addTask(task);
        // Runs only when the added task equals the current one; SequentialTaskGroup.submit calls
        // addTask before it picks a current task.
        if (task.equals(getCurrentTask())) {
            RepoFile repositoryFile = ((DownloadTask) task).getRepoFile();
            repositoryFile.setDownloadState(DownloadStatus.DOWNLOADING);
            // Built from the state just set plus the file's repository, uri and version, so it
            // records DOWNLOADING for this file.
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
        if(null == ApplicationState.getCurrent()) {
            // Sorting before the base removes the task means the next task started is the
            // shallowest, alphabetically first one left.
            sortTasks();
            if (task instanceof DownloadTask){
                DownloadTask downloadTask = (DownloadTask) task;
                // When the validator says no, the task stays in the list and no next task is
                // started from this call.
                if (taskValidator.shouldCallOnTaskCompleted(downloadTask)) {
                    super.onTaskCompleted(downloadTask);
                }
            } else{
                super.onTaskCompleted((FilePushDownloadTask)task);
            }
        }
    }

    @Override
    public void stop() {
        //Only stop when the current task is not running
        if (currentTask == null || currentTask.getTaskStatus() != TaskStatus.RUNNING) {
            // SequentialTaskGroup.stop then starts the queue head again.
            super.stop();
        }
    }

    @Override
    public void submit(BackgroundTask task) {
        super.submit(task);
        // Push tasks get this group as callback so their completion arrives in handleTask.
        if(task instanceof  FilePushDownloadTask){
            ((FilePushDownloadTask)task).setCallback(this);
        }
    }
}
