/*
 * Supports repository login requests. The caller sets the current FolderRequest with
 * setRequestContext, and buildResponse, buildFileResponse and handleResponseCode then read the
 * repository, folder and request type from it, so it must be set before those calls. Error codes
 * become AuthenticationError values inside a SyncState, files are wrapped in a
 * FileContentOperation, and HTTP status codes become event log entries. A successful login to a
 * repository that is not offline stores the username under the repository id, and the LDAP success
 * message reads it back later.
 */
package net.quaritor.securecontentlibrary.repository;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpStatus;

import java.io.File;
import java.util.UUID;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.models.ContentOperation;
import net.quaritor.securecontentlibrary.models.FileContentOperation;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncState;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

import app.remote.model.LoginOption;
import app.remote.model.Repository;

import errors.AuthenticationError;

public class BaseLoginRequestHelper {
    private final EventLogger eventLogger;
    protected final Context context;
    /**
     * Null until setRequestContext is called; buildResponse, buildFileResponse and
     * handleResponseCode dereference it without a check, while fillAuthenticationResponse accepts
     * null.
     */
    protected FolderRequest requestContext;
    /**
     * The constructor does not set this field, so the instance's members must be injected before a
     * LOGIN response is handled, because that path reads and writes preferences.
     */
    @Inject
    private AppStoredPreferences preferences;
    public BaseLoginRequestHelper(final EventLogger eventLogger, final Context context) {
        this.eventLogger = eventLogger;
        this.context = context;
    }

    /**
     * For LDAP the entry names a user: the repository's own username if set, else the one stored
     * under its repository id, else no name, with the generic success text. For example, an empty
     * username with user1 stored gives user1 plus the LDAP success text plus the status text.
     * Other login options always get the generic text.
     */
    private void logSuccessfulAuthentication(final Repository repository, final String statusText) {
        if (repository.getLoginOption().equals(LoginOption.LDAP_AUTHENTICATION)) {
            if (TextUtils.isEmpty(repository.getUsername()) && TextUtils.isEmpty(preferences.getStringValue(repository.getRepositoryId()))) {
                eventLogger.logInfo(context.getString(R.string.event_successful_authentication) + statusText,
                        SaveMode.SAVE_IN_DB);
            } else if (TextUtils.isEmpty(repository.getUsername()) && !TextUtils.isEmpty(preferences.getStringValue(repository.getRepositoryId()))) {
                eventLogger.logInfo(preferences.getStringValue(repository.getRepositoryId()) +
                        context.getString(R.string.event_successful_authentication_ldap) + statusText, SaveMode.SAVE_IN_DB);
            } else if (!TextUtils.isEmpty(repository.getUsername())) {
                eventLogger.logInfo(repository.getUsername() + context.getString(R.string.event_successful_authentication_ldap) + statusText,
                        SaveMode.SAVE_IN_DB);
            }
        } else {
            eventLogger.logInfo(context.getString(R.string.event_successful_authentication) + statusText, SaveMode.SAVE_IN_DB);
        }
    }

    /**
     * Create a file with a random name and xml extension for the repository
     */
    public File createTempFile(final Repository repository) {
        // A random UUID keeps names distinct between calls, and the returned File comes from
        // ContentUtils for this repository.
        final String fileName = UUID.randomUUID().toString().concat(".xml");
        Logger.info("[BaseLoginRequestHelper][createFile] " + fileName);
        return ContentUtils.createContentCollationPath(context, repository, fileName);
    }

    /**
     * 502 maps to error 1, 3 maps to error 3, and any other code maps to error 2; for example, 401
     * yields AuthenticationError(2).
     */
    protected AuthenticationError mapErrorCode(final int errorCode) {
        switch (errorCode) {
            case 502:
                return new AuthenticationError(1);
            case 3:
                return new AuthenticationError(3);
            default:
                return new AuthenticationError(2);
        }
    }

    /**
     * The method builds authentication response
     *
     * @return ContentOperation
     */
    public ContentOperation buildResponse(final int errorCode) {
        // Both the error and the sync state carry the current request's repository, and the state
        // also copies the request's folder and request type.
        SyncState syncState = new SyncState();
        final AuthenticationError error = mapErrorCode(errorCode);
        error.setRepository(requestContext.getRepo());
        syncState.setStatus(error);
        syncState.setRepository(requestContext.getRepo());
        syncState.setFolder(requestContext.getFolder());
        syncState.setRequestType(requestContext.getRequestType());
        return syncState;
    }

    /**
     * Method that sets base authentication response
     *
     * @param response repoAuthenticationResponse
     * @return RepoAuthenticationResponse
     */
    public RepoAuthenticationResponse fillAuthenticationResponse(final RepoAuthenticationResponse response) {
        // Returns the same object. The repository is copied onto it only when both a request
        // context and a response exist, and a null response comes back as null.
        FolderRequest currentRequest = requestContext;
        if (currentRequest != null && response != null) {
            response.setRepository(currentRequest.getRepo());
        }
        return response;
    }

    /*
     * The method builds a file response
     */
    public ContentOperation buildFileResponse(final File file) {
        final FileContentOperation operation = new FileContentOperation();
        operation.setRepository(requestContext.getRepo());
        operation.setFolder(requestContext.getFolder());
        operation.setRequestType(requestContext.getRequestType());
        operation.setFile(file);
        return operation;
    }

    public void setRequestContext(final FolderRequest requestContext) {
        this.requestContext = requestContext;
    }

    /**
     * 207 and 200 both count as success, but only a LOGIN request to a repository that is not
     * offline logs it. 401 logs a failed authentication naming the repository title and id, and
     * every other code logs a server connection failure with the status text.
     */
    public void handleResponseCode(final int responseCode) {
        final Repository repository = requestContext.getRepo();
        final String statusText = AppUtils.getStatusText(context, repository);
        switch (responseCode) {
            case HttpStatus.SC_MULTI_STATUS:
            case HttpStatus.SC_OK:
                if (requestContext.getRequestType() == RequestType.LOGIN && !UrlUtils.isOfflineRepository(repository)) {
                    // A non-empty username is stored before logging, so logSuccessfulAuthentication
                    // reads what was just written for this repository id.
                    if (!TextUtils.isEmpty(repository.getUsername())) {
                        preferences.setStringValue(repository.getRepositoryId(), repository.getUsername());
                    }
                    logSuccessfulAuthentication(repository, statusText);
                }
                break;
            case HttpStatus.SC_UNAUTHORIZED:
                eventLogger.logError(context.getString(R.string.event_unsuccessful_authentication) +
                        repository.getServiceDelegate().getRepoTitle(context) + " (" + repository.getRepositoryId() + ")", SaveMode.SAVE_IN_DB);
                break;
            default:
                eventLogger.logError(context.getString(R.string.event_unable_to_server_connect) + statusText, SaveMode.SAVE_IN_DB);
        }
    }
}
