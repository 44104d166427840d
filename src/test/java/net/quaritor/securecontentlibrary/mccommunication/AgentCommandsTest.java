/*
 * Robolectric tests that send agent commands and events to the running app through AgentCommands
 * and check what follows: log messages, notifications, the stored application state, the DAOs'
 * rows and the activities the app starts. Before each test the bootstrapper is reset, three WebDAV
 * servers start over temporary folders and the agent, its service and its log provider are
 * installed. Most tests first sign in through the splash and login screens, store the login's
 * listing and download a file, so that a command has content to act on. Every wait goes through
 * waitUntil, which runs the main looper between polls and fails after WAIT_MILLIS.
 */
package net.quaritor.securecontentlibrary.mccommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.AppLoginActivity;
import net.quaritor.securecontentlibrary.activities.ContentListActivity;
import net.quaritor.securecontentlibrary.activities.LogoutActivity;
import net.quaritor.securecontentlibrary.activities.SplashActivity;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.EncryptionUtilities;
import net.quaritor.securecontentlibrary.common.FileEventRecordWorker;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.contracts.CollationListener;
import net.quaritor.securecontentlibrary.managers.CollationManager;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.mccommunication.mccommands.CommandResult;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ConfigurationState;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FileEventsRecordDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.agent.AgentCommands;
import stubs.agent.AgentLogProvider;
import stubs.agent.AgentService;
import stubs.agent.AgentStandIn;
import stubs.webdav.WebDavStandIn;

/**
 * The agent stand-in manages the running app: it sends commands to the app's command service and
 * events to its receiver, and receives the app's logs and file event records.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentCommandsTest {

    /**
     * Upper bound for each waitUntil, in milliseconds: a condition still false after about 30
     * seconds fails the test with "timed out" instead of hanging it.
     */
    private static final long WAIT_MILLIS = 30000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private WebDavStandIn webDav;
    private WebDavStandIn nextcloud;
    private WebDavStandIn projects;
    private AgentStandIn agent;
    private AgentService agentService;
    private AgentLogProvider agentLogs;

    @Before
    public void installHosts() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Reset first, since every inject call below goes through the bootstrapper's injector.
        AppBootstrapper.getInstance().reset(application);
        // WorkManager may only be initialized once per process, and this setup runs before every
        // test, hence the check.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(application, new Configuration.Builder().build());
        }
        File documents = folder.newFolder("documents");
        // Written before the server starts so that the documents repository has a file to list;
        // download("Report.txt") later looks it up at webDav.url() + "/Report.txt".
        Files.write(new File(documents, "Report.txt").toPath(), "Quarterly report".getBytes(StandardCharsets.UTF_8));
        webDav = WebDavStandIn.start(documents, "alice", "Secret-1");
        nextcloud = WebDavStandIn.start(folder.newFolder("team"), "teamuser", "Team-1");
        // projects is only referenced by the repository that
        // loadConfigurationsBringsTheChangedConfiguration adds; it uses the same credentials as
        // nextcloud.
        projects = WebDavStandIn.start(folder.newFolder("projects"), "teamuser", "Team-1");
        // configuration() reads the servers' URLs, so the agent is installed only after all three
        // have started.
        agent = AgentStandIn.install(application, configuration());
        agentService = AgentService.install(application);
        agentLogs = AgentLogProvider.install();
    }

    @After
    public void stopHosts() {
        webDav.stop();
        nextcloud.stop();
        // Every server is stopped, including projects, which most tests never contact.
        projects.stop();
    }

    @Test
    public void blockRefusesTheLogin() throws Exception {
        signIn();

        assertEquals(CommandResult.SUCCESS, AgentCommands.command(application, "block", null));

        assertTrue(agentLogs.getMessages().contains("The administrator blocked access to the app."));
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(shown -> "Access blocked".equals(shown.extras.getString(Notification.EXTRA_TITLE))
                        && "Your administrator blocked access to the app.".equals(shown.extras.getString(Notification.EXTRA_TEXT))));
        // The login screen fills its message asynchronously, so the test waits for non-empty text
        // before comparing it.
        AppLoginActivity login = logIn();
        TextView message = login.findViewById(R.id.tv_authentication_message_app_login);
        waitUntil(() -> message.getText().length() > 0);
        assertEquals(login.getString(R.string.login_blocked_message), message.getText().toString());
    }

    @Test
    public void unblockLetsTheUserLogInAgain() throws Exception {
        signIn();
        AgentCommands.command(application, "block", null);

        // The result of the preceding block is not checked; reaching the content list below is
        // what shows the login passes again.
        assertEquals(CommandResult.SUCCESS, AgentCommands.command(application, "unblock", null));

        logIn();
        waitForStartedActivity(ContentListActivity.class);
    }

    @Test
    public void clearCacheRemovesTheDownloadsAndTheTables() throws Exception {
        SyncRequest request = signIn();
        // Must precede download, which polls FileDao for the file's row and would time out without
        // a stored listing.
        storeListing(request);
        RepoFile report = download("Report.txt");
        // The path is taken before clearcache so its existence can be checked afterwards.
        File copy = new File(ContentUtils.getDownloadPath(application, report));
        assertTrue(copy.exists());

        assertEquals(CommandResult.SUCCESS, AgentCommands.command(application, "clearcache", null));

        assertFalse(copy.exists());
        assertNull(inject(FileDao.class).fetchFileByUri(report.getUri(), report.getRepository()));
        assertTrue(inject(RepositoryDao.class).fetchRepositories().isEmpty());
        assertEquals(ConfigurationState.NOT_CONFIGURED, inject(AppStoredPreferences.class).getApplicationState());
    }

    @Test
    public void loadConfigurationsBringsTheChangedConfiguration() throws Exception {
        openLogin();
        String team = "<id>team</id>";
        String xml = configuration();
        // Finds the repository element that holds the team id: lastIndexOf searches backwards from
        // the id for its opening tag, and end lands just past the matching closing tag, so the
        // substring is the whole team block.
        int start = xml.lastIndexOf("<repository>", xml.indexOf(team));
        int end = xml.indexOf("</repository>", start) + "</repository>".length();
        // The copy gets the id projects and the projects server's URL and is appended before the
        // list's closing tag, so the configuration gains one repository.
        String added = xml.substring(start, end).replace(team, "<id>projects</id>").replace(nextcloud.url(), projects.url());
        agent.setConfigurationXml(xml.replace("</repositoryList>", added + "</repositoryList>"));

        assertEquals(CommandResult.SUCCESS, AgentCommands.command(application, "loadconfigurations", null));

        // the update task ran at once (no user logged in) and ended the session
        waitForStartedActivity(LogoutActivity.class);
        // A second start through the splash loads the configuration again, after which the added
        // repository must be among the app's settings.
        openLogin();
        assertNotNull(configuredRepository("projects"));
    }

    @Test
    public void agentWipeResetsTheAppToNotConfigured() throws Exception {
        openLogin();
        // Precondition: the login screen is only reached once the agent's configuration has been
        // applied.
        assertEquals(ConfigurationState.CONFIGURED_SUCCESSFULLY, inject(AppStoredPreferences.class).getApplicationState());

        // An event, sent to the receiver rather than the command service, so there is no result to
        // assert.
        AgentCommands.event(application, "agent_wipe");

        // The wipe completes asynchronously, so the state is polled rather than read once.
        waitUntil(() -> inject(AppStoredPreferences.class).getApplicationState() == ConfigurationState.NOT_CONFIGURED);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1002));
    }

    @Test
    public void anUnknownCommandIsNotSupported() throws Exception {
        // No sign-in is needed; a command name the service does not handle yields NOT_SUPPORTED.
        assertEquals(CommandResult.NOT_SUPPORTED, AgentCommands.command(application, "reboot", null));
    }

    @Test
    public void aDownloadsFileEventRecordReachesTheAgent() throws Exception {
        // The reports setting is switched on in the XML before signIn, so the configuration the
        // app loads includes it.
        agent.setConfigurationXml(configuration()
                .replace("<enableReportsDataSync>false<", "<enableReportsDataSync>true<"));
        SyncRequest request = signIn();
        storeListing(request);
        download("Report.txt");

        // Runs the worker at once instead of waiting for any schedule.
        WorkManager.getInstance(application).enqueue(OneTimeWorkRequest.from(FileEventRecordWorker.class));

        waitUntil(() -> !agentService.getRecordBundles().isEmpty());
        byte[] key = inject(AppStoredPreferences.class).getAppLoginEncryptionKey();
        // The bundle arrives encrypted with the app login key; the assertion's message is the
        // decrypted text, so a failure prints it.
        String records = inject(EncryptionUtilities.class).decrypt(key, agentService.getRecordBundles().get(0));
        assertTrue(records, records.contains("\"fileName\":\"Report.txt\""));
        // After sending, the stored records are expected to be removed.
        waitUntil(() -> inject(FileEventsRecordDao.class).countFileEventRecords() == 0);
    }

    /**
     * The agent's configuration: the WebDAV repository and the second one ("team") on nextcloud.
     */
    private String configuration() {
        return AgentStandIn.configuration(webDav.url(), nextcloud.url(), "teamuser", "Team-1");
    }

    private AppLoginActivity openLogin() throws InterruptedException {
        // Robolectric only records startActivity calls, so each next screen is built from the
        // recorded intent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent login = waitForStartedActivity(AppLoginActivity.class);
        return Robolectric.buildActivity(AppLoginActivity.class, login).setup().get();
    }

    /**
     * Returns without waiting for the outcome; callers wait for the content list or for the login
     * message.
     */
    private AppLoginActivity logIn() throws InterruptedException {
        AppLoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_user_app_login)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password_app_login)).setText("Secret-1");
        login.findViewById(R.id.btn_login_app_login).performClick();
        return login;
    }

    /**
     * Logs in; returns the collation request the content list was opened with.
     */
    private SyncRequest signIn() throws InterruptedException {
        logIn();
        Intent list = waitForStartedActivity(ContentListActivity.class);
        // The content list's intent carries the request under "collationRequest"; storeListing
        // replays it.
        return (SyncRequest) list.getSerializableExtra("collationRequest");
    }

    /**
     * Stores the login's listing as the content list does.
     */
    private void storeListing(SyncRequest request) throws InterruptedException {
        // One-element array, because the anonymous listener and the waitUntil lambda can only
        // capture effectively final locals.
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
        }, RequestType.LOGIN);
        // Started after initCollation so the listener is registered before results arrive.
        collation.startCollation(request);
        waitUntil(() -> stored[0]);
    }

    private RepoFile download(String name) throws InterruptedException {
        Repository repository = configuredRepository("documents");
        RepoFile[] file = new RepoFile[1];
        // The assignment inside the lambda keeps the row once it appears; it is polled because the
        // listing may still be being stored.
        waitUntil(() -> (file[0] = inject(FileDao.class).fetchFileByUri(webDav.url() + "/" + name, repository)) != null);
        inject(DownloadManager.class).enqueueDownload(file[0]);
        FileStateChecker state = inject(FileStateChecker.class);
        waitUntil(() -> state.isDownloaded(file[0]));
        return file[0];
    }

    private static Repository configuredRepository(String id) {
        // Linear search by repository id; null when none matches, which loadConfigurations relies
        // on before the reload.
        for (Repository repository : inject(AppSettings.class).getRepositories()) {
            if (id.equals(repository.getRepositoryId())) {
                return repository;
            }
        }
        return null;
    }

    private static <T> T inject(Class<T> type) {
        return AppBootstrapper.getInstance().getInjector().getInstance(type);
    }

    /**
     * The next activity of that class the app started; others started before it are passed over.
     */
    private Intent waitForStartedActivity(Class<?> activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so activities of other classes
        // are dropped and later waits will not see them.
        waitUntil(() -> {
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null && activity.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so the test fails once the deadline has passed with the
            // condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs tasks posted to the main thread; the short sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
