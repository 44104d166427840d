/*
 * Gson model that holds an item's created and last-modified times as the raw JSON strings, without
 * parsing them, and exposes them through plain getters and setters.
 */
package net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel;

import com.google.gson.annotations.SerializedName;

public class FileTimestamps {

  @SerializedName("createdDateTime")
  private String createdDateTime;
  @SerializedName("lastModifiedDateTime")
  private String lastModifiedDateTime;

  public String getCreatedDateTime() {
    return createdDateTime;
  }

  public String getLastModifiedDateTime() {
    return lastModifiedDateTime;
  }

  public void setCreatedDateTime(String createdDateTime) {
    this.createdDateTime = createdDateTime;
  }

  public void setLastModifiedDateTime(String lastModifiedDateTime) {
    this.lastModifiedDateTime = lastModifiedDateTime;
  }
}
