package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.agent.AgentStandIn;
import stubs.webdav.WebDavStandIn;

/**
 * The app as a user has it: the agent stand-in configures a WebDAV repository on a WebDavStandIn
 * over a folder of files, the splash screen and the login run, and the content list shows the
 * repository's files. The user then acts on the rows of that list: a tap, or an action of a
 * row's menu. As a test's rule it starts the servers and the agent, before the app starts (files
 * go into documents), and stops the servers after the test.
 */
final class LibraryHost extends ExternalResource {

    static final long WAIT_MILLIS = 30000;

    /** The servers' folders. */
    final TemporaryFolder folder = new TemporaryFolder();
    Application application;
    File documents;
    WebDavStandIn webDav;
    /** The agent stand-in, installed with the last configuration. */
    AgentStandIn agent;
    private WebDavStandIn nextcloud;
    /**
     * The intent the login opened the content list with.
     */
    Intent contentList;
    ContentListActivity screen;
    ResourceListFragment list;

    @Override
    protected void before() throws Exception {
        folder.create();
        application = RuntimeEnvironment.getApplication();
        AppBootstrapper.getInstance().reset(application);
        documents = folder.newFolder("documents");
        webDav = WebDavStandIn.start(documents, "alice", "Secret-1");
        nextcloud = WebDavStandIn.start(folder.newFolder("team"), "teamuser", "Team-1");
        configure(UnaryOperator.identity());
    }

    @Override
    protected void after() {
        webDav.stop();
        nextcloud.stop();
        folder.delete();
    }

    /**
     * Hands the agent an edited configuration, before the app starts.
     */
    void configure(UnaryOperator<String> edit) {
        agent = AgentStandIn.install(application, edit.apply(AgentStandIn.configuration(webDav.url(), nextcloud.url(), "teamuser", "Team-1")));
    }

    /**
     * Puts the files (name, content) on the server, then starts the app, signs in and opens the
     * repository in the content list.
     */
    void start(Map<String, byte[]> files) throws Exception {
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Files.write(new File(documents, file.getKey()).toPath(), file.getValue());
        }
        signIn();
    }

    static byte[] text(String content) {
        return content.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The splash screen reads the agent's configuration and opens the login.
     */
    AppLoginActivity openLogin() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent login = nextStartedActivity();
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(AppLoginActivity.class, login).setup().get();
    }

    static void logIn(AppLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_user_app_login)).setText(user);
        ((EditText) login.findViewById(R.id.et_password_app_login)).setText(password);
        login.findViewById(R.id.btn_login_app_login).performClick();
    }

    /**
     * The start and the login as alice, which the server checks, open the content list.
     */
    void openContentList() throws InterruptedException {
        logIn(openLogin(), "alice", "Secret-1");
        contentList = nextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), contentList.getComponent().getClassName());
        screen = Robolectric.buildActivity(ContentListActivity.class, contentList).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ResourceListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.folder_fragment_holder);
        assertNotNull(list);
    }

    private int repositoryPosition(RepositoryType type) {
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Repository && ((Repository) adapter.getItem(i)).getType() == type) {
                return i;
            }
        }
        throw new AssertionError("no " + type + " repository in the list");
    }

    /**
     * The content list's row of the repository of that type.
     */
    Repository repository(RepositoryType type) {
        return (Repository) list.getListAdapter().getItem(repositoryPosition(type));
    }

    /**
     * A tap on the content list's row of the repository of that type.
     */
    void open(RepositoryType type) {
        click(repositoryPosition(type));
    }

    void signIn() throws Exception {
        openContentList();
        open(RepositoryType.WEBDAV);
        String[] names = documents.list();
        waitUntil(() -> {
            for (String name : names) {
                if (position(name) < 0) {
                    return false;
                }
            }
            return true;
        });
    }

    static <T> T inject(Class<T> type) {
        return AppBootstrapper.getInstance().getInjector().getInstance(type);
    }

    private int position(String name) {
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContentEntity && name.equals(((ContentEntity) adapter.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    private void click(int position) {
        ListView listView = list.getListView();
        int row = position + listView.getHeaderViewsCount();
        listView.performItemClick(null, row, listView.getAdapter().getItemId(row));
    }

    /**
     * The file as the list shows it.
     */
    RepoFile file(String name) {
        return (RepoFile) list.getListAdapter().getItem(position(name));
    }

    /**
     * The list's row of the file, as the adapter draws it now.
     */
    View row(String name) {
        ListView listView = list.getListView();
        return list.getListAdapter().getView(position(name), null, listView);
    }

    /**
     * A tap on the file's row.
     */
    void tap(String name) {
        click(position(name));
    }

    /**
     * An action of the row's menu (R.id.downloadLayout, R.id.detailLayout, ...): the menu button
     * opens the menu under the row, then the action is tapped.
     */
    void rowMenu(String name, int action) {
        rowMenuAction(name, action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The action of the row's menu, shown but not tapped yet.
     */
    View rowMenuAction(String name, int action) {
        row(name).findViewById(R.id.file_menu_button).performClick();
        View item = row(name).findViewById(action);
        assertEquals(View.VISIBLE, item.getVisibility());
        return item;
    }

    /**
     * The file's details, opened with the Details action of its row's menu.
     */
    ActivityController<FileDetailActivityFileVersioning> openDetails(String name) throws InterruptedException {
        rowMenu(name, R.id.detailLayout);
        return Robolectric.buildActivity(FileDetailActivityFileVersioning.class, nextStartedActivity()).setup();
    }

    ActivityController<FileDetailActivityFileVersioning> openDetails(RepoFile file) throws InterruptedException {
        return openDetails(file.getName());
    }

    /**
     * The details' menu, which shows in a bottom sheet.
     */
    static Dialog openMenu(FileDetailActivityFileVersioning details) {
        details.findViewById(R.id.menu_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    /**
     * An action of the details' menu (R.id.downloadLayout, R.id.openLayout, ...).
     */
    static void tapInMenu(FileDetailActivityFileVersioning details, int action) {
        openMenu(details).findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    File downloadedCopy(RepoFile file) {
        return new File(ContentUtils.getDownloadPath(application, file));
    }

    Intent nextStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(application).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Runs the main looper, which background work posts its results to, until the condition
     * holds.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
