package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.ue2fileviewer.PicselViewer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloads: two files through the download queue (the download action of their details), one
 * as a priority download (a tap on a file that is not on the device), and a file the server no
 * longer has.
 */
@RunWith(RobolectricTestRunner.class)
public class PriorityDownloadActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LibraryHost host;

    @After
    public void stopHosts() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void twoFilesDownloadThroughTheQueueAndOneAsPriority() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("Agenda.txt", LibraryHost.text("Agenda of the meeting"));
        files.put("Minutes.txt", LibraryHost.text("Minutes of the meeting"));
        files.put("Plan.txt", new byte[300000]);
        host = LibraryHost.start(folder, files);
        RepoFile agenda = host.file("Agenda.txt");
        RepoFile minutes = host.file("Minutes.txt");
        RepoFile plan = host.file("Plan.txt");

        downloadFromDetails(agenda);
        downloadFromDetails(minutes);
        PriorityDownloadActivity priority = tapFile(plan);

        // Once downloaded, the priority file is opened and its screen closes.
        Intent viewer = host.nextStartedActivity();
        assertEquals(PicselViewer.class.getName(), viewer.getComponent().getClassName());
        assertTrue(priority.isFinishing());
        FileStateChecker state = LibraryHost.inject(FileStateChecker.class);
        LibraryHost.waitUntil(() -> state.isDownloaded(agenda) && state.isDownloaded(minutes) && state.isDownloaded(plan));
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            assertArrayEquals(file.getValue(), Files.readAllBytes(host.downloadedCopy(host.file(file.getKey())).toPath()));
        }
        assertEquals(View.VISIBLE, openDetails(agenda).findViewById(R.id.downloaded_symbol).getVisibility());
    }

    @Test
    public void aFileTheServerNoLongerHasFailsItsDownload() throws Exception {
        host = LibraryHost.start(folder, java.util.Collections.singletonMap("Old.txt", LibraryHost.text("gone soon")));
        RepoFile old = host.file("Old.txt");
        Files.delete(host.documents.toPath().resolve("Old.txt"));

        PriorityDownloadActivity priority = tapFile(old);

        LibraryHost.waitUntil(priority::isFinishing);
        assertEquals("Old.txt could not be downloaded", ShadowToast.getTextOfLatestToast());
        assertFalse(LibraryHost.inject(FileStateChecker.class).isDownloaded(old));
        assertFalse(host.downloadedCopy(old).exists());
    }

    /**
     * A tap on a file in the list, as the list hands it to its UIHelper.
     */
    private PriorityDownloadActivity tapFile(RepoFile file) throws InterruptedException {
        UIHelper uiHelper = LibraryHost.inject(UIHelper.class);
        uiHelper.setActivityContext(host.screen);
        uiHelper.manageFileClick(file, "/");
        Intent started = host.nextStartedActivity();
        assertEquals(PriorityDownloadActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PriorityDownloadActivity.class, started).setup().get();
    }

    private FileDetailActivityFileVersioning openDetails(RepoFile file) throws InterruptedException {
        UIHelper uiHelper = LibraryHost.inject(UIHelper.class);
        uiHelper.setActivityContext(host.screen);
        uiHelper.openFileDetails(file);
        return Robolectric.buildActivity(FileDetailActivityFileVersioning.class, host.nextStartedActivity()).setup().get();
    }

    /**
     * The details' menu, then its download action.
     */
    private void downloadFromDetails(RepoFile file) throws InterruptedException {
        FileDetailActivityFileVersioning details = openDetails(file);
        details.findViewById(R.id.menu_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View download = ShadowDialog.getLatestDialog().findViewById(R.id.downloadLayout);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
