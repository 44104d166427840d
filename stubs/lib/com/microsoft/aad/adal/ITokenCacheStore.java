/*
 * Stand-in for the ADAL sign-in library (com.microsoft.aad.adal), a sign-in service that is not
 * rebuilt. Only the members the app calls: a sign-in hands back an access token, or is refused.
 */
package com.microsoft.aad.adal;

/** The tokens of earlier sign-ins. */
public interface ITokenCacheStore {

    void removeAll();
}
