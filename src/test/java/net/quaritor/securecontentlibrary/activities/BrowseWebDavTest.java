package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.RepositoryType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.agent.AgentStandIn;
import stubs.webdav.WebDavStandIn;

/**
 * After the login, the content list opens the configuration's WebDAV repository (a WebDAV stand-in
 * over a folder with a subfolder and files), opens the subfolder, goes back, refreshes and sorts.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseWebDavTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private File documents;
    private WebDavStandIn webDav;
    private WebDavStandIn nextcloud;

    @Before
    public void installHosts() throws Exception {
        application = RuntimeEnvironment.getApplication();
        AppBootstrapper.getInstance().reset(application);
        documents = folder.newFolder("documents");
        write(new File(documents, "a-notes.txt"), "notes", 1_700_000_000_000L);
        write(new File(documents, "b-report.txt"), "a longer report", 1_500_000_000_000L);
        File projects = new File(documents, "Projects");
        assertTrue(projects.mkdir());
        write(new File(projects, "plan.txt"), "plan", 1_600_000_000_000L);
        webDav = WebDavStandIn.start(documents, "alice", "Secret-1");
        nextcloud = WebDavStandIn.start(folder.newFolder("team"), "teamuser", "Team-1");
        Map<String, String> values = new LinkedHashMap<>();
        values.put("WEBDAV_URL", webDav.url());
        values.put("DOMAIN", "CORP");
        values.put("NEXTCLOUD_URL", nextcloud.url());
        values.put("NEXTCLOUD_USER", "teamuser");
        values.put("NEXTCLOUD_PASSWORD", "Team-1");
        AgentStandIn.install(application, AgentStandIn.configuration(values));
    }

    @After
    public void stopHosts() {
        webDav.stop();
        nextcloud.stop();
    }

    @Test
    public void opensFoldersGoesBackRefreshesAndSorts() throws Exception {
        ContentListActivity contentList = logIn();
        ResourceListFragment fragment = fragmentOf(contentList);

        clickRepository(fragment, RepositoryType.WEBDAV);
        waitForEntries(fragment, "Projects", "a-notes.txt", "b-report.txt");

        clickEntry(fragment, "Projects");
        waitForEntries(fragment, "plan.txt");

        contentList.getOnBackPressedDispatcher().onBackPressed();
        waitForEntries(fragment, "Projects", "a-notes.txt", "b-report.txt");

        write(new File(documents, "c-new.txt"), "new", 1_650_000_000_000L);
        pullToRefresh(fragment);
        waitForEntries(fragment, "Projects", "a-notes.txt", "b-report.txt", "c-new.txt");

        sortBy(contentList, R.string.sort_by_modified_date);
        waitForEntries(fragment, "Projects", "b-report.txt", "c-new.txt", "a-notes.txt");
        sortBy(contentList, R.string.sort_by_name);
        waitForEntries(fragment, "Projects", "a-notes.txt", "b-report.txt", "c-new.txt");
    }

    @Test
    public void aRefusedRepositoryPasswordShowsTheMessageOfTheLogin() throws Exception {
        ContentListActivity contentList = logIn();
        ResourceListFragment fragment = fragmentOf(contentList);
        // The server's password changes after the app login: the repository refuses its sign-in
        // and asks for the credentials on its own login screen.
        int port = URI.create(webDav.url()).getPort();
        webDav.stop();
        webDav = WebDavStandIn.start(documents, "alice", "Secret-2", port);
        clickRepository(fragment, RepositoryType.WEBDAV);
        waitUntil(() -> repositoryOf(fragment, RepositoryType.WEBDAV).getAuthorisationToken().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        clickRepository(fragment, RepositoryType.WEBDAV);
        Intent login = shadowOf(contentList).getNextStartedActivityForResult().intent;
        assertEquals(RepoLoginActivity.class.getName(), login.getComponent().getClassName());
        RepoLoginActivity repoLogin = Robolectric.buildActivity(RepoLoginActivity.class, login).setup().get();
        ((EditText) repoLogin.findViewById(R.id.userName)).setText("alice");
        ((EditText) repoLogin.findViewById(R.id.password)).setText("Secret-1");
        repoLogin.findViewById(R.id.loginButton).performClick();

        TextView message = repoLogin.findViewById(R.id.authenticationMessage);
        waitUntil(() -> message.getText().length() > 0);
        assertEquals(repoLogin.getString(R.string.sso_login_failure_error), message.getText().toString());

        ((EditText) repoLogin.findViewById(R.id.password)).setText("Secret-2");
        repoLogin.findViewById(R.id.loginButton).performClick();
        waitUntil(repoLogin::isFinishing);
        assertEquals(2001, shadowOf(repoLogin).getResultCode());
        shadowOf(contentList).receiveResult(login, shadowOf(repoLogin).getResultCode(), shadowOf(repoLogin).getResultIntent());
        waitForEntries(fragment, "Projects", "a-notes.txt", "b-report.txt");
    }

    /**
     * The splash screen reads the agent's configuration, the app login checks the user against the
     * WebDAV stand-in and opens the content list.
     */
    private ContentListActivity logIn() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent loginIntent = waitForStartedActivity();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_user_app_login)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password_app_login)).setText("Secret-1");
        login.findViewById(R.id.btn_login_app_login).performClick();
        Intent contentList = waitForStartedActivity();
        assertEquals(ContentListActivity.class.getName(), contentList.getComponent().getClassName());
        ContentListActivity activity = Robolectric.buildActivity(ContentListActivity.class, contentList).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ResourceListFragment fragmentOf(ContentListActivity activity) {
        ResourceListFragment fragment = (ResourceListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.folder_fragment_holder);
        assertNotNull(fragment);
        return fragment;
    }

    private static Repository repositoryOf(ResourceListFragment fragment, RepositoryType type) {
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Repository && ((Repository) adapter.getItem(i)).getType() == type) {
                return (Repository) adapter.getItem(i);
            }
        }
        throw new AssertionError("no " + type + " repository in the list");
    }

    private static void clickRepository(ResourceListFragment fragment, RepositoryType type) {
        Repository repository = repositoryOf(fragment, type);
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == repository) {
                click(fragment.getListView(), i);
                return;
            }
        }
    }

    private static void clickEntry(ResourceListFragment fragment, String name) {
        List<String> names = entries(fragment);
        assertTrue(name + " in " + names, names.contains(name));
        click(fragment.getListView(), names.indexOf(name));
    }

    private static void click(ListView listView, int position) {
        int row = position + listView.getHeaderViewsCount();
        listView.performItemClick(null, row, listView.getAdapter().getItemId(row));
    }

    private static List<String> entries(ResourceListFragment fragment) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContentEntity) {
                names.add(((ContentEntity) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    private static void waitForEntries(ResourceListFragment fragment, String... names) throws InterruptedException {
        List<String> expected = Arrays.asList(names);
        try {
            waitUntil(() -> entries(fragment).equals(expected));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + expected + " but the list shows " + entries(fragment));
        }
    }

    /**
     * The swipe gesture ends in the layout's refresh listener, which the fragment set.
     */
    private static void pullToRefresh(ResourceListFragment fragment) throws Exception {
        SwipeRefreshLayout layout = fragment.getView().findViewById(R.id.activity_main_swipe_refresh_layout);
        assertTrue(layout.isEnabled());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * The action bar's menu button, its "Sort by" item, then the sort type's row and Apply in the
     * sort dialog.
     */
    private static void sortBy(ContentListActivity activity, int sortType) {
        activity.findViewById(R.id.menuImgBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.sortBy) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView types = dialog.findViewById(R.id.sort_listView);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View row = types.getAdapter().getView(i, null, types);
            if (((TextView) row.findViewById(R.id.sort_type)).getText().toString().equals(activity.getString(sortType))) {
                types.performItemClick(row, i, types.getAdapter().getItemId(i));
            }
        }
        dialog.findViewById(R.id.applyBtn).performClick();
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void write(File file, String text, long modified) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        assertTrue(file.setLastModified(modified));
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
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
