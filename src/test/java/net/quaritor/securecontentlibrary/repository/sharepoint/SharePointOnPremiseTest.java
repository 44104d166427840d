/*
 * Runs a SharePoint on premises repository through the app under Robolectric. A site is started
 * over two files written into host.team, with one user name and password, and the app is
 * configured with its URL and signed in. Opening from the drawer must then list the root, the
 * Plans folder and, after a download from the details, return the same bytes that were written. No
 * sign-in screen is answered in this test after openFromDrawer.
 */
package net.quaritor.securecontentlibrary.repository.sharepoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.sharepoint.SharePointStandIn;

/**
 * SharePoint on premises with the directory login: after signing in, the site opens from the
 * drawer, lists its root and a subfolder, and a file's details download it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePointOnPremiseTest {

    @Rule
    public final RepositoryTestHost host = new RepositoryTestHost();

    @Test
    public void listsTheSiteAndASubfolderAndDownloadsAFile() throws Exception {
        RepositoryTestHost.write(host.team, "Welcome.txt", "Welcome to the team");
        RepositoryTestHost.write(host.team, "Plans/Budget plan.docx", "the plan");
        SharePointStandIn sharePoint = SharePointStandIn.start(host.team, "alice", "Secret-1");
        // The site is stopped by the host once the test ends.
        host.stopAfterTest(sharePoint::stop);
        host.configure(2, sharePoint.url(), 1, "", "", null);
        host.signIn();

        host.openFromDrawer();
        assertEquals(Arrays.asList("Plans", "Welcome.txt"), host.waitForListing("Welcome.txt"));
        host.tap("Plans");
        assertEquals(Arrays.asList("Budget plan.docx"), host.waitForListing("Budget plan.docx"));

        // The copy is compared byte for byte with the UTF-8 text written at the start, so any
        // change made on the way fails the test.
        File copy = host.openDetailsAndDownload(host.shownFile("Budget plan.docx"));
        assertArrayEquals("the plan".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
    }
}
