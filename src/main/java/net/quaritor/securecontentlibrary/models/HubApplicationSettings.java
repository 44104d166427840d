/*
 * Holds the settings the hub delivers for this app: payloads with their repositories, the feature
 * list, device details, session and sync timings, and a set of on/off flags. Values are stored
 * exactly as given, with no validation in any setter. getAllEntries is the only method that
 * derives anything, by flattening the payloads' repository lists.
 */
package net.quaritor.securecontentlibrary.models;

import java.util.ArrayList;
import java.util.List;
import app.remote.model.DeviceInformation;
import app.remote.model.Payload;
import app.remote.model.Repository;

public class HubApplicationSettings {
    /**
     * Starts as an empty list, but setFeatureList can replace it with null.
     */
    private List<String> featureList = new ArrayList<>();
    private DeviceInformation deviceInformation;
    /**
     * Null until setPayloads is called; getAllEntries handles that case.
     */
    private List<Payload> payloads;
    private String deviceName;
    private boolean updateAvailable;
    /**
     * Separate from lockEnabled; the two flags are set independently of each other.
     */
    private boolean appLocked;
    private String hubUrl;
    /**
     * Zero until setSessionStartTime is called; its unit is whatever the caller stores.
     */
    private long sessionStartTime;
    /**
     * Set to 720 seconds, that is 12 minutes, by the constructor; it is separate from
     * applicationSessionTimeout, and setting one leaves the other unchanged.
     */
    private long sessionTimeoutSeconds;
    /**
     * Zero until set; nothing here ties these two timings to the session start or the sync flags.
     */
    private long applicationSessionTimeout;
    private long applicationSyncInterval;
    /**
     * Every boolean flag starts false, since only the session timeout gets a default.
     */
    private boolean alwaysOn;
    private boolean sessionActive;
    private boolean syncEnabled;
    private boolean forceSync;
    private boolean offlineAllowed;
    private boolean sendLogs;
    private boolean lockEnabled;
    private boolean reportEnabled;


    public HubApplicationSettings() {
        sessionTimeoutSeconds = 720;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public void setDeviceInformation(DeviceInformation deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    public void setForceSync(boolean forceSync) {
        this.forceSync = forceSync;
    }

    public void setOfflineAllowed(boolean offlineAllowed) {
        this.offlineAllowed = offlineAllowed;
    }

    public void setSendLogs(boolean sendLogs) {
        this.sendLogs = sendLogs;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public void setAppLocked(boolean appLocked) {
        this.appLocked = appLocked;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFeatureList(List<String> featureList) {
        this.featureList = featureList;
    }

    public void setPayloads(List<Payload> payloads) {
        this.payloads = payloads;
    }

    public void setHubUrl(String hubUrl) {
        this.hubUrl = hubUrl;
    }

    public void setSessionTimeoutSeconds(long sessionTimeoutSeconds) {
        this.sessionTimeoutSeconds = sessionTimeoutSeconds;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public long getApplicationSessionTimeout() {
        return applicationSessionTimeout;
    }

    public long getApplicationSyncInterval() {
        return applicationSyncInterval;
    }

    /**
     * Builds a new list on each call by appending every payload's repositories in payload order,
     * so duplicates across payloads are kept. A null payload list or a null repository list adds
     * nothing; for example, payloads holding 2 repositories, then null, then 1 give a list of 3.
     * Adding to or removing from the result leaves the payloads' lists unchanged.
     */
    public List<Repository> getAllEntries() {
        List<Repository> repositories = new ArrayList<>();
        if (payloads != null) {
            for (Payload payload : payloads) {
                List<Repository> repoList = payload.getRepositoryList();
                if (repoList != null) {
                    for (Repository repository : repoList) {
                        repositories.add(repository);
                    }
                }
            }
        }
        return repositories;
    }

    public DeviceInformation getDeviceInformation() {
        return deviceInformation;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<String> getFeatureList() {
        // Returns the stored list itself, so a caller's edits change these settings.
        return featureList;
    }

    public List<Payload> getPayloads() {
        return payloads;
    }

    public String getHubUrl() {
        return hubUrl;
    }

    public long getSessionTimeoutSeconds() {
        return sessionTimeoutSeconds;
    }

    public boolean isAlwaysOn() {
        return alwaysOn;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public boolean isForceSync() {
        return forceSync;
    }

    public boolean isOfflineAllowed() {
        return offlineAllowed;
    }

    public boolean isSendLogs() {
        return sendLogs;
    }

    public boolean isLockEnabled() {
        return lockEnabled;
    }

    public boolean isAppLocked() {
        return appLocked;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    @Override
    public String toString() {
        // Prints only the payloads, the two application timings, the device information and the
        // features; the session, URL, name and flag fields are left out.
        return "HubApplicationSettings{" + "payloadList=" + payloads
                + ", applicationSessionTimeout=" + applicationSessionTimeout
                + ", applicationSyncInterval=" + applicationSyncInterval
                + ", deviceInformation=" + deviceInformation
                + ", featureList=" + featureList
                + '}';
    }

    public void setAlwaysOn(boolean alwaysOn) {
        this.alwaysOn = alwaysOn;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public void setApplicationSessionTimeout(long applicationSessionTimeout) {
        this.applicationSessionTimeout = applicationSessionTimeout;
    }

    public void setApplicationSyncInterval(long applicationSyncInterval) {
        this.applicationSyncInterval = applicationSyncInterval;
    }
}
