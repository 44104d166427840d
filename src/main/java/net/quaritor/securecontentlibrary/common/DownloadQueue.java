package net.quaritor.securecontentlibrary.common;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.HierarchyParser;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;

/**
 * Stores an item that is about to be downloaded (or pushed) but has no row yet, together with
 * the folders above it that are missing, so that its download state, favorites and mandatory
 * mapping have a record to hang on. Parents are stored before the item.
 */
public class DownloadQueue {

    private final FileDao fileDao;
    private final FolderDao folderDao;
    private final HierarchyParser hierarchyParser;

    @Inject
    public DownloadQueue(final FileDao fileDao, final FolderDao folderDao, final HierarchyParser hierarchyParser) {
        this.fileDao = fileDao;
        this.folderDao = folderDao;
        this.hierarchyParser = hierarchyParser;
    }

    public void enqueue(final RepoFile file) {
        enqueueFile(file);
    }

    /**
     * The file is linked to its parent folder by the parent's mapping path: "/docs/a.pdf" gives
     * "/docs", "/a.pdf" the root "/". The file then gets the id of its stored row.
     */
    public synchronized void enqueueFile(final RepoFile file) {
        Logger.debug("[DownloadQueue][enqueueFile] storing " + file.getMappingUri());
        hierarchyParser.addHierarchyByType(file);
        final String mappingUri = file.getMappingUri();
        String folderPath = mappingUri.substring(0, mappingUri.lastIndexOf('/'));
        if (folderPath.isEmpty()) {
            folderPath = "/";
        }
        // The hierarchy stops below the root, which has no row before the repository's first
        // listing (a mandatory file pushed before any login).
        if (Folder.ROOT_PATH.equals(folderPath) && folderDao.findFolderByRepository(Folder.ROOT_PATH, file.getRepository()) == null) {
            final Folder root = new Folder();
            root.setVirtual(true);
            root.setPath(Folder.ROOT_PATH);
            root.setUriDepth(0);
            root.setRepository(file.getRepository());
            folderDao.insertOrUpdateFolder(root);
        }
        file.setFolderRepositoryId(folderDao.getFolderRepositoryId(folderPath, file.getRepository().getId()));
        fileDao.insertOrUpdateFileByMappingUri(file);
        file.setEntityId(fileDao.getFileIdByUri(file, file.getUri()));
    }

    public synchronized void enqueueFolder(final Folder folder) {
        Logger.debug("[DownloadQueue][enqueueFolder] storing " + folder.getPath());
        hierarchyParser.addParentsByType(folder);
        folderDao.insertOrUpdateFolder(folder);
    }
}
