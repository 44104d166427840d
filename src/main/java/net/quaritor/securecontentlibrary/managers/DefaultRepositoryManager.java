/*
 * Adds or removes a built-in repository identified by DEFAULT_REPOSITORY_ID, depending on a
 * preference that is read once at construction. When that flag is on, updateRepository adds the
 * repository row if it is absent and inserts a virtual root folder for it. When the flag is off,
 * updateRepository deletes the row. If a row existed, it then clears its flag and removes its
 * local download and edit files, folder records and downloaded data. cleanUpRepository acts only
 * when the flag is on. It wipes the repository's local files, file records and downloaded data but
 * does not delete the repository row.
 */
package net.quaritor.securecontentlibrary.managers;

import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.modules.FileStateHelper;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.DatabaseHelper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

import app.remote.model.Repository;

/**
 * A specialized repository management component that handles repository operations
 */
public class DefaultRepositoryManager {

    // Constants
    public static final String DEFAULT_REPOSITORY_ID = "c1d51244-1c8c-4941-bb41-04c7b19e976f";

    /**
     * Cached from configStore.isAllowCreateNewFileFolder() in the constructor. A later change to
     * that preference is not seen by this instance.
     */
    private boolean migrated = false;
    private Context context;
    private DatabaseHelper databaseHelper;

    @Inject
    private AppStoredPreferences configStore;

    @Inject
    private FolderDao contentStore;

    @Inject
    private RepositoryDao repositoryDao;

    @Inject
    private FileStateHelper settings;

    @Inject
    private FileDao fileStore;

    @Inject
    private AppSettings userSession;


    @Inject
    public DefaultRepositoryManager(Context context, DatabaseHelper databaseHelper) {
        // Initialize dependency injection
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        this.context = context;
        this.databaseHelper = databaseHelper;
        // Relies on injectMembers above having run first, since configStore is field-injected and
        // would be null otherwise.
        this.migrated = configStore.isAllowCreateNewFileFolder();
    }

    /**
     * Inserts the virtual root folder of the given repository
     *
     * @param folderDao The FolderDao instance
     * @param repository The repository to associate with the folder
     */
    private void addDefaultItem(FolderDao folderDao, Repository repository) {
        Folder folder = new Folder();
        folder.setVirtual(true);
        folder.setPath("/");
        folder.setModifiedTime(System.currentTimeMillis());
        folder.setCreationTime(System.currentTimeMillis());
        folder.setDepth(0);
        folder.setRepository(repository);

        folderDao.insertMyFilesRootFolder(folder);
    }

    /**
     * Removes a repository and its associated data
     *
     * @param context The context
     * @param folderDao The FolderDao instance
     * @param repository The repository to remove
     */
    private void removeRepository(Context context, FolderDao folderDao, Repository repository) {
        // A null repository does nothing. The repository is wrapped in a one-element list because
        // the content helpers and DAO methods take lists.
        if (repository != null) {
            final List<Repository> repositories = new ArrayList<>();
            repositories.add(repository);

            ContentUtils.deleteDownloadFiles(context, repositories);
            ContentUtils.deleteEditFiles(context, repositories);

            folderDao.deleteRepositories(repositories);

            // A new wrapper over the shared DatabaseHelper is made on each call, and it clears the
            // repository's downloaded-data records.
            final ContentDbWrapper contentDbWrapper = new ContentDbWrapper(databaseHelper, null);
            contentDbWrapper.deleteDownloadedDataForRepositories(repositories);


        }
    }

    /**
     * Cleans up the default repository
     *
     * @param context The context
     */
    public void cleanUpRepository(Context context) {
        // With the flag off nothing is deleted here, even if a row with the default id still
        // exists.
        if (migrated) {
            // Fetch the default repository
            Repository defaultRepo = repositoryDao.fetchRepository(DEFAULT_REPOSITORY_ID);
            if (defaultRepo != null) {
                final List<Repository> repositories = new ArrayList<>();
                repositories.add(defaultRepo);

                ContentUtils.deleteDownloadFiles(context, repositories);
                ContentUtils.deleteEditFiles(context, repositories);

                // Unlike removeRepository, this clears file records by repository id. It does not
                // call the folder DAO's deleteRepositories and does not delete the repository row.
                fileStore.deleteFilesByRepository(defaultRepo.getRepositoryId());
                final ContentDbWrapper contentDbWrapper = new ContentDbWrapper(databaseHelper, null);
                contentDbWrapper.deleteDownloadedDataForRepositories(repositories);
            }
        }
    }

    /**
     * Updates the repository and associated content items
     */
    public void updateRepository() {
        if (migrated) {
            // Add the default repository
            repositoryDao.addRepositoryIfAbsent(DEFAULT_REPOSITORY_ID, configStore);
            // Add the default repository item
            Repository defaultRepo = repositoryDao.fetchRepository(DEFAULT_REPOSITORY_ID);
            // Runs on every call in this branch, after addRepositoryIfAbsent. defaultRepo comes
            // from a fresh fetch, so it is the stored row.
            addDefaultItem(contentStore, defaultRepo);
        } else {

            // Fetched before the delete, because afterwards the row is gone and this object is
            // needed to clean up the repository's files and data.
            final Repository repository = repositoryDao.fetchRepository(DEFAULT_REPOSITORY_ID);
            // Remove the default devicefiles item if it exists
            boolean isDeviceDeleted = repositoryDao.deleteRepository(DEFAULT_REPOSITORY_ID);

            // Cleanup runs only when the delete reported a removal and the earlier fetch found the
            // row. If either check fails, nothing else changes.
            if (isDeviceDeleted) {
                if (repository != null) {
                    repositoryDao.updateMyFilesRepository(DEFAULT_REPOSITORY_ID, false);
                    removeRepository(context, contentStore, repository);
                }
            }
        }
    }
}
