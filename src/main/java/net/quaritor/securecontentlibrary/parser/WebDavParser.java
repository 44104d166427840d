/*
 * Maps between logical repository paths and WebDAV URLs made of a base URL,
 * "/remote.php/dav/files/", a user segment and the filter path, and reads text values from
 * XmlPullParser elements. When building a URL, buildDavPath drops the repository target from a
 * logical path and prefixes the DAV base. When reading one, resolveRemotePath strips a DAV prefix
 * built from getUrl and puts the target back. buildModelFromPath and buildFileModel chain the two
 * to produce Folder and RepoFile models with decoded URIs, parent paths and depths.
 */
package net.quaritor.securecontentlibrary.parser;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import app.remote.model.MandatoryFile;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.FileFilter;
import net.quaritor.securecontentlibrary.models.FileOperation;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.WebDavStatusCode;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebDavParser extends PathParser {

    /**
     * Only "1" is true; "0" and every other value, including null, give false.
     */
    private boolean parseBooleanFlag(String value) {
        if ("1".equals(value)) {
            return true;
        } else if ("0".equals(value)) {
            return false;
        }

        return false;
    }

    /**
     * Only lowercase "t" is true; every other value gives false.
     */
    private boolean parseTextBoolean(String value) {
        if ("t".equals(value)) {
            return true;
        } else if ("f".equals(value)) {
            return false;
        }

        return false;
    }

    private String buildHref(MandatoryFile item, Repository repository) {
        String logicalPath = item.getPath();
        String baseUrl = repository.getEffectiveUrl();
        // One trailing slash is dropped so the DAV path, which starts with a slash, joins without
        // doubling it.
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + buildDavPath(repository, logicalPath);
    }

    private String buildUrl(String logicalPath, Repository repository) {
        String baseUrl = repository.getEffectiveUrl();
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + buildDavPath(repository, logicalPath);
    }

    private String buildDavPath(Repository repository, String logicalPath) {
        String baseUri = "" + "/remote.php/dav";
        // The user segment is the authorisation token when one is present, else the repository id;
        // with id "u1" and no token this gives "/files/u1".
        String userPath = String.format("/files/%s", TextUtils.isEmpty(repository.getAuthorisationToken()) ? repository.getRepositoryId() : repository.getAuthorisationToken());
        baseUri = baseUri + userPath;

        FileFilter folder = repository.getFilterFromFolder();
        // A filter path gets a joining slash if it lacks one, so "Docs" and "/Docs" both give
        // ".../files/u1/Docs".
        if (!folder.getFilterPath().isEmpty()) {
            if (!folder.getFilterPath().startsWith("/")) {
                baseUri = baseUri + "/";
            }
            baseUri = baseUri + folder.getFilterPath();
        }

        if (!folder.getTarget().equals("/")) {
            // Only the first literal, case-sensitive occurrence of the target is removed, so
            // target "/Team" turns "/Team/a.txt" into "/a.txt".
            logicalPath = logicalPath.replaceFirst(Pattern.quote(folder.getTarget()), "");
        }

        if (baseUri.endsWith("/")) {
            baseUri = baseUri.substring(0, baseUri.length() - 1);
        }

        if (!logicalPath.startsWith("/")) {
            logicalPath = "/" + logicalPath;
        }

        // With no token, id "u1", filter "Docs", target "/Team" and path "/Team/a.txt", the result
        // is "/remote.php/dav/files/u1/Docs/a.txt".
        return baseUri + logicalPath;
    }

    public long parseCreationTime(String value) {
        return ContentUtils.parseContentCreationTime(value);
    }
    public long readCreationTime(XmlPullParser parser) throws IOException, XmlPullParserException {
        return ContentUtils.parseContentCreationTime(readText(parser));
    }

    public String readStringValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readText(parser);
    }

    public String readStringField(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readText(parser);
    }

    public boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
        String flag = readText(parser);
        if ("1".equals(flag)) {
            return true;
        } else if ("0".equals(flag)) {
            return false;
        }

        return false;
    }

    public long parseTimestamp(String value) {
        return ContentUtils.parseContentModifiedTime(value);
    }

    public long readTimestamp(XmlPullParser parser) throws IOException, XmlPullParserException {
        return ContentUtils.parseContentModifiedTime(readText(parser));
    }

    public String readEtag(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readText(parser);
    }

    public String readMimeType(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readText(parser);
    }

    public Folder buildModelFromPath(String uri, Repository repository) {
        // The folder's uri is the decoded URL, while its logical path and name come from the raw
        // URL, so a percent-escaped name stays escaped. UTF-8 is always supported, so the catch is
        // not reached in practice.
        String remoteUrl = buildUrl(uri, repository);
        String encodedPath = null;
        try {
            encodedPath = URLDecoder.decode(remoteUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String normalizedPath = resolveRemotePath(remoteUrl, repository);
        String parentPath = getParentPath(normalizedPath);
        int depth = countSlashes(normalizedPath);
        String folderName = lastSegment(remoteUrl);
        return new Folder(parentPath, encodedPath, normalizedPath, depth, folderName, 0L, 0L, repository);
    }

    public String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = parser.nextText();
        // nextText reads the text of a text-only element and leaves the parser on its end tag; a
        // null result becomes "".
        return text == null ? "" : text;
    }

    public String lastSegment(String path) {
        // Without a slash, lastIndexOf is -1 and the whole string is returned; a trailing slash
        // gives "".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public RepoFile buildFileModel(MandatoryFile remoteFile, Repository repository) {
        String href = buildHref(remoteFile, repository);
        String encodedPath = null;
        try {
            encodedPath = URLDecoder.decode(href, "utf-8");
            // Only the decoded uri loses its trailing slash; href keeps it for path and name
            // resolution.
            if (encodedPath.endsWith("/")) {
                encodedPath = encodedPath.substring(0, encodedPath.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String relativePath = resolveRemotePath(href, repository);
        String parentPath = getParentPath(relativePath);
        int depth = countSlashes(relativePath);
        String fileName = lastSegment(href);
        ContentType contentType = parseContentType(fileName);

        RepoFile file = new RepoFile(parentPath, encodedPath, relativePath, depth, fileName, 0L, contentType, 0L, repository, 0L, -1);
        file.setMandatoryFile(remoteFile);
        return file;
    }

    public long parseLong(String value) {
        return Long.parseLong(value);
    }

    public Folder buildModel(MandatoryFile remoteFolder, Repository repository) {
        Folder folder = buildModelFromPath(remoteFolder.getPath(), repository);
        folder.setMandatoryFile(remoteFolder);
        return folder;
    }

    public boolean isTrueValue(String value, String fallback) {
        // When value is t or f, ignoring case, it alone decides through parseTextBoolean;
        // otherwise fallback decides, with "1" meaning true.
        if ("f".equalsIgnoreCase(value) || "t".equalsIgnoreCase(value)) {
            return parseTextBoolean(value);
        }

        return parseBooleanFlag(fallback);
    }

    public String resolveRemotePath(String remoteUrl, Repository repository) {
        String baseUrl = repository.getUrl();
        FileFilter folder = repository.getFilterFromFolder();
        String rootPath = folder.getTarget();
        String folderName = folder.getFilterPath();
        // getUrl must be non-empty, since its last character is inspected.
        if ("/".equalsIgnoreCase(baseUrl.substring(baseUrl.length() - 1))) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        // With a token, the user segment is the token; without one, it is getRepositoryId().
        String remotePath = repository.getAuthorisationToken();
        if (TextUtils.isEmpty(repository.getAuthorisationToken()))
            remotePath = repository.getRepositoryId();

        // A filter path that is empty or "/" adds nothing to the prefix; any other filter path is
        // joined with exactly one slash.
        if (!TextUtils.isEmpty(folderName) && !"/".equals(folderName)) {
            remotePath = !folderName.startsWith("/") ? baseUrl + "/remote.php/dav/files/" + remotePath + "/" + folderName : baseUrl + "/remote.php/dav/files/" + remotePath + folderName;
        } else {
            remotePath = baseUrl + "/remote.php/dav/files/" + remotePath;
        }

        remoteUrl = remoteUrl.replaceFirst("(?i)" + Pattern.quote(remotePath), "");
        if (!"/".equals(rootPath)) {
            remoteUrl = rootPath + remoteUrl;
        }

        // Under a root target, a URL equal to the prefix ends up empty and maps to "/".
        if (remoteUrl != null && remoteUrl.equals("")) {
            return "/";
        }

        return remoteUrl;
    }


    public String mapUri(FileOperation fileOperation, String uri) {
        // Builds the path of uri inside the operation's folder. A root folder under target "/Team"
        // gives "/Team/a.txt" for "a.txt", a root folder under target "/" gives "/a.txt", and any
        // other folder gives its path, a slash and uri.
        String uriForDownload = "";
        String path = fileOperation.getRepo().getFilterFromFolder().getTarget();
        if (path.equalsIgnoreCase("/")) {
            if (fileOperation.getFolder().getPath().equalsIgnoreCase("/")) {
                uriForDownload = fileOperation.getFolder().getPath() + uri;
            } else {
                uriForDownload = fileOperation.getFolder().getPath() + "/" + uri;
            }
        } else {
            if (fileOperation.getFolder().getPath().equalsIgnoreCase("/")) {
                if (path.startsWith("/")) {
                    uriForDownload = path + fileOperation.getFolder().getPath() + uri;
                } else {
                    uriForDownload = path + fileOperation.getFolder().getPath() + uri;
                }
            } else {
                uriForDownload = fileOperation.getFolder().getPath() + "/" + uri;
            }
        }

        Logger.debug("Collation Request" + fileOperation.getFolder().getFullPath());
        Logger.debug("Mapping Uri" + uriForDownload);
        return uriForDownload;
    }

    public boolean containsOkStatus(String statusCode) {
        // This is a substring test, so any status text that contains the OK code matches.
        return statusCode.contains(WebDavStatusCode.STATUS_CODE_OK.getStatusCode());
    }
}
