/*
 * Sends a check-in through the client's ContentTransferer copyItem with the file, the digest and
 * the comment, and returns its status. CheckinTask.doInBackground runs execute and turns an
 * interrupt into 1413. onResult then posts the outcome to the callback on the main thread. Call
 * setCheckInMessage and setCallback before the task runs, because execute reads the message and
 * onResult reads the callback.
 */
package net.quaritor.securecontentlibrary.tasks;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.contracts.FileActionResultListener;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.modules.ContentTransferer;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.tasks.checkin.CheckinTask;

/**
 * Checks an uploaded file in with the user's comment (SharePoint CheckIn, with the request
 * digest). The listener hears checkInSuccess on 200, otherwise onActionResult with the HTTP status,
 * 1302 when the request was interrupted or 1303 when it failed.
 */
public class QueuedTask extends CheckinTask {

    private final TaskUtils taskUtils;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String checkInMessage;
    private FileActionResultListener callback;

    public QueuedTask(final RepoFile file, final RepositoryClient client, final DigestProperties digestProperties, final TaskUtils taskUtils) {
        // No context and no network utilities are passed up. execute is overridden here, so
        // CheckinTask's network test and local-path lookup are never used.
        super(file, null, client, null, digestProperties);
        this.taskUtils = taskUtils;
    }

    @Override
    protected Integer execute() throws InterruptedException {
        // A client that cannot transfer content makes no request and reports 1303.
        if (!(client instanceof ContentTransferer)) {
            Logger.error("[QueuedTask][execute] check-in is not supported for " + file.getRepository().getType());
            return 1303;
        }
        // Lets an interrupt stop the task before the request is sent; the exception goes up to
        // CheckinTask.doInBackground.
        taskUtils.checkInterrupted();
        try {
            final int status = ((ContentTransferer) client).copyItem(file, digestProperties, checkInMessage);
            Logger.info("[QueuedTask][execute] check-in status " + status + " for " + file.getUri());
            return status;
        } catch (IOException e) {
            Logger.error("[QueuedTask][execute] check-in failed for " + file.getUri(), e);
            return 1303;
        }
    }

    @Override
    protected void onResult(final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 204 No Content counts as success, just as 200 does.
                if (result == 200 || result == 204) {
                    callback.checkInSuccess(file);
                } else if (result == 1413) {
                    callback.onActionResult(1302, file);
                } else {
                    // Any other status, such as 401 or 1303, is passed on unchanged.
                    callback.onActionResult(result, file);
                }
            }
        });
    }

    public RepoFile getItem() {
        return file;
    }

    public void setCheckInMessage(final String checkInMessage) {
        this.checkInMessage = checkInMessage;
    }

    public void setCallback(final FileActionResultListener callback) {
        this.callback = callback;
    }
}
