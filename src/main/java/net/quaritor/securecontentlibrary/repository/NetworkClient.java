/*
 * Runs HTTP and WebDAV requests described by a NetworkRequest. Each executeRequest builds a fresh
 * client, preferring one with ClientSslSocketFactory and falling back to a default client when SSL
 * setup throws. It then creates the request for the method, adds headers, a body and a per-call
 * context with credentials and timeouts, logs the request and executes it. The client and request
 * are kept in fields, so closeConnections and shutDown act on the most recent call. The pinning
 * flag only decides whether the injected RepositoryCredentialsProvider becomes the client's
 * default credentials provider.
 */
package net.quaritor.securecontentlibrary.repository;

import android.content.Context;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.client.CredentialsProvider;

import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.NTCredentials;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.impl.client.BasicAuthCache;
import cz.msebera.android.httpclient.HttpRequest;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.ContactDetails;

import webdav.HttpLock;
import webdav.HttpPropfind;
import webdav.HttpSearch;
import webdav.HttpUnlock;

/**
 * This class holds the code that makes http calls
 */
public class NetworkClient {

    /**
     * Replaced by every executeRequest, whether the call ends up with the SSL client or the
     * fallback.
     */
    private CloseableHttpClient httpClient;
    @Inject
    private Context context;
    @Inject
    private RepositoryCredentialsProvider credentialsProvider;
    /**
     * Holds the request of the latest executeRequest; closeConnections aborts it to interrupt a
     * transfer in progress.
     */
    private HttpRequestBase currentRequest;

    /**
     * headers must be non-null. addHeader appends rather than replaces, so headers already on the
     * request stay.
     */
    private void addHeaders(final Map<String, String> headers, HttpRequestBase request) {
        for (final Map.Entry<String, String> entry : headers.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The same NT credentials, with the domain from the details, are registered for the Basic and
     * NTLM scopes on any host, any port (-1) and any realm, so whichever of the two schemes the
     * server asks for gets them.
     */
    private CredentialsProvider buildCredentials(final ContactDetails userCredentials) {
        final CredentialsProvider credentialProvider = new BasicCredentialsProvider();
        credentialProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Basic"),
                new NTCredentials(userCredentials.getUsername(), userCredentials.getPassword(), "",
                        userCredentials.getDomain()));
        credentialProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "NTLM"),
                new NTCredentials(userCredentials.getUsername(), userCredentials.getPassword(), "",
                        userCredentials.getDomain()));
        return credentialProvider;
    }

    /**
     * A context is built per request with a fresh BasicAuthCache, so no cached authentication
     * carries over between calls. With null credentials no provider is set on the context, and
     * HttpClient then uses the client's default provider, which is the injected one only when
     * pinning.
     */
    private HttpClientContext buildHttpContext(final ContactDetails credentials) {
        final HttpClientContext httpContext = HttpClientContext.create();
        // HTTP authentication
        if (credentials != null) {
            httpContext.setCredentialsProvider(buildCredentials(credentials));
        }
        httpContext.setAuthCache(new BasicAuthCache());

        return httpContext;
    }

    /**
     * Any method outside these seven cases yields null.
     */
    private HttpRequest createRequest(final HttpMethod methodType, final String url) {
        switch (methodType) {
            case GET:
                return new HttpGet(url);
            case POST:
                return new HttpPost(url);
            case PROPFIND:
                return new HttpPropfind(url);
            case SEARCH:
                return new HttpSearch(url);
            case PUT:
                return new HttpPut(url);
            case LOCK:
                return new HttpLock(url);
            case UNLOCK:
                return new HttpUnlock(url);
            default:
                break;
        }
        return null;
    }

    /**
     * Writes the URL, the method and each header, skipping any header named UPassword in any
     * letter case so that its value stays out of the log.
     */
    private void logRequest(final HttpRequestBase request) {
        Logger.debug("[NetworkClient][logApiRequests]request url :" + request.getURI() + " method:" + request.getMethod(), true);

        for (final Header header : request.getAllHeaders()) {
            if (!"UPassword".equalsIgnoreCase(header.getName())) {
                Logger.debug("[NetworkClient][logApiRequests]request header :" + header.getName() + " : " + header.getValue(), true);
            }
        }
    }

    /**
     * Null or empty bodies are skipped. Only PROPFIND, POST, SEARCH, LOCK and UNLOCK requests get
     * the body as a StringEntity, and the cast needs those request classes to implement
     * HttpEntityEnclosingRequest. An encoding failure is logged, and the request goes out without
     * a body.
     */
    private void setRequestBody(final HttpRequestBase request, final String body) {
        if (body != null && !body.isEmpty()) {
            try {
                if ("PROPFIND".equals(request.getMethod()) || "POST".equals(request.getMethod()) ||
                        "SEARCH".equals(request.getMethod()) || "LOCK".equals(request.getMethod()) ||
                        "UNLOCK".equals(request.getMethod())) {
                    ((HttpEntityEnclosingRequest) request).setEntity(new StringEntity(body));
                }
                Logger.debug("[NetworkClient][setBody] adding body to request :" + body, true);
            } catch (final UnsupportedEncodingException e) {
                Logger.error("[NetworkClient][setBody] exception :", e);
            }
        }
    }

    /**
     * the method will construct requestConfig
     *
     * @param httpContext
     * @param networkRequest http request
     */
    private void applyRequestConfig(final HttpClientContext httpContext, final NetworkRequest networkRequest) {
        // With a null timeout the context gets no RequestConfig, and the client's defaults apply.
        // HttpClient reads the value in milliseconds, so 30000 means 30 seconds to connect and 30
        // seconds of socket inactivity.
        if (networkRequest.getTimeout() != null) {
            final RequestConfig.Builder config = RequestConfig.custom();
            // both timeouts take the request's timeout value
            config.setSocketTimeout(networkRequest.getTimeout());
            config.setConnectTimeout(networkRequest.getTimeout());
            httpContext.setRequestConfig(config.build());
        }
    }

    /**
     * Closes the client first, logging an IOException rather than throwing it, then aborts the
     * latest request. Each step is skipped when its field is null.
     */
    public void closeConnections() {
        if (this.httpClient != null) {
            try {
                this.httpClient.close();
            } catch (final IOException e) {
                Logger.error("[NetworkClient][close] exception observed", e);
            }
        }
        if (this.currentRequest != null) {
            this.currentRequest.abort();
        }
    }

    public CloseableHttpResponse execute(final NetworkRequest networkRequest) throws IOException {
        return executeRequest(networkRequest, false);
    }

    public CloseableHttpResponse executeRequest(final NetworkRequest networkRequest, boolean pinning) throws IOException {
        // Stays true when any SSL setup step throws, and that selects the plain client below.
        boolean isError = true;
        CloseableHttpClient sslHttpClient = null;

        try {
            final ClientSslSocketFactory sf = new ClientSslSocketFactory();
            final HttpClientBuilder clientBuilder = HttpClients.custom().setSSLSocketFactory(sf);

            if (pinning) {
                clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
            }

            sslHttpClient = clientBuilder.build();
            isError = false;
        } catch (final NoSuchAlgorithmException e) {
            Logger.error("[NetworkClient][createSslClient] : No such algorithm exception while creating SSL socket ", e);
        } catch (final KeyManagementException e) {
            Logger.error("[NetworkClient][createSslClient] : Key management exception while creating SSL socket ", e);
        } catch (final KeyStoreException | UnrecoverableKeyException e) {
            Logger.error("[NetworkClient][createSslClient] : Exception while creating SSL socket ", e);
        }

        // The fallback builder is prepared on every call, though it is built only when SSL setup
        // failed.
        final HttpClientBuilder httpClientBuilder = HttpClients.custom();
        if (pinning) {
            httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
        }

        if (isError) {
            httpClient = httpClientBuilder.build();
        } else {
            httpClient = sslHttpClient;
        }

        // The cast assumes that every supported method class extends HttpRequestBase.
        currentRequest = (HttpRequestBase) createRequest(networkRequest.getRequestType(), networkRequest.getUrl());

        addHeaders(networkRequest.getHeaders(), currentRequest);
        setRequestBody(currentRequest, networkRequest.getBody());
        final HttpClientContext context = buildHttpContext(networkRequest.getUserCredentials());
        applyRequestConfig(context, networkRequest);

        logRequest(currentRequest);
        final CloseableHttpResponse response;
        // Any failure, a null response included, reaches callers only as an InterruptedIOException
        // with the original exception attached as its cause.
        try {
            response = httpClient.execute(currentRequest, context);

            if (response == null) {
                throw new NullPointerException();
            }

        } catch (final Exception e) {
            Logger.error("[NetworkClient][executeRequest] exception observed during execute ", e);
            throw (InterruptedIOException) new InterruptedIOException().initCause(e);
        }
        return response;
    }

    /**
     * Logs the path of the latest request, so it assumes executeRequest ran before. It then shuts
     * down the connection manager and closes the client, logging any IOException instead of
     * throwing it.
     */
    public void shutDown() {
        if (httpClient != null) {
            Logger.debug("[NetworkClient][shutDown] shutting down connection manager for file " + currentRequest.getURI().getPath(), true);
            httpClient.getConnectionManager().shutdown();
            try {
                httpClient.close();
            } catch (final IOException e) {
                Logger.error("[NetworkClient][shutDown] exception observed during client close ", e);
            }
        }
    }
}
