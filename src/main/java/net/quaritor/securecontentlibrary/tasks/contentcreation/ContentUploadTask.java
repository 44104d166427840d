package net.quaritor.securecontentlibrary.tasks.contentcreation;

import android.content.Context;

import exceptions.ParserException;

import listeners.ContentUploadListener;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.tasks.checkin.CheckinTask;

/**
 * Uploads new content (a file created on the device, at its local path) into its folder in the
 * repository through the client's getFileHandle. The listener hears the progress from the client
 * and then newContentUploadSuccess, or newContentUploadFailed with the content code (1412 failed,
 * 1413 interrupted, 1414 locked, 1415 too large, 1421 no network, 1423 unauthorised).
 */
public class ContentUploadTask extends CheckinTask {

    private final AppSettings settings;
    private ContentUploadListener listener;
    protected String message;

    public ContentUploadTask(final RepoFile file, final Context context, final RepositoryClient client, final AppSettings settings,
                             final NetworkUtils networkUtils) {
        super(file, context, client, networkUtils, null);
        this.settings = settings;
    }

    @Override
    protected Integer execute() throws InterruptedException {
        message = "";
        if (!getNetworkUtils().isConnected()) {
            return 1421;
        }
        if (client == null) {
            return 1412;
        }
        try {
            final ContentCreationContext result = send();
            if (result == null) {
                return 1412;
            }
            if (result.getMessage() != null) {
                message = result.getMessage();
            }
            return result.getResultCode();
        } catch (ParserException e) {
            Logger.error("[" + getClass().getSimpleName() + "][execute] sending failed for " + file.getName(), e);
            return getNetworkUtils().isConnected() ? 1412 : 1421;
        }
    }

    /**
     * Sends the file through the client; the update of existing content (ContentCreationTask)
     * sends it otherwise.
     */
    protected ContentCreationContext send() throws ParserException, InterruptedException {
        Logger.info("[ContentUploadTask][execute] uploading " + file.getLocalPath() + " to " + file.getMappingUri());
        return client.getFileHandle(file, listener);
    }

    @Override
    protected void onResult(final int result) {
        if (result == 1411) {
            listener.newContentUploadSuccess(file);
        } else {
            listener.newContentUploadFailed(file, result, message);
        }
    }

    public void setListener(final ContentUploadListener listener) {
        this.listener = listener;
    }
}
