package net.quaritor.securecontentlibrary.tasks.contentcreation;

import android.content.Context;

import exceptions.ParserException;

import listeners.ContentUploadListener2;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;

/**
 * Writes the edited copy of an existing file back over the file in its repository (the client's
 * downloadFile: for WebDAV LOCK, PUT, UNLOCK). The copy is the file's content path, which the
 * caller points at the edited file. The listener hears the progress from the client and then
 * contentUploadSuccess, or contentUploadFailed with the content code (1412 failed, 1413
 * interrupted, 1414 locked, 1415 too large, 1421 no network, 1423 unauthorised).
 */
public class ContentCreationTask extends ContentUploadTask {

    private ContentUploadListener2 listener;

    public ContentCreationTask(final RepoFile file, final Context context, final RepositoryClient client, final AppSettings settings,
                               final NetworkUtils networkUtils) {
        super(file, context, client, settings, networkUtils);
    }

    @Override
    protected ContentCreationContext send() throws ParserException, InterruptedException {
        if (file.getContentPath() != null && !file.getContentPath().isEmpty()) {
            file.setLocalPath(file.getContentPath());
        } else {
            file.setLocalPath(resolveLocalPath());
        }
        Logger.info("[ContentCreationTask][execute] updating " + file.getUri() + " from " + file.getLocalPath());
        return client.downloadFile(file, listener);
    }

    @Override
    protected void onResult(final int result) {
        if (result == 1411) {
            listener.contentUploadSuccess(file);
        } else {
            listener.contentUploadFailed(file, result, message);
        }
    }

    public void setListener(final ContentUploadListener2 listener) {
        this.listener = listener;
    }
}
