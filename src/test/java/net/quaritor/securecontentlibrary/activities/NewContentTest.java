/*
 * Drives the content list's create-new flow under Robolectric, starting from a list built in
 * openTheContentList after the configuration is edited to allow new files and folders. The helpers
 * find rows by scanning the list's adapter. open taps a repository row, tapNew opens the floating
 * button's options, saveNewWordDocument walks the viewer's menu into SaveAsActivity and feeds its
 * result back, and tapInRowMenu triggers an action of a row. Results between activities are handed
 * on by hand with receiveResult. After each tap, idle advances the main looper by half a second so
 * that delayed menus and callbacks run before the next step.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.ue2fileviewer.PicselViewer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The "new" button of the content list, where the profile allows new files and folders: a folder
 * in My Files, named in Save As; a Word document from the template, saved from the viewer into the
 * WebDAV repository; one saved in My Files, then renamed and deleted from its row's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class NewContentTest {

    /**
     * The rule supplies the application, the sign-in and the documents directory that the WebDAV
     * test later reads its saved file from.
     */
    @Rule
    public final LibraryHost host = new LibraryHost();

    /**
     * Controller of the list built in openTheContentList; tests cycle it through pause and resume
     * before waiting for a new entry to show up.
     */
    private ActivityController<ContentListActivity> list;

    @Before
    public void openTheContentList() throws Exception {
        // The replace only takes effect if the configuration text holds exactly
        // "<AllowCreateNewFileFolder>false"; otherwise the text passes through unchanged. The edit
        // is made before signing in and building the list.
        host.configure(xml -> xml.replace("<AllowCreateNewFileFolder>false", "<AllowCreateNewFileFolder>true"));
        host.signIn();
        // setup() takes the activity through create, start and resume, so the list is on screen
        // before any tap.
        list = Robolectric.buildActivity(ContentListActivity.class, host.contentList).setup();
        // Lets work the list posted while starting run before a test taps anything.
        idle();
    }

    @Test
    public void aNewFolderInMyFilesNeedsAName() throws Exception {
        open(RepositoryType.MY_FILES);
        // Passing list.get() makes tapNew return the Save As request that the list started for a
        // result; the test launches that intent itself.
        ShadowActivity.IntentForResult started = tapNew(R.id.optionCreateNewFolder, list.get());
        SaveAsActivity saveAs = Robolectric.buildActivity(SaveAsActivity.class, started.intent).setup().get();
        assertEquals("New folder", ((EditText) saveAs.findViewById(R.id.file_name_et)).getText().toString());

        ((EditText) saveAs.findViewById(R.id.file_name_et)).setText(" ");
        // A name made of one space counts as empty: a toast says so and no result intent is set,
        // so the list would get nothing back.
        saveAs.findViewById(R.id.save_btn).performClick();
        assertEquals(saveAs.getString(R.string.save_as_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(saveAs).getResultIntent());

        ((EditText) saveAs.findViewById(R.id.file_name_et)).setText("Plans");
        saveAs.findViewById(R.id.save_btn).performClick();
        // Results are not routed between activities here, so the Save As result is delivered to
        // the list by hand under the request's own intent.
        shadowOf(list.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(saveAs).getResultIntent());
        // The expected toast joins the name with the My Files path, for "Plans" giving "Plans was
        // created in /" plus the My Files title plus "/".
        String created = "Plans was created in /" + saveAs.getString(R.string.repo_title_my_files) + "/";
        // The toast can come later, so the test polls for it; String.valueOf turns a missing toast
        // into "null" instead of throwing.
        LibraryHost.waitUntil(() -> created.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The test relies on pausing and resuming the list to get the new folder listed.
        list.pause().resume();
        LibraryHost.waitUntil(() -> shownNames().contains("Plans"));
    }

    @Test
    public void aNewWordDocumentIsSavedIntoTheRepository() throws Exception {
        open(RepositoryType.WEBDAV);
        // With inWebDav true, the Save As step picks the WebDAV repository instead of staying in
        // My Files.
        saveNewWordDocument("Minutes", true);

        // The test expects the saved file to equal the template asset byte for byte, so the key
        // press in the viewer must not change what is written.
        byte[] template;
        try (InputStream in = host.application.getAssets().open("templates/template.docx")) {
            template = in.readAllBytes();
        }
        // The upload is expected in host.documents under the chosen name with ".docx" appended.
        File onServer = new File(host.documents, "Minutes.docx");
        // Waiting on the length first keeps the byte comparison from reading a file that is still
        // being written.
        LibraryHost.waitUntil(() -> onServer.length() == template.length);
        assertArrayEquals(template, Files.readAllBytes(onServer.toPath()));
    }

    @Test
    public void aDocumentOfMyFilesIsRenamedAndDeletedFromTheRowMenu() throws Exception {
        open(RepositoryType.MY_FILES);
        saveNewWordDocument("Draft", false);
        // A toast starting with "Draft.docx " marks the save; the trailing space keeps a longer
        // name such as "Draft.docx.bak" from matching.
        LibraryHost.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Draft.docx "));
        list.pause().resume();
        LibraryHost.waitUntil(() -> shownNames().contains("Draft.docx"));
        // ContentUtils.getDownloadPath maps the listed entry to its file on the device, which the
        // rename and delete checks below compare against.
        File draft = new File(ContentUtils.getDownloadPath(host.application, shownFile("Draft.docx")));
        LibraryHost.waitUntil(draft::isFile);

        tapInRowMenu("Draft.docx", R.id.renameLayout);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Final.docx");
        rename.findViewById(R.id.btnRename).performClick();
        idle();
        // After the rename the list holds only the new name; no entry with the old name is left.
        assertEquals(Arrays.asList("Final.docx"), shownNames());
        // The renamed file is expected in the same directory as the original.
        File renamed = new File(draft.getParentFile(), "Final.docx");
        assertTrue(renamed.isFile() && !draft.exists());

        tapInRowMenu("Final.docx", R.id.deleteLayout);
        // Delete asks for confirmation first; applyBtn confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.applyBtn).performClick();
        idle();
        assertEquals(Collections.emptyList(), shownNames());
        assertFalse(renamed.exists());
    }

    /**
     * From the "new" menu: a Word document from the template, changed in the viewer and saved
     * with "Save as" under the name, in My Files where Save As opens, or in the WebDAV repository.
     */
    private void saveNewWordDocument(String name, boolean inWebDav) throws Exception {
        // No activity is passed, so tapNew returns null; the viewer's start is read from the host
        // instead.
        tapNew(R.id.optionCreateNewWord, null);
        Intent opened = host.nextStartedActivity();
        assertEquals(PicselViewer.class.getName(), opened.getComponent().getClassName());
        PicselViewer viewer = Robolectric.buildActivity(PicselViewer.class, opened).setup().get();
        // The viewer's header appears later, so the test waits for the menu button to exist before
        // clicking it.
        LibraryHost.waitUntil(() -> viewer.findViewById(R.id.btnMenuHeader) != null);
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // The dialog from before the click is kept so that the wait below can tell when the menu
        // dialog replaces it; it is null if no dialog has been shown yet.
        Dialog before = ShadowDialog.getLatestDialog();
        viewer.findViewById(R.id.btnMenuHeader).performClick();
        LibraryHost.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
        // Item 1 of the header menu is taken as Save as; the item's view is built from the adapter
        // and passed to performItemClick along with the position.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        idle();

        // Save As is started by the viewer, not the list, so its request is read from the viewer's
        // shadow.
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        SaveAsActivity saveAs = Robolectric.buildActivity(SaveAsActivity.class, started.intent).setup().get();
        if (inWebDav) {
            // Tapping the repository selector shows the repository list, and row 0 there is the
            // WebDAV repository the later check finds the file in.
            saveAs.findViewById(R.id.repo_selection_container).performClick();
            ((ListView) saveAs.findViewById(R.id.content_RV)).performItemClick(null, 0, 0);
        }
        ((EditText) saveAs.findViewById(R.id.file_name_et)).setText(name);
        saveAs.findViewById(R.id.save_btn).performClick();
        // The result intent may be set only after the save finishes, so the test waits for it
        // before handing it to the viewer.
        LibraryHost.waitUntil(() -> shadowOf(saveAs).getResultIntent() != null);
        shadowOf(viewer).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(saveAs).getResultIntent());
    }

    /**
     * Opens the menu of the named row of the list and taps the action.
     */
    private void tapInRowMenu(String name, int action) {
        ListView content = list.get().findViewById(android.R.id.list);
        // row stays -1 when no entry matches, and getView then fails the test; when names repeat,
        // the last match wins.
        int row = -1;
        for (int i = 0; i < content.getAdapter().getCount(); i++) {
            Object item = content.getAdapter().getItem(i);
            if (item instanceof ContentEntity && name.equals(((ContentEntity) item).getName())) {
                row = i;
            }
        }
        content.getAdapter().getView(row, null, content).findViewById(R.id.file_menu_button).performClick();
        // The action is looked up in a freshly built view of the same row, so it is found only if
        // the adapter draws the opened menu into the row.
        content.getAdapter().getView(row, null, content).findViewById(action).performClick();
        idle();
    }

    /**
     * Returns the first listed RepoFile with that name; entries of other types are skipped, and a
     * missing name fails the test with an AssertionError.
     */
    private RepoFile shownFile(String name) {
        ListAdapter adapter = ((ListView) list.get().findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RepoFile && name.equals(((RepoFile) adapter.getItem(i)).getName())) {
                return (RepoFile) adapter.getItem(i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * A tap on the repository's row of the library.
     */
    private void open(RepositoryType type) throws InterruptedException {
        ListView content = list.get().findViewById(android.R.id.list);
        // Only the first row whose Repository type matches is tapped, and the method returns right
        // after; if none matches, the test fails.
        for (int i = 0; i < content.getAdapter().getCount(); i++) {
            Object item = content.getAdapter().getItem(i);
            if (item instanceof Repository && ((Repository) item).getType() == type) {
                content.performItemClick(content.getAdapter().getView(i, null, content), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row of " + type);
    }

    /**
     * Opens the "new" menu and taps the option; returns what the list started for a result.
     */
    private ShadowActivity.IntentForResult tapNew(int option, Activity startsForResult) {
        list.get().findViewById(R.id.fabCreateNewContent).performClick();
        idle();
        // The option is looked up under the portrait options view, and each tap is followed by
        // idle because the options show only after a delay.
        list.get().findViewById(R.id.viewContentCreationOptionPort).findViewById(option).performClick();
        idle();
        return startsForResult == null ? null : shadowOf(startsForResult).getNextStartedActivityForResult();
    }

    /**
     * Names of every ContentEntity row, in adapter order; other rows are left out, so an empty
     * list means no content rows at all.
     */
    private java.util.List<String> shownNames() {
        java.util.List<String> names = new java.util.ArrayList<>();
        ListAdapter adapter = ((ListView) list.get().findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContentEntity) {
                names.add(((ContentEntity) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /**
     * Runs the main looper with time passing: the menu shows its options after a short delay.
     */
    private static void idle() {
        // Each call advances 500 ms of looper time; a delay longer than that would need more
        // calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
