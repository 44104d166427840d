package net.quaritor.securecontentlibrary.common;

import net.quaritor.securecontentlibrary.models.Folder;

/**
 * Folders that exist only in the app.
 */
public final class FolderFactory {

    private FolderFactory() {
    }

    /**
     * The root of the mandatory files and folders list, which holds the mandatory content of
     * every repository; it has no repository and no database row.
     */
    public static Folder createMandatoryFolder() {
        Folder folder = new Folder();
        folder.setMappingUri(ContentLibraryConstants.MANDATORY_MAPPING_URI_KEY);
        folder.setUri(ContentLibraryConstants.MANDATORY_MAPPING_URI_KEY);
        folder.setDepth(0);
        folder.setVirtual(true);
        return folder;
    }
}
