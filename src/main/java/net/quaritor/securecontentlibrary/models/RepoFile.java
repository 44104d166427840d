/*
 * Describes one file of a repository: its server-side identity and location, inherited from the
 * base entity, plus local state such as download and upload status, progress, retries, edits,
 * checkout and mandatory flags. getFullPath2 derives the path shown to the user from the
 * repository's folder filter and the file's mapping URI. A block of alias accessors reads and
 * writes the same fields under other names, so a value set through one name is seen through every
 * other. Most members are plain field accessors.
 */
package net.quaritor.securecontentlibrary.models;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.remote.model.MandatoryFile;
import app.remote.model.Repository;

/**
 * Stores all information about a file of a repository.
 */
public class RepoFile extends ContentEntity implements Serializable {

    public static final String PATH_SEPARATOR = "/";

    private ContentType mimeType;
    private String contentPath;
    private boolean uploadRunning;
    /**
     * Boxed size set by setSize and read by getSize2; it may be null, unlike the primitive numeric
     * fields.
     */
    private Long size2;
    private boolean synced;
    private boolean edited;
    private boolean checkedOut;
    /**
     * New files start as not downloaded, not uploading, in manual sync mode and with version -1.
     */
    private DownloadStatus downloadState = DownloadStatus.NOT_DOWNLOADED;
    private UploadStatus uploadState = UploadStatus.NOT_UPLOADING;
    private Date downloadedTime;
    private int downloadProgress;
    private int folderRepositoryId; //repositoryId of parent folder
    private boolean mandatory;
    private MandatoryFile mandatoryFile;
    /**
     * -1 marks a missing version; setDownloadedVersion also falls back to it when given null.
     */
    private int version2 = -1;
    private String localPath;
    private UpdateMode syncMode = UpdateMode.MANUAL;
    private boolean downloadingPriority;
    private boolean shared;
    private long localModifiedDate;
    private long localModifiedSize;
    private int downloadRetries;
    private boolean syncPending;
    /**
     * Kept apart from size2: setSize never writes it, and only setServerSize does.
     */
    private Long serverSize;
    private boolean saveAs;

    /**
     * mappingUri must be non-null for getFullPath2.
     */
    public RepoFile(final String parentId, String uri, String mappingUri, int uriDepth, String name, long modifiedTime, ContentType mimeType, long creationTime, Repository repository, Long size, int version) {
        // Values go through the setters, so size lands in size2 and version in version2; parentId
        // and the mime type are set after the rest.
        setUri(uri);
        setMappingUri(mappingUri);
        setUriDepth(uriDepth);
        setName(name);
        setModifiedTime(modifiedTime);
        setCreationTime(creationTime);
        setRepository(repository);
        setSize(size);

        setParentId(parentId);
        this.mimeType = mimeType;
        setVersion(version);
    }

    public ContentType getMimeType() {
        return mimeType;
    }

    public void setMimeType(final ContentType mimeType) {
        this.mimeType = mimeType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(final String localPath) {
        this.localPath = localPath;
    }

    /**
     * Returns the path of the file below the repository root, prefixed with the repository filter path.
     */
    public String getFullPath2() {

        // Needs the repository and its folder filter to be set. A non-empty filter path gains a
        // leading slash, so "docs" becomes "/docs", while an empty one adds nothing.
        String repofilter = getRepository().getFilterFromFolder().getFilterPath();
        String filterpath = !repofilter.isEmpty() ? '/' + repofilter : "";

        // With an empty mapping URI only the filter prefix is returned, for example "/docs" or an
        // empty string.
        if (!getMappingUri().isEmpty()) {
            // A root of "/" strips nothing. Any other root is removed as literal text, case-insensitively,
            // at its first occurrence. For example, root "/Share", path "" and mapping "/share/x.doc"
            // give "/x.doc". With root "/", path "docs" and mapping "/a/b.txt", the result is
            // "/docs/a/b.txt".
            String repofilterUri = getRepository().getFilterFromFolder().getTarget().equals("/") ? "" : getRepository().getFilterFromFolder().getTarget();
            try {
                // Pattern.quote makes the root match as plain text and the (?i) flag in front
                // makes the match case-insensitive; only the first match is removed, wherever it
                // occurs.
                return filterpath + getMappingUri().replaceFirst("(?i)" + Pattern.quote(repofilterUri), "");
            } catch (PatternSyntaxException ignored) {
                // On a pattern error the mapping URI is kept whole behind the filter prefix.
                return filterpath + getMappingUri();
            }
        } else {
            return filterpath;
        }
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(final String contentPath) {
        this.contentPath = contentPath;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public Long getServerSize() {
        return serverSize;
    }

    public void setServerSize(final Long serverSize) {
        this.serverSize = serverSize;
    }

    public Long getSize2() {
        return size2;
    }

    public void setSize(final Long size) {
        this.size2 = size;
    }

    public boolean isCheckedOut() {
        return checkedOut;
    }

    public void setCheckedOut(final boolean checkOutStatus) {
        this.checkedOut = checkOutStatus;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(final boolean edited) {
        this.edited = edited;
    }

    public DownloadStatus getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(final DownloadStatus downloadState) {
        this.downloadState = downloadState;
    }

    public UploadStatus getUploadState() {
        return uploadState;
    }

    public void setUploadState(final UploadStatus uploadState) {
        this.uploadState = uploadState;
    }

    public Date getDownloadedTime() {
        return downloadedTime;
    }

    public int getVersion2() {
        return version2;
    }

    @Override
    public String toString() {
        // Leaves out localPath, syncMode, shared, serverSize, downloadRetries, syncPending and
        // saveAs, and prints the title under the driveId label.
        return "File{" +
                "mimeType=" + mimeType +
                ", contentPath='" + contentPath + '\'' +
                ", isUploadRunning=" + uploadRunning +
                ", size=" + size2 +
                ", isSynced=" + synced +
                ", isEdited=" + edited +
                ", driveId=" + getTitle() +
                ", isCheckOutStatus=" + checkedOut +
                ", downloadState=" + downloadState +
                ", downloadedTime=" + downloadedTime +
                ", downloadProgress=" + downloadProgress +
                ", folderRepositoryId=" + folderRepositoryId +
                ", isMandatory=" + mandatory +
                ", mandatoryFile=" + mandatoryFile +
                ", isDownloadRunningOnPriority=" + downloadingPriority +
                ", localModifiedDate=" + localModifiedDate +
                ", localModifiedSize=" + localModifiedSize +
                ", version=" + version2 +
                '}';
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(final boolean synced) {
        this.synced = synced;
    }

    public void setDownloadedTime(final Date downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    public void setDownloadProgress(final int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getFolderRepositoryId() {
        return folderRepositoryId;
    }

    public void setFolderRepositoryId(final int folderRepositoryId) {
        this.folderRepositoryId = folderRepositoryId;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isPendingMandatory() {
        // A mandatory entry counts as pending only while both its creation time and its modified
        // time are 0, so setting either one ends the pending state; a non-mandatory file is never
        // pending.
        return mandatory && getCreationTime() == 0 && getModifiedTime() == 0;
    }

    public void setMandatory(final boolean mandatory) {
        this.mandatory = mandatory;
    }

    public MandatoryFile getMandatoryFile() {
        return mandatoryFile;
    }

    public void setMandatoryFile(final MandatoryFile mandatoryFile) {
        this.mandatoryFile = mandatoryFile;
    }

    public void setVersion(final int version) {
        this.version2 = version;
    }

    public UpdateMode getSyncMode() {
        return syncMode;
    }

    public void setSyncMode(UpdateMode syncMode) {
        this.syncMode = syncMode;
    }

    public boolean isDownloadingPriority() {
        return downloadingPriority;
    }

    public void setDownloadingPriority(boolean downloadingPriority) {
        this.downloadingPriority = downloadingPriority;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public long getLocalModifiedDate() {
        return localModifiedDate;
    }

    public void setLocalModifiedDate(long localModifiedDate) {
        this.localModifiedDate = localModifiedDate;
    }

    public long getLocalModifiedSize() {
        return localModifiedSize;
    }

    public void setLocalModifiedSize(long localModifiedSize) {
        this.localModifiedSize = localModifiedSize;
    }

    public int getDownloadRetries() {
        return downloadRetries;
    }

    public void setDownloadRetries(final int downloadRetries) {
        this.downloadRetries = downloadRetries;
    }

    public boolean isSyncPending() {
        return syncPending;
    }

    public void setSyncPending(boolean syncPending) {
        this.syncPending = syncPending;
    }

    public boolean isUploadRunning() {
        return this.uploadRunning;
    }

    public void setUploadRunning(final boolean uploadRunning) {
        this.uploadRunning = uploadRunning;
    }

    // Other names callers use for the fields above. The drive id (also the item id of a Graph
    // file) is kept in the title, as toString shows; the uploading flag is the sync pending flag,
    // the local state the download state, the file type the mime type, and the display path the
    // full path below the repository root.

    public void setUploading(final boolean uploading) {
        // Writes syncPending only; uploadRunning is untouched and changes only through
        // setUploadRunning.
        setSyncPending(uploading);
    }

    public String getDisplayPath() {
        // Recomputed on each call, so it follows later changes to the mapping URI or the
        // repository filter.
        return getFullPath2();
    }

    public String getDriveId() {
        return getTitle();
    }

    public void setDriveId(final String driveId) {
        setTitle(driveId);
    }

    public String getItemId() {
        return getTitle();
    }

    /**
     * May be null, since size2 is boxed.
     */
    public Long getFileSize() {
        return getSize2();
    }

    public DownloadStatus getDownloadStatus() {
        return getDownloadState();
    }

    public DownloadStatus getLocalState() {
        return getDownloadState();
    }

    public void setLocalState(final DownloadStatus localState) {
        setDownloadState(localState);
    }

    /**
     * Retry count, progress and download date are further names for the download retries, download
     * progress and downloaded time fields.
     */
    public int getRetryCount() {
        return getDownloadRetries();
    }

    public void setRetryCount(final int retryCount) {
        setDownloadRetries(retryCount);
    }

    public int getProgress() {
        return getDownloadProgress();
    }

    public void setProgress(final int progress) {
        setDownloadProgress(progress);
    }

    public Date getDownloadDate() {
        return getDownloadedTime();
    }

    public boolean getShared() {
        return isShared();
    }

    public ContentType getFileType() {
        return getMimeType();
    }

    /**
     * Returns the same ContentType as getMimeType, not a text extension.
     */
    public ContentType getFileExtension() {
        return getMimeType();
    }

    public void setLocallyModified(final boolean locallyModified) {
        // Locally modified is the edited flag; the edited time and edited size below read
        // localModifiedDate and localModifiedSize.
        setEdited(locallyModified);
    }

    public long getEditedTime() {
        return getLocalModifiedDate();
    }

    public long getEditedSize() {
        return getLocalModifiedSize();
    }

    /**
     * The downloaded version is kept in version2; a null version leaves it at -1.
     */
    public void setDownloadedVersion(final Float version) {
        // intValue drops the fraction, so 2.9 is stored as 2 and 3.0 as 3.
        setVersion(version == null ? -1 : version.intValue());
    }

    /**
     * Whether this entry was created by a save-as: its local path is then the edit path of the
     * copy, which is moved to the target once saved.
     */
    public boolean isSaveAs() {
        return saveAs;
    }

    public void setSaveAs(final boolean saveAs) {
        this.saveAs = saveAs;
    }

    /**
     * Sets nothing itself: the field defaults above apply, and every inherited value, including
     * the mapping URI that getFullPath2 needs, must be set through setters.
     */
    public RepoFile() {
    }

}
