/*
 * Stores file download and read events through FileEventsRecordDao, keyed by file id, and checks
 * the fields read back, the limit on how many are fetched, and deleting the records already sent.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import net.quaritor.securecontentlibrary.models.FileEventRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileEventsRecordDaoTest {

    /**
     * Fills every field so the read-back can be checked; only the id and lastReadAt differ between
     * records, and name, type and path are built from the id, so "f1" gives "f1.docx".
     */
    private static FileEventRecord record(String fileId, String lastReadAt) {
        FileEventRecord record = new FileEventRecord();
        record.setFileId(fileId);
        record.setFileName(fileId + ".docx");
        record.setFileSize(42L);
        record.setFileType("https://host/dav/" + fileId + ".docx");
        record.setFilePath("/Docs/" + fileId + ".docx");
        record.setRepoId("r1");
        record.setRepoType(1);
        record.setRepoUrl("https://host/dav");
        record.setRepoUserName("alice");
        record.setDownloadType(2);
        record.setDownloadedAt("2024-05-01T10:00:00Z");
        record.setLastReadAt(lastReadAt);
        return record;
    }

    @Test
    public void recordsDownloadsAndReadsUntilTheyAreSent() {
        FileEventsRecordDao dao = new FileEventsRecordDao(new DatabaseHelper(RuntimeEnvironment.getApplication()),
                new CursorColumnResolver());

        // Inserted with no read time, then updated under the same id: the count stays at two, not
        // three, and the read time is filled in.
        dao.insertFile(record("f1", null));
        dao.insertOrUpdateFile(record("f1", "2024-05-02T08:00:00Z"));
        dao.insertOrUpdateFile(record("f2", "2024-05-03T09:00:00Z"));
        assertEquals(2, dao.countFileEventRecords());

        List<FileEventRecord> records = dao.getFileEventRecords(10);
        // The test doesn't fix the order of the fetched records, so it picks f1 by its id.
        FileEventRecord first = records.get(0).getFileId().equals("f1") ? records.get(0) : records.get(1);
        assertEquals("f1.docx", first.getFileName());
        assertEquals(Long.valueOf(42L), first.getFileSize());
        assertEquals("https://host/dav/f1.docx", first.getFileType());
        assertEquals("alice", first.getRepoUserName());
        assertEquals("2024-05-01T10:00:00Z", first.getDownloadedAt());
        assertEquals("2024-05-02T08:00:00Z", first.getLastReadAt());
        // The argument caps the number of records returned: two are stored, one comes back.
        assertEquals(1, dao.getFileEventRecords(1).size());

        // Deleting the sent record by its value leaves only f2.
        dao.deleteFileEventRecords(Collections.singletonList(first));
        assertEquals(1, dao.countFileEventRecords());
        assertEquals("f2", dao.getFileEventRecords(10).get(0).getFileId());
    }
}
