package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.ue2fileviewer.PicselViewer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloads from the content list: two files through the download queue (the download action of
 * their rows' menus), one as a priority download (a tap on a file that is not on the device), and
 * a file the server no longer has.
 */
@RunWith(RobolectricTestRunner.class)
public class PriorityDownloadActivityTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void twoFilesDownloadThroughTheQueueAndOneAsPriority() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("Agenda.txt", LibraryHost.text("Agenda of the meeting"));
        files.put("Minutes.txt", LibraryHost.text("Minutes of the meeting"));
        files.put("Plan.txt", new byte[300000]);
        host.start(files);

        host.rowMenu("Agenda.txt", R.id.downloadLayout);
        host.rowMenu("Minutes.txt", R.id.downloadLayout);
        PriorityDownloadActivity priority = tap("Plan.txt");

        // Once downloaded, the priority file is opened and its screen closes.
        Intent viewer = host.nextStartedActivity();
        assertEquals(PicselViewer.class.getName(), viewer.getComponent().getClassName());
        assertTrue(priority.isFinishing());
        FileStateChecker state = LibraryHost.inject(FileStateChecker.class);
        for (String name : files.keySet()) {
            LibraryHost.waitUntil(() -> state.isDownloaded(host.file(name)));
            assertArrayEquals(files.get(name), Files.readAllBytes(host.downloadedCopy(host.file(name)).toPath()));
            assertEquals(View.VISIBLE, host.row(name).findViewById(R.id.cm_notification).getVisibility());
        }
        assertEquals(View.VISIBLE, host.openDetails("Agenda.txt").get().findViewById(R.id.downloaded_symbol).getVisibility());
    }

    @Test
    public void aFileTheServerNoLongerHasFailsItsDownload() throws Exception {
        host.start(Collections.singletonMap("Old.txt", LibraryHost.text("gone soon")));
        Files.delete(host.documents.toPath().resolve("Old.txt"));

        PriorityDownloadActivity priority = tap("Old.txt");

        LibraryHost.waitUntil(priority::isFinishing);
        assertEquals("Old.txt could not be downloaded", ShadowToast.getTextOfLatestToast());
        assertFalse(LibraryHost.inject(FileStateChecker.class).isDownloaded(host.file("Old.txt")));
        assertFalse(host.downloadedCopy(host.file("Old.txt")).exists());
    }

    /**
     * A tap on a file of the list that is not on the device downloads it with priority.
     */
    private PriorityDownloadActivity tap(String name) throws InterruptedException {
        host.tap(name);
        Intent started = host.nextStartedActivity();
        assertEquals(PriorityDownloadActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PriorityDownloadActivity.class, started).setup().get();
    }
}
