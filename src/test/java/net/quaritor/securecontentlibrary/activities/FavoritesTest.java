/*
 * Runs the favorites path through LibraryHost: three files are put on the server and the app signs
 * in. Two of the files are then added to one group from their details' menu. The first goes
 * through the create dialog and then the group listing; the second only through the listing, whose
 * single row is ticked. Finally the drawer's favorites must show that one group, and choosing it
 * must list exactly the two files. shownDialogWith finds the right dialog among several open ones,
 * and names sorts the listed file names, so the order the adapter returns does not matter.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.ContentEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Two files are added to a new favorite group from their details' menu; the group in the
 * drawer's favorites then lists both.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void twoFilesAddedToANewGroupShowInTheDrawersFavorites() throws Exception {
        // Other.txt is on the server but never added, so the final check shows the group lists
        // only its members.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("Report.txt", LibraryHost.text("report"));
        files.put("Plan.txt", LibraryHost.text("plan"));
        files.put("Other.txt", LibraryHost.text("other"));
        host.start(files);

        // No group exists yet: the group editor opens over the listing, the new group starts checked.
        FileDetailActivityFileVersioning details = host.openDetails("Report.txt").get();
        LibraryHost.tapInMenu(details, R.id.favoriteLayout);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.groupName)).setText("Work");
        create.findViewById(R.id.applyBtn).performClick();
        // After the create dialog applies, the listing is looked up among the shown dialogs by its
        // favorite_listVw view instead of taken as the latest one.
        shownDialogWith(R.id.favorite_listVw).findViewById(R.id.applyBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The second file: the group's row is ticked in the listing.
        details = host.openDetails("Plan.txt").get();
        LibraryHost.tapInMenu(details, R.id.favoriteLayout);
        Dialog listing = ShadowDialog.getLatestDialog();
        ListView groups = listing.findViewById(R.id.favorite_listVw);
        // Only the group "Work" exists, so the listing has exactly one row.
        assertEquals(1, groups.getAdapter().getCount());
        // The row for position 0, the group "Work", is built from the adapter and its favorite_row
        // tapped before the apply saves the choice.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.favorite_row).performClick();
        listing.findViewById(R.id.applyBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The details show the group's name in favorites_tag only after the looper has run the
        // save's posted work.
        assertEquals("Work", ((TextView) details.findViewById(R.id.favorites_tag)).getText().toString());

        // The drawer's favorites list the group; choosing it lists the two files.
        ContentListActivity list = host.screen;
        // The tap on itemBlock must make the row's nested recyclerView visible, as the VISIBLE
        // check below asserts.
        View favoritesRow = Drawer.row(list, Drawer.FAVORITES);
        favoritesRow.findViewById(R.id.itemBlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView has no child views until it is laid out, so the drawer is laid out before
        // its favorites are counted and clicked.
        Drawer.layOut(list.findViewById(R.id.recyclerViewDrawer));
        RecyclerView favorites = favoritesRow.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertEquals(1, favorites.getChildCount());
        assertEquals("Work", ((TextView) favorites.getChildAt(0).findViewById(R.id.listTitle)).getText().toString());
        favorites.getChildAt(0).performClick();
        ListView content = list.findViewById(android.R.id.list);
        // The group's files load in the background, so the looper runs until both rows are there
        // before the names are compared.
        LibraryHost.waitUntil(() -> names(content.getAdapter()).size() == 2);
        assertEquals(Arrays.asList("Plan.txt", "Report.txt"), names(content.getAdapter()));
    }

    /**
     * When no showing dialog contains the view, it throws an AssertionError naming the id instead
     * of returning null.
     */
    private static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows view " + viewId);
    }

    /**
     * A null adapter gives an empty list, and items that are not ContentEntity are skipped.
     * sort(null) uses the natural String order, so Plan.txt comes before Report.txt whatever order
     * the adapter holds.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContentEntity) {
                names.add(((ContentEntity) item).getName());
            }
        }
        names.sort(null);
        return names;
    }
}
