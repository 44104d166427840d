/*
 * Holds the container's configuration in memory: device information, the repository list, timeouts
 * and intervals, lock and log switches, the hub URL and feature flags. Most members are plain
 * accessors. The repository list is created lazily on its first read, feature flags are loaded
 * from the injected feature-toggle store on the first lookup, and repository updates from payloads
 * are passed to the injected repository manager. The LDAP helpers copy contact details onto
 * matching repositories in place.
 */
package net.quaritor.securecontentlibrary.models;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.remote.model.DeviceInformation;
import app.remote.model.LoginOption;
import app.remote.model.Payload;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.managers.RepositoryManager;
import net.quaritor.securecontentlibrary.repository.storage.FeatureToggleDao;

/**
 * {@link AppSettings} store entire configuration of container.
 */
public class AppSettings {

    /**
     * Null until it is set or first read through getRepositories, which then creates an empty
     * list.
     */
    private List<Repository> repositories;
    private long syncInterval;
    private long sessionTimeout;
    private DeviceInformation deviceInformation;
    private boolean cancelDownloadsOnInactivity;
    private boolean savePassword;
    /**
     * Filled by Guice field injection; pushRepositories depends on it.
     */
    @Inject
    private RepositoryManager userManager;
    /**
     * Injected the same way. If it is null and no flags were set through setFeatureFlags,
     * isFeatureEnabled reports every flag as off.
     */
    @Inject
    private FeatureToggleDao settingsStore;
    /**
     * Stays null until setFeatureFlags or the first successful load in isFeatureEnabled fills it.
     */
    private HashMap<String, Boolean> featureFlags;
    private boolean lockEnabled;
    private boolean logEnabled;
    private String hubUrl;
    /**
     * Defaults to 720 (12 × 60) until setCacheTimeout changes it; no unit is applied here.
     */
    private long cacheTimeout = 12L * 60L;

    public DeviceInformation getDeviceInformation() {
        return deviceInformation;
    }

    public String getHubUrl() {
        return hubUrl;
    }

    public long getCacheTimeout() {
        return cacheTimeout;
    }

    public List<Repository> getRepositories() {
        // Because the list is created lazily, callers always get a list, and the same instance on
        // each call until setRepositories replaces it.
        if (repositories == null) {
            repositories = new ArrayList<>();
        }
        return repositories;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public long getSyncInterval() {
        return syncInterval;
    }

    public boolean isLockEnabled() {
        return lockEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isFeatureEnabled(String key) {
        // Flags are loaded only while none are cached; if the store returns null, the load is
        // tried again on the next call.
        if (null == featureFlags && null != settingsStore) {
            featureFlags = settingsStore.getFeatureFlags();
        }
        // A missing map, an empty map and an absent key all read as false. For example, with flags
        // {x=true}, isFeatureEnabled("x") is true and isFeatureEnabled("y") is false.
        if (null == featureFlags || 0 == featureFlags.size() || null == featureFlags.get(key)) {
            return false;
        }
        return featureFlags.get(key);
    }

    public boolean isCancelDownloadsOnInactivity() {
        return cancelDownloadsOnInactivity;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public void applyLdapCredentials(final ContactDetails contactDetails) {
        // Walks the field directly and changes matching repositories in place; only repositories
        // with LDAP login that are neither NEXT_CLOUD nor SMB are touched.
        for (Repository repository : repositories) {
            if (repository.getLoginOption() == LoginOption.LDAP_AUTHENTICATION &&
                    repository.getType() != RepositoryType.NEXT_CLOUD &&
                    repository.getType() != RepositoryType.SMB) {

                repository.setUsername(contactDetails.getAddress());
                repository.setName(contactDetails.getPhone());
                repository.setDomain(contactDetails.getEmail());
            }
        }
    }

    public void applyLdapCredentialsTo(ContactDetails contactDetails, Repository repository) {
        for (Repository repo : repositories) {
            // Matches by repository id and, unlike applyLdapCredentials, does not exclude
            // NEXT_CLOUD or SMB. It writes the same values to both the stored entry and the
            // passed-in repository and stops at the first match, so without a match the passed-in
            // repository is left unchanged.
            if (repo.getLoginOption() == LoginOption.LDAP_AUTHENTICATION && repository.getRepositoryId().equals(repo.getRepositoryId())) {
                repo.setUsername(contactDetails.getAddress());
                repo.setName(contactDetails.getPhone());
                repo.setDomain(contactDetails.getEmail());

                repository.setUsername(contactDetails.getAddress());
                repository.setName(contactDetails.getPhone());
                repository.setDomain(contactDetails.getEmail());
                break;
            }
        }
    }

    public void pushRepositories(final List<Payload> values) {
        // Hands the payloads to the injected repository manager; this object's own list is not
        // changed here.
        userManager.updateRepositories(values);
    }

    public void replaceRepositories(final List<Repository> repositoryList) {
        // Clears and refills the existing list instead of replacing the reference, so a list
        // obtained earlier from getRepositories shows the new entries.
        repositories.clear();
        repositories.addAll(repositoryList);
    }

    public void setDeviceInformation(final DeviceInformation deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    public void setLockEnabled(boolean lock) {
        this.lockEnabled = lock;
    }

    public void setLogEnabled(boolean log) {
        this.logEnabled = log;
    }

    public void setFeatureFlags(HashMap<String, Boolean> featureFlags) {
        this.featureFlags = featureFlags;
    }

    public void setHubUrl(final String hubUrl) {
        this.hubUrl = hubUrl;
    }

    public void setCacheTimeout(final long cacheTimeout) {
        this.cacheTimeout = cacheTimeout;
    }

    public void setRepositories(final List<Repository> repositories) {
        // Stores the given reference as is, so later replaceRepositories calls change that same
        // list.
        this.repositories = repositories;
    }

    public void setSessionTimeout(final long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void setCancelDownloadsOnInactivity(final boolean cancelDownloadsOnInactivity) {
        this.cancelDownloadsOnInactivity = cancelDownloadsOnInactivity;
    }

    public void setSavePassword(final boolean savePassword) {
        this.savePassword = savePassword;
    }

    public void setSyncInterval(final long syncInterval) {
        this.syncInterval = syncInterval;
    }

    public String toString() {
        // Lists device information, the timeouts, the two download and password flags and the
        // repositories; lock, log, hub URL, cache timeout and feature flags are left out.
        String displayString = "AppSettings:{";

        displayString += "DeviceInformation:" + deviceInformation;
        displayString += "applicationSessionTimeout:" + sessionTimeout;
        displayString += "applicationSyncInterval:" + syncInterval;
        displayString += "shouldCancelDownloadsOnInactivityTimeout:" + cancelDownloadsOnInactivity;
        displayString += "shouldSavePassword:" + savePassword;
        displayString += "repositoryList:" + repositories;

        displayString += "}";

        return displayString;
    }

}
