/*
 * A stand-in for the Box Content API 2.0 (api.box.com/2.0), for tests and the starter. It is a small
 * working server on loopback (127.0.0.1) over a folder of real files, which is the user's "All Files"
 * (folder id 0). The app names api.box.com in its code and reaches it through the repository proxy: the
 * request goes to the proxy URL (url()) and the real Box URL (with its query) travels in the "serverUrl"
 * header, joined with anything the app appends to the proxy URL; a whole Box URL appended to the proxy URL
 * is taken as the target itself, and requests may also name /2.0/... on this server directly.
 * Every request needs "Authorization: Bearer TOKEN"; a wrong or missing token gets 401. It answers:
 * - GET users/me
 * - GET folders/ID and folders/ID/items?fields=...&limit=N&offset=N (folders first, then files, by name)
 * - GET files/ID (file information) and files/ID/content (the bytes; "Range" gives 206)
 * - GET search?query=WORD[&type=file|folder][&ancestor_folder_ids=ID,ID][&file_extensions=pdf,docx]
 *   [&fields=...][&limit=N][&offset=N] (a name match over the folder: every word must be in the name)
 * Items carry type, id, etag and the asked fields (name, size, created_at, modified_at, path_collection,
 * parent, ...); ids are stable numbers made from the path. Dates are "yyyy-MM-ddTHH:mm:ss+0000", the
 * zone form the app's BOX_CREATION_DATE pattern reads on the JVM.
 *
 * From the command line: java stubs/box/BoxStandIn.java FOLDER USER TOKEN [PORT]
 */
package stubs.box;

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
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BoxStandIn {

    private static final String BASE = "/box";
    private static final Pattern ITEM = Pattern.compile("^/2\\.0/(files|folders)/([^/]+)(/items|/content)?$");
    private static final Pattern RANGE = Pattern.compile("bytes\\s*=\\s*(\\d*)\\s*-\\s*(\\d*)");

    private final Path root;
    private final String user;
    private final String token;
    private final HttpServer server;
    private final ExecutorService executor;

    private BoxStandIn(File root, String user, String token, int port) throws IOException {
        this.root = root.toPath().toAbsolutePath().normalize();
        this.user = user;
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "box-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BoxStandIn start(File root, String user, String token) {
        return start(root, user, token, 0);
    }

    public static BoxStandIn start(File root, String user, String token, int port) {
        try {
            return new BoxStandIn(root, user, token, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The repository's proxy URL, e.g. http://127.0.0.1:40123/box (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getRequestBody().readAllBytes();
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate",
                        "Bearer realm=\"Service\", error=\"invalid_token\", error_description=\"The access token provided is invalid.\"");
                send(exchange, 401, null);
                return;
            }
            String target = target(exchange);
            String query = exchange.getRequestURI().getRawQuery();
            if (target.contains("?")) {
                query = target.substring(target.indexOf('?') + 1) + (query == null ? "" : "&" + query);
                target = target.substring(0, target.indexOf('?'));
            }
            Map<String, String> params = new HashMap<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
            int version = target.indexOf("/2.0/");
            String path = version < 0 ? "" : URLDecoder.decode(target.substring(version).replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/+$", "");
            if (!"GET".equals(exchange.getRequestMethod())) {
                error(exchange, 405, "method_not_allowed", "Method Not Allowed");
            } else if (version < 0) {
                error(exchange, 400, "bad_request", "The request names no Box API URL (serverUrl header or /2.0/ path).");
            } else {
                route(exchange, path, params);
            }
        } catch (Exception e) {
            System.err.println("[BoxStandIn] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + e);
            try {
                send(exchange, 500, null);
            } catch (IOException | RuntimeException ignored) {
                // headers were already sent
            }
        } finally {
            exchange.close();
        }
    }

    /** The Box URL meant: a whole URL after the proxy URL, else the serverUrl header joined with what follows the proxy URL. */
    private static String target(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawPath();
        String rest = raw.startsWith(BASE) ? raw.substring(BASE.length()) : raw;
        int embedded = rest.indexOf("://");
        if (embedded > 0) {
            return rest.substring(rest.lastIndexOf('/', embedded - 1) + 1);
        }
        String serverUrl = exchange.getRequestHeaders().getFirst("serverUrl");
        if (serverUrl == null || serverUrl.isEmpty()) {
            return rest;
        }
        return (rest.isEmpty() || rest.equals("/") ? serverUrl : serverUrl.replaceAll("/+$", "") + "/" + rest.replaceFirst("^/+", "")).replace(" ", "%20");
    }

    private void route(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        Set<String> fields = params.containsKey("fields") ? Arrays.stream(params.get("fields").split(",")).map(String::trim).collect(Collectors.toSet()) : null;
        if (path.equals("/2.0/users/me")) {
            long used = size(root);
            sendJson(exchange, 200, map("type", "user", "id", userId(), "name", user, "login", user,
                    "created_at", date(0), "modified_at", date(System.currentTimeMillis()), "language", "en", "timezone", "UTC",
                    "space_amount", 10_737_418_240L, "space_used", used, "max_upload_size", 2_147_483_648L, "status", "active",
                    "job_title", "", "phone", "", "address", "", "avatar_url", ""));
            return;
        }
        if (path.equals("/2.0/search")) {
            search(exchange, params, fields);
            return;
        }
        Matcher item = ITEM.matcher(path);
        Path found = item.matches() ? byId(item.group(2)) : null;
        boolean folder = item.matches() && item.group(1).equals("folders");
        if (found == null || folder != Files.isDirectory(found)) {
            error(exchange, 404, "not_found", "Not Found");
        } else if (item.group(3) == null) {
            sendJson(exchange, 200, item(found, fields, false));
        } else if (item.group(3).equals("/content") && !folder) {
            sendFile(exchange, found);
        } else if (item.group(3).equals("/items") && folder) {
            List<Path> children;
            try (Stream<Path> list = Files.list(found)) {
                children = list.filter(child -> !child.getFileName().toString().startsWith(".put-"))
                        .sorted(Comparator.comparing((Path child) -> !Files.isDirectory(child)).thenComparing(child -> child.getFileName().toString().toLowerCase(Locale.ROOT)))
                        .collect(Collectors.toList());
            }
            sendPage(exchange, children, params, fields, 100, 1000, map("order", Arrays.asList(map("by", "type", "direction", "ASC"), map("by", "name", "direction", "ASC"))));
        } else {
            error(exchange, 404, "not_found", "Not Found");
        }
    }

    private void search(HttpExchange exchange, Map<String, String> params, Set<String> fields) throws IOException {
        String query = params.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            error(exchange, 400, "bad_request", "Bad Request");
            return;
        }
        List<String> words = Arrays.asList(query.split("\\s+"));
        String type = params.get("type");
        List<String> extensions = params.containsKey("file_extensions") ? Arrays.asList(params.get("file_extensions").toLowerCase(Locale.ROOT).split(",")) : null;
        List<Path> ancestors = new ArrayList<>();
        for (String id : params.getOrDefault("ancestor_folder_ids", "").split(",")) {
            Path ancestor = id.trim().isEmpty() ? null : byId(id.trim());
            if (ancestor != null && Files.isDirectory(ancestor)) {
                ancestors.add(ancestor);
            }
        }
        List<Path> matches;
        try (Stream<Path> walk = Files.walk(root)) {
            matches = walk.filter(path -> !path.equals(root) && !path.getFileName().toString().startsWith(".put-"))
                    .filter(path -> type == null || type.equals(Files.isDirectory(path) ? "folder" : "file"))
                    .filter(path -> {
                        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
                        return words.stream().allMatch(name::contains)
                                && (extensions == null || extensions.contains(name.substring(name.lastIndexOf('.') + 1)));
                    })
                    .filter(path -> ancestors.isEmpty() || ancestors.stream().anyMatch(ancestor -> !path.equals(ancestor) && path.startsWith(ancestor)))
                    .sorted().collect(Collectors.toList());
        }
        sendPage(exchange, matches, params, fields, 30, 200, map("type", "search_results_items"));
    }

    /** One page (offset, limit) of items with total_count, entries, offset and limit. */
    private void sendPage(HttpExchange exchange, List<Path> items, Map<String, String> params, Set<String> fields, int defaultLimit, int maxLimit,
                          Map<String, Object> extra) throws IOException {
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Math.min(maxLimit, Integer.parseInt(params.getOrDefault("limit", String.valueOf(defaultLimit))));
        List<Object> entries = new ArrayList<>();
        for (Path item : items.subList(Math.min(offset, items.size()), Math.min(items.size(), offset + limit))) {
            entries.add(item(item, fields, true));
        }
        Map<String, Object> page = map("total_count", items.size(), "entries", entries, "offset", offset, "limit", limit);
        page.putAll(extra);
        sendJson(exchange, 200, page);
    }

    /** The full item, or only type, id, etag and the asked fields; listed without fields, the mini form. */
    private Map<String, Object> item(Path path, Set<String> fields, boolean listed) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
        boolean isRoot = path.equals(root);
        Map<String, Object> item = map("type", attributes.isDirectory() ? "folder" : "file", "id", id(path),
                "sequence_id", isRoot ? null : "0", "etag", isRoot ? null : "0",
                "name", isRoot ? "All Files" : path.getFileName().toString(),
                "created_at", date(attributes.creationTime().toMillis()), "modified_at", date(attributes.lastModifiedTime().toMillis()),
                "description", "", "size", size(path), "path_collection", pathCollection(path),
                "created_by", owner(), "modified_by", owner(), "owned_by", owner(), "shared_link", null,
                "parent", isRoot ? null : mini(path.getParent()), "item_status", "active",
                "content_created_at", date(attributes.creationTime().toMillis()), "content_modified_at", date(attributes.lastModifiedTime().toMillis()),
                "trashed_at", null, "purged_at", null);
        if (fields == null && !listed) {
            return item;
        }
        Set<String> keep = fields != null ? fields : Set.of("sequence_id", "name");
        item.keySet().removeIf(key -> !key.equals("type") && !key.equals("id") && !key.equals("etag") && !keep.contains(key));
        return item;
    }

    private Map<String, Object> pathCollection(Path path) {
        List<Object> entries = new ArrayList<>();
        for (Path ancestor = path.equals(root) ? null : path.getParent(); ancestor != null && ancestor.startsWith(root); ancestor = ancestor.getParent()) {
            entries.add(0, mini(ancestor));
        }
        return map("total_count", entries.size(), "entries", entries);
    }

    private Map<String, Object> mini(Path folder) {
        boolean isRoot = folder.equals(root);
        return map("type", "folder", "id", id(folder), "sequence_id", isRoot ? null : "0", "etag", isRoot ? null : "0",
                "name", isRoot ? "All Files" : folder.getFileName().toString());
    }

    private Map<String, Object> owner() {
        return map("type", "user", "id", userId(), "name", user, "login", user);
    }

    private String userId() {
        return String.valueOf(100_000_000L + Math.floorMod(user.hashCode(), 899_999_999L));
    }

    /** "0" for the root, else a stable number from the path below it. */
    private String id(Path path) {
        if (path.equals(root)) {
            return "0";
        }
        long bits = UUID.nameUUIDFromBytes(root.relativize(path).toString().getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        return String.valueOf(100_000_000_000L + Math.floorMod(bits, 899_999_999_999L));
    }

    private Path byId(String id) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(path -> id(path).equals(id)).findFirst().orElse(null);
        }
    }

    private static long size(Path path) throws IOException {
        try (Stream<Path> walk = Files.walk(path)) {
            return walk.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
        }
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static void sendFile(HttpExchange exchange, Path path) throws IOException {
        long size = Files.size(path);
        long start = 0;
        long end = size - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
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

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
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

    private static void error(HttpExchange exchange, int code, String errorCode, String message) throws IOException {
        sendJson(exchange, code, map("type", "error", "status", code, "code", errorCode,
                "help_url", "http://developers.box.com/docs/#errors", "message", message, "request_id", UUID.randomUUID().toString()));
    }

    private static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        StringBuilder text = new StringBuilder();
        json(text, body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, code, text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 3) {
            System.err.println("usage: BoxStandIn FOLDER USER TOKEN [PORT]");
            System.exit(2);
        }
        BoxStandIn standIn = start(new File(args[0]), args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.println(standIn.url());
        Thread.currentThread().join();
    }
}
