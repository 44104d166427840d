package net.quaritor.securecontentlibrary.managers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;

import app.remote.model.LoginOption;
import app.remote.model.Repository;

import errors.AuthenticationError;

import coroutines.DispatcherProvider;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.contracts.AuthenticationListener;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentActionList;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoDownloadResponse;
import net.quaritor.securecontentlibrary.modules.LogoutModule;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.modules.RepositoryProviderFactory;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

/**
 * Authenticates repositories and asks them for the listing of a folder. Each request runs on the
 * io dispatcher through the repository's client; its result reaches the callback set last with
 * setAuthCallback on the main thread: authenticationSuccess with the servers' responses (which
 * CollationManager stores), authenticationCacheAvailable when the folder is already stored, or
 * authenticationFailure. Screens take a new instance for each request, so the callback and the
 * repository belong to that request. It also carries out the logout and clean-up actions.
 */
public class AuthenticationManager {

    private final Context context;
    private final AppSettings appSettings;
    private final RepositoryDao repositoryDao;
    private final FolderDao folderDao;
    private final RepositoryProviderFactory repositoryProviderFactory;
    private final NetworkUtils networkUtils;
    private final DispatcherProvider dispatcherProvider;
    private final Provider<LogoutModule> logoutModuleProvider;

    private AuthenticationListener authCallback;
    /**
     * The repository the next request is for. Null for the app login, which authenticates the
     * LDAP repositories of the configuration.
     */
    private Repository repository;

    @Inject
    public AuthenticationManager(final Context context, final AppSettings appSettings, final RepositoryDao repositoryDao,
                                 final FolderDao folderDao, final RepositoryProviderFactory repositoryProviderFactory,
                                 final NetworkUtils networkUtils, final DispatcherProvider dispatcherProvider,
                                 final Provider<LogoutModule> logoutModuleProvider) {
        this.context = context;
        this.appSettings = appSettings;
        this.repositoryDao = repositoryDao;
        this.folderDao = folderDao;
        this.repositoryProviderFactory = repositoryProviderFactory;
        this.networkUtils = networkUtils;
        this.dispatcherProvider = dispatcherProvider;
        this.logoutModuleProvider = logoutModuleProvider;
    }

    /**
     * Sets the callback of the following requests and the repository they are for.
     */
    public void setAuthCallback(final AuthenticationListener callback, final Repository repository) {
        this.authCallback = callback;
        this.repository = repository;
    }

    /**
     * Authenticates against the servers. Without a repository this is the app login, which checks
     * the LDAP credentials on every WebDAV and SharePoint on premise repository that uses them; the
     * collated entry stands for all WebDAV and SharePoint on premise repositories.
     *
     * @param useCache true to answer from the stored root folder when there is one
     */
    public void authenticate(final boolean useCache) {
        final List<Repository> repositories = new ArrayList<>();
        if (repository == null) {
            for (final Repository configured : appSettings.getRepositories()) {
                if (configured.getLoginOption() == LoginOption.LDAP_AUTHENTICATION
                        && (configured.getType() == RepositoryType.WEBDAV || configured.getType() == RepositoryType.SHAREPOINT_ON_PREMISE)) {
                    repositories.add(configured);
                }
            }
        } else if (repository.getType() == RepositoryType.COLLATED_DATA) {
            repositories.addAll(repositoryDao.fetchCollatedRepositoryList());
        } else {
            repositories.add(repository);
        }
        authenticateRepositories(repositories, RequestType.LOGIN, useCache);
    }

    /**
     * Authenticates one repository with credentials of its own (Nextcloud, SMB).
     */
    public void authenticateRepository(final boolean useCache, final Repository repository) {
        this.repository = repository;
        authenticate(useCache);
    }

    /**
     * Opens a cloud repository that already holds a token.
     */
    public void authenticateCloud(final Repository repository, final boolean useCache) {
        authenticateRepository(useCache, repository);
    }

    /**
     * Opens the repository set with setAuthCallback, which already holds a token, so a stored
     * listing is shown without asking the server.
     */
    public void authenticateNonCloud() {
        authenticate(true);
    }

    /**
     * My Files lives on the device: its stored root folder is the content.
     */
    public void authenticateMyFiles(final Repository repository) {
        this.repository = repository;
        final AuthenticationListener callback = authCallback;
        dispatcherProvider.getIo().execute(() -> {
            Folder root = folderDao.findFolderByRepository(Folder.ROOT_PATH, repository);
            if (root == null) {
                folderDao.insertMyFilesRootFolder(rootFolderOf(repository));
                root = folderDao.findFolderByRepository(Folder.ROOT_PATH, repository);
            }
            final Folder folder = root != null ? root : rootFolderOf(repository);
            dispatcherProvider.getMain().execute(() -> {
                if (callback != null) {
                    callback.authenticationCacheAvailable(folder, RequestType.LOGIN);
                }
            });
        });
    }

    /**
     * Opens a folder: a folder listed before is shown from storage, any other is asked for.
     */
    public void navigateTo(final Folder folder) {
        requestFolder(folder, RequestType.NAVIGATE, true);
    }

    /**
     * Asks the server for the folder's listing again.
     */
    public void refreshFolder(final Folder folder) {
        requestFolder(folder, RequestType.REFRESH, false);
    }

    /**
     * Asks the server for the listing of a mandatory folder again.
     */
    public void refreshMandatoryFolder(final Folder folder) {
        requestFolder(folder, RequestType.MANDATORY_FOLDER_REFRESH, false);
    }

    /**
     * The repository refused its token: the token is cleared, so the repository asks for a login
     * again, and the screens are told to leave its content.
     */
    public void notifyAuthenticationFailure(final Repository repository) {
        if (repository == null) {
            return;
        }
        Logger.info("[AuthenticationManager][notifyAuthenticationFailure] repository: " + repository.getRepositoryId());
        dispatcherProvider.getIo().execute(() -> {
            try {
                repositoryDao.updateRepositoryAccessToken(repository, "", "");
            } catch (final Exception e) {
                Logger.error("[AuthenticationManager][notifyAuthenticationFailure] token not cleared", e);
            }
            final Intent intent = new Intent(ContentLibraryConstants.BroadcastActions.REPO_UNAUTHORIZED_ACTION);
            intent.putExtra("contentParcelKey", repository);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        });
    }

    /**
     * Carries out the clean-up actions in their order (block the user, delete downloads, clear the
     * tables, the preferences and the keyword) and ends the session.
     */
    public void performActions(final ContentActionList actionList) {
        Logger.info("[AuthenticationManager][performActions] logout started", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ContentLibraryConstants.BroadcastActions.LOGOUT_STARTED_ACTION));
        logoutModuleProvider.get().startLogout(actionList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ContentLibraryConstants.BroadcastActions.LOGOUT_ACTION));
    }

    /**
     * The user logs out: the repositories signed in with the user's credentials lose their tokens,
     * so the next login checks the credentials again, then the given actions run.
     */
    public void logout(final ContentActionList actionList) {
        repositoryDao.resetAccessTokensIfUnauthorised();
        performActions(actionList);
    }

    private void requestFolder(final Folder folder, final RequestType requestType, final boolean useCache) {
        final List<Repository> repositories = new ArrayList<>();
        repositories.add(folder.getRepository());
        // Virtual folders above the filter target have no listing on the server; only the root
        // stands for the repository's listing.
        requestListing(repositories, folder, requestType, useCache || (folder.isVirtual() && !folder.isRoot()));
    }

    private void authenticateRepositories(final List<Repository> repositories, final RequestType requestType, final boolean useCache) {
        requestListing(repositories, repositories.isEmpty() ? null : rootFolderOf(repositories.get(0)), requestType, useCache);
    }

    /**
     * The folder belongs to the first repository; the other repositories are asked for their root.
     */
    private void requestListing(final List<Repository> repositories, final Folder folder, final RequestType requestType,
                                final boolean useCache) {
        final AuthenticationListener callback = authCallback;
        dispatcherProvider.getIo().execute(() -> {
            if (useCache && folder != null) {
                final Folder stored = folderDao.findFolderByRepository(folder.getMappingUri(), folder.getRepository());
                if (stored != null && (stored.getSyncTime() > 0 || stored.isVirtual() && !stored.isRoot())) {
                    Logger.info("[AuthenticationManager][requestListing] stored listing of " + folder.getMappingUri());
                    dispatcherProvider.getMain().execute(() -> {
                        if (callback != null) {
                            callback.authenticationCacheAvailable(stored, requestType);
                        }
                    });
                    return;
                }
            }
            final List<RepoAuthenticationResponse> responses = new ArrayList<>();
            AuthenticationError error = null;
            for (final Repository target : repositories) {
                final Folder requested = target == repositories.get(0) ? folder : rootFolderOf(target);
                final RepoAuthenticationResponse response = fetchListing(target, requested, requestType);
                if (response instanceof RepoDownloadResponse && ((RepoDownloadResponse) response).isDone()) {
                    responses.add(response);
                } else {
                    error = toError(response, target);
                    break;
                }
            }
            final AuthenticationError failure = error;
            dispatcherProvider.getMain().execute(() -> {
                if (callback == null) {
                    return;
                }
                if (failure != null) {
                    callback.authenticationFailure(failure);
                } else {
                    callback.authenticationSuccess(folder, responses, requestType);
                }
            });
        });
    }

    private RepoAuthenticationResponse fetchListing(final Repository target, final Folder folder, final RequestType requestType) {
        final RepositoryClient client = repositoryProviderFactory.getRepository(target.getType());
        if (client == null) {
            Logger.warn("[AuthenticationManager][fetchListing] no client for " + target.getType());
            return null;
        }
        try {
            return client.getAccountStatus(new FolderRequest(folder, requestType, configuredRepositoryOf(target)));
        } catch (final InterruptedException e) {
            Logger.warn("[AuthenticationManager][fetchListing] interrupted", e);
            return null;
        }
    }

    /**
     * A 401 means the credentials were refused (2); anything else is a connection issue (1), or no
     * network at all (3).
     */
    private AuthenticationError toError(final RepoAuthenticationResponse response, final Repository target) {
        final AuthenticationError error;
        if (response instanceof RepoDownloadResponse && ((RepoDownloadResponse) response).getStatusCode() == 401) {
            error = new AuthenticationError(2);
        } else if (!networkUtils.isNetworkAvailable()) {
            error = new AuthenticationError(3);
        } else {
            error = new AuthenticationError(1);
        }
        error.setRepository(target);
        return error;
    }

    /**
     * The repository as the settings hold it: the directory (LDAP) credentials the user signed in
     * with are kept there only, not in the stored repositories that screens and folders carry.
     */
    private Repository configuredRepositoryOf(final Repository repository) {
        for (final Repository configured : appSettings.getRepositories()) {
            if (configured.getRepositoryId() != null && configured.getRepositoryId().equals(repository.getRepositoryId())) {
                return configured;
            }
        }
        return repository;
    }

    /**
     * The virtual root folder of a repository; CollationManager stores listings under it too.
     */
    static Folder rootFolderOf(final Repository repository) {
        final Folder root = new Folder();
        root.setVirtual(true);
        root.setPath(Folder.ROOT_PATH);
        root.setUriDepth(0);
        root.setRepository(repository);
        return root;
    }
}
