/*
 * Keeps favorite groups in the "addFavorites" table and links them to files and folders through
 * "tagMapping" rows, each holding a favoriteGroupId plus either a fileId or a folderId. A group
 * must exist, with its id obtained from insertFavoriteTag or getFavoriteGroupId, before
 * addOrUpdateTagMapping can link it to an entity. Writers open a transaction and mark it
 * successful only after every statement ran. They end it in a finally block, so a thrown
 * SQLiteException rolls the batch back. Readers turn cursor rows into FavoriteGroup objects or
 * plain names, close the cursor in finally and return an empty list when the query fails.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

import org.jetbrains.annotations.NotNull;

/**
 * It stores favorite groups and their mapping to Folder and File entities.
 */

public final class FavoriteDao extends BaseDao {

    @Inject
    public FavoriteDao(DatabaseHelper databaseHelper) {
        super(databaseHelper);
    }

    /**
     * For screens that build their own instance: it works on the application's one database
     * helper.
     */
    public FavoriteDao(Context context) {
        // The context argument is not used; the helper comes from the AppBootstrapper injector,
        // which must already be built when this constructor runs.
        this(AppBootstrapper.getInstance().getInjector().getInstance(DatabaseHelper.class));
    }

    /**
     * This method will map the given favorite groups to a Folder or File entity
     *
     * @param entity    It is the Folder or File Entity to which the tags are mapped.
     * @param tagObject It is the list of tags mapped with the entity.
     */
    public synchronized void addOrUpdateTagMapping(ContentEntity entity, List<FavoriteGroup> tagObject) {
        SQLiteDatabase database = getWritableDatabase();

        try {
            // One transaction covers all inserts for the list, so a thrown exception discards
            // every mapping added in this call.
            database.beginTransaction();
            // Rows are only added: mappings the entity already has stay in place, and an empty
            // list commits an empty transaction.
            for (FavoriteGroup favoriteGroup : tagObject) {
                ContentValues tagContent = new ContentValues();
                tagContent.put("favoriteGroupId", favoriteGroup.getGroupId());
                // A RepoFile fills fileId; any other entity fills folderId, and the column not set
                // is left out of the row.
                if (entity instanceof RepoFile) {
                    tagContent.put("fileId", entity.getEntityId());
                } else {
                    tagContent.put("folderId", entity.getEntityId());
                }
                // insert returns -1 for a rejected row instead of throwing; the result is not
                // checked, so that row is skipped and the rest still commit.
                database.insert("tagMapping", null, tagContent);
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            Logger.logException("[FavoriteDao][addOrUpdateTagMapping] : SQLiteConstraintException: ", e);
        } catch (SQLiteException e) {
            Logger.logException("[FavoriteDao][addOrUpdateTagMapping] : SQLiteException: ", e);
        } finally {
            // Commits if setTransactionSuccessful was reached, otherwise rolls back.
            database.endTransaction();
        }
    }


    /**
     * This method will delete all the content from the favorite groups table and the tag mapping table
     */
    public void clearCachedFavoriteData() {
        SQLiteDatabase database = getWritableDatabase();
        try {
            Logger.debug("[FavoriteDao][clearCachedFavoriteData]");
            // Both tables are emptied in one transaction, so groups and their mappings disappear
            // together or not at all.
            database.beginTransaction();
            int totalUserTags = database.delete("addFavorites", null, null);
            int totalTagMapping = database.delete("tagMapping", null, null);
            database.setTransactionSuccessful();
            Logger.debug("[FavoriteDao][clearCachedFavoriteData] :" + totalUserTags);
            Logger.debug("[FavoriteDao][clearCachedFavoriteData] :" + totalTagMapping);
        } catch (SQLiteException e) {
            Logger.error("[FavoriteDao][clearCachedFavoriteData] : ", e, true);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes every mapping row of the given entity, using the same RepoFile test as
     * addOrUpdateTagMapping, while the favorite groups themselves stay.
     */
    public void clearFavoritesForRepositories(ContentEntity entity) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            if (entity instanceof RepoFile) {
                database.delete("tagMapping", "fileId=" + entity.getEntityId(), null);
            } else {
                database.delete("tagMapping", "folderId=" + entity.getEntityId(), null);
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException sqLiteException) {
            Logger.errorMessage("[FavoriteDao][clearFavoritesForRepositories] : " + sqLiteException, true);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * This method will delete the given group from the favorite groups table
     */
    public void deleteFavoriteGroup(FavoriteGroup favoriteGroup) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            Logger.debug("[FavoriteDao][deleteGroupFromFavoriteTable] : tag" + favoriteGroup);
            database.beginTransaction();
            // Only the group row is deleted; tagMapping rows carrying this favoriteGroupId are not
            // touched here.
            int rowsDeleted = database.delete("addFavorites", "favoriteGroupId=" + favoriteGroup.getGroupId(), null);
            database.setTransactionSuccessful();
            Logger.debug("[FavoriteDao][deleteGroupFromFavoriteTable] :" + rowsDeleted);
        } catch (SQLiteException e) {
            Logger.logException("[FavoriteDao][deleteGroupFromFavoriteTable] : ", e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * This method gets all favorite groups list from db
     *
     * @return List of FavoriteGroup objects
     */
    public synchronized List<FavoriteGroup> getAllFavoriteTags() {
        Cursor favoriteGroupCursor = null;
        List<FavoriteGroup> allFavoritesList = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();

        try {
            // Sorted by group name; if the query throws, the cursor stays null, the finally block
            // skips the close and an empty list is returned.
            favoriteGroupCursor = database.query("addFavorites", null, null, null,
                    null, null, "addFavorites.favoriteGroupName");
            Logger.debug("[FavoriteDao][fetchFavoriteTagList] : cursor.getCount" + favoriteGroupCursor.getCount());
            while (favoriteGroupCursor.moveToNext()) {
                int favoriteGroupId = favoriteGroupCursor.getInt(favoriteGroupCursor
                        .getColumnIndex("favoriteGroupId"));
                String favoriteGroupName = favoriteGroupCursor.getString(favoriteGroupCursor
                        .getColumnIndex("favoriteGroupName"));
                FavoriteGroup favoriteGroup = new FavoriteGroup();
                favoriteGroup.setName(favoriteGroupName);
                favoriteGroup.setGroupId(favoriteGroupId);
                allFavoritesList.add(favoriteGroup);
            }
        } catch (SQLiteException e) {
            Logger.logException("[FavoriteDao][fetchFavoriteTagList] : SQLiteException: ", e);
        } finally {
            if (favoriteGroupCursor != null) {
                favoriteGroupCursor.close();
            }
        }
        return allFavoritesList;
    }


    /**
     * This function return tagID of respective tagName
     *
     * @param favoriteGroupName Tag name
     * @return Tag id, or 0 if no such tag exists
     */
    public int getFavoriteGroupId(String favoriteGroupName) {
        // Stays 0 when no group has the name, which callers read as "not found".
        int tagID = 0;

        SQLiteDatabase database = getReadableDatabase();

        String[] args = new String[]{favoriteGroupName};
        // This query runs outside any try, so a SQLiteException reaches the caller. If several
        // rows share the name, the first row the cursor returns wins, and no order is requested.
        Cursor tagIDCursor = database.query("addFavorites", new String[]{
                        "favoriteGroupId"}
                , "favoriteGroupName = ?", args, null, null, null);
        if (tagIDCursor.moveToFirst()) {
            tagID = tagIDCursor.getInt(0);
        }
        tagIDCursor.close();

        return tagID;
    }


    /**
     * To fetch all favorite groups of Content Entity
     *
     * @param entity (Folder / File)
     * @return List of Favorite Groups of content
     */
    public List<FavoriteGroup> getFavoriteGroupsOfContent(ContentEntity entity) {
        String fileTagsQuery;

        // A Folder is matched on folderId; any other entity is matched on fileId, with its id
        // written straight into the SQL text.
        if (entity instanceof Folder) {
            // The entity filter sits in the ON clause of an inner join, which filters the same way
            // a WHERE clause would. A group mapped twice to the entity appears twice in the
            // result.
            fileTagsQuery = "select addFavorites.favoriteGroupName ,addFavorites.favoriteGroupId  from addFavorites join tagMapping on addFavorites.favoriteGroupId = tagMapping.favoriteGroupId and tagMapping.folderId="
                    + entity.getEntityId();
        } else {
            fileTagsQuery = "select addFavorites.favoriteGroupName ,addFavorites.favoriteGroupId from addFavorites join tagMapping on addFavorites.favoriteGroupId = tagMapping.favoriteGroupId and tagMapping.fileId="
                    + entity.getEntityId();
        }

        List<FavoriteGroup> favoriteGroups = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();

        Cursor repoFileTagCursor = null;

        try {
            repoFileTagCursor = database.rawQuery(fileTagsQuery, null);
            Logger.debug("[FavoriteDao][getFavoriteGroupsOfFileContent] : cursor.getCount" + repoFileTagCursor.getCount());

            // moveToFirst positions the cursor on the first row before the do/while reads it; with
            // no rows the loop body never runs.
            if (repoFileTagCursor.moveToFirst()) {
                do {
                    FavoriteGroup favoriteGroup = new FavoriteGroup();
                    favoriteGroup.setGroupId(repoFileTagCursor.getInt(repoFileTagCursor.getColumnIndex("favoriteGroupId")));
                    favoriteGroup.setName(repoFileTagCursor.getString(repoFileTagCursor.getColumnIndex("favoriteGroupName")));
                    favoriteGroups.add(favoriteGroup);
                } while (repoFileTagCursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Logger.error("[FavoriteDao][getFavoriteGroupsOfFileContent] : SQLiteException: ", e, true);
        } finally {
            if (repoFileTagCursor != null) {
                repoFileTagCursor.close();
            }
        }
        return favoriteGroups;
    }

    /**
     * To fetch the names of all favorite groups of Content Entity
     *
     * @param entity (Folder / File)
     * @return List of Favorite Group names of content
     */
    public List<String> getFavoriteGroupNamesOfContent(ContentEntity entity) {
        String queryToAddFavorite;

        if (entity instanceof Folder) {
            // Same join as getFavoriteGroupsOfContent, but the entity id is bound as a "?"
            // argument and only the name column is selected.
            queryToAddFavorite = "select addFavorites.favoriteGroupName from addFavorites join tagMapping on addFavorites.favoriteGroupId = tagMapping.favoriteGroupId and tagMapping.folderId= ?";
        } else {
            queryToAddFavorite = "select addFavorites.favoriteGroupName from addFavorites join tagMapping on addFavorites.favoriteGroupId = tagMapping.favoriteGroupId and tagMapping.fileId= ?";
        }

        List<String> favoriteGroups = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();

        Cursor repoFileTagCursor = null;

        try {
            repoFileTagCursor = database.rawQuery(queryToAddFavorite, new String[]{String.valueOf(entity.getEntityId())});
            Logger.debug("[FavoriteDao][getFavoriteGroupsOfFileContent] : cursor.getCount" + repoFileTagCursor.getCount());

            if (repoFileTagCursor.moveToFirst()) {
                do {
                    favoriteGroups.add(repoFileTagCursor.getString(repoFileTagCursor.getColumnIndex("favoriteGroupName")));
                } while (repoFileTagCursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Logger.error("[FavoriteDao][getFavoriteGroupsOfFileContent] : SQLiteException: ", e, true);
        } finally {
            if (repoFileTagCursor != null) {
                repoFileTagCursor.close();
            }
        }
        return favoriteGroups;
    }


    /**
     * This method adds a favorite group to the Tag Table and returns its id.
     */
    public synchronized int insertFavoriteTag(@NotNull String groupName) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues tagNames = new ContentValues();
        int rowsAdded = 0;
        try {
            database.beginTransaction();
            tagNames.put("favoriteGroupName", groupName);
            // The row id returned here is ignored; the group id is looked up by name afterwards
            // instead.
            database.insert("addFavorites", null, tagNames);
            // Holds a group id, not a row count. If the insert was rejected and no group has the
            // name, this is 0. If another row already holds the name, that row's id may come back.
            rowsAdded = getFavoriteGroupId(groupName);
            Logger.debug("[FavoriteDao][insertFavoriteTag] : rowsAdded : " + groupName);
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            Logger.error("[FavoriteDao][insertFavoriteTag] : SQLiteConstraintException: ", e, true);
        } catch (SQLiteException e) {
            Logger.error("[FavoriteDao][insertFavoriteTag] : SQLiteException: ", e, true);
        } finally {
            database.endTransaction();
        }

        return rowsAdded;
    }

    /**
     * This is used to update pre define Tag name.
     *
     * @param oldName Old Tag name
     * @param newName new Tag Name
     */
    public void renameFavoriteTag(final String newName, final String oldName) {
        // Arguments come new name first, old name second.
        int rowsUpdated = 0;
        SQLiteDatabase database = getWritableDatabase();
        ContentValues groupName = new ContentValues();
        try {
            database.beginTransaction();
            groupName.put("favoriteGroupName", newName);
            // Renames every row whose name equals oldName; when none match, 0 is only logged.
            rowsUpdated = database.update("addFavorites", groupName,
                    "favoriteGroupName=?", new String[]{oldName});
            database.setTransactionSuccessful();
            Logger.debug("[FavoriteDao][updateFavoriteTags] : rowsUpdated: " + rowsUpdated);
        } catch (SQLiteConstraintException e) {
            Logger.error("[FavoriteDao][updateFavoriteTags] : SQLiteConstraintException: ", e, true);
        } catch (SQLiteException e) {
            Logger.error("[FavoriteDao][updateFavoriteTags] : SQLiteException: ", e, true);
        } finally {
            database.endTransaction();
        }
    }

}
