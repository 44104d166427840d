package net.quaritor.securecontentlibrary.tasks.checkin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import listeners.ContentUploadListener;
import upload.UploadCallback;

import exceptions.ParserException;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.smb.SmbRepository;
import net.quaritor.securecontentlibrary.tasks.TaskGroupRelease;

/**
 * Sends a file back to its repository: the edited copy (or, without one, the downloaded copy) is
 * uploaded through the repository client, which reports the result as a content code (1411 done,
 * 1413 interrupted, 1421 no network, 1423 unauthorised, 1412/1414/1415 failed). The upload
 * callback hears the progress and the outcome: 1301 uploaded; 1305 unauthorised, 1302 cancelled or
 * 1303 failed, each with the content code.
 * <p>
 * The other tasks that send content back (the check-in request, new content, updated content)
 * extend this class, so their task groups treat them alike.
 */
public class CheckinTask extends BackgroundTask<Integer> {

    /**
     * Set by a cancel of a task that had not run; such a task reports nothing.
     */
    protected static final int FORCE_STOPPED = -121212121;

    protected final RepoFile file;
    protected final RepositoryClient client;
    protected final DigestProperties digestProperties;
    private final Context context;
    private final NetworkUtils networkUtils;
    private final UploadCallback uploadCallback;
    private final SmbRepository smbConnector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TaskGroupManager taskGroupManager;
    private int errorCode;
    private boolean started;

    public CheckinTask(final RepoFile file, final Context context, final RepositoryClient client, final NetworkUtils networkUtils,
                       final DigestProperties digestProperties, final UploadCallback uploadCallback, final SmbRepository smbConnector) {
        this.file = file;
        this.context = context;
        this.client = client;
        this.networkUtils = networkUtils;
        this.digestProperties = digestProperties;
        this.uploadCallback = uploadCallback;
        this.smbConnector = smbConnector;
    }

    /**
     * For the tasks that extend this one and report through their own listeners.
     */
    protected CheckinTask(final RepoFile file, final Context context, final RepositoryClient client, final NetworkUtils networkUtils,
                          final DigestProperties digestProperties) {
        this(file, context, client, networkUtils, digestProperties, null, null);
    }

    @Override
    protected final Integer doInBackground() {
        synchronized (this) {
            if (isCancelled()) {
                return null;
            }
            started = true;
        }
        Integer result = null;
        try {
            result = execute();
        } catch (InterruptedException e) {
            Logger.info("[" + getClass().getSimpleName() + "][doInBackground] interrupted for " + file.getName());
            result = 1413;
        }
        if (isCancelled()) {
            // The interrupt of the cancel is not left for the next task of this worker thread.
            Thread.interrupted();
            TaskGroupRelease.release(getTaskGroupManager(), this, true);
            return null;
        }
        return result;
    }

    /**
     * Uploads the local copy of the file.
     *
     * @return the content code of the upload
     */
    protected Integer execute() throws InterruptedException {
        if (!networkUtils.isConnected()) {
            return 1421;
        }
        if (client == null) {
            return 1412;
        }
        file.setLocalPath(resolveLocalPath());
        Logger.info("[CheckinTask][execute] uploading " + file.getLocalPath() + " for " + file.getUri());
        try {
            final ContentCreationContext result = client.getFileHandle(file, new ContentUploadListener() {
                @Override
                public void newContentUploadStarted(final RepoFile repoFile) {
                }

                @Override
                public void newContentUploadProgress(final RepoFile repoFile) {
                    // The upload callback passes progress on on the caller's thread, so it is
                    // handed over on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadCallback.onUploadUpdate(repoFile);
                        }
                    });
                }

                @Override
                public void newContentUploadFailed(final RepoFile repoFile, final int code, final String message) {
                }

                @Override
                public void newContentUploadSuccess(final RepoFile repoFile) {
                }
            });
            return result != null ? result.getResultCode() : 1412;
        } catch (ParserException e) {
            Logger.error("[CheckinTask][execute] upload failed for " + file.getUri(), e);
            return 1412;
        }
    }

    @Override
    protected void onPostExecute(final Integer result) {
        if (result != null && errorCode != FORCE_STOPPED) {
            onResult(result);
        }
        super.onPostExecute(result);
    }

    /**
     * Reports the outcome; runs on the worker thread.
     *
     * @param result the content code
     */
    protected void onResult(final int result) {
        if (result == 1411) {
            uploadCallback.onUploadComplete(file, 1301);
        } else if (result == 1423) {
            uploadCallback.onUploadFailure(file, 1305, result);
        } else if (result == 1413) {
            uploadCallback.onUploadFailure(file, 1302, result);
        } else {
            uploadCallback.onUploadFailure(file, 1303, result);
        }
    }

    /**
     * A task that has not run is taken out of its group here; a running one stops at its next
     * interruption check and is taken out then.
     */
    @Override
    protected void onCancelled() {
        Logger.info("[" + getClass().getSimpleName() + "][onCancelled] " + file.getName());
        if (!started) {
            TaskGroupRelease.release(getTaskGroupManager(), this, false);
        }
    }

    /**
     * The edited copy when there is one, else the downloaded copy.
     */
    protected String resolveLocalPath() {
        final File editedFile = ContentUtils.getEditedFile(context, file);
        if (editedFile.exists()) {
            return editedFile.getPath();
        }
        return ContentUtils.getDownloadPath(context, file);
    }

    private TaskGroupManager getTaskGroupManager() {
        if (taskGroupManager == null) {
            taskGroupManager = AppBootstrapper.getInstance().getInjector().getInstance(TaskGroupManager.class);
        }
        return taskGroupManager;
    }

    /**
     * Stops the task with the given code; a force stop (-121212121) makes a task that has not yet
     * reported stay silent.
     */
    public void abort(final int errorCode) {
        this.errorCode = errorCode;
    }

    protected Context getContext() {
        return context;
    }

    protected NetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    /**
     * The client of the running request, so a caller can shut it down.
     */
    public NetworkClient getNetworkClient() {
        return client != null ? client.getRepository() : null;
    }
}
