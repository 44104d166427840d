/*
 * Builds Folder and RepoFile models for SharePoint-style repositories from mandatory-file entries
 * and server URLs, along with the URLs and repository-relative paths those models hold. Server
 * URLs are formed from the repository URL, its filter path and the mandatory path, and
 * buildFileUrl turns such a URL into a SharePoint REST file address. getRelativePath and
 * resolveRelativePath map a server path back into the app's tree under the filter target, and the
 * inherited PathParser helpers supply parent paths and slash depths.
 */
package net.quaritor.securecontentlibrary.parser;

import com.google.inject.Inject;

import java.util.regex.Pattern;

import app.remote.model.MandatoryFile;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;

public class WebDavParser2 extends PathParser {

    @Inject
    private AppSettings context;

    private final UriUtils resolver;

    @Inject
    public WebDavParser2(UriUtils resolver) {
        this.resolver = resolver;
    }

    /**
     * Returns the text after the last "/", so "a/b.txt" gives "b.txt" and a trailing slash gives
     * "". Returns null when there is no "/".
     */
    private String getLastSegment(String path) {
        if (path.contains("/")) {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return null;
    }

    /**
     * Joins repository URL, optional filter path and mandatory path with single slashes: URL "U/",
     * filter "Docs" and path "/f/a.txt" give "U/Docs/f/a.txt". Only one trailing slash of the URL
     * and one leading slash of the path are removed.
     */
    private String buildRawPath(MandatoryFile mandatoryFile, Repository repo) {
        String authority = repo.getUrl();
        if (authority.endsWith("/")) {
            authority = authority.substring(0, authority.length() - 1);
        }

        final String filterPath = repo.getFilterFromFolder().getFilterPath();
        String path = mandatoryFile.getPath();

        if (path.startsWith("/")) {
            path = path.substring(1, mandatoryFile.getPath().length());
        }

        if (filterPath.isEmpty()) {
            return authority + "/" + path;
        }
        return authority + "/" + filterPath + "/" + path;
    }

    /**
     * The server path and name come from the raw input, while parent path and depth come from its
     * app-relative form. The name is null when input has no "/".
     */
    public Folder parseItem(String input, Repository repo) {
        String serverPath = resolveServerPath(input, repo);
        String name = getNameOrDefault(input, null);
        String relativePath = UrlUtils.toRelativePath(input, repo);
        String parentPath = getParentPath(relativePath);
        int slashCount = countSlashes(relativePath);
        return new Folder(parentPath, serverPath, relativePath, slashCount, name, repo);
    }

    /**
     * Adds a leading "/" when missing, so parseItem always finds a "/" and gets a non-null name.
     */
    public Folder parseEntry(MandatoryFile mandatoryFile, Repository repo) {
        String path = mandatoryFile.getPath();

        final String normalPath;
        if (path.startsWith("/")) {
            normalPath = path;
        } else {
            normalPath = "/" + path;
        }

        Folder folder = parseItem(normalPath, repo);
        folder.setMandatoryFile(mandatoryFile);
        return folder;
    }

    public String getNameOrDefault(String value, String def) {
        if (value.contains("/")) {
            return value.substring(value.lastIndexOf("/") + 1);
        }
        return def;
    }

    /**
     * The result is the encoded authority, the API segment, the encoded server-relative path and
     * "')". Example, ignoring encoding: authority "U", a repository-relative path "/sites/x" and
     * rawUrl "U/Docs/a.txt" give "U/_api/Web/GetFileByServerRelativeUrl('/sites/x/Docs/a.txt')".
     */
    public String buildFileUrl(String rawUrl, Repository repository) {
        String apiSegment;
        String authority = repository.getUrl();
        if (authority.endsWith("/")) {
            authority = authority.substring(0, authority.length() - 1);
        }
        String encodedRelativePath = repository.encodePath(resolver.getRelativePath(repository));
        final String relativePath;
        if (encodedRelativePath.endsWith("/")) {
            relativePath = encodedRelativePath.substring(0, encodedRelativePath.length() - 1);
        } else {
            relativePath = encodedRelativePath;
        }
        // Removes the first case-insensitive match of the authority, matched literally, and makes
        // sure what remains starts with "/".
        String partialPath = repository.encodePath(rawUrl.replaceFirst("(?i)" + Pattern.quote(authority), ""));
        if (!partialPath.startsWith("/")) {
            partialPath = "/" + partialPath;
        }

        partialPath = relativePath + partialPath;

        // SharePoint Online uses the path-based endpoint with decodedurl; every other type uses
        // the URL-based one.
        if (repository.getType() == RepositoryType.SHAREPOINT_ON_LINE) {
            apiSegment = "/_api/Web/GetFileByServerRelativePath(decodedurl='";
        } else {
            apiSegment = "/_api/Web/GetFileByServerRelativeUrl('";
        }
        String encodedAuthority = resolver.encodeUriPath(authority);
        if (encodedAuthority.endsWith("/")) {
            encodedAuthority = encodedAuthority.substring(0, encodedAuthority.length() - 1);
        }
        return encodedAuthority + apiSegment + partialPath + "')";
    }

    /**
     * Dates and size are zero because only the mandatory entry is known. The uri is the REST file
     * URL, while the path fields come from the raw server URL.
     */
    public RepoFile parseDocument(MandatoryFile mandatoryFile, Repository repo) {
        String rawUrl = buildRawPath(mandatoryFile, repo);
        String fullPath = buildFileUrl(rawUrl, repo);
        String name = getLastSegment(rawUrl);
        ContentType contentType = parseContentType(name);
        String relativePath = getRelativePath(rawUrl, repo);
        String parentPath = getParentPath(relativePath);
        int slashCount = countSlashes(relativePath);
        RepoFile file = new RepoFile(parentPath, fullPath, relativePath, slashCount, name, 0L, contentType, 0L, repo, 0L, -1);
        file.setMandatoryFile(mandatoryFile);
        return file;
    }

    /**
     * Unlike parseDocument, the server URL comes from UrlUtils.toServerPath instead of
     * buildRawPath.
     */
    public Folder parseFolder(MandatoryFile mandatoryFile, Repository repo) {
        String path = mandatoryFile.getPath();

        String rawUrl = resolveServerPath(path, repo);
        String fullPath = buildFileUrl(rawUrl, repo);
        String name = getLastSegment(rawUrl);
        String relativePath = getRelativePath(rawUrl, repo);
        String parentPath = getParentPath(relativePath);
        int slashCount = countSlashes(relativePath);
        Folder folder = new Folder(parentPath, fullPath, relativePath, slashCount, name, 0L, 0L, repo);
        folder.setMandatoryFile(mandatoryFile);
        return folder;
    }

    public String resolveServerPath(String path, Repository repository) {
        return UrlUtils.toServerPath(path, repository, resolver);
    }

    /**
     * Strips the first case-insensitive, literal match of the resolver's relative path followed
     * directly by the filter path, then prefixes the filter target unless it is "/". With that
     * prefix P and target "/T", "P/a/b.txt" gives "/T/a/b.txt".
     */
    public String resolveRelativePath(String path, Repository repository) {
        String target = repository.getFilterFromFolder().getTarget();
        String filterPath = repository.getFilterFromFolder().getFilterPath();
        String relativePath = path.replaceFirst("(?i)" + Pattern.quote(resolver.getRelativePath(repository) + filterPath), "");
        return !target.equalsIgnoreCase("/") ? target + relativePath : relativePath;
    }

    /**
     * Removes the repository URL, matched case-insensitively and extended by "/" and the filter
     * path when one is set. It then ensures a leading "/" and prefixes the target unless the
     * target is "/". Example: URL "U", filter "Docs", target "/T" and path "U/Docs/f/a.txt" give
     * "/T/f/a.txt".
     */
    public String getRelativePath(String path, Repository repository) {
        String authority = repository.getUrl();
        String filterPath = repository.getFilterFromFolder().getFilterPath();
        String target = repository.getFilterFromFolder().getTarget();
        if (!filterPath.isEmpty()) {
            if (!authority.endsWith("/")) {
                authority += "/";
            }
            authority += filterPath;
        }
        String partialPath = path.replaceFirst("(?i)" + Pattern.quote(authority), "");
        if (!partialPath.startsWith("/")) {
            partialPath = "/" + partialPath;
        }

        if ("/".equalsIgnoreCase(target)) {
            return partialPath;
        } else {
            return target + partialPath;
        }
    }
}
