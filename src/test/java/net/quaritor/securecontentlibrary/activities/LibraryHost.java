package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.contracts.CollationListener;
import net.quaritor.securecontentlibrary.managers.CollationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.agent.AgentStandIn;
import stubs.webdav.WebDavStandIn;

/**
 * The app as a user has it after signing in: the agent stand-in configures a WebDAV repository
 * on a WebDavStandIn over a folder of files, the splash screen and the login run, and the
 * listing the login fetched is stored as the content list stores it (CollationManager with the
 * login's collation request). Files are then taken from the database, as the list shows them.
 */
final class LibraryHost {

    static final long WAIT_MILLIS = 30000;

    final Application application;
    final File documents;
    final WebDavStandIn webDav;
    private final WebDavStandIn nextcloud;
    /**
     * The screen the user acts from: the sign-in screen that opened the content list.
     */
    Activity screen;

    private LibraryHost(TemporaryFolder folder) throws Exception {
        application = RuntimeEnvironment.getApplication();
        AppBootstrapper.getInstance().reset(application);
        documents = folder.newFolder("documents");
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

    /**
     * The servers and the agent, before the app starts; files go into documents.
     */
    static LibraryHost create(TemporaryFolder folder) throws Exception {
        return new LibraryHost(folder);
    }

    /**
     * Puts the files (name, content) on the server, then starts the app and signs in.
     */
    static LibraryHost start(TemporaryFolder folder, Map<String, byte[]> files) throws Exception {
        LibraryHost host = new LibraryHost(folder);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Files.write(new File(host.documents, file.getKey()).toPath(), file.getValue());
        }
        host.signIn();
        return host;
    }

    static byte[] text(String content) {
        return content.getBytes(StandardCharsets.UTF_8);
    }

    void signIn() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent login = nextStartedActivity();
        AppLoginActivity loginActivity = Robolectric.buildActivity(AppLoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.et_user_app_login)).setText("alice");
        ((EditText) loginActivity.findViewById(R.id.et_password_app_login)).setText("Secret-1");
        loginActivity.findViewById(R.id.btn_login_app_login).performClick();
        Intent list = nextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), list.getComponent().getClassName());
        screen = loginActivity;

        boolean[] stored = new boolean[1];
        CollationManager collation = inject(CollationManager.class);
        collation.initCollation(new CollationListener() {
            @Override
            public void showContent(Folder collatedFolder, RequestType requestType) {
            }

            @Override
            public void collationSuccess(Folder folder, RequestType requestType) {
                stored[0] = true;
            }

            @Override
            public void collationFailure() {
            }
        }, (RequestType) list.getSerializableExtra("authentication_mode"));
        collation.startCollation((SyncRequest) list.getSerializableExtra("collationRequest"));
        waitUntil(() -> stored[0]);
    }

    static <T> T inject(Class<T> type) {
        return AppBootstrapper.getInstance().getInjector().getInstance(type);
    }

    Repository repository() {
        for (Repository repository : inject(AppSettings.class).getRepositories()) {
            if (repository.getType() == RepositoryType.WEBDAV) {
                return repository;
            }
        }
        throw new AssertionError("no WebDAV repository configured");
    }

    /**
     * The stored record of a file at the top of the repository.
     */
    RepoFile file(String name) throws InterruptedException {
        Repository repository = repository();
        RepoFile[] file = new RepoFile[1];
        waitUntil(() -> (file[0] = inject(FileDao.class).fetchFileByUri(webDav.url() + "/" + name, repository)) != null);
        return file[0];
    }

    /**
     * The file's details, opened as the file's menu in the list opens them.
     */
    ActivityController<FileDetailActivityFileVersioning> openDetails(RepoFile file) throws InterruptedException {
        UIHelper uiHelper = inject(UIHelper.class);
        uiHelper.setActivityContext(screen);
        uiHelper.openFileDetails(file);
        return Robolectric.buildActivity(FileDetailActivityFileVersioning.class, nextStartedActivity()).setup();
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
        return new File(net.quaritor.securecontentlibrary.common.ContentUtils.getDownloadPath(application, file));
    }

    Intent nextStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(application).getNextStartedActivity()) != null);
        return started[0];
    }

    void stop() {
        webDav.stop();
        nextcloud.stop();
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
