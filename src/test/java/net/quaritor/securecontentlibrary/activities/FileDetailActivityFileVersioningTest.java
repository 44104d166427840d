package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The details of a file, opened from the file's menu: name, size and dates as the server
 * reports them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityFileVersioningTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void showsTheNameSizeAndDatesTheServerReports() throws Exception {
        File onServer = new File(host.documents, "Budget.txt");
        Files.write(onServer.toPath(), new byte[2048]);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        Files.setLastModifiedTime(onServer.toPath(), FileTime.fromMillis(day.parse("2024-03-15 10:30").getTime()));
        Date created = new Date(Files.readAttributes(onServer.toPath(), BasicFileAttributes.class).creationTime().toMillis());
        host.signIn();

        FileDetailActivityFileVersioning details = host.openDetails("Budget.txt").get();

        SimpleDateFormat shown = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        assertEquals("Budget.txt", text(details, R.id.content_name));
        assertEquals(AppUtils.formatFileSize(2048L), text(details, R.id.content_size));
        assertEquals(shown.format(day.parse("2024-03-15 10:30")), text(details, R.id.content_modified_time));
        assertEquals(shown.format(created), text(details, R.id.content_created_time));
        assertEquals(View.GONE, details.findViewById(R.id.downloaded_symbol).getVisibility());
    }

    private static String text(FileDetailActivityFileVersioning details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }
}
