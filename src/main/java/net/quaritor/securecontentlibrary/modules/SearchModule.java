/*
 * Runs one search across several repositories and merges their results for a single
 * SearchEventListener. setSearchCriteria and setSearchListener must come first. executeSearch then
 * starts one SearchTask per repository, each handed this module, and search() sends a repository's
 * query to the client from RepositoryProviderFactory with this module as its listener. Result
 * batches arrive in onListLoaded and per-repository status codes in onItemChecked; both post their
 * work to a main-thread Handler that appends results, counts repositories and notifies the
 * listener. onSearchCoroutineComplete ends the search once the count reaches the number of
 * repositories, while cancelSearch stops the tasks and returns stored results for the current
 * repository.
 */
package net.quaritor.securecontentlibrary.modules;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Runs searches across the configured repositories
 */
public class SearchModule implements net.quaritor.securecontentlibrary.contracts.ListAndItemListener {

    private static final boolean searchEnabled = true;


    /**
     * Current search parameters
     */
    private net.quaritor.securecontentlibrary.models.SearchCriteria searchCriteria;
    /**
     * Null until setSearchCriteria creates it. The runnable in onListLoaded appends to it, so the
     * criteria must be set before any results arrive.
     */
    private List<net.quaritor.securecontentlibrary.models.ContentEntity> searchResults;
    private app.remote.model.Repository currentRepository;
    private List<app.remote.model.Repository> repositories;
    private Handler handler;
    private String searchText;
    /**
     * Counts repositories that have reported through onItemChecked. It is incremented only in
     * main-thread runnables and reset by executeSearch, cancelSearch and a finished search.
     */
    private int completionCount;
    /**
     * searching guards cancelSearch, and cancelled makes onListLoaded drop later batches.
     */
    private boolean searching, cancelled;
    private net.quaritor.securecontentlibrary.contracts.SearchEventListener searchListener;
    /**
     * Static, so every SearchModule instance shares this one map. Only HTTP 200 codes are stored,
     * keyed by repository, and nothing in this class removes entries.
     */
    private static Map<app.remote.model.Repository, Integer> searchResultCodes = new ConcurrentHashMap<app.remote.model.Repository, Integer>();
    private final net.quaritor.securecontentlibrary.models.AppSettings appSettings;
    private final Context context;
    /**
     * Holds one task per repository key. put replaces an existing entry for the same repository,
     * and cancelSearch cancels and empties all of them.
     */
    private final Map<app.remote.model.Repository, net.quaritor.securecontentlibrary.coroutinetask.SearchTask> searchTasks = new HashMap<app.remote.model.Repository, net.quaritor.securecontentlibrary.coroutinetask.SearchTask>();
    private final RepositoryProviderFactory repositoryFactory;
    private final net.quaritor.securecontentlibrary.repository.storage.SearchSuggestionDao searchHistoryStore;
    private final net.quaritor.securecontentlibrary.common.SourceListFilter sourceListFilter;
    private final net.quaritor.securecontentlibrary.repository.storage.FileDao fileDao;
    private final net.quaritor.securecontentlibrary.repository.storage.SearchOnServerResultDao searchOnServerDao;
    private final net.quaritor.securecontentlibrary.common.ApplicationState applicationState;
    private final coroutines.DispatcherProvider dispatchers;
    private final coroutines.CoroutineLauncher launcher;
    /**
     * Field-injected, so Guice fills it only after the constructor returns, and the constructor
     * must not use it.
     */
    @Inject
    private net.quaritor.securecontentlibrary.managers.InactivityManager inactivityManager;

    private void sortResults(List<net.quaritor.securecontentlibrary.models.ContentEntity> list) {
        if (!(list.isEmpty())) {
            // Uses ContentEntity's natural ordering.
            Collections.sort(list);
        }
    }


    @Inject
    public SearchModule( //
                         final Context context, //
                         final net.quaritor.securecontentlibrary.models.AppSettings appSettings, //
                         final RepositoryProviderFactory repositoryFactory, //
                         final net.quaritor.securecontentlibrary.repository.storage.FileDao fileDao, //
                         final net.quaritor.securecontentlibrary.repository.storage.SearchSuggestionDao searchHistoryStore, //
                         final net.quaritor.securecontentlibrary.repository.storage.SearchOnServerResultDao searchOnServerDao, //
                         net.quaritor.securecontentlibrary.common.SourceListFilter sourceListFilter,
                         net.quaritor.securecontentlibrary.common.ApplicationState applicationState, //
                         coroutines.DispatcherProvider dispatchers,
                         coroutines.CoroutineLauncher launcher) {


        this.context = context;
        this.appSettings = appSettings;
        this.repositoryFactory = repositoryFactory;
        this.searchHistoryStore = searchHistoryStore;
        this.sourceListFilter = sourceListFilter;
        this.fileDao = fileDao;
        this.searchOnServerDao = searchOnServerDao;
        this.applicationState = applicationState;
        this.dispatchers = dispatchers;
        this.launcher = launcher;
    }

    private void clearLoadingState() {
        // Restarts the timeout that startLoadingState stopped. It does not clear the suspended
        // flag; onListLoaded does that.
        this.inactivityManager.startTimeout();
    }


    private void startLoadingState() {
        this.inactivityManager.setSuspended(true);
        this.inactivityManager.stopTimeout(true);

    }

    public void setSearchCriteria(final net.quaritor.securecontentlibrary.models.SearchCriteria criteria) {
        this.searchCriteria = criteria;
        // A new criteria always starts an empty result list and drops the results of any earlier
        // search.
        searchResults = new ArrayList<net.quaritor.securecontentlibrary.models.ContentEntity>();
    }

    public void setSearchText(String text) {
        this.searchText = text;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onListLoaded(List<net.quaritor.securecontentlibrary.models.RepoFile> elements) {
        // The inactivity manager is resumed on every batch, before the cancelled check, so this
        // happens even for batches that arrive after a cancel.
        inactivityManager.setSuspended(false);
        inactivityManager.restartTimeout();
        if (cancelled)
            return;
        final List<net.quaritor.securecontentlibrary.models.ContentEntity> nonEmptyList = new ArrayList<>();
        // A null or empty batch adds nothing.
        addNonEmpty(nonEmptyList, elements);
        net.quaritor.securecontentlibrary.common.Logger.debug("Final Searched Result : parseSearchedXML" + nonEmptyList);
        // The batch is appended on the main thread. The listener is then notified on the main
        // thread with the whole accumulated list, not just this batch.
        if (handler == null) {
            // Created lazily here or in onItemChecked. Both post to the main looper, so their
            // runnables run one after another, in posting order, on the main thread.
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                searchResults.addAll(nonEmptyList);
                net.quaritor.securecontentlibrary.common.Logger.debug("Final Searched Result : parseSearchedXML" + searchResults.size());
                if (searchListener != null) {
                    // An empty accumulated list reports failure only when completionCount equals
                    // the number of repositories configured in appSettings, not the filtered
                    // repositories list. For example, with 3 configured and 2 counted, nothing is
                    // sent yet.
                    if (searchResults.isEmpty()) {
                        if (completionCount == appSettings.getRepositories().size()) {
                            searchListener.onSearchFailure();
                        }
                    } else {
                        // Checked again because a cancel can land between posting and running; a
                        // batch posted earlier is still appended but not reported.
                        if (!cancelled) {
                            // send search result only if not cancelled
                            searchListener.onSearchNodesFound(searchResults, searchCriteria.getQuery(), true);
                        }
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onItemChecked(app.remote.model.Repository repository, int result) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        final int code = result;
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Counted for every code, success or not, so the count can still reach
                // repositories.size() when some repositories fail.
                completionCount++;
                // Only HTTP 200 is recorded. Any other code, including 0 from a failed search(),
                // goes to onSearchFailure for that repository when a listener is set.
                if (code == HttpStatus.SC_OK) {
                    searchResultCodes.put(repository, code);
                } else if (searchListener != null) {
                    searchListener.onSearchFailure(repository, code);
                }
            }
        });
    }


    /**
     * aggregates single search results into list
     */
    private synchronized void addNonEmpty(final List<net.quaritor.securecontentlibrary.models.ContentEntity> nonEmptyList,
                                          List<net.quaritor.securecontentlibrary.models.RepoFile> elements) {
        if (elements != null && !elements.isEmpty()) {
            nonEmptyList.addAll(elements);
        }
    }

    /**
     * logs the search result for each repository
     */
    private void logResults() {
        // Iterates the shared static map, so it can include repositories from earlier searches or
        // from other instances.
        for (Map.Entry<app.remote.model.Repository, Integer> entry : searchResultCodes.entrySet()) {
            net.quaritor.securecontentlibrary.common.Logger.info("[SearchModule][calculateSearchResult] : login result for repository " + entry.getKey().getRepositoryId() + ", result code : " + entry.getValue(), true);
        }
    }

    /**
     * after a cancel, notifies the listener with the stored results of the current repository
     */
    private void notifySearchNodesFound() {
        // Reads the results that searchOnServerDao stored for currentRepository, not the in-memory
        // searchResults.
        final List<net.quaritor.securecontentlibrary.models.ContentEntity> remoteNodes = getNodesForRepository(currentRepository);
        if (searchListener != null) {
            searchListener.onSearchNodesFound(remoteNodes, searchCriteria.getQuery(), true);
        }
    }

    public void cancelSearch() {
        // Does nothing unless a search is running, so a second cancel, or a cancel after
        // completion, is ignored.
        if (searching) {
            completionCount = 0;
            net.quaritor.securecontentlibrary.common.Logger.warn("[cancelSearchOnServer][ searchcompletioncount]" + completionCount);
            net.quaritor.securecontentlibrary.common.Logger.debug("[SearchModule][cancelSearchOnServer] starting");
            // Set before the tasks are cancelled, so onListLoaded drops every batch that arrives
            // from now on.
            cancelled = true;
            Collection<net.quaritor.securecontentlibrary.coroutinetask.SearchTask> searchTaskList = searchTasks.values();
            for (net.quaritor.securecontentlibrary.coroutinetask.SearchTask task : searchTaskList) {
                task.cancel();
            }
            searchTasks.clear();
            if (searchListener != null) {
                searchListener.onSearchCancel();
            }
            searching = false;
            applicationState.setSearchInProgress(false);
            net.quaritor.securecontentlibrary.common.ApplicationState.setCurrentSearch(null);
            // The listener receives onSearchCancel first and then the stored results for the
            // current repository.
            notifySearchNodesFound();
            clearLoadingState();
        }
    }

    public void clearSearchCache() {
        searchOnServerDao.deleteAll();
    }

    /**
     * Resets the count and flags, deletes stored search responses, then starts one SearchTask per
     * repository returned by sourceListFilter. A null list starts none. searchCriteria and
     * searchListener are used as they are at this moment.
     */
    public void executeSearch(final net.quaritor.securecontentlibrary.models.Folder folder) {
        net.quaritor.securecontentlibrary.common.Logger.debug("[SearchModule][executeSearchCoroutineTask]: Start");
        // The folder must be non-null. Its repository becomes currentRepository, which a later
        // cancel uses.
        currentRepository = folder.getRepository();
        completionCount = 0;
        searching = true;
        cancelled = false;
        applicationState.setSearchInProgress(true);
        startLoadingState();
        repositories = sourceListFilter.listRepositories(folder);
        // Stored search responses are deleted before any task starts.
        net.quaritor.securecontentlibrary.common.ContentUtils.deleteSearchResponse(context);
        if (repositories != null) {
            for (final app.remote.model.Repository repository : repositories) {
                // create a task for each configured repository
                net.quaritor.securecontentlibrary.coroutinetask.SearchTask task = new net.quaritor.securecontentlibrary.coroutinetask.SearchTask(repository, searchCriteria, this, searchListener, dispatchers, launcher);
                searchTasks.put(repository, task);
                // execute search task for each repository
                task.start();
            }
        }

        net.quaritor.securecontentlibrary.common.Logger.debug("[SearchModule][executeSearchCoroutineTask]: End");
    }

    /**
     * Looks up the locally stored copy of the given node.
     *
     * @param node
     * @return the stored node, or null if there is none
     */
    public net.quaritor.securecontentlibrary.models.RepoFile resolveNode(final net.quaritor.securecontentlibrary.models.RepoFile node) {
        net.quaritor.securecontentlibrary.models.RepoFile file = null;
        // Checks that the node exists before fetching it by its uri and repository; a node that is
        // not stored locally yields null.
        if (fileDao.existsByFile(node)) {
            file = fileDao.fetchFileByUri(node.getUri(), node.getRepository());
        }
        return file;
    }

    public String getLastSearchText() {
        return searchOnServerDao.getQuery();
    }

    public List<net.quaritor.securecontentlibrary.models.ContentEntity> getNodesForRepository(app.remote.model.Repository repo) {

        return searchOnServerDao.getSearchResults(repo);
    }

    public String getSearchText() {
        return searchText;
    }

    public List<String> getSearchHistory() {
        return searchHistoryStore.getSuggestions();
    }

    public void addSearchHistory(String query) {
        searchHistoryStore.insertSuggestion(query);
    }

    /**
     * on completion of search task from all the repositories
     */
    public void onSearchCoroutineComplete() {
        // Only a call that finds completionCount equal to repositories.size() ends the search. For
        // example, with 3 repositories, calls made while the count is 1 or 2 return without
        // effect.
        if (completionCount == repositories.size()) {
            logResults();
            // After this reset, later calls find 0 and do nothing, unless the repository list is
            // empty.
            completionCount = 0;
            if (searchListener != null) {
                searchListener.onSearchComplete(searchResults);
            }
            searching = false;
            applicationState.setSearchInProgress(false);
            clearLoadingState();
        }
    }

    /**
     * Searches the local store for nodes matching the criteria
     *
     * @param criteria
     * @return matching nodes
     */
    public List<net.quaritor.securecontentlibrary.models.ContentEntity> getMatchingNodes(net.quaritor.securecontentlibrary.models.SearchCriteria criteria) {
        List<net.quaritor.securecontentlibrary.models.ContentEntity> results = new ArrayList<net.quaritor.securecontentlibrary.models.ContentEntity>();
        // Searches only the local file store and sorts the results before returning them.
        results.addAll(fileDao.searchForFile(criteria));
        sortResults(results);
        return results;
    }
    /**
     * perform search
     * @param repository - repository details
     * @param criteria - search details
     */
    public void search(@NotNull app.remote.model.Repository repository, net.quaritor.securecontentlibrary.models.SearchCriteria criteria) throws exceptions.ParserException {
        net.quaritor.securecontentlibrary.common.Logger.debug("[SearchModule][search] : Start - for Repository:" + repository);
        // The client is chosen by the repository's type. The factory returns null for types it
        // does not map.
        final RepositoryClient repo = repositoryFactory.getRepository(repository.getType());
        try {
            // Registered before search() so that the client can report back to this module.
            repo.setListener(this);
            repo.search(repository, criteria);
        } catch (InterruptedException | IOException e) {
            net.quaritor.securecontentlibrary.common.Logger.warn("[SearchModule][search] Interrupt during search");
            // Interruption or an I/O error is reported as status 0, which onItemChecked counts as
            // a finished repository and passes to onSearchFailure. A ParserException is not caught
            // and reaches the caller.
            onItemChecked(repository, 0);
        }
    }

    /**
     * @param searchListener this is the search results listener
     */

    public void setSearchListener(net.quaritor.securecontentlibrary.contracts.SearchEventListener searchListener) {
        this.searchListener = searchListener;
    }
}
