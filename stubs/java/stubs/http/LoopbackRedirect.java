/*
 * For tests only: sends the JVM's https URLs of hosts that the app's code names itself (such as
 * login.microsoftonline.com and graph.microsoft.com of the OneDrive personal sign-in) to a stand-in on
 * loopback. An https URL of a redirected host opens http://127.0.0.1:PORT with the same path and query;
 * every other URL opens with the JVM's own handler. It installs a java.net.URLStreamHandlerFactory,
 * which a JVM takes only once: each test class runs in its own JVM (surefire reuseForks=false).
 */
package stubs.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LoopbackRedirect {

    /** Host to the stand-in's URL (only its host and port count). */
    private static final Map<String, URL> TARGETS = new ConcurrentHashMap<>();
    /** Made before the factory is installed, so it carries the JVM's own https handler, which URLs built on it inherit. */
    private static URL jvmHttps;

    private LoopbackRedirect() {
    }

    /** From now on the https URLs of these hosts reach the stand-in at standInUrl (e.g. http://127.0.0.1:40123/graph). */
    public static synchronized void to(String standInUrl, String... hosts) throws MalformedURLException {
        if (jvmHttps == null) {
            jvmHttps = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> "https".equalsIgnoreCase(protocol) ? new Handler() : null);
        }
        for (String host : hosts) {
            TARGETS.put(host.toLowerCase(Locale.ROOT), new URL(standInUrl));
        }
    }

    private static URL target(URL url) throws MalformedURLException {
        URL standIn = TARGETS.get(url.getHost().toLowerCase(Locale.ROOT));
        return standIn == null ? new URL(jvmHttps, url.toExternalForm()) : new URL("http", standIn.getHost(), standIn.getPort(), url.getFile());
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return target(url).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return target(url).openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }
}
