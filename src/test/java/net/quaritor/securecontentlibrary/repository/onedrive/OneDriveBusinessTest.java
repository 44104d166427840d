/*
 * Runs a OneDrive for Business repository through the app under Robolectric. A Graph server is
 * started over two files written into host.team, with one account and token, and the sign-in page
 * is primed to grant that same token for that account. The app is configured with the server's URL
 * as the last argument and signed in. Opening the repository from the drawer brings up the sign-in
 * page, which the test answers. It then checks the drive's root listing, a subfolder listing and a
 * downloaded file's bytes.
 */
package net.quaritor.securecontentlibrary.repository.onedrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.signin.SignInPageActivity;
import stubs.graph.GraphStandIn;

/**
 * OneDrive for Business, reached through the repository proxy: opened from the drawer it asks for
 * the sign-in (MSAL), whose token Graph takes; it lists the drive's root and a subfolder, and a
 * file's details download it.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDriveBusinessTest {

    @Rule
    public final RepositoryTestHost host = new RepositoryTestHost();

    @Test
    public void signsInListsTheDriveAndASubfolderAndDownloadsAFile() throws Exception {
        RepositoryTestHost.write(host.team, "Agenda.txt", "the agenda");
        RepositoryTestHost.write(host.team, "Team Files/Road map.txt", "the road ahead");
        GraphStandIn graph = GraphStandIn.start(host.team, "dave@example.com", "token-of-dave");
        host.stopAfterTest(graph::stop);
        // Same account and token as the server above, so the token the page hands out is the one
        // the server accepts.
        SignInPageActivity.grantToken("dave@example.com", "token-of-dave");
        host.configure(4, "https://graph.microsoft.com/v1.0/me/drive/root", 2, "", "", graph.url());
        host.signIn();

        host.openFromDrawer();
        SignInPageActivity signIn = host.signInScreen(SignInPageActivity.class);
        ((EditText) signIn.findViewById(android.R.id.edit)).setText("dave@example.com");
        // The account is typed into the page's edit field just before this click, and the page's
        // result is then returned to the waiting screen.
        signIn.findViewById(android.R.id.button1).performClick();
        host.returnResult(signIn);

        // Folders come before files: "Team Files" is listed ahead of "Agenda.txt" even though "A"
        // sorts first by name.
        assertEquals(Arrays.asList("Team Files", "Agenda.txt"), host.waitForListing("Agenda.txt"));
        host.tap("Team Files");
        assertEquals(Arrays.asList("Road map.txt"), host.waitForListing("Road map.txt"));
        File copy = host.openDetailsAndDownload(host.shownFile("Road map.txt"));
        assertArrayEquals("the road ahead".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
    }
}
