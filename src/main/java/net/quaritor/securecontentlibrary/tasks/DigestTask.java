package net.quaritor.securecontentlibrary.tasks;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.contracts.FileEventListener;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.modules.ContentTransferer;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;

/**
 * Requests a fresh request digest (SharePoint contextinfo) for the repository of a file before it
 * is uploaded or checked in; the client stores the digest. Clients without digests (WebDAV and the
 * other repository types) need none, so the file goes on at once.
 * <p>
 * The listener hears onDigestRequestStarted when the request starts, onDigestReady when the file
 * can go on, and onDigestFailed with the HTTP status (or 1303 for a failed request) when it cannot.
 */
public class DigestTask extends BackgroundTask<Integer> {

    private final FileEventListener listener;
    private final RepoFile file;
    private final RepositoryClient client;
    private final TaskUtils taskUtils;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DigestTask(final FileEventListener listener, final RepoFile file, final RepositoryClient client, final TaskUtils taskUtils) {
        this.listener = listener;
        this.file = file;
        this.client = client;
        this.taskUtils = taskUtils;
    }

    @Override
    public void onPreExecute() {
        listener.onDigestRequestStarted(file);
    }

    @Override
    protected Integer doInBackground() {
        if (!(client instanceof ContentTransferer)) {
            return 200;
        }
        try {
            taskUtils.checkInterrupted();
            final int status = ((ContentTransferer) client).getRepositoryCount(file.getRepository());
            Logger.info("[DigestTask][doInBackground] request digest status " + status + " for " + file.getUri());
            return status;
        } catch (InterruptedException e) {
            Logger.info("[DigestTask][doInBackground] interrupted for " + file.getUri());
            return null;
        } catch (IOException e) {
            Logger.error("[DigestTask][doInBackground] request digest failed for " + file.getUri(), e);
            return 1303;
        }
    }

    @Override
    protected void onPostExecute(final Integer status) {
        if (status != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == 200) {
                        listener.onDigestReady(file);
                    } else {
                        listener.onDigestFailed(file, status);
                    }
                }
            });
        }
        super.onPostExecute(status);
    }
}
