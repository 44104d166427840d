package webdav;

import java.net.URI;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;

/**
 * WebDAV UNLOCK request. Releases a lock. The token to release travels in the Lock-Token header.
 */
public class HttpUnlock extends HttpEntityEnclosingRequestBase {

    public HttpUnlock(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "UNLOCK";
    }
}
