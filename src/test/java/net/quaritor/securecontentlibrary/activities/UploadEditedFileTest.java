/*
 * Drives one WebDAV file from download to upload. The file is downloaded from its details menu,
 * and the upload item must stay hidden until a local edit exists. The test then does what the
 * viewer's save does: it writes an edited copy and sets the file's edit flag in the DAO. After
 * that, the details menu must show upload, and tapping it must leave the server's copy holding the
 * edited bytes. The host's documents folder is the server's storage, so the result is checked on
 * disk there.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A WebDAV file edited in the viewer: its details offer "upload", which writes the edited copy
 * back over the file on the server (LOCK, PUT, UNLOCK).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadEditedFileTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void anEditedFileIsUploadedOverTheServersCopy() throws Exception {
        host.start(Collections.singletonMap("Notes.txt", LibraryHost.text("first draft")));
        RepoFile notes = host.file("Notes.txt");
        // The download is started from the details menu and runs in the background, so the next
        // line polls the file state until it is downloaded.
        LibraryHost.tapInMenu(host.openDetails(notes).get(), R.id.downloadLayout);
        FileStateChecker state = LibraryHost.inject(FileStateChecker.class);
        LibraryHost.waitUntil(() -> state.isDownloaded(notes));
        // A plain download is not an edit, so the upload item must still be hidden at this point.
        assertEquals(View.GONE, LibraryHost.openMenu(host.openDetails(notes).get()).findViewById(R.id.uploadLayout).getVisibility());

        // What the viewer does on saving: the edited copy beside the download and the edit flag.
        byte[] edited = LibraryHost.text("second draft, edited");
        File editedCopy = ContentUtils.getEditedFile(host.application, notes);
        editedCopy.getParentFile().mkdirs();
        Files.write(editedCopy.toPath(), edited);
        // The edit flag is recorded with the copy's modification time and byte length, taken from
        // the file and the array just written.
        LibraryHost.inject(FileDao.class).updateFileLocalEditState(notes, true, editedCopy.lastModified(), edited.length);

        // The file is fetched again by name, so the details are opened for the record that now
        // carries the edit flag, not for the earlier `notes` object.
        FileDetailActivityFileVersioning details = host.openDetails(host.file("Notes.txt")).get();
        View upload = LibraryHost.openMenu(details).findViewById(R.id.uploadLayout);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();

        File onServer = new File(host.documents, "Notes.txt");
        // The upload runs in the background, so the server file is polled until its text matches;
        // `readAll` yields an empty array while the file cannot be read, which keeps the wait
        // going instead of throwing.
        LibraryHost.waitUntil(() -> new String(readAll(onServer)).equals("second draft, edited"));
        // A byte comparison after the text match also catches any difference in encoding.
        assertArrayEquals(edited, Files.readAllBytes(onServer.toPath()));
    }

    /**
     * Swallows read errors and returns no bytes, so a file that is missing or being written merely
     * fails the wait condition.
     */
    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}
