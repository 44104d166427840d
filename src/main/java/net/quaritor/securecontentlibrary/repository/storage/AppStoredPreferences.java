/*
 * Persists the app's settings flags, sign-in credentials, hash keys and user ids in the default
 * SharedPreferences, and keeps raw encryption key bytes as files under the app's files directory.
 * Most public members are thin getters and setters over a fixed preference key, and each getter
 * supplies its own default when the key is absent. Credentials, saved-password flags and key files
 * follow one naming rule: NEXT_CLOUD and SMB repositories get entries prefixed with the repository
 * name, while every other type shares one unprefixed slot. The bulk reset paths (clearSession,
 * resetRepositories) walk the repository list from the injected AppSettings to find which prefixed
 * entries and key files to delete. They therefore depend on that list still naming the
 * repositories whose data was stored.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ConfigurationState;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.RepositoryType;

/**
 * Stores the app settings and credentials in shared preferences and the encryption keys in files.
 */
public class AppStoredPreferences {

    /**
     * Suffix of a repository key file. NEXT_CLOUD and SMB repositories prefix it with their name,
     * so a repository named docs uses docskey.txt; all other types share key.txt.
     */
    private static final String keyFileName = "key.txt";

    /**
     * Single file holding the app-login key, separate from every repository key file.
     */
    private static final String appLoginKeyFileName = "app_login_key.txt";

    /**
     * Default preference file of the context. Every key here is read and written through it, apart
     * from the separate pref file emptied by clearSharedPreferences.
     */
    private final SharedPreferences preferences;

    private final Context context;

    /**
     * Writes key bytes to disk for setAppLoginEncryptionKey and setRepositoryEncryptionKey.
     */
    private final FileCopier fileCopier;

    /**
     * Suffix appended to a repository name for the stored user id. setRepositoryHashKey writes it,
     * getUserId reads it and removeRepositoryPreferences deletes it.
     */
    private static final String userIdKey = "user_id";

    /**
     * Injected as a field, so it is set only after the constructor returns and must not be used
     * inside the constructor. It supplies the repository list walked by the reset and key-file
     * deletion helpers.
     */
    @Inject
    private AppSettings repositories;

    @Inject
    public AppStoredPreferences(Context context, FileCopier fileCopier) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        this.fileCopier = fileCopier;
    }

    /**
     * Stores the three fields under keys chosen by repository type. An SMB repository named docs
     * gets docsdomain, docsusername and docspassword, while other types overwrite the shared
     * domain, username and password keys. Null fields become empty strings, which matches the
     * empty defaults getCredentials reads back. apply() writes asynchronously, so the call returns
     * before the data reaches disk.
     */
    private void writeCredentials(ContactDetails contactDetails, Repository repo) {

        String domain = contactDetails.getDomain() == null ? "" : contactDetails.getDomain();
        String display = contactDetails.getUsername() == null ? "" : contactDetails.getUsername();
        String password = contactDetails.getPassword() == null ? "" : contactDetails.getPassword();

        SharedPreferences.Editor editor = preferences.edit();
        if (repo.getType() == RepositoryType.NEXT_CLOUD || repo.getType() == RepositoryType.SMB) {
            editor.putString(repo.getName() + "domain", domain);
            editor.putString(repo.getName() + "username", display);
            editor.putString(repo.getName() + "password", password);
        } else {
            editor.putString("domain", domain);
            editor.putString("username", display);
            editor.putString("password", password);
        }
        editor.apply();
    }

    /**
     * Removes credentials for every repository in AppSettings, then the app-login credentials, and
     * sets their saved flag to false. Finally it deletes each repository's key file, using the
     * same type-based naming rule.
     */
    private void resetRepositoryState() {
        List<Repository> repoInfo = repositories.getRepositories();
        removeCredentialsForAll(repoInfo);
        clearAppLoginCredentials();
        setAppLoginPasswordSaved(false);

        deleteKeyFiles(repositories.getRepositories());
    }

    private void deleteAllKeyFiles() {

        deleteKeyFiles(repositories.getRepositories());
    }

    /**
     * Each field is committed in its own edit, so the three writes reach disk one after another
     * and each call blocks until its write finishes.
     */
    private void saveAppLoginCredentials(ContactDetails contactDetails) {
        String domain = contactDetails.getDomain() == null ? "" : contactDetails.getDomain();
        String display = contactDetails.getUsername() == null ? "" : contactDetails.getUsername();
        String password = contactDetails.getPassword() == null ? "" : contactDetails.getPassword();

        preferences.edit().putString("app_login_domain", domain).commit();
        preferences.edit().putString("app_login_username", display).commit();
        preferences.edit().putString("app_login_password", password).commit();
    }

    /**
     * Batches the three removals into one editor so they are applied together. Callers handle the
     * app-login saved flag separately through setAppLoginPasswordSaved.
     */
    private void clearAppLoginCredentials() {
        SharedPreferences.Editor appLoginEditor = preferences.edit();
        appLoginEditor.remove("app_login_domain");
        appLoginEditor.remove("app_login_username");
        appLoginEditor.remove("app_login_password");
        appLoginEditor.apply();
    }


    /**
     * Sets the saved-password flag to false for each repository in AppSettings. It goes through
     * setPasswordSaved, which picks the prefixed or the shared flag key.
     */
    private void resetPasswordSavedFlags() {
        List<Repository> repoList = repositories.getRepositories();
        for (Repository currentRepository : repoList) {
            setPasswordSaved(false, currentRepository);
        }
    }

    /**
     * Uses the same key rule as writeCredentials. When several repositories are of non-prefixed
     * types, they all queue removal of the same shared keys, and removing a key twice has no
     * further effect. All removals are applied in one batch.
     */
    private void removeCredentialsForAll(List<Repository> repoInfoList) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Repository repo : repoInfoList) {
            if (repo.getType() == RepositoryType.NEXT_CLOUD || repo.getType() == RepositoryType.SMB) {
                editor.remove(repo.getName() + "domain");
                editor.remove(repo.getName() + "username");
                editor.remove(repo.getName() + "password");
            } else {
                editor.remove("domain");
                editor.remove("username");
                editor.remove("password");
            }
        }
        editor.apply();
    }

    /**
     * Single-repository version of removeCredentialsForAll. For a non-prefixed type it clears the
     * shared slot, which every other non-prefixed repository also reads.
     */
    private void removeCredentials(Repository currentRepository) {
        SharedPreferences.Editor editor = preferences.edit();
        if (currentRepository.getType() == RepositoryType.NEXT_CLOUD || currentRepository.getType() == RepositoryType.SMB) {
            editor.remove(currentRepository.getName() + "domain");
            editor.remove(currentRepository.getName() + "username");
            editor.remove(currentRepository.getName() + "password");
        } else {
            editor.remove("domain");
            editor.remove("username");
            editor.remove("password");
        }
        editor.apply();
    }

    /**
     * Builds each repository's key file path with the same rule as setRepositoryEncryptionKey,
     * then deletes the file only if it exists.
     */
    private void deleteKeyFiles(List<Repository> currentRepositories) {
        for (Repository currentRepository : currentRepositories) {
            File encryptionKeyFile = null;
            if (currentRepository.getType() == RepositoryType.NEXT_CLOUD || currentRepository.getType() == RepositoryType.SMB) {
                encryptionKeyFile = new File(ContentUtils.getFilesDirectoryPath(context) + File.separator + currentRepository.getName() + keyFileName);
            } else {
                encryptionKeyFile = new File(ContentUtils.getFilesDirectoryPath(context) + File.separator + keyFileName);
            }
            if (encryptionKeyFile.exists()) {
                encryptionKeyFile.delete();
            }
        }
    }

    /**
     * Null when no location has been stored.
     */
    public String getFileLocation() {
        return preferences.getString("fileLocation", null);
    }

    public void setShouldCancelDownloadsOnInactivityTimeout(boolean flag) {
        preferences.edit().putBoolean("shouldCancelDownloadsOnInactivityTimeout", flag).commit();
    }

    /**
     * Milliseconds as stored by setFilePushDuration; -1 when no duration has been set.
     */
    public long getMandatoryFilePushDuration() {
        return preferences.getLong("mandatoryFilePushDuration", -1);
    }

    public void setEnableExportEventLogsToFile(boolean value) {
        preferences.edit().putBoolean("enableExportEventLogsToFile", value).commit();
    }

    public String getLoginProxyURL() {
        return preferences.getString("loginProxyURL", null);
    }

    public void setEnableLogin(boolean flag) {
        preferences.edit().putBoolean("enableLogin", flag).commit();
    }

    /**
     * Defaults to 720 minutes, i.e. 12 hours, when unset.
     */
    public long getReportsDataSyncIntervalInMinutes() {
        return preferences.getLong("reportsDataSyncIntervalInMinutes", 720);
    }

    public void setShouldSavePassword(boolean shouldSavePassword) {
        preferences.edit().putBoolean("shouldSavePassword", shouldSavePassword).commit();
    }

    /**
     * Defaults to 60000 ms (one minute). clearSessionKeys removes the key, so this default returns
     * after it runs.
     */
    public long getSessionTimeoutInterval() {
        return preferences.getLong("sessionTimeoutInterval", 60000);
    }

    public void setSyncInterval(long interval) {
        preferences.edit().putLong("syncInterval", interval).commit();
    }

    /**
     * Defaults to true, so downloads are cancelled unless this is turned off. clearSessionKeys
     * restores the default by removing the key.
     */
    public boolean isShouldCancelDownloadsOnInactivityTimeout() {
        return preferences.getBoolean("shouldCancelDownloadsOnInactivityTimeout", true);
    }

    public void setAnyUnknownRepoAvailable(boolean isAnyUnknownRepoAvailable) {
        preferences.edit().putBoolean("anyUnknownRepoAvailable", isAnyUnknownRepoAvailable).commit();
    }

    /**
     * Uses the same 60000 ms default as the session timeout until setSyncInterval stores a value.
     */
    public long getSyncInterval() {
        return preferences.getLong("syncInterval", 60000);
    }

    public void saveCredentials(ContactDetails contactDetails, Repository repo) {
        writeCredentials(contactDetails, repo);
    }

    /**
     * Reads back what writeCredentials stored under the same type-dependent keys. Missing entries
     * yield empty strings, never null, so an unsaved field looks the same as an empty one.
     */
    public ContactDetails getCredentials(Repository repo) {
        if (repo.getType() == RepositoryType.NEXT_CLOUD || repo.getType() == RepositoryType.SMB) {

            ContactDetails contactDetails = new ContactDetails();
            contactDetails.setDomain(preferences.getString(repo
                    .getName() + "domain", ""));
            contactDetails.setUsername(preferences.getString(repo
                    .getName() + "username", ""));
            contactDetails.setPassword(preferences.getString(repo
                    .getName() + "password", ""));
            return contactDetails;
        }

        ContactDetails contactDetails = new ContactDetails();
        contactDetails.setDomain(preferences.getString("domain", ""));
        contactDetails.setUsername(preferences.getString("username", ""));
        contactDetails.setPassword(preferences.getString("password", ""));
        return contactDetails;
    }

    /**
     * Looks up the repository name plus user_id, as written by setRepositoryHashKey. It returns
     * the literal string success when nothing is stored.
     */
    public String getUserId(Repository repository) {
        return preferences.getString(repository.getName() + userIdKey, "success");
    }

    /**
     * Generic string read; an absent key yields an empty string rather than null.
     */
    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Clears this repository's credentials and key file, and also clears the app-login credentials
     * and resets their saved flag. The single repository is wrapped in a list so that
     * deleteKeyFiles and its naming rule can be reused.
     */
    public void removeRepository(Repository currentRepository) {

        removeCredentials(currentRepository);
        clearAppLoginCredentials();
        setAppLoginPasswordSaved(false);

        List<Repository> repo = new ArrayList<Repository>();
        repo.add(currentRepository);
        deleteKeyFiles(repo);
    }

    public boolean isAllRepositoryConfigurationsUpdated() {
        return preferences.getBoolean("allRepositoryConfigurationsUpdated", false);
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean isAnyUnknownRepoAvailable() {
        return preferences.getBoolean("anyUnknownRepoAvailable", false);
    }

    /**
     * This key and EnableCopy, EnableFilePrint and EnableFileShare begin with a capital letter.
     * Any caller going through getBoolean or setBooleanValue must match that casing exactly.
     */
    public boolean isAllowCreateNewFileFolder() {
        return preferences.getBoolean("AllowCreateNewFileFolder", false);
    }

    public boolean isAppLoginPasswordSaved() {
        return preferences.getBoolean("isAppLoginPasswordSaved", false);
    }

    public boolean isEnableCopy() {
        return preferences.getBoolean("EnableCopy", false);
    }

    public boolean isApplicationBlocked() {
        return preferences.getBoolean("isApplicationBlocked", false);
    }

    public boolean isEnableExportEventLogsToFile() {
        return preferences.getBoolean("enableExportEventLogsToFile", false);
    }

    /**
     * Defaults to true. clearDownloadSettings removes the key, so this default applies again.
     */
    public boolean isDownloadOverCellularAllowedByUser() {
        return preferences.getBoolean("isDownloadOverCellularAllowedByUser", true);
    }

    public boolean isEnableFilePrint() {
        return preferences.getBoolean("EnableFilePrint", false);
    }

    public boolean isDownloadOverRoamingAllowedByUser() {
        return preferences.getBoolean("isDownloadOverRoamingAllowedByUser", true);
    }

    public boolean isEnableFileShare() {
        return preferences.getBoolean("EnableFileShare", false);
    }

    public boolean isEnableReportsDataSync() {
        return preferences.getBoolean("enableReportsDataSync", false);
    }

    public boolean isEnableLogin() {
        return preferences.getBoolean("enableLogin", false);
    }

    /**
     * Reads the key spelled mandatoryFilePushenabled, which is the same spelling
     * setFilePushEnabled writes.
     */
    public boolean isMandatoryFilePushEnabled() {
        return preferences.getBoolean("mandatoryFilePushenabled", false);
    }

    public boolean isShouldSavePassword() {
        return preferences.getBoolean("shouldSavePassword", false);
    }

    public boolean isLanguageChanged() {
        return preferences.getBoolean("isLanguageChanged", false);
    }

    /**
     * Stored under the lowercase key logoutcompleted. setLogoutCompleted sets it, and
     * clearLogoutCompleted or clearSessionKeys reset it.
     */
    public boolean isLogoutCompleted() {
        return preferences.getBoolean("logoutcompleted", false);
    }

    /**
     * Follows the same prefixed-or-shared rule as credentials: an SMB repository named docs reads
     * docsisPasswordSaved, and other types read the shared isPasswordSaved.
     */
    public boolean isPasswordSaved(Repository repository) {
        if (repository.getType() == RepositoryType.NEXT_CLOUD || repository.getType() == RepositoryType.SMB) {
            return preferences.getBoolean(repository.getName() + "isPasswordSaved", false);
        } else
            return preferences.getBoolean("isPasswordSaved", false);
    }

    public boolean isProfileChanged() {
        return preferences.getBoolean("isProfileChanged", false);
    }

    public void clearLogoutCompleted() {
        preferences.edit().putBoolean("logoutcompleted", false).commit();
    }

    public void setAllRepositoryConfigurationsUpdated(boolean isUpdated) {
        preferences.edit().putBoolean("allRepositoryConfigurationsUpdated", isUpdated).commit();
    }

    public void setAllowCreateNewFileFolder(boolean state) {
        preferences.edit().putBoolean("AllowCreateNewFileFolder", state).commit();

    }

    public void setAppCredentialHashKey(String value) {
        preferences.edit().putString("appCredentialHashKey", value).commit();
    }

    /**
     * Overwrites the single app-login key file. A null or empty array deletes the file instead, so
     * getAppLoginEncryptionKey then returns null. If the write fails, the partial file is deleted
     * so a later read finds no key rather than a truncated one.
     */
    public void setAppLoginEncryptionKey(byte[] encryptionKey) {

        File encryptionKeyFile = new File(ContentUtils.getFilesDirectoryPath(context) + File.separator + appLoginKeyFileName);

        if (encryptionKey == null || encryptionKey.length == 0) {
            if (encryptionKeyFile.exists()) {
                encryptionKeyFile.delete();
            }
            return;
        }

        // The byte array is wrapped as a buffered stream because FileCopier.writeToFile takes an
        // input stream.
        InputStream byteArrayInputStream = new ByteArrayInputStream(encryptionKey);
        BufferedInputStream encryptionKeyInStream = new BufferedInputStream(byteArrayInputStream);

        try {
            fileCopier.writeToFile(encryptionKeyFile, encryptionKeyInStream);
        } catch (IOException e) {
            Logger.error("[AppStoredPreferences][setEncryptionKey] exception observed", e);
            encryptionKeyFile.delete();
        } catch (InterruptedException e) {
            Logger.error("[AppStoredPreferences][setEncryptionKey] exception observed", e);
            encryptionKeyFile.delete();
            // Restores the interrupt status that catching InterruptedException cleared, so code
            // further up the stack can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Removes every key in the default preference file only. Key files and the separate pref file
     * are left in place.
     */
    public void clearPreferences() {
        preferences.edit().clear().commit();
    }

    public void setAppLoginCredentials(ContactDetails contactDetails) {
        saveAppLoginCredentials(contactDetails);
    }

    /**
     * Full wipe. The blocked flag is read before clearing and written back afterwards, so a
     * blocked app stays blocked. Key files are then deleted using the repository list from
     * AppSettings, and finally the separate pref file is emptied.
     */
    public void clearSession() {
        boolean applicationBlocked = isApplicationBlocked();
        clearPreferences();
        if (applicationBlocked) {
            setApplicationBlocked(true);
        }
        deleteAllKeyFiles();
        clearSharedPreferences(context);
    }

    /**
     * Stores the enum's int value; getApplicationState maps it back with
     * ConfigurationState.fromInt.
     */
    public void setApplicationState(ConfigurationState state) {
        preferences.edit().putInt("applicationState", state.value()).commit();
    }

    /**
     * Removes session-scoped keys, one commit at a time. Readers then fall back to their defaults:
     * for example, getSessionTimeoutInterval returns 60000 and
     * isShouldCancelDownloadsOnInactivityTimeout returns true. File location, the copy, print and
     * share permissions, and the blocked flag are kept.
     */
    public void clearSessionKeys() {
        preferences.edit().remove("allRepositoryConfigurationsUpdated").commit();
        preferences.edit().remove("sessionTimeoutInterval").commit();
        preferences.edit().remove("syncInterval").commit();
        preferences.edit().remove("isUserLoggedIn").commit();
        preferences.edit().remove("applicationState").commit();
        preferences.edit().remove("credentialHashKey").commit();
        preferences.edit().remove("appCredentialHashKey").commit();
        preferences.edit().remove("shouldCancelDownloadsOnInactivityTimeout").commit();
        preferences.edit().remove("shouldSavePassword").commit();

        preferences.edit().remove("logoutcompleted").commit();
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Same behaviour as getBooleanValue; both pass straight through to the default preferences.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Clears a different preference file named pref, opened in private mode (0), not the default
     * file used elsewhere here. apply() makes the clear asynchronous.
     */
    public void clearSharedPreferences(Context context) {
        SharedPreferences settings = context.getSharedPreferences("pref", 0);
        settings.edit().clear().apply();
    }

    public void setCredentialHashKey(String value) {
        preferences.edit().putString("credentialHashKey", value).commit();
    }

    /**
     * Stores the hash under the name plus appCredentialHashKey and the repository's username under
     * the name plus user_id. getRepositoryHashKey and getUserId read these, and
     * removeRepositoryPreferences deletes them. Both writes are applied in one batch.
     */
    public void setRepositoryHashKey(Repository repository, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(repository.getName()
                + "appCredentialHashKey", value);
        editor.putString(repository.getName() + userIdKey, repository.getUsername());
        editor.apply();
    }

    public void clearProfileChanged() {
        preferences.edit().remove("isProfileChanged").commit();
    }

    public void setApplicationBlocked(boolean isApplicationBlocked) {
        preferences.edit().putBoolean("isApplicationBlocked", isApplicationBlocked).commit();
    }

    /**
     * Clears the saved-password flags first, then key files, then credentials and app-login data.
     * resetRepositoryState deletes the key files once more as part of its own steps.
     */
    public void resetRepositories() {
        resetPasswordSavedFlags();
        deleteAllKeyFiles();
        resetRepositoryState();
    }

    public void setEnableCopy(boolean state) {
        preferences.edit().putBoolean("EnableCopy", state).commit();
    }

    public void setEnableFilePrint(boolean state) {
        preferences.edit().putBoolean("EnableFilePrint", state).commit();
    }

    public void setEnableFileShare(boolean state) {
        preferences.edit().putBoolean("EnableFileShare", state).commit();
    }

    /**
     * Removing both keys makes the cellular and roaming download checks fall back to their default
     * of true.
     */
    public void clearDownloadSettings() {
        preferences.edit().remove("isDownloadOverCellularAllowedByUser").commit();
        preferences.edit().remove("isDownloadOverRoamingAllowedByUser").commit();

    }

    public void setEnableReportsDataSync(boolean flag) {
        preferences.edit().putBoolean("enableReportsDataSync", flag).commit();
    }

    public void clearAppCredentialHashKey() {
        preferences.edit().remove("appCredentialHashKey").commit();
    }

    /**
     * The key file name follows the type rule: docskey.txt for an SMB or NEXT_CLOUD repository
     * named docs, and key.txt shared by all other types. Null or empty bytes delete the file. A
     * failed write deletes the partial file, and an interruption also re-sets the thread's
     * interrupt flag.
     */
    public void setRepositoryEncryptionKey(byte[] encryptionKey, Repository repository) {
        File encryptionKeyFile = null;
        if (repository.getType() == RepositoryType.NEXT_CLOUD || repository.getType() == RepositoryType.SMB) {
            encryptionKeyFile = new File(ContentUtils.getFilesDirectoryPath(context) + File.separator + repository.getName() + keyFileName);
        } else {
            encryptionKeyFile = new File(ContentUtils.getFilesDirectoryPath(context) + File.separator + keyFileName);
        }

        if (encryptionKey == null || encryptionKey.length == 0) {
            if (encryptionKeyFile.exists()) {
                encryptionKeyFile.delete();
            }
            return;
        }

        InputStream byteArrayInputStream = new ByteArrayInputStream(encryptionKey);
        BufferedInputStream encryptionKeyInStream = new BufferedInputStream(
                byteArrayInputStream);

        try {
            fileCopier.writeToFile(encryptionKeyFile, encryptionKeyInStream);
        } catch (IOException e) {
            Logger.error("[AppStoredPreferences][setEncryptionKey] exception observed", e);
            encryptionKeyFile.delete();
        } catch (InterruptedException e) {
            Logger.error("[AppStoredPreferences][setEncryptionKey] exception observed", e);
            encryptionKeyFile.delete();
            Thread.currentThread().interrupt();
        }
    }

    public void clearCredentialHashKey() {
        preferences.edit().remove("credentialHashKey").commit();
    }

    public void setFileLocation(String value) {
        preferences.edit().putString("fileLocation", value).commit();
    }

    /**
     * Removes three keys for the name: the bare name itself, its hash key and its user id.
     * Credentials, saved-password flags and key files are not touched.
     */
    public void removeRepositoryPreferences(String repoName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(repoName);
        editor.remove(repoName + "appCredentialHashKey");
        editor.remove(repoName + userIdKey);
        editor.apply();
    }

    public void setFilePushEnabled(boolean value) {
        // Uses apply(), so unlike most setters here the write happens asynchronously and the log
        // line may run before it reaches disk.
        preferences.edit().putBoolean("mandatoryFilePushenabled", value).apply();
        Logger.info("[AppStoredPref][setFilePushEnabled] " + value);
    }

    public void clearHashKey() {
        preferences.edit().remove("hashKey").apply();
    }

    /**
     * Converts minutes to milliseconds before storing, in long arithmetic because duration is
     * long. For example, 5 becomes 1000 * 60 * 5 = 300000, which getMandatoryFilePushDuration
     * returns.
     */
    public void setFilePushDuration(long duration) {
        long millis = 1000 * 60 * duration;
        preferences.edit().putLong("mandatoryFilePushDuration", millis).apply();
        Logger.info("[AppStoredPref][setFilePushMillis] " + millis);
    }

    public void setAppLoginPasswordSaved(boolean value) {
        preferences.edit().putBoolean("isAppLoginPasswordSaved", value).commit();
    }

    public String getAppCredentialHashKey() {
        return preferences.getString("appCredentialHashKey", "");
    }

    public void setDownloadOverCellularAllowedByUser(boolean value) {
        preferences.edit().putBoolean("isDownloadOverCellularAllowedByUser", value).commit();
    }

    /**
     * Returns null when the file is absent or reading throws; otherwise it returns a buffer sized
     * to the file's length, filled by one read call. The stream is closed inside the try and again
     * in finally, and closing an already closed FileInputStream has no effect.
     */
    public byte[] getAppLoginEncryptionKey() {

        File encryptionKeyFile = new File(ContentUtils.getFilesDirectoryPath(context) + File.separator + appLoginKeyFileName);

        FileInputStream encryptionFileInStream = null;
        if (!encryptionKeyFile.exists())
            return null;

        byte[] bytes = new byte[(int) encryptionKeyFile.length()];

        try {
            encryptionFileInStream = new FileInputStream(encryptionKeyFile);

            encryptionFileInStream.read(bytes);
            encryptionFileInStream.close();
        } catch (Exception e) {
            Logger.error("[AppStoredPreferences][getEncryptionKey] exception observed", e);
            return null;
        } finally {

            try {
                if (encryptionFileInStream != null) {
                    encryptionFileInStream.close();
                }

            } catch (IOException e) {
                Logger.error("[AppStoredPreferences][getEncryptionKey] exception observed while closing", e);
            }
        }

        return bytes;
    }

    public void setDownloadOverRoamingAllowedByUser(boolean state) {
        preferences.edit().putBoolean("isDownloadOverRoamingAllowedByUser", state).commit();
    }

    /**
     * Missing fields come back as empty strings, matching saveAppLoginCredentials, which stores
     * null fields as empty strings.
     */
    public ContactDetails getAppLoginCredentials() {
        ContactDetails contactDetails = new ContactDetails();
        contactDetails.setDomain(preferences.getString("app_login_domain", ""));
        contactDetails.setUsername(preferences.getString("app_login_username", ""));
        contactDetails.setPassword(preferences.getString("app_login_password", ""));
        return contactDetails;
    }

    /**
     * Writes the prefixed flag for NEXT_CLOUD and SMB, otherwise the shared isPasswordSaved key.
     * isPasswordSaved reads it back, and the write is applied asynchronously.
     */
    public void setPasswordSaved(boolean isPasswordSaved, Repository currentRepository) {
        SharedPreferences.Editor editor = preferences.edit();
        if (currentRepository.getType() == RepositoryType.NEXT_CLOUD || currentRepository.getType() == RepositoryType.SMB) {
            editor.putBoolean(currentRepository.getName()
                    + "isPasswordSaved", isPasswordSaved);
        } else {
            editor.putBoolean("isPasswordSaved", isPasswordSaved);
        }
        editor.apply();
    }

    public ConfigurationState getApplicationState() {
        // An unset state is read as 0 and passed to ConfigurationState.fromInt.
        return ConfigurationState.fromInt(preferences.getInt("applicationState", 0));
    }

    public void setProfileChanged(boolean flag) {
        preferences.edit().putBoolean("isProfileChanged", flag).commit();
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setLanguageChanged(boolean flag) {
        preferences.edit().putBoolean("isLanguageChanged", flag).commit();
    }

    public String getCredentialHashKey() {
        return preferences.getString("credentialHashKey", "");
    }

    public void setLogoutCompleted() {
        preferences.edit().putBoolean("logoutcompleted", true).commit();
    }

    /**
     * Keyed by the name alone, matching the name prefix used by setRepositoryHashKey. Returns an
     * empty string when no hash is stored.
     */
    public String getRepositoryHashKey(String repositoryName) {
        return preferences.getString(repositoryName + "appCredentialHashKey", "");
    }

    public void setLoginProxyURL(String url) {
        preferences.edit().putString("loginProxyURL", url).commit();
    }

    public String getHashKey() {
        return preferences.getString("hashKey", "");
    }

    public void setReportsDataSyncIntervalInMinutes(long interval) {
        preferences.edit().putLong("reportsDataSyncIntervalInMinutes", interval).commit();
    }

    /**
     * Mirrors getAppLoginEncryptionKey but resolves the file with the repository naming rule
     * shared by setRepositoryEncryptionKey and deleteKeyFiles. Returns null when no key was saved
     * or the read throws.
     */
    public byte[] getRepositoryEncryptionKey(Repository repository) {

        File encryptionKeyFile = null;
        if (repository.getType() == RepositoryType.NEXT_CLOUD || repository.getType() == RepositoryType.SMB) {
            encryptionKeyFile = new File(ContentUtils.getFilesDirectoryPath(context) + File.separator + repository.getName() + keyFileName);
        } else {
            encryptionKeyFile = new File(ContentUtils.getFilesDirectoryPath(context) + File.separator + keyFileName);
        }

        FileInputStream encryptionFileInStream = null;
        if (!encryptionKeyFile.exists())
            return null;

        // The buffer length is the file size cast to int, so the whole key written by
        // setRepositoryEncryptionKey fits in one array.
        byte[] bytes = new byte[(int) encryptionKeyFile.length()];

        try {
            encryptionFileInStream = new FileInputStream(encryptionKeyFile);

            encryptionFileInStream.read(bytes);
            encryptionFileInStream.close();
        } catch (Exception e) {
            Logger.error("[AppStoredPreferences][getEncryptionKey] exception observed", e);
            return null;
        } finally {

            try {
                if (encryptionFileInStream != null) {
                    encryptionFileInStream.close();
                }

            } catch (IOException e) {
                Logger.error("[AppStoredPreferences][getEncryptionKey] exception observed while closing", e);
            }
        }

        return bytes;
    }

    /**
     * Milliseconds, read back by getSessionTimeoutInterval with a default of 60000.
     */
    public void setSessionTimeoutInterval(long interval) {
        preferences.edit().putLong("sessionTimeoutInterval", interval).commit();
    }

}
