package net.quaritor.securecontentlibrary.repository.smb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.smb.SambaServer;

/**
 * An SMB share with the directory login: opened from the drawer it asks for the credentials (a wrong
 * password is refused), then lists the share's root and a subfolder, a file's details download it
 * and upload its edited copy.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbTest {

    @Rule
    public final RepositoryTestHost host = new RepositoryTestHost();

    @Test
    public void signsInListsTheRootAndASubfolderAndDownloadsAFile() throws Exception {
        RepositoryTestHost.write(host.team, "Budget.txt", "figures");
        RepositoryTestHost.write(host.team, "Minutes/Board meeting.txt", "agreed");
        SambaServer samba = SambaServer.start(host.team, host.folder.newFolder("samba"), "hubsmb", "Share-9");
        host.stopAfterTest(samba::stop);
        host.configure(11, samba.url(), 1, "", "", null);
        host.signIn();

        host.openFromDrawer();
        host.signInAfterARefusal("hubsmb", "Share-9");

        assertEquals(Arrays.asList("Minutes", "Budget.txt"), host.waitForListing("Budget.txt"));
        host.tap("Minutes");
        assertEquals(Arrays.asList("Board meeting.txt"), host.waitForListing("Board meeting.txt"));
        RepoFile minutes = host.shownFile("Board meeting.txt");
        File copy = host.openDetailsAndDownload(minutes);
        assertArrayEquals("agreed".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));

        // An edited copy (as the viewer saves it) is uploaded from the details over the share's file.
        byte[] edited = "agreed, with changes".getBytes(StandardCharsets.UTF_8);
        File editedCopy = ContentUtils.getEditedFile(RuntimeEnvironment.getApplication(), minutes);
        editedCopy.getParentFile().mkdirs();
        Files.write(editedCopy.toPath(), edited);
        RepositoryTestHost.inject(FileDao.class).updateFileLocalEditState(minutes, true, editedCopy.lastModified(), edited.length);
        RepositoryTestHost.tapInMenu(host.openDetails(minutes), R.id.uploadLayout);
        File onShare = new File(host.team, "Minutes/Board meeting.txt");
        RepositoryTestHost.waitUntil(() -> onShare.length() == edited.length);
        assertArrayEquals(edited, Files.readAllBytes(onShare.toPath()));
    }
}
