package net.quaritor.securecontentlibrary.repository.contentlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;
import net.quaritor.securecontentlibrary.services.MandatoryFileSyncService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.agent.AgentService;

/**
 * The agent's content library: its items are the files that the configuration lists with the
 * repository (its mandatory files), which the mandatory file sync stores. Opened from the drawer
 * it lists its root and a subfolder, and a file's details download it through the agent's content
 * library service, which writes it into the descriptor the app hands over.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLibraryTest {

    private static final String ITEMS = "<mandatoryFilesList>\n"
            + "<mandatoryFiles><filePath>Readme.md</filePath><order>1</order><isCollection>false</isCollection></mandatoryFiles>\n"
            + "<mandatoryFiles><filePath>Photos/Team day.txt</filePath><order>2</order><isCollection>false</isCollection></mandatoryFiles>\n"
            + "</mandatoryFilesList>";

    @Rule
    public final RepositoryTestHost host = new RepositoryTestHost();

    @Test
    public void listsThePushedItemsAndDownloadsAFileThroughTheAgent() throws Exception {
        RepositoryTestHost.write(host.team, "Readme.md", "read me");
        RepositoryTestHost.write(host.team, "Photos/Team day.txt", "a day out");
        AgentService.install(host.application).serveContentLibrary(host.team);
        host.profileChange = xml -> {
            int end = xml.lastIndexOf("</enableMandatoryFilesPush>") + "</enableMandatoryFilesPush>".length();
            return xml.substring(0, end) + ITEMS + xml.substring(end);
        };
        host.configure(10, "https://library.invalid/library", 1, "", "", null);
        host.signIn();
        // the splash started the mandatory file sync, which stores the library's items (the push
        // itself stays off, so the file comes down only when the user asks)
        Intent sync = shadowOf(host.application).getNextStartedService();
        Robolectric.buildService(MandatoryFileSyncService.class, sync).create().startCommand(0, 1);

        host.openFromDrawer();

        assertEquals(Arrays.asList("Photos", "Readme.md"), host.waitForListing("Readme.md"));
        host.tap("Photos");
        assertEquals(Arrays.asList("Team day.txt"), host.waitForListing("Team day.txt"));
        File copy = host.openDetailsAndDownload(host.shownFile("Team day.txt"));
        assertArrayEquals("a day out".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
    }
}
