package net.quaritor.securecontentlibrary.common;

import android.content.ContentValues;

import net.quaritor.securecontentlibrary.models.DBOperationType;

/**
 * Builds the column values of a folderRepository row, the link between a folder and a repository.
 */
public class FolderRepositoryValues {

    /**
     * A new link row: the folder was inserted for this repository.
     */
    public ContentValues buildInsertValues(int folderId, String repositoryId, long syncTime, boolean isVirtual) {
        ContentValues values = new ContentValues();
        values.put("folderId", folderId);
        values.put("repositoryId", repositoryId);
        values.put("modifiedOn", syncTime);
        values.put("crudOperation", DBOperationType.INSERT.toInt());
        values.put("isVirtual", isVirtual ? 1 : 0);
        return values;
    }

    /**
     * An existing link row; status is the crudOperation code worked out from the stored modifiedOn.
     */
    public ContentValues buildUpdateValues(long syncTime, int status, boolean isVirtual) {
        ContentValues values = new ContentValues();
        values.put("modifiedOn", syncTime);
        values.put("crudOperation", status);
        values.put("isVirtual", isVirtual ? 1 : 0);
        return values;
    }
}
