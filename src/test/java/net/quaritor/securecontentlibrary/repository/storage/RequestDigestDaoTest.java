/*
 * Tests that the request-digest DAO reads back the digest last inserted for a repository, along
 * with its timeout and insertion time, using a real Robolectric database built by DatabaseHelper.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.google.gson.Gson;

import app.remote.model.Repository;
import contextinfo.RequestContext;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.RepositoryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestDigestDaoTest {

    /**
     * Builds a RequestContext by having Gson parse JSON shaped as d.GetContextWebInformation with
     * FormDigestValue and FormDigestTimeoutSeconds. The digest is placed into the JSON text as is,
     * so it must hold no double quote or backslash.
     */
    private static RequestContext contextInfo(String digest, int timeoutSeconds) {
        return new Gson().fromJson("{\"d\":{\"GetContextWebInformation\":{\"FormDigestValue\":\"" + digest
                + "\",\"FormDigestTimeoutSeconds\":" + timeoutSeconds + "}}}", RequestContext.class);
    }

    @Test
    public void keepsTheLatestDigestOfARepository() {
        DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ContentValues repositoryRow = new ContentValues();
        repositoryRow.put("repositoryId", "sp1");
        // The repository row with id "sp1" is written straight into the "repository" table before
        // the DAO is used. insertOrThrow makes the test fail at once if that row is rejected.
        databaseHelper.getWritableDatabase().insertOrThrow("repository", null, repositoryRow);
        Repository repository = new Repository("sp1", RepositoryType.SHAREPOINT_ON_PREMISE, "https://sp.example/sites/docs");
        RequestDigestDao dao = new RequestDigestDao(databaseHelper, new CursorColumnResolver());

        // With nothing inserted yet, the lookup gives null rather than an empty DigestProperties.
        assertNull(dao.getRequestDigest(repository));
        // Taken before both inserts, so the check on the insertion time only requires a
        // millisecond stamp no earlier than this moment.
        long before = System.currentTimeMillis();
        dao.insertRequestDigest(contextInfo("0x1A2B,01 May 2024 10:00:00 -0000", 1800), repository);
        dao.insertRequestDigest(contextInfo("0x3C4D,01 May 2024 10:30:00 -0000", 900), repository);

        // Two digests were inserted for the same repository. The second one, with timeout 900,
        // must come back, not the first with 1800.
        DigestProperties digest = dao.getRequestDigest(repository);
        assertEquals("0x3C4D,01 May 2024 10:30:00 -0000", digest.getRequestDigestValue());
        assertEquals(900, digest.getTimeOutSeconds());
        assertTrue(digest.getDigestInsertedTime() >= before);
    }
}
