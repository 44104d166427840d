/*
 * Exercises the search-suggestion DAO on a real Robolectric database. A repeated value is kept
 * once, and a value with an apostrophe is stored. After six distinct values only five remain, with
 * the oldest dropped, and clearing leaves an empty list.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionDaoTest {

    @Test
    public void keepsAtMostFiveDistinctSuggestions() {
        SearchSuggestionDao dao = new SearchSuggestionDao(new DatabaseHelper(RuntimeEnvironment.getApplication()));

        dao.insertSuggestion("report");
        // "report" twice plus "it's" gives two entries. So the repeat adds no second row, and the
        // apostrophe does not break the insert.
        dao.insertSuggestion("report");
        dao.insertSuggestion("it's");
        assertEquals(2, dao.getSuggestions().size());

        dao.insertSuggestion("budget");
        dao.insertSuggestion("plan");
        dao.insertSuggestion("minutes");
        dao.insertSuggestion("invoice");
        // Six distinct values went in and five remain. The missing one is "report", the first
        // inserted, while the next-oldest "it's" and the newest "invoice" stay.
        List<String> suggestions = dao.getSuggestions();
        assertEquals(5, suggestions.size());
        assertTrue(suggestions.contains("invoice"));
        assertTrue(suggestions.contains("it's"));
        assertFalse(suggestions.contains("report"));

        dao.clearSuggestions();
        assertTrue(dao.getSuggestions().isEmpty());
    }
}
