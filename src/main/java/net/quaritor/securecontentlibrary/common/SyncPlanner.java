/*
 * Reconciles the repositories stored locally, read through RepositoryDao, with the server's list,
 * and sorts the outcome into RepositoryGroups of deleted, pending and mandatory entries.
 * computeSyncChanges pairs local and server entries by repository id and grades each pair with
 * compareItems. It uses isModified and hasChangedLocation to decide whether the local copy is
 * deleted, and filterNewItems to drop server-only entries that duplicate others. The parser used
 * by hasSameChildren is injected at the end of the constructor. When significant differences
 * appear, the scheduled-sync time and the running flag are cleared from shared preferences.
 */
package net.quaritor.securecontentlibrary.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.HubApplicationSettings;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.parser.XmlResponseParser;
import net.quaritor.securecontentlibrary.repository.smb.SmbComparator;
import net.quaritor.securecontentlibrary.repository.storage.DatabaseHelper;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import app.remote.model.MandatoryFile;
import app.remote.model.Payload;
import app.remote.model.Repository;
import app.remote.model.RepositoryGroups;

public class SyncPlanner {

    /**
     * Grades returned by compareItems: identical, different beyond restrictions, or different only
     * in restrictions.
     */
    public static final int RESULT_SAME = 0;
    public static final int RESULT_DIFFERENT = 1;
    public static final int RESULT_CHANGED = 2;

    @Inject
    private XmlResponseParser parser;

    private final RepositoryDao repository;
    private final AppSettings config;
    private final Context context;

    public SyncPlanner(Context context, AppSettings config, DatabaseHelper dbHelper) {
        this.repository = new RepositoryDao(dbHelper, config);
        this.config = config;
        this.context = context;
        // Injects parser after the final fields are set; hasSameChildren dereferences it.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    private boolean isSameRoot(Repository repo1, Repository repo2) {
        // Only repo1's type is checked. For OneDrive, OneDrive personal, Box and SMB the root
        // always counts as the same; other types need URLs equal ignoring case.
        return (repo1.getType() == RepositoryType.ONE_DRIVE
                || repo1.getType() == RepositoryType.ONE_DRIVE_PERSONAL
                || repo1.getType() == RepositoryType.BOX
                || repo1.getType() == RepositoryType.SMB)
                || repo1.getUrl().equalsIgnoreCase(repo2.getUrl());
    }

    private boolean hasChangedLocation(Repository localRepository, Repository repositoryApi) {
        // True when the domain (ignoring case), the username as judged by isSameUsername, or the
        // name (case-sensitive) differs.
        return !localRepository.getDomain().equalsIgnoreCase(repositoryApi.getDomain()) ||
                !isSameUsername(localRepository, repositoryApi) ||
                !localRepository.getName().equals(repositoryApi.getName());
    }

    private boolean isSameCredential(Repository localRepository, Repository repositoryApi) {
        // Same shortcut as isSameRoot, with CONTENT_LIBRARY added, but other types compare
        // effective URLs.
        return localRepository.getType() == RepositoryType.ONE_DRIVE
                || localRepository.getType() == RepositoryType.ONE_DRIVE_PERSONAL
                || localRepository.getType() == RepositoryType.BOX
                || localRepository.getType() == RepositoryType.CONTENT_LIBRARY
                || localRepository.getType() == RepositoryType.SMB
                || localRepository.getEffectiveUrl().equalsIgnoreCase(repositoryApi.getEffectiveUrl());
    }

    private boolean isSameUsername( Repository localRepository, Repository repositoryApi) {
        // Local repositories always match. Otherwise a non-empty local username must equal the
        // remote one ignoring case, and an empty or null one matches only an empty or null remote.
        if (UrlUtils.isLocalRepository(localRepository)) {
            return true;
        }
        String localUsername = localRepository.getUsername();
        final String remoteUsername = repositoryApi.getUsername();
        if (!TextUtils.isEmpty(localUsername)) {
            return localUsername.equalsIgnoreCase(remoteUsername);
        } else return TextUtils.isEmpty(remoteUsername);
    }

    private boolean hasSameFilters( Repository localRepository, Repository repositoryApi) {
        List<MandatoryFile> localFiles = localRepository.getNonCollectionFiles();
        List<MandatoryFile> apiFiles = repositoryApi.getNonCollectionFiles();

        if (localFiles == null || apiFiles == null) return false;
        if (localFiles.size() != apiFiles.size()) return true;

        // Each local non-collection file needs a server file with the same order and the same path
        // ignoring case.
        for (MandatoryFile localFile : localFiles) {
            boolean isSame = false;
            for (MandatoryFile apiFile : apiFiles) {
                if (localFile.getOrder() == apiFile.getOrder()
                        && localFile.getPath().equalsIgnoreCase(apiFile.getPath())) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) return false;
        }
        return true;
    }

    private boolean hasSameChildren(Repository localRepository, Repository apiRepository) {
        List<MandatoryFile> localFiles = new ArrayList<>();
        List<MandatoryFile> apiFiles = new ArrayList<>();
        // Both mandatory lists are first narrowed to the file names the parser accepts for their
        // own repository.
        for (final MandatoryFile mandatoryFile : localRepository.getMandatoryFileList()) {
            final boolean matchesPattern = parser.matchesPattern(mandatoryFile.getFileName(), localRepository);
            if (!matchesPattern) {
                continue;
            }
            localFiles.add(mandatoryFile);
        }
        for (final MandatoryFile mandatoryFile : apiRepository.getMandatoryFileList()) {
            final boolean matchesPattern = parser.matchesPattern(mandatoryFile.getFileName(), apiRepository);
            if (!matchesPattern) {
                continue;
            }
            apiFiles.add(mandatoryFile);
        }

        // only local files with revision 0 are compared against the server files
        List<MandatoryFile> tempList = new ArrayList<>();
        for (MandatoryFile f : localFiles) {
            if (f.getRevision() == 0) {
                tempList.add(f);
            }
        }

        // The check runs one way: each server file needs a kept local file with the same path,
        // ignoring case, and the same collection flag, and extra local files do not matter. Local
        // /a at revision 0 and /b at revision 2 match a server list with /a but not one with /b.
        for (MandatoryFile api : apiFiles) {
            boolean isSame = false;
            for (MandatoryFile local : tempList) {
                if (local.getPath().equalsIgnoreCase(api.getPath())
                        && local.isCollection() == api.isCollection()) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) return false;
        }
        return true;
    }

    private List<String> findDuplicateNames(List<Repository> repositories) {
        List<String> duplicates = new ArrayList<>();

        // Each pair is compared once, with i before j. Entries with different ids are duplicates
        // only when every listed field, restrictions and children match. They must both be SMB
        // (checked by SmbComparator) or both non-SMB (checked by URL), so a mixed pair never
        // matches.
        for (int i = 0; i < repositories.size() - 1; i++) {

            for (int j = i + 1; j < repositories.size(); j++) {
                Repository repo1 = repositories.get(i);
                Repository repo2 = repositories.get(j);
                boolean repo1IsSmb = repo1.getType() == RepositoryType.SMB;
                boolean repo2IsSmb = repo2.getType() == RepositoryType.SMB;

                if (!repo1.getRepositoryId().equals(repo2.getRepositoryId())) {

                    boolean isSame = repo1.getFilterFromFolder().equals(repo2.getFilterFromFolder())
                            && repo1.getLoginOption().equals(repo2.getLoginOption())
                            && repo1.getProxyUrl().equalsIgnoreCase(repo2.getProxyUrl())
                            && repo1.getDomain().equalsIgnoreCase(repo2.getDomain())
                            && repo1.getName().equalsIgnoreCase(repo2.getName())
                            && isSameUsername(repo1, repo2)
                            && ((repo1IsSmb && repo2IsSmb
                            && SmbComparator.isSameSmbEntry(repo1, repo2))
                            || (!repo1IsSmb && !repo2IsSmb
                            && repo1.getUrl().equalsIgnoreCase(repo2.getUrl())))
                            && repo1.getRestrictions().equals(repo2.getRestrictions())
                            && hasSameChildren(repo1, repo2);

                    if (isSame) {
                        // Only the later entry's id is recorded, so the earliest of a group
                        // survives; an id repeats if it matches several earlier entries.
                        duplicates.add(repo2.getRepositoryId());
                    }
                }
            }
        }

        return duplicates;
    }

    private void clearSyncState() {
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(context.getString(R.string.key_scheduled_time));
        editor.remove(context.getString(R.string.key_is_sync_running));
        // apply updates the in-memory preferences at once and writes them to disk asynchronously.
        editor.apply();
    }

    /**
     * Compares a local repository with its server counterpart: RESULT_SAME if they match,
     * RESULT_CHANGED if only the restrictions differ, RESULT_DIFFERENT otherwise.
     */

    public int compareItems(Repository localRepository, Repository apiRepository) {
        // The restrictions mismatch surfaces as RESULT_CHANGED (2) only if every later check
        // passes; any other mismatch gives RESULT_DIFFERENT.
        int remoteVersion = RESULT_SAME;
        if (!localRepository.getRestrictions().equals(apiRepository.getRestrictions())) {
            remoteVersion = RESULT_CHANGED;
        }

        boolean result = localRepository.getType() == apiRepository.getType();
        if (result) {
            result = localRepository.getFilterFromFolder().equals(apiRepository.getFilterFromFolder());
        }
        if (result) {
            result = localRepository.getLoginOption().equals(apiRepository.getLoginOption());
        }
        if (result) {
            result = localRepository.getProxyUrl().equalsIgnoreCase(apiRepository.getProxyUrl());
        }
        if (result) {
            result = localRepository.getDomain().equalsIgnoreCase(apiRepository.getDomain());
        }
        if (result) {
            result = localRepository.getName().equals(apiRepository.getName());
        }
        if (result) {
            result = isSameUsername(localRepository, apiRepository);
        }
        if (result) {
            result = isSameRoot(localRepository, apiRepository);
        }
        if (result) {
            // !a != b holds exactly when both offline flags are equal, so the pair passes only if
            // both or neither are offline.
            result = !localRepository.isOffline() != apiRepository.isOffline();
        }
        if (result) {
            result = hasSameChildren(localRepository, apiRepository);
        }

        if (result) {
            result = SmbComparator.isSameSmbEntry(localRepository, apiRepository);
        }
        return result ? remoteVersion : RESULT_DIFFERENT;
    }

    public boolean isModified(Repository localRepository, Repository apiRepository) {
        // A change in filter folder, credential URL, type or proxy URL (compared case-sensitively
        // here) counts as modified; checks stop at the first change.
        boolean isChanged = !localRepository.getFilterFromFolder().equals(apiRepository.getFilterFromFolder());

        if (!isChanged) {
            isChanged = !isSameCredential(localRepository, apiRepository);
        }
        if (!isChanged) {
            isChanged = !localRepository.getType().equals(apiRepository.getType());
        }
        if (!isChanged) {
            isChanged = !localRepository.getProxyUrl().equals(apiRepository.getProxyUrl());
        }

        return isChanged;
    }

    public Repository findByName(final Repository localRepository, List<Repository> repositories) {
        // Matches on repository id ignoring case, not on name, and returns the first hit or null.
        for( Repository subRepository : repositories) {
            if (subRepository.getRepositoryId().equalsIgnoreCase(localRepository.getRepositoryId())) {
                return subRepository;
            }
        }
        return null;
    }

    /**
     * This method goes through all of the payloads and removes duplicate entries
     **/
    public HubApplicationSettings removeDuplicates(HubApplicationSettings newSettings) {
        // Duplicate ids are found across all payloads at once, then each repository with such an
        // id is removed from every payload's list. The settings object is changed in place and
        // returned.
        List<String> duplicateEntries = findDuplicateNames(newSettings.getAllEntries());
        for (Payload payload : newSettings.getPayloads())
        {
            List<Repository> repositories = payload.getRepositoryList();
            if (repositories == null) {
                continue;
            }

            for (Iterator<Repository> iter = repositories.iterator(); iter.hasNext(); )
            {
                if(duplicateEntries.contains(iter.next().getRepositoryId()))
                    iter.remove();
            }
        }
        return newSettings;
    }

    public List<Repository> filterNewItems(List<Repository> existing, List<Repository> newItems) {
        List<Repository> filteredItems = new ArrayList<>();
        List<Repository> allItems = new ArrayList<>();
        List<Repository> removedItems = new ArrayList<>();
        // Existing items come first, so in any pair with an existing item, the new item is the
        // later one and its id is flagged.
        allItems.addAll(existing);
        allItems.addAll(newItems);

        List<String> duplicates = findDuplicateNames(allItems);

        for (Iterator<Repository> iter = newItems.iterator(); iter.hasNext(); ) {
            Repository repository = iter.next();
            // Only newItems is filtered, and the argument list itself is modified. Each removal
            // consumes one occurrence of the id from duplicates, and a new copy of what remains is
            // returned.
            if (duplicates.contains(repository.getRepositoryId())) {
                if (!removedItems.contains(repository)) {
                    iter.remove();
                    removedItems.add(repository);
                    duplicates.remove(repository.getRepositoryId());
                }
            }
        }
        filteredItems.addAll(newItems);
        return filteredItems;
    }

    public RepositoryGroups computeSyncChanges(HubApplicationSettings apiRepositoryCollection) {
        // existing items

        RepositoryGroups groups = new RepositoryGroups();

        List<Repository> existingItems = repository.fetchRepositories();

        // new items
        List<Repository> workingCopy = apiRepositoryCollection.getAllEntries();

        // With no local repositories, the loop is skipped and every server entry is treated as
        // new.
        if (!existingItems.isEmpty()) {

            for (ListIterator<Repository> iter = existingItems.listIterator(); iter.hasNext(); ) {

                Repository existingItem = iter.next();

                // MY_FILES entries are never deleted, replaced or matched against the server.
                if (existingItem.getType() == RepositoryType.MY_FILES) {
                    continue;
                }

                Repository newItem = findByName(existingItem, workingCopy);

                if (newItem == null) {
                    groups.addDeletedRepository(existingItem);
                    groups.addRepository(existingItem);
                    iter.remove();
                } else {
                    int compareInt = compareItems(existingItem, newItem);

                    if (compareInt != RESULT_SAME) {

                        // Only RESULT_DIFFERENT clears the sync state; a change in restrictions
                        // alone still replaces the entry.
                        if (compareInt == RESULT_DIFFERENT) {
                            clearSyncState();
                        }

                        if (isModified(existingItem, newItem)
                                || hasChangedLocation(existingItem, newItem)) {
                            groups.addDeletedRepository(existingItem);
                        }
                        groups.addPendingRepository(newItem);
                        workingCopy.remove(newItem);
                        iter.remove();
                        // remove must follow next and precede add, as ListIterator requires. add
                        // inserts the server version before the cursor, so the loop moves on
                        // instead of revisiting it, and existingItems then holds the versions
                        // filterNewItems compares against.
                        iter.add(newItem);
                    } else {
                        // Identical pairs stay in existingItems; removing the server copy from
                        // workingCopy keeps it from being treated as new.
                        workingCopy.remove(newItem);
                    }
                }
            }
        }

        // workingCopy now holds only server entries with no local id match, minus those that
        // duplicate a local or earlier server entry.
        List<Repository> newItems = filterNewItems(existingItems, workingCopy);
        if (!newItems.isEmpty()) {
            for (Repository repository : newItems) {
                // Every new entry that carries mandatory files clears the sync state.
                if (!repository.getMandatoryFileList().isEmpty()) {
                    clearSyncState();
                }
            }
        }
        groups.addMandatoryRepositories(newItems);

        return groups;
    }
}
