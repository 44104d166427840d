package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.agent.AgentStandIn;
import stubs.sharepoint.SharePointStandIn;
import stubs.webdav.WebDavStandIn;

/**
 * Search of My Library: after the login, the search of the library's root asks the WebDAV and
 * the SharePoint (on premises) stand-ins, each holding two "Budget" files in different folders.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private WebDavStandIn webDav;
    private SharePointStandIn sharePoint;

    @Before
    public void installHosts() throws Exception {
        application = RuntimeEnvironment.getApplication();
        AppBootstrapper.getInstance().reset(application);
        File documents = folder.newFolder("documents");
        write(documents, "Projects/Budget 2024.xlsx");
        write(documents, "Archive/Budget 2023.xlsx");
        write(documents, "Welcome.txt");
        File team = folder.newFolder("team");
        write(team, "Plans/Budget plan.docx");
        write(team, "Old/Budget notes.txt");
        webDav = WebDavStandIn.start(documents, "alice", "Secret-1");
        sharePoint = SharePointStandIn.start(team, "alice", "Secret-1");
        Map<String, String> values = new LinkedHashMap<>();
        values.put("WEBDAV_URL", webDav.url());
        values.put("DOMAIN", "CORP");
        values.put("NEXTCLOUD_URL", sharePoint.url());
        values.put("NEXTCLOUD_USER", "");
        values.put("NEXTCLOUD_PASSWORD", "");
        // The template's second repository becomes a SharePoint one (type 2) with the directory login.
        String configuration = AgentStandIn.configuration(values)
                .replace("<repositoryType>8</repositoryType>", "<repositoryType>2</repositoryType>")
                .replace("<repositoryLoginOption>2</repositoryLoginOption>", "<repositoryLoginOption>1</repositoryLoginOption>");
        AgentStandIn.install(application, configuration);
    }

    @After
    public void stopHosts() {
        webDav.stop();
        sharePoint.stop();
    }

    @Test
    public void searchesBothRepositoriesShowsDetailsAndSuggestsEarlierQueries() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchOfLibraryRoot()).setup().get();
        EditText box = search.findViewById(R.id.search_text_box);

        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.search_text_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.searchingOnServerLayout).getVisibility());

        search(search, "budget");
        ListView results = search.findViewById(R.id.searchListView);
        List<String> found = new ArrayList<>();
        for (int i = results.getHeaderViewsCount(); i < results.getAdapter().getCount(); i++) {
            RepoFile file = (RepoFile) results.getAdapter().getItem(i);
            found.add(file.getRepository().getRepositoryId() + ":" + file.getFullPath2());
        }
        assertEquals(Arrays.asList("documents:/Archive/Budget 2023.xlsx", "documents:/Projects/Budget 2024.xlsx",
                "team:/Old/Budget notes.txt", "team:/Plans/Budget plan.docx"), found);

        shadowOf(results).performItemClick(results.getHeaderViewsCount() + 2);
        assertEquals("Budget notes.txt", ((TextView) search.findViewById(R.id.content_name)).getText().toString());
        assertEquals("/Old/", ((TextView) search.findViewById(R.id.content_path_value)).getText().toString());
        search.findViewById(R.id.detail_page_back).performClick();

        search(search, "invoice");
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_search_results_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.searchResultRelativeLayout).getVisibility());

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
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class, waitForStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_user_app_login)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password_app_login)).setText("Secret-1");
        login.findViewById(R.id.btn_login_app_login).performClick();
        assertEquals(ContentListActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());

        Folder root = new Folder();
        root.setVirtual(true);
        root.setPath(Folder.ROOT_PATH);
        for (Repository repository : AppBootstrapper.getInstance().getInjector().getInstance(AppSettings.class).getRepositories()) {
            if ("documents".equals(repository.getRepositoryId())) {
                root.setRepository(repository);
            }
        }
        return new Intent(application, SearchActivity.class).putExtra("selectedFolder", root);
    }

    private static void search(SearchActivity search, String word) throws InterruptedException {
        EditText box = search.findViewById(R.id.search_text_box);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View searching = search.findViewById(R.id.searchingOnServerLayout);
        assertEquals(View.VISIBLE, searching.getVisibility());
        waitUntil(() -> searching.getVisibility() == View.GONE);
    }

    private static void write(File root, String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("content of " + path).getBytes(StandardCharsets.UTF_8));
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(application).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Runs the main looper, which the background work posts its results to, until the condition
     * holds.
     */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
