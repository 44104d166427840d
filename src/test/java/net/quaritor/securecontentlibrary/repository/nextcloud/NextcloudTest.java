/*
 * Runs a Nextcloud repository through the app under Robolectric. Each test starts from the same
 * @Before setup: it writes two files into host.team, starts a server over that folder with one
 * account, configures the app, signs in and opens the repository from the drawer, which leaves its
 * sign-in screen waiting. The first test finishes that sign-in after one refused attempt, then
 * checks the root, a subfolder and a download. The second rebuilds the content list while the
 * sign-in screen is still open and checks that the rebuilt list still gets the root.
 */
package net.quaritor.securecontentlibrary.repository.nextcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.quaritor.securecontentlibrary.activities.ContentListActivity;
import net.quaritor.securecontentlibrary.activities.RepoLoginActivity;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.nextcloud.NextcloudStandIn;

/**
 * Nextcloud with the directory login: opened from the drawer it asks for the credentials (a wrong
 * password is refused), then lists its root and a subfolder, and a file's details download it.
 */
@RunWith(RobolectricTestRunner.class)
public class NextcloudTest {

    @Rule
    public final RepositoryTestHost host = new RepositoryTestHost();

    @Before
    public void openTheRepository() throws Exception {
        RepositoryTestHost.write(host.team, "Readme.md", "read me");
        RepositoryTestHost.write(host.team, "Photos/Team day.txt", "a day out");
        NextcloudStandIn nextcloud = NextcloudStandIn.start(host.team, "bob", "Cloud-7");
        // The host runs this stop after the test, so each test's server is shut down again.
        host.stopAfterTest(nextcloud::stop);
        host.configure(8, nextcloud.url(), 1, "", "", null);
        host.signIn();
        host.openFromDrawer();
    }

    @Test
    public void signsInListsTheRootAndASubfolderAndDownloadsAFile() throws Exception {
        // Credentials match those the server was started with, so the sign-in after the refusal
        // succeeds.
        host.signInAfterARefusal("bob", "Cloud-7");

        // The lists are compared in the order shown; here "Photos" and "Readme.md" sort the same
        // whether by name or folders first.
        assertEquals(Arrays.asList("Photos", "Readme.md"), host.waitForListing("Readme.md"));
        host.tap("Photos");
        assertEquals(Arrays.asList("Team day.txt"), host.waitForListing("Team day.txt"));
        File copy = host.openDetailsAndDownload(host.shownFile("Team day.txt"));
        assertArrayEquals("a day out".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aSignInFinishedAfterTheListWasRebuiltStillListsTheRoot() throws Exception {
        // openFromDrawer in the setup has already opened this screen; it is taken before the
        // rebuild so it can be finished afterwards.
        RepoLoginActivity login = host.signInScreen(RepoLoginActivity.class);
        // The device turns while the sign-in screen is open; the old list stops observing downloads.
        ContentListActivity before = host.contentList;
        host.recreateContentList();
        // The download listeners are private to DownloadManager, so the test reaches them by
        // reflection to check that the replaced list is no longer among them.
        Field observers = DownloadManager.class.getDeclaredField("listeners");
        observers.setAccessible(true);
        assertFalse(((List<?>) observers.get(RepositoryTestHost.inject(DownloadManager.class))).contains(before));
        // The login is finished on the screen opened before the rebuild, and its result is
        // returned only then, so the listing must reach the rebuilt content list.
        RepositoryTestHost.logIn(login, "bob", "Cloud-7");
        host.returnResult(login);

        assertEquals(Arrays.asList("Photos", "Readme.md"), host.waitForListing("Readme.md"));
    }
}
