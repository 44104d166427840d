/*
 * Signs a user in through an OAuth 2.0 authorization-code flow against the Microsoft identity
 * endpoints and reports the access token and the user principal name. buildAuthorizeUrl produces
 * the sign-in URL. The code returned from sign-in goes to startLogin or startRepositoryLogin,
 * which store the callback and context in fields and start a worker thread. On that thread,
 * fetchAccessToken posts the code to the token endpoint. deliverResult then calls Graph /me and
 * sends both values to resultHandler, which calls onSuccess on the main thread. A non-200 status
 * or an exception in the token step posts onFailure with CODE_30002 instead. A new start before
 * delivery replaces the field values that the pending result will use.
 */
package net.quaritor.securecontentlibrary.managers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.inject.Inject;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentAction;
import net.quaritor.securecontentlibrary.models.ContentEntity;

import app.remote.model.Repository;

import cloudauth.CloudAuthCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDrivePersonalLoginManager {

    private static final String AUTHORITY_URL = "https://login.microsoftonline.com/common/";
    private static final String TOKEN_PATH =  "oauth2/v2.0/token/";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String REDIRECT_PATH = "://auth";
    /**
     * The redirect URI scheme is msal followed by CLIENT_ID. buildRedirectUri appends
     * REDIRECT_PATH URL-encoded, so the value ends in %3A%2F%2Fauth.
     */
    private static final String REDIRECT_URI_PREFIX = "msal" + CLIENT_ID;
    private static final String REDIRECT_URI_PARAM = "redirect_uri=";
    private static final String CLIENT_ID_PARAM = "client_id=";
    private static final String AUTHORIZE_PATH =  "oauth2/v2.0/authorize?";
    private static final String RESPONSE_TYPE_PARAM = "response_type=";
    private static final String RESPONSE_CODE = "code";
    private static final String PROMPT_LOGIN = "login";
    private static final String PROMPT_PARAM = "prompt=";
    private static final String SCOPE_PARAM = "scope=";
    private static final String GRANT_AUTHORIZATION_CODE = "authorization_code";
    private static final String GRANT_TYPE_PARAM = "grant_type=";
    private static final String CODE_PARAM = "code=";
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String USER_PRINCIPAL_NAME_KEY = "userPrincipalName";
    /**
     * buildScopes joins these with '+' into one value:
     * offline_access+Files.ReadWrite+profile+openid+User.ReadBasic.All+User.Read.
     */
    private static final String[] SCOPES = { "offline_access", "Files.ReadWrite", "profile", "openid", "User.ReadBasic.All", "User.Read"};

    @Inject
    private AppSettings userSession;

    /**
     * Set by both start methods and read later on the main thread by resultHandler or by the
     * failure post.
     */
    private CloudAuthCallback loginCallback;
    /**
     * authResult and authConfig are set only by startLogin, and repository only by
     * startRepositoryLogin. Each path therefore passes along whatever the other path left in these
     * fields, or null.
     */
    private ContentEntity authResult;
    private Repository repository;
    private ContentAction authConfig;

    /**
     * Bound to the main looper, so onSuccess runs on the main thread. It expects msg.obj to be the
     * Bundle built in deliverResult, holding the two repo_ keys.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            super.handleMessage(inputMessage);
            Bundle bundle = (Bundle) inputMessage.obj;
            loginCallback.onSuccess(authResult, bundle.getString("repo_access_token"), bundle.getString("repo_username"), authConfig);
        }
    };

    private static String separator() {
        return "&";
    }

    private static String buildClientIdParam() {
        return CLIENT_ID_PARAM + CLIENT_ID;
    }

    private static String buildPromptParam() {
        return PROMPT_PARAM + PROMPT_LOGIN;
    }

    /**
     * UTF-8 is a charset that every Java platform must support, so the catch branch and its null
     * result are not reached in practice.
     */
    private static String buildRedirectUri() {
        try {
            return REDIRECT_URI_PARAM + REDIRECT_URI_PREFIX + URLEncoder.encode(REDIRECT_PATH, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.info("[OneDrivePersonalLoginManager][appendRedirectUri] exception " + e.getMessage());
        }
        return null;
    }

    private static String buildResponseTypeParam() {
        return RESPONSE_TYPE_PARAM + RESPONSE_CODE;
    }

    private static String buildScopeParam() {
        return SCOPE_PARAM + buildScopes();
    }

    /**
     * Each scope is followed by a space, the trailing space is trimmed, and the inner spaces
     * become '+', giving one value with no spaces.
     */
    private static String buildScopes() {
        final StringBuilder buff = new StringBuilder();

        for (int i = 0; i < SCOPES.length; i ++) {
            buff.append(SCOPES[i]);
            buff.append(" ");
        }
        return buff.toString().trim().replaceAll(" ", "+");
    }

    /**
     * Produces client_id=…&redirect_uri=…&code=<code>&grant_type=authorization_code. The code is
     * appended as passed in, with no encoding applied here.
     */
    private String buildTokenRequestBody(String authorizationCode) {
        return buildClientIdParam() + separator() +
                buildRedirectUri() + separator() +
                CODE_PARAM + authorizationCode + separator() +
                GRANT_TYPE_PARAM + GRANT_AUTHORIZATION_CODE;
    }

    /**
     * Returns null when the text is not a JSON object or the key is absent. org.json throws
     * JSONException in both cases, and it is caught here.
     */
    private String extractJsonValue(String jsonString, String key) {
        String value = null;
        try {
            final JSONObject json = new JSONObject(jsonString);
            value = json.getString(key);

        } catch (JSONException e){
            Logger.info("[OneDrivePersonalLoginManager][getKeyValueFromJsonString] JSONException " + e.getMessage());
        }
        return value;
    }

    /**
     * Runs on the worker thread started by a start method and blocks on network I/O, including the
     * nested Graph request on success.
     */
    private void fetchAccessToken(String authorizationCode) {
        HttpURLConnection conn = null;
        try {
            final String body = buildTokenRequestBody(authorizationCode);
            StringBuilder okHttpUrl = new StringBuilder();
            okHttpUrl.append(AUTHORITY_URL);
            okHttpUrl.append(TOKEN_PATH);
            conn = (HttpURLConnection) new URL(okHttpUrl.toString()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-length", body.length() + "");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setUseCaches(false); // Disable HTTP caching
            conn.setAllowUserInteraction(false); // Disable user interaction
            // 100000 ms, which is 100 seconds, for both connecting and reading.
            conn.setConnectTimeout(100000);
            conn.setReadTimeout(100000);

            // The body is written and the streams closed before the response code is read.
            // getOutputStream already opens the connection, so the later connect() call has no
            // further effect.
            final OutputStream os = conn.getOutputStream();
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(body);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            final int status = conn.getResponseCode();
            // Only a 200 response reaches deliverResult; other statuses and any exception reach
            // the callback as a failed sign-in.
            if (status == HttpURLConnection.HTTP_OK) {
                final String responseBody = FileCopier.readToString(conn.getInputStream());
                // get access token from response body
                final String accessToken = extractJsonValue(responseBody, ACCESS_TOKEN_KEY);
                // A 200 reply without access_token still reaches deliverResult, with a null token.
                deliverResult(accessToken);
                return;
            }
        } catch (IOException e) {
            Logger.info("[OneDrivePersonalLoginManager][requestForGetAccessToken] IOException " + e.getMessage());
        } catch (Exception e) {
            Logger.info("[OneDrivePersonalLoginManager][requestForGetAccessToken] Exception " + e.getMessage());
        } finally {
            if (conn != null) {
                // Runs on both the success return and the failure path. On success it runs only
                // after deliverResult, including its Graph request, has finished.
                conn.disconnect();
            }
        }
        // Copied to a local so the posted lambda uses the callback current at this moment, not
        // whatever the field holds when the main thread runs it.
        final CloudAuthCallback callback = loginCallback;
        resultHandler.post(() -> callback.onFailure(repository, ContentLibraryConstants.PluginErrorCodes.CODE_30002));
    }

    /**
     * Called synchronously from deliverResult on the same worker thread. It sends the token as a
     * Bearer header to Graph /me and returns userPrincipalName on a 200 reply. Any other status,
     * an exception or a missing key yields null.
     */
    private String fetchUserPrincipalName(String accessToken) {
        HttpURLConnection conn = null;
        try {
            StringBuilder okHttpUrl = new StringBuilder();
            okHttpUrl.append("https://graph.microsoft.com/v1.0/me");
            conn = (HttpURLConnection) new URL(okHttpUrl.toString()).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("authorization", "Bearer " + accessToken);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setUseCaches(false); // Disable HTTP caching
            conn.setAllowUserInteraction(false); // Disable user interaction
            conn.setConnectTimeout(100000);
            conn.setReadTimeout(100000);

            conn.connect();
            final int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                final String responseBody = FileCopier.readToString(conn.getInputStream());
                // get userPrincipalName from response body
                return extractJsonValue(responseBody, USER_PRINCIPAL_NAME_KEY);
            }
        } catch (IOException e) {
            Logger.info("[OneDrivePersonalLoginManager][requestForUserDetails] IOException " + e.getMessage());
        } catch (Exception e) {
            Logger.info("[OneDrivePersonalLoginManager][requestForUserDetails] Exception " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    private void deliverResult(String accessToken) {
        // A null user name from a failed lookup is still delivered to onSuccess.
        final String userName = fetchUserPrincipalName(accessToken);
        final Bundle bundle = new Bundle();
        bundle.putString("repo_access_token", accessToken);
        bundle.putString("repo_username", userName);
        final Message msg = new Message();
        msg.obj = bundle;
        // Hands the result to the main thread. After this, the worker finishes fetchAccessToken,
        // disconnects and ends.
        resultHandler.sendMessage(msg);
    }

    /**
     * Returns at once, and the outcome arrives later through the callback on the main thread. Each
     * call starts its own thread and leaves the repository field unchanged.
     */
    public void startLogin(final String authorizationCode, CloudAuthCallback callback,
                           ContentEntity authResult, ContentAction authConfig) {
        this.loginCallback = callback;
        this.authResult = authResult;
        this.authConfig = authConfig;
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchAccessToken(authorizationCode);
            }
        });
        thread.start();
    }

    /**
     * Follows the same flow as startLogin, but records the repository, which the failure callback
     * passes back. authResult and authConfig are left as they were.
     */
    public void startRepositoryLogin(final String authorizationCode, CloudAuthCallback callback,
                                     Repository repository) {
        this.loginCallback = callback;
        this.repository = repository;
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // get access token from authorization code
                fetchAccessToken(authorizationCode);
            }
        });
        thread.start();
    }

    /**
     * Builds AUTHORITY_URL plus oauth2/v2.0/authorize?, followed by client_id, scope,
     * redirect_uri, prompt=login and response_type=code, all joined by '&'. response_type=code
     * asks for the authorization code that a start method later exchanges for a token.
     */
    public String buildAuthorizeUrl() {
        StringBuilder authorizeUrl = new StringBuilder();
        authorizeUrl.append(AUTHORITY_URL);
        authorizeUrl.append(AUTHORIZE_PATH);
        authorizeUrl.append(buildClientIdParam());
        authorizeUrl.append(separator());
        authorizeUrl.append(buildScopeParam());
        authorizeUrl.append(separator());
        authorizeUrl.append(buildRedirectUri());
        authorizeUrl.append(separator());
        authorizeUrl.append(buildPromptParam());
        authorizeUrl.append(separator());
        authorizeUrl.append(buildResponseTypeParam());
        return authorizeUrl.toString();
    }
}
