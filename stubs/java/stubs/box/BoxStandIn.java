/*
 * A stand-in for the Box Content API 2.0 (api.box.com/2.0), for tests and the starter. It is a small
 * working server on loopback (127.0.0.1) over a folder of real files, which is the user's "All Files"
 * (folder id 0). The app names api.box.com in its code and reaches it through the repository proxy: the
 * request goes to the proxy URL (url()) and the real Box URL (with its query) travels in the "serverUrl"
 * header, joined with anything the app appends to the proxy URL; a whole Box URL appended to the proxy URL
 * is taken as the target itself, and requests may also name /2.0/... on this server directly.
 * Every request needs "Authorization: Bearer TOKEN"; a wrong or missing token gets 401. It answers:
 * - POST oauth2/token (the sign-in's token call, which needs no token): grant_type=authorization_code
 *   with a code, as the authorize page hands it to the app, gets TOKEN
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

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubs.http.StandInServer;

public class BoxStandIn extends StandInServer {

    private static final String BASE = "/box";
    private static final Pattern ITEM = Pattern.compile("^/2\\.0/(files|folders)/([^/]+)(/items|/content)?$");

    private final String user;
    private final String token;

    private BoxStandIn(File root, String user, String token, int port) throws IOException {
        super(root, port, "box-stand-in");
        this.user = user;
        this.token = token;
        serve("/");
        listen();
    }

    public static BoxStandIn start(File root, String user, String token) {
        return start(root, user, token, 0);
    }

    public static BoxStandIn start(File root, String user, String token, int port) {
        return started(() -> new BoxStandIn(root, user, token, port));
    }

    /** The repository's proxy URL, e.g. http://127.0.0.1:40123/box (no trailing slash). */
    public String url() {
        return address(BASE);
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if ("POST".equals(exchange.getRequestMethod()) && proxied(exchange, BASE, "/oauth2/", (serverUrl, rest) -> serverUrl).path.equals("/oauth2/token")) {
            Map<String, String> form = params(body, false);
            if (!"authorization_code".equals(form.get("grant_type")) || form.getOrDefault("code", "").isEmpty()) {
                sendJson(exchange, 400, map("error", "invalid_grant", "error_description", "Auth code doesn't exist or is invalid for the client"));
            } else {
                sendJson(exchange, 200, map("access_token", token, "expires_in", 3600, "restricted_to", new ArrayList<>(),
                        "refresh_token", UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString(), "token_type", "bearer"));
            }
            return;
        }
        if (!bearer(exchange.getRequestHeaders().getFirst("Authorization"), token)) {
            exchange.getResponseHeaders().set("WWW-Authenticate",
                    "Bearer realm=\"Service\", error=\"invalid_token\", error_description=\"The access token provided is invalid.\"");
            send(exchange, 401, null);
            return;
        }
        // The Box URL meant: a whole URL after the proxy URL, else the serverUrl header joined with what follows the proxy URL.
        Proxied target = proxied(exchange, BASE, "/2.0/", (serverUrl, rest) -> rest.isEmpty() || rest.equals("/") ? serverUrl
                : serverUrl.replaceAll("/+$", "") + "/" + rest.replaceFirst("^/+", ""));
        Map<String, String> params = params(target.query, false);
        if (!"GET".equals(exchange.getRequestMethod())) {
            error(exchange, 405, "method_not_allowed", "Method Not Allowed");
        } else if (target.path.isEmpty()) {
            error(exchange, 400, "bad_request", "The request names no Box API URL (serverUrl header or /2.0/ path).");
        } else {
            route(exchange, target.path, params);
        }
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
                children = list.filter(child -> !isTemp(child))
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
            matches = walk.filter(path -> !path.equals(root) && !isTemp(path))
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
        return find(path -> id(path).equals(id));
    }

    private static String date(long millis) {
        return utc("yyyy-MM-dd'T'HH:mm:ssZ", millis);
    }

    private static void error(HttpExchange exchange, int code, String errorCode, String message) throws IOException {
        sendJson(exchange, code, map("type", "error", "status", code, "code", errorCode,
                "help_url", "http://developers.box.com/docs/#errors", "message", message, "request_id", UUID.randomUUID().toString()));
    }

    private static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json", json(body));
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
