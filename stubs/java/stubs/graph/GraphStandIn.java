/*
 * A stand-in for Microsoft Graph's OneDrive API (graph.microsoft.com/v1.0), business (start) or personal
 * (startPersonal), for tests and the starter. It is a small working server on loopback (127.0.0.1) over a
 * folder of real files, which is the signed-in user's drive root. The app names graph.microsoft.com in its
 * code and reaches it through the repository proxy: the request goes to the proxy URL (url()) and the
 * real Graph URL travels in the "serverUrl" header; what the app appends to the proxy URL is joined to it
 * (search(q='...') after the repository URL), and a whole Graph URL appended to the proxy URL (the app's
 * metadata request) is taken as the target itself. Requests may also name /v1.0/... on this server directly.
 * The sign-in of OneDrive personal names login.microsoftonline.com and graph.microsoft.com/v1.0/me in its
 * code; a test reaches them here through stubs.http.LoopbackRedirect (same paths on this server). The
 * sign-in needs no token:
 * - GET common/oauth2/v2.0/authorize?client_id=..&redirect_uri=..&response_type=code (the signed-in user
 *   agrees at once): 302 to redirect_uri?code=CODE, a new code for that client and redirect URI
 * - POST common/oauth2/v2.0/token (form grant_type=authorization_code, code, client_id, redirect_uri): a
 *   code this server issued, once, to that client and redirect URI gets TOKEN; else 400 invalid_grant
 * Every other request needs "Authorization: Bearer TOKEN"; a wrong or missing token gets 401. It answers:
 * - GET me (userPrincipalName), me/drive
 * - GET me/drive/root, me/drive/root:/PATH[:], me/drive/items/ID (a driveItem)
 * - GET .../children (the "value" list; $top caps it), .../content (the bytes; "Range" gives 206),
 *   .../search(q='WORD') (files and folders below the item whose name holds every word of the query)
 * where "..." is me/drive/root, me/drive/root:/PATH: or me/drive/items/ID; the app's encoded forms
 * ("root%3A/PATH%3A/children/") are decoded first. A search on another URL (the repository URL through
 * the proxy) searches the whole drive.
 * driveItems carry id, name, size, createdDateTime, lastModifiedDateTime, parentReference (driveId, id,
 * path "/drive/root:/PATH"), fileSystemInfo and a file or folder (childCount) facet. Business dates are
 * "yyyy-MM-ddTHH:mm:ssZ"; personal ones have milliseconds and personal paths are percent-encoded, as the
 * app's parsers read them.
 *
 * From the command line: java stubs/graph/GraphStandIn.java FOLDER USER TOKEN [PORT] [personal]
 */
package stubs.graph;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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

public class GraphStandIn extends StandInServer {

    private static final String BASE = "/graph";
    private static final String DRIVE = "/v1.0/me/drive";
    private static final String SIGN_IN = "/common/oauth2/v2.0/";
    private static final Pattern ACTION = Pattern.compile(":?/(children|content|search\\(q='(.*)'\\))$", Pattern.DOTALL);

    private final String user;
    private final String token;
    private final boolean personal;
    /** The codes the authorize endpoint issued and not yet traded: code to "CLIENT_ID REDIRECT_URI". */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    private GraphStandIn(File root, String user, String token, boolean personal, int port) throws IOException {
        super(root, port, "graph-stand-in");
        this.user = user;
        this.token = token;
        this.personal = personal;
        serve("/");
        listen();
    }

    /** OneDrive for Business. */
    public static GraphStandIn start(File root, String user, String token) {
        return start(root, user, token, false, 0);
    }

    /** OneDrive personal. */
    public static GraphStandIn startPersonal(File root, String user, String token) {
        return start(root, user, token, true, 0);
    }

    public static GraphStandIn start(File root, String user, String token, boolean personal, int port) {
        return started(() -> new GraphStandIn(root, user, token, personal, port));
    }

    /** The repository's proxy URL, e.g. http://127.0.0.1:40123/graph (no trailing slash). */
    public String url() {
        return address(BASE);
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestURI().getPath().startsWith(SIGN_IN)) {
            signIn(exchange, exchange.getRequestURI().getPath().substring(SIGN_IN.length()).replaceAll("/+$", ""), body);
            return;
        }
        if (!bearer(exchange.getRequestHeaders().getFirst("Authorization"), token)) {
            error(exchange, 401, "InvalidAuthenticationToken", "Access token is empty or invalid.");
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            error(exchange, 405, "invalidRequest", "The request method is not supported.");
            return;
        }
        // The Graph URL meant: a whole URL after the proxy URL, else the serverUrl header joined with what follows the proxy URL.
        Proxied target = proxied(exchange, BASE, "/v1.0/", (serverUrl, rest) -> {
            String slash = rest.isEmpty() || serverUrl.endsWith("/") || rest.startsWith("/") ? "" : "/";
            return rest.isEmpty() ? serverUrl : serverUrl.replaceAll("/+$", "") + slash + rest.replaceFirst("^/+", "/");
        });
        route(exchange, target.path, target.query == null ? "" : URLDecoder.decode(target.query, StandardCharsets.UTF_8));
    }

    /** The authorize and token endpoints of the Microsoft identity platform (see the top comment). */
    private void signIn(HttpExchange exchange, String endpoint, String body) throws IOException {
        if (endpoint.equals("authorize") && "GET".equals(exchange.getRequestMethod())) {
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery(), false);
            String redirectUri = query.getOrDefault("redirect_uri", "");
            if (!"code".equals(query.get("response_type")) || query.getOrDefault("client_id", "").isEmpty() || redirectUri.isEmpty()) {
                sendJson(exchange, 400, map("error", "invalid_request", "error_description",
                        "AADSTS900144: The request must contain client_id, redirect_uri and response_type=code."));
                return;
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, query.get("client_id") + " " + redirectUri);
            exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code);
            send(exchange, 302, null);
        } else if (endpoint.equals("token") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = params(body, false);
            String issuedTo = codes.remove(form.getOrDefault("code", ""));
            if (!"authorization_code".equals(form.get("grant_type")) || issuedTo == null
                    || !issuedTo.equals(form.get("client_id") + " " + form.get("redirect_uri"))) {
                sendJson(exchange, 400, map("error", "invalid_grant", "error_description",
                        "AADSTS70000: The provided authorization code is invalid or has expired.", "error_codes", Arrays.asList(70000)));
            } else {
                sendJson(exchange, 200, map("token_type", "Bearer", "expires_in", 3600, "access_token", token,
                        "refresh_token", UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString()));
            }
        } else {
            sendJson(exchange, 404, map("error", "invalid_request", "error_description", "AADSTS900561: The endpoint only accepts GET authorize and POST token."));
        }
    }

    private void route(HttpExchange exchange, String path, String query) throws IOException {
        if (path.equals("/v1.0/me")) {
            sendJson(exchange, 200, map("@odata.context", "https://graph.microsoft.com/v1.0/$metadata#users/$entity",
                    "displayName", user, "userPrincipalName", user, "mail", user, "id", UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString()));
            return;
        }
        if (path.equals(DRIVE)) {
            sendJson(exchange, 200, map("id", driveId(), "driveType", personal ? "personal" : "business", "owner", map("user", map("displayName", user))));
            return;
        }
        Matcher action = ACTION.matcher(path);
        String call = null;
        String words = null;
        if (action.find()) {
            call = action.group(1).startsWith("search") ? "search" : action.group(1);
            words = action.group(2) == null ? null : action.group(2).replace("''", "'");
            path = path.substring(0, action.start());
        }
        path = path.replaceAll(":$", "");
        Path item = null;
        if (path.equals(DRIVE + "/root")) {
            item = root;
        } else if (path.startsWith(DRIVE + "/root:")) {
            item = inRoot(path.substring((DRIVE + "/root:").length()));
        } else if (path.startsWith(DRIVE + "/items/")) {
            item = byId(path.substring((DRIVE + "/items/").length()));
        } else if ("search".equals(call)) {
            item = root;
        }
        if (item == null || !Files.exists(item) || isTemp(item)) {
            error(exchange, 404, "itemNotFound", "The resource could not be found.");
        } else if (call == null) {
            Map<String, Object> json = map("@odata.context", "https://graph.microsoft.com/v1.0/$metadata#users('" + user + "')/drive/items/$entity");
            json.putAll(item(item));
            sendJson(exchange, 200, json);
        } else if (call.equals("content") && Files.isRegularFile(item)) {
            sendFile(exchange, item);
        } else if (call.equals("children") && Files.isDirectory(item)) {
            Matcher top = Pattern.compile("\\$top=(\\d+)").matcher(query);
            List<Object> value = new ArrayList<>();
            for (Path child : children(item)) {
                value.add(item(child));
            }
            sendJson(exchange, 200, map("@odata.context", "https://graph.microsoft.com/v1.0/$metadata#users('" + user + "')/drive/items",
                    "value", top.find() ? value.subList(0, Math.min(value.size(), Integer.parseInt(top.group(1)))) : value));
        } else if (call.equals("search") && Files.isDirectory(item)) {
            List<String> terms = Arrays.stream(words.toLowerCase(Locale.ROOT).trim().split("\\s+")).collect(Collectors.toList());
            List<Object> value = new ArrayList<>();
            Path folder = item;
            try (Stream<Path> walk = Files.walk(folder)) {
                for (Path match : walk.filter(entry -> !entry.equals(folder) && !isTemp(entry))
                        .filter(entry -> terms.stream().allMatch(entry.getFileName().toString().toLowerCase(Locale.ROOT)::contains))
                        .sorted().collect(Collectors.toList())) {
                    value.add(item(match));
                }
            }
            sendJson(exchange, 200, map("@odata.context", "https://graph.microsoft.com/v1.0/$metadata#Collection(driveItem)", "value", value));
        } else {
            error(exchange, 400, "invalidRequest", "The request is not valid for this item.");
        }
    }

    private Map<String, Object> item(Path path) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
        Map<String, Object> item = map("createdDateTime", date(attributes.creationTime().toMillis()),
                "eTag", "\"{" + UUID.nameUUIDFromBytes(id(path).getBytes(StandardCharsets.UTF_8)).toString().toUpperCase(Locale.ROOT) + "},1\"",
                "id", id(path),
                "lastModifiedDateTime", date(attributes.lastModifiedTime().toMillis()),
                "name", path.equals(root) ? "root" : path.getFileName().toString(),
                "size", size(path),
                "createdBy", map("user", map("displayName", user)),
                "lastModifiedBy", map("user", map("displayName", user)));
        if (path.equals(root)) {
            item.put("parentReference", map("driveId", driveId(), "driveType", personal ? "personal" : "business"));
            item.put("root", map());
        } else {
            StringBuilder parent = new StringBuilder("/drive/root:");
            for (Path segment : root.relativize(path.getParent())) {
                if (!segment.toString().isEmpty()) {
                    parent.append('/').append(personal ? URLEncoder.encode(segment.toString(), StandardCharsets.UTF_8).replace("+", "%20") : segment);
                }
            }
            item.put("parentReference", map("driveId", driveId(), "driveType", personal ? "personal" : "business",
                    "id", id(path.getParent()), "path", parent.toString()));
        }
        item.put("fileSystemInfo", map("createdDateTime", date(attributes.creationTime().toMillis()),
                "lastModifiedDateTime", date(attributes.lastModifiedTime().toMillis())));
        if (attributes.isDirectory()) {
            item.put("folder", map("childCount", children(path).size()));
        } else {
            String type = Files.probeContentType(path);
            item.put("file", map("mimeType", type != null ? type : "application/octet-stream"));
        }
        return item;
    }

    /** A stable id from the path below the root. */
    private String id(Path path) {
        String rel = root.relativize(path).toString();
        return "01" + String.format("%016X", UUID.nameUUIDFromBytes(rel.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits());
    }

    private Path byId(String id) throws IOException {
        return find(path -> id(path).equals(id));
    }

    private String driveId() {
        String id = String.format("%016x", UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).getLeastSignificantBits());
        return personal ? id : "b!" + id;
    }

    private String date(long millis) {
        return utc(personal ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : ISO_DATE, millis);
    }

    private static void error(HttpExchange exchange, int code, String errorCode, String message) throws IOException {
        if (code == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"\", authorization_uri=\"https://login.microsoftonline.com/common/oauth2/authorize\"");
        }
        sendJson(exchange, code, map("error", map("code", errorCode, "message", message,
                "innerError", map("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date()), "request-id", UUID.randomUUID().toString()))));
    }

    private static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json;odata.metadata=minimal;charset=utf-8", json(body));
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 3) {
            System.err.println("usage: GraphStandIn FOLDER USER TOKEN [PORT] [personal]");
            System.exit(2);
        }
        GraphStandIn standIn = start(new File(args[0]), args[1], args[2], args.length > 4 && "personal".equals(args[4]),
                args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.println(standIn.url());
        Thread.currentThread().join();
    }
}
