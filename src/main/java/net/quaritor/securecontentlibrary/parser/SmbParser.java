package net.quaritor.securecontentlibrary.parser;

import com.google.inject.Inject;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.Folder;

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
}
