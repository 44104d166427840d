package net.quaritor.securecontentlibrary.managers;

import com.google.inject.Inject;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import app.remote.model.Repository;

import coroutines.DispatcherProvider;

import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.CollationListener;
import net.quaritor.securecontentlibrary.contracts.FileReader;
import net.quaritor.securecontentlibrary.models.ContentRequestContext;
import net.quaritor.securecontentlibrary.models.FileOperation;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoDownloadResponse;
import net.quaritor.securecontentlibrary.parser.XmlResponseParser;
import net.quaritor.securecontentlibrary.parser.collation.WebDavCollationParser;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;

/**
 * Stores the listings that the servers answered during authentication: each response's file is
 * parsed into folders and files in the database, entries the server no longer lists are dropped,
 * and the folder is marked as synced. The work runs on the io dispatcher; the listener set with
 * initCollation hears on the main thread. Screens take a new instance for each request.
 */
public class CollationManager {

    private final FolderDao folderDao;
    private final FileDao fileDao;
    private final XmlResponseParser xmlResponseParser;
    private final DateUtils dateUtils;
    private final DispatcherProvider dispatcherProvider;

    private CollationListener listener;
    private RequestType requestType;

    @Inject
    public CollationManager(final FolderDao folderDao, final FileDao fileDao, final XmlResponseParser xmlResponseParser,
                            final DateUtils dateUtils, final DispatcherProvider dispatcherProvider) {
        this.folderDao = folderDao;
        this.fileDao = fileDao;
        this.xmlResponseParser = xmlResponseParser;
        this.dateUtils = dateUtils;
        this.dispatcherProvider = dispatcherProvider;
    }

    public void initCollation(final CollationListener listener, final RequestType requestType) {
        this.listener = listener;
        this.requestType = requestType;
    }

    /**
     * Stores every listing of the request, then reports the request's folder as stored now.
     */
    public void startCollation(final SyncRequest syncRequest) {
        final CollationListener callback = listener;
        final RequestType type = requestType != null ? requestType : syncRequest.getType();
        dispatcherProvider.getIo().execute(() -> {
            Folder folder = syncRequest.getFolder();
            try {
                if (syncRequest.getCredentials() != null) {
                    for (final RepoAuthenticationResponse response : syncRequest.getCredentials()) {
                        final Repository repository = response.getRepository();
                        if (!(response instanceof RepoDownloadResponse) || ((RepoDownloadResponse) response).getFile() == null
                                || repository == null) {
                            continue;
                        }
                        final boolean isRequestFolder = folder != null && folder.getRepository() != null
                                && repository.getRepositoryId().equals(folder.getRepository().getRepositoryId());
                        final Folder stored = collate(isRequestFolder ? folder : rootFolderOf(repository), repository,
                                ((RepoDownloadResponse) response).getFile(), type);
                        if (isRequestFolder) {
                            folder = stored;
                        }
                    }
                }
            } catch (final Exception e) {
                Logger.error("[CollationManager][startCollation] collation failed", e);
                dispatcherProvider.getMain().execute(() -> {
                    if (callback != null) {
                        callback.collationFailure();
                    }
                });
                return;
            }
            final Folder collatedFolder = folder;
            dispatcherProvider.getMain().execute(() -> {
                if (callback != null) {
                    callback.collationSuccess(collatedFolder, type);
                }
            });
        });
    }

    /**
     * Parses one listing into the database under the folder and returns the stored folder.
     */
    private Folder collate(final Folder folder, final Repository repository, final File listing, final RequestType type)
            throws Exception {
        if (repository.getType() != RepositoryType.WEBDAV && repository.getType() != RepositoryType.NEXT_CLOUD) {
            throw new IllegalStateException("no collation parser for " + repository.getType());
        }
        folder.setRepository(repository);
        // The root and the virtual folders down to the filter target are stored first; the root's
        // listing belongs to the target folder.
        if (folder.isRoot()) {
            folder.setVirtual(true);
            folderDao.insertOrUpdateFolder(folder);
            for (final Folder targetFolder : xmlResponseParser.buildResult(folder, repository).getFolders()) {
                folderDao.insertOrUpdateFolder(targetFolder);
            }
        }
        final Folder storedFolder = folderDao.findFolderByRepository(folder.getMappingUri(), repository);
        final String listingPath = folder.isRoot() ? repository.getFilterFromFolder().getTarget() : folder.getMappingUri();
        final Folder listingFolder = folderDao.findFolderByRepository(listingPath, repository);

        fileDao.markChildFilesDeleted(listingFolder, repository.getRepositoryId());
        final Set<String> listedFolders = new HashSet<>();
        final FileOperation operation = new FileOperation();
        operation.setType(type);
        operation.setFile(listing);
        operation.setFolder(storedFolder);
        operation.setRepo(repository);
        final FileReader sink = new FileReader() {
            @Override
            public void onFolderRead(final Folder childFolder) {
                listedFolders.add(childFolder.getMappingUri());
                folderDao.insertOrUpdateFolder(childFolder);
            }

            @Override
            public void onFileRead(final RepoFile content) {
                fileDao.insertOrUpdateFile(content, false);
            }

            @Override
            public void onReadResult(final ContentRequestContext args) {
            }
        };
        SAXParserFactory.newInstance().newSAXParser().parse(listing,
                new WebDavCollationParser(xmlResponseParser, operation, sink, dateUtils));

        for (final Folder childFolder : folderDao.fetchChildFolders(listingFolder)) {
            if (!childFolder.isVirtual() && !listedFolders.contains(childFolder.getMappingUri())) {
                folderDao.deleteFolder(childFolder);
            }
        }
        fileDao.removeDeletedChildFiles(listingFolder);
        final long syncTime = System.currentTimeMillis();
        folderDao.updateSyncTime(storedFolder, syncTime);
        folderDao.updateSyncTime(listingFolder, syncTime);
        if (!listing.delete()) {
            Logger.debug("[CollationManager][collate] listing not deleted: " + listing);
        }
        Logger.info("[CollationManager][collate] stored listing of " + listingPath + " in " + repository.getRepositoryId());
        return folderDao.findFolderByRepository(folder.getMappingUri(), repository);
    }

    private Folder rootFolderOf(final Repository repository) {
        final Folder root = new Folder();
        root.setVirtual(true);
        root.setPath(Folder.ROOT_PATH);
        root.setUriDepth(0);
        root.setRepository(repository);
        return root;
    }
}
