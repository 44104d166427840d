/*
 * Brings the app's settings up at start in two steps: initialize loads what the last configuration
 * left in the preferences and the database, and readConfiguration then reads the agent's data on
 * the io dispatcher and overwrites it. Device information is read before the configuration XML. An
 * exception in either is logged, skips what follows, and still leads to the state update and the
 * callback. Settings go to the preferences, which outlast the process, and to AppSettings, which
 * the running app reads.
 */
package net.quaritor.securecontentlibrary.managers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import app.config.ConfigXmlParser;
import app.config.DeviceInfoReader;
import app.remote.model.DeviceInformation;
import coroutines.DispatcherProvider;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.PayloadConflictResolutionUtils;
import net.quaritor.securecontentlibrary.contracts.SimpleCompletionCallback;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ConfigurationState;
import net.quaritor.securecontentlibrary.models.HubApplicationSettings;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.FeatureToggleDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

/**
 * Reads the app's configuration from the device-management agent when the app starts. The agent
 * hands it over through its content provider (ContentLibraryConstants.CONFIGURATION_URI_PREFIX):
 * the configuration XML, which ConfigXmlParser reads into HubApplicationSettings, and the device
 * facts and support contact, which DeviceInfoReader reads. The payloads' settings are resolved
 * into one set and stored in the preferences and AppSettings; the repositories are stored through
 * RepositoryManager.
 */
public class StartupManager {

    /**
     * Used for the agent's content provider queries and for the settings file path.
     */
    private final Context context;
    private final AppSettings appSettings;
    private final HubApplicationSettings hubApplicationSettings;
    private final AppStoredPreferences appStoredPreferences;
    private final RepositoryDao repositoryDao;
    private final FeatureToggleDao featureToggleDao;
    private final PayloadConflictResolutionUtils payloadConflictResolutionUtils;
    private final DeviceInfoReader deviceInfoReader;
    private final DispatcherProvider dispatcherProvider;

    @Inject
    public StartupManager(final Context context, final AppSettings appSettings, final HubApplicationSettings hubApplicationSettings,
                          final AppStoredPreferences appStoredPreferences, final RepositoryDao repositoryDao,
                          final FeatureToggleDao featureToggleDao, final PayloadConflictResolutionUtils payloadConflictResolutionUtils,
                          final DeviceInfoReader deviceInfoReader, final DispatcherProvider dispatcherProvider) {
        this.context = context;
        this.appSettings = appSettings;
        this.hubApplicationSettings = hubApplicationSettings;
        this.appStoredPreferences = appStoredPreferences;
        this.repositoryDao = repositoryDao;
        this.featureToggleDao = featureToggleDao;
        this.payloadConflictResolutionUtils = payloadConflictResolutionUtils;
        this.deviceInfoReader = deviceInfoReader;
        this.dispatcherProvider = dispatcherProvider;
    }

    /**
     * Puts the stored repositories and timeouts of the last configuration into the settings; they
     * hold them until readConfiguration has read the agent's configuration.
     */
    public void initialize() {
        // These repositories are what the state check sees when the agent sends no configuration
        // in this run.
        appSettings.setRepositories(repositoryDao.fetchRepositories());
        appSettings.setSessionTimeout(appStoredPreferences.getSessionTimeoutInterval());
        appSettings.setSyncInterval(appStoredPreferences.getSyncInterval());
        appSettings.setSavePassword(appStoredPreferences.isShouldSavePassword());
        appSettings.setCancelDownloadsOnInactivity(appStoredPreferences.isShouldCancelDownloadsOnInactivityTimeout());
    }

    /**
     * Reads the agent's configuration on the io dispatcher, stores it and sets the configuration
     * state: configured when device information and at least one repository arrived, failed
     * otherwise. The callback runs on the main thread in either case.
     *
     * @param callback told when the configuration has been read
     */
    public void readConfiguration(final SimpleCompletionCallback callback) {
        dispatcherProvider.getIo().execute(() -> {
            // readDeviceInformation goes first; if it throws, the configuration XML is not read in
            // this run.
            try {
                readDeviceInformation();
                readAgentConfiguration();
            } catch (final Exception e) {
                Logger.error("[StartupManager][readConfiguration] configuration not read", e, true);
            }
            // Runs after a failure too, so the state reflects whatever reached AppSettings, from
            // this run or from initialize.
            updateConfigurationState();
            // The callback is posted from the io thread to the main dispatcher, so it runs after
            // the state has been written.
            dispatcherProvider.getMain().execute(callback::onCompleted);
        });
    }

    private Uri agentUri(final String path) {
        // The prefix and the path are joined as plain text, with no separator added.
        return Uri.parse(ContentLibraryConstants.CONFIGURATION_URI_PREFIX + path);
    }

    private void readDeviceInformation() {
        final Cursor deviceCursor = context.getContentResolver().query(agentUri(ContentLibraryConstants.DEVICE_INFO_PATH), null, null, null, null);
        // A null cursor leaves the device information unchanged; if none was set before, the state
        // ends as failed.
        if (deviceCursor == null) {
            Logger.warn("[StartupManager][readDeviceInformation] no device information from the agent", true);
            return;
        }
        final DeviceInformation deviceInformation = deviceInfoReader.readDeviceInfo(deviceCursor);
        final Cursor supportCursor = context.getContentResolver().query(agentUri(ContentLibraryConstants.SUPPORT_INFO_PATH), null, null, null, null);
        // The support contact is optional: without its cursor the device information is stored
        // without it.
        if (supportCursor != null) {
            deviceInformation.setSupportInformation(deviceInfoReader.readSupportInfo(supportCursor));
        }
        hubApplicationSettings.setDeviceInformation(deviceInformation);
        // updateConfigurationState reads this AppSettings copy.
        appSettings.setDeviceInformation(deviceInformation);
        Logger.info("[StartupManager][readDeviceInformation] " + deviceInformation);
    }

    private void readAgentConfiguration() throws Exception {
        // Null when the provider gives no cursor or no rows. A missing column throws from
        // getColumnIndexOrThrow, and readConfiguration's catch logs it.
        final String configurationXml = queryConfigurationXml();
        if (configurationXml == null) {
            // Nothing read leaves the values from initialize in place.
            Logger.warn("[StartupManager][readAgentConfiguration] no configuration from the agent", true);
            return;
        }
        final ConfigXmlParser configXmlParser = new ConfigXmlParser();
        final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // The parser matches elements by their local name, which needs namespace processing.
        parserFactory.setNamespaceAware(true);
        // Parse errors are thrown out of this method, so nothing is stored. The parser keeps its
        // results for getPayloadStore.
        parserFactory.newSAXParser().parse(new InputSource(new StringReader(configurationXml)), configXmlParser);

        final HubApplicationSettings settings = configXmlParser.getPayloadStore();
        if (settings.getPayloads() == null) {
            // Without payloads nothing is resolved or stored, and the settings file is not
            // written.
            Logger.warn("[StartupManager][readAgentConfiguration] the configuration has no payloads", true);
            return;
        }
        // Conflicts between payloads are resolved before storing, so storeSettings reads one value
        // per setting.
        payloadConflictResolutionUtils.resolveAll(settings, context);
        storeSettings(settings);
        appSettings.pushRepositories(settings.getPayloads());
        // Written last, so a failing write does not undo anything stored above.
        writeSettingsFile(settings);
    }

    private String queryConfigurationXml() {
        final Cursor cursor = context.getContentResolver().query(agentUri(ContentLibraryConstants.CONFIGURATION_PATH), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; an empty cursor yields null.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(ContentLibraryConstants.CONFIGURATION_COLUMN)) : null;
        } finally {
            // Closed in finally, so the cursor is released even when the column is missing.
            cursor.close();
        }
    }

    /**
     * The resolved settings, held in HubApplicationSettings under the names
     * PayloadConflictResolutionUtils gives them, into the preferences and AppSettings.
     */
    private void storeSettings(final HubApplicationSettings settings) {
        // The preferences keep each value across restarts, and initialize reads the first four
        // back. Values the running app reads are also set on AppSettings; the rest go only to the
        // preferences.
        appStoredPreferences.setSessionTimeoutInterval(settings.getApplicationSessionTimeout());
        appSettings.setSessionTimeout(settings.getApplicationSessionTimeout());
        appStoredPreferences.setSyncInterval(settings.getApplicationSyncInterval());
        appSettings.setSyncInterval(settings.getApplicationSyncInterval());
        appStoredPreferences.setShouldSavePassword(settings.isSessionActive());
        appSettings.setSavePassword(settings.isSessionActive());
        appStoredPreferences.setShouldCancelDownloadsOnInactivityTimeout(settings.isSyncEnabled());
        appSettings.setCancelDownloadsOnInactivity(settings.isSyncEnabled());
        appStoredPreferences.setEnableLogin(settings.isAppLocked());
        appSettings.setLockEnabled(settings.isAppLocked());
        appStoredPreferences.setLoginProxyURL(settings.getHubUrl());
        appSettings.setHubUrl(settings.getHubUrl());
        appStoredPreferences.setEnableExportEventLogsToFile(settings.isOfflineAllowed());
        appStoredPreferences.setFileLocation(settings.getDeviceName());
        appStoredPreferences.setEnableCopy(settings.isForceSync());
        appStoredPreferences.setEnableFileShare(settings.isLockEnabled());
        appStoredPreferences.setEnableFilePrint(settings.isSendLogs());
        appStoredPreferences.setAllowCreateNewFileFolder(settings.isAlwaysOn());
        appStoredPreferences.setEnableReportsDataSync(settings.isReportEnabled());
        appSettings.setLogEnabled(settings.isReportEnabled());
        appStoredPreferences.setReportsDataSyncIntervalInMinutes(settings.getSessionTimeoutSeconds());
        appSettings.setCacheTimeout(settings.getSessionTimeoutSeconds());
        appStoredPreferences.setFilePushEnabled(settings.isUpdateAvailable());
        appStoredPreferences.setFilePushDuration(settings.getSessionStartTime());

        // The features the configuration lists are enabled, on top of the stored toggles.
        final HashMap<String, Boolean> featureFlags = featureToggleDao.getFeatureFlags();
        // Example: stored toggles {a=false} and the features " a " and "b" give {a=true, b=true}.
        // A listed feature is never turned off, and a name listed twice only sets true again.
        if (settings.getFeatureList() != null) {
            for (final String feature : settings.getFeatureList()) {
                featureFlags.put(feature.trim(), true);
            }
        }
        // The stored toggles stay as the base, so a feature missing from the list keeps its stored
        // value.
        appSettings.setFeatureFlags(featureFlags);
    }

    /**
     * Keeps what was read in the settings file, for support.
     */
    private void writeSettingsFile(final HubApplicationSettings settings) {
        // FileWriter replaces an existing file, so the file holds only the last configuration
        // read; try-with-resources closes it on both paths.
        try (Writer writer = new FileWriter(new File(AppUtils.getSettingsFilePath(context)))) {
            writer.write(settings.toString());
        } catch (final IOException e) {
            // A failed write is only logged, since everything above has already been stored.
            Logger.error("[StartupManager][writeSettingsFile] settings file not written", e);
        }
    }

    private void updateConfigurationState() {
        // Both conditions must hold. Values already in AppSettings count, whether they come from
        // this run or from initialize.
        if (appSettings.getDeviceInformation() != null && !appSettings.getRepositories().isEmpty()) {
            appStoredPreferences.setApplicationState(ConfigurationState.CONFIGURED_SUCCESSFULLY);
        } else {
            appStoredPreferences.setApplicationState(ConfigurationState.CONFIGURATION_FAILED);
        }
        Logger.info("[StartupManager][updateConfigurationState] " + appStoredPreferences.getApplicationState(), true);
    }
}
