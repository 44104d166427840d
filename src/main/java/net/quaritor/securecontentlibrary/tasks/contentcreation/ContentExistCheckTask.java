/*
 * Runs one existence lookup per task. doInBackground asks the client's fetchFolder about the
 * entity and maps the outcome to a code. onPostExecute then posts that code to the callback on the
 * main thread. An interrupted lookup yields null, and then no callback is made at all.
 */
package net.quaritor.securecontentlibrary.tasks.contentcreation;

import android.os.Handler;
import android.os.Looper;

import callbacks.ContentExistCallback;

import exceptions.ParserException;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.repository.ValidPathContext;

/**
 * Asks the repository whether content about to be created already exists at its path. The
 * callback hears, on the main thread, the client's code: 1401 exists, 1402 does not exist, 1403
 * the check failed, 1421 no network, 1423 unauthorised. A client that gives no answer for the
 * entity has found nothing (1402).
 */
public class ContentExistCheckTask extends BackgroundTask<Integer> {

    private final ContentEntity contentEntity;
    private final RepositoryClient client;
    private final ContentExistCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ContentExistCheckTask(final ContentEntity contentEntity, final RepositoryClient client, final ContentExistCallback callback) {
        this.contentEntity = contentEntity;
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground() {
        if (client == null) {
            // Without a client no lookup is made, and the missing client is reported as a failed
            // check.
            return 1403;
        }
        // Declared outside the try so the finally block can see it. It stays null if fetchFolder
        // throws, and then nothing is closed.
        ValidPathContext result = null;
        try {
            result = client.fetchFolder(contentEntity);
            if (result == null) {
                return 1402;
            }
            Logger.debug("[ContentExistCheckTask][doInBackground] " + contentEntity.getName() + " status " + result.getStatusCode());
            // The status code is read and returned before the finally block closes the response,
            // so it is taken while the response is still open.
            return result.getStatusCode();
        } catch (ParserException e) {
            Logger.error("[ContentExistCheckTask][doInBackground] check failed for " + contentEntity.getName(), e);
            return 1403;
        } catch (InterruptedException e) {
            Logger.debug("[ContentExistCheckTask][doInBackground] interrupted for " + contentEntity.getName());
            // Returning null makes onPostExecute skip the callback, so an interrupted check
            // reports nothing.
            return null;
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    @Override
    protected void onPostExecute(final Integer code) {
        // A null code or a null callback skips the post, but super.onPostExecute still runs in
        // every case.
        if (code != null && callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.handleContentExistCallback(contentEntity, code);
                }
            });
        }
        super.onPostExecute(code);
    }
}
