package net.quaritor.securecontentlibrary.authentication;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.repository.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a Nextcloud repository in with the user's credentials through the OCS user call
 * (GET ocs/v1.php/cloud/user). The user id it answers names the user's WebDAV files folder, so it
 * is kept as the repository's authorisation token.
 */
public class Authenticator {

    private final NetworkClient httpClient;
    private final SourceHelper credentialsProvider;
    private final UriUtils urlBuilder;
    private final AppSettings deviceInfo;

    @Inject
    public Authenticator(NetworkClient httpClient, SourceHelper credentialsProvider, UriUtils urlBuilder, AppSettings deviceInfo) {
        this.httpClient = httpClient;
        this.credentialsProvider = credentialsProvider;
        this.urlBuilder = urlBuilder;
        this.deviceInfo = deviceInfo;
    }

    /**
     * The server's base URL (the proxy's through the proxy) followed by the OCS user path.
     */
    private String buildUserUrl(Repository repository) {
        String baseUrl = repository.isProxyEnabled() ? repository.getProxyUrl() : urlBuilder.getRepositoryBaseUrl(repository.getUrl());
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + "/ocs/v1.php/cloud/user?format=json";
    }

    private Map<String, String> buildHeaders(Repository repository) {
        Map<String, String> headers = new HashMap<>();
        headers.put("OCS-APIRequest", "true");
        headers.put("Accept", "application/json");
        if (repository.isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(deviceInfo));
            headers.put("serverUrl", urlBuilder.buildServerUrl(repository.getUrl().replaceAll(" ", "%20")));
        }
        return headers;
    }

    /**
     * Asks the server who the credentials belong to. On 200 the user id ("ocs" / "data" / "id")
     * becomes the repository's authorisation token; an answer without it counts as a server
     * error (500).
     *
     * @return the HTTP status of the call
     * @throws IOException when the server cannot be reached
     */
    public int authenticate(Repository repository) throws IOException {
        NetworkRequest request = new NetworkRequest();
        request.setRequestType(HttpMethod.GET);
        request.setUrl(buildUserUrl(repository));
        request.setHeaders(buildHeaders(repository));
        request.setUserCredentials(credentialsProvider.buildCredentials(repository));
        try {
            CloseableHttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            Logger.info("[Authenticator][authenticate] OCS user call status: " + statusCode);
            if (statusCode != HttpStatus.SC_OK) {
                return statusCode;
            }
            String body = FileCopier.readToString(response.getEntity().getContent());
            try {
                String userId = new JSONObject(body).getJSONObject("ocs").getJSONObject("data").getString("id");
                repository.setAuthorisationToken(userId);
                return statusCode;
            } catch (JSONException e) {
                Logger.error("[Authenticator][authenticate] no user id in the OCS answer", e);
                return HttpStatus.SC_INTERNAL_SERVER_ERROR;
            }
        } finally {
            httpClient.closeConnections();
        }
    }
}
