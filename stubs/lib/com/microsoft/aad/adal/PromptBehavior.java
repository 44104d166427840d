/*
 * Stand-in for the ADAL sign-in library (com.microsoft.aad.adal), a sign-in service that is not
 * rebuilt. Only the members the app calls: a sign-in hands back an access token, or is refused.
 */
package com.microsoft.aad.adal;

/** Whether a sign-in may answer from the token cache (Auto) or always shows the sign-in page. */
public enum PromptBehavior {
    Auto,
    Always
}
