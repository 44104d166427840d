package net.quaritor.securecontentlibrary.managers.FilePush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.AppLoginActivity;
import net.quaritor.securecontentlibrary.activities.ContentListActivity;
import net.quaritor.securecontentlibrary.activities.SplashActivity;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.managers.FilePushScheduleManager;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;
import net.quaritor.securecontentlibrary.services.MandatoryFileSyncService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.agent.AgentStandIn;

/**
 * Mandatory files: the agent's configuration lists a file, a folder and a path that does not exist
 * on the WebDAV stand-in. The start schedules the push; after the login the alarm's run downloads
 * them, the drawer's Mandatory files mode lists them, and the sync icon's run brings a file
 * changed on the server down again.
 */
@RunWith(RobolectricTestRunner.class)
public class MandatoryFilesTest {

    /**
     * Replaces the disabled push flag in the agent configuration: entries 1 to 3 are a single
     * file, a folder (collection true) and a path the server lacks, and that last entry is meant
     * to make the push end as failed.
     */
    private static final String MANDATORY_FILES = "<enableMandatoryFilesPush>true</enableMandatoryFilesPush>\n"
            + "<mandatoryFilesList>\n"
            + "<mandatoryFiles><filePath>Policy.txt</filePath><order>1</order><isCollection>false</isCollection></mandatoryFiles>\n"
            + "<mandatoryFiles><filePath>Handbook</filePath><order>2</order><isCollection>true</isCollection></mandatoryFiles>\n"
            + "<mandatoryFiles><filePath>Missing.txt</filePath><order>3</order><isCollection>false</isCollection></mandatoryFiles>\n"
            + "</mandatoryFilesList>";

    @Rule
    public final RepositoryTestHost host = new RepositoryTestHost();

    /**
     * WorkManager may only be initialised once per process and `initialize` throws if called
     * again, hence the check.
     */
    @Before
    public void installHosts() throws Exception {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(host.application, new Configuration.Builder().build());
        }
        write(new File(host.documents, "Policy.txt"), "Policy 1");
        File handbook = new File(host.documents, "Handbook");
        // `mkdirs` creates both Handbook and Chapters, so the asserted result proves the nested
        // tree exists before files are written into it.
        assertTrue(new File(handbook, "Chapters").mkdirs());
        write(new File(handbook, "Intro.txt"), "Intro");
        write(new File(handbook, "Chapters/One.txt"), "One");
        // `replaceFirst` only changes the configuration if it contains the disabled flag exactly
        // as written; otherwise the configuration is installed unchanged.
        String configuration = AgentStandIn.configuration(host.webDav.url(), host.webDav.url(), "alice", "Secret-1")
                .replaceFirst("<enableMandatoryFilesPush>false</enableMandatoryFilesPush>", MANDATORY_FILES);
        AgentStandIn.install(host.application, configuration);
    }

    @Test
    public void theAlarmPushesTheMandatoryFilesAndTheSyncIconBringsChangesDown() throws Exception {
        // the splash reads the configuration and starts the mandatory file sync, whose first
        // push runs at once; before the login the server refuses it
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent login = waitFor(() -> shadowOf(host.application).getNextStartedActivity());
        // Robolectric only records started services, so the service is built and started by hand
        // on the next line.
        Intent sync = waitFor(() -> shadowOf(host.application).getNextStartedService());
        Robolectric.buildService(MandatoryFileSyncService.class, sync).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.application.getSystemService(Context.ALARM_SERVICE));
        RepositoryTestHost.waitUntil(() -> alarms.peekNextScheduledAlarm() != null);
        // The delay is measured from now, so the bounds 840000 to 900000 ms leave room for time
        // spent since the alarm was set.
        long interval = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("next run in about 15 minutes: " + interval, interval > 14 * 60000 && interval <= 15 * 60000);

        ContentListActivity contentList = logIn(login);

        // the alarm's run downloads the file and the folder's files, and reports the missing path
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Kept for the last step, which waits on the same local path to pick up the changed server
        // copy.
        File policy = downloaded("Policy.txt");
        RepositoryTestHost.waitUntil(() -> contentOf(policy).equals("Policy 1")
                && contentOf(downloaded("Handbook/Intro.txt")).equals("Intro")
                && contentOf(downloaded("Handbook/Chapters/One.txt")).equals("One"));
        // The status is only read after the sync stops, because one failed entry makes the whole
        // push report failed.
        RepositoryTestHost.waitUntil(() -> !filePushScheduleManager().isSyncRunning());
        assertEquals(host.application.getString(R.string.failed), filePushScheduleManager().getFilePushStatus());
        NotificationManager notifications = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished push posts its notification under id 44, and its title is read from the
        // notification extras.
        assertEquals("Mandatory files sync finished",
                shadowOf(notifications).getNotification(44).extras.getString(Notification.EXTRA_TITLE));
        // The missing path must appear in the log under the Hub tag as this exact line.
        assertTrue(ShadowLog.getLogsForTag("Hub").stream()
                .anyMatch(log -> log.msg.equals("onDownloadCompleteOrFailure FilePushManager: 1208 false -- Missing.txt")));

        // the drawer's Mandatory files row (after the blank and library rows) lists the file and
        // the folder
        contentList.openDrawer();
        // Idling runs the drawer opening that was posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView drawer = contentList.findViewById(R.id.recyclerViewDrawer);
        // Robolectric does not lay out views by itself; without this measure and layout the
        // RecyclerView has no child at position 2 to click.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 480, 800);
        drawer.getLayoutManager().findViewByPosition(2).findViewById(R.id.itemBlock).performClick();
        ListView list = contentList.findViewById(android.R.id.list);
        // Switching the mode reloads the list in the background, so the names are polled.
        RepositoryTestHost.waitUntil(() -> names(list).contains("Policy.txt") && names(list).contains("Handbook"));

        // in mandatory mode the menu's Sync details show the last push's status
        RepositoryTestHost.tapInOverflowMenu(contentList, R.id.syncDetails);
        Dialog syncDetails = ShadowDialog.getLatestDialog();
        assertEquals("Sync details", ((TextView) syncDetails.findViewById(R.id.dialog_header)).getText().toString());
        assertEquals("Ok", ((TextView) syncDetails.findViewById(R.id.btnOk)).getText().toString());
        // The dialog's status must match the manager's failed status checked above.
        assertEquals(host.application.getString(R.string.failed), ((TextView) syncDetails.findViewById(R.id.syncStatusValue)).getText().toString());
        syncDetails.findViewById(R.id.btnOk).performClick();

        // the server's copy changes; the sync icon pushes at once and brings it down
        File serverPolicy = new File(host.documents, "Policy.txt");
        // The new timestamp is set 60 s after the old one, so the server copy counts as newer
        // whatever the file system's timestamp resolution.
        long modified = Files.getLastModifiedTime(serverPolicy.toPath()).toMillis();
        write(serverPolicy, "Policy 2");
        Files.setLastModifiedTime(serverPolicy.toPath(), FileTime.fromMillis(modified + 60000));
        contentList.findViewById(R.id.menuSyncIcon).performClick();
        RepositoryTestHost.waitUntil(() -> contentOf(policy).equals("Policy 2"));
    }

    /**
     * Fills in and submits the login form, then builds the content list from the activity that the
     * login starts.
     */
    private ContentListActivity logIn(Intent loginIntent) throws InterruptedException {
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_user_app_login)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password_app_login)).setText("Secret-1");
        login.findViewById(R.id.btn_login_app_login).performClick();
        Intent contentList = waitFor(() -> shadowOf(host.application).getNextStartedActivity());
        return Robolectric.buildActivity(ContentListActivity.class, contentList).setup().get();
    }

    private static FilePushScheduleManager filePushScheduleManager() {
        return RepositoryTestHost.inject(FilePushScheduleManager.class);
    }

    /**
     * Guards against a list with no adapter yet, so polling callers get an empty list instead of a
     * NullPointerException; rows that are not ContentEntity are skipped.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContentEntity) {
                names.add(((ContentEntity) item).getName());
            }
        }
        return names;
    }

    /**
     * Local copies sit under the download directory's documents folder, with the server's relative
     * path kept, such as Handbook/Chapters/One.txt.
     */
    private File downloaded(String path) {
        return new File(ContentUtils.getDownloadDirectory(host.application) + "/documents/" + path);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A missing or unreadable file reads as empty text, so the waits above keep polling rather
     * than failing early.
     */
    private static String contentOf(File file) {
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A lambda cannot assign a local variable, so the first non-null value is caught in a
     * one-element array and returned after the wait ends.
     */
    private static <T> T waitFor(java.util.function.Supplier<T> value) throws InterruptedException {
        Object[] result = new Object[1];
        RepositoryTestHost.waitUntil(() -> (result[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T found = (T) result[0];
        return found;
    }
}
