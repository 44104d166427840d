/*
 * Checks the file details screen against files that LibraryHost serves. One test writes a
 * 2048-byte file with a set modification time and compares the shown name, size and dates with
 * values it formats itself. The other downloads a file, deletes the copy from the details' menu
 * after the confirmation, and checks both the disk and FileStateChecker. A new details screen is
 * opened for each menu action.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.models.RepoFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The details of a file, opened from the file's menu: name, size and dates as the server
 * reports them; the menu deletes the downloaded copy after asking.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityFileVersioningTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void showsTheNameSizeAndDatesTheServerReports() throws Exception {
        // The file is written before signIn, which opens the repository and waits until every file
        // in documents is listed.
        File onServer = new File(host.documents, "Budget.txt");
        Files.write(onServer.toPath(), new byte[2048]);
        // Parsing in UTC with a fixed locale gives the same instant on any machine; the displayed
        // format below uses the default locale.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        Files.setLastModifiedTime(onServer.toPath(), FileTime.fromMillis(day.parse("2024-03-15 10:30").getTime()));
        // The creation time is read back rather than set, because it is whatever the file system
        // recorded when the file was written.
        Date created = new Date(Files.readAttributes(onServer.toPath(), BasicFileAttributes.class).creationTime().toMillis());
        host.signIn();

        FileDetailActivityFileVersioning details = host.openDetails("Budget.txt").get();

        // A date shows as month name, day and year, e.g. March 15, 2024 in English, so the time of
        // day is not compared.
        SimpleDateFormat shown = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        assertEquals("Budget.txt", text(details, R.id.content_name));
        // The expected size comes from AppUtils.formatFileSize itself, so the test does not depend
        // on its units or rounding.
        assertEquals(AppUtils.formatFileSize(2048L), text(details, R.id.content_size));
        assertEquals(shown.format(day.parse("2024-03-15 10:30")), text(details, R.id.content_modified_time));
        assertEquals(shown.format(created), text(details, R.id.content_created_time));
        // The file was never downloaded, so the downloaded mark is GONE.
        assertEquals(View.GONE, details.findViewById(R.id.downloaded_symbol).getVisibility());
    }

    @Test
    public void theDownloadedCopyIsDeletedFromTheMenuAfterAsking() throws Exception {
        host.start(Collections.singletonMap("Notes.txt", LibraryHost.text("first draft")));
        RepoFile notes = host.file("Notes.txt");
        LibraryHost.tapInMenu(host.openDetails(notes).get(), R.id.downloadLayout);
        FileStateChecker state = LibraryHost.inject(FileStateChecker.class);
        // The download runs in the background; waiting on FileStateChecker makes sure a copy
        // exists before it is deleted.
        LibraryHost.waitUntil(() -> state.isDownloaded(notes));

        LibraryHost.tapInMenu(host.openDetails(notes).get(), R.id.deleteLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.applyBtn).performClick();

        // The copy's path is checked on disk, and the state is checked on a RepoFile read again
        // from the list.
        assertFalse(new File(ContentUtils.getDownloadPath(host.application, notes)).exists());
        assertFalse(state.isDownloaded(host.file("Notes.txt")));
    }

    private static String text(FileDetailActivityFileVersioning details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }
}
