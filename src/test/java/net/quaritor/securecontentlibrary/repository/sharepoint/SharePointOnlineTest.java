/*
 * Runs a SharePoint Online repository through the app under Robolectric. A site is started over
 * two files written into host.team and accepts one account's token, and the sign-in page is primed
 * to grant that token. After the app is configured with the site's URL and signed in, the
 * repository is opened from the drawer. The test then answers the sign-in page, returns its
 * result, and checks the root listing, the "Shared Documents" listing and the downloaded bytes.
 */
package net.quaritor.securecontentlibrary.repository.sharepoint;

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
import stubs.sharepoint.SharePointStandIn;

/**
 * SharePoint Online: opened from the drawer it asks for the sign-in (ADAL), whose token the site
 * takes; it lists its root and a subfolder, and a file's details download it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePointOnlineTest {

    @Rule
    public final RepositoryTestHost host = new RepositoryTestHost();

    @Test
    public void signsInListsTheSiteAndASubfolderAndDownloadsAFile() throws Exception {
        RepositoryTestHost.write(host.team, "Notes.txt", "notes");
        RepositoryTestHost.write(host.team, "Shared Documents/Q3 report.txt", "the third quarter");
        SharePointStandIn sharePoint = SharePointStandIn.startOnline(host.team, "carol@example.com", "token-of-carol");
        host.stopAfterTest(sharePoint::stop);
        // Same account and token as the site was started with, so the granted token is the one the
        // site takes.
        SignInPageActivity.grantToken("carol@example.com", "token-of-carol");
        host.configure(3, sharePoint.url(), 2, "", "", null);
        host.signIn();

        host.openFromDrawer();
        SignInPageActivity signIn = host.signInScreen(SignInPageActivity.class);
        ((EditText) signIn.findViewById(android.R.id.edit)).setText("carol@example.com");
        // Clicked after the account is typed on the line above; returnResult then hands the page's
        // result back to the screen that opened it.
        signIn.findViewById(android.R.id.button1).performClick();
        host.returnResult(signIn);

        // Folders are listed first: "Shared Documents" comes before "Notes.txt", although "N"
        // sorts ahead of "S" by name.
        assertEquals(Arrays.asList("Shared Documents", "Notes.txt"), host.waitForListing("Notes.txt"));
        host.tap("Shared Documents");
        assertEquals(Arrays.asList("Q3 report.txt"), host.waitForListing("Q3 report.txt"));
        File copy = host.openDetailsAndDownload(host.shownFile("Q3 report.txt"));
        assertArrayEquals("the third quarter".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
    }
}
