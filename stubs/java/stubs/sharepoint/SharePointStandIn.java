/*
 * A stand-in for a SharePoint server's REST API (on-premises, and SharePoint Online), for tests and the
 * starter. It is a small working server on loopback (127.0.0.1) over a folder of real files: the folder
 * is the site (web), so the server-relative URL SITE/a/b.docx is the file FOLDER/a/b.docx. It answers the
 * requests the app sends, in the verbose JSON format (odata=verbose, everything inside "d"):
 * - GET  _api/web/GetFolderByServerRelativeUrl('...')/?$expand=Files,Folders,Files/CheckedOutByUser
 *        (a folder with its files and subfolders; the path may be web-relative, as the app sends it)
 * - GET  _api/Web/GetFileByServerRelativeUrl('...')[?$expand=CheckedOutByUser] (file properties;
 *        GetFileByServerRelativePath(decodedurl='...') is the Online form of the same)
 * - GET  .../GetFileByServerRelativeUrl('...')/$value (the file's bytes; "Range" gives a part)
 * - POST _api/contextinfo (a request digest), and with it in X-RequestDigest:
 * - POST .../checkout, .../undocheckout(), .../CheckIn(comment='...',checkintype=0|1|2)
 * - POST .../GetFileByServerRelativeUrl('FOLDER')/Files/add(url='NAME',overwrite=true|false) with the
 *        content as body (the app names the folder with the file form; the folder form works too)
 * - GET  _api/search/query?querytext='filename:*WORD*+path:"URL"'[&refinementfilters='filetype:(...)']
 *        &rowLimit=N (a name match over the files below URL; each term must be in the name)
 * On-premises (start) takes Basic credentials (the user may come as "DOMAIN\\user") and wants the digest
 * on every POST but contextinfo; Online (startOnline) takes "Authorization: Bearer TOKEN" and no digest.
 * Wrong credentials get 401. Check-outs, check-in comments and versions are kept in memory.
 * Through the repository proxy, the request's "serverUrl" header (the repository URL) is the site whose
 * URLs the answers carry; otherwise the site is the path in front of "/_api/" on this server.
 *
 * From the command line: java stubs/sharepoint/SharePointStandIn.java FOLDER USER PASSWORD|TOKEN [PORT] [online]
 */
package stubs.sharepoint;

import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubs.http.StandInServer;

public class SharePointStandIn extends StandInServer {

    /** The site path url() names; any path in front of "/_api/" is served the same way. */
    private static final String SITE = "/sites/docs";
    private static final Pattern FUNCTION = Pattern.compile(
            "(?i)^/_api/web/(?:getfilebyserverrelativeurl|getfolderbyserverrelativeurl|getfilebyserverrelativepath"
                    + "|getfolderbyserverrelativepath)\\((?:decodedurl=)?'");
    private static final Pattern CHECK_IN = Pattern.compile("(?i)^/checkin\\(comment='((?:[^']|'')*)',checkintype=(\\d)\\)$");
    private static final Pattern ADD = Pattern.compile("(?i)^/files/add\\(url='((?:[^']|'')*)',overwrite=(true|false)\\)$");
    private static final Pattern TERM = Pattern.compile("(\\w+):(?:\"([^\"]*)\"|(\\S+))");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]+)\"");
    private static final long DIGEST_SECONDS = 1800;

    private final String user;
    private final String secret;
    private final boolean online;
    /** Checked-out files: file to the login name of the user who checked it out. */
    private final Map<Path, String> checkOuts = new ConcurrentHashMap<>();
    /** Major and minor version of files checked in here; others are 1.0. */
    private final Map<Path, int[]> versions = new ConcurrentHashMap<>();
    private final Map<Path, String> comments = new ConcurrentHashMap<>();
    /** Issued request digests and when they expire. */
    private final Map<String, Long> digests = new ConcurrentHashMap<>();

    /** The site a request speaks of: its server-relative path and its absolute URL. */
    private static class Site {
        final String path;
        final String url;

        Site(String path, String url) {
            this.path = path;
            this.url = url;
        }
    }

    private SharePointStandIn(File root, String user, String secret, boolean online, int port) throws IOException {
        super(root, port, "sharepoint-stand-in");
        this.user = user;
        this.secret = secret;
        this.online = online;
        serve("/").setAuthenticator(new Authenticator() {
            @Override
            public Result authenticate(HttpExchange exchange) {
                String name = authorizedUser(exchange.getRequestHeaders().getFirst("Authorization"));
                if (name != null) {
                    return new Success(new HttpPrincipal(name, "SharePointStandIn"));
                }
                exchange.getResponseHeaders().set("WWW-Authenticate",
                        SharePointStandIn.this.online ? "Bearer realm=\"SharePointStandIn\"" : "Basic realm=\"SharePointStandIn\"");
                return new Retry(401);
            }
        });
        listen();
    }

    /** SharePoint on-premises: Basic credentials, request digest on writes. */
    public static SharePointStandIn start(File root, String user, String password) {
        return start(root, user, password, false, 0);
    }

    /** SharePoint Online: "Authorization: Bearer TOKEN", no digest. */
    public static SharePointStandIn startOnline(File root, String user, String token) {
        return start(root, user, token, true, 0);
    }

    public static SharePointStandIn start(File root, String user, String secret, boolean online, int port) {
        return started(() -> new SharePointStandIn(root, user, secret, online, port));
    }

    /** The repository (site) URL, e.g. http://127.0.0.1:40123/sites/docs (no trailing slash). */
    public String url() {
        return address(SITE);
    }

    private String authorizedUser(String header) {
        if (header == null) {
            return null;
        }
        if (online) {
            return bearer(header, secret) ? user : null;
        }
        if (!header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        String name = colon < 0 ? pair : pair.substring(0, colon);
        boolean match = colon >= 0 && credentialsMatch(user, secret, name, pair.substring(colon + 1));
        return match ? name : null;
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        int api = rawPath.toLowerCase(Locale.ROOT).indexOf("/_api/");
        if (api < 0) {
            error(exchange, 404, "-1, Microsoft.SharePoint.Client.ResourceNotFoundException", "No _api request.");
            return;
        }
        Site site = site(exchange, rawPath.substring(0, api));
        String call = rawPath.substring(api);
        String lower = decodePath(call).toLowerCase(Locale.ROOT);
        if (lower.equals("/_api/contextinfo")) {
            exchange.getRequestBody().readAllBytes();
            contextInfo(exchange, site);
        } else if (lower.equals("/_api/search/query")) {
            search(exchange, site);
        } else {
            web(exchange, site, call);
        }
    }

    /** From the "serverUrl" header through the proxy, else from the request's own path. */
    private Site site(HttpExchange exchange, String rawPrefix) {
        String url = exchange.getRequestHeaders().getFirst("serverUrl");
        if (url == null || url.isEmpty()) {
            url = address(rawPrefix);
        }
        url = url.replaceAll("/+$", "");
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        String path = slash < 0 ? "" : decodePath(url.substring(slash)).replaceAll("/+$", "");
        return new Site(path, url);
    }

    /** Calls on a file or folder: GetFileBy.../GetFolderBy...('URL') followed by what to do. */
    private void web(HttpExchange exchange, Site site, String call) throws IOException {
        Matcher function = FUNCTION.matcher(call);
        String method = exchange.getRequestMethod();
        if (!function.find()) {
            exchange.getRequestBody().readAllBytes();
            error(exchange, 404, "-1, Microsoft.SharePoint.Client.ResourceNotFoundException", "Cannot find resource for the request.");
            return;
        }
        // The OData literal runs to the first single quote that is not doubled.
        StringBuilder literal = new StringBuilder();
        int end = function.end();
        while (end < call.length() && (call.charAt(end) != '\'' || call.startsWith("''", end))) {
            literal.append(call.charAt(end));
            end += call.startsWith("''", end) ? 2 : 1;
        }
        if (!call.startsWith("')", end)) {
            exchange.getRequestBody().readAllBytes();
            error(exchange, 400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException", "The expression is not valid.");
            return;
        }
        String tail = call.substring(end + 2).replaceAll("/+$", "");
        String action = decodePath(tail).toLowerCase(Locale.ROOT);
        Path path = resolve(site, decodePath(literal.toString()));
        if (path == null || !Files.exists(path)) {
            exchange.getRequestBody().readAllBytes();
            error(exchange, 404, "-2147024894, System.IO.FileNotFoundException", "File Not Found.");
        } else if ("GET".equals(method) && action.isEmpty()) {
            Set<String> expand = expand(exchange);
            sendJson(exchange, 200, map("d", Files.isDirectory(path) ? folderJson(path, site, expand) : fileJson(path, site, expand)));
        } else if ("GET".equals(method) && action.equals("/$value") && Files.isRegularFile(path)) {
            sendFile(exchange, path);
        } else if (!"POST".equals(method)) {
            exchange.getRequestBody().readAllBytes();
            error(exchange, 405, "-1, Microsoft.SharePoint.Client.ClientServiceException", "The HTTP method '" + method + "' cannot be used.");
        } else if (!online && !digestValid(exchange)) {
            exchange.getRequestBody().readAllBytes();
            error(exchange, 403, "-2130575251, Microsoft.SharePoint.SPException",
                    "The security validation for this page is invalid and might be corrupted.");
        } else if (ADD.matcher(tail).matches() && Files.isDirectory(path)) {
            Matcher add = ADD.matcher(tail);
            add.matches();
            String name = decodePath(add.group(1)).replace("''", "'");
            add(exchange, site, path.resolve(name.substring(name.lastIndexOf('/') + 1)).normalize(), Boolean.parseBoolean(add.group(2).toLowerCase(Locale.ROOT)));
        } else if (!Files.isRegularFile(path)) {
            exchange.getRequestBody().readAllBytes();
            error(exchange, 404, "-2147024894, System.IO.FileNotFoundException", "File Not Found.");
        } else {
            exchange.getRequestBody().readAllBytes();
            fileAction(exchange, path, tail, action);
        }
    }

    /** checkout, undocheckout and CheckIn on an existing file. */
    private void fileAction(HttpExchange exchange, Path path, String tail, String action) throws IOException {
        String login = loginName(exchange.getPrincipal().getUsername());
        String holder = checkOuts.get(path);
        Matcher checkIn = CHECK_IN.matcher(tail);
        if (action.equals("/checkout")) {
            if (holder != null && !holder.equals(login)) {
                error(exchange, 423, "-2130575306, Microsoft.SharePoint.SPFileCheckOutException", "The file is checked out for editing by " + holder + ".");
                return;
            }
            checkOuts.put(path, login);
            sendJson(exchange, 200, map("d", map("CheckOut", null)));
        } else if (action.equals("/undocheckout()") || action.equals("/undocheckout")) {
            if (holder == null) {
                error(exchange, 400, "-2130575339, Microsoft.SharePoint.SPException", "The file is not checked out.");
                return;
            }
            checkOuts.remove(path);
            sendJson(exchange, 200, map("d", map("UndoCheckOut", null)));
        } else if (checkIn.matches()) {
            if (holder == null || !holder.equals(login)) {
                error(exchange, 400, "-2130575339, Microsoft.SharePoint.SPException", "The file is not checked out to you.");
                return;
            }
            // 0 minor, 1 major, 2 overwrite (the version stays).
            int[] version = versions.getOrDefault(path, new int[] {1, 0});
            int type = Integer.parseInt(checkIn.group(2));
            int[] next = type == 0 ? new int[] {version[0], version[1] + 1} : type == 1 ? new int[] {version[0] + 1, 0} : version;
            versions.put(path, next);
            comments.put(path, decodePath(checkIn.group(1)).replace("''", "'"));
            checkOuts.remove(path);
            sendJson(exchange, 200, map("d", map("CheckIn", null)));
        } else {
            error(exchange, 404, "-1, Microsoft.SharePoint.Client.ResourceNotFoundException", "Cannot find resource for the request.");
        }
    }

    /** Files/add: the body becomes the file; an existing one is replaced only with overwrite=true. */
    private void add(HttpExchange exchange, Site site, Path file, boolean overwrite) throws IOException {
        String holder = checkOuts.get(file);
        if (!file.startsWith(root) || Files.isDirectory(file)) {
            exchange.getRequestBody().readAllBytes();
            error(exchange, 400, "-2147024809, System.ArgumentException", "The file name is not valid.");
        } else if (Files.exists(file) && !overwrite) {
            exchange.getRequestBody().readAllBytes();
            error(exchange, 400, "-2130575257, Microsoft.SharePoint.SPException",
                    "A file with the name " + serverRelative(file, site) + " already exists.");
        } else if (holder != null && !holder.equals(loginName(exchange.getPrincipal().getUsername()))) {
            exchange.getRequestBody().readAllBytes();
            error(exchange, 423, "-2130575306, Microsoft.SharePoint.SPFileCheckOutException", "The file is checked out for editing by " + holder + ".");
        } else {
            receive(exchange, file);
            sendJson(exchange, 200, map("d", fileJson(file, site, Collections.emptySet())));
        }
    }

    private void contextInfo(HttpExchange exchange, Site site) throws IOException {
        String digest = "0x" + (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").toUpperCase(Locale.ROOT)
                + "," + utc("dd MMM yyyy HH:mm:ss '-0000'", System.currentTimeMillis());
        digests.put(digest, System.currentTimeMillis() + DIGEST_SECONDS * 1000);
        // LibraryVersion and SupportedSchemaVersions are fixed values in this stub, while a real
        // server reports its own installed build.
        sendJson(exchange, 200, map("d", map("GetContextWebInformation", map(
                "__metadata", map("type", "SP.ContextWebInformation"),
                "FormDigestTimeoutSeconds", DIGEST_SECONDS,
                "FormDigestValue", digest,
                "LibraryVersion", "16.0.0.0",
                "SiteFullUrl", site.url,
                "SupportedSchemaVersions", map("__metadata", map("type", "Collection(Edm.String)"), "results", Arrays.asList("14.0.0.0", "15.0.0.0")),
                "WebFullUrl", site.url))));
    }

    private boolean digestValid(HttpExchange exchange) {
        String value = exchange.getRequestHeaders().getFirst("X-RequestDigest");
        Long expires = value == null ? null : digests.get(value);
        return expires != null && expires > System.currentTimeMillis();
    }

    /**
     * querytext holds "filename:WORD" terms (stars are wildcards; every term must be in the name) and
     * a "path:"URL"" scope; refinementfilters names file types in quotes; rowLimit caps the rows.
     */
    private void search(HttpExchange exchange, Site site) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery(), true);
        String text = params.getOrDefault("querytext", "").trim().replaceAll("^'|'$", "");
        List<String> words = new ArrayList<>();
        String scope = site.path;
        // Only filename: and path: terms are read here, and other KQL terms are skipped, while
        // real SharePoint search also matches bare words against indexed content and honours other
        // managed properties.
        Matcher term = TERM.matcher(text);
        while (term.find()) {
            String value = term.group(2) != null ? term.group(2) : term.group(3);
            if ("filename".equalsIgnoreCase(term.group(1))) {
                words.add(value.replace("*", "").toLowerCase(Locale.ROOT));
            } else if ("path".equalsIgnoreCase(term.group(1))) {
                // The app may send the folder URL encoded more than once.
                while (value.matches(".*%[0-9a-fA-F]{2}.*") && !decodePath(value).equals(value)) {
                    value = decodePath(value);
                }
                int slash = value.indexOf('/', value.indexOf("://") < 0 ? 0 : value.indexOf("://") + 3);
                scope = slash < 0 ? "" : value.substring(slash);
            }
        }
        Set<String> types = new HashSet<>();
        Matcher type = QUOTED.matcher(params.getOrDefault("refinementfilters", ""));
        while (type.find()) {
            types.add(type.group(1).toLowerCase(Locale.ROOT));
        }
        int limit = params.containsKey("rowlimit") ? Integer.parseInt(params.get("rowlimit").trim()) : 500;
        Path folder = resolve(site, scope.replaceAll("/+$", "").isEmpty() ? "/" : scope.replaceAll("/+$", ""));
        List<Path> matches = new ArrayList<>();
        if (folder != null && Files.isDirectory(folder)) {
            try (Stream<Path> walk = Files.walk(folder)) {
                // The folder is walked at request time, so a file shows up in results as soon as
                // it is written, while real SharePoint search finds only what its crawler has
                // already indexed. Results here are only files, sorted by path rather than by
                // relevance.
                matches = walk.filter(Files::isRegularFile)
                        .filter(file -> !isTemp(file))
                        .filter(file -> {
                            String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
                            return words.stream().allMatch(name::contains)
                                    && (types.isEmpty() || types.contains(name.substring(name.lastIndexOf('.') + 1)));
                        })
                        .sorted().limit(limit).collect(Collectors.toList());
            }
        }
        String authority = site.url.replaceFirst("^(\\w+://[^/]+).*$", "$1");
        List<Object> rows = new ArrayList<>();
        for (Path match : matches) {
            BasicFileAttributes attributes = Files.readAttributes(match, BasicFileAttributes.class);
            String name = match.getFileName().toString();
            String absolute = authority + serverRelative(match, site);
            String modified = iso(attributes.lastModifiedTime().toMillis()).replace("Z", ".0000000Z");
            rows.add(map("__metadata", map("type", "SP.SimpleDataRow"), "Cells", map("results", Arrays.asList(
                    cell("Title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name, "Edm.String"),
                    cell("Size", String.valueOf(attributes.size()), "Edm.Int64"),
                    cell("Path", absolute, "Edm.String"),
                    cell("Write", modified, "Edm.DateTime"),
                    cell("LastModifiedTime", modified, "Edm.DateTime"),
                    cell("IsDocument", "true", "Edm.Boolean"),
                    cell("FileExtension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "", "Edm.String"),
                    cell("Filename", name, "Edm.String"),
                    cell("SPWebUrl", site.url, "Edm.String"),
                    cell("OriginalPath", absolute, "Edm.String")))));
        }
        // ElapsedTime is fixed at 1, and TotalRows equals the number of rows returned after
        // rowLimit is applied, while real SharePoint's TotalRows counts all matches, including
        // those beyond rowLimit.
        sendJson(exchange, 200, map("d", map("query", map(
                "__metadata", map("type", "Microsoft.Office.Server.Search.REST.SearchResult"),
                "ElapsedTime", 1,
                "PrimaryQueryResult", map(
                        "__metadata", map("type", "Microsoft.Office.Server.Search.REST.QueryResult"),
                        "QueryId", UUID.randomUUID().toString(),
                        "RelevantResults", map(
                                "__metadata", map("type", "Microsoft.Office.Server.Search.REST.RelevantResults"),
                                "RowCount", rows.size(),
                                "Table", map("__metadata", map("type", "SP.SimpleDataTable"), "Rows", map("results", rows)),
                                "TotalRows", rows.size(),
                                "TotalRowsIncludingDuplicates", rows.size())),
                "SpellingSuggestion", ""))));
    }

    private static Map<String, Object> cell(String key, String value, String type) {
        return map("__metadata", map("type", "SP.KeyValue"), "Key", key, "Value", value, "ValueType", type);
    }

    private Map<String, Object> folderJson(Path folder, Site site, Set<String> expand) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(folder, BasicFileAttributes.class);
        String serverRelative = serverRelative(folder, site);
        String uri = site.url + "/_api/Web/GetFolderByServerRelativeUrl('" + encode(serverRelative) + "')";
        List<Path> children = children(folder);
        Map<String, Object> json = map("__metadata", map("id", uri, "uri", uri, "type", "SP.Folder"));
        if (expand.contains("files")) {
            Set<String> fileExpand = expand.stream().filter(item -> item.startsWith("files/"))
                    .map(item -> item.substring(6)).collect(Collectors.toSet());
            List<Object> files = new ArrayList<>();
            for (Path child : children) {
                if (Files.isRegularFile(child)) {
                    files.add(fileJson(child, site, fileExpand));
                }
            }
            json.put("Files", map("results", files));
        } else {
            json.put("Files", deferred(uri + "/Files"));
        }
        if (expand.contains("folders")) {
            List<Object> folders = new ArrayList<>();
            for (Path child : children) {
                if (Files.isDirectory(child)) {
                    folders.add(folderJson(child, site, Collections.emptySet()));
                }
            }
            json.put("Folders", map("results", folders));
        } else {
            json.put("Folders", deferred(uri + "/Folders"));
        }
        json.put("Exists", true);
        json.put("ItemCount", children.size());
        json.put("Name", folder.equals(root) ? "" : folder.getFileName().toString());
        json.put("ServerRelativeUrl", serverRelative);
        json.put("TimeCreated", iso(attributes.creationTime().toMillis()));
        json.put("TimeLastModified", iso(attributes.lastModifiedTime().toMillis()));
        json.put("UniqueId", UUID.nameUUIDFromBytes(serverRelative(folder, new Site("", "")).getBytes(StandardCharsets.UTF_8)).toString());
        json.put("WelcomePage", "");
        return json;
    }

    private Map<String, Object> fileJson(Path file, Site site, Set<String> expand) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
        String serverRelative = serverRelative(file, site);
        String uri = site.url + "/_api/Web/GetFileByServerRelativeUrl('" + encode(serverRelative) + "')";
        String holder = checkOuts.get(file);
        // A file this stub has not checked in reports version 1.0, because versions live only in
        // memory for this process; real SharePoint keeps each file's version history in the
        // library.
        int[] version = versions.getOrDefault(file, new int[] {1, 0});
        String id = UUID.nameUUIDFromBytes(serverRelative(file, new Site("", "")).getBytes(StandardCharsets.UTF_8)).toString();
        // Author is always built from the configured user, whoever uploaded the file, while real
        // SharePoint reports the account that added the file.
        return map("__metadata", map("id", uri, "uri", uri, "type", "SP.File"),
                "Author", expand.contains("author") ? userJson(site, loginName(user)) : deferred(uri + "/Author"),
                "CheckedOutByUser", expand.contains("checkedoutbyuser") ? (holder == null ? null : userJson(site, holder))
                        : deferred(uri + "/CheckedOutByUser"),
                "CheckInComment", comments.getOrDefault(file, ""),
                "CheckOutType", holder == null ? 2 : 0,
                "ETag", "\"{" + id.toUpperCase(Locale.ROOT) + "}," + (version[0] * 512 + version[1]) + "\"",
                "Exists", true,
                "Length", String.valueOf(attributes.size()),
                "Level", holder == null ? 1 : 255,
                "MajorVersion", version[0],
                "MinorVersion", version[1],
                "Name", file.getFileName().toString(),
                "ServerRelativeUrl", serverRelative,
                "TimeCreated", iso(attributes.creationTime().toMillis()),
                "TimeLastModified", iso(attributes.lastModifiedTime().toMillis()),
                "Title", null,
                "UIVersion", version[0] * 512 + version[1],
                "UIVersionLabel", version[0] + "." + version[1],
                "UniqueId", id);
    }

    private Map<String, Object> userJson(Site site, String login) {
        // Every user gets the same fixed Id 7 and GetUserById(7) URI in this stub, along with an
        // empty Email and IsSiteAdmin false; real SharePoint gives each user their own Id and
        // profile values.
        String uri = site.url + "/_api/Web/GetUserById(7)";
        return map("__metadata", map("id", uri, "uri", uri, "type", "SP.User"), "Id", 7, "IsHiddenInUI", false,
                "LoginName", login, "Title", login.substring(Math.max(login.lastIndexOf('\\'), login.lastIndexOf('|')) + 1),
                "PrincipalType", 1, "Email", "", "IsSiteAdmin", false);
    }

    /** Claims login: "i:0#.w|domain\\user" on-premises, "i:0#.f|membership|user" Online. */
    private String loginName(String name) {
        if (online) {
            return "i:0#.f|membership|" + name;
        }
        return "i:0#.w|" + (name.contains("\\") ? name : "standin\\" + name);
    }

    private static Map<String, Object> deferred(String uri) {
        return map("__deferred", map("uri", uri));
    }

    /** The lowercased items of $expand. */
    private static Set<String> expand(HttpExchange exchange) {
        Set<String> items = new HashSet<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String decoded = URLDecoder.decode(pair, StandardCharsets.UTF_8);
            if (decoded.toLowerCase(Locale.ROOT).startsWith("$expand=")) {
                for (String item : decoded.substring(8).split(",")) {
                    items.add(item.trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        return items;
    }

    /**
     * A server-relative URL ("/sites/docs/a") or one relative to the site ("a", as the app sends
     * folder listings; "sites/docs/a" is taken as server-relative) to a path in the folder.
     */
    private Path resolve(Site site, String url) {
        String serverRelative = url.startsWith("/") ? url
                : !site.path.isEmpty() && (url + "/").toLowerCase(Locale.ROOT).startsWith(site.path.substring(1).toLowerCase(Locale.ROOT) + "/")
                ? "/" + url : site.path + "/" + url;
        serverRelative = serverRelative.replaceAll("/+$", "");
        if (!(serverRelative + "/").toLowerCase(Locale.ROOT).startsWith(site.path.toLowerCase(Locale.ROOT) + "/")) {
            return null;
        }
        return inRoot(serverRelative.substring(site.path.length()));
    }

    private String serverRelative(Path path, Site site) {
        String url = site.path + relative(path);
        return url.isEmpty() ? "/" : url;
    }

    /** Percent-encodes each segment of a path (quotes too, so it can stand in an OData literal). */
    private static String encode(String path) {
        return Arrays.stream(path.split("/", -1)).map(segment -> URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20"))
                .collect(Collectors.joining("/"));
    }

    private static void error(HttpExchange exchange, int code, String errorCode, String message) throws IOException {
        sendJson(exchange, code, map("error", map("code", errorCode, "message", map("lang", "en-US", "value", message))));
    }

    private static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json;odata=verbose;charset=utf-8", json(body));
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 3) {
            System.err.println("usage: SharePointStandIn FOLDER USER PASSWORD|TOKEN [PORT] [online]");
            System.exit(2);
        }
        SharePointStandIn standIn = start(new File(args[0]), args[1], args[2], args.length > 4 && "online".equals(args[4]),
                args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.println(standIn.url());
        Thread.currentThread().join();
    }
}
