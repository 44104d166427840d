/*
 * A stand-in for a Nextcloud server, for tests and the starter. It is a small working server on
 * loopback (127.0.0.1) over a folder of real files, which are the user's files
 * (remote.php/dav/files/USER/...). It answers the requests the app sends:
 * - GET ocs/v1.php/cloud/user?format=json (or v2.php; XML without format=json), with the
 *   "OCS-APIRequest: true" header: who the credentials belong to ("ocs" / "data" / "id" is the user id)
 * - PROPFIND remote.php/dav/files/USER/PATH with Depth 0 (the item) or 1 (and its children)
 * - GET of a file (a "Range: bytes=FROM-TO" gives 206; TO may pass the end) and PUT (201 new, 204 replaced)
 * - SEARCH remote.php/dav with a DASL basicsearch body: the scope href "/files/USER/PATH" and depth, a
 *   "like" on displayname ("%" and "_" wildcards, case-insensitive) and nresults; the answer is a 207
 *   multistatus streamed one response at a time, files and folders below the scope whose name matches.
 * Every request needs Basic credentials; wrong ones get 401, another user's files 404.
 * Answers use the lowercase "d:" prefix and server-relative hrefs, as Nextcloud does (the app's
 * search reader cuts the stream at "<d:response"/"</d:response>"); every property the app asks for
 * (getlastmodified, getcontentlength, getcontenttype, creationdate, resourcetype, displayname,
 * iscollection, oc:fileid) comes in a single 200 propstat.
 * The app takes only scheme, host and port of the repository URL, so url() is the server root; through
 * the repository proxy, the proxy URL is that same root (the "serverUrl" header is not needed).
 *
 * From the command line: java stubs/nextcloud/NextcloudStandIn.java FOLDER USER PASSWORD [PORT]
 */
package stubs.nextcloud;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import stubs.http.StandInServer;

public class NextcloudStandIn extends StandInServer {

    private static final String DAV = "/remote.php/dav";
    private static final String XML_HEAD = "<?xml version=\"1.0\"?>\n";
    private static final String MULTISTATUS = "<d:multistatus xmlns:d=\"DAV:\" xmlns:s=\"http://sabredav.org/ns\""
            + " xmlns:oc=\"http://owncloud.org/ns\" xmlns:nc=\"http://nextcloud.org/ns\">\n";
    private static final String XML_TYPE = "application/xml; charset=utf-8";

    private final String user;

    private NextcloudStandIn(File root, String user, String password, int port) throws IOException {
        super(root, port, "nextcloud-stand-in");
        this.user = user;
        BasicAuthenticator authenticator = basic("Nextcloud", user, password);
        serve(DAV).setAuthenticator(authenticator);
        serve("/ocs/").setAuthenticator(authenticator);
        listen();
    }

    public static NextcloudStandIn start(File root, String user, String password) {
        return start(root, user, password, 0);
    }

    public static NextcloudStandIn start(File root, String user, String password, int port) {
        return started(() -> new NextcloudStandIn(root, user, password, port));
    }

    /** The repository URL: the server root, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String url() {
        return address("");
    }

    @Override
    protected void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String method = exchange.getRequestMethod();
        if (path.startsWith("/ocs/")) {
            ocsUser(exchange, path);
        } else if ("SEARCH".equals(method) && path.equals(DAV)) {
            search(exchange);
        } else {
            Path file = resolve(path.substring(Math.min(path.length(), DAV.length())));
            if (file == null) {
                exchange.getRequestBody().readAllBytes();
                send(exchange, 404, null);
            } else if ("PROPFIND".equals(method)) {
                propfind(exchange, file, XML_TYPE, XML_HEAD + MULTISTATUS, this::appendResponse, "</d:multistatus>\n");
            } else if ("GET".equals(method)) {
                get(exchange, file);
            } else if ("PUT".equals(method)) {
                put(exchange, file);
            } else {
                exchange.getRequestBody().readAllBytes();
                exchange.getResponseHeaders().set("Allow", "PROPFIND, GET, PUT, SEARCH");
                send(exchange, 405, null);
            }
        }
    }

    /** "/files/USER[/PATH]" (decoded) to the path in the folder; null for another user or outside. */
    private Path resolve(String davPath) {
        String prefix = "/files/" + user;
        if (!davPath.equals(prefix) && !davPath.startsWith(prefix + "/")) {
            return null;
        }
        return inRoot(davPath.substring(prefix.length()));
    }

    /** The OCS user call; "OCS-APIRequest: true" is required, as on Nextcloud. */
    private void ocsUser(HttpExchange exchange, String path) throws IOException {
        boolean json = String.valueOf(exchange.getRequestURI().getQuery()).contains("format=json");
        boolean v2 = path.startsWith("/ocs/v2.php/");
        if (!path.endsWith("/cloud/user") || !(path.startsWith("/ocs/v1.php/") || v2)) {
            send(exchange, 404, null);
            return;
        }
        boolean allowed = "true".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("OCS-APIRequest"));
        int status = allowed ? (v2 ? 200 : 100) : 997;
        String message = allowed ? "OK" : "Current user is not logged in";
        String body;
        if (json) {
            String data = allowed ? "{\"enabled\":true,\"id\":\"" + escapeJson(user) + "\",\"displayname\":\"" + escapeJson(user)
                    + "\",\"email\":null,\"groups\":[\"users\"],\"language\":\"en\",\"backend\":\"Database\",\"quota\":{\"used\":"
                    + size(root) + ",\"quota\":-3}}" : "[]";
            body = "{\"ocs\":{\"meta\":{\"status\":\"" + (allowed ? "ok" : "failure") + "\",\"statuscode\":" + status
                    + ",\"message\":\"" + message + "\",\"totalitems\":\"\",\"itemsperpage\":\"\"},\"data\":" + data + "}}";
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            String data = allowed ? "<enabled>1</enabled><id>" + escapeXml(user) + "</id><displayname>" + escapeXml(user)
                    + "</displayname><language>en</language><backend>Database</backend>" : "";
            body = XML_HEAD + "<ocs><meta><status>" + (allowed ? "ok" : "failure") + "</status><statuscode>" + status
                    + "</statuscode><message>" + message + "</message></meta><data>" + data + "</data></ocs>\n";
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        }
        send(exchange, allowed ? 200 : 401, body.getBytes(StandardCharsets.UTF_8));
    }

    private void get(HttpExchange exchange, Path path) throws IOException {
        if (!Files.isRegularFile(path)) {
            send(exchange, Files.isDirectory(path) ? 405 : 404, null);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        sendFile(exchange, path, range, "ETag", etag(path), "Last-Modified", httpDate(Files.getLastModifiedTime(path).toMillis()));
    }

    private void put(HttpExchange exchange, Path path) throws IOException {
        if (Files.isDirectory(path) || !Files.isDirectory(path.getParent())) {
            exchange.getRequestBody().readAllBytes();
            send(exchange, Files.isDirectory(path) ? 405 : 409, null);
            return;
        }
        boolean existed = Files.exists(path);
        receive(exchange, path);
        exchange.getResponseHeaders().set("ETag", etag(path));
        exchange.getResponseHeaders().set("OC-FileId", fileId(path));
        send(exchange, existed ? 204 : 201, null);
    }

    /** DASL basicsearch: scope href and depth, "like" on displayname, nresults. */
    private void search(HttpExchange exchange) throws Exception {
        byte[] body = exchange.getRequestBody().readAllBytes();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document query;
        try {
            query = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            send(exchange, 400, null);
            return;
        }
        String scope = text(query, "href");
        String like = text(query, "literal");
        String depth = text(query, "depth");
        String limit = text(query, "nresults");
        Path folder = scope == null ? null : resolve(scope.replaceAll("/+$", ""));
        if (like == null || folder == null || !Files.isDirectory(folder)) {
            send(exchange, folder == null || like == null ? 400 : 404, null);
            return;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        Pattern name = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
        List<Path> matches;
        try (Stream<Path> walk = Files.walk(folder, "infinity".equalsIgnoreCase(depth) || depth == null ? Integer.MAX_VALUE
                : Integer.parseInt(depth))) {
            matches = walk.filter(path -> !path.equals(folder))
                    .filter(path -> !isTemp(path))
                    .filter(path -> name.matcher(path.getFileName().toString()).matches())
                    .sorted()
                    .limit(limit == null || limit.isEmpty() ? Long.MAX_VALUE : Long.parseLong(limit))
                    .collect(Collectors.toList());
        }
        stream(exchange, 207, XML_TYPE, XML_HEAD + MULTISTATUS, matches, this::appendResponse, "</d:multistatus>\n");
    }

    /** The text of the first element with this local name, whatever its prefix. */
    private static String text(Document document, String localName) {
        NodeList all = document.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            String name = all.item(i).getNodeName();
            if (name.substring(name.indexOf(':') + 1).equals(localName)) {
                return all.item(i).getTextContent().trim();
            }
        }
        return null;
    }

    private void appendResponse(StringBuilder xml, Path path) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
        boolean folder = attributes.isDirectory();
        xml.append("<d:response><d:href>").append(escapeXml(href(path))).append("</d:href><d:propstat><d:prop>")
                .append("<d:getlastmodified>").append(httpDate(attributes.lastModifiedTime().toMillis())).append("</d:getlastmodified>")
                .append("<d:creationdate>").append(iso(attributes.creationTime().toMillis())).append("</d:creationdate>")
                .append("<d:displayname>").append(escapeXml(path.equals(root) ? user : path.getFileName().toString())).append("</d:displayname>")
                .append("<d:getetag>").append(escapeXml(etag(path))).append("</d:getetag>");
        if (folder) {
            xml.append("<d:resourcetype><d:collection/></d:resourcetype><d:iscollection>1</d:iscollection>");
        } else {
            String type = Files.probeContentType(path);
            xml.append("<d:getcontentlength>").append(attributes.size()).append("</d:getcontentlength>")
                    .append("<d:getcontenttype>").append(type != null ? type : "application/octet-stream").append("</d:getcontenttype>")
                    .append("<d:resourcetype/><d:iscollection>0</d:iscollection>");
        }
        xml.append("<oc:fileid>").append(fileId(path)).append("</oc:fileid>")
                .append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>\n");
    }

    /** Server-relative, percent-encoded; folders end with "/". */
    private String href(Path path) {
        StringBuilder rel = new StringBuilder(DAV).append("/files/").append(user).append(relative(path));
        if (Files.isDirectory(path)) {
            rel.append('/');
        }
        try {
            return new URI(null, null, rel.toString(), null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String fileId(Path path) {
        return String.valueOf(Math.floorMod(root.relativize(path).toString().hashCode(), 1_000_000) + 100);
    }

    private static String etag(Path path) throws IOException {
        return "\"" + Long.toHexString(Files.getLastModifiedTime(path).toMillis() ^ (Files.isDirectory(path) ? 0 : Files.size(path))) + "\"";
    }

    private static String escapeJson(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 3) {
            System.err.println("usage: NextcloudStandIn FOLDER USER PASSWORD [PORT]");
            System.exit(2);
        }
        NextcloudStandIn standIn = start(new File(args[0]), args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.println(standIn.url());
        Thread.currentThread().join();
    }
}
