/*
 * Drives the real content list screen against a WebDAV server that serves host.documents. After
 * each user step, it checks the list by polling the fragment's adapter until the names match. The
 * setup gives the files and folder fixed modification times, so that name order and date order
 * differ. The first test covers folder navigation, back, pull to refresh and both sort orders. The
 * second changes the server's password to reach the repository's own login screen. The helpers
 * fire gestures and clicks directly on views and listeners instead of touching the screen.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.RepositoryType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.webdav.WebDavStandIn;

/**
 * After the login, the content list opens the configuration's WebDAV repository (a WebDAV stand-in
 * over a folder with a subfolder and files), opens the subfolder, goes back, refreshes and sorts.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseWebDavTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Before
    public void installHosts() throws Exception {
        // Times are epoch milliseconds: a-notes is the newest file and b-report the oldest.
        write(new File(host.documents, "a-notes.txt"), "notes", 1_700_000_000_000L);
        write(new File(host.documents, "b-report.txt"), "a longer report", 1_500_000_000_000L);
        File projects = new File(host.documents, "Projects");
        // mkdir returns false if the folder cannot be made or already exists, so setup stops here
        // rather than at the subfolder step.
        assertTrue(projects.mkdir());
        write(new File(projects, "plan.txt"), "plan", 1_600_000_000_000L);
    }

    @Test
    public void opensFoldersGoesBackRefreshesAndSorts() throws Exception {
        host.openContentList();
        ContentListActivity contentList = host.screen;
        ResourceListFragment fragment = host.list;

        host.open(RepositoryType.WEBDAV);
        // The expected order puts the folder before the files, with the files by name.
        waitForEntries(fragment, "Projects", "a-notes.txt", "b-report.txt");

        clickEntry(fragment, "Projects");
        waitForEntries(fragment, "plan.txt");

        // Back from the subfolder shows the repository root again.
        contentList.getOnBackPressedDispatcher().onBackPressed();
        waitForEntries(fragment, "Projects", "a-notes.txt", "b-report.txt");

        // Written after the first listing, so only the refresh can make it appear.
        write(new File(host.documents, "c-new.txt"), "new", 1_650_000_000_000L);
        pullToRefresh(fragment);
        waitForEntries(fragment, "Projects", "a-notes.txt", "b-report.txt", "c-new.txt");

        // Folders stay first, and files go oldest first: b-report 1_500_000_000_000, c-new
        // 1_650_000_000_000, a-notes 1_700_000_000_000.
        sortBy(contentList, R.string.sort_by_modified_date);
        waitForEntries(fragment, "Projects", "b-report.txt", "c-new.txt", "a-notes.txt");
        sortBy(contentList, R.string.sort_by_name);
        waitForEntries(fragment, "Projects", "a-notes.txt", "b-report.txt", "c-new.txt");
    }

    @Test
    public void aRefusedRepositoryPasswordShowsTheMessageOfTheLogin() throws Exception {
        host.openContentList();
        ContentListActivity contentList = host.screen;
        ResourceListFragment fragment = host.list;
        // The server's password changes after the app login: the repository refuses its sign-in
        // and asks for the credentials on its own login screen.
        int port = URI.create(host.webDav.url()).getPort();
        // Restarting on the same port keeps the repository URL valid, while the server now accepts
        // only Secret-2.
        host.webDav.stop();
        host.webDav = WebDavStandIn.start(host.documents, "alice", "Secret-2", port);
        host.open(RepositoryType.WEBDAV);
        // The refused sign-in clears the stored token, and waiting for that makes sure the failure
        // was handled before the next open.
        LibraryHost.waitUntil(() -> host.repository(RepositoryType.WEBDAV).getAuthorisationToken().isEmpty());

        // Runs the main-looper tasks due in the next 600 ms, so those posted by the failed open
        // have run before the second open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        host.open(RepositoryType.WEBDAV);
        // With the token cleared, opening the repository starts the repository login for a result
        // instead of listing.
        Intent login = shadowOf(contentList).getNextStartedActivityForResult().intent;
        assertEquals(RepoLoginActivity.class.getName(), login.getComponent().getClassName());
        RepoLoginActivity repoLogin = Robolectric.buildActivity(RepoLoginActivity.class, login).setup().get();
        ((EditText) repoLogin.findViewById(R.id.userName)).setText("alice");
        ((EditText) repoLogin.findViewById(R.id.password)).setText("Secret-1");
        // Secret-1 is the old password, which the restarted server refuses.
        repoLogin.findViewById(R.id.loginButton).performClick();

        TextView message = repoLogin.findViewById(R.id.authenticationMessage);
        LibraryHost.waitUntil(() -> message.getText().length() > 0);
        assertEquals(repoLogin.getString(R.string.sso_login_failure_error), message.getText().toString());

        ((EditText) repoLogin.findViewById(R.id.password)).setText("Secret-2");
        repoLogin.findViewById(R.id.loginButton).performClick();
        LibraryHost.waitUntil(repoLogin::isFinishing);
        // Robolectric does not pass results between activities, so the expected code 2001 and the
        // result intent are handed back with receiveResult.
        assertEquals(2001, shadowOf(repoLogin).getResultCode());
        shadowOf(contentList).receiveResult(login, shadowOf(repoLogin).getResultCode(), shadowOf(repoLogin).getResultIntent());
        waitForEntries(fragment, "Projects", "a-notes.txt", "b-report.txt");
    }

    /**
     * Checks the name first, so a missing entry fails with the names shown rather than with a tap
     * that finds nothing.
     */
    private void clickEntry(ResourceListFragment fragment, String name) {
        List<String> names = entries(fragment);
        assertTrue(name + " in " + names, names.contains(name));
        host.tap(name);
    }

    private static List<String> entries(ResourceListFragment fragment) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = fragment.getListAdapter();
        // A null adapter before the first listing gives an empty list; items that are not
        // ContentEntity are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContentEntity) {
                names.add(((ContentEntity) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    private static void waitForEntries(ResourceListFragment fragment, String... names) throws InterruptedException {
        List<String> expected = Arrays.asList(names);
        try {
            LibraryHost.waitUntil(() -> entries(fragment).equals(expected));
        } catch (AssertionError e) {
            // Replaces the bare timeout of waitUntil with a message naming both lists.
            throw new AssertionError("expected " + expected + " but the list shows " + entries(fragment));
        }
    }

    /**
     * The swipe gesture ends in the layout's refresh listener, which the fragment set.
     */
    private static void pullToRefresh(ResourceListFragment fragment) throws Exception {
        SwipeRefreshLayout layout = fragment.getView().findViewById(R.id.activity_main_swipe_refresh_layout);
        assertTrue(layout.isEnabled());
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private
        // mListener field. setRefreshing(true) first puts the layout in the state a real swipe
        // leaves.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * The action bar's menu button, its "Sort by" item, then the sort type's row and Apply in the
     * sort dialog.
     */
    private static void sortBy(ContentListActivity activity, int sortType) {
        RepositoryTestHost.tapInOverflowMenu(activity, R.id.sortBy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView types = dialog.findViewById(R.id.sort_listView);
        // Builds each row from the adapter and clicks the one whose label equals the sort type's
        // string.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View row = types.getAdapter().getView(i, null, types);
            if (((TextView) row.findViewById(R.id.sort_type)).getText().toString().equals(activity.getString(sortType))) {
                types.performItemClick(row, i, types.getAdapter().getItemId(i));
            }
        }
        dialog.findViewById(R.id.applyBtn).performClick();
    }

    private static void write(File file, String text, long modified) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // setLastModified returns false when the time cannot be set, and that would only show up
        // later as a wrong sort order.
        assertTrue(file.setLastModified(modified));
    }
}
