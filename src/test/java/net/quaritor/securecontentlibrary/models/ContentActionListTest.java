/*
 * Tests that ContentActionList keeps insertion order, ignores duplicate adds, returns null from
 * getFirstAction when empty and moves to the next action after a removal.
 */
package net.quaritor.securecontentlibrary.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ContentActionListTest {

    @Test
    public void keepsEachActionOnceInTheOrderAdded() {
        ContentActionList list = new ContentActionList();
        assertNull(list.getFirstAction());
        ContentAction2 first = ContentAction2.values()[0];
        ContentAction2 second = ContentAction2.values()[1];
        // Second is added twice, yet a single remove of it leaves first as the first action, so
        // the duplicate was not stored.
        list.add(second).add(first).add(second);
        assertEquals(second, list.getFirstAction());
        list.remove(second);
        assertEquals(first, list.getFirstAction());
        list.remove(first);
        assertNull(list.getFirstAction());
    }
}
