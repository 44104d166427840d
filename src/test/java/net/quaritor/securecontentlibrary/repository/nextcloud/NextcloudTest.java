package net.quaritor.securecontentlibrary.repository.nextcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
    public TemporaryFolder folder = new TemporaryFolder();

    private RepositoryTestHost host;
    private NextcloudStandIn nextcloud;

    @After
    public void stopHosts() {
        host.stop();
        nextcloud.stop();
    }

    @Test
    public void signsInListsTheRootAndASubfolderAndDownloadsAFile() throws Exception {
        host = new RepositoryTestHost(folder);
        RepositoryTestHost.write(host.team, "Readme.md", "read me");
        RepositoryTestHost.write(host.team, "Photos/Team day.txt", "a day out");
        nextcloud = NextcloudStandIn.start(host.team, "bob", "Cloud-7");
        host.configure(8, nextcloud.url(), 1, "", "", null);
        host.signIn();

        host.openFromDrawer();
        host.signInAfterARefusal("bob", "Cloud-7");

        assertEquals(Arrays.asList("Photos", "Readme.md"), host.waitForListing("Readme.md"));
        host.tap("Photos");
        assertEquals(Arrays.asList("Team day.txt"), host.waitForListing("Team day.txt"));
        File copy = host.openDetailsAndDownload(host.shownFile("Team day.txt"));
        assertArrayEquals("a day out".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
    }
}
