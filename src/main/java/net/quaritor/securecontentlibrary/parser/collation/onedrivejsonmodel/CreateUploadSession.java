package net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class represents the POJO model of an upload session for OneDrive.
 * It supports parsing using Gson library.
 */

public class CreateUploadSession {

  /**
   * Gson leaves any of these fields null when the key is absent from the JSON.
   */
  @SerializedName("expirationDateTime")
  private String expirationDateTime;
  @SerializedName("uploadUrl")
  private String uploadUrl;
  /**
   * Ranges are kept as the raw strings the service sends; nothing here parses them.
   */
  @SerializedName("nextExpectedRanges")
  private ArrayList<String> nextExpectedRanges;

  /**
   * Gets expiration date time.
   *
   * @return the expiration date time
   */
  public String getExpirationDateTime() {
    return expirationDateTime;
  }

  /**
   * Gets next expected ranges.
   *
   * @return the next expected ranges
   */
  public ArrayList<String> getNextExpectedRanges() {
    return nextExpectedRanges;
  }

  /**
   * Gets upload url.
   *
   * @return the upload url
   */
  public String getUploadUrl() {
    return uploadUrl;
  }

  @Override
  public String toString() {
    return "CreateUploadSession{" +
        "expirationDateTime='" + expirationDateTime + '\'' +
        ", uploadUrl='" + uploadUrl + '\'' +
        ", nextExpectedRanges=" + nextExpectedRanges +
        '}';
  }
}
