package net.quaritor.securecontentlibrary.repository.onedrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.graph.GraphStandIn;

/**
 * OneDrive (personal), reached through the repository proxy, with the token of an earlier sign-in
 * (the sign-in trades its code at login.microsoftonline.com itself, which no test reaches): opened
 * from the drawer it lists the drive's root and a subfolder, and a file's details download it.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDrivePersonalTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RepositoryTestHost host;
    private GraphStandIn graph;

    @After
    public void stopHosts() {
        host.stop();
        graph.stop();
    }

    @Test
    public void listsTheDriveAndASubfolderAndDownloadsAFile() throws Exception {
        host = new RepositoryTestHost(folder);
        RepositoryTestHost.write(host.team, "Shopping list.txt", "milk");
        RepositoryTestHost.write(host.team, "Holiday 2024/Day one.txt", "the beach");
        graph = GraphStandIn.startPersonal(host.team, "erin@example.com", "token-of-erin");
        host.configure(5, "https://graph.microsoft.com/v1.0/me/drive/root", 2, "", "", graph.url());
        host.signIn();
        RepositoryTestHost.inject(RepositoryDao.class).updateRepositoryAccessToken(host.repository(), "token-of-erin", "erin@example.com");

        host.openFromDrawer();
        assertEquals(Arrays.asList("Holiday 2024", "Shopping list.txt"), host.waitForListing("Shopping list.txt"));
        host.tap("Holiday 2024");
        assertEquals(Arrays.asList("Day one.txt"), host.waitForListing("Day one.txt"));
        File copy = host.openDetailsAndDownload(host.shownFile("Day one.txt"));
        assertArrayEquals("the beach".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
    }
}
