/*
 * Stand-in for the ADAL sign-in library (com.microsoft.aad.adal), a sign-in service that is not
 * rebuilt. Only the members the app calls: a sign-in hands back an access token, or is refused.
 */
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import standin.signin.SignInPageActivity;

/**
 * Signs a user in to a resource. As in ADAL, the sign-in page is started for a result with request
 * code 1001 and the activity hands its result back through onActivityResult. PromptBehavior.Auto
 * answers from the tokens of earlier sign-ins when there is one for the resource.
 */
public class AuthenticationContext {

    /** The request code of the sign-in page (ADAL's browser flow). */
    public static final int REQUEST_CODE = 1001;

    private final Map<String, AuthenticationResult> tokens = new HashMap<>();
    private final ITokenCacheStore cache = new ITokenCacheStore() {
        @Override
        public void removeAll() {
            tokens.clear();
        }
    };
    private final String authority;
    private String pendingResource;
    private AuthenticationCallback<AuthenticationResult> pendingCallback;

    public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
        this.authority = authority;
    }

    public ITokenCacheStore getCache() {
        return cache;
    }

    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri, PromptBehavior prompt,
                             AuthenticationCallback<AuthenticationResult> callback) {
        AuthenticationResult cached = tokens.get(resource);
        if (prompt == PromptBehavior.Auto && cached != null) {
            callback.onSuccess(cached);
            return;
        }
        pendingResource = resource;
        pendingCallback = callback;
        Intent intent = new Intent(activity, SignInPageActivity.class);
        intent.putExtra(SignInPageActivity.EXTRA_RESOURCE, resource);
        intent.putExtra(SignInPageActivity.EXTRA_AUTHORITY, authority);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Hands the sign-in page's result to the waiting callback: the token on RESULT_OK, a
     * cancellation otherwise.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        AuthenticationCallback<AuthenticationResult> callback = pendingCallback;
        pendingCallback = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            AuthenticationResult result = new AuthenticationResult(data.getStringExtra(SignInPageActivity.EXTRA_ACCESS_TOKEN),
                    new UserInfo(data.getStringExtra(SignInPageActivity.EXTRA_USER)));
            tokens.put(pendingResource, result);
            callback.onSuccess(result);
        } else {
            callback.onError(new AuthenticationCancelError("The user cancelled the sign-in"));
        }
    }
}
