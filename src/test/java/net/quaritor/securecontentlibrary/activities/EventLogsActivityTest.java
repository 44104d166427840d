/*
 * Both tests start the library with one file, Report.txt, download it from its details menu, and
 * open the event logs through help and support; the field report keeps that file for the checks.
 * One test checks the date header and the download and sign-in messages in the log list. The other
 * sends the debug report, runs the started service by hand, and reads EventLogs.txt from the zip
 * the agent received. It then checks that, offline, the button only shows a toast.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.models.LogEntry;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.services.DebugReportService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * After a download, the event logs of help and support list today's entries, the download among
 * them, and send the debug report to the agent while online.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogsActivityTest {

    @Rule
    public final LibraryHost host = new LibraryHost();
    private RepoFile report;

    @Test
    public void listsTodaysEntriesWithTheDownload() throws Exception {
        EventLogsActivity logs = openEventLogsAfterADownload();

        // Builds today's date in day/month/year order; a run that crosses midnight between the
        // download and this check would see a different date.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                ((TextView) logs.findViewById(R.id.date_txtView)).getText().toString());
        ListView list = logs.findViewById(R.id.logs_listview);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            messages.add(((LogEntry) list.getAdapter().getItem(i)).getMessage());
        }
        assertTrue(messages.toString(), messages.contains(report.getFullPath2() + " downloaded."));
        assertTrue(messages.toString(), messages.contains("alice signed in to WebDAV"));
    }

    @Test
    public void theDebugReportReachesTheAgentWhileOnline() throws Exception {
        EventLogsActivity logs = openEventLogsAfterADownload();
        // Drains the services already started, so the next one read is the one the button starts.
        while (shadowOf(host.application).getNextStartedService() != null) {
            // the services the start ran
        }

        logs.findViewById(R.id.sendDebugReportBtn).performClick();
        assertEquals(logs.getString(R.string.sending_toast_msg), ShadowToast.getTextOfLatestToast());
        Intent send = shadowOf(host.application).getNextStartedService();
        assertEquals(DebugReportService.class.getName(), send.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built from the captured
        // intent and started here.
        Robolectric.buildService(DebugReportService.class, send).create().startCommand(0, 1);
        // The report counts as arrived once the agent holds one zip whose EventLogs.txt entry can
        // be read; eventLogs returns null until then.
        LibraryHost.waitUntil(() -> host.agent.getDebugReports().size() == 1 && eventLogs(host.agent.getDebugReports().get(0)) != null);
        assertTrue(eventLogs(host.agent.getDebugReports().get(0)).contains(report.getFullPath2() + " downloaded."));

        ConnectivityManager connectivity = (ConnectivityManager) host.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logs.findViewById(R.id.sendDebugReportBtn).performClick();
        assertEquals(logs.getString(R.string.network_not_active), ShadowToast.getTextOfLatestToast());
        // Offline, no service starts and the agent still holds a single report.
        assertNull(shadowOf(host.application).getNextStartedService());
        assertEquals(1, host.agent.getDebugReports().size());
    }

    /**
     * Downloads Report.txt, then opens the event logs from help and support.
     */
    private EventLogsActivity openEventLogsAfterADownload() throws Exception {
        host.start(Collections.singletonMap("Report.txt", LibraryHost.text("report")));
        report = host.file("Report.txt");
        // The download runs asynchronously, so the wait below polls the file state.
        LibraryHost.tapInMenu(host.openDetails(report).get(), R.id.downloadLayout);
        FileStateChecker state = LibraryHost.inject(FileStateChecker.class);
        LibraryHost.waitUntil(() -> state.isDownloaded(report));

        HelpSupportActivity help = Robolectric.buildActivity(HelpSupportActivity.class).setup().get();
        help.findViewById(R.id.eventLogs).performClick();
        // Builds the event logs screen from the intent that help and support started.
        return Robolectric.buildActivity(EventLogsActivity.class, host.nextStartedActivity()).setup().get();
    }

    /**
     * The event log entry of the report's zip, or null while the zip is not complete.
     */
    private static String eventLogs(File zip) {
        // try-with-resources closes the zip on every path. An IOException, as for a zip still
        // being written, becomes null so the caller keeps polling.
        try (ZipFile file = new ZipFile(zip)) {
            ZipEntry entry = file.getEntry("EventLogs.txt");
            return entry == null ? null : new String(file.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
