package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.models.LogEntry;
import net.quaritor.securecontentlibrary.models.RepoFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After a download, the event logs of help and support list today's entries, the download among
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogsActivityTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void listsTodaysEntriesWithTheDownload() throws Exception {
        host.start(Collections.singletonMap("Report.txt", LibraryHost.text("report")));
        RepoFile report = host.file("Report.txt");
        LibraryHost.tapInMenu(host.openDetails(report).get(), R.id.downloadLayout);
        FileStateChecker state = LibraryHost.inject(FileStateChecker.class);
        LibraryHost.waitUntil(() -> state.isDownloaded(report));

        HelpSupportActivity help = Robolectric.buildActivity(HelpSupportActivity.class).setup().get();
        help.findViewById(R.id.eventLogs).performClick();
        EventLogsActivity logs = Robolectric.buildActivity(EventLogsActivity.class, host.nextStartedActivity()).setup().get();

        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                ((TextView) logs.findViewById(R.id.date_txtView)).getText().toString());
        ListView list = logs.findViewById(R.id.logs_listview);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            messages.add(((LogEntry) list.getAdapter().getItem(i)).getMessage());
        }
        assertTrue(messages.toString(), messages.contains(report.getFullPath2() + logs.getString(R.string.event_download_successfull)));
    }
}
