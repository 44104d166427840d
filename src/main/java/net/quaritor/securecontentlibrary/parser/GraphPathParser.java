/*
 * Turns repository-relative drive paths into RepoFile and Folder models addressed through the
 * Microsoft Graph drive-root URL. Each builder joins the repository filter path from getBasePath
 * with the item path into a Graph URL. It then derives a logical path that starts at the
 * repository target, a parent path through the inherited getParentPath, and a depth through
 * countSlashes. The encoder set in the constructor supplies the Graph root URL that
 * resolveRelativePath strips, so it must be in place before any builder runs.
 */
package net.quaritor.securecontentlibrary.parser;

import com.google.inject.Inject;

import app.remote.model.MandatoryFile;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

public class GraphPathParser extends PathParser {

    @Inject
    public GraphPathParser(UriUtils uriUtils) {
        this.encoder = uriUtils;
    }

    private String lastSegmentOrNull(String path) {
        return path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : null;
    }

    private String toAbsolutePath(MandatoryFile item) {
        return item.getPath().startsWith("/") ? item.getPath() : "/" + item.getPath();
    }

    @Override
    public int countSlashes(String path) {
        if (path == null) {
            return 0;
        }

        // Every "me" substring and the "/drive/root:" fragment are removed before counting, so a
        // Graph URL and a plain path give comparable counts. Because split drops trailing empty
        // strings, "/docs/a.txt" gives three parts and depth 2, "/docs/" gives 1, and a bare "/"
        // gives an empty array and -1.
        String normalized = path.replace("me", "").replace("/drive/root:", "");
        return normalized.split("/").length - 1;
    }

    public RepoFile buildItem(MandatoryFile item, Repository repository) {
        String relativePath = toAbsolutePath(item);
        // With filter path "Docs" and item path "a/b.txt", this yields
        // ".../me/drive/root:/Docs/a/b.txt". The URL always contains a slash, so the name taken
        // below is never null.
        String graphUrl = toGraphUrl(getBasePath(repository) + relativePath);
        String name = lastSegmentOrNull(graphUrl);
        ContentType contentType = parseContentType(name);
        String logicalPath = resolveRelativePath(graphUrl, repository);
        String parentPath = getParentPath(logicalPath);
        int depth = countSlashes(logicalPath);

        RepoFile file = new RepoFile(parentPath, graphUrl, logicalPath, depth, name, 0L, contentType, 0L, repository, 0L, -1);
        file.setMandatoryFile(item);
        return file;
    }

    public Folder buildItemFromCollation(MandatoryFile item, Repository repository) {
        Folder folder = buildMeItem(toAbsolutePath(item), repository);
        folder.setMandatoryFile(item);
        return folder;
    }

    public Folder buildMeItem(String relativePath, Repository repository) {
        // A path without any slash gives a null folder name.
        String folderName = lastSegmentOr(relativePath, null);
        String graphUrl = toGraphUrl(getBasePath(repository) + relativePath);
        // buildMeItem resolves the logical path through resolveRelativePath, while buildDriveItem
        // only prefixes the target. Both take depth from the logical path.
        String logicalPath = resolveRelativePath(relativePath, repository);
        String parentPath = getParentPath(logicalPath);
        int depth = countSlashes(logicalPath);

        return new Folder(parentPath, graphUrl, logicalPath, depth, folderName, repository);
    }

    public Folder buildDriveItem(String relativePath, Repository repository) {
        String folderName = lastSegmentOr(relativePath, null);
        String graphUrl = toGraphUrl(getBasePath(repository) + relativePath);
        String logicalPath = prefixWithRoot(relativePath, repository);
        String parentPath = getParentPath(logicalPath);
        int depth = countSlashes(logicalPath);

        return new Folder(parentPath, graphUrl, logicalPath, depth, folderName, repository);
    }

    public String getBasePath(Repository repository) {
        String root = repository.getFilterFromFolder().getFilterPath();
        // An empty filter path stays empty, so the Graph URL then starts directly at the drive
        // root; "Docs" becomes "/Docs" and "/Docs" is kept as is.
        if (root.length() > 0 && !root.startsWith("/")) {
            return "/" + root;
        }

        return root;
    }

    public String lastSegmentOr(String value, String fallback) {
        // Returns the text after the last slash, which is empty for a trailing slash ("a/" gives
        // ""); input without any slash returns fallback.
        return value.contains("/") ? value.substring(value.lastIndexOf("/") + 1) : fallback;
    }

    public String resolveRelativePath(String value, Repository repository) {
        String rootPath = repository.getFilterFromFolder().getTarget();
        String filterPath = repository.getFilterFromFolder().getFilterPath();
        // Removes only the first case-insensitive occurrence of the Graph root URL followed by the
        // raw filter path; input that lacks this prefix passes through unchanged and is then
        // anchored with a slash.
        String relativePath = AppUtils.replaceFirstIgnoreCase(value, encoder.getGraphRootUrl() + filterPath, "");

        if (!relativePath.startsWith("/")) {
            relativePath = "/" + relativePath;
        }

        // Target "/Team" turns "/x" into "/Team/x", while a target of "/" in any case leaves "/x"
        // as is. An input emptied by the strip becomes "/" first, so under "/Team" it maps to
        // "/Team/".
        return !rootPath.equalsIgnoreCase("/") ? rootPath + relativePath : relativePath;
    }

    public String prefixWithRoot(String value, Repository repository) {
        String rootPath = repository.getFilterFromFolder().getTarget();
        // Unlike resolveRelativePath, the target comparison here is exact and no slash is
        // inserted, so value must begin with one: "/x" under "/Team" gives "/Team/x".
        return "/".equals(rootPath) ? value : rootPath + value;
    }

    public String toGraphUrl(String path) {
        // The path is appended verbatim, without URL encoding or a separator, so callers pass it
        // with its leading slash.
        return "https://graph.microsoft.com/v1.0/me/drive/root:" + path;
    }
}
