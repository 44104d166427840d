package net.quaritor.securecontentlibrary.parser;

import com.google.inject.Inject;

import app.remote.model.MandatoryFile;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths of Box items. Box names its items by id; their place is the chain of parent folders in
 * "path_collection", whose first entry is the root folder "All Files" (id 0). The server path of
 * an item is the chain of names below that root ("/Docs/Team/a.txt"); its mapping path is that
 * path below the repository's filter path, put under the filter target.
 */
public class BoxParser extends PathParser {

    @Inject
    public BoxParser(UriUtils uriUtils) {
        this.encoder = uriUtils;
    }

    /**
     * Returns null when there is no "/".
     */
    private String lastSegmentOrNull(String path) {
        return path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : null;
    }

    private String toAbsolutePath(MandatoryFile item) {
        return item.getPath().startsWith("/") ? item.getPath() : "/" + item.getPath();
    }

    /**
     * The filter path with a leading "/" and no trailing one; "" when there is no filter path.
     */
    private String getBasePath(Repository repository) {
        String root = repository.getFilterFromFolder().getFilterPath();
        if (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        if (root.length() > 0 && !root.startsWith("/")) {
            return "/" + root;
        }
        return root;
    }

    private String prefixWithRoot(String value, Repository repository) {
        String rootPath = repository.getFilterFromFolder().getTarget();
        return "/".equals(rootPath) ? value : rootPath + value;
    }

    /**
     * Joins the names of the parent folders below "All Files" and the item's name:
     * entries "All Files", "Docs" and name "a.txt" give "/Docs/a.txt".
     */
    public String buildFullPath(JSONObject pathCollection, String fileName) throws JSONException {
        StringBuilder path = new StringBuilder();
        JSONArray entries = pathCollection.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            // The root folder (id 0) has no place in the path.
            if (!"0".equals(entry.optString("id"))) {
                path.append("/").append(entry.getString("name"));
            }
        }
        path.append("/").append(fileName);
        return path.toString();
    }

    /**
     * The mapping path of a server path: the filter path is removed once, case-insensitively, and
     * the rest is put under the filter target. Filter "Docs", target "/" and "/Docs/a.txt" give
     * "/a.txt".
     */
    public String buildUrl(String href, Repository repository) {
        String basePath = getBasePath(repository);
        String relativePath = basePath.isEmpty() ? href : AppUtils.replaceFirstIgnoreCase(href, basePath, "");
        if (!relativePath.startsWith("/")) {
            relativePath = "/" + relativePath;
        }
        return prefixWithRoot(relativePath, repository);
    }

    /**
     * A folder row for a path below the filter target, as the folder hierarchy stores it.
     */
    public Folder buildBoxItem(String relativePath, Repository repository) {
        String folderName = lastSegmentOrNull(relativePath);
        String serverPath = getBasePath(repository) + relativePath;
        String logicalPath = prefixWithRoot(relativePath, repository);
        String parentPath = getParentPath(logicalPath);
        int depth = countSlashes(logicalPath);
        return new Folder(parentPath, serverPath, logicalPath, depth, folderName, repository);
    }

    /**
     * A placeholder file for a pushed file known by its path below the filter path, with dates
     * and size set to 0.
     */
    public RepoFile parseFile(MandatoryFile item, Repository repository) {
        String relativePath = toAbsolutePath(item);
        String serverPath = getBasePath(repository) + relativePath;
        String name = lastSegmentOrNull(serverPath);
        ContentType contentType = parseContentType(name);
        String logicalPath = prefixWithRoot(relativePath, repository);
        String parentPath = getParentPath(logicalPath);
        int depth = countSlashes(logicalPath);
        RepoFile file = new RepoFile(parentPath, serverPath, logicalPath, depth, name, 0L, contentType, 0L, repository, 0L, -1);
        file.setMandatoryFile(item);
        return file;
    }

    public Folder parseFolder(MandatoryFile item, Repository repository) {
        Folder folder = buildBoxItem(toAbsolutePath(item), repository);
        folder.setMandatoryFile(item);
        return folder;
    }
}
