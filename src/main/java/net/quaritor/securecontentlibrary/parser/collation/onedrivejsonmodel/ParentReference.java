/*
 * Gson model of an item's parent reference. DriveItem strips "/drive/root:" from path and falls
 * back to driveId or the item id when path is null.
 */
package net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel;

import com.google.gson.annotations.SerializedName;

public class ParentReference {
  @SerializedName("driveId")
  private String driveId;
  @SerializedName("id")
  private String id;
  @SerializedName("name")
  private String name;
  @SerializedName("path")
  private String path;

  public String getDriveId() {
    return driveId;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public void setDriveId(String driveId) {
    this.driveId = driveId;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
