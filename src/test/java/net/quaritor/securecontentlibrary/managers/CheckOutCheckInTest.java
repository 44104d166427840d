package net.quaritor.securecontentlibrary.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.FileDetailActivityFileVersioning;
import net.quaritor.securecontentlibrary.activities.UIHelper;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.sharepoint.SharePointStandIn;

/**
 * Versioning on SharePoint on premises: a downloaded file is checked out from its details, edited
 * and checked in with a comment; a check-out made on the site shows in the list and is discarded
 * from the list's row menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckOutCheckInTest {

    /**
     * The host supplies the team folder, the application, the injected services and the content
     * list for each test.
     */
    @Rule
    public final RepositoryTestHost host = new RepositoryTestHost();

    private SharePointStandIn sharePoint;

    /**
     * Runs before each test, so every test starts from the same three server files, the notes
     * checked out on the site, and a listing that already shows the report.
     */
    @Before
    public void openTheSite() throws Exception {
        RepositoryTestHost.write(host.team, "Report.docx", "first version");
        RepositoryTestHost.write(host.team, "Notes.docx", "notes");
        RepositoryTestHost.write(host.team, "Budget.xlsx", "figures");
        sharePoint = SharePointStandIn.start(host.team, "alice", "Secret-1");
        host.stopAfterTest(sharePoint::stop);
        // alice checked the notes out on the site's web pages before.
        String digest = serverCall("POST", "/_api/contextinfo", null).replaceAll("(?s).*\"FormDigestValue\":\"([^\"]+)\".*", "$1");
        serverCall("POST", "/_api/web/GetFileByServerRelativeUrl('/sites/docs/Notes.docx')/checkout", digest);
        // Versioning takes data leakage prevention: the file is edited in the app's own viewer.
        // Workbooks are excluded from it.
        host.profileChange = xml -> xml.replace("<enableDataLeakagePrevention>false", "<enableDataLeakagePrevention>true")
                .replace("<excludeFromDLP></excludeFromDLP>", "<excludeFromDLP>.xlsx</excludeFromDLP>");
        host.configure(2, sharePoint.url(), 1, "", "", null);
        host.signIn();
        host.openFromDrawer();
        // Waiting for the report makes sure the first listing has arrived before any test reads
        // rows from it.
        host.waitForListing("Report.docx");
    }

    @Test
    public void aCheckedOutFileIsCheckedInWithItsEditsAndAComment() throws Exception {
        RepoFile report = checkOut("Report.docx");
        // In SharePoint's REST properties, CheckOutType 0 is an online check-out and 2 means not
        // checked out, so a value of 0 proves the app's check-out reached the server.
        assertTrue(serverProperties("Report.docx").contains("\"CheckOutType\":0"));

        // What the viewer does on saving: the edited copy beside the download and the edit flag.
        File edited = ContentUtils.getEditedFile(host.application, report);
        edited.getParentFile().mkdirs();
        Files.write(edited.toPath(), "second version".getBytes(StandardCharsets.UTF_8));
        // Without this flag, the check-in would have no edited copy to send.
        RepositoryTestHost.inject(FileDao.class).updateFileLocalEditState(report, true, edited.lastModified(), edited.length());

        FileDetailActivityFileVersioning details = openDetails(report);
        tapInMenu(details, R.id.checkInLayout);
        // The check-in item opens a dialog for the comment, and it is the latest dialog shown.
        Dialog checkIn = ShadowDialog.getLatestDialog();
        ((EditText) checkIn.findViewById(R.id.edtCheckInMessage)).setText("Reviewed");
        checkIn.findViewById(R.id.btnCheckIn).performClick();

        String done = details.getString(R.string.check_in_success, "Report.docx");
        // The check-in runs in the background, so the test waits for the success toast, whose text
        // is built from the same string resource and file name.
        RepositoryTestHost.waitUntil(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The team folder is the server's storage, so after check-in it must hold the edited text
        // in place of "first version".
        assertEquals("second version", new String(Files.readAllBytes(new File(host.team, "Report.docx").toPath()), StandardCharsets.UTF_8));
        String properties = serverProperties("Report.docx");
        // On failure, the assertion message prints the whole property JSON; the comment must be
        // stored and CheckOutType must be back to 2.
        assertTrue(properties, properties.contains("\"CheckInComment\":\"Reviewed\"") && properties.contains("\"CheckOutType\":2"));
    }

    @Test
    public void aCheckOutMadeOnTheSiteIsListedAndDiscardedFromTheRowMenu() throws Exception {
        // The listing only reports the check-out made in @Before after it has loaded that state
        // from the site, so the row is polled until it is flagged.
        RepositoryTestHost.waitUntil(() -> host.shownFile("Notes.docx").isCheckedOut());

        ListView list = host.contentList.findViewById(android.R.id.list);
        int row = position(list, "Notes.docx");
        // `getView` is called without a recycled view, so the click lands on a row built just for
        // it.
        list.getAdapter().getView(row, null, list).findViewById(R.id.file_menu_button).performClick();
        // A second row view is built after the tap, and the discard item is looked up in that one.
        View discard = list.getAdapter().getView(row, null, list).findViewById(R.id.discardLayout);
        assertEquals(View.VISIBLE, discard.getVisibility());
        discard.performClick();

        String done = host.contentList.getString(R.string.discard_checkout_success, "Notes.docx");
        RepositoryTestHost.waitUntil(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A discarded check-out leaves the file not checked out (type 2) on the server.
        assertTrue(serverProperties("Notes.docx").contains("\"CheckOutType\":2"));
    }

    @Test
    public void aDownloadedFileOfATypeExcludedFromDataLeakagePreventionOffersNoCheckOut() throws Exception {
        RepoFile budget = host.shownFile("Budget.xlsx");
        // Downloaded first, so the check-out item is hidden because of the .xlsx exclusion and not
        // because the file is missing locally.
        host.openDetailsAndDownload(budget);
        FileDetailActivityFileVersioning details = openDetails(budget);
        assertEquals(View.GONE, menuItem(details, R.id.checkOutLayout).getVisibility());
    }

    /**
     * Downloads the listed file and checks it out from its details; returns the file as the list
     * shows it then.
     */
    private RepoFile checkOut(String name) throws Exception {
        RepoFile file = host.shownFile(name);
        host.openDetailsAndDownload(file);
        FileDetailActivityFileVersioning details = openDetails(file);
        // `tapInMenu` fails first if the check-out item is not visible.
        tapInMenu(details, R.id.checkOutLayout);
        String done = details.getString(R.string.checkout_success, name);
        RepositoryTestHost.waitUntil(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Back in the list, the site's listing shows the file checked out.
        host.openFromDrawer();
        RepositoryTestHost.waitUntil(() -> host.shownFile(name).isCheckedOut());
        // Returns the list's current record rather than the one read before the check-out, because
        // only the new one carries the flag.
        return host.shownFile(name);
    }

    /**
     * UIHelper starts the details screen from the content list's context, so that context is set
     * before `openFileDetails`; the started intent is then built into a live activity.
     */
    private FileDetailActivityFileVersioning openDetails(RepoFile file) throws InterruptedException {
        UIHelper uiHelper = RepositoryTestHost.inject(UIHelper.class);
        uiHelper.setActivityContext(host.contentList);
        uiHelper.openFileDetails(file);
        return Robolectric.buildActivity(FileDetailActivityFileVersioning.class, host.nextStartedActivity()).setup().get();
    }

    /**
     * Asserts the item is visible before clicking, so a hidden action fails the test here instead
     * of being clicked without effect; idling afterwards runs the work the click posted to the
     * main thread.
     */
    private static void tapInMenu(FileDetailActivityFileVersioning details, int action) {
        View view = menuItem(details, action);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        RepositoryTestHost.idle();
    }

    /**
     * Opens the details' menu; returns its item with this id.
     */
    private static View menuItem(FileDetailActivityFileVersioning details, int action) {
        // The menu is opened each time and the main looper idled, so the latest dialog is the menu
        // just shown.
        details.findViewById(R.id.menu_icon).performClick();
        RepositoryTestHost.idle();
        return ShadowDialog.getLatestDialog().findViewById(action);
    }

    /**
     * Scans the adapter in order and skips rows that are not RepoFile; a name that is not listed
     * throws an AssertionError, so callers never get an invalid position.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RepoFile && name.equals(((RepoFile) item).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * The file's properties as the server reports them (check-out, comment).
     */
    private String serverProperties(String name) throws IOException {
        return serverCall("GET", "/_api/web/GetFileByServerRelativeUrl('/sites/docs/" + name + "')", null);
    }

    /**
     * A request to the site as alice, with the request digest for changes.
     */
    private String serverCall(String method, String call, String digest) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(sharePoint.url() + call).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("alice:Secret-1".getBytes(StandardCharsets.UTF_8)));
        // Only changing calls pass a digest; property reads pass null and send no digest header.
        if (digest != null) {
            connection.setRequestProperty("X-RequestDigest", digest);
        }
        // `HttpURLConnection.getInputStream` throws an IOException on an error status, so a
        // refused call fails the test instead of returning an error body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
