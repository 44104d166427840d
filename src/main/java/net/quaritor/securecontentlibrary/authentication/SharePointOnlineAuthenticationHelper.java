package net.quaritor.securecontentlibrary.authentication;

import android.app.Activity;

import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationCancelError;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.PromptBehavior;

import app.remote.model.Repository;

import cloudauth.CloudAuthCallback;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.ContentAction;
import net.quaritor.securecontentlibrary.models.ContentEntity;

/**
 * Signs the user in to a SharePoint Online site with ADAL. The token is asked for the site's root
 * (scheme and host of the repository URL); the sign-in page answers the activity with request
 * code 1001, and the activity hands that result to getAuthClient().onActivityResult. The callback
 * hears the token and the user's sign-in name, or a failure: 30001 when the user cancelled the
 * sign-in, 30002 for any other error.
 */
public class SharePointOnlineAuthenticationHelper {

    private static final String AUTHORITY_URL = "https://login.microsoftonline.com/common";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String REDIRECT_URI = "https://login.microsoftonline.com/common/oauth2/nativeclient";

    private final Activity activity;
    private final CloudAuthCallback callback;
    private final AuthenticationContext authClient;
    /**
     * Set by close, so a sign-in that ends after its screen is gone tells no one.
     */
    private boolean closed;

    public SharePointOnlineAuthenticationHelper(Activity activity, CloudAuthCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.authClient = new AuthenticationContext(activity, AUTHORITY_URL, true);
    }

    public AuthenticationContext getAuthClient() {
        return authClient;
    }

    /**
     * Starts the sign-in for the entity's repository; the action goes back to the callback with
     * the result.
     */
    public void startLogin(final ContentEntity entity, PromptBehavior promptBehavior, final ContentAction action) {
        closed = false;
        final Repository repository = entity.getRepository();
        String resource = new UriUtils().getRepositoryBaseUrl(repository.getUrl());
        Logger.info("[SharePointOnlineAuthenticationHelper][startLogin] resource: " + resource);
        authClient.acquireToken(activity, resource, CLIENT_ID, REDIRECT_URI, promptBehavior,
                new AuthenticationCallback<AuthenticationResult>() {
                    @Override
                    public void onSuccess(AuthenticationResult result) {
                        if (closed) {
                            return;
                        }
                        callback.onSuccess(entity, result.getAccessToken(), result.getUserInfo().getDisplayableId(), action);
                    }

                    @Override
                    public void onError(Exception exc) {
                        Logger.error("[SharePointOnlineAuthenticationHelper][startLogin] sign-in failed", exc);
                        if (closed) {
                            return;
                        }
                        callback.onFailure(repository, exc instanceof AuthenticationCancelError
                                ? ContentLibraryConstants.PluginErrorCodes.CODE_30001
                                : ContentLibraryConstants.PluginErrorCodes.CODE_30002);
                    }
                });
    }

    /**
     * The screen that started sign-ins is going away: their results are dropped.
     */
    public void close() {
        closed = true;
    }
}
