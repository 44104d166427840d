package net.quaritor.securecontentlibrary.managers;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.FavoriteGroup;
import net.quaritor.securecontentlibrary.repository.storage.FavoriteDao;

/**
 * Keeps the favorite groups and the groups each file or folder belongs to, through FavoriteDao.
 */
public class FavoriteManager {

    private final FavoriteDao favoriteDao;

    @Inject
    public FavoriteManager(FavoriteDao favoriteDao) {
        this.favoriteDao = favoriteDao;
    }

    /**
     * Stores a new group with the given name.
     *
     * @return the id of the stored group, or 0 when it could not be stored
     */
    public int createGroup(String groupName) {
        int groupId = favoriteDao.insertFavoriteTag(groupName);
        Logger.debug("[FavoriteManager][createGroup] group " + groupName + " id " + groupId);
        return groupId;
    }

    /**
     * Same as {@link #createGroup(String)}.
     */
    public int addGroup(String groupName) {
        return createGroup(groupName);
    }

    /**
     * @return every group, ordered by name
     */
    public List<FavoriteGroup> getAllGroups() {
        return favoriteDao.getAllFavoriteTags();
    }

    /**
     * @return the groups the file or folder belongs to
     */
    public List<FavoriteGroup> getSelectedGroups(ContentEntity contentEntity) {
        return favoriteDao.getFavoriteGroupsOfContent(contentEntity);
    }

    /**
     * @return the ids of the groups the file or folder belongs to; empty when it is no favorite
     */
    public List<String> getFavoriteGroupIds(ContentEntity contentEntity) {
        List<String> groupIds = new ArrayList<>();
        for (FavoriteGroup group : favoriteDao.getFavoriteGroupsOfContent(contentEntity)) {
            groupIds.add(String.valueOf(group.getGroupId()));
        }
        return groupIds;
    }

    /**
     * @return the names of the groups the file or folder belongs to
     */
    public List<String> getTags(ContentEntity contentEntity) {
        return favoriteDao.getFavoriteGroupNamesOfContent(contentEntity);
    }

    /**
     * Renames the group called oldName.
     */
    public void renameGroup(String newName, String oldName) {
        favoriteDao.renameFavoriteTag(newName, oldName);
    }

    /**
     * Replaces the groups of the file or folder with the given ones; an empty list takes it out of
     * every group.
     */
    public void saveFavoriteGroups(ContentEntity contentEntity, List<FavoriteGroup> groups) {
        favoriteDao.clearFavoritesForRepositories(contentEntity);
        favoriteDao.addOrUpdateTagMapping(contentEntity, groups);
        contentEntity.setFavorite(!groups.isEmpty());
    }
}
