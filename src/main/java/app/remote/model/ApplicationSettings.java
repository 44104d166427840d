/*
 * Holds application-wide settings as plain mutable fields. Each field can be read through a direct
 * getter named after it, and also through a second getter named after a configuration element that
 * returns the same field. The two duration setters take seconds but store milliseconds, so every
 * getter for those values returns milliseconds. No setter validates its input.
 */
package app.remote.model;

import java.util.concurrent.TimeUnit;

/**
 * Application settings
 */
public class ApplicationSettings {

    private boolean rememberLogin;
    /**
     * Milliseconds. Only setSessionTimeout writes it, converting from seconds; getSessionTimeout
     * and getApplicationSessionTimeout both read it.
     */
    private long sessionTimeout;

    private boolean autoSync;
    private long syncInterval;
    /**
     * Starts true, so isWifiOnly and isCancelDownloadsOnInactivity report true until
     * setWifiOnly(false) is called.
     */
    private boolean wifiOnly = true;

    private boolean pinEnabled;
    private boolean kioskMode;

    private boolean biometricEnabled;
    private String licenseKey;
    private String serverUrl;
    private boolean debugMode;
    private boolean notificationsEnabled;
    private boolean analyticsEnabled;

    /**
     * Defaults to 720. Both getMaxOfflineHours and getSessionTimeoutSeconds return this value as
     * is.
     */
    private long maxOfflineHours = 720;

    // Given in seconds, stored in milliseconds
    public void setSessionTimeout(long sessionTimeout){
        // For example, 30 becomes 30000. TimeUnit.convert saturates at Long.MAX_VALUE or
        // Long.MIN_VALUE instead of wrapping when the product overflows.
        this.sessionTimeout = TimeUnit.MILLISECONDS.convert(sessionTimeout, TimeUnit.SECONDS);}

    // Given in seconds, stored in milliseconds
    public void setSyncInterval(long syncInterval){
        // Uses the same conversion as the session timeout: 900 seconds is stored as 900000.
        this.syncInterval = TimeUnit.MILLISECONDS.convert(syncInterval, TimeUnit.SECONDS);
    }
    public String getServerUrl() {
        return serverUrl;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public long getMaxOfflineHours() {
        return maxOfflineHours;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public long getSyncInterval() {
        return syncInterval;
    }

    public boolean isRememberLogin() {
        return rememberLogin;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public boolean isPinEnabled() {
        return pinEnabled;
    }

    public boolean isKioskMode() {
        return kioskMode;
    }

    public boolean isBiometricEnabled() {
        return biometricEnabled;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }


    public boolean isDebugMode() {
        return debugMode;
    }


    public void setRememberLogin(boolean rememberLogin) {
        this.rememberLogin = rememberLogin;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public void setPinEnabled(boolean pinEnabled) {
        this.pinEnabled = pinEnabled;
    }

    public void setKioskMode(boolean kioskMode) {
        this.kioskMode = kioskMode;
    }

    public void setBiometricEnabled(boolean biometricEnabled) {
        this.biometricEnabled = biometricEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }

    @Override
    public String toString() {
        // Only the two converted durations are printed, both in milliseconds; no flag, URL or
        // license key appears.
        return "ApplicationSettings{"+
                ", sessionTimeout=" + sessionTimeout +
                ", syncInterval=" + syncInterval +
                '}';
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setMaxOfflineHours(long maxOfflineHours) {
        this.maxOfflineHours = maxOfflineHours;
    }

    // ConfigXmlParser stores each configuration element in one of the fields above (for example
    // allowSavePassword in autoSync); PayloadConflictResolutionUtils reads them by the elements'
    // names.

    public long getApplicationSessionTimeout() {
        return sessionTimeout;
    }

    public long getApplicationSyncInterval() {
        return syncInterval;
    }

    public boolean isCancelDownloadsOnInactivity() {
        // Backed by wifiOnly, so this stays true unless setWifiOnly(false) has been called.
        return wifiOnly;
    }

    public boolean isSavePassword() {
        return autoSync;
    }

    public boolean isEnableCopyPaste() {
        return pinEnabled;
    }

    public boolean isEnableFileShare() {
        return notificationsEnabled;
    }

    public boolean isEnableFilePrint() {
        return biometricEnabled;
    }

    public boolean isAllowCreateNewFileFolder() {
        return rememberLogin;
    }

    public boolean isReportEnabled() {
        return debugMode;
    }

    /**
     * The reports data sync interval in minutes.
     */
    public long getSessionTimeoutSeconds() {
        // Returns maxOfflineHours with no unit conversion, which is 720 unless setMaxOfflineHours
        // was called.
        return maxOfflineHours;
    }

    public boolean isEnableLoginProxy() {
        return analyticsEnabled;
    }

    public String getLoginProxyUrl() {
        // Returns whatever setLicenseKey stored; no setter exists under this name.
        return licenseKey;
    }

    public boolean isExportEventLogsToFile() {
        return kioskMode;
    }

    /**
     * The file location of the exported event logs.
     */
    public String getDeviceName() {
        // Returns whatever setServerUrl stored, the same value getServerUrl gives.
        return serverUrl;
    }
}
