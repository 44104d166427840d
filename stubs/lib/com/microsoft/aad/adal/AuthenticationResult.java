/*
 * Stand-in for the ADAL sign-in library (com.microsoft.aad.adal), a sign-in service that is not
 * rebuilt. Only the members the app calls: a sign-in hands back an access token, or is refused.
 */
package com.microsoft.aad.adal;

/** The token a sign-in handed back and the user it belongs to. */
public class AuthenticationResult {

    private final String accessToken;
    private final UserInfo userInfo;

    public AuthenticationResult(String accessToken, UserInfo userInfo) {
        this.accessToken = accessToken;
        this.userInfo = userInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
