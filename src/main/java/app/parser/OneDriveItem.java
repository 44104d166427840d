/*
 * Holds one drive item as Gson reads it: each field is filled from the JSON key named in its
 * SerializedName annotation. The getters and setters only return or replace that field, with no
 * checks or conversion, so an absent key leaves its field null.
 */
package app.parser;

import com.google.gson.annotations.SerializedName;

import net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel.FileTimestamps;
import net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel.ParentReference;

public class OneDriveItem {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Kept as the raw text read from JSON; callers that need a number must convert it and handle
     * null or non-numeric values themselves.
     */
    @SerializedName("size")
    private String size;

    /**
     * Nested object that Gson reads into FileTimestamps; it stays null when the key is missing.
     */
    @SerializedName("fileSystemInfo")
    private FileTimestamps fileSystemInfo;

    @SerializedName("parentReference")
    private ParentReference parentReference;

    /**
     * Raw date-time text; nothing here checks its format, so parsing it and any format mismatch
     * are left to the caller.
     */
    @SerializedName("createdDateTime")
    private String createdDateTime;

    @SerializedName("lastModifiedDateTime")
    private String lastModifiedDateTime;

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public FileTimestamps getFileSystemInfo() {
        return fileSystemInfo;
    }

    public String getId() {
        return id;
    }

    public String getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public String getName() {
        return name;
    }

    public ParentReference getParentReference() {
        return parentReference;
    }

    public String getSize() {
        return size;
    }

    public void setCreatedDateTime(final String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setFileSystemInfo(final FileTimestamps fileSystemInfo) {
        this.fileSystemInfo = fileSystemInfo;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setLastModifiedDateTime(final String lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setParentReference(final ParentReference parentReference) {
        this.parentReference = parentReference;
    }

    public void setSize(final String size) {
        this.size = size;
    }
}
