package net.quaritor.securecontentlibrary.managers;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import coroutines.DispatcherProvider;

import errors.ContentFetchError;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.ContentFoundListener;
import net.quaritor.securecontentlibrary.contracts.ContentListener;
import net.quaritor.securecontentlibrary.contracts.MandatoryFilesListener;
import net.quaritor.securecontentlibrary.models.ContentListResult;
import net.quaritor.securecontentlibrary.models.FileTree;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;

/**
 * Reads what the list screen shows from the database: the subfolders and files of a folder, the
 * files of a favorite group and the mandatory files and folders. Reads run on the io dispatcher and
 * the results reach the listeners on the main thread.
 */
public class DisplayManager {

    private final FolderDao folderDao;
    private final FileDao fileDao;
    private final DispatcherProvider dispatcherProvider;

    /**
     * Receives the folders of fetchFolder. Null while no screen listens.
     */
    private ContentListener listener;

    @Inject
    public DisplayManager(final FolderDao folderDao, final FileDao fileDao, final DispatcherProvider dispatcherProvider) {
        this.folderDao = folderDao;
        this.fileDao = fileDao;
        this.dispatcherProvider = dispatcherProvider;
    }

    public void setListener(final ContentListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the stored folder with its subfolders and files. A folder that is not stored is
     * reported as a failed fetch.
     */
    public void fetchFolder(final Folder folder) {
        dispatcherProvider.getIo().execute(() -> {
            final Folder storedFolder = folderDao.findFolderByRepository(folder.getMappingUri(), folder.getRepository());
            if (storedFolder != null) {
                storedFolder.setSubFolders(folderDao.fetchChildFolders(storedFolder));
                storedFolder.setFiles(fileDao.fetchChildFiles(storedFolder));
            }
            dispatcherProvider.getMain().execute(() -> {
                final ContentListener currentListener = listener;
                if (currentListener == null) {
                    return;
                }
                if (storedFolder == null) {
                    Logger.warn("[DisplayManager][fetchFolder] folder not stored: " + folder.getMappingUri());
                    currentListener.onContentFetchFailed(new ContentFetchError());
                } else {
                    currentListener.onContentFound(storedFolder);
                }
            });
        });
    }

    /**
     * The files marked as favorites of the group.
     */
    public void fetchFavorites(final int favoriteGroupId, final ContentFoundListener callback) {
        dispatcherProvider.getIo().execute(() -> {
            final FileTree fileTree = new FileTree();
            fileTree.setFiles(fileDao.getFavoriteFiles(favoriteGroupId));
            fileTree.setFolders(new ArrayList<Folder>());
            dispatcherProvider.getMain().execute(() -> callback.onContentFound(fileTree));
        });
    }

    /**
     * The mandatory files and folders, which the mandatory root lists.
     */
    public void fetchMandatoryRoot(final MandatoryFilesListener callback) {
        dispatcherProvider.getIo().execute(() -> {
            final ContentListResult result = new ContentListResult();
            result.setItems(fileDao.getMandatoryFiles());
            result.setSubItems(folderDao.fetchAllFolders());
            dispatcherProvider.getMain().execute(() -> callback.onMandatoryFilesFound(result));
        });
    }

    /**
     * The subfolders and the mandatory files of a mandatory folder.
     */
    public void fetchMandatoryFolder(final MandatoryFilesListener callback, final Folder folder) {
        dispatcherProvider.getIo().execute(() -> {
            final Folder storedFolder = folderDao.findFolderByRepository(folder.getMappingUri(), folder.getRepository());
            final Folder listedFolder = storedFolder != null ? storedFolder : folder;
            final List<RepoFile> files = fileDao.fetchMandatoryChildFiles(listedFolder);
            final ContentListResult result = new ContentListResult();
            result.setItems(files);
            result.setSubItems(folderDao.fetchChildFolders(listedFolder));
            dispatcherProvider.getMain().execute(() -> callback.onMandatoryFilesFound(result, listedFolder));
        });
    }
}
