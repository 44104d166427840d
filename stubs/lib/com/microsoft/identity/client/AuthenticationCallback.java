/*
 * Stand-in for the MSAL sign-in library (com.microsoft.identity.client), a sign-in service that is
 * not rebuilt. Only the members the app calls: a sign-in hands back an access token, or is refused.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/** Hears the outcome of an interactive sign-in. */
public interface AuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}
