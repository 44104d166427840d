/*
 * Tags one folder with two favourite groups through FavoriteDao, then renames one group, deletes
 * the other and clears the cache. After each step it checks that the groups and the folder's
 * mappings agree.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.models.Folder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteDaoTest {

    /**
     * The list comparison below relies on FavoriteGroup equality covering at least what is set
     * here.
     */
    private static FavoriteGroup group(int id, String name) {
        FavoriteGroup group = new FavoriteGroup();
        group.setGroupId(id);
        group.setName(name);
        return group;
    }

    @Test
    public void tagsContentWithFavoriteGroupsAndForgetsADeletedGroup() {
        DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ContentValues folderRow = new ContentValues();
        folderRow.put("name", "Docs");
        folderRow.put("mappingUri", "/Docs");
        Folder folder = new Folder();
        // The folder row is inserted directly, and its row id becomes the entity id that the tag
        // mappings key on.
        folder.setEntityId((int) databaseHelper.getWritableDatabase().insertOrThrow("folder", null, folderRow));
        FavoriteDao dao = new FavoriteDao(databaseHelper);

        int work = dao.insertFavoriteTag("Work");
        int travel = dao.insertFavoriteTag("Travel");
        dao.addOrUpdateTagMapping(folder, Arrays.asList(group(work, "Work"), group(travel, "Travel")));
        assertEquals(2, dao.getFavoriteGroupsOfContent(folder).size());

        // The new name comes first: "Work" becomes "Projects" and keeps its id.
        dao.renameFavoriteTag("Projects", "Work");
        assertEquals(work, dao.getFavoriteGroupId("Projects"));
        List<FavoriteGroup> groups = dao.getAllFavoriteTags();
        // Groups come back in the order they were added, each carrying its current name.
        assertEquals(Arrays.asList(group(work, "Projects"), group(travel, "Travel")), groups);

        dao.deleteFavoriteGroup(group(travel, "Travel"));
        // Deleting "Travel" also removes its mapping, leaving the folder with "Projects" only.
        assertEquals(Collections.singletonList("Projects"), dao.getFavoriteGroupNamesOfContent(folder));

        // Clearing empties both the groups and the folder's mappings.
        dao.clearCachedFavoriteData();
        assertEquals(0, dao.getAllFavoriteTags().size());
        assertEquals(0, dao.getFavoriteGroupsOfContent(folder).size());
    }
}
