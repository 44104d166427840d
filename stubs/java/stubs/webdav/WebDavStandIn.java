/*
 * A stand-in for a WebDAV content server, for tests and the starter. It is a small working server
 * on loopback (127.0.0.1) over a folder of real files, answering the requests the app sends:
 * PROPFIND (Depth 0 and 1), GET (whole file, or a range from "Range" or the app's own
 * "Http-Content-Range" header), PUT, LOCK, UNLOCK and the gateway SEARCH (SearchString and
 * FileExtensions headers, a name match over the files below the requested folder). Every request
 * needs Basic credentials (the user may come as "DOMAIN\\user"); wrong ones get 401.
 * Answers use the uppercase "D:" prefix and absolute hrefs, as the app's parsers expect.
 *
 * From the command line: java stubs/webdav/WebDavStandIn.java FOLDER USER PASSWORD [PORT]
 */
package stubs.webdav;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubs.http.StandInServer;

public class WebDavStandIn extends StandInServer {

    private static final String BASE = "/webdav";
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
    private static final String XML_TYPE = "text/xml; charset=utf-8";
    private static final Pattern TIMEOUT = Pattern.compile("Second-(\\d+)", Pattern.CASE_INSENSITIVE);

    /** Exclusive write locks: file path to lock. */
    private final Map<Path, Lock> locks = new ConcurrentHashMap<>();

    private static class Lock {
        final String token;
        final long expiresAt;

        Lock(String token, long expiresAt) {
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }

    private WebDavStandIn(File root, String user, String password, int port) throws IOException {
        super(root, port, "webdav-stand-in");
        serve(BASE).setAuthenticator(basic("WebDavStandIn", user, password));
        listen();
    }

    public static WebDavStandIn start(File root, String user, String password) {
        return start(root, user, password, 0);
    }

    public static WebDavStandIn start(File root, String user, String password, int port) {
        return started(() -> new WebDavStandIn(root, user, password, port));
    }

    /** The repository URL, e.g. http://127.0.0.1:40123/webdav (no trailing slash). */
    public String url() {
        return address(BASE);
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String rel = exchange.getRequestURI().getPath().substring(BASE.length());
        Path path = inRoot(rel);
        if ((!rel.isEmpty() && !rel.startsWith("/")) || path == null) {
            send(exchange, 404, null);
            return;
        }
        switch (exchange.getRequestMethod()) {
            case "PROPFIND":
                propfind(exchange, path, XML_TYPE, XML_HEAD + "<D:multistatus xmlns:D=\"DAV:\">\n", this::appendResponse, "</D:multistatus>\n");
                break;
            case "GET":
                get(exchange, path);
                break;
            case "PUT":
                put(exchange, path);
                break;
            case "LOCK":
                lock(exchange, path);
                break;
            case "UNLOCK":
                unlock(exchange, path);
                break;
            case "SEARCH":
                search(exchange, path);
                break;
            default:
                exchange.getResponseHeaders().set("Allow", "PROPFIND, GET, PUT, LOCK, UNLOCK, SEARCH");
                send(exchange, 405, null);
        }
    }

    private void get(HttpExchange exchange, Path path) throws IOException {
        if (!Files.isRegularFile(path)) {
            send(exchange, Files.isDirectory(path) ? 405 : 404, null);
            return;
        }
        // The app resumes with "Http-Content-Range: bytes=FROM-TO", TO being the whole size.
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            range = exchange.getRequestHeaders().getFirst("Http-Content-Range");
        }
        sendFile(exchange, path, range, "Last-Modified", httpDate(Files.getLastModifiedTime(path).toMillis()));
    }

    private void put(HttpExchange exchange, Path path) throws IOException {
        if (Files.isDirectory(path)) {
            exchange.getRequestBody().readAllBytes();
            send(exchange, 405, null);
        } else if (!Files.isDirectory(path.getParent())) {
            exchange.getRequestBody().readAllBytes();
            send(exchange, 409, null);
        } else if (activeLock(path) != null && !carriesToken(exchange, activeLock(path))) {
            exchange.getRequestBody().readAllBytes();
            send(exchange, 423, null);
        } else {
            boolean existed = Files.exists(path);
            receive(exchange, path);
            send(exchange, existed ? 204 : 201, null);
        }
    }

    private void lock(HttpExchange exchange, Path path) throws IOException {
        exchange.getRequestBody().readAllBytes();
        Lock held = activeLock(path);
        int code = 200;
        Lock lock;
        if (held != null && carriesToken(exchange, held)) {
            lock = new Lock(held.token, expiry(exchange)); // refresh
        } else if (held != null) {
            send(exchange, 423, null);
            return;
        } else if (!Files.isDirectory(path.getParent())) {
            send(exchange, 409, null);
            return;
        } else {
            if (!Files.exists(path)) {
                // A lock on an unmapped URL creates an empty resource (RFC 4918, 9.10.4).
                Files.createFile(path);
                code = 201;
            }
            lock = new Lock(UUID.randomUUID().toString(), expiry(exchange));
        }
        locks.put(path, lock);
        String timeout = lock.expiresAt == Long.MAX_VALUE ? "Infinite"
                : "Second-" + Math.max(0, (lock.expiresAt - System.currentTimeMillis()) / 1000);
        exchange.getResponseHeaders().set("Lock-Token", "<opaquelocktoken:" + lock.token + ">");
        send(exchange, code, XML_TYPE, XML_HEAD + "<D:prop xmlns:D=\"DAV:\"><D:lockdiscovery><D:activelock>"
                + "<D:locktype><D:write/></D:locktype><D:lockscope><D:exclusive/></D:lockscope>"
                + "<D:depth>0</D:depth><D:timeout>" + timeout + "</D:timeout>"
                + "<D:locktoken><D:href>opaquelocktoken:" + lock.token + "</D:href></D:locktoken>"
                + "<D:lockroot><D:href>" + escapeXml(href(path)) + "</D:href></D:lockroot>"
                + "</D:activelock></D:lockdiscovery></D:prop>\n");
    }

    private void unlock(HttpExchange exchange, Path path) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String header = exchange.getRequestHeaders().getFirst("Lock-Token");
        if (header == null) {
            send(exchange, 400, null);
            return;
        }
        String token = header.replaceAll("[<>\\s]", "").replaceFirst("(?i)^opaquelocktoken:", "");
        Lock held = activeLock(path);
        if (held == null || !held.token.equals(token)) {
            send(exchange, 409, null);
            return;
        }
        locks.remove(path);
        send(exchange, 204, null);
    }

    /**
     * The gateway search: the query comes URL-encoded in the SearchString header, FileExtensions
     * ("*.docx,*.pdf") narrows it; the answer is a 200 streamed multistatus, one D:response per
     * file below the requested folder whose name holds the query (case-insensitive). The gateway's
     * own headers (UServer, UPassword, DServer) are accepted and not used: Basic decides access.
     */
    private void search(HttpExchange exchange, Path path) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String searchString = exchange.getRequestHeaders().getFirst("SearchString");
        if (searchString == null || searchString.isEmpty()) {
            send(exchange, 400, null);
            return;
        }
        if (!Files.isDirectory(path)) {
            send(exchange, 404, null);
            return;
        }
        String query = URLDecoder.decode(searchString, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
        List<String> extensions = new ArrayList<>();
        String filter = exchange.getRequestHeaders().getFirst("FileExtensions");
        if (filter != null) {
            for (String extension : filter.split("[,;|\\s]+")) {
                extension = extension.replaceFirst("^\\*?\\.?", "").toLowerCase(Locale.ROOT);
                if (!extension.isEmpty() && !"*".equals(extension)) {
                    extensions.add("." + extension);
                }
            }
        }
        List<Path> matches;
        try (Stream<Path> walk = Files.walk(path)) {
            matches = walk.filter(Files::isRegularFile)
                    .filter(file -> !isTemp(file))
                    .filter(file -> {
                        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
                        return name.contains(query) && (extensions.isEmpty() || extensions.stream().anyMatch(name::endsWith));
                    })
                    .sorted()
                    .collect(Collectors.toList());
        }
        stream(exchange, 200, XML_TYPE, XML_HEAD + "<D:multistatus xmlns:D=\"DAV:\">\n", matches, this::appendResponse, "</D:multistatus>\n");
    }

    /** One D:response with every property the app asks for, all in a single 200 propstat. */
    private void appendResponse(StringBuilder xml, Path path) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
        boolean folder = attributes.isDirectory();
        String name = path.equals(root) ? "" : path.getFileName().toString();
        xml.append("<D:response>\n")
                .append("<D:href>").append(escapeXml(href(path))).append("</D:href>\n")
                .append("<D:propstat>\n<D:prop>\n")
                .append("<D:displayname>").append(escapeXml(name)).append("</D:displayname>\n")
                .append("<D:creationdate>").append(iso(attributes.creationTime().toMillis())).append("</D:creationdate>\n")
                .append("<D:getlastmodified>").append(httpDate(attributes.lastModifiedTime().toMillis())).append("</D:getlastmodified>\n");
        if (folder) {
            xml.append("<D:resourcetype><D:collection/></D:resourcetype>\n");
        } else {
            String type = Files.probeContentType(path);
            xml.append("<D:getcontentlength>").append(attributes.size()).append("</D:getcontentlength>\n")
                    .append("<D:getcontenttype>").append(type != null ? type : "application/octet-stream").append("</D:getcontenttype>\n")
                    .append("<D:resourcetype/>\n");
        }
        xml.append("<D:iscollection>").append(folder ? "1" : "0").append("</D:iscollection>\n")
                .append("<D:isFolder>").append(folder ? "t" : "f").append("</D:isFolder>\n");
        // The lock token is left out here: the app reads the first D:href of a response as its URL.
        if (activeLock(path) != null) {
            xml.append("<D:lockdiscovery><D:activelock><D:locktype><D:write/></D:locktype>"
                    + "<D:lockscope><D:exclusive/></D:lockscope><D:depth>0</D:depth></D:activelock></D:lockdiscovery>\n");
        } else {
            xml.append("<D:lockdiscovery/>\n");
        }
        xml.append("<D:supportedlock><D:lockentry><D:lockscope><D:exclusive/></D:lockscope>"
                        + "<D:locktype><D:write/></D:locktype></D:lockentry></D:supportedlock>\n")
                .append("</D:prop>\n<D:status>HTTP/1.1 200 OK</D:status>\n</D:propstat>\n</D:response>\n");
    }

    /** Absolute, percent-encoded URL of a file or folder; folders end with "/". */
    private String href(Path path) {
        StringBuilder rel = new StringBuilder(BASE).append(relative(path));
        if (Files.isDirectory(path)) {
            rel.append('/');
        }
        try {
            return new URI("http", null, "127.0.0.1", port(), rel.toString(), null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private Lock activeLock(Path path) {
        Lock lock = locks.get(path);
        if (lock != null && lock.expiresAt < System.currentTimeMillis()) {
            locks.remove(path, lock);
            return null;
        }
        return lock;
    }

    /** True when an If or Lock-Token header names the lock's token. */
    private boolean carriesToken(HttpExchange exchange, Lock lock) {
        for (String name : new String[] {"If", "Lock-Token"}) {
            List<String> values = exchange.getRequestHeaders().get(name);
            if (values != null && values.stream().anyMatch(value -> value.contains(lock.token))) {
                return true;
            }
        }
        return false;
    }

    /** From a "Timeout: Second-N" header; one hour when absent, no expiry for "Infinite". */
    private long expiry(HttpExchange exchange) {
        String timeout = exchange.getRequestHeaders().getFirst("Timeout");
        if (timeout != null && timeout.trim().toLowerCase(Locale.ROOT).startsWith("infinite")) {
            return Long.MAX_VALUE;
        }
        Matcher matcher = timeout == null ? null : TIMEOUT.matcher(timeout);
        long seconds = matcher != null && matcher.find() ? Long.parseLong(matcher.group(1)) : 3600;
        return System.currentTimeMillis() + seconds * 1000;
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 3) {
            System.err.println("usage: WebDavStandIn FOLDER USER PASSWORD [PORT]");
            System.exit(2);
        }
        WebDavStandIn standIn = start(new File(args[0]), args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.println(standIn.url());
        Thread.currentThread().join();
    }
}
