/*
 * Drives the favorites screen under Robolectric and checks each step against the stored groups in
 * FavoriteDao, not only the views, so every assertion tests what was saved. The @Before method
 * resets the bootstrapper's injector, marks the user logged in and only then reads the DAO, all
 * before the activity is built. The test walks through the create dialog, the row's inline editor
 * and the row's delete button in that order. groupNames reads the stored names and names builds
 * the expected list, so the two compare as equal lists.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.repository.storage.FavoriteDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Manage favorites: a group is created, renamed and deleted; an empty name is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /**
     * Read from the injector after its reset, so the counts asserted below start from what the
     * reset leaves; the first check expects no groups.
     */
    private FavoriteDao favoriteDao;

    @Before
    public void signedIn() {
        Application application = RuntimeEnvironment.getApplication();
        AppBootstrapper.getInstance().reset(application);
        AppBootstrapper.getInstance().getInjector().getInstance(ApplicationState.class).setUserLoggedIn(true);
        favoriteDao = AppBootstrapper.getInstance().getInjector().getInstance(FavoriteDao.class);
    }

    @Test
    public void createsRenamesAndDeletesAGroup() {
        // setup() takes the activity through create, start and resume, so the add button and the
        // list exist before they are clicked.
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();

        // an empty name is refused
        Dialog dialog = openCreateDialog(activity);
        ((EditText) dialog.findViewById(R.id.groupName)).setText("   ");
        // Only spaces: the refusal shows the same toast as an empty name and stores nothing, so
        // blank names count as empty.
        dialog.findViewById(R.id.applyBtn).performClick();
        assertEquals(activity.getString(R.string.enter_group_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, favoriteDao.getAllFavoriteTags().size());

        ((EditText) dialog.findViewById(R.id.groupName)).setText("Work");
        dialog.findViewById(R.id.applyBtn).performClick();
        assertEquals(names("Work"), groupNames());

        // Robolectric does not lay out views by itself, so the list is measured and given a 480 by
        // 800 frame before its row is built and clicked.
        ListView list = activity.findViewById(R.id.favorite_listing);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The row is built from the adapter at position 0, the only group; its hidden_edit_view is
        // the editor the item click brings up.
        android.view.View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        EditText editor = row.findViewById(R.id.hidden_edit_view);
        editor.setText("");
        // IME_ACTION_DONE submits the edit; an empty text brings the same toast as in the create
        // dialog.
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.enter_group_name), ShadowToast.getTextOfLatestToast());
        editor.setText("Projects");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(names("Projects"), groupNames());

        // A fresh row is built after the rename, so its delete button belongs to the renamed
        // group.
        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.delete_group).performClick();
        // The delete asks first; applyBtn of that latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.applyBtn).performClick();
        // Work the deletion posts to the main looper runs here, so the DAO and the adapter count
        // are checked after it, not before.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, favoriteDao.getAllFavoriteTags().size());
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * The dialog the add button opens is taken as the latest one ShadowDialog recorded.
     */
    private static Dialog openCreateDialog(FavoriteActivity activity) {
        activity.findViewById(R.id.add_new_group).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private List<String> groupNames() {
        List<String> names = new ArrayList<>();
        for (FavoriteGroup group : favoriteDao.getAllFavoriteTags()) {
            names.add(group.getName());
        }
        return names;
    }

    /**
     * Keeps the argument order, e.g. names("Work") gives [Work], so it compares by list equality
     * with groupNames().
     */
    private static List<String> names(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }
}
