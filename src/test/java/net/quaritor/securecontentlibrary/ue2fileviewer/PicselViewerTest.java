/*
 * Robolectric tests that bootstrap the app's injector, then store the My Files repository and its
 * root folder before each test. Each test writes a small zip document to the download path and
 * builds a view intent carrying the file and its restrictions. It then drives PicselViewer and the
 * screens it starts, whose results are handed back with receiveResult. openMenu and click work the
 * header's menu dialog, while idle and waitUntil pump the main looper, where the viewer's work
 * posts back. Every controller built is recorded so it can be torn down after the test.
 */
package net.quaritor.securecontentlibrary.ue2fileviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Injector;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.remote.model.Repository;
import app.remote.model.Restrictions;
import com.beldarix.javacontrols.FormulaeSelectorActivity;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.PicselViewerClosingActivity;
import net.quaritor.securecontentlibrary.activities.PrintDialogActivity;
import net.quaritor.securecontentlibrary.activities.SaveAsActivity;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The document viewer on the engine stand-in, driven as a user would: a downloaded document of My
 * Files is opened with the permissions of its repository's restrictions, and the header's menu
 * saves, saves as, shares and prints it.
 */
@RunWith(RobolectricTestRunner.class)
public class PicselViewerTest {

    /**
     * Used both to add the repository and to fetch it back, so `repository` is the row just
     * stored.
     */
    private static final String MY_FILES_ID = "c1d51244-1c8c-4941-bb41-04c7b19e976f";

    private Application application;
    private Injector injector;
    private Repository repository;
    /**
     * Every ActivityController built by a test, including the SaveAs and formula screens, so
     * closeScreens can end them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void storeMyFiles() throws Exception {
        application = RuntimeEnvironment.getApplication();
        AppBootstrapper bootstrapper = AppBootstrapper.initialize(application);
        // The injector is taken only after reset, and every DAO in this class comes from it.
        bootstrapper.reset(application);
        injector = bootstrapper.getInjector();
        RepositoryDao repositoryDao = injector.getInstance(RepositoryDao.class);
        repositoryDao.addRepositoryIfAbsent(MY_FILES_ID, injector.getInstance(AppStoredPreferences.class));
        repository = repositoryDao.fetchRepository(MY_FILES_ID);
        // downloaded() looks this root folder up with getFolderRepositoryId("/", ...), so that
        // lookup relies on this row.
        injector.getInstance(FolderDao.class).insertMyFilesRootFolder(new Folder("", "/", "/", 1, "", repository));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Each screen goes through pause, stop, destroy in lifecycle order. This runs even
            // when a test failed after opening it.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void opensADownloadedDocumentAndGoesBackThroughTheClosingScreen() throws Exception {
        // allowing(true) grants edit, share and print. The opened viewer shows the file name in
        // its header and has no download_Progress_Bar view.
        PicselViewer viewer = open(viewIntent(downloaded("Report.docx"), allowing(true)));

        TextView fileName = viewer.findViewById(R.id.tvFileNameHeader);
        assertEquals("Report.docx", fileName.getText().toString());
        assertNull(viewer.findViewById(R.id.download_Progress_Bar));

        // Back goes through the OnBackPressedDispatcher. The viewer must start
        // PicselViewerClosingActivity with the file name and finish itself.
        viewer.getOnBackPressedDispatcher().onBackPressed();
        Intent closing = shadowOf(application).getNextStartedActivity();
        assertEquals(PicselViewerClosingActivity.class.getName(), closing.getComponent().getClassName());
        assertEquals("Report.docx", closing.getStringExtra("FILE_NAME"));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void savingAnEditedDocumentMarksTheFileEdited() throws Exception {
        RepoFile file = downloaded("Report.docx");
        ActivityController<PicselViewer> controller = controller(viewIntent(file, allowing(true)));
        PicselViewer viewer = controller.get();

        // A key press of "A" is sent first so the document counts as changed. The assert message
        // ties the enabled Save entry at position 0 to that change.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        ListView menu = openMenu(viewer);
        assertTrue("save is offered once the document changed", menu.getAdapter().isEnabled(0));
        click(menu, 0);
        controller.pause().resume();

        // A fresh RepoFile with only the id set is filled by loadLocalEditState. So isEdited
        // reflects the stored state, not the object given to the viewer.
        RepoFile stored = new RepoFile();
        stored.setId(file.getId());
        injector.getInstance(FileDao.class).loadLocalEditState(stored);
        assertTrue(stored.isEdited());
    }

    @Test
    public void saveAsStoresACopyUnderTheNewName() throws Exception {
        Intent intent = viewIntent(downloaded("Report.docx"), allowing(true));
        // Editor permissions and a location of "/" are added on top of the viewer permissions.
        // With them and a change, menu position 1 is Save as. In the print test, which has
        // neither, position 1 starts the share chooser.
        ContentUtils.applyEditorPermissions(intent, injector.getInstance(AppStoredPreferences.class));
        intent.putExtra("newFileCurrentLocation", "/");
        PicselViewer viewer = open(intent);

        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        ListView menu = openMenu(viewer);
        assertTrue("a changed new document may be saved as", menu.getAdapter().isEnabled(1));
        click(menu, 1);
        ShadowActivity.IntentForResult saveAs = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(SaveAsActivity.class.getName(), saveAs.intent.getComponent().getClassName());
        assertEquals("Report.docx", saveAs.intent.getStringExtra("SAVE_AS_DEFAULT_NAME"));

        // The SaveAs screen is built by hand from the intent the viewer asked for. The name is
        // typed without extension, and the result carries it with ".docx" added.
        ActivityController<SaveAsActivity> saveAsScreen = Robolectric.buildActivity(SaveAsActivity.class, saveAs.intent).setup();
        opened.add(saveAsScreen);
        ((EditText) saveAsScreen.get().findViewById(R.id.file_name_et)).setText("Report 2024");
        saveAsScreen.get().findViewById(R.id.save_btn).performClick();
        idle();
        ShadowActivity saveAsShadow = shadowOf(saveAsScreen.get());
        assertEquals(Activity.RESULT_OK, saveAsShadow.getResultCode());
        RepoFile target = (RepoFile) saveAsShadow.getResultIntent().getSerializableExtra("FILE");
        assertEquals("Report 2024.docx", target.getName());

        // The SaveAs result is delivered back to the viewer. After idling, a file must exist at
        // getEditPathForSaveAs for the returned target, and the viewer must be finishing.
        shadowOf(viewer).receiveResult(saveAs.intent, Activity.RESULT_OK, saveAsShadow.getResultIntent());
        idle();
        assertTrue(new File(ContentUtils.getEditPathForSaveAs(application, repository, target)).isFile());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void printAndShareHandTheDocumentToThePrintScreenAndAChooser() throws Exception {
        RepoFile file = downloaded("Report.docx");
        PicselViewer viewer = open(viewIntent(file, allowing(true)));

        // With no key press, position 2 starts PrintDialogActivity. The intent carries the
        // download file's Uri, the Word MIME type for .docx and the name as "title".
        click(openMenu(viewer), 2);
        Intent print = shadowOf(application).getNextStartedActivity();
        assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(Uri.fromFile(ContentUtils.getDownloadFile(application, file)), print.getData());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", print.getType());
        assertEquals("Report.docx", print.getStringExtra("title"));

        // openMenu waits for a dialog other than the latest one seen, so a new menu dialog must
        // appear for the share entry.
        click(openMenu(viewer), 1);
        Intent chooser = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Report.docx", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared stream is a content Uri ending in the file name, unlike the file Uri handed
        // to print.
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attachment.getScheme());
        assertEquals("Report.docx", attachment.getLastPathSegment());
    }

    @Test
    public void aFormulaPickedForASheetStartsTheCellText() throws Exception {
        PicselViewer viewer = open(viewIntent(downloaded("Budget.xlsx"), allowing(true)));

        viewer.findViewById(R.id.btnFormula).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(FormulaeSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());

        ActivityController<FormulaeSelectorActivity> picker = Robolectric.buildActivity(FormulaeSelectorActivity.class, pick.intent).setup();
        opened.add(picker);
        ListView formulas = picker.get().findViewById(R.id.lvFormulae);
        // The first click, at position 0, picks a group, and the header then reads "Math & Trig".
        // The second click, on the next-to-last entry of the list now shown, picks a formula and
        // sets RESULT_OK. The viewer must then put "=SUM(" into the cell text field.
        formulas.performItemClick(null, 0, 0);
        assertEquals("Math & Trig", ((TextView) picker.get().findViewById(R.id.tvFormulaHeader)).getText().toString());
        formulas.performItemClick(null, formulas.getAdapter().getCount() - 2, 0);
        ShadowActivity pickerShadow = shadowOf(picker.get());
        assertEquals(Activity.RESULT_OK, pickerShadow.getResultCode());

        shadowOf(viewer).receiveResult(pick.intent, Activity.RESULT_OK, pickerShadow.getResultIntent());
        idle();
        assertEquals("=SUM(", ((EditText) viewer.findViewById(R.id.etCellText)).getText().toString());
    }

    @Test
    public void editingRestrictedByTheConfigurationTakesAwayTheEditEntries() throws Exception {
        // allowing(false) denies editing. Even after a key press, Save is listed but disabled,
        // position 1 stays enabled, and no cell text field exists.
        PicselViewer viewer = open(viewIntent(downloaded("Budget.xlsx"), allowing(false)));

        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        ListView menu = openMenu(viewer);
        assertEquals(viewer.getString(R.string.swrx_menu_save), menuLabel(menu, 0));
        assertFalse(menu.getAdapter().isEnabled(0));
        assertTrue(menu.getAdapter().isEnabled(1));
        assertNull(viewer.findViewById(R.id.etCellText));
    }

    /**
     * A document of My Files, stored and downloaded; the body of an Office file names its fonts.
     */
    private RepoFile downloaded(String name) throws Exception {
        // The file's folder repository id comes from the stored root folder. The id returned by
        // insertOrUpdateFile is set on the file, so later lookups by id, such as
        // loadLocalEditState, find this row.
        RepoFile file = new RepoFile("/", "/" + name, "/" + name, 1, name, 1000L, ContentType.DOCUMENT, 900L, repository, 0L, 1);
        FolderDao folderDao = injector.getInstance(FolderDao.class);
        file.setFolderRepositoryId(folderDao.getFolderRepositoryId("/", repository.getId()));
        file.setId(injector.getInstance(FileDao.class).insertOrUpdateFile(file, true));
        File content = ContentUtils.getDownloadFile(application, file);
        // try-with-resources closes the zip, so it is complete on disk before its length is read
        // below.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(content))) {
            zip.putNextEntry(new ZipEntry("word/fontTable.xml"));
            zip.write("<w:fonts><w:font w:name=\"Calibri\"/></w:fonts>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The size is set from the bytes actually written, so it matches the file the viewer
        // opens.
        file.setSize(content.length());
        return file;
    }

    /**
     * Share and print are always granted here; only edit varies between tests.
     */
    private static Restrictions allowing(boolean edit) {
        Restrictions restrictions = new Restrictions();
        restrictions.setAllowEdit(edit);
        restrictions.setAllowShare(true);
        restrictions.setAllowPrint(true);
        return restrictions;
    }

    /**
     * The intent with which a downloaded file is opened in the viewer.
     */
    private Intent viewIntent(RepoFile file, Restrictions restrictions) {
        // The data Uri is the file Uri of the download path, which the print test compares
        // against. FILE carries the RepoFile itself, and VIEW the ordinal of DOCUMENT_INFO_VIEW.
        // The restrictions are applied last.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(ContentUtils.getDownloadFile(application, file)));
        intent.setClass(application, PicselViewer.class);
        intent.putExtra("FILE_NAME", file.getName());
        intent.putExtra("FILE", file);
        intent.putExtra("VIEW", UE2FvSample.ViewType.DOCUMENT_INFO_VIEW.ordinal());
        ContentUtils.applyViewerPermissions(intent, restrictions);
        return intent;
    }

    private ActivityController<PicselViewer> controller(Intent intent) throws Exception {
        // The controller is recorded before waiting, so a timeout still gets torn down in
        // closeScreens. The header's menu button is awaited because it appears only after work
        // posted to the main looper has run.
        ActivityController<PicselViewer> controller = Robolectric.buildActivity(PicselViewer.class, intent).setup();
        opened.add(controller);
        PicselViewer viewer = controller.get();
        waitUntil(() -> viewer.findViewById(R.id.btnMenuHeader) != null);
        return controller;
    }

    private PicselViewer open(Intent intent) throws Exception {
        return controller(intent).get();
    }

    private ListView openMenu(PicselViewer viewer) throws Exception {
        // `before` may be null, in which case any showing dialog ends the wait. Otherwise a newer
        // dialog than this one must be showing.
        Dialog before = ShadowDialog.getLatestDialog();
        viewer.findViewById(R.id.btnMenuHeader).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
    }

    private static void click(ListView menu, int position) {
        // A freshly built row view is passed, with the position used as both position and id, then
        // the looper runs the click's work.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
    }

    private static String menuLabel(ListView menu, int position) {
        ListAdapter adapter = menu.getAdapter();
        // Reads the label from a freshly built row view, so it shows what the adapter gives for
        // that position.
        return ((TextView) adapter.getView(position, null, menu).findViewById(R.id.menu_item_text)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks pending on the main looper, where the viewer and dialogs post their work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the first round, so one already true returns at once.
        // Otherwise each round asserts the ten-second deadline has not passed, idles, then sleeps
        // 10 ms so background threads can post.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }
}
