/*
 * Stand-in for the MSAL sign-in library (com.microsoft.identity.client), a sign-in service that is
 * not rebuilt. Only the members the app calls: a sign-in hands back an access token, or is refused.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/** A client application of the identity platform. */
public interface IPublicClientApplication {

    /** Hears when a single-account application has been created. */
    interface ISingleAccountApplicationCreatedListener {

        void onCreated(ISingleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
