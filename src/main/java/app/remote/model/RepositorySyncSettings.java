/*
 * Mutable sync state: the repositories to sync, the last full and delta sync times, network
 * conditions, an interval, and in-progress and failure markers. Each field changes only through
 * its own setter. Nothing here ties syncInProgress to syncStartTime, or syncFailed to the error
 * strings.
 */
package app.remote.model;

import java.util.HashMap;
import java.util.List;

/**
 * Repository-specific sync settings
 */
public class RepositorySyncSettings {

    private List<Repository> repositoryList;
    /**
     * Zero until setLastFullSync is called; lastDeltaSync behaves the same way.
     */
    private  long lastFullSync;
    private long lastDeltaSync;
    private boolean wifiRequired;
    private boolean cellularAllowed;
    private boolean backgroundSync;
    /**
     * Defaults to 720 minutes, that is twelve hours, unless setSyncIntervalMinutes replaces it.
     */
    private long syncIntervalMinutes = 12*60;

    private boolean syncInProgress;

    private long syncStartTime;
    private boolean syncFailed;
    /**
     * errorMessage and lastError are separate fields with separate setters, so setting one leaves
     * the other unchanged.
     */
    private String errorMessage;

    private String lastError;

    /**
     * Null until setFileStatusMap is called. The getter returns the stored map itself, not a copy.
     */
    private HashMap<String, Boolean> fileStatusMap;

    public List<Repository> getRepositoryList() {
        return repositoryList;
    }
    public long getLastFullSync() {
        return lastFullSync;
    }

    public boolean isWifiRequired() {
        return wifiRequired;
    }

    public boolean isCellularAllowed() {
        return cellularAllowed;
    }

    public boolean isBackgroundSync() {
        return backgroundSync;
    }

    public long getSyncIntervalMinutes() {
        return syncIntervalMinutes;
    }

    public boolean isSyncInProgress() {
        return syncInProgress;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getLastDeltaSync() {
        return lastDeltaSync;
    }

    public String getLastError() {
        return lastError;
    }
    public boolean isSyncFailed() {
        return syncFailed;
    }

    public long getSyncStartTime() {
        return syncStartTime;
    }

    public HashMap<String, Boolean> getFileStatusMap() {
        return fileStatusMap;
    }

    public void setSyncStartTime(long syncStartTime) {
        this.syncStartTime = syncStartTime;
    }

    public void setSyncInProgress(boolean syncInProgress) {
        this.syncInProgress = syncInProgress;
    }

    public void setCellularAllowed(boolean cellularAllowed) {
        this.cellularAllowed = cellularAllowed;
    }

    public void setWifiRequired(boolean wifiRequired) {
        this.wifiRequired = wifiRequired;
    }

    public void setBackgroundSync(boolean backgroundSync) {
        this.backgroundSync = backgroundSync;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFileStatusMap(HashMap<String, Boolean> fileStatusMap) {
        this.fileStatusMap = fileStatusMap;
    }

    public void setLastDeltaSync(long lastDeltaSync) {
        this.lastDeltaSync = lastDeltaSync;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public void setSyncIntervalMinutes(long syncIntervalMinutes) {
        this.syncIntervalMinutes = syncIntervalMinutes;
    }

    public void setRepositoryList(List<Repository> repositoryList) {
        this.repositoryList = repositoryList;
    }

    public void setSyncFailed(boolean syncFailed) {
        this.syncFailed = syncFailed;
    }

    public void setLastFullSync(long lastFullSync) {
        this.lastFullSync = lastFullSync;
    }
}
