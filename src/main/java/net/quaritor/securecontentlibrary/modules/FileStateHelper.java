package net.quaritor.securecontentlibrary.modules;

import android.content.Context;

import com.google.inject.Inject;

public class FileStateHelper {

    @Inject
    private net.quaritor.securecontentlibrary.repository.storage.FolderDao folderDao;

    @Inject
    private net.quaritor.securecontentlibrary.repository.storage.FileDao fileDao;


    @Inject
    private net.quaritor.securecontentlibrary.models.AppSettings repositoryConfig;
    private Context context;

    @Inject
    public FileStateHelper(Context context) {
        // Fills the @Inject fields from the app injector, so folderDao, fileDao and
        // repositoryConfig are set before any method uses them.
        net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper.getInstance().getInjector().injectMembers(this);
        this.context = context;
    }

    /**
     * Returns -1 for a null file. Otherwise it returns the result of writing the file record
     * through fileDao, narrowed to int.
     */
    public int saveFile(net.quaritor.securecontentlibrary.models.RepoFile repoFile) {
        int result = -1;
        if (repoFile != null) {
            result = (int) fileDao.insertOrUpdateFileByMappingUri(repoFile);
        }
        return result;
    }

    /**
     * Returns -1 for a null folder. Otherwise it returns the result of insertOrUpdateFolder, which
     * writes the folder record.
     */
    public int createFolder(net.quaritor.securecontentlibrary.models.Folder folder) {
        int result = -1;
        if (folder != null) {
            result = folderDao.insertOrUpdateFolder(folder);
        }
        return result;
    }

    /**
     * repoFile must not be null. Passes the same fixed second argument as isFolderDownloaded.
     */
    public boolean isDownloaded(net.quaritor.securecontentlibrary.models.RepoFile repoFile) {
        return fileDao.existsByMappingUri(repoFile.getMappingUri(), "c1d51244-1c8c-4941-bb41-04c7b19e976f");
    }

    public boolean isFolderDownloaded(net.quaritor.securecontentlibrary.models.Folder folder) {
        return folderDao.existsByMappingUri(folder.getMappingUri(), "c1d51244-1c8c-4941-bb41-04c7b19e976f");
    }

}
