/*
 * Drives the download manager screen over three files, the first one 33,554,432 zero bytes, all
 * queued while the network is dropped. Network changes go through the Robolectric shadow of
 * ConnectivityManager followed by a connectivity broadcast. The test cancels the last file from
 * its row. It then restores the saved network info and waits until the second file counts as
 * downloaded, while the third neither counts nor has a copy.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import net.quaritor.securecontentlibrary.services.ConnectivityChangeService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The download manager lists the queued downloads; the cancel control of a row cancels that
 * file's download, and the others go on once the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void aDownloadWaitingInTheQueueIsCancelledFromItsRow() throws Exception {
        // Insertion order fixes the order in which the row actions are collected and clicked.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("Archive.txt", new byte[32 * 1024 * 1024]);
        files.put("Second.txt", LibraryHost.text("second"));
        files.put("Third.txt", LibraryHost.text("third"));
        host.start(files);
        // The service the splash screen starts, which watches the network.
        Robolectric.buildService(ConnectivityChangeService.class).create();
        // Nothing is transferring yet.
        ActivityController<DownloadManagerActivity> empty = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        assertEquals(empty.get().getString(R.string.no_active_transfers), text(empty.get(), R.id.download_status));
        // Runs the first screen through its full lifecycle before the second one is built.
        empty.pause().stop().destroy();

        // The three downloads are asked for from the rows' menus, then the connection drops: the
        // queue waits for the network.
        List<View> downloadActions = new ArrayList<>();
        for (String name : files.keySet()) {
            downloadActions.add(host.rowMenuAction(name, R.id.downloadLayout));
        }
        ConnectivityManager connectivity = (ConnectivityManager) host.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before the drop so the same connected info can be restored later.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        for (View download : downloadActions) {
            download.performClick();
        }
        // A disconnected Wi-Fi info plus the broadcast reaches receivers the way a real drop
        // would.
        setNetwork(connectivity, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        DownloadManagerActivity downloads = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = downloads.findViewById(android.R.id.list);
        // The cancel-all control shows while downloads are queued.
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.Cancel_all_downloads).getVisibility());
        // The row's progress bar view acts as its cancel control; the row is built from the
        // adapter because the list is not laid out.
        list.getAdapter().getView(position(list.getAdapter(), "Third.txt"), null, list).findViewById(R.id.progressBarView).performClick();
        // Idling the main looper runs the posted cancel and its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Third.txt download cancelled", ShadowToast.getTextOfLatestToast());
        // position returns -1 when no row carries the name, so the cancelled file has left the
        // list.
        assertEquals(-1, position(list.getAdapter(), "Third.txt"));

        // Back online, the queue goes on without the cancelled file.
        setNetwork(connectivity, connected);
        FileStateChecker state = LibraryHost.inject(FileStateChecker.class);
        // Second.txt finishing shows the queue resumed after the removed entry.
        LibraryHost.waitUntil(() -> state.isDownloaded(host.file("Second.txt")));
        assertFalse(state.isDownloaded(host.file("Third.txt")));
        assertFalse(host.downloadedCopy(host.file("Third.txt")).exists());
    }

    private void setNetwork(ConnectivityManager connectivity, NetworkInfo network) {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Changing the shadow alone notifies no one; listeners react to the CONNECTIVITY_ACTION
        // broadcast.
        host.application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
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
