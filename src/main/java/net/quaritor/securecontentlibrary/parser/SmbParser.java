package net.quaritor.securecontentlibrary.parser;

import com.google.inject.Inject;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Paths of the items of a SMB share: an item's server path is the repository URL (smb://server/share), the filter path and the item's path. The mapping path is the item's path put under the filter target.
 */
public class SmbParser extends ItemPathParser {

    @Inject
    public SmbParser(UriUtils uriUtils) {
        super(uriUtils);
    }

    /**
     * A folder row for a path below the filter target, as the folder hierarchy stores it.
     */
    public Folder buildSmbItem(String relativePath, Repository repository) {
        return buildItem(relativePath, repository);
    }

    /**
     * A file row for a share file at a path below the filter target, with its size and dates.
     */
    public RepoFile buildSmbFile(String relativePath, long size, long modifiedTime, long creationTime, Repository repository) {
        Folder item = buildItem(relativePath, repository);
        return new RepoFile(item.getParentId(), item.getUri(), item.getMappingUri(), item.getUriDepth(), item.getName(), modifiedTime,
                parseContentType(item.getName()), creationTime, repository, size, -1);
    }
}
