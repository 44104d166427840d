package webdav;

import java.net.URI;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;

/**
 * WebDAV PROPFIND request. Retrieves the properties of a resource, and with a Depth header of 1
 * those of its children. The XML body names the properties asked for.
 */
public class HttpPropfind extends HttpEntityEnclosingRequestBase {

    public HttpPropfind(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "PROPFIND";
    }
}
