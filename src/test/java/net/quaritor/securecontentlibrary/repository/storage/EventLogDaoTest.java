/*
 * Stores three event logs through EventLogDao on a fresh database, then checks the time-bounded
 * queries and the clearing of the log. Both bounds include the given time, and the list comes back
 * newest first.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.quaritor.securecontentlibrary.models.ErrorLevel;
import net.quaritor.securecontentlibrary.models.LogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventLogDaoTest {

    @Test
    public void keepsEventLogsAndListsThoseSinceATimeNewestFirst() {
        EventLogDao dao = new EventLogDao(new DatabaseHelper(RuntimeEnvironment.getApplication()));

        assertTrue(dao.addEventLog(new LogEntry("login", ErrorLevel.INFORMATION, 1000L)));
        assertTrue(dao.addEventLog(new LogEntry("download failed", ErrorLevel.ERROR, 2000L)));
        assertTrue(dao.addEventLog(new LogEntry("old", ErrorLevel.WARNING, 500L)));

        // With entries at 1000, 2000 and 500, a bound of 1000 keeps 2000 and 1000 and drops 500.
        // The entry at 2000 comes first.
        List<LogEntry> logs = dao.getAllEventLogs(1000L);
        assertEquals(2, logs.size());
        assertEquals("download failed", logs.get(0).getMessage());
        assertEquals(ErrorLevel.ERROR, logs.get(0).getLevel());
        assertEquals("login", logs.get(1).getMessage());
        // An entry at exactly 2000 counts as since 2000; nothing lies at or after 2001.
        assertTrue(dao.hasEventLogsSince(2000L));
        assertFalse(dao.hasEventLogsSince(2001L));

        dao.clearAllEventLogs();
        // A bound of 0 would cover every entry, so an empty list shows the table was emptied.
        assertTrue(dao.getAllEventLogs(0L).isEmpty());
    }
}
