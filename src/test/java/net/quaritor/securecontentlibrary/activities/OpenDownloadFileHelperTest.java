/*
 * Checks both ways of opening a file that is already downloaded. Notes.txt is downloaded from its
 * row's menu and Photo.png from its details screen, and FileStateChecker is polled until both
 * report downloaded. Opening the text file starts PicselViewer with the file's path as data and
 * its name as an extra. Opening the picture starts a chooser around a view intent that points,
 * through the app's FileProvider, at a copy in the shared directory.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.core.content.FileProvider;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.ue2fileviewer.PicselViewer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening a downloaded file, from its row in the list or from its details: a document opens in
 * the app's viewer, a picture is handed to another app through a chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenDownloadFileHelperTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void aDocumentOpensInTheViewerAndAPictureInAnotherApp() throws Exception {
        // LinkedHashMap keeps insertion order, so host.start gets the files in the order listed.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("Notes.txt", LibraryHost.text("Notes of the day"));
        files.put("Photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        host.start(files);
        host.rowMenu("Notes.txt", R.id.downloadLayout);
        LibraryHost.tapInMenu(host.openDetails("Photo.png").get(), R.id.downloadLayout);
        FileStateChecker state = LibraryHost.inject(FileStateChecker.class);
        // Waiting for both downloads keeps the later opens from finding a file that is not yet on
        // the device.
        LibraryHost.waitUntil(() -> state.isDownloaded(host.file("Notes.txt")) && state.isDownloaded(host.file("Photo.png")));

        // The open action of the list row.
        host.rowMenu("Notes.txt", R.id.openLayout);
        Intent viewer = host.nextStartedActivity();
        assertEquals(PicselViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("Notes.txt", viewer.getStringExtra("FILE_NAME"));
        // The viewer gets a plain file path in its data, and the bytes at that path must match
        // what was served.
        assertArrayEquals(files.get("Notes.txt"), Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));

        // The open action of the details.
        LibraryHost.tapInMenu(host.openDetails("Photo.png").get(), R.id.openLayout);
        Intent chooser = host.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        // The app chosen to show the picture can read it only because the inner intent carries the
        // read-grant flag.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File shared = new File(ContentUtils.getSharedDirectory(host.application), "Photo.png");
        // The URI must come from the "net.quaritor.hub.fileprovider" authority for the copy in the
        // shared directory, so the picture is handed out as a copy, not as the download itself.
        assertEquals(FileProvider.getUriForFile(host.application, "net.quaritor.hub.fileprovider", shared), view.getData());
        assertArrayEquals(files.get("Photo.png"), Files.readAllBytes(shared.toPath()));
    }
}
