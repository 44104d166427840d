package net.quaritor.securecontentlibrary.models;

import net.quaritor.securecontentlibrary.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data model of a file event record that can be serialized to JSON.
 */

public class FileEventRecord {

    /**
     * Field values are stored as given. Timestamps are kept as strings, and no field is checked or
     * converted here.
     */
    private String fileId;
    private String fileName;
    private String filePath;
    /**
     * Boxed so an unknown size can stay null, unlike the int fields, which default to 0.
     */
    private Long fileSize;
    private String fileType;
    private String fileHash;
    private String repoUserName;
    private String repoUrl;
    private int downloadType;
    private int repoType;
    private String repoId;
    private String downloadedAt;
    private String lastReadAt;


    /**
     * Builds a new JSON object from the current field values on each call. Only the keys put below
     * are written, so fileType and fileHash never appear in the output.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key. Any unset String field or a
            // null fileSize is therefore absent rather than written as null.
            jsonObject.put("fileId", fileId);
            jsonObject.put("fileName", fileName);
            jsonObject.put("fileSize", fileSize);
            jsonObject.put("filePath", filePath);
            jsonObject.put("repoId", repoId);
            jsonObject.put("repoType", repoType);
            jsonObject.put("repoUrl", repoUrl);
            jsonObject.put("repoUserName", repoUserName);
            // The int fields are always written, as 0 when never set.
            jsonObject.put("downloadType", downloadType);
            jsonObject.put("downloadedAt", downloadedAt);
            jsonObject.put("lastReadAt", lastReadAt);
        } catch (JSONException ex) {
            // A failure is only logged. The object is still returned with whatever keys were put
            // before the failing one.
            Logger.error("[FileEventRecord][toJson] exception: " + ex);
        }
        return jsonObject;
    }

    /**
     * @return the downloadType
     */
    public int getDownloadType() {
        return this.downloadType;
    }



    /**
     * @return the downloadedAt
     */
    public String getDownloadedAt() {
        return this.downloadedAt;
    }

    /**
     * @return the fileId
     */
    public String getFileId() {
        return this.fileId;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * @return the filePath
     */
    public String getFilePath() {
        return this.filePath;
    }

    /**
     * @return the fileSize
     */
    public Long getFileSize() {
        return this.fileSize;
    }

    /**
     * @return the fileType
     */
    public String getFileType() {
        return this.fileType;
    }

    /**
     * @return the fileHash
     */
    public String getFileHash() {
        return this.fileHash;
    }

    /**
     * @return the lastReadAt
     */
    public String getLastReadAt() {
        return this.lastReadAt;
    }

    /**
     * @return the repoId
     */
    public String getRepoId() {
        return this.repoId;
    }

    /**
     * @return the repoType
     */
    public int getRepoType() {
        return this.repoType;
    }

    /**
     * @return the repoUrl
     */
    public String getRepoUrl() {
        return this.repoUrl;
    }

    /**
     * @return the repoUserName
     */
    public String getRepoUserName() {
        return this.repoUserName;
    }

    /**
     * @param downloadType the downloadType to set
     */
    public void setDownloadType(final int downloadType) {
        this.downloadType = downloadType;
    }

    /**
     * @param downloadedAt the downloadedAt to set
     */
    public void setDownloadedAt(final String downloadedAt) {
        this.downloadedAt = downloadedAt;
    }

    /**
     * @param fileId the fileId to set
     */
    public void setFileId(final String fileId) {
        this.fileId = fileId;
    }

    /**
     * @param fileName the fileName to set
     */
    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    /**
     * @param filePath the filePath to set
     */
    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public void setFileSize(final Long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * @param fileType the fileType to set
     */
    public void setFileType(final String fileType) {
        this.fileType = fileType;
    }

    /**
     * @param fileHash the fileHash to set
     */
    public void setFileHash(final String fileHash) {
        this.fileHash = fileHash;
    }

    /**
     * @param lastReadAt the lastReadAt to set
     */
    public void setLastReadAt(final String lastReadAt) {
        this.lastReadAt = lastReadAt;
    }

    /**
     * @param repoId the repoId to set
     */
    public void setRepoId(final String repoId) {
        this.repoId = repoId;
    }

    /**
     * @param repoType the repoType to set
     */
    public void setRepoType(final int repoType) {
        this.repoType = repoType;
    }

    /**
     * @param repoUrl the repoUrl to set
     */
    public void setRepoUrl(final String repoUrl) {
        this.repoUrl = repoUrl;
    }

    /**
     * @param repoUserName the repoUserName to set
     */
    public void setRepoUserName(final String repoUserName) {
        this.repoUserName = repoUserName;
    }

}
