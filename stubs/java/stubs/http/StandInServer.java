/*
 * The HTTP plumbing the server stand-ins share (stubs.webdav.WebDavStandIn, stubs.sharepoint.SharePointStandIn,
 * stubs.nextcloud.NextcloudStandIn, stubs.graph.GraphStandIn, stubs.box.BoxStandIn): a server on loopback
 * (127.0.0.1) on daemon threads over a folder of real files, a request handler that logs what fails and
 * answers 500, Basic and Bearer credential checks, answers with headers and a body, a PROPFIND's multistatus, a file whole or in part
 * ("Range"), paths below the folder, the query and the target of a request through the repository proxy,
 * XML and JSON text and dates in UTC. Each stand-in answers its own requests in answer().
 *
 * A stand-in's command line ("java stubs/webdav/WebDavStandIn.java ...", run in stubs/java) compiles this
 * file with it on JDK 22 or later; on JDK 17 run the compiled class instead:
 * java -cp target/test-classes stubs.webdav.WebDavStandIn FOLDER USER PASSWORD [PORT]
 */
package stubs.http;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BinaryOperator;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class StandInServer {

    /** Dates as "2024-05-01T12:00:00Z". */
    protected static final String ISO_DATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final Pattern RANGE = Pattern.compile("bytes\\s*=\\s*(\\d*)\\s*-\\s*(\\d*)");
    /** Files being written (see receive) start with this and are no item of the folder. */
    private static final String TEMP_PREFIX = ".put-";

    /** The folder served, absolute and normalized. */
    protected final Path root;
    private final HttpServer server;
    private final ExecutorService executor;

    /** Binds 127.0.0.1:port (0: any free port); requests run on daemon threads of this name. */
    protected StandInServer(File root, int port, String threadName) throws IOException {
        this.root = root.toPath().toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
    }

    /** A stand-in's constructor, which binds its port. */
    protected interface Constructor<T> {
        T create() throws IOException;
    }

    /** The stand-in the constructor makes; a port it cannot bind is an UncheckedIOException. */
    protected static <T> T started(Constructor<T> constructor) {
        try {
            return constructor.create();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Answers the requests below this path with answer(); the caller may set an authenticator on the context. */
    protected HttpContext serve(String path) {
        return server.createContext(path, this::handle);
    }

    /** Starts taking requests: the last step of a stand-in's constructor. */
    protected void listen() {
        server.start();
    }

    protected int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT" followed by path. */
    protected String address(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Answers one request; what it throws is logged and, if headers are not sent yet, answered with 500. */
    protected abstract void answer(HttpExchange exchange) throws Exception;

    private void handle(HttpExchange exchange) {
        try {
            answer(exchange);
        } catch (Exception e) {
            System.err.println("[" + getClass().getSimpleName() + "] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + e);
            try {
                send(exchange, 500, null);
            } catch (IOException | RuntimeException ignored) {
                // headers were already sent
            }
        } finally {
            exchange.close();
        }
    }

    /** Basic credentials; NT credentials send "DOMAIN\\user" when the repository has a domain. */
    protected static boolean credentialsMatch(String user, String password, String name, String pass) {
        return user.equals(name.substring(name.lastIndexOf('\\') + 1)) && password.equals(pass);
    }

    /** Basic authentication (401 with this realm) of user and password, see credentialsMatch. */
    protected static BasicAuthenticator basic(String realm, String user, String password) {
        return new BasicAuthenticator(realm, StandardCharsets.UTF_8) {
            @Override
            public boolean checkCredentials(String name, String pass) {
                return credentialsMatch(user, password, name, pass);
            }
        };
    }

    /** True when the Authorization header is "Bearer TOKEN". */
    protected static boolean bearer(String authorization, String token) {
        return ("Bearer " + token).equals(authorization);
    }

    /** The status with the body (no body when null or empty). */
    protected static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The status with the text in UTF-8 as this Content-Type. */
    protected static void send(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        send(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    /** One item's part of a streamed answer. */
    protected interface Part {
        void append(StringBuilder text, Path item) throws IOException;
    }

    /** The status with head, each item's part (flushed one at a time) and tail, streamed without a length. */
    protected static void stream(HttpExchange exchange, int code, String contentType, String head, List<Path> items, Part part,
                                 String tail) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(head.getBytes(StandardCharsets.UTF_8));
            for (Path item : items) {
                StringBuilder text = new StringBuilder();
                part.append(text, item);
                out.write(text.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            out.write(tail.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A PROPFIND's 207 multistatus (404 when the path does not exist): head, the path's part, for a folder
     * its children's parts unless "Depth: 0" (1 and anything else add the direct children), then tail.
     */
    protected static void propfind(HttpExchange exchange, Path path, String contentType, String head, Part part, String tail)
            throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (!Files.exists(path)) {
            send(exchange, 404, null);
            return;
        }
        StringBuilder xml = new StringBuilder(head);
        part.append(xml, path);
        if (!"0".equals(exchange.getRequestHeaders().getFirst("Depth")) && Files.isDirectory(path)) {
            for (Path child : children(path)) {
                part.append(xml, child);
            }
        }
        xml.append(tail);
        send(exchange, 207, contentType, xml.toString());
    }

    /** The file, or the part the request's "Range" header names: see the other sendFile. */
    protected static void sendFile(HttpExchange exchange, Path path) throws IOException {
        sendFile(exchange, path, exchange.getRequestHeaders().getFirst("Range"));
    }

    /**
     * A file with its Content-Type, "Accept-Ranges: bytes" and the headers given as name, value pairs: whole
     * (200), or the part the range "bytes=FROM-TO" names (206 with Content-Range; TO may pass the end,
     * "bytes=-N" is the last N bytes). A range that starts past the end gets 416.
     */
    protected static void sendFile(HttpExchange exchange, Path path, String range, String... headers) throws IOException {
        long size = Files.size(path);
        long start = 0;
        long end = size - 1;
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        boolean partial = matcher != null && matcher.find() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty());
        if (partial) {
            if (matcher.group(1).isEmpty()) {
                start = Math.max(0, size - Long.parseLong(matcher.group(2)));
            } else {
                start = Long.parseLong(matcher.group(1));
                end = matcher.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(matcher.group(2)));
            }
            if (start >= size || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(exchange, 416, null);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        String type = Files.probeContentType(path);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        for (int i = 0; i < headers.length; i += 2) {
            exchange.getResponseHeaders().set(headers[i], headers[i + 1]);
        }
        long length = end - start + 1;
        exchange.sendResponseHeaders(partial ? 206 : 200, length == 0 ? -1 : length);
        try (InputStream in = Files.newInputStream(path); OutputStream out = exchange.getResponseBody()) {
            in.skipNBytes(start);
            byte[] buffer = new byte[8192];
            int read;
            while (length > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, length))) > 0) {
                out.write(buffer, 0, read);
                length -= read;
            }
        }
    }

    /** The request body becomes the file, through a temporary file beside it (no reader sees half a file). */
    protected static void receive(HttpExchange exchange, Path file) throws IOException {
        Path temp = Files.createTempFile(file.getParent(), TEMP_PREFIX, ".tmp");
        try (InputStream in = exchange.getRequestBody()) {
            Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /** A file that receive is writing. */
    protected static boolean isTemp(Path path) {
        return path.getFileName().toString().startsWith(TEMP_PREFIX);
    }

    /** The path below the root that a relative path names (leading slashes ignored); null when it leads outside. */
    protected Path inRoot(String relative) {
        Path path = root.resolve(relative.replaceFirst("^/+", "")).normalize();
        return path.startsWith(root) ? path : null;
    }

    /** "/a/b" for the path ROOT/a/b; "" for the root. */
    protected String relative(Path path) {
        StringBuilder rel = new StringBuilder();
        for (Path segment : root.relativize(path)) {
            if (!segment.toString().isEmpty()) {
                rel.append('/').append(segment);
            }
        }
        return rel.toString();
    }

    /** The first path below the root (the root included) that matches; null when none. */
    protected Path find(Predicate<Path> match) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(match).findFirst().orElse(null);
        }
    }

    /** A folder's files and folders, sorted. */
    protected static List<Path> children(Path folder) throws IOException {
        try (Stream<Path> list = Files.list(folder)) {
            return list.filter(child -> !isTemp(child)).sorted().collect(Collectors.toList());
        }
    }

    /** The bytes of a file, or of all files below a folder. */
    protected static long size(Path path) throws IOException {
        try (Stream<Path> walk = Files.walk(path)) {
            return walk.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
        }
    }

    /** Percent-decoding that keeps "+" (a path, not a form). */
    protected static String decodePath(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** The decoded name=value pairs of a raw query (pairs without a name are left out), names lower-cased if asked. */
    protected static Map<String, String> params(String rawQuery, boolean lowerCaseNames) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                String name = URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8);
                params.put(lowerCaseNames ? name.toLowerCase(Locale.ROOT) : name, URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The API path and the raw query of a request through the repository proxy (see proxied). */
    protected static final class Proxied {
        /** From the API's version marker on, decoded by decodePath, without trailing slashes; "" without the marker. */
        public final String path;
        /** The query of the URL meant, then the request's own; null when neither has one. */
        public final String query;

        Proxied(String path, String query) {
            this.path = path;
            this.query = query;
        }
    }

    /**
     * What a request through the repository proxy names. The URL meant is a whole URL that follows base in
     * the request path, else the "serverUrl" header joined (by join, spaces encoded) with what follows base,
     * else what follows base; its API path starts at marker ("/2.0/", "/v1.0/").
     */
    private static final Pattern EMBEDDED_URL = Pattern.compile("(?i)(?:^|/)(https?):/+");

    protected static Proxied proxied(HttpExchange exchange, String base, String marker, BinaryOperator<String> join) {
        String raw = exchange.getRequestURI().getRawPath();
        String rest = raw.startsWith(base) ? raw.substring(base.length()) : raw;
        // The app's HTTP client normalizes the request path, so "https://" arrives as "https:/".
        Matcher embedded = EMBEDDED_URL.matcher(rest);
        String serverUrl = exchange.getRequestHeaders().getFirst("serverUrl");
        String target = embedded.find() ? embedded.group(1) + "://" + rest.substring(embedded.end())
                : serverUrl == null || serverUrl.isEmpty() ? rest : join.apply(serverUrl, rest).replace(" ", "%20");
        String query = exchange.getRequestURI().getRawQuery();
        if (target.contains("?")) {
            query = target.substring(target.indexOf('?') + 1) + (query == null ? "" : "&" + query);
            target = target.substring(0, target.indexOf('?'));
        }
        int version = target.indexOf(marker);
        return new Proxied(version < 0 ? "" : decodePath(target.substring(version)).replaceAll("/+$", ""), query);
    }

    /** Keys and values in turn, in this order. */
    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** JSON text of maps, collections, numbers, booleans, null and strings (anything else as its string). */
    protected static String json(Object value) {
        StringBuilder out = new StringBuilder();
        json(out, value);
        return out.toString();
    }

    private static void json(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String separator = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                json(out, entry.getKey());
                out.append(':');
                json(out, entry.getValue());
                separator = ",";
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            String separator = "";
            for (Object item : (Collection<?>) value) {
                out.append(separator);
                json(out, item);
                separator = ",";
            }
            out.append(']');
        } else if (value == null || value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            out.append('"');
        }
    }

    protected static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The time in UTC in this SimpleDateFormat pattern, with English names. */
    protected static String utc(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** "Wed, 01 May 2024 12:00:00 GMT". */
    protected static String httpDate(long millis) {
        return utc("EEE, dd MMM yyyy HH:mm:ss 'GMT'", millis);
    }

    protected static String iso(long millis) {
        return utc(ISO_DATE, millis);
    }
}
