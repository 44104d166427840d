package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.models.LogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Today's stored event log entries are listed; entries only sent to the agent are not.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogsActivityTest {

    @Test
    public void showsTodaysEntries() {
        Application application = RuntimeEnvironment.getApplication();
        AppBootstrapper.getInstance().reset(application);
        AppBootstrapper.getInstance().getInjector().getInstance(ApplicationState.class).setUserLoggedIn(true);
        EventLogger eventLogger = AppBootstrapper.getInstance().getInjector().getInstance(EventLogger.class);
        eventLogger.logInfo("Report.docx downloaded", SaveMode.SAVE_IN_DB);
        eventLogger.logError("Plan.xlsx download failed", SaveMode.SAVE_IN_DB);
        eventLogger.logInfo("not stored", SaveMode.SEND_TO_MC);

        EventLogsActivity activity = Robolectric.buildActivity(EventLogsActivity.class).setup().get();
        ListView logs = activity.findViewById(R.id.logs_listview);
        assertEquals(2, logs.getAdapter().getCount());
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < logs.getAdapter().getCount(); i++) {
            shown.add(((LogEntry) logs.getAdapter().getItem(i)).getMessage());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Report.docx downloaded", "Plan.xlsx download failed")), shown);
    }
}
