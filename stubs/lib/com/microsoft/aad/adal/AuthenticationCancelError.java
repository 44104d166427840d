/*
 * Stand-in for the ADAL sign-in library (com.microsoft.aad.adal), a sign-in service that is not
 * rebuilt. Only the members the app calls: a sign-in hands back an access token, or is refused.
 */
package com.microsoft.aad.adal;

/** The user refused or left the sign-in page. */
public class AuthenticationCancelError extends Exception {

    public AuthenticationCancelError(String message) {
        super(message);
    }
}
