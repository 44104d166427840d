/*
 * Checks the overflow menu's edited-files entry, first with the feature added to the agent's
 * configuration and then without it. With the feature, three files are downloaded, and two are
 * opened in the viewer, changed with a key press and saved. The edited-files screen must then list
 * exactly those two. Uploading one from its details must remove it both from the open screen, once
 * restarted, and from a newly opened one. Without the feature, the overflow menu lists sortBy but
 * not editedFiles. editAndSave drives the viewer, and openEditedFiles starts the screen from the
 * overflow menu.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;
import net.quaritor.securecontentlibrary.ue2fileviewer.PicselViewer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The overflow menu's "Edited files" (feature flag HUB-3213): the files edited and saved in the
 * viewer, until their edit is uploaded from the details; without the flag the menu has no entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFilesActivityTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void editedFilesLeaveTheListOnceUploaded() throws Exception {
        // The feature is spliced into cvFeaturedList of the agent's configuration, which has to
        // happen before start.
        host.configure(xml -> xml.replace("<cvFeaturedList>", "<cvFeaturedList><feature>HUB-3213</feature>"));
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("Agenda.txt", LibraryHost.text("agenda"));
        files.put("Minutes.txt", LibraryHost.text("minutes"));
        files.put("Notes.txt", LibraryHost.text("notes"));
        host.start(files);
        FileStateChecker state = LibraryHost.inject(FileStateChecker.class);
        // All three downloads are started and then awaited together; Notes.txt is downloaded but
        // never edited, so a download alone must not put a file in the list.
        for (String name : files.keySet()) {
            host.rowMenu(name, R.id.downloadLayout);
        }
        LibraryHost.waitUntil(() -> files.keySet().stream().allMatch(name -> state.isDownloaded(host.file(name))));
        editAndSave("Agenda.txt");
        editAndSave("Minutes.txt");

        ActivityController<MyFilesActivity> edited = openEditedFiles();
        // names reads each item through String.valueOf, so an item's string form has to be the
        // file's name.
        assertEquals(List.of("Agenda.txt", "Minutes.txt"), names(edited.get()));

        ListView list = edited.get().findViewById(android.R.id.list);
        // Position 0 is Agenda.txt, the first of the listed names; its details are built from the
        // intent the click started.
        list.performItemClick(null, 0, 0);
        FileDetailActivityFileVersioning details = Robolectric.buildActivity(FileDetailActivityFileVersioning.class, host.nextStartedActivity()).setup().get();
        LibraryHost.tapInMenu(details, R.id.uploadLayout);
        String updated = details.getString(R.string.toast_success_msg_content_updated, "Agenda.txt");
        // The upload ends in the background; the success toast naming the file marks its end.
        LibraryHost.waitUntil(() -> updated.equals(ShadowToast.getTextOfLatestToast()));

        // The screen that is already open is stopped and restarted, and must drop the uploaded
        // file; a newly opened screen must show the same.
        edited.stop().restart().start();
        assertEquals(List.of("Minutes.txt"), names(edited.get()));
        assertEquals(List.of("Minutes.txt"), names(openEditedFiles().get()));
    }

    @Test
    public void withoutTheFlagTheMenuHasNoEditedFiles() throws Exception {
        host.start(Map.of("Notes.txt", LibraryHost.text("notes")));
        List<Integer> items = new ArrayList<>();
        // Collecting the menu's item ids makes the check for sortBy prove the menu opened, so the
        // missing editedFiles is meaningful.
        ListView menu = RepositoryTestHost.openOverflowMenu(host.screen);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            items.add(((MenuItem) menu.getAdapter().getItem(i)).getItemId());
        }
        assertTrue(items.contains(R.id.sortBy));
        assertFalse(items.contains(R.id.editedFiles));
    }

    /**
     * Opens the downloaded file from its row in the viewer, types into it and saves it.
     */
    private void editAndSave(String name) throws Exception {
        host.rowMenu(name, R.id.openLayout);
        ActivityController<PicselViewer> controller = Robolectric.buildActivity(PicselViewer.class, host.nextStartedActivity()).setup();
        PicselViewer viewer = controller.get();
        // The viewer loads in the background, so the looper runs until its menu button exists.
        LibraryHost.waitUntil(() -> viewer.findViewById(R.id.btnMenuHeader) != null);
        // The key press changes the document, so there is an edit to save.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        viewer.findViewById(R.id.btnMenuHeader).performClick();
        LibraryHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.menu_list) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
        // The first entry of the viewer's menu list is the one the test taps to save.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The viewer is paused, stopped and destroyed, so the next file opens in a new viewer.
        controller.pause().stop().destroy();
    }

    /**
     * Asserts that the overflow entry started MyFilesActivity before building the screen from that
     * intent.
     */
    private ActivityController<MyFilesActivity> openEditedFiles() throws InterruptedException {
        RepositoryTestHost.tapInOverflowMenu(host.screen, R.id.editedFiles);
        Intent intent = host.nextStartedActivity();
        assertEquals(MyFilesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyFilesActivity.class, intent).setup();
    }

    private static List<String> names(MyFilesActivity screen) {
        ListView list = screen.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }
}
