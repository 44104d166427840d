/*
 * Downloads one 4096-byte file through its details screen and waits until FileStateChecker reports
 * it downloaded, then opens Settings with Drawer.tap at -3. The cache size shown there must equal
 * AppUtils.formatFileSize of that length. After the confirmation dialog's Delete button is
 * clicked, the size reads as zero, the copy and its downloaded state are gone, and the delete
 * button is disabled.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.util.Collections;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.models.RepoFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, opened from the drawer, shows the size of the downloaded files; deleting the cache
 * removes them and the size drops to nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void deletingTheCacheRemovesTheDownloadsAndTheSizeDrops() throws Exception {
        host.start(Collections.singletonMap("Report.txt", new byte[4096]));
        RepoFile report = host.file("Report.txt");
        // The download is started from the details screen's menu, then the test polls until it is
        // reported done.
        LibraryHost.tapInMenu(host.openDetails(report).get(), R.id.downloadLayout);
        FileStateChecker state = LibraryHost.inject(FileStateChecker.class);
        LibraryHost.waitUntil(() -> state.isDownloaded(report));
        assertTrue(host.downloadedCopy(report).exists());

        ContentListActivity list = host.screen;
        // host.screen is the list the host started; the drawer tap starts SettingsActivity, which
        // the test builds from the started intent.
        Drawer.tap(list, -3);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, host.nextStartedActivity()).setup().get();
        TextView size = settings.findViewById(R.id.scl_cache_size);
        // Both sides go through the same formatter, so only the byte count matters here: 4096.
        assertEquals(AppUtils.formatFileSize(4096L), size.getText().toString());

        settings.findViewById(R.id.delete_cache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete all downloaded files and My Files content from this device?",
                ((TextView) confirm.findViewById(R.id.dialog_text)).getText().toString());
        assertEquals("Delete", ((TextView) confirm.findViewById(R.id.applyBtn)).getText().toString());
        confirm.findViewById(R.id.applyBtn).performClick();
        // The deletion and its toast run through the main looper, so the looper is drained before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The downloaded files were deleted.", ShadowToast.getTextOfLatestToast());

        assertEquals(AppUtils.formatFileSize(0L), size.getText().toString());
        assertFalse(host.downloadedCopy(report).exists());
        assertFalse(state.isDownloaded(report));
        // With nothing left to delete, the button is disabled.
        assertFalse(settings.findViewById(R.id.delete_cache).isEnabled());
    }
}
