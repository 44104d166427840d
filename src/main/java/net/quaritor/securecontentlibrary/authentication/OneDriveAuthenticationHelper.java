/*
 * Wraps an MSAL single-account public client application. initialize creates the application
 * asynchronously and keeps it in a field. startLogin creates it first when it is missing, then
 * asks MSAL for the current account to choose between a re-authentication and a first sign-in.
 * Outcomes reach the CloudAuthCallback given at construction: a success carries the entity and the
 * action the login was started with, and a failure carries the repository and an error code. The
 * nested Companion signs out through its own application built from the same client id, so it
 * needs no helper instance.
 */
package net.quaritor.securecontentlibrary.authentication;

import android.app.Activity;
import android.content.Context;

import com.microsoft.aad.adal.PromptBehavior;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.Prompt;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import app.remote.model.Repository;

import callbacks.ResultCallback;

import cloudauth.CloudAuthCallback;

import kotlin.Unit;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.models.ContentAction;
import net.quaritor.securecontentlibrary.models.ContentEntity;

/**
 * Signs the user in to OneDrive for Business with MSAL, for the Microsoft Graph scopes the app
 * uses. The sign-in page is shown with request code 1001 and MSAL hands its result to this helper
 * itself. The callback hears the token and the account's user name, or a failure: 30001 when the
 * user cancelled the sign-in, 30002 for any other error.
 */
public class OneDriveAuthenticationHelper {

    /**
     * Both the helper's application and the sign-out's application are created with this one
     * client id.
     */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Requested by both signIn and signInAgain, so a re-authentication asks for the same scopes as
     * a first sign-in.
     */
    private static final String[] SCOPES = {"Files.ReadWrite", "User.Read"};

    /**
     * Signs the account out of MSAL, whichever screen asks.
     */
    public static final Companion Companion = new Companion();

    /**
     * Used as the context that creates the application, as the screen that hosts MSAL's sign-in,
     * and for the event's string resource.
     */
    private final Activity activity;
    private final CloudAuthCallback callback;
    /**
     * Records each successful sign-in with the account's user name, saved in the database.
     */
    private final EventLogger eventLogger;
    /**
     * Null until initialize's onCreated runs; startLogin checks this to decide whether to create
     * the application before signing in.
     */
    private ISingleAccountPublicClientApplication application;

    /**
     * No MSAL work happens here; the application is created later, by initialize or by the first
     * startLogin.
     */
    public OneDriveAuthenticationHelper(Activity activity, CloudAuthCallback callback, EventLogger eventLogger) {
        this.activity = activity;
        this.callback = callback;
        this.eventLogger = eventLogger;
    }

    /**
     * Creates the MSAL application; the result callback hears true once it can sign in, or false
     * with the error.
     */
    public void initialize(final ResultCallback<Boolean, Exception, Unit> resultCallback) {
        // Asynchronous; exactly one of the two listener methods answers, and each call to
        // initialize builds a new application.
        PublicClientApplication.createSingleAccountPublicClientApplication(activity, CLIENT_ID,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication created) {
                        // Stored before the callback runs, so the retry in startLogin finds the
                        // application set and goes on to sign in instead of initializing again.
                        application = created;
                        resultCallback.invoke(true, null);
                    }

                    @Override
                    public void onError(MsalException exception) {
                        resultCallback.invoke(false, exception);
                    }
                });
    }

    /**
     * Starts the interactive sign-in for the entity's repository; the action goes back to the
     * callback with the result. MSAL's interactive sign-in always shows the page, whatever the
     * prompt behavior. An application not created yet is created first.
     */
    public void startLogin(final ContentEntity entity, final PromptBehavior promptBehavior, final ContentAction action) {
        if (application == null) {
            // Lazy creation: on success the same entity, prompt behavior and action are passed to
            // startLogin again, which now passes the null check; on failure the repository hears
            // 30002 and no sign-in starts.
            initialize(new ResultCallback<Boolean, Exception, Unit>() {
                @Override
                public Unit invoke(Boolean isInitialized, Exception e) {
                    if (isInitialized) {
                        startLogin(entity, promptBehavior, action);
                    } else {
                        Logger.error("[OneDriveAuthenticationHelper][startLogin] MSAL not initialized", e);
                        callback.onFailure(entity.getRepository(), ContentLibraryConstants.PluginErrorCodes.CODE_30002);
                    }
                    return Unit.INSTANCE;
                }
            });
            // The deferred retry does the sign-in, so this call must not continue to the code
            // below with a null application.
            return;
        }
        final Repository repository = entity.getRepository();
        // A single callback object serves both signIn and signInAgain, so a success, error or
        // cancel is reported the same way whichever branch ran.
        final AuthenticationCallback authenticationCallback = new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                // The event is logged before the callback, so the sign-in is recorded even if
                // handling the token fails afterwards.
                eventLogger.logInfo(activity.getString(R.string.event_onedrive_sign_in, authenticationResult.getAccount().getUsername()),
                        SaveMode.SAVE_IN_DB);
                callback.onSuccess(entity, authenticationResult.getAccessToken(), authenticationResult.getAccount().getUsername(), action);
            }

            @Override
            public void onError(MsalException exception) {
                Logger.error("[OneDriveAuthenticationHelper][startLogin] sign-in failed", exception);
                callback.onFailure(repository, ContentLibraryConstants.PluginErrorCodes.CODE_30002);
            }

            @Override
            public void onCancel() {
                Logger.info("[OneDriveAuthenticationHelper][startLogin] sign-in cancelled");
                callback.onFailure(repository, ContentLibraryConstants.PluginErrorCodes.CODE_30001);
            }
        };
        // Branch chosen by the loaded account: with an account, signInAgain with Prompt.LOGIN
        // makes the user enter credentials again; with none, signIn passes the repository's user
        // name as the login hint.
        application.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                if (activeAccount != null) {
                    application.signInAgain(activity, SCOPES, Prompt.LOGIN, authenticationCallback);
                } else {
                    application.signIn(activity, repository.getUsername(), SCOPES, authenticationCallback);
                }
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
            }

            // A failure to read the current account is reported as 30002, the same code as a
            // failed sign-in.
            @Override
            public void onError(MsalException exception) {
                Logger.error("[OneDriveAuthenticationHelper][startLogin] sign-in failed", exception);
                callback.onFailure(repository, ContentLibraryConstants.PluginErrorCodes.CODE_30002);
            }
        });
    }

    /**
     * Holds the sign-out, which needs no helper instance.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * Signs the MSAL account out; a sign-out without a signed-in account is only logged.
         */
        public void logout(final Context context, final EventLogger eventLogger) {
            // A new application is built for each logout, independent of any helper's field, so it
            // works even when no helper was ever initialized.
            PublicClientApplication.createSingleAccountPublicClientApplication(context, CLIENT_ID,
                    new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                        @Override
                        public void onCreated(ISingleAccountPublicClientApplication application) {
                            application.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                                @Override
                                public void onSignOut() {
                                    // Only a completed sign-out is recorded as an event in the
                                    // database; a sign-out error is only logged.
                                    eventLogger.logInfo(context.getString(R.string.event_onedrive_sign_out), SaveMode.SAVE_IN_DB);
                                }

                                @Override
                                public void onError(MsalException exception) {
                                    Logger.info("[OneDriveAuthenticationHelper][logout] " + exception.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onError(MsalException exception) {
                            // When the application cannot be created, nothing is signed out and
                            // only the error is logged.
                            Logger.error("[OneDriveAuthenticationHelper][logout] MSAL not initialized", exception);
                        }
                    });
        }
    }
}
