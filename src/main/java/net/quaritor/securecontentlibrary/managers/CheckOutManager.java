/*
 * Drives a check-out as a chain of asynchronous steps: checkOut fetches the file's properties with
 * FetchFileProperty, requestDigest gets a request digest from a CheckOutManager2 (skipped for
 * SharePoint Online), startRequest submits a CheckOutTask to a task group, and the task's status
 * comes back to onResult on the main thread. Discarding a check-out enters the same chain at
 * requestDigest. Check-out results go to every listener in the shared list, while a discard
 * reports only to the DiscardCheckOutListener passed with it, which the chain carries down to
 * onResult. onResult stores the new check-out and edit state through FileDao before telling
 * anyone.
 */
package net.quaritor.securecontentlibrary.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.FetchFileProperty;
import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.contracts.CheckOutListener;
import net.quaritor.securecontentlibrary.contracts.DiscardCheckOutListener;
import net.quaritor.securecontentlibrary.contracts.FileOperationListener2;
import net.quaritor.securecontentlibrary.contracts.FilePropUiListener;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.modules.ContentTransferer;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.modules.RepositoryProviderFactory;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.taskgroup.SequentialTaskGroup;

/**
 * Checks files out (and discards check-outs) on their repository. A check-out first fetches the
 * file's properties: a downloaded copy that is no longer the server's version cannot be checked
 * out (1234). Then the request digest is asked for through CheckOutManager2 and the check-out
 * request is sent. Listeners hear, on the main thread, checkOutRunning with the progress message,
 * then checkOutSuccess or checkOutFail with the reason: -1 no network, 123 checked out by another
 * user (locked), 1234 a newer version on the server, 401 sign-in no longer valid, otherwise the
 * HTTP status.
 */
public class CheckOutManager {

    /**
     * Operation codes carried through the chain; onResult and CheckOutTask test only for
     * CHECK_OUT, so any other value takes the discard path.
     */
    private static final int CHECK_OUT = 1;
    private static final int DISCARD_CHECK_OUT = 2;

    /**
     * Only check-out events go to these listeners; the notify methods iterate over a copy, so a
     * listener may add or remove itself during its callback.
     */
    private final List<CheckOutListener> listeners = new ArrayList<>();
    /**
     * Lets CheckOutTask hand its status to the main thread, where onResult runs for task results.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final NetworkUtils networkUtils;
    private final FileDao fileDao;
    private final TaskGroupManager taskGroupManager;
    private final RepositoryProviderFactory repositoryProviderFactory;
    private final TaskUtils taskUtils;
    /**
     * requestDigest takes an instance from this provider on each call and sets its listener before
     * adding the file.
     */
    private final Provider<CheckOutManager2> digestManagerProvider;

    /**
     * Injected after construction, not through the constructor; onResult uses it only when a
     * request ends with 401.
     */
    @Inject
    private AuthenticationManager authenticationManager;

    @Inject
    public CheckOutManager(Context context, NetworkUtils networkUtils, FileDao fileDao, TaskGroupManager taskGroupManager,
                           RepositoryProviderFactory repositoryProviderFactory, TaskUtils taskUtils,
                           Provider<CheckOutManager2> digestManagerProvider) {
        this.context = context;
        this.networkUtils = networkUtils;
        this.fileDao = fileDao;
        this.taskGroupManager = taskGroupManager;
        this.repositoryProviderFactory = repositoryProviderFactory;
        this.taskUtils = taskUtils;
        this.digestManagerProvider = digestManagerProvider;
    }

    /**
     * Adds the listener unless it is registered already.
     */
    public void addListener(CheckOutListener listener) {
        // contains goes by equals, so the same listener added twice still hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CheckOutListener listener) {
        listeners.remove(listener);
    }

    /**
     * Makes the listener the only one.
     */
    public void setListener(CheckOutListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    /**
     * Same as {@link #addListener(CheckOutListener)}.
     */
    public void registerCallback(CheckOutListener listener) {
        addListener(listener);
    }

    /**
     * Same as {@link #checkOut(RepoFile)}.
     */
    public void checkOutFile(RepoFile file) {
        checkOut(file);
    }

    /**
     * Checks the file out for this user.
     */
    public void checkOut(final RepoFile file) {
        Logger.info("[CheckOutManager][checkOut] " + file.getUri());
        // Without a network the failure -1 is reported at once, and listeners get no running
        // message first.
        if (!networkUtils.isNetworkAvailable()) {
            notifyCheckOutFail(file, -1);
            return;
        }
        // The running message goes out before the property fetch, so it covers the whole chain up
        // to the result.
        notifyCheckOutRunning(R.string.msg_dialog_checkout_running);
        new FetchFileProperty(new FilePropUiListener() {
            @Override
            public void onFilePropUIUpdatePreExecute() {
                Logger.debug("[CheckOutManager][checkOut] fetching properties of " + file.getUri());
            }

            @Override
            public void onFilePropUIUpdateComplete(RepoFile updatedFile) {
                // The downloaded copy must be the server's version, or the edits would be made on
                // an old copy.
                if (!updatedFile.isSynced()) {
                    notifyCheckOutFail(updatedFile, 1234);
                    return;
                }
                // From here on the updated file from the property fetch, not the caller's object,
                // is the one checked out and marked in storage.
                requestDigest(updatedFile, CHECK_OUT, null);
            }

            @Override
            public void onFilePropUIUpdateFailure(int errorStatus) {
                // The fetch's status is passed on unchanged as the failure reason.
                notifyCheckOutFail(file, errorStatus);
            }
        }).initiateFileMetaDataFetching(file);
    }

    /**
     * Discards this user's check-out of the file; the edited copy is dropped on success.
     */
    public void discardCheckOut(RepoFile file, DiscardCheckOutListener listener) {
        Logger.info("[CheckOutManager][discardCheckOut] " + file.getUri());
        // Discard reports only to the given listener, skips the property fetch and goes straight
        // to the digest step.
        if (!networkUtils.isNetworkAvailable()) {
            listener.discardCheckOutFail(file, -1);
            return;
        }
        listener.discardCheckOutRunning(context.getString(R.string.msg_dialog_discard_checkout_running));
        requestDigest(file, DISCARD_CHECK_OUT, listener);
    }

    /**
     * SharePoint Online takes no request digest; the other repository types get a fresh one first.
     */
    private void requestDigest(final RepoFile file, final int operation, final DiscardCheckOutListener discardListener) {
        if (file.getRepository().getType() == RepositoryType.SHAREPOINT_ON_LINE) {
            // digestProperties is null on this path, so the client receives no digest.
            startRequest(null, file, operation, discardListener);
            return;
        }
        CheckOutManager2 digestManager = digestManagerProvider.get();
        digestManager.setListener(new FileOperationListener2() {
            @Override
            public void onDigestRequestStarted(RepoFile deletedFile) {
                Logger.debug("[CheckOutManager][requestDigest] requesting digest for " + deletedFile.getUri());
            }

            // Reported as 1303, the status the task and startRequest also use when the request
            // cannot be made.
            @Override
            public void onDigestFailed(RepoFile failedFile) {
                // The digest could not be had, so the request cannot be sent.
                onResult(failedFile, operation, 1303, discardListener);
            }

            @Override
            public void onDigestReady(DigestProperties digestProperties, RepoFile digestFile) {
                // The file passed on is the one the digest manager hands back.
                startRequest(digestProperties, digestFile, operation, discardListener);
            }
        });
        // The outcome of the digest step comes back only through the listener set above.
        digestManager.addItemForCheckout(file);
    }

    private void startRequest(DigestProperties digestProperties, RepoFile file, int operation, DiscardCheckOutListener discardListener) {
        // The task group is chosen by operation, so check-outs and discards are queued in separate
        // groups.
        String taskGroup = operation == CHECK_OUT ? ContentLibraryConstants.TaskGroups.CHECKOUT_TASK_GROUP
                : ContentLibraryConstants.TaskGroups.DISCARD_CHECKOUT_TASK_GROUP;
        try {
            // The task is submitted with SequentialTaskGroup as the group class; if submitTask
            // throws either caught exception, the outcome becomes 1303 through onResult.
            taskGroupManager.submitTask(taskGroup, new CheckOutTask(file, digestProperties, operation, discardListener),
                    SequentialTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.error("[CheckOutManager][startRequest] exception observed", e);
            onResult(file, operation, 1303, discardListener);
        }
    }

    /**
     * Runs on the main thread with the HTTP status of the request.
     */
    private void onResult(RepoFile file, int operation, int status, DiscardCheckOutListener discardListener) {
        Logger.info("[CheckOutManager][onResult] status " + status + " for " + file.getUri());
        // A 401 first clears the repository's token through AuthenticationManager, then still
        // reaches the mapping below, so a check-out listener also hears checkOutFail with 401.
        if (status == 401) {
            authenticationManager.notifyAuthenticationFailure(file.getRepository());
        }
        if (operation == CHECK_OUT) {
            // Both 200 and 204 count as success; the flag is set on the object and in storage
            // before listeners hear of it.
            if (status == 200 || status == 204) {
                file.setCheckedOut(true);
                fileDao.setCheckedOut(file, true);
                notifyCheckOutSuccess(file);
            } else if (status == 423) {
                notifyCheckOutFail(file, 123);
            } else {
                notifyCheckOutFail(file, status);
            }
        } else if (status == 200 || status == 204) {
            file.setCheckedOut(false);
            fileDao.setCheckedOut(file, false);
            FileCopier.deleteFile(ContentUtils.getEditedFile(context, file));
            file.setEdited(false);
            fileDao.updateFileLocalEditState(file, false, 0L, 0L);
            discardListener.discardCheckOutSuccess(file);
        } else {
            // Failed discards pass the status through unchanged; unlike check-out, 423 is not
            // mapped to 123.
            discardListener.discardCheckOutFail(file, status);
        }
    }

    private void notifyCheckOutRunning(int message) {
        for (CheckOutListener listener : new ArrayList<>(listeners)) {
            listener.checkOutRunning(message);
        }
    }

    private void notifyCheckOutSuccess(RepoFile file) {
        for (CheckOutListener listener : new ArrayList<>(listeners)) {
            listener.checkOutSuccess(file);
        }
    }

    private void notifyCheckOutFail(RepoFile file, int reason) {
        for (CheckOutListener listener : new ArrayList<>(listeners)) {
            listener.checkOutFail(file, reason);
        }
    }

    /**
     * Sends the check-out or the undo-check-out request of one file.
     */
    private class CheckOutTask extends BackgroundTask<Integer> {
        private final RepoFile file;
        private final DigestProperties digestProperties;
        private final int operation;
        private final DiscardCheckOutListener discardListener;

        CheckOutTask(RepoFile file, DigestProperties digestProperties, int operation, DiscardCheckOutListener discardListener) {
            this.file = file;
            this.digestProperties = digestProperties;
            this.operation = operation;
            this.discardListener = discardListener;
        }

        @Override
        protected Integer doInBackground() {
            // The client is looked up by repository type; one that is not a ContentTransferer
            // cannot send the request, and the task returns 1303.
            RepositoryClient client = repositoryProviderFactory.getRepository(file.getRepository().getType());
            if (!(client instanceof ContentTransferer)) {
                Logger.error("[CheckOutManager][CheckOutTask] check-out is not supported for " + file.getRepository().getType());
                return 1303;
            }
            try {
                // A cancelled task stops here before any request is sent; the null it then returns
                // makes onPostExecute post nothing, so no listener hears a result.
                taskUtils.checkInterrupted();
                if (operation == CHECK_OUT) {
                    // A check-out goes through downloadItem and a discard through uploadItem, each
                    // with the digest, which is null for SharePoint Online; the returned number is
                    // taken as the HTTP status.
                    return ((ContentTransferer) client).downloadItem(file, digestProperties);
                }
                return ((ContentTransferer) client).uploadItem(file, digestProperties);
            } catch (InterruptedException e) {
                Logger.info("[CheckOutManager][CheckOutTask] interrupted for " + file.getUri());
                return null;
            } catch (IOException e) {
                Logger.error("[CheckOutManager][CheckOutTask] request failed for " + file.getUri(), e);
                return 1303;
            }
        }

        @Override
        protected void onPostExecute(final Integer status) {
            if (status != null) {
                // The status reaches onResult through mainHandler, so the FileDao updates and
                // listener calls in onResult run on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(file, operation, status, discardListener);
                    }
                });
            }
            // super.onPostExecute runs whether or not a result was posted.
            super.onPostExecute(status);
        }
    }
}
