/*
 * Stand-in for the MSAL sign-in library (com.microsoft.identity.client), a sign-in service that is
 * not rebuilt. Only the members the app calls: a sign-in hands back an access token, or is refused.
 */
package com.microsoft.identity.client;

/** How an interactive sign-in asks the user. */
public enum Prompt {
    LOGIN
}
