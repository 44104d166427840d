/*
 * Gson folder facet; DriveItem treats its presence alone as marking a folder.
 */
package net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel;

import com.google.gson.annotations.SerializedName;

public class FolderFacet {

  @SerializedName("childCount")
  String childCount;
}
