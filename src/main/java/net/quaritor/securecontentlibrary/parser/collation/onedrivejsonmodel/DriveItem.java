/*
 * Gson model of a drive item from the Graph JSON, with helpers that turn its parent reference into
 * app paths, an API URL and a depth. The helpers that read the parent path strip its
 * "/drive/root:" prefix. A null parent path switches each of them to a fallback: the drive id, a
 * URL built from the item id, or depth 0. isFolder relies on Gson leaving the folder field null
 * when the JSON has no folder facet.
 */
package net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepositoryType;

/**
 * This class represents the POJO model for getting the content item for OneDrive.
 * It supports parsing using Gson library.
 */

public class DriveItem {

  @SerializedName("id")
  private String id;
  @SerializedName("name")
  private String name;
  @SerializedName("createdDateTime")
  private String createdDateTime;
  @SerializedName("lastModifiedDateTime")
  private String lastModifiedDateTime;
  @SerializedName("@microsoft.graph.downloadUrl")
  private String downloadUrl;
  @SerializedName("size")
  private String size;
  @SerializedName("folder")
  private FolderFacet folder;
  @SerializedName("parentReference")
  private ParentReference parentReference;


  public String getCreatedDateTime() {
    return createdDateTime;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public FolderFacet getFolder() {
    return folder;
  }

  public String getId() {
    return id;
  }

  public String getLastModifiedDateTime() {
    return lastModifiedDateTime;
  }

  /**
   * Example: parent path "/drive/root:/Docs" with name "a.pdf" gives "/Docs/a.pdf".
   */
  public String getFullPath() {
    return (parentReference.getPath() + "/" + this.name).replace("/drive/root:", "");
  }

  public String getName() {
    return name;
  }

  /**
   * An item directly under the root has parent path "/drive/root:", which strips to "" and is
   * returned as "/".
   */
  public String getParentPath() {
    String path;
    String parentPath = parentReference.getPath();
    if (parentPath == null) {
      path = parentReference.getDriveId();
    } else {
      path = parentPath.replace("/drive/root:", "");
      if (!path.isEmpty()){
        return path;
      } else {
        return "/";
      }
    }
    return path;
  }

  public ParentReference getParentReference() {
    return parentReference;
  }

  /**
   * For personal drives, "+" becomes "%2b" before decoding, so URLDecoder keeps it as a literal
   * plus instead of a space. Other escapes are decoded, e.g. "/drive/root:/My%20Docs" yields
   * ".../me/drive/root:/My Docs/a.pdf".
   */
  public String buildApiUrl(AppSettings appSettings, RepositoryType repositoryType) {
    String path = parentReference.getPath();
    if (path == null) {
      return "https://graph.microsoft.com/v1.0/me/" + this.id + "/" + this.name;
    } else {
      try {
        if (repositoryType == RepositoryType.ONE_DRIVE_PERSONAL) {
          path = URLDecoder.decode(path.replaceAll("\\+", "%2b"), "utf-8");
        }
        return "https://graph.microsoft.com/v1.0/me" + path + "/" + this.name;
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return "https://graph.microsoft.com/v1.0/me/" + this.id + "/" + this.name;
      }
    }
  }


  public String getSize() {
    return size;
  }


  /**
   * Example: "/drive/root:/A/B" strips to "/A/B", which splits into "", "A" and "B" and gives 2;
   * "/drive/root:" strips to "", which splits into one empty segment and gives 0.
   */
  public int getDepth(){
    String parentPathTrimmed;
    String parentPath = parentReference.getPath();
    if (parentPath == null) {
      return 0;
    } else {
      parentPathTrimmed = parentPath.replace("me","")
               .replace("/drive/root:","");
      String[] segments = parentPathTrimmed.split("/");
      return segments.length - 1;
    }
  }

  public boolean isFolder() {
    return folder != null;
  }
  public void setCreatedDateTime(String createdDateTime) {
    this.createdDateTime = createdDateTime;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public void setFolder(FolderFacet value) {
    this.folder = value;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLastModifiedDateTime(String lastModifiedDateTime) {
    this.lastModifiedDateTime = lastModifiedDateTime;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setParentReference(ParentReference parentReference) {
    this.parentReference = parentReference;
  }

  public void setSize(String size) {
    this.size = size;
  }
}
