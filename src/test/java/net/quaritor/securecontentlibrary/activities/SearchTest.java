/*
 * Runs a search of My Library against two servers set up in installHosts: the host's WebDAV
 * repository over host.documents, and a SharePointStandIn over a temporary site folder. Each holds
 * two files with "Budget" in their names, and WebDAV also holds one without. The agent
 * configuration is rewritten so that its second repository becomes SharePoint with another login
 * option, and it is installed before the test logs in. searchOfLibraryRoot logs in and builds the
 * search intent for the virtual root. The test then checks the empty-query toast, the hits of both
 * repositories, one hit's details, an empty result and the suggestions made from earlier queries.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.agent.AgentStandIn;
import stubs.sharepoint.SharePointStandIn;

/**
 * Search of My Library: after the login, the search of the library's root asks the WebDAV and
 * the SharePoint (on premises) stand-ins, each holding two "Budget" files in different folders.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    /**
     * Kept so stopSharePoint can shut the server down after each test.
     */
    private SharePointStandIn sharePoint;

    @Before
    public void installHosts() throws Exception {
        write(host.documents, "Projects/Budget 2024.xlsx");
        write(host.documents, "Archive/Budget 2023.xlsx");
        // Welcome.txt has no "Budget" in its name, so it must not appear among the hits.
        write(host.documents, "Welcome.txt");
        File team = host.folder.newFolder("site");
        write(team, "Plans/Budget plan.docx");
        write(team, "Old/Budget notes.txt");
        // The server accepts the same user and password that searchOfLibraryRoot logs in with.
        sharePoint = SharePointStandIn.start(team, "alice", "Secret-1");
        // The template's second repository becomes a SharePoint one (type 2) with the directory login.
        String configuration = AgentStandIn.configuration(host.webDav.url(), sharePoint.url(), "", "")
                .replace("<repositoryType>8</repositoryType>", "<repositoryType>2</repositoryType>")
                .replace("<repositoryLoginOption>2</repositoryLoginOption>", "<repositoryLoginOption>1</repositoryLoginOption>");
        // Installed here, before the test's login reads the configuration.
        AgentStandIn.install(host.application, configuration);
    }

    @After
    public void stopSharePoint() {
        sharePoint.stop();
    }

    @Test
    public void searchesBothRepositoriesShowsDetailsAndSuggestsEarlierQueries() throws Exception {
        // The search is built straight from the intent the list's search button would send,
        // without going through the list.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchOfLibraryRoot()).setup().get();
        EditText box = search.findViewById(R.id.search_text_box);

        // With the box still empty, the search action only shows a toast, and the server-search
        // progress stays hidden.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.search_text_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.searchingOnServerLayout).getVisibility());

        search(search, "budget");
        ListView results = search.findViewById(R.id.searchListView);
        List<String> found = new ArrayList<>();
        // Header rows come first in the adapter, so counting starts after them; each hit is keyed
        // as repository id, colon, full path.
        for (int i = results.getHeaderViewsCount(); i < results.getAdapter().getCount(); i++) {
            RepoFile file = (RepoFile) results.getAdapter().getItem(i);
            found.add(file.getRepository().getRepositoryId() + ":" + file.getFullPath2());
        }
        // The test expects WebDAV's hits before SharePoint's, each ordered by path, so
        // "/Archive/…" comes before "/Projects/…" and "/Old/…" before "/Plans/…".
        assertEquals(Arrays.asList("documents:/Archive/Budget 2023.xlsx", "documents:/Projects/Budget 2024.xlsx",
                "team:/Old/Budget notes.txt", "team:/Plans/Budget plan.docx"), found);

        // The header count plus 2 is the third hit, "team:/Old/Budget notes.txt", whose details
        // must show its name and folder path "/Old/".
        shadowOf(results).performItemClick(results.getHeaderViewsCount() + 2);
        assertEquals("Budget notes.txt", ((TextView) search.findViewById(R.id.content_name)).getText().toString());
        assertEquals("/Old/", ((TextView) search.findViewById(R.id.content_path_value)).getText().toString());
        // Closing the details returns to the search box for the next query.
        search.findViewById(R.id.detail_page_back).performClick();

        search(search, "invoice");
        // A query with no hits shows the empty layout and hides the results layout.
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_search_results_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.searchResultRelativeLayout).getVisibility());

        // Clearing the box brings back the suggestions, listing the earlier queries in the order
        // they were made.
        search.findViewById(R.id.clear_icon).performClick();
        ListView suggestions = search.findViewById(R.id.searchSuggestionListView);
        assertEquals(View.VISIBLE, search.findViewById(R.id.suggestionLinearLayout).getVisibility());
        assertEquals(Arrays.asList("budget", "invoice"),
                Arrays.asList(suggestions.getAdapter().getItem(0), suggestions.getAdapter().getItem(1)));
    }

    /**
     * Logs in as the start does, then opens the search the way the content list's search button
     * does, for the root of the WebDAV repository, which My Library shares with SharePoint.
     */
    private Intent searchOfLibraryRoot() throws InterruptedException {
        // The login must start the content list before the search is opened.
        LibraryHost.logIn(host.openLogin(), "alice", "Secret-1");
        assertEquals(ContentListActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());

        // A virtual folder at Folder.ROOT_PATH is used as the root of the library rather than a
        // folder on the server.
        Folder root = new Folder();
        root.setVirtual(true);
        root.setPath(Folder.ROOT_PATH);
        // The root takes the repository with id "documents"; if none has that id, the folder is
        // left without a repository.
        for (Repository repository : LibraryHost.inject(AppSettings.class).getRepositories()) {
            if ("documents".equals(repository.getRepositoryId())) {
                root.setRepository(repository);
            }
        }
        return new Intent(host.application, SearchActivity.class).putExtra("selectedFolder", root);
    }

    /**
     * Each search must show the server progress at once, and the method returns only after that
     * progress is GONE again.
     */
    private static void search(SearchActivity search, String word) throws InterruptedException {
        EditText box = search.findViewById(R.id.search_text_box);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View searching = search.findViewById(R.id.searchingOnServerLayout);
        assertEquals(View.VISIBLE, searching.getVisibility());
        LibraryHost.waitUntil(() -> searching.getVisibility() == View.GONE);
    }

    /**
     * Creates any missing parent folders, then writes text naming the path, so every file is
     * non-empty and has different content.
     */
    private static void write(File root, String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("content of " + path).getBytes(StandardCharsets.UTF_8));
    }
}
