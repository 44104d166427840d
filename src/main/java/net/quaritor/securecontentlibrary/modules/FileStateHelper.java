package net.quaritor.securecontentlibrary.modules;

import android.content.Context;

import com.google.inject.Inject;

public class FileStateHelper {

    @Inject
    private net.quaritor.securecontentlibrary.repository.storage.FolderDao itemStore;

    @Inject
    private net.quaritor.securecontentlibrary.repository.storage.FileDao downloadStore;


    @Inject
    private net.quaritor.securecontentlibrary.models.AppSettings repositoryConfig;
    private Context context;

    @Inject
    public FileStateHelper(Context context) {
        // Fills the @Inject fields from the app injector, so itemStore, downloadStore and
        // repositoryConfig are set before any method uses them.
        net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper.getInstance().getInjector().injectMembers(this);
        this.context = context;
    }

    /**
     * Returns -1 for a null file. Otherwise it returns the result of writing the file record
     * through downloadStore, narrowed to int.
     */
    public int getFileSize(net.quaritor.securecontentlibrary.models.RepoFile repoFile) {
        int size = -1;
        if (repoFile != null) {
            size = (int) downloadStore.insertOrUpdateFileByMappingUri(repoFile);
        }
        return size;
    }

    /**
     * Returns -1 for a null folder. Otherwise it returns the result of insertOrUpdateFolder, which
     * writes the folder record.
     */
    public int getFolderSize(net.quaritor.securecontentlibrary.models.Folder folder) {
        int size = -1;
        if (folder != null) {
            size = itemStore.insertOrUpdateFolder(folder);
        }
        return size;
    }

    /**
     * repoFile must not be null. Passes the same fixed second argument as isFolderDownloaded.
     */
    public boolean isDownloaded(net.quaritor.securecontentlibrary.models.RepoFile repoFile) {
        return downloadStore.existsByMappingUri(repoFile.getMappingUri(), "c1d51244-1c8c-4941-bb41-04c7b19e976f");
    }

    public boolean isFolderDownloaded(net.quaritor.securecontentlibrary.models.Folder folder) {
        return itemStore.existsByMappingUri(folder.getMappingUri(), "c1d51244-1c8c-4941-bb41-04c7b19e976f");
    }

}
