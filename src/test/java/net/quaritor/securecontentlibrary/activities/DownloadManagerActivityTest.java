package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.RepoFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The download manager lists the queued downloads; the cancel control of a row cancels that
 * file's download while the others go on.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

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
    public void theCancelOfARowCancelsThatDownload() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        // The first download is large, so the others are still waiting in the queue.
        files.put("Archive.txt", new byte[96 * 1024 * 1024]);
        files.put("Second.txt", LibraryHost.text("second"));
        files.put("Third.txt", LibraryHost.text("third"));
        host = LibraryHost.start(folder, files);
        RepoFile archive = host.file("Archive.txt");
        RepoFile second = host.file("Second.txt");
        RepoFile third = host.file("Third.txt");
        // Nothing is transferring yet.
        ActivityController<DownloadManagerActivity> empty = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        assertEquals(empty.get().getString(R.string.no_active_transfers), text(empty.get(), R.id.download_status));
        empty.pause().stop().destroy();
        // The details of the three files with their menus open; the downloads are then asked for
        // one right after the other, and the user leaves the details.
        List<ActivityController<FileDetailActivityFileVersioning>> details = new ArrayList<>();
        List<View> downloadActions = new ArrayList<>();
        for (RepoFile file : new RepoFile[]{archive, second, third}) {
            details.add(host.openDetails(file));
            downloadActions.add(LibraryHost.openMenu(details.get(details.size() - 1).get()).findViewById(R.id.downloadLayout));
        }
        for (View download : downloadActions) {
            download.performClick();
        }
        for (ActivityController<FileDetailActivityFileVersioning> screen : details) {
            screen.pause().stop().destroy();
        }

        DownloadManagerActivity downloads = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = downloads.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.Cancel_all_downloads).getVisibility());
        int row = position(list.getAdapter(), "Third.txt");
        list.getAdapter().getView(row, null, list).findViewById(R.id.progressBarView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Third.txt download cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, position(list.getAdapter(), "Third.txt"));
        FileStateChecker state = LibraryHost.inject(FileStateChecker.class);
        LibraryHost.waitUntil(() -> state.isDownloaded(archive) && state.isDownloaded(second));
        assertFalse(state.isDownloaded(third));
        assertFalse(host.downloadedCopy(third).exists());
    }

    private static String text(DownloadManagerActivity downloads, int id) {
        return ((TextView) downloads.findViewById(id)).getText().toString();
    }

    private static int position(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContentEntity && name.equals(((ContentEntity) item).getName())) {
                return i;
            }
        }
        return -1;
    }
}
