package webdav;

import java.net.URI;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;

/**
 * WebDAV SEARCH request. Runs a server-side search. The repository gateway reads the search text
 * and the file extensions from the request headers.
 */
public class HttpSearch extends HttpEntityEnclosingRequestBase {

    public HttpSearch(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "SEARCH";
    }
}
