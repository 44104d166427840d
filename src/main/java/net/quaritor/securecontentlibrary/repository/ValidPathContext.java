/*
 * Carries the content entity, the NetworkClient, the HTTP response and its status code together,
 * so a caller can read the body and later release everything with one close call.
 */
package net.quaritor.securecontentlibrary.repository;

import java.io.IOException;
import java.io.InputStream;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.ContentEntity;

public class ValidPathContext {
    private ContentEntity request;
    private NetworkClient closer;
    private CloseableHttpResponse response;
    /**
     * Stored as given by setStatusCode; nothing here checks it against the response.
     */
    private int statusCode;


    private CloseableHttpResponse getResponse() {
        return response;
    }

    /**
     * Closes the response and the network client's connections.
     */
    public void close() {
        // The response is closed before the client's connections, and a failed close is only
        // logged, so closeConnections still runs.
        if (response != null) {
            try {
                response.close();
            } catch (IOException e) {
                Logger.error("[ValidPathContext][close] : IOException: ", e);
            }
        }
        if (closer != null) {
            closer.closeConnections();
        }
    }

    public ContentEntity getRequest() {
        return request;
    }

    /**
     * Needs setResponse first. Read the stream before close, since close closes the response that
     * owns it.
     */
    public InputStream getContent2() throws IOException {
        InputStream inputStream = getResponse().getEntity().getContent();
        return inputStream;
    }

    public NetworkClient getCloser() {
        return closer;
    }

    public int getStatusCode() {
        return statusCode;
    }


    public void setRequest(ContentEntity request) {
        this.request = request;
    }

    public void setCloser(NetworkClient closer) {
        this.closer = closer;
    }

    public void setResponse(CloseableHttpResponse response) {
        this.response = response;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
