/*
 * Describes a favorite group by its numeric id and its name, with equality over both.
 */
package net.quaritor.securecontentlibrary.models;

/**
 * Favorite group defines properties of group.
 */
public class FavoriteGroup {

    private int groupId;
    private String name;

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public void setGroupId(final int groupId) {
        this.groupId = groupId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FavoriteGroup)) {
            return false;
        }

        final FavoriteGroup otherGroup = (FavoriteGroup) object;

        if (groupId != otherGroup.groupId) {
            return false;
        }
        // The name comparison is null-safe: two null names match, while a null name and a non-null
        // name do not.
        if (name != null ? !name.equals(otherGroup.name) : otherGroup.name != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the id, which stays consistent with equals because equal groups share an id;
        // groups with the same id but different names are unequal yet hash alike.
        return groupId;
    }

    @Override
    public String toString() {
        return "FavoriteGroup{" +
                "groupId=" + groupId +
                ", name='" + name + '\'' +
                '}';
    }
}
