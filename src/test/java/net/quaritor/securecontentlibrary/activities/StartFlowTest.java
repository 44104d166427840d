package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;


import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.agent.AgentStandIn;
import stubs.webdav.WebDavStandIn;

/**
 * The start: the splash screen reads the agent stand-in's configuration (two repositories), the
 * login checks the credentials against the WebDAV stand-in and opens the content list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private WebDavStandIn webDav;
    private WebDavStandIn nextcloud;

    @Before
    public void installHosts() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // fresh singletons for this test's application
        AppBootstrapper.getInstance().reset(application);
        File documents = folder.newFolder("documents");
        Files.write(new File(documents, "Welcome.txt").toPath(), "Welcome".getBytes(StandardCharsets.UTF_8));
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
    public void splashReadsTheConfigurationAndTheLoginOpensTheContentList() throws Exception {
        AppLoginActivity login = openLogin();
        logIn(login, "alice", "Secret-1");

        Intent contentList = waitForStartedActivity();
        assertEquals(ContentListActivity.class.getName(), contentList.getComponent().getClassName());
        assertEquals(RequestType.LOGIN, contentList.getSerializableExtra("authentication_mode"));
        assertTrue(contentList.getSerializableExtra("collationRequest") instanceof SyncRequest);
        assertTrue(login.isFinishing());
        assertNotNull(Robolectric.buildActivity(ContentListActivity.class, contentList).setup().get());
    }

    @Test
    public void aWrongPasswordIsRefusedByTheServer() throws Exception {
        AppLoginActivity login = openLogin();
        logIn(login, "alice", "wrong");

        TextView message = login.findViewById(R.id.tv_authentication_message_app_login);
        waitUntil(() -> message.getText().length() > 0);
        assertEquals(login.getString(R.string.sso_login_failure_error), message.getText().toString());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        AppLoginActivity login = openLogin();
        logIn(login, "alice", "");

        EditText password = login.findViewById(R.id.et_password_app_login);
        assertEquals(login.getString(R.string.password_missing_error), String.valueOf(password.getError()));
        assertFalse(login.findViewById(R.id.tv_authentication_message_app_login).isShown());
    }

    private AppLoginActivity openLogin() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent login = waitForStartedActivity();
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(AppLoginActivity.class, login).setup().get();
    }

    private static void logIn(AppLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_user_app_login)).setText(user);
        ((EditText) login.findViewById(R.id.et_password_app_login)).setText(password);
        login.findViewById(R.id.btn_login_app_login).performClick();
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
