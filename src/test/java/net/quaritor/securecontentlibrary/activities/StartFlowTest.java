/*
 * Exercises the start through the AppLoginActivity returned by host.openLogin. A correct login
 * starts the content list with the login request type and a SyncRequest, and closes the login
 * screen. A configuration edited after the team repository's id strips that repository's edit,
 * share and print rights. A wrong password or an empty one keeps the user on the login screen. The
 * Before method puts Welcome.txt into host.documents so that the repository has content.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the splash screen reads the agent stand-in's configuration (two repositories), the
 * login checks the credentials against the WebDAV stand-in and opens the content list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Before
    public void installHosts() throws Exception {
        // Gives the repository one file before any test opens the login.
        Files.write(new File(host.documents, "Welcome.txt").toPath(), LibraryHost.text("Welcome"));
    }

    @Test
    public void splashReadsTheConfigurationAndTheLoginOpensTheContentList() throws Exception {
        AppLoginActivity login = host.openLogin();
        LibraryHost.logIn(login, "alice", "Secret-1");

        Intent contentList = host.nextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), contentList.getComponent().getClassName());
        // The list is told it was opened by a login and gets a SyncRequest under
        // "collationRequest".
        assertEquals(RequestType.LOGIN, contentList.getSerializableExtra("authentication_mode"));
        assertTrue(contentList.getSerializableExtra("collationRequest") instanceof SyncRequest);
        assertTrue(login.isFinishing());
        assertNotNull(Robolectric.buildActivity(ContentListActivity.class, contentList).setup().get());
    }

    @Test
    public void aRepositoryWhoseRestrictionsLeaveOutEditShareAndPrintGetsNoneOfThem() throws Exception {
        host.configure(xml -> {
            // Only the text from the team repository's id onward is edited, so the documents
            // repository, which comes earlier, keeps its flags; if the id were missing, indexOf
            // would return -1 and substring would throw.
            int team = xml.indexOf("<id>team</id>");
            return xml.substring(0, team) + xml.substring(team).replace("<allowEdit>true</allowEdit>", "")
                    .replace("<allowShare>true</allowShare>", "").replace("<allowPrint>true</allowPrint>", "");
        });
        // Opening the login is enough for the configuration to be read; no login is needed for
        // this check.
        host.openLogin();

        // Both repositories are still read, and for team the removed flags read as false.
        assertEquals(2, LibraryHost.inject(AppSettings.class).getRepositories().size());
        for (Repository repository : LibraryHost.inject(AppSettings.class).getRepositories()) {
            boolean documents = "documents".equals(repository.getRepositoryId());
            assertEquals(documents, repository.getRestrictions().isAllowEdit());
            assertEquals(documents, repository.getRestrictions().isAllowShare());
            assertEquals(documents, repository.getRestrictions().isAllowPrint());
        }
    }

    @Test
    public void aWrongPasswordIsRefusedByTheServer() throws Exception {
        AppLoginActivity login = host.openLogin();
        LibraryHost.logIn(login, "alice", "wrong");

        TextView message = login.findViewById(R.id.tv_authentication_message_app_login);
        // The refusal comes back later, so the test waits for the message text to fill in.
        LibraryHost.waitUntil(() -> message.getText().length() > 0);
        assertEquals(login.getString(R.string.sso_login_failure_error), message.getText().toString());
        // A failed login starts no activity.
        assertNull(shadowOf(host.application).getNextStartedActivity());
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        AppLoginActivity login = host.openLogin();
        LibraryHost.logIn(login, "alice", "");

        EditText password = login.findViewById(R.id.et_password_app_login);
        // An empty password is caught on the form: the error is set on the password field, and the
        // server message line stays hidden.
        assertEquals(login.getString(R.string.password_missing_error), String.valueOf(password.getError()));
        assertFalse(login.findViewById(R.id.tv_authentication_message_app_login).isShown());
    }
}
