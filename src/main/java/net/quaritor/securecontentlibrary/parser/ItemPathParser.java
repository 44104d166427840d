package net.quaritor.securecontentlibrary.parser;

import app.remote.model.MandatoryFile;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Items known only by their path (content library and SMB repositories): the server path comes from the
 * repository URL and the filter path, the mapping path is the item's path put under the filter target.
 */
abstract class ItemPathParser extends PathParser {

    ItemPathParser(UriUtils uriUtils) {
        this.encoder = uriUtils;
    }

    private String toAbsolutePath(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    /**
     * Returns null when there is no "/".
     */
    private String lastSegmentOrNull(String path) {
        return path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : null;
    }

    /**
     * A folder row for a path below the filter target, as the folder hierarchy stores it.
     */
    Folder buildItem(String relativePath, Repository repository) {
        String path = toAbsolutePath(relativePath);
        String serverPath = UrlUtils.toServerPath(path, repository, encoder);
        String logicalPath = UrlUtils.toRelativePath(path, repository);
        return new Folder(getParentPath(logicalPath), serverPath, logicalPath, countSlashes(logicalPath), lastSegmentOrNull(path),
                repository);
    }

    /**
     * A placeholder file for a pushed file known by its path, with dates and size set to 0.
     */
    public RepoFile parseFile(MandatoryFile item, Repository repository) {
        String path = toAbsolutePath(item.getPath());
        String serverPath = UrlUtils.toServerPath(path, repository, encoder);
        String logicalPath = UrlUtils.toRelativePath(path, repository);
        String name = lastSegmentOrNull(path);
        ContentType contentType = parseContentType(name);
        RepoFile file = new RepoFile(getParentPath(logicalPath), serverPath, logicalPath, countSlashes(logicalPath), name, 0L,
                contentType, 0L, repository, 0L, -1);
        file.setMandatoryFile(item);
        return file;
    }

    public Folder parseFolder(MandatoryFile item, Repository repository) {
        Folder folder = buildItem(item.getPath(), repository);
        folder.setMandatoryFile(item);
        return folder;
    }
}
