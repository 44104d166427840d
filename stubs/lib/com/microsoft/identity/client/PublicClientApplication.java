/*
 * Stand-in for the MSAL sign-in library (com.microsoft.identity.client), a sign-in service that is
 * not rebuilt. Only the members the app calls: a sign-in hands back an access token, or is refused.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import standin.signin.SignInPageActivity;

/**
 * Creates the single-account application of a client id. Its interactive sign-in shows the
 * sign-in page (started for a result with request code 1001) and hands the page's result to the
 * callback itself.
 */
public class PublicClientApplication implements ISingleAccountPublicClientApplication {

    /** The request code of the sign-in page. */
    public static final int REQUEST_CODE = 1001;

    private final String clientId;
    /** The signed-in account is kept for the process, as MSAL keeps it for the app. */
    private static IAccount account;

    private PublicClientApplication(String clientId) {
        this.clientId = clientId;
    }

    /** The application is handed to the listener on the main thread. */
    public static void createSingleAccountPublicClientApplication(Context context, String clientId,
                                                                  final ISingleAccountApplicationCreatedListener listener) {
        final PublicClientApplication application = new PublicClientApplication(clientId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onCreated(application));
    }

    @Override
    public void getCurrentAccountAsync(CurrentAccountCallback callback) {
        callback.onAccountLoaded(account);
    }

    /** Refused while an account is signed in; signInAgain shows the page for it. */
    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, final AuthenticationCallback callback) {
        if (account != null) {
            callback.onError(new MsalException("An account is already signed in"));
            return;
        }
        showSignInPage(activity, loginHint, scopes, callback);
    }

    @Override
    public void signInAgain(Activity activity, String[] scopes, Prompt prompt, AuthenticationCallback callback) {
        showSignInPage(activity, account != null ? account.getUsername() : null, scopes, callback);
    }

    private void showSignInPage(Activity activity, String loginHint, String[] scopes, final AuthenticationCallback callback) {
        SignInPageActivity.setResultListener((resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final String accessToken = data.getStringExtra(SignInPageActivity.EXTRA_ACCESS_TOKEN);
                final String userName = data.getStringExtra(SignInPageActivity.EXTRA_USER);
                account = () -> userName;
                final IAccount signedIn = account;
                callback.onSuccess(new IAuthenticationResult() {
                    @Override
                    public String getAccessToken() {
                        return accessToken;
                    }

                    @Override
                    public IAccount getAccount() {
                        return signedIn;
                    }
                });
            } else {
                callback.onCancel();
            }
        });
        Intent intent = new Intent(activity, SignInPageActivity.class);
        intent.putExtra(SignInPageActivity.EXTRA_RESOURCE, String.join(" ", scopes));
        intent.putExtra(SignInPageActivity.EXTRA_AUTHORITY, clientId);
        intent.putExtra(SignInPageActivity.EXTRA_LOGIN_HINT, loginHint);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void signOut(SignOutCallback callback) {
        if (account == null) {
            callback.onError(new MsalException("No account is signed in"));
            return;
        }
        account = null;
        callback.onSignOut();
    }
}
