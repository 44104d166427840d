package net.quaritor.securecontentlibrary.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.AppLoginActivity;
import net.quaritor.securecontentlibrary.activities.ContentListActivity;
import net.quaritor.securecontentlibrary.activities.FileDetailActivityFileVersioning;
import net.quaritor.securecontentlibrary.activities.RepoLoginActivity;
import net.quaritor.securecontentlibrary.activities.SplashActivity;
import net.quaritor.securecontentlibrary.activities.UIHelper;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.RepoFile;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.agent.AgentStandIn;
import stubs.webdav.WebDavStandIn;

/**
 * The app with one repository of the type under test ("team", on its server stand-in over the
 * folder team) next to the WebDAV repository of the directory login: the agent stand-in hands over
 * the configuration, the user signs in as alice on the login screen and reaches the content list,
 * where the repository is opened from the drawer, its list read and its items tapped. As a test's
 * rule it starts the WebDAV server before the test and stops the servers after it.
 */
public final class RepositoryTestHost extends ExternalResource {

    static final long WAIT_MILLIS = 30000;

    /** The servers' folders. */
    public final TemporaryFolder folder = new TemporaryFolder();
    public Application application;
    /** The files of the repository under test. */
    public File team;
    /** The files of the WebDAV repository. */
    public File documents;
    public WebDavStandIn webDav;
    private final List<Runnable> stops = new ArrayList<>();
    public ContentListActivity contentList;
    private ActivityController<ContentListActivity> contentListController;
    /** A further change of the configuration that configure hands over (a setting of the profile). */
    public java.util.function.UnaryOperator<String> profileChange = xml -> xml;
    private ShadowActivity.IntentForResult signIn;

    @Override
    protected void before() throws Exception {
        folder.create();
        application = RuntimeEnvironment.getApplication();
        AppBootstrapper.getInstance().reset(application);
        team = folder.newFolder("team");
        documents = folder.newFolder("documents");
        webDav = WebDavStandIn.start(documents, "alice", "Secret-1");
    }

    /**
     * A server's stop, which runs after the test, after the WebDAV server's.
     */
    public void stopAfterTest(Runnable stop) {
        stops.add(stop);
    }

    @Override
    protected void after() {
        webDav.stop();
        stops.forEach(Runnable::run);
        folder.delete();
    }

    public static void write(File root, String path, String content) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The configuration's second repository ("team") becomes one of the given type (the
     * configuration's repositoryType code) at the URL, with the login option (1 the directory
     * login, 2 credentials of its own) and, for hosts that the code names, the proxy URL. A
     * SharePoint on premises site (2) with the directory login is the only repository, whose server
     * checks alice's login (with the WebDAV one the drawer would show both as one library); else
     * the WebDAV repository stays for the login.
     */
    public void configure(int type, String url, int loginOption, String user, String password, String proxyUrl) {
        String xml = AgentStandIn.configuration(webDav.url(), url, user, password);
        int split = xml.indexOf("<id>team</id>");
        String teamPart = xml.substring(split)
                .replace("<repositoryType>8</repositoryType>", "<repositoryType>" + type + "</repositoryType>")
                .replace("<repositoryLoginOption>2</repositoryLoginOption>", "<repositoryLoginOption>" + loginOption + "</repositoryLoginOption>");
        if (proxyUrl != null) {
            teamPart = teamPart.replace("<proxyEnabled>false</proxyEnabled>", "<proxyEnabled>true</proxyEnabled>")
                    .replace("<proxyUrl></proxyUrl>", "<proxyUrl>" + proxyUrl + "</proxyUrl>");
        }
        String head = xml.substring(0, split);
        if (type == 2 && loginOption == 1) {
            head = head.substring(0, head.indexOf("<repository>")) + head.substring(head.indexOf("</repository>") + "</repository>".length());
        }
        AgentStandIn.install(application, profileChange.apply(head + teamPart));
    }

    /**
     * The start and the login as alice, which open the content list.
     */
    public void signIn() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class, nextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_user_app_login)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password_app_login)).setText("Secret-1");
        login.findViewById(R.id.btn_login_app_login).performClick();
        Intent list = nextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), list.getComponent().getClassName());
        contentListController = Robolectric.buildActivity(ContentListActivity.class, list).setup();
        contentList = contentListController.get();
        idle();
    }

    /**
     * The content list is built again, as on a rotation: its state is saved and handed to the new
     * one.
     */
    public void recreateContentList() {
        contentList = contentListController.recreate().get();
        idle();
    }

    public Repository repository() {
        for (Repository repository : inject(AppSettings.class).getRepositories()) {
            if ("team".equals(repository.getRepositoryId())) {
                return repository;
            }
        }
        throw new AssertionError("no team repository configured");
    }

    /**
     * A tap on the repository's row in the drawer, the row with the repository's title.
     */
    @SuppressWarnings("unchecked")
    public void openFromDrawer() {
        // A tap counts once the drawer's half-second guard against double taps is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Repository repository = repository();
        String title = repository.getServiceDelegate().resolveRepoTitle(contentList, repository.getFilterFromFolder());
        RecyclerView drawer = contentList.findViewById(R.id.recyclerViewDrawer);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) drawer.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(drawer, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView repoTitle = row.itemView.findViewById(R.id.itemTitleRepo);
            TextView itemTitle = row.itemView.findViewById(R.id.itemTitle);
            if ((repoTitle != null && title.equals(repoTitle.getText().toString()))
                    || (itemTitle != null && title.equals(itemTitle.getText().toString()))) {
                row.itemView.findViewById(R.id.itemBlock).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /**
     * The names the list shows, once it shows the given name.
     */
    public List<String> waitForListing(String name) throws InterruptedException {
        List<String> names = new ArrayList<>();
        waitUntil(() -> {
            names.clear();
            for (ContentEntity entity : shownEntities()) {
                names.add(entity.getName());
            }
            return names.contains(name);
        });
        return names;
    }

    /**
     * A tap on the entry of the list with the given name.
     */
    public void tap(String name) {
        ListView list = contentList.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContentEntity && name.equals(((ContentEntity) adapter.getItem(i)).getName())) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    public RepoFile shownFile(String name) {
        for (ContentEntity entity : shownEntities()) {
            if (entity instanceof RepoFile && name.equals(entity.getName())) {
                return (RepoFile) entity;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private List<ContentEntity> shownEntities() {
        List<ContentEntity> entities = new ArrayList<>();
        ListView list = contentList.findViewById(android.R.id.list);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContentEntity) {
                entities.add((ContentEntity) adapter.getItem(i));
            }
        }
        return entities;
    }

    /**
     * The file's details, opened from its menu in the list, show its name; the download of their
     * menu brings the file onto the device. Returns the downloaded copy.
     */
    public File openDetailsAndDownload(RepoFile file) throws InterruptedException {
        FileDetailActivityFileVersioning details = openDetails(file);
        assertEquals(file.getName(), ((TextView) details.findViewById(R.id.content_name)).getText().toString());
        tapInMenu(details, R.id.downloadLayout);
        FileStateChecker state = inject(FileStateChecker.class);
        waitUntil(() -> state.isDownloaded(file));
        return new File(ContentUtils.getDownloadPath(application, file));
    }

    /**
     * The file's details, opened from its menu in the list.
     */
    public FileDetailActivityFileVersioning openDetails(RepoFile file) throws InterruptedException {
        UIHelper uiHelper = inject(UIHelper.class);
        uiHelper.setActivityContext(contentList);
        uiHelper.openFileDetails(file);
        FileDetailActivityFileVersioning details = Robolectric.buildActivity(FileDetailActivityFileVersioning.class,
                nextStartedActivity()).setup().get();
        idle();
        return details;
    }

    /**
     * Opens the details' menu and taps the entry.
     */
    public static void tapInMenu(FileDetailActivityFileVersioning details, int entry) {
        details.findViewById(R.id.menu_icon).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /**
     * The list of the menu that the action bar's menu button opens.
     */
    public static ListView openOverflowMenu(Activity screen) {
        screen.findViewById(R.id.menuImgBtn).performClick();
        idle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Opens the action bar's menu and taps its item.
     */
    public static void tapInOverflowMenu(Activity screen, int item) {
        ListView menu = openOverflowMenu(screen);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
            }
        }
        idle();
    }

    /**
     * The activity the app started last, once it has started one.
     */
    public Intent nextStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(application).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The screen that the content list started for a result (a sign-in), built from its intent.
     */
    public <T extends Activity> T signInScreen(Class<T> type) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (started[0] = shadowOf(contentList).getNextStartedActivityForResult()) != null);
        assertEquals(type.getName(), started[0].intent.getComponent().getClassName());
        signIn = started[0];
        return Robolectric.buildActivity(type, started[0].intent).setup().get();
    }

    /**
     * The directory sign-in screen that opening the repository asked for: a wrong password is
     * refused with the code's message, then the user signs in.
     */
    public void signInAfterARefusal(String user, String password) throws InterruptedException {
        RepoLoginActivity login = signInScreen(RepoLoginActivity.class);
        logIn(login, user, "wrong");
        TextView message = login.findViewById(R.id.authenticationMessage);
        waitUntil(() -> message.getText().length() > 0);
        assertEquals(login.getString(R.string.sso_login_failure_error), message.getText().toString());
        logIn(login, user, password);
        returnResult(login);
    }

    public static void logIn(RepoLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /**
     * Hands the result the sign-in screen finished with back to the content list.
     */
    public void returnResult(Activity screen) throws InterruptedException {
        waitUntil(screen::isFinishing);
        shadowOf(contentList).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    public static <T> T inject(Class<T> type) {
        return AppBootstrapper.getInstance().getInjector().getInstance(type);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, which background work posts its results to, until the condition
     * holds.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
