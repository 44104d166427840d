/*
 * Stand-in for the MSAL sign-in library (com.microsoft.identity.client), a sign-in service that is
 * not rebuilt. Only the members the app calls: a sign-in hands back an access token, or is refused.
 */
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

/** A client application with one signed-in account at a time. */
public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {

    /** Hears the outcome of a sign-out. */
    interface SignOutCallback {

        void onSignOut();

        void onError(MsalException exception);
    }

    /** Hears the signed-in account, null when none is. */
    interface CurrentAccountCallback {

        void onAccountLoaded(IAccount activeAccount);

        void onAccountChanged(IAccount priorAccount, IAccount currentAccount);

        void onError(MsalException exception);
    }

    void getCurrentAccountAsync(CurrentAccountCallback callback);

    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

    void signInAgain(Activity activity, String[] scopes, Prompt prompt, AuthenticationCallback callback);

    void signOut(SignOutCallback callback);
}
