package net.quaritor.securecontentlibrary.parser;

import com.google.inject.Inject;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.Folder;

/**
 * Paths of the items of a content library of the device-management agent: the agent serves an item by its path below the repository URL and the filter path. The mapping path is the item's path put under the filter target.
 */
public class ContentLibraryParser extends ItemPathParser {

    @Inject
    public ContentLibraryParser(UriUtils uriUtils) {
        super(uriUtils);
    }

    /**
     * A folder row for a path below the filter target, as the folder hierarchy stores it.
     */
    public Folder buildContentLibraryItem(String relativePath, Repository repository) {
        return buildItem(relativePath, repository);
    }
}
