/*
 * Finishes a Box sign-in once an authorization code is in hand. startLogin runs requestAccessToken
 * and then requestLogin on a new thread, because the second call needs the token from the first,
 * and posts the outcome to the callback on the activity's main thread. Both requests are built by
 * buildRequest, which sends them to Box directly or, when the repository's proxy is enabled, to
 * the proxy. A non-200 answer becomes an AuthFailure carrying its status, and each request closes
 * the client's connections when it ends.
 */
package net.quaritor.securecontentlibrary.authentication;

import android.app.Activity;
import android.net.Uri;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.remote.model.Repository;

import cloudauth.CloudAuthCallback;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentAction;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.repository.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Box OAuth 2: the authorize page (shown by the login screen) answers an authorization code at
 * the redirect URI; this helper trades the code for an access token (POST oauth2/token) and reads
 * the user's login (GET 2.0/users/me), on a worker thread, and hands both to the callback on the
 * main thread. Through the repository's proxy both calls go to the proxy URL with the Box URL in
 * the serverUrl header. A failed exchange reaches the callback as its HTTP status, or 30002 when
 * Box cannot be reached.
 */
public class BoxAuthenticationHelper {

    /**
     * The authorize URL and the token request both carry this same value, which the OAuth 2 code
     * exchange requires to match.
     */
    public static final String REDIRECT_URI = "https://localhost/box-auth";
    private static final String AUTHORIZE_URL = "https://account.box.com/api/oauth2/authorize";
    private static final String TOKEN_URL = "https://api.box.com/oauth2/token";
    private static final String USER_URL = "https://api.box.com/2.0/users/me";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    private final NetworkClient httpClient;
    private final UriUtils uriUtils;
    private final AppSettings appSettings;

    @Inject
    public BoxAuthenticationHelper(NetworkClient httpClient, UriUtils uriUtils, AppSettings appSettings) {
        this.httpClient = httpClient;
        this.uriUtils = uriUtils;
        this.appSettings = appSettings;
    }

    /**
     * The page where the user allows the app to use the Box account.
     */
    public String buildAuthorizeUrl() {
        // Uri.encode escapes the redirect's ':' and '/' characters, so the redirect stays a single
        // query value.
        return AUTHORIZE_URL + "?response_type=code&client_id=" + CLIENT_ID + "&redirect_uri=" + Uri.encode(REDIRECT_URI);
    }

    /**
     * Adds the proxy headers to the map it is given, so each caller passes a fresh map. With the
     * proxy the request URL is the proxy's, and the Box URL travels in serverUrl.
     */
    private NetworkRequest buildRequest(Repository repository, HttpMethod method, String url, Map<String, String> headers) {
        NetworkRequest request = new NetworkRequest();
        request.setRequestType(method);
        if (repository.isProxyEnabled()) {
            headers.put("Device", uriUtils.buildDeviceQueryString(appSettings));
            headers.put("serverUrl", url);
            request.setUrl(repository.getProxyUrl());
        } else {
            request.setUrl(url);
        }
        request.setHeaders(headers);
        return request;
    }

    /**
     * POST of the code; on 200 the answer's "access_token".
     */
    private String requestAccessToken(Repository repository, String authorizationCode) throws IOException, JSONException, AuthFailure {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        NetworkRequest request = buildRequest(repository, HttpMethod.POST, TOKEN_URL, headers);
        // The body is form-encoded to match the Content-Type header; the code and the redirect are
        // escaped with Uri.encode so they stay single form values.
        request.setBody("grant_type=authorization_code&code=" + Uri.encode(authorizationCode) + "&client_id=" + CLIENT_ID
                + "&client_secret=" + CLIENT_SECRET + "&redirect_uri=" + Uri.encode(REDIRECT_URI));
        // The body is read inside the try, and finally closes the connections whether the call
        // returns a token, throws AuthFailure or fails while reading.
        try {
            CloseableHttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new AuthFailure(statusCode);
            }
            // A 200 answer without "access_token" throws JSONException, which startLogin reports
            // as CODE_30002.
            return new JSONObject(FileCopier.readToString(response.getEntity().getContent())).getString("access_token");
        } finally {
            httpClient.closeConnections();
        }
    }

    /**
     * GET of the signed-in user; on 200 the answer's "login".
     */
    private String requestLogin(Repository repository, String accessToken) throws IOException, JSONException, AuthFailure {
        Map<String, String> headers = new HashMap<>();
        headers.put("accept", "application/json");
        // Sends the token from requestAccessToken as a bearer token, so the call fails with
        // AuthFailure if Box rejects it.
        headers.put("authorization", "Bearer " + accessToken);
        try {
            CloseableHttpResponse response = httpClient.execute(buildRequest(repository, HttpMethod.GET, USER_URL, headers));
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new AuthFailure(statusCode);
            }
            return new JSONObject(FileCopier.readToString(response.getEntity().getContent())).getString("login");
        } finally {
            httpClient.closeConnections();
        }
    }

    public void startLogin(final String authorizationCode, final CloudAuthCallback callback, final ContentEntity entity,
                           final ContentAction action, final EventLogger eventLogger, final Activity activity) {
        final Repository repository = entity.getRepository();
        // Both calls block on the network, so they run off the main thread; each caught outcome is
        // posted back through runOnUiThread.
        new Thread(() -> {
            try {
                final String accessToken = requestAccessToken(repository, authorizationCode);
                // Runs only after a token has been obtained; if it fails, the catch blocks below
                // report the failure and the token is not handed on.
                final String login = requestLogin(repository, accessToken);
                // The sign-in is written to the event log with the login before the callback runs.
                eventLogger.logInfo(activity.getString(R.string.event_box_sign_in, login), SaveMode.SAVE_IN_DB);
                activity.runOnUiThread(() -> callback.onSuccess(entity, accessToken, login, action));
            } catch (AuthFailure e) {
                Logger.error("[BoxAuthenticationHelper][startLogin] Box answered " + e.statusCode);
                eventLogger.logError(activity.getString(R.string.event_box_sign_in_failed, e.statusCode), SaveMode.SAVE_IN_DB);
                // The status reaches the callback unchanged, for example 400 for a rejected code,
                // after an event-log entry records it.
                activity.runOnUiThread(() -> callback.onFailure(repository, e.statusCode));
            } catch (IOException | JSONException e) {
                Logger.error("[BoxAuthenticationHelper][startLogin] exception observed", e);
                // An unreachable Box and a missing JSON field both end here with the same code,
                // and unlike an AuthFailure no event-log entry is written.
                activity.runOnUiThread(() -> callback.onFailure(repository, ContentLibraryConstants.PluginErrorCodes.CODE_30002));
            }
        }).start();
    }

    /**
     * A Box answer other than 200.
     */
    private static final class AuthFailure extends Exception {
        /**
         * The HTTP status Box answered, read by startLogin for the log, the event entry and the
         * callback.
         */
        private final int statusCode;

        AuthFailure(int statusCode) {
            super("HTTP " + statusCode);
            this.statusCode = statusCode;
        }
    }
}
