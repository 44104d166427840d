/*
 * Reconciles the stored repository list with the one the configuration delivers, in three passes
 * inside updateRepositories. The payloads are first sorted by id into new and already stored
 * repositories. The stored rows are then split into My Files, dropped and still configured ones.
 * Last, the changes are written and the settings list is rebuilt from the new, updated and My
 * Files entries, in that order. The providers are resolved only inside that call, never in the
 * constructor.
 */
package net.quaritor.securecontentlibrary.managers;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.remote.model.Payload;
import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

/**
 * Stores the repositories of the configuration's payloads: new ones are inserted, known ones
 * updated (their tokens stay), and the ones the configuration dropped are deleted together with
 * their stored content; My Files is not part of the configuration and stays. The settings then
 * hold the configured repositories, with the tokens they were signed in with, and My Files. The storage is reached through providers because AppSettings,
 * which the DAOs need, injects this class.
 */
public class RepositoryManager {

    /**
     * Used only to find the downloaded and edited copies of dropped repositories on disk.
     */
    private final Context context;
    private final Provider<AppSettings> appSettingsProvider;
    private final Provider<RepositoryDao> repositoryDaoProvider;
    private final Provider<FolderDao> folderDaoProvider;
    private final Provider<FileDao> fileDaoProvider;
    private final Provider<ContentDbWrapper> contentDbWrapperProvider;

    @Inject
    public RepositoryManager(final Context context, final Provider<AppSettings> appSettingsProvider,
                             final Provider<RepositoryDao> repositoryDaoProvider, final Provider<FolderDao> folderDaoProvider,
                             final Provider<FileDao> fileDaoProvider, final Provider<ContentDbWrapper> contentDbWrapperProvider) {
        this.context = context;
        this.appSettingsProvider = appSettingsProvider;
        this.repositoryDaoProvider = repositoryDaoProvider;
        this.folderDaoProvider = folderDaoProvider;
        this.fileDaoProvider = fileDaoProvider;
        this.contentDbWrapperProvider = contentDbWrapperProvider;
    }

    /**
     * A repository listed in several payloads is stored once, as the first payload has it.
     */
    public void updateRepositories(final List<Payload> payloads) {
        // The DAO is taken once per call. The other storage providers are asked only when
        // something has to be deleted, and the settings provider only at the end.
        final RepositoryDao repositoryDao = repositoryDaoProvider.get();
        final List<Repository> newRepositories = new ArrayList<>();
        final List<Repository> changedRepositories = new ArrayList<>();
        // Ids seen in any payload. add returning false marks a repeated id, which is skipped; the
        // set later decides which stored rows are dropped.
        final Set<String> configuredIds = new HashSet<>();
        for (final Payload payload : payloads) {
            // A payload without a repository list adds nothing. With no listed repository at all,
            // every stored repository other than My Files ends up removed.
            if (payload.getRepositoryList() == null) {
                continue;
            }
            for (final Repository repository : payload.getRepositoryList()) {
                if (!configuredIds.add(repository.getRepositoryId())) {
                    continue;
                }
                if (repositoryDao.repositoryExists(repository)) {
                    changedRepositories.add(repository);
                } else {
                    newRepositories.add(repository);
                }
            }
        }
        final List<Repository> removedRepositories = new ArrayList<>();
        final List<Repository> myFilesRepositories = new ArrayList<>();
        // Example: the payloads list A and B, and the database holds A, C and My Files. A is
        // changed, B is new, C is removed and My Files is kept, so the settings end up as B, A, My
        // Files.
        for (final Repository stored : repositoryDao.fetchRepositories()) {
            if (stored.getType() == RepositoryType.MY_FILES) {
                myFilesRepositories.add(stored);
            } else if (!configuredIds.contains(stored.getRepositoryId())) {
                removedRepositories.add(stored);
            } else {
                // The configuration carries no token; a stored sign-in stays valid.
                for (final Repository changed : changedRepositories) {
                    // The stored token is copied onto the configuration's object before
                    // updateRepositories writes it, so the written row keeps the sign-in.
                    if (changed.getRepositoryId().equals(stored.getRepositoryId())) {
                        changed.setAuthorisationToken(stored.getAuthorisationToken());
                    }
                }
            }
        }
        Logger.info("[RepositoryManager][updateRepositories] new: " + newRepositories.size() + " updated: "
                + changedRepositories.size() + " removed: " + removedRepositories.size());
        // Any exception stops the remaining writes and is only logged. The settings below are
        // still set to the configured list, so they can differ from the database until the next
        // update.
        try {
            repositoryDao.insertRepositories(newRepositories);
            repositoryDao.updateRepositories(changedRepositories);
            if (!removedRepositories.isEmpty()) {
                // Files on disk go first, then downloaded data, file rows and folder rows, and
                // last the repository rows.
                ContentUtils.deleteDownloadFiles(context, removedRepositories);
                ContentUtils.deleteEditFiles(context, removedRepositories);
                contentDbWrapperProvider.get().deleteDownloadedDataForRepositories(removedRepositories);
                for (final Repository removed : removedRepositories) {
                    fileDaoProvider.get().deleteFilesByRepository(removed.getRepositoryId());
                }
                folderDaoProvider.get().deleteRepositories(removedRepositories);
                repositoryDao.deleteRepositories(removedRepositories);
            }
        } catch (final Exception e) {
            Logger.error("[RepositoryManager][updateRepositories] repositories not stored", e);
        }
        // New repositories come first, then updated ones, then My Files. Dropped ones are left out
        // whether or not their deletion succeeded.
        final List<Repository> repositories = new ArrayList<>(newRepositories);
        repositories.addAll(changedRepositories);
        repositories.addAll(myFilesRepositories);
        appSettingsProvider.get().setRepositories(repositories);
    }
}
