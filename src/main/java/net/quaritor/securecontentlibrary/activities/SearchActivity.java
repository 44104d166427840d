/*
 * Runs the search screen for the one folder passed in the intent. Each change to the text is
 * matched against stored files through SearchModule. The search key, a tap on a suggestion or
 * either "Search on server" button starts a server search, and its partial and final results come
 * back through the SearchEventListener callbacks. The searchingOnServer flag is raised when a
 * server search starts and cleared on completion, failure or cancel; it decides which of the
 * suggestion, result, empty and searching layouts show. Download events reach the detail drawer
 * only between onResume and onPause, and most result menu actions open that drawer.
 */
package net.quaritor.securecontentlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import activityresult.ActivityResultHelper;
import app.remote.model.Repository;
import app.ui.binding.SearchLayoutBinding;
import app.ui.binding.SearchOnServerLayoutBinding;
import app.ui.binding.SearchResultsListHeaderBinding;
import app.ui.binding.SearchUiBinding;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ActivityResultCallback;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.DownloadObserver;
import net.quaritor.securecontentlibrary.contracts.FileMenuListener;
import net.quaritor.securecontentlibrary.contracts.SearchEventListener;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.SearchCriteria;
import net.quaritor.securecontentlibrary.modules.SearchModule;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.ui.ContentListAdapter;
import net.quaritor.securecontentlibrary.ui.FileDetailLayoutDrawerHelper;
import net.quaritor.securecontentlibrary.ui.SearchSuggestionAdapter;

/**
 * The search of the action bar, for the folder the content list shows ("selectedFolder").
 * <p>
 * With an empty search box the earlier searches are suggested; a tap on one searches for it
 * again. Typing shows the matching files already stored on the device; the search key or "Search
 * on server" asks every repository of the folder (SearchModule), whose results come in while the
 * servers answer, and "Stop searching" cancels. A blank query is not searched. A result opens its
 * details in the drawer on the right, the same file details the content list shows.
 */
public class SearchActivity extends BaseActivity implements SearchEventListener, DownloadObserver,
        FileMenuListener, ActivityResultCallback {

    @Inject
    private SearchModule searchModule;
    @Inject
    private ApplicationState applicationState;
    @Inject
    private AppSettings appSettings;
    @Inject
    private NetworkUtils networkUtils;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private FileStateChecker downloadUtils;
    @Inject
    private SharedContentEntityList sharedContentEntityList;
    @Inject
    private RepositoryDao repositoryDao;
    @Inject
    private DownloadManager downloadManager;
    @Inject
    private FileDetailLayoutDrawerHelper fileDetailLayoutDrawerHelper;

    private SearchLayoutBinding binding;
    private SearchUiBinding searchUi;
    private ContentListAdapter resultsAdapter;
    /**
     * Read once from the intent's "selectedFolder" extra; its path goes into every SearchCriteria
     * and it is the folder handed to executeSearch, so a search expects it to be set.
     */
    private Folder selectedFolder;
    /**
     * True from the start of a search on the server until it completes or is cancelled.
     */
    private boolean searchingOnServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before anything below, since every @Inject field is null until it
        // runs.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        AppUtils.redirectToSplash(this, this, applicationState);
        binding = SearchLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The search views are attached inside the layout's content frame, so searchUi and binding
        // belong to one view tree.
        searchUi = SearchUiBinding.inflate(getLayoutInflater(), binding.contentFrame, true);
        selectedFolder = (Folder) getIntent().getSerializableExtra("selectedFolder");

        // The detail drawer opens only for a result, never by a swipe.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, binding.fileDetailLayoutTab);
        fileDetailLayoutDrawerHelper.setActivityContext(this);
        fileDetailLayoutDrawerHelper.setFileDetailLayoutView(binding.fileDetailLayoutTab);
        fileDetailLayoutDrawerHelper.setActivityResultLauncher(new ActivityResultHelper(this, this));

        // Registered before any search can start, so the callbacks of the first search already
        // reach this screen.
        searchModule.setSearchListener(this);
        setUpSearchBar();
        setUpResultsList();
        // The layout holds two copies of the search/stop buttons; both get the same handlers, and
        // updateSearchingViews keeps their states in step.
        setUpSearchOnServerButtons(searchUi.onDemandSearch);
        setUpSearchOnServerButtons(searchUi.onDemandSearchLayout);
        // Starts on the suggestions, the same state an empty box shows.
        showSuggestions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so download events are received only while the
        // screen is resumed and the listener is added once per resume.
        downloadManager.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        downloadManager.removeListener(this);
    }

    @Override
    protected void onDestroy() {
        // A server search still running is cancelled along with the screen, and so is any metadata
        // fetch the drawer started.
        if (searchingOnServer) {
            searchModule.cancelSearch();
        }
        fileDetailLayoutDrawerHelper.cancelFileMetaDataFetch();
        super.onDestroy();
    }

    private void setUpSearchBar() {
        ((TextView) binding.navDropdownLayout.findViewById(R.id.search_folder_name))
                .setText(getString(R.string.search_in_folder, getFolderTitle()));
        binding.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first closes an open detail drawer; only a press with the drawer closed
                // leaves the screen.
                if (binding.drawerLayout.isDrawerOpen(binding.fileDetailLayoutTab)) {
                    closeFileDetails();
                } else {
                    finish();
                }
            }
        });
        binding.clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box goes through the text watcher, which cancels a running server
                // search and brings back the suggestions.
                binding.searchTextBox.setText("");
            }
        });
        binding.searchTextBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change runs this, including text set in code by setText, such as a tapped
                // suggestion or the clear icon.
                onSearchTextChanged(s.toString());
            }
        });
        binding.searchTextBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; any other action returns false
                // and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOnServer();
                    return true;
                }
                return false;
            }
        });
    }

    private void setUpResultsList() {
        // Results use the content list's adapter, so rows show download state and a file menu
        // whose actions come back to this activity as FileMenuListener calls.
        resultsAdapter = new ContentListAdapter(this, downloadUtils, applicationState, sharedContentEntityList,
                appSettings, repositoryDao, false);
        resultsAdapter.setDownloadManager(downloadManager);
        resultsAdapter.setFileMenuListener(this);
        // The header is not selectable (the false argument), and from here on list positions are
        // one higher than adapter positions.
        searchUi.searchListView.addHeaderView(
                SearchResultsListHeaderBinding.inflate(getLayoutInflater(), searchUi.searchListView, false).getRoot(),
                null, false);
        searchUi.searchListView.setAdapter(resultsAdapter);
        searchUi.searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list adds its header to the positions, so the row is taken from the list.
                Object item = parent.getItemAtPosition(position);
                // Position 0 is the header, added with null data, so the list gives null there and
                // the tap is ignored.
                if (item instanceof RepoFile) {
                    showFileDetails((RepoFile) item);
                }
            }
        });
        searchUi.searchSuggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String suggestion = (String) parent.getItemAtPosition(position);
                // Setting the text first runs the watcher, which shows the stored matches and
                // cancels a running server search; searchOnServer then starts the new one.
                binding.searchTextBox.setText(suggestion);
                // Puts the cursor after the text, for example at 6 for "report".
                binding.searchTextBox.setSelection(suggestion.length());
                searchOnServer();
            }
        });
    }

    private void setUpSearchOnServerButtons(SearchOnServerLayoutBinding buttons) {
        buttons.searchOnServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOnServer();
            }
        });
        buttons.stopSearchOnServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchModule.cancelSearch();
            }
        });
    }

    /**
     * The folder's name, or the repository's title at its root.
     */
    private String getFolderTitle() {
        // With no folder the title is empty. A name of "" or "/" marks the repository root and is
        // replaced by the repository's title when a repository is set.
        if (selectedFolder == null) {
            return "";
        }
        String name = selectedFolder.getName();
        // For example, the name "/" with a repository gives the repository title, while "Docs"
        // stays "Docs".
        if ((TextUtils.isEmpty(name) || "/".equals(name)) && selectedFolder.getRepository() != null) {
            return AppUtils.getRepositoryTitle(this, selectedFolder.getRepository());
        }
        return name;
    }

    private SearchCriteria buildCriteria(String query) {
        // Both callers pass an already trimmed query; the criteria also carry the selected
        // folder's path.
        SearchCriteria criteria = new SearchCriteria();
        criteria.setQuery(query);
        criteria.setFolderPath(selectedFolder.getPath());
        return criteria;
    }

    /**
     * An empty box suggests the earlier searches; any text shows the stored files whose names
     * match. Typing during a search on the server stops it, as its results are for other text.
     */
    private void onSearchTextChanged(String text) {
        // The clear icon follows the raw text, so a box holding only spaces still shows it even
        // though the trimmed query is blank and the suggestions show.
        binding.clearIcon.setVisibility(text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        if (searchingOnServer) {
            searchModule.cancelSearch();
        }
        String query = text.trim();
        if (query.isEmpty()) {
            showSuggestions();
            return;
        }
        List<ContentEntity> localMatches = new ArrayList<>();
        // Without a current repository in the app state no stored match is looked up, and the
        // empty list leads to the empty or searching view in showResults.
        if (applicationState.getRepository() != null) {
            localMatches = searchModule.getMatchingNodes(buildCriteria(query));
        }
        showResults(localMatches);
    }

    /**
     * Searches every repository of the folder on the server. A blank query is refused, and
     * without a network only the offline note shows.
     */
    private void searchOnServer() {
        // The same trimmed text the watcher matches locally; for example, "  plan " searches for
        // "plan".
        String query = binding.searchTextBox.getText().toString().trim();
        if (query.isEmpty()) {
            toastUtils.showToast(getString(R.string.search_text_empty));
            return;
        }
        if (!networkUtils.isNetworkAvailable()) {
            // The offline note stays up until a later search finds a network, and the line below
            // then hides it.
            binding.offlineLayout.setVisibility(View.VISIBLE);
            return;
        }
        binding.offlineLayout.setVisibility(View.GONE);
        hideKeyboard();
        // A search already running is cancelled before the module's criteria, text and cache are
        // replaced for the new one.
        if (searchingOnServer) {
            searchModule.cancelSearch();
        }
        Logger.info("[SearchActivity][searchOnServer] query: " + query);
        // History is recorded before the search runs, so the query appears in the suggestions even
        // if every server fails.
        searchModule.addSearchHistory(query);
        searchModule.clearSearchCache();
        // Cache, criteria and text are all set before executeSearch at the end; ApplicationState
        // also keeps the query as the current search.
        searchModule.setSearchCriteria(buildCriteria(query));
        searchModule.setSearchText(query);
        ApplicationState.setCurrentSearch(query);
        // The flag is raised before the list is emptied and the views switched, so the empty list
        // shows the results area with its searching row rather than the no-results note.
        searchingOnServer = true;
        resultsAdapter.setContentEntityList(new ArrayList<ContentEntity>());
        resultsAdapter.notifyDataSetChanged();
        searchUi.suggestionLayout.setVisibility(View.GONE);
        searchUi.emptySearchResultsLayout.setVisibility(View.GONE);
        searchUi.searchResultLayout.setVisibility(View.VISIBLE);
        updateSearchingViews();
        searchModule.executeSearch(selectedFolder);
    }

    private void showSuggestions() {
        // The adapter is rebuilt from the module's history on each call, so a query added by the
        // last server search shows right away.
        List<String> suggestions = searchModule.getSearchHistory();
        searchUi.searchSuggestionListView.setAdapter(new SearchSuggestionAdapter(this, suggestions));
        // With no history only the recent-searches header is hidden; the suggestion layout itself
        // still shows.
        searchUi.recentSearchesHeader.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
        searchUi.suggestionLayout.setVisibility(View.VISIBLE);
        searchUi.searchResultLayout.setVisibility(View.GONE);
        searchUi.emptySearchResultsLayout.setVisibility(View.GONE);
        updateSearchingViews();
    }

    /**
     * The results, or the note that there are none once no search on the server is running.
     */
    private void showResults(List<ContentEntity> results) {
        // A copy is sorted, so neither the caller's list nor the module's growing list is
        // reordered; the order is ContentEntity's natural order.
        List<ContentEntity> shown = new ArrayList<>(results);
        Collections.sort(shown);
        resultsAdapter.setContentEntityList(shown);
        resultsAdapter.notifyDataSetChanged();
        searchUi.suggestionLayout.setVisibility(View.GONE);
        // While a server search runs, an empty list keeps the results area visible. For example, a
        // search with no hits shows the searching row until onSearchComplete clears the flag, and
        // only then the empty note.
        boolean empty = shown.isEmpty() && !searchingOnServer;
        searchUi.emptySearchResultsLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        searchUi.searchResultLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        updateSearchingViews();
    }

    private void updateSearchingViews() {
        searchUi.searchingOnServerLayout.setVisibility(searchingOnServer ? View.VISIBLE : View.GONE);
        // Both button sets get the same state: the search button shows when idle and the stop
        // button shows while searching.
        for (SearchOnServerLayoutBinding buttons : new SearchOnServerLayoutBinding[]{searchUi.onDemandSearch, searchUi.onDemandSearchLayout}) {
            buttons.searchOnServerButton.setVisibility(searchingOnServer ? View.GONE : View.VISIBLE);
            buttons.stopSearchOnServerButton.setVisibility(searchingOnServer ? View.VISIBLE : View.GONE);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Hides the keyboard shown for the search box, so the results that come in are not
            // covered.
            inputMethodManager.hideSoftInputFromWindow(binding.searchTextBox.getWindowToken(), 0);
        }
    }

    /**
     * Shows the file in the detail drawer; the copy stored on the device is preferred, as it
     * knows whether the file is downloaded.
     */
    private void showFileDetails(RepoFile file) {
        // resolveNode gives the stored copy; when it gives null, the result itself is shown.
        RepoFile storedFile = searchModule.resolveNode(file);
        fileDetailLayoutDrawerHelper.showDrawer(storedFile != null ? storedFile : file);
        // The helper's own back only closes the drawer of the content list.
        binding.detailPageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFileDetails();
            }
        });
        // The drawer is locked closed only against swipes, so opening it from code still works.
        binding.drawerLayout.openDrawer(binding.fileDetailLayoutTab);
    }

    private void closeFileDetails() {
        // The helper's state is reset before the drawer closes, and the list is redrawn so rows
        // follow any state change made from the details.
        fileDetailLayoutDrawerHelper.resetDrawer();
        binding.drawerLayout.closeDrawer(binding.fileDetailLayoutTab);
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchPreExecute(Repository repository) {
        Logger.debug("[SearchActivity][onSearchPreExecute] " + repository.getRepositoryId());
    }

    @Override
    public void onSearchNodesFound(List<ContentEntity> list, String query, boolean isPagination) {
        // The module keeps adding to its list while the servers answer, so a copy is shown.
        showResults(list);
    }

    @Override
    public void onSearchComplete(List<ContentEntity> list) {
        // The flag is cleared before showResults, so an empty final list shows the no-results
        // note.
        searchingOnServer = false;
        showResults(list);
    }

    @Override
    public void onSearchFailure() {
        searchingOnServer = false;
        // A failure replaces whatever rows earlier callbacks showed with an empty list and clears
        // the flag, so the no-results note appears.
        showResults(new ArrayList<ContentEntity>());
    }

    /**
     * The module reports every answer but 200 here; the multistatus (207) of a DASL search is an
     * answer with results.
     */
    @Override
    public void onSearchFailure(Repository repository, int errorCode) {
        Logger.warn("[SearchActivity][onSearchFailure] " + repository.getRepositoryId() + " code: " + errorCode);
        // Only statuses outside 200 to 299 raise a toast: 207 stays silent, while 401 or 500 shows
        // a toast naming the repository.
        if (errorCode < 200 || errorCode >= 300) {
            toastUtils.showToast(getString(R.string.search_failed, AppUtils.getRepositoryTitle(this, repository)));
        }
    }

    @Override
    public void onSearchCancel() {
        // Cancelling keeps the rows already shown and only swaps the stop buttons back to search
        // and hides the searching row.
        searchingOnServer = false;
        updateSearchingViews();
    }

    @Override
    public void handleOnActivityResult(Intent data, int resultCode, int requestCode) {
        // After signing in again from the details, the user repeats the action.
        Logger.debug("[SearchActivity][handleOnActivityResult] request " + requestCode + " result " + resultCode);
    }

    @Override
    public void onDownloadCompleteOrFailure(int statusType, RepoFile file) {
        // The drawer is updated only while it is open, but the list is refreshed in every case so
        // the rows follow the download.
        if (binding.drawerLayout.isDrawerOpen(binding.fileDetailLayoutTab)) {
            // Status 1201 gets the helper's download-complete layout; any other status hides the
            // progress and resets the helper's open flag.
            if (statusType == 1201) {
                fileDetailLayoutDrawerHelper.setLayoutOnDownloadComplete(file);
            } else {
                fileDetailLayoutDrawerHelper.setProgressInvisible();
                fileDetailLayoutDrawerHelper.resetIsOpenClickedFlag();
            }
        }
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFileTypeNotSupportedCallBack(RepoFile file) {
        fileDetailLayoutDrawerHelper.setProgressInvisible();
    }

    @Override
    public void update(Object message) {
        // Progress messages are matched by type, and anything that is not a RepoFile is ignored.
        if (message instanceof RepoFile) {
            fileDetailLayoutDrawerHelper.updateDownloadProgress((RepoFile) message);
        }
    }

    // The actions of a result's menu are those of its details, which the drawer shows.

    @Override
    public void openFile(RepoFile content, View view) {
        showFileDetails(content);
    }

    @Override
    public void downloadFile(RepoFile content, View view) {
        showFileDetails(content);
    }

    @Override
    public void openFileDetails(RepoFile content) {
        showFileDetails(content);
    }

    @Override
    public void checkOutFile(RepoFile content) {
        showFileDetails(content);
    }

    @Override
    public void discardCheckOut(RepoFile content) {
        showFileDetails(content);
    }

    @Override
    public void checkInFile(RepoFile content) {
        showFileDetails(content);
    }

    @Override
    public void openFolder(Folder content) {
        // Search results are files.
    }

    @Override
    public void renameFileOrFolder(ContentEntity content) {
        // Only files of My Files are renamed, and they are not searched on a server.
    }

    @Override
    public void markAsFavorite(ContentEntity content) {
        // The entity may be a folder; only a file opens the details, and a folder is ignored.
        if (content instanceof RepoFile) {
            showFileDetails((RepoFile) content);
        }
    }

    @Override
    public void uploadFile(RepoFile content) {
        showFileDetails(content);
    }

    @Override
    public void deleteFile(RepoFile content) {
        showFileDetails(content);
    }

    @Override
    public void deleteFolder(Folder content) {
        // Search results are files.
    }

    @Override
    public void cancelUploadFile(RepoFile content) {
        showFileDetails(content);
    }

    @Override
    public void cancelDownload(RepoFile content) {
        // The only file action carried out straight from the menu, without opening the details.
        downloadManager.cancelDownload(content, true);
    }

    @Override
    public void cancelCheckIn(RepoFile content) {
        showFileDetails(content);
    }

    @Override
    public void fileMenuClosed(int position) {
    }

    @Override
    public void fileMenuOpened(int position) {
    }
}
