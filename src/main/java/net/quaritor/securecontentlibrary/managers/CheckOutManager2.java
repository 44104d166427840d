/*
 * Starts digest requests for files being checked out and passes the resulting task events on to a
 * FileOperationListener2. addItemForCheckout records the file's repository and picks a
 * RepositoryClient for that repository's type. It then submits a DigestTask to a parallel task
 * group, passing this object as the task's FileEventListener. The task's callbacks come back here.
 * onDigestReady reads the digest cached for the last recorded repository. A 401 failure is also
 * reported to the authentication manager. setListener must be called before any task reports back,
 * because all three callbacks call the listener without a null check.
 */
package net.quaritor.securecontentlibrary.managers;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.contracts.FileEventListener;
import net.quaritor.securecontentlibrary.contracts.FileOperationListener2;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.modules.RepositoryProviderFactory;
import net.quaritor.securecontentlibrary.repository.storage.RequestDigestDao;
import net.quaritor.securecontentlibrary.tasks.DigestTask;
import net.quaritor.securecontentlibrary.taskgroup.ParallelTaskGroup;

import app.remote.model.Repository;

/**
 * Requests digests for checked-out files and forwards file events to the listener
 */
public class CheckOutManager2 implements FileEventListener {


    private FileOperationListener2 listener;
    private final RequestDigestDao digestCache;
    /**
     * Overwritten by each addItemForCheckout call. onDigestReady and hasValidCache use it to look
     * up the cached digest.
     */
    private Repository repository;
    private final TaskUtils taskExecutor;

    private RepositoryProviderFactory taskModuleProvider;


    private TaskGroupManager taskGroupManager;

    @Inject
    private AuthenticationManager authTokenStore;

    @Inject
    public CheckOutManager2(RepositoryProviderFactory taskModuleProvider, TaskGroupManager taskGroupManager, RequestDigestDao digestCache, TaskUtils taskExecutor) {
        this.taskModuleProvider = taskModuleProvider;
        this.digestCache = digestCache;
        this.taskGroupManager = taskGroupManager;
        this.taskExecutor = taskExecutor;
    }

    private void setRepository(Repository repository) {
        this.repository = repository;
    }

    /**
     * Compares whole seconds, because the insertion time is stored in milliseconds and truncated
     * by /1000. Example: inserted at 1,000,500 ms gives 1000 s, and now at 1,061,000 ms gives 1061
     * s. With a timeout of 60, 61 > 60, so the digest is expired. At exactly 60 seconds elapsed it
     * still counts as valid.
     */
    private boolean isExpired(DigestProperties digest) {

        long expiration = digest.getTimeOutSeconds();
        // converting into Seconds
        long inserted = digest.getDigestInsertedTime() / 1000;
        //converting into Second
        long current = System.currentTimeMillis() / 1000;
        boolean expired = current - inserted > expiration;
        return expired;
    }

    /**
     * Valid only when a digest is cached for the current repository field and it has not passed
     * its timeout.
     */
    private boolean hasValidCache() {
        DigestProperties cachedDigest = digestCache.getRequestDigest(repository);

        return ((cachedDigest != null) && !isExpired(cachedDigest));
    }


    @Override
    public void onDigestReady(RepoFile checkedOutFile) {
        DigestProperties requestDigest = digestCache.getRequestDigest(repository);
        listener.onDigestReady(requestDigest, checkedOutFile);
    }

    @Override
    public void onDigestFailed(RepoFile checkedOutFile, Integer status) {
        listener.onDigestFailed(checkedOutFile);
        // 401: the repository token is no longer valid
        if (status == 401) {
            authTokenStore.notifyAuthenticationFailure(checkedOutFile.getRepository());
        }
    }

    @Override
    public void onDigestRequestStarted(RepoFile checkedOutFile) {
        listener.onDigestRequestStarted(checkedOutFile);
    }

    public void addItemForCheckout(RepoFile checkedOutFile) {
        // Must run before the task is submitted, since onDigestReady looks up the digest through
        // this field.
        setRepository(checkedOutFile.getRepository());
        RepositoryClient repoClient = taskModuleProvider.getRepository(repository.getType());
        // Passing this as the listener routes the task's started, ready and failed events back
        // into this class.
        DigestTask digestTask = new DigestTask(this, checkedOutFile, repoClient, taskExecutor);

        try {
            // Both exceptions are only logged, so in that case the listener gets no callback for
            // this file.
            taskGroupManager.submitTask("REQUEST_DIGEST_TASK_GROUP", digestTask, ParallelTaskGroup.class);
        } catch (IllegalAccessException e) {
            Logger.error("[CheckOutManager][addItemForCheckout] exception observed", e);
        } catch (InstantiationException e) {
            Logger.error("[CheckOutManager][addItemForCheckout] exception observed", e);
        }
    }


    public void setListener(FileOperationListener2 listener) {
        this.listener = listener;
    }
}
