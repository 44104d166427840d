/*
 * Runs a logout as a chain of steps. startLogout launches the logout screen, stops the session and
 * config timers, flags a running file push for cancellation, asks the task manager to shut down
 * and spins until its completion callback sets a volatile flag, then deletes temporary
 * directories. Deleting those directories calls runNextStep, which takes actions off the caller's
 * ContentActionList one at a time. Each step handler ends by calling runNextStep again, so the
 * queue is drained by nested calls. When the queue is empty, logoutCompleted stops the
 * connectivity service, resets the bootstrapper and clears the logged-in and logout-in-progress
 * flags.
 */
package net.quaritor.securecontentlibrary.modules;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.securecontentlibrary.activities.ErrorActivity;
import net.quaritor.securecontentlibrary.activities.LogoutActivity;
import net.quaritor.securecontentlibrary.services.ConnectivityChangeService;

/**
 * Logout module, performs the cleanup steps of a logout
 */
public class LogoutModule {

    /**
     * Callback for task manager completion
     */
    private final net.quaritor.securecontentlibrary.contracts.SimpleCompletionListener taskManagerCallback = new net.quaritor.securecontentlibrary.contracts.SimpleCompletionListener() {
        @Override
        public void onCompleted() {
            // Setting the flag here is what lets the wait loop in shutDownTaskManager return.
            onTaskManagerCompleted();
        }
    };
    private final net.quaritor.securecontentlibrary.models.AppSettings appSettings;
    private final Context context;
    private final net.quaritor.securecontentlibrary.managers.TaskGroupManager taskManager;
    private final net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences preferences;
    private final net.quaritor.securecontentlibrary.repository.storage.RepositoryDao repositoryDao;
    private final net.quaritor.securecontentlibrary.repository.storage.FolderDao folderDao;
    private final net.quaritor.securecontentlibrary.repository.storage.FileDao fileDao;
    private final net.quaritor.securecontentlibrary.repository.storage.SearchSuggestionDao searchSuggestionDao;
    private final net.quaritor.securecontentlibrary.repository.storage.FolderRepositoryDao folderRepositoryDao;

    private final net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper contentDbWrapper;
    private final net.quaritor.securecontentlibrary.repository.storage.FavoriteDao favoriteDao;
    private final net.quaritor.securecontentlibrary.managers.DownloadManager downloadManager;
    private final net.quaritor.securecontentlibrary.common.ApplicationState applicationState;
    private final net.quaritor.securecontentlibrary.controller.ConfigurationController configurationController;
    private final net.quaritor.securecontentlibrary.common.TaskScheduler loadConfigTimer;
    private final net.quaritor.securecontentlibrary.managers.FilePushScheduleManager filePushScheduleManager;
    private final net.quaritor.securecontentlibrary.repository.storage.TempFileDao tempFileStore;


    /**
     * Queue of the logout steps, processed in order
     */
    private net.quaritor.securecontentlibrary.models.ContentActionList stepQueue;

    /**
     * Flag used to determine whether the logout page is launched
     */
    private boolean logoutPageLaunched;

    /**
     * Flag used for task manager status
     */
    private volatile Boolean taskManagerShutDown = false;

    /**
     * Every collaborator arrives through the constructor and is held final. stepQueue is set only
     * later, by startLogout, so no step may run before that call.
     */
    @Inject
    public LogoutModule(//
                        final net.quaritor.securecontentlibrary.models.AppSettings appSettings, //
                        final Context context, //
                        final net.quaritor.securecontentlibrary.managers.TaskGroupManager taskManager, //
                        final net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences preferences, //
                        final net.quaritor.securecontentlibrary.repository.storage.RepositoryDao repositoryDao, //
                        final net.quaritor.securecontentlibrary.repository.storage.FolderDao folderDao, //
                        final net.quaritor.securecontentlibrary.repository.storage.FileDao fileDao, //
                        final net.quaritor.securecontentlibrary.repository.storage.SearchSuggestionDao searchSuggestionDao, //
                        final net.quaritor.securecontentlibrary.repository.storage.FolderRepositoryDao folderRepositoryDao, //
                        final net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper contentDbWrapper, //
                        final net.quaritor.securecontentlibrary.repository.storage.FavoriteDao favoriteDao, //
                        final net.quaritor.securecontentlibrary.managers.DownloadManager downloadManager, //
                        final net.quaritor.securecontentlibrary.common.ApplicationState applicationState, //
                        final net.quaritor.securecontentlibrary.controller.ConfigurationController configurationController, //
                        final net.quaritor.securecontentlibrary.common.TaskScheduler loadConfigTimer,
                        final net.quaritor.securecontentlibrary.managers.FilePushScheduleManager filePushScheduleManager,
                        final net.quaritor.securecontentlibrary.repository.storage.TempFileDao tempFileStore) {
        this.appSettings = appSettings;
        this.context = context;
        this.taskManager = taskManager;
        this.preferences = preferences;
        this.repositoryDao = repositoryDao;
        this.folderDao = folderDao;
        this.fileDao = fileDao;
        this.searchSuggestionDao = searchSuggestionDao;
        this.folderRepositoryDao = folderRepositoryDao;
        this.contentDbWrapper = contentDbWrapper;
        this.favoriteDao = favoriteDao;
        this.downloadManager = downloadManager;
        this.applicationState = applicationState;
        this.configurationController = configurationController;
        this.loadConfigTimer = loadConfigTimer;
        this.filePushScheduleManager = filePushScheduleManager;
        this.tempFileStore = tempFileStore;
    }

    /**
     * Marks the application blocked in stored preferences, both as a flag and as the BLOCKED
     * configuration state, before continuing the chain.
     */
    private void blockUser() {
        preferences.setApplicationBlocked(true);
        preferences.setApplicationState(net.quaritor.securecontentlibrary.models.ConfigurationState.BLOCKED);
        net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][blockUser] step performed", true);
        runNextStep();
    }

    private void doNothing() {
    }

    private void clearPreferences() {
        preferences.clearPreferences();
        net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][clearPreferences] step performed", true);
        runNextStep();
    }

    private void clearSosKeyword() {
        searchSuggestionDao.clearSuggestions();
        net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][clearSosKeyword] step performed", true);
        runNextStep();
    }

    /**
     * Clears each cache table in this fixed order. A DbOperationException is logged and the chain
     * continues with the next queued step.
     */
    private void clearTables() {
        // All the clears share one try block, so a DbOperationException from any of them skips the
        // clears after it. For example, a failure in folderDao leaves the folder-repository, file,
        // temp-file, download and favorite data in place.
        try {
            repositoryDao.clearTable();
            folderDao.clearTable();
            folderRepositoryDao.clearTable();
            fileDao.clearTable();
            tempFileStore.clearTable();
            // deleteDownloads also clears the download table, so a queue holding both actions
            // clears it twice.
            contentDbWrapper.clearDownloadTable();
            favoriteDao.clearCachedFavoriteData();
            net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][clearTables] step completed", true);
            runNextStep();
        } catch (exceptions.DbOperationException exception) {
            net.quaritor.securecontentlibrary.common.Logger.error("[LogoutModule][clearTables] exception observed", exception);
            runNextStep();
        }
    }

    /**
     * Deletes the stored repository-response, search-response and temporary-download directories.
     * This is the step that starts the queued chain. In startLogout it must stay after
     * shutDownTaskManager, or the queued steps would run before the task manager has reported
     * shutdown.
     */
    private void clearTemporaryFiles() {
        net.quaritor.securecontentlibrary.common.FileCopier.delete(new File(net.quaritor.securecontentlibrary.common.ContentUtils.getRepositoryResponseDirectory(context)));
        net.quaritor.securecontentlibrary.common.FileCopier.delete(new File(net.quaritor.securecontentlibrary.common.ContentUtils.getSearchResponseDirectory(context)));
        net.quaritor.securecontentlibrary.common.FileCopier.delete(new File(net.quaritor.securecontentlibrary.common.ContentUtils.getTemporaryDownloadDirectory(context)));

        net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][clearTemporaryFiles] step performed", true);
        runNextStep();
    }

    /**
     * Removes the downloaded folders from storage first, then both the download and upload
     * records.
     */
    private void deleteDownloads() {
        downloadManager.deleteAllDownloadFolders();
        contentDbWrapper.clearDownloadTable();
        contentDbWrapper.clearUploadTable();
        net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][deleteDownloads] step completed", true);
        runNextStep();
    }

    private void killProcess() {
        // Any steps queued after KILL_PROCESS, and logoutCompleted, run only if execution
        // continues past this call.
        android.os.Process.killProcess(android.os.Process.myPid());
        runNextStep();
    }

    private void launchErrorPage() {
        // The error screen is shown only while the user is still marked logged in; either way the
        // chain continues.
        if (applicationState.isUserLoggedIn()) {
            // -- Start the error screen immediately
            final Intent launcher;
            launcher = new Intent(context, ErrorActivity.class);
            // With NEW_TASK, CLEAR_TASK makes Android discard the existing task stack before the
            // error activity starts. NEW_TASK is also required to start an activity from a
            // non-activity Context.
            launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launcher);
            net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][launchErrorPage] step performed", true);
        }
        runNextStep();
    }

    private void launchLogoutPage() {
        // Background state is read before the logout activity is started and is handed over as the
        // isAppInBackground extra.
        final boolean isAppInBackground = net.quaritor.securecontentlibrary.common.AppUtils.isAppInBackground(context);
        // -- Start the logout application immediately
        final Intent launcher;
        // logoutCompleted reads this flag to decide whether to record the logout as completed in
        // preferences. Unlike the queued steps, this method does not call runNextStep.
        logoutPageLaunched = true;

        launcher = new Intent(context, LogoutActivity.class);
        launcher.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.putExtra("isAppInBackground", isAppInBackground);
        context.startActivity(launcher);
        net.quaritor.securecontentlibrary.common.ApplicationState.setActiveScreen(null);
        net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][launchLogoutPage] step performed", true);
    }

    /**
     * Reached only when runNextStep finds the queue empty. The logged-in and logout-in-progress
     * flags are cleared last, after the service stop and the bootstrapper reset, so the debug line
     * below reports false.
     */
    private void logoutCompleted() {
        if (preferences.isProfileChanged()) {
            preferences.clearProfileChanged();
        }
        stopConnectivityChangeService();
        net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper.getInstance().reset(context);
        //If the Logout page is launched then set the flag in preferences
        if (logoutPageLaunched) {
            net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][logoutCompleted] isLogoutPageLaunched" + logoutPageLaunched, true);
            preferences.setLogoutCompleted();
        }
        applicationState.setUserLoggedIn(false);
        applicationState.setLogoutInProgress(false);
        net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][logoutCompleted] step completed", true);
        net.quaritor.securecontentlibrary.common.Logger.debug("[LogoutModule][logoutCompleted] step completed isUserLoggedIn: " + applicationState.isUserLoggedIn());
    }

    private void runNextStep() {
        // The head of the queue is removed before it is dispatched, so the handler's own
        // runNextStep call sees the following action. A null head means the queue is drained.
        final net.quaritor.securecontentlibrary.models.ContentAction2 action = stepQueue.getFirstAction();
        if (action == null) {
            logoutCompleted();
        } else {
            stepQueue.remove(action);
            // -- Process the next logout routine
            switch (action) {
                case BLOCK_USER:
                    blockUser();
                    break;
                case CLEAR_PREFERENCES:
                    clearPreferences();
                    break;
                case CLEAR_TABLES:
                    clearTables();
                    break;
                case DELETE_DOWNLOADS:
                    deleteDownloads();
                    break;
                case LAUNCH_ERROR_SCREEN:
                    launchErrorPage();
                    break;
                case KILL_PROCESS:
                    killProcess();
                    break;
                case CLEAR_SOS_KEYWORD:
                    clearSosKeyword();
                    break;
                default:
                    break;
            }
        }
    }

    private void cancelFilePush() {
        // The cancel flag is set only while a sync is running.
        if (filePushScheduleManager.isSyncRunning()) {
            filePushScheduleManager.setFilePushCancelled(true);
        }
    }

    private void shutDownTaskManager() {
        // shut task manager operations
        taskManager.shutDown(taskManagerCallback);
        // Spins on the calling thread with no sleep until onTaskManagerCompleted sets the volatile
        // flag. If the callback never fires, startLogout does not return.
        while (!isShutDownComplete()) {
            net.quaritor.securecontentlibrary.common.Logger.debug("[LogoutModule][shutDownTaskManager] Waiting for all the tasks to get cancelled");
        }
        net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][shutDownTaskManager] step performed", true);
    }

    private void shutdownLoadConfigTimer() {
        loadConfigTimer.cancel();
        net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][shutdownLoadConfigTimerTask] step performed", true);
    }

    private void shutdownSessionTimer() {
        configurationController.stopSessionTimer();
        net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][shutdownSessionTimer] step performed", true);
    }

    private void stopConnectivityChangeService() {
        // Stops ConnectivityChangeService through an explicit intent for that class. In this class
        // it is called only from logoutCompleted.
        final Intent intent = new Intent(context, ConnectivityChangeService.class);
        context.stopService(intent);
        net.quaritor.securecontentlibrary.common.Logger.info("[LogoutModule][stopConnectivityChangeService] service stopped", true);
    }

    /**
     * Read without locking; because the field is volatile, the spinning loop in
     * shutDownTaskManager sees the write made in onTaskManagerCompleted.
     */
    public boolean isShutDownComplete() {
        return taskManagerShutDown;
    }

    /**
     * Start logout
     */
    public void startLogout(final net.quaritor.securecontentlibrary.models.ContentActionList actionList) {
        // Set first; logoutCompleted clears it at the end of the chain.
        applicationState.setLogoutInProgress(true);
        // The caller's list is kept, not copied. runNextStep removes actions from it as they run,
        // so it is empty after a full logout.
        this.stepQueue = actionList;
        // The logout screen starts before any cleanup and is not one of the queued actions.
        launchLogoutPage();
        shutdownSessionTimer();
        shutdownLoadConfigTimer();
        cancelFilePush();
        // Blocks until the task manager reports completion, so the cleanup below starts only
        // afterwards.
        shutDownTaskManager();
        // This call runs every queued step and then logoutCompleted.
        clearTemporaryFiles();
        doNothing();
    }

    public void onTaskManagerCompleted() {
        // The write is made under the module's monitor, while readers rely on the field being
        // volatile.
        synchronized (this) {
            taskManagerShutDown = true;
        }
    }
}
