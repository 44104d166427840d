package webdav;

import java.net.URI;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;

/**
 * WebDAV LOCK request. Takes a lock on a resource. The XML lockinfo body names the lock type and
 * scope; the server answers with the lock token.
 */
public class HttpLock extends HttpEntityEnclosingRequestBase {

    public HttpLock(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "LOCK";
    }
}
