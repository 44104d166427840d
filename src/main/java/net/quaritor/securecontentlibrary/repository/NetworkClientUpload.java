/*
 * Sends one HTTP or WebDAV request per execute call and hands back the open response. execute
 * first builds a client on ClientSslSocketFactory, or the library default if that factory throws.
 * It then turns the NetworkRequest into a concrete request, adds headers and entity, and builds a
 * per-call context with optional Basic/NTLM credentials and timeouts. It logs the request and runs
 * it. The client and request are kept in fields, so close or shutDown can release them afterwards;
 * both expect execute to have run first.
 */
package net.quaritor.securecontentlibrary.repository;

import android.content.Context;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.NTCredentials;
import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.BasicAuthCache;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.HttpRequest;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;

import webdav.HttpPropfind;
import webdav.HttpSearch;

public class NetworkClientUpload {

    /**
     * Assigned by execute and read later by close and shutDown; each execute replaces both, so an
     * instance only tracks its latest request.
     */
    private CloseableHttpClient httpClient;
    private HttpUriRequest request;

    @Inject
    private Context context;


    @Inject
    private AppSettings config;



    /**
     * Each map entry becomes one added header; addHeader appends, so headers already on the
     * request are kept alongside.
     */
    private void addHeaders(Map<String, String> headerMap, HttpUriRequest request) {
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Registers the same NT credentials for both Basic and NTLM on any host, any port (-1) and any
     * realm, so either scheme the server asks for finds a match. The workstation is empty.
     */
    private CredentialsProvider buildCredentialsProvider(ContactDetails credentials) {
        BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(
                new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Basic"),
                new NTCredentials(
                        credentials.getUsername(),
                        credentials.getPassword(),
                        "",
                        credentials.getDomain()
                )
        );
        credentialsProvider.setCredentials(
                new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "NTLM"),
                new NTCredentials(
                        credentials.getUsername(),
                        credentials.getPassword(),
                        "",
                        credentials.getDomain()
                )
        );
        return credentialsProvider;
    }

    /**
     * With null credentials no provider is set, so a server challenge finds no login. A fresh
     * empty auth cache is attached on every call, so no auth state carries over between
     * executions.
     */
    private HttpClientContext createHttpContext(ContactDetails credentials) {
        HttpClientContext context = HttpClientContext.create();
        if (credentials != null) {
            CredentialsProvider provider = buildCredentialsProvider(credentials);
            context.setCredentialsProvider(provider);
        }
        context.setAuthCache(new BasicAuthCache());
        return context;
    }

    /**
     * Maps the request type onto the HttpClient or WebDAV request class; any type outside these
     * five yields null.
     */
    private HttpRequest createRequest( HttpMethod type, String url) {
        switch (type) {
            case GET:
                return new HttpGet(url);
            case PUT:
                return new HttpPut(url);
            case POST:
                return new HttpPost(url);
            case SEARCH:
                return new HttpSearch(url);
            case PROPFIND:
                return new HttpPropfind(url);
            default:
                return null;
        }
    }

    /**
     * Writes URL, method and each header to the verbose log, skipping UPassword and Authorization
     * (matched ignoring case) so those values never reach the log.
     */
    private void logRequest(HttpUriRequest request) {
        Logger.verbose("[NetworkClientUpload][logApiRequests]request url :" + request.getURI() + " method:" + request.getMethod(), true);
        for (Header header : request.getAllHeaders()) {
            if(! "UPassword".equalsIgnoreCase(header.getName()) && ! "Authorization".equalsIgnoreCase(header.getName())) {
                Logger.verbose("[NetworkClientUpload][logApiRequests]request header :" + header.getName() + " : " + header.getValue(), true);
            }
        }
    }

    private void setBody(HttpUriRequest request, byte[] body) {
        if(null == body) {
            return;
        }

        if ("PROPFIND".equals(request.getMethod()) || "POST".equals(request.getMethod())) {
            ((HttpEntityEnclosingRequest) request).setEntity(new ByteArrayEntity(body));
        }
        Logger.verbose("[NetworkClientUpload][setBody] adding body to request :" + body, true);
    }

    /**
     * Works on the request field, so execute must assign request first; for a method that encloses
     * no entity, such as GET, the entity is dropped without notice.
     */
    private void setEntity(HttpEntity httpEntity) {
        if (request instanceof HttpEntityEnclosingRequest) {
            ((HttpEntityEnclosingRequest) request).setEntity(httpEntity);
        }
    }

    /**
     * A timeout of 30000 sets both socket and connect timeouts to 30000 ms; a null timeout leaves
     * the context without a RequestConfig, so the client's defaults apply.
     */
    private void applyRequestConfig(HttpClientContext context, NetworkRequest networkRequest) {
        if(networkRequest.getTimeout() != null) {
            RequestConfig.Builder configBuilder = RequestConfig.custom();
            configBuilder.setSocketTimeout(networkRequest.getTimeout());
            configBuilder.setConnectTimeout(networkRequest.getTimeout());
            context.setRequestConfig(configBuilder.build());
        }
    }

    /**
     * Closes the client, then aborts the current request; a failed close is logged rather than
     * thrown, so the abort still runs.
     */
    public void close() {
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (IOException e) {
                Logger.error("[NetworkClientUpload][close] exception observed", e);
            }
        }

        if (request != null) {
            request.abort();
        }
    }

    /**
     * The response is returned open; the caller releases it by closing it or by calling close or
     * shutDown here.
     */
    public CloseableHttpResponse execute(NetworkRequest networkRequest, RepoFile file) throws IOException {
        // Any of the key or algorithm exceptions is logged and sets isFailed, so the default
        // client below takes over; other exceptions propagate.
        boolean isFailed = false;
        try {
            ClientSslSocketFactory socketFactory = new ClientSslSocketFactory();
            CloseableHttpClient sslclient = HttpClients.custom().setSSLSocketFactory(socketFactory).build();
            httpClient = sslclient;
        } catch (NoSuchAlgorithmException e) {
            isFailed = true;
            Logger.error("[NetworkClientUpload][createSslClient] : No such algorithm exception while creating SSL socket ", e);
        } catch (KeyManagementException e) {
            isFailed = true;
            Logger.error("[NetworkClientUpload][createSslClient] : Key management exception while creating SSL socket ", e);
        } catch (KeyStoreException | UnrecoverableKeyException e) {
            isFailed = true;
            Logger.error("[NetworkClientUpload][createSslClient] : Exception while creating SSL socket ", e);
        }

        // Fall back to a default client when the SSL client could not be built
        if(isFailed) {
            httpClient = HttpClients.createDefault();
        }

        request = (HttpUriRequest) createRequest( networkRequest.getRequestType(), networkRequest.getUrl());
        addHeaders(networkRequest.getHeaders(), request);

        // setEntity only attaches the entity to entity-enclosing methods such as PUT or POST.
        setEntity(networkRequest.getEntity());

        // Credentials and timeouts go on this call's context, not on the client.
        HttpClientContext context = createHttpContext(networkRequest.getUserCredentials());
        applyRequestConfig(context, networkRequest);
        logRequest(request);
        try {
            CloseableHttpResponse response = httpClient.execute(request, context);
            // A null response becomes a NullPointerException, which is not an IOException and so
            // leaves through the last rethrow unchanged.
            if (response == null) {
                throw new NullPointerException();
            }
            return response;
        } catch (Exception e) {
            // SocketException is a subclass of IOException, so it has to be checked first or it
            // would be wrapped too. Every other IOException is rethrown as an
            // InterruptedIOException carrying the original as cause, which lets callers tell
            // socket failures from the rest.
            if (e instanceof SocketException) {
                throw e;
            }
            if (e instanceof IOException) {
                InterruptedIOException interrupted = new InterruptedIOException(e.getMessage());
                interrupted.initCause(e);
                throw interrupted;
            } else {
                throw e;
            }
        }
    }


    /**
     * Unlike close, shuts the connection manager down before closing the client and does not abort
     * the request; the log line reads request, so execute must have run first.
     */
    public void shutDown() {
        if(httpClient != null) {
            Logger.verbose("[NetworkClientUpload][shutDown] shutting down connection manager for file " + request.getURI().getPath(), true);
            httpClient.getConnectionManager().shutdown();
            try {
                httpClient.close();
            } catch (IOException e) {
                Logger.error("[NetworkClientUpload][shutDown] exception observed during client close ", e);
            }
        }
    }
}
