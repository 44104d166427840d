package app.config;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.remote.model.ApplicationSettings;
import app.remote.model.LoginOption;
import app.remote.model.MandatoryFile;
import app.remote.model.Payload;
import app.remote.model.Repository;
import app.remote.model.Restrictions;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.BooleanParser;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.FileFilter;
import net.quaritor.securecontentlibrary.models.HubApplicationSettings;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.ServiceDelegate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*Uses DefaultHandler which implements the actual content handler interface. This simplifies the
	SAX APIs considerably. Application can be notified of each open and close tag. It contains set of
	methods that will be invoked when the beginning and the end of each element (tag) is encountered.
*/
public class ConfigXmlParser extends DefaultHandler {

	/**
	 * Element names are matched with equalsIgnoreCase against the SAX localName, so "CVPAYLOAD"
	 * and "cvPayload" behave alike. A parser without namespace processing may report an empty
	 * localName, which matches none of them.
	 */
	private static final String MANDATORY_FILES_LIST = "mandatoryFilesList";

	private static final String MANDATORY_FILES = "mandatoryFiles";

	private static final String FILE_PATH = "filePath";

	private static final String ALLOW_EXPORT = "allowExport";

	private static final String ORDER = "order";

	private static final String IS_COLLECTION = "isCollection";

	private static final String ENABLE_MANDATORY_FILES_PUSH = "enableMandatoryFilesPush";

	private static final String MANDATORY_FILES_SYNC_INTERVAL = "mandatoryFilesSyncInterval";

	/**
	 * Fallback used when mandatoryFilesSyncInterval is empty or not a whole number.
	 */
	public static final long DEFAULT_MANDATORY_FILES_SYNC_INTERVAL = 15;

	private static final String APPLICATION_SETTINGS = "applicationSettings";

	private static final String SESSION_TIMEOUT = "sessionTimeOut";

	private static final String REPOSITORY_DOMAIN = "repositoryDomain";

	private static final String ALLOW_COPY_PASTE = "allowCopyPaste";

	private static final String SYNC_INTERVAL = "syncInterval";

	private static final String CANCEL_DOWNLOADS_ON_INACTIVITY_TIMEOUT = "cancelDownloadsOnInactivityTimeout";

	private static final String ALLOW_SAVE_PASSWORD = "allowSavePassword";

	private static final String ENABLE_COPY = "EnableCopy";

	private static final String ENABLE_FILE_SHARE = "EnableFileShare";

	private static final String ENABLE_FILE_PRINT = "EnableFilePrint";

	private static final String ALLOW_CREATE_NEW_FILE_FOLDER = "AllowCreateNewFileFolder";

	private static final String ENABLE_LOGIN = "enableLogin";

	private static final String ALLOW_SAVEAS = "allowSaveas";

	private static final String APP_LOGIN_PROXY_URL = "appLoginProxyUrl";

	private static final String ALLOW_PRINT = "allowPrint";

	private static final String ENABLE_EXPORT_EVENT_LOGS_TO_FILE = "enableExportEventLogsToFile";

	private static final String FILE_LOCATION = "fileLocation";

	private static final String REPOSITORY_LIST = "repositoryList";

	private static final String ALLOW_FILE_UPLOAD = "allowFileUpload";

	private static final String REPOSITORY_LOGIN_OPTION = "repositoryLoginOption";

	private static final String REPOSITORY_TYPE = "repositoryType";

	private static final String FOLDER_PATH = "folderPath";

	private static final String USERNAME = "username";

	private static final String EXCLUDE_FROM_DLP = "excludeFromDLP";

	private static final String ENABLE_DATA_LEAKAGE_PREVENTION = "enableDataLeakagePrevention";

	private static final String OPEN_HYPERLINK_IN_SECURE_BROWSER = "openHyperlinkInSOTISurf";

	private static final String PASSWORD = "password";

	private static final String CV_FEATURED_LIST = "cvFeaturedList";

	private static final String ID = "id";

	private static final String FILTER = "filter";

	private static final String FEATURE = "feature";

	private static final String ENABLE_REPORTS_DATA_SYNC = "enableReportsDataSync";

	private static final String REPORTS_DATA_SYNC_INTERVAL_IN_MINUTES = "reportsDataSyncIntervalInMinutes";

	private static final String REPOSITORY = "repository";

	private static final String TARGET = "target";

	private static final String PROXY_URL = "proxyUrl";

	private static final String PROXY_ENABLED = "proxyEnabled";

	private static final String RESTRICTIONS = "restrictions";

	private static final String ALLOW_CELLULAR_DOWNLOAD = "allowCellularDownload";

	private static final String REPOSITORY_URL = "repositoryUrl";

	private static final String ALLOW_ROAMING_DOWNLOAD = "allowRoamingDownload";

	private static final String DOWNLOAD_PENDING = "downloadPending";

	private static final String ALLOW_EDIT = "allowEdit";

	private static final String CV_PAYLOAD_LIST = "cvPayloadList";

	private static final String ALLOW_SHARE = "allowShare";

	private static final String CV_PAYLOAD = "cvPayload";

	//< Fields
	/**
	 * Buffer for storing the text of the current element
	 */
	private String textBuffer = "";

	/**
	 * To hold reference to the settings that receive the parsed payloads and features
	 */
	@Inject
	private HubApplicationSettings payloadStore;

	/**
	 * To hold reference to current application settings
	 */
	private ApplicationSettings appSettings;

	/**
	 * To hold reference to list of payloads
	 */
	private List<Payload> payloads;

	/**
	 * To hold reference to current mandatory file
	 */
	private MandatoryFile mandatoryFile;

	/**
	 * Created at each mandatoryFilesList start tag and handed to the current repository at its end
	 * tag. Each mandatoryFiles element appends one entry.
	 */
	private List<MandatoryFile> mandatoryFiles;

	/**
	 * To hold reference to list of strings
	 */
	private List<String> features;

	/**
	 * To hold reference to current payload
	 */
	private Payload currentPayload;

	/**
	 * To hold reference to list of repositories
	 */
	private List<Repository> repositories;

	/**
	 * To hold reference to current repository
	 */
	private Repository currentRepository;

	/**
	 * To hold reference to current filter
	 */
	private FileFilter currentFilter;

	/**
	 * To hold reference to restrictions
	 */
	private Restrictions restrictions;

	/**
	 * Temporary variable to hold boolean value
	 */
	private boolean allowEdit;

	/**
	 * Temporary variable to hold boolean value
	 */
	private boolean dataLeakagePrevention;

	/**
	 * Temporary variable to hold boolean value to ensure the presence of allowEdit tag
	 */
	private boolean allowEditSet;

	/**
	 * Temporary variable to hold boolean value
	 */
	private boolean allowShare;

	/**
	 * Temporary variable to hold boolean value to ensure the presence of allowShare tag
	 */
	private boolean allowShareSet;

	/**
	 * Temporary variable to hold boolean value
	 */
	private boolean allowPrint;

	/**
	 * Temporary variable to hold boolean value for file upload.
	 */
	private boolean allowFileUpload;

	/**
	 * Temporary variable to hold boolean value to ensure the presence of allowPrint tag
	 */
	private boolean allowPrintSet;

	/**
	 * Filled in by the injectMembers call in the constructor.
	 */
	@Inject
	private AppSettings settingsManager;

	@Inject
	private ConfigExtensionHandler extensionHandler;

	/**
	 * Used only when an order tag's text is not a whole number. Never reset, so such fallback
	 * numbers run across every mandatory file in every repository parsed by this instance.
	 */
	private int orderCounter = 0;

	//Fields >

	//< Methods

	/**
	 * Constructor, injects the dependencies
	 */
	public ConfigXmlParser() {
		super();
		// Field injection happens here, so payloadStore, settingsManager and extensionHandler are
		// set once the constructor returns, even for instances made with new.
		AppBootstrapper.getInstance().getInjector().injectMembers(this);
	}

	/**
	 * To parse the input sync interval to the currentRepository object.
	 */
	private void parseMandatoryFilesSyncInterval() {
		// The text is trimmed. Empty or non-numeric text is logged and replaced by
		// DEFAULT_MANDATORY_FILES_SYNC_INTERVAL (15), so parsing continues.
		try {
			currentRepository.setUpdatedAt(Long.parseLong(textBuffer.trim()));
		} catch (NumberFormatException nfe) {
			Logger.error("[ConfigXMLParser][calculateSyncInterval] exception observed", nfe);
			currentRepository.setUpdatedAt(DEFAULT_MANDATORY_FILES_SYNC_INTERVAL);
		}
	}

	/**
	 * To parse the reportsDataSync interval in minutes and set it to the appSettings object.
	 *
	 * @param textBuffer the report sync interval passed in minutes.
	 */
	private void parseReportsDataSyncInterval(final String textBuffer) {
		// The text is not trimmed, so " 30" fails to parse. On failure the error is only logged
		// and any value set earlier is kept.
		try {
			appSettings.setMaxOfflineHours(Long.parseLong(textBuffer));
		} catch (NumberFormatException nfe) {
			Logger.error("[ConfigXMLParser][calculateReportsDataSyncInterval] exception observed", nfe);
		}
	}

	/**
	 * To parse the repository login option and set to current repository model.
	 */
	private void parseRepositoryLoginOption() {
		// There is no try/catch here. Empty, non-numeric or whitespace-padded text throws
		// NumberFormatException out of endElement and stops the parse.
		int repositoryLoginOption = Integer.parseInt(textBuffer);
		currentRepository.setLoginOption(LoginOption.fromInt(repositoryLoginOption));
	}

	/**
	 * To parse the input session timeout to the appSettings object.
	 */
	private void parseSessionTimeout() {
		// The text is not trimmed. Anything that is not a plain whole number, including an empty
		// element, sets the timeout to 0.
		try {
			appSettings.setSessionTimeout(Long.parseLong(textBuffer));
		} catch (NumberFormatException nfe) {
			Logger.error("[ConfigXMLParser][calculateSessionTimeout] exception observed", nfe);
			appSettings.setSessionTimeout(0);
		}
	}

	/**
	 * To parse the input sync interval to the appSettings object.
	 */
	private void parseSyncInterval() {
		// Same rule as the session timeout: text that fails to parse sets 0.
		try {
			appSettings.setSyncInterval(Long.parseLong(textBuffer));
		} catch (NumberFormatException nfe) {
			Logger.error("[ConfigXMLParser][calculateSyncInterval] exception observed", nfe);
			appSettings.setSyncInterval(0);
		}
	}

	/**
	 * To parse the repository type and set to current repository model.
	 */
	private void parseRepositoryType() {
		// Like the login option, this parse is unguarded, so bad text ends the whole parse with a
		// NumberFormatException.
		int repositoryTypeInt = Integer.parseInt(textBuffer);
		currentRepository.setType(ServiceDelegate.fromCode(repositoryTypeInt));
	}

	/**
	 * Process text between tags
	 * start tag . . .text goes here . . . </start tag>
	 *
	 * @param ch     Current item of XML element to be read
	 * @param start  Start position of element under read
	 * @param length Length of element till the read position
	 */
	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one element's text across several calls, so the chunks are appended. The
		// buffer is cleared at each end tag and at the start of recognised elements.
		this.textBuffer += new String(ch, start, length);
	}

	/**
	 * To process the element in the config XML depending on the element name.
	 * It will be encountered when end tags comes: in the example </start tag> tag
	 * The parser checks second argument to see if it matches the start of the tag
	 * then store in the text value in appropriate corresponding object.
	 *
	 * @param uri       Identifier for XML document
	 * @param localName Name of the particular tag to be read
	 * @param name      Name of the particular tag to be read
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// Three stages run for every end tag, in this order: the element-specific branch, then the
		// featured-list/restrictions branch, then the extension handler. The buffer is cleared
		// last, so every stage sees the same text.
		super.endElement(uri, localName, name);
		if (CV_PAYLOAD_LIST.equalsIgnoreCase(localName)) {
			payloadStore.setPayloads(payloads);
		} else if (MANDATORY_FILES.equalsIgnoreCase(localName)) {
			// This relies on mandatoryFilesList having opened first. Otherwise mandatoryFiles is
			// null and this throws a NullPointerException.
			mandatoryFiles.add(mandatoryFile);
		} else if (MANDATORY_FILES_LIST.equalsIgnoreCase(localName)) {
			currentRepository.setMandatoryFileList(mandatoryFiles);
		} else if (FILE_PATH.equalsIgnoreCase(localName)) {
			String fileName = textBuffer.trim();
			mandatoryFile.setPath(fileName);
		} else if (ORDER.equalsIgnoreCase(localName)) {
			// The element text gives the order; the running counter is used when it is not a number.
			int order;
			try {
				order = Integer.parseInt(textBuffer.trim());
			} catch (NumberFormatException nfe) {
				Logger.error("[ConfigXMLParser][parseOrder] exception observed", nfe);
				order = ++orderCounter;
			}
			mandatoryFile.setOrder(order);
		} else if (IS_COLLECTION.equalsIgnoreCase(localName)) {
			boolean isCollection = BooleanParser.parse(textBuffer.trim());
			mandatoryFile.setCollection(isCollection);
		} else if (ENABLE_MANDATORY_FILES_PUSH.equalsIgnoreCase(localName)) {
			// Boolean.parseBoolean is true only for "true" in any case. Any other text, including
			// empty text, gives false.
			boolean isOfflineEnabled = Boolean.parseBoolean(textBuffer.trim());
			currentRepository.setOffline(isOfflineEnabled);
		} else if (MANDATORY_FILES_SYNC_INTERVAL.equalsIgnoreCase(localName)) {
			parseMandatoryFilesSyncInterval();
		} else if (CV_PAYLOAD.equalsIgnoreCase(localName)) {
			payloads.add(currentPayload);
		} else if (APPLICATION_SETTINGS.equalsIgnoreCase(localName)) {
			currentPayload.setApplicationSettings(appSettings);
		} else if (SESSION_TIMEOUT.equalsIgnoreCase(localName)) {
			parseSessionTimeout();
		} else if (SYNC_INTERVAL.equalsIgnoreCase(localName)) {
			parseSyncInterval();
		} else if (CANCEL_DOWNLOADS_ON_INACTIVITY_TIMEOUT.equalsIgnoreCase(localName)) {
			// There is no trim here, so "<tag> true </tag>" reads as false. The same holds for the
			// other untrimmed boolean tags below.
			appSettings.setWifiOnly(Boolean.parseBoolean(textBuffer));
		} else if (ALLOW_SAVE_PASSWORD.equalsIgnoreCase(localName)) {
			appSettings.setAutoSync(Boolean.parseBoolean(this.textBuffer));
		} else if (ENABLE_COPY.equalsIgnoreCase(localName)) {
			appSettings.setPinEnabled(Boolean.parseBoolean(this.textBuffer));
		} else if (ENABLE_FILE_SHARE.equalsIgnoreCase(localName)) {
			appSettings.setNotificationsEnabled(Boolean.parseBoolean(this.textBuffer));
		} else if (ENABLE_FILE_PRINT.equalsIgnoreCase(localName)) {
			appSettings.setBiometricEnabled(Boolean.parseBoolean(this.textBuffer));
		} else if (ALLOW_CREATE_NEW_FILE_FOLDER.equalsIgnoreCase(localName)) {
			appSettings.setRememberLogin(Boolean.parseBoolean(this.textBuffer));
		} else if (ENABLE_REPORTS_DATA_SYNC.equalsIgnoreCase(localName)) {
			appSettings.setDebugMode(Boolean.parseBoolean(this.textBuffer));
		} else if (REPORTS_DATA_SYNC_INTERVAL_IN_MINUTES.equalsIgnoreCase(localName)) {
			parseReportsDataSyncInterval(this.textBuffer);
		} else if (ENABLE_LOGIN.equalsIgnoreCase(localName)) {
			appSettings.setAnalyticsEnabled(Boolean.parseBoolean(this.textBuffer));
		} else if (APP_LOGIN_PROXY_URL.equalsIgnoreCase(localName)) {
			appSettings.setLicenseKey(this.textBuffer);
		} else if (ENABLE_EXPORT_EVENT_LOGS_TO_FILE.equalsIgnoreCase(localName)) {
			appSettings.setKioskMode(Boolean.parseBoolean(this.textBuffer));
		} else if (FILE_LOCATION.equalsIgnoreCase(localName)) {
			appSettings.setServerUrl(this.textBuffer);
		} else if (REPOSITORY_LIST.equalsIgnoreCase(localName)) {
			currentPayload.setRepositoryList(repositories);
		} else if (REPOSITORY.equalsIgnoreCase(localName)) {
			// The folder filter collected inside this repository is attached before the repository
			// is added to the list.
			currentRepository.setFilterFromFolder(currentFilter);
			// For these types the URL is rebuilt from the repository ID, replacing any
			// repositoryUrl value read earlier in the element. Other types keep the URL as given.
			if (currentRepository.getType() == RepositoryType.ONE_DRIVE || currentRepository.getType() == RepositoryType.ONE_DRIVE_PERSONAL) {
				currentRepository.setUrl("https://graph.microsoft.com/v1.0/" + currentRepository.getRepositoryId());
			} else if (currentRepository.getType() == RepositoryType.BOX) {
				currentRepository.setUrl("https://api.box.com/2.0/" + currentRepository.getRepositoryId());
			}
			repositories.add(currentRepository);
			Logger.info("[ConfigXMLParser] " + repositories);
		} else if (REPOSITORY_TYPE.equalsIgnoreCase(localName)) {
			parseRepositoryType();
		} else if (ID.equalsIgnoreCase(localName)) {
			// Any element named id updates the current repository, wherever it appears. Before the
			// first repository start tag, currentRepository is null and this throws.
			currentRepository.setRepositoryId(this.textBuffer);
		} else if (REPOSITORY_URL.equalsIgnoreCase(localName)) {
			currentRepository.setUrl(this.textBuffer);
		} else if (REPOSITORY_DOMAIN.equalsIgnoreCase(localName)) {
			currentRepository.setDomain(this.textBuffer);
		} else if (REPOSITORY_LOGIN_OPTION.equalsIgnoreCase(localName)) {
			parseRepositoryLoginOption();
		} else if (USERNAME.equalsIgnoreCase(localName)) {
			currentRepository.setUsername(this.textBuffer);
		} else if (PASSWORD.equalsIgnoreCase(localName)) {
			currentRepository.setName(this.textBuffer);
		} else if (FILTER.equalsIgnoreCase(localName)) {
			currentFilter.setSource(this.textBuffer);
		} else if (TARGET.equalsIgnoreCase(localName)) {
			currentFilter.setTarget(this.textBuffer);
		} else if (PROXY_URL.equalsIgnoreCase(localName)) {
			currentRepository.setProxyUrl(this.textBuffer);
		} else if (PROXY_ENABLED.equalsIgnoreCase(localName)) {
			currentRepository.setProxyEnabled(Boolean.parseBoolean(this.textBuffer));
		} else if (ALLOW_CELLULAR_DOWNLOAD.equalsIgnoreCase(localName)) {
			restrictions.setAllowCellularDownload(Boolean.parseBoolean(this.textBuffer));
		} else if (ALLOW_ROAMING_DOWNLOAD.equalsIgnoreCase(localName)) {
			restrictions.setAllowRoamingDownload(Boolean.parseBoolean(this.textBuffer));
		} else if (DOWNLOAD_PENDING.equalsIgnoreCase(localName)) {
			restrictions.setAllowScreenshot(Boolean.parseBoolean(this.textBuffer));
		} else if (ALLOW_EDIT.equalsIgnoreCase(localName)) {
			this.allowEdit = Boolean.parseBoolean(this.textBuffer);
			// The *Set flags record that the tag appeared; they are checked when restrictions
			// closes.
			allowEditSet = true;
		} else if (ALLOW_SHARE.equalsIgnoreCase(localName)) {
			this.allowShare = Boolean.parseBoolean(this.textBuffer);
			allowShareSet = true;
		} else if (ALLOW_COPY_PASTE.equalsIgnoreCase(localName)) {
			restrictions.setAllowCopyPaste(Boolean.parseBoolean(this.textBuffer));
		} else if (ALLOW_PRINT.equalsIgnoreCase(localName)) {
			this.allowPrint = Boolean.parseBoolean(this.textBuffer);
			allowPrintSet = true;
		} else if (ALLOW_FILE_UPLOAD.equalsIgnoreCase(localName)) {
			this.allowFileUpload = Boolean.parseBoolean(this.textBuffer);
		} else if (FOLDER_PATH.equalsIgnoreCase(localName)) {
			currentFilter.setFilterPath(this.textBuffer);
		} else if (EXCLUDE_FROM_DLP.equalsIgnoreCase(localName)) {
			restrictions.setDlpExcludeFilters(this.textBuffer);
		} else if (ENABLE_DATA_LEAKAGE_PREVENTION.equalsIgnoreCase(localName)) {
			this.dataLeakagePrevention = Boolean.parseBoolean(this.textBuffer);
			restrictions.setDlpEnabled(this.dataLeakagePrevention);
		} else if (OPEN_HYPERLINK_IN_SECURE_BROWSER.equalsIgnoreCase(localName)) {
			restrictions.setAllowExport(Boolean.parseBoolean(textBuffer));
		} else if (FEATURE.equalsIgnoreCase(localName)) {
			features.add(this.textBuffer);
		}
		// This chain runs after the first one. Neither name appears in the first chain, so each is
		// handled exactly once.
		if (CV_FEATURED_LIST.equalsIgnoreCase(localName)) {
			payloadStore.setFeatureList(features);
		} else if (RESTRICTIONS.equalsIgnoreCase(localName)) {
			//Edit, share and print are applied only when all three tags were present
			if (this.allowEditSet && this.allowShareSet && this.allowPrintSet) {
				// The *Set flags are cleared at each restrictions start tag, so only tags inside
				// this block count.
				restrictions.setAllowEdit(this.allowEdit);
				restrictions.setAllowShare(this.allowShare);
				restrictions.setAllowPrint(this.allowPrint);
			}
			// allowFileUpload is reset to false only when its own start tag is seen. A block
			// without that tag therefore takes the value left by the previous block, which is
			// false at first.
			restrictions.setAllowFileUpload(this.allowFileUpload);
			currentRepository.setRestrictions(restrictions);
		}
		// currentRepository is never cleared. After the first repository, every later end tag goes
		// to the extension handler with the last repository, including tags already handled above.
		if (currentRepository != null) {
			extensionHandler.handleElement(localName, currentRepository, this.textBuffer);
		}
		// Clearing here means a parent element's buffer holds only the text that follows its last
		// child.
		this.textBuffer = "";
	}
	//Methods >

	//< Accessors
	public HubApplicationSettings getPayloadStore() {
		return payloadStore;
	}
	//Accessors >

	/**
	 * To process the element in the xml file depending on the element name.
	 * This function initializes the objects which would store the values of tags.
	 * It is called for a start tag like <version>.
	 *
	 * @param uri       Identifier for XML document
	 * @param localName Name of the particular tag to be read
	 * @param name      Name of the particular tag to be read
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Start tags only reset state. They create a new container or model object where one is
		// needed, and empty the buffer so text from before the tag is not read as the value.
		if (CV_PAYLOAD_LIST.equalsIgnoreCase(localName)) {
			payloads = new ArrayList<Payload>();
			this.textBuffer = "";
		} else if (MANDATORY_FILES_LIST.equalsIgnoreCase(localName)) {
			mandatoryFiles = new ArrayList<>();
			this.textBuffer = "";
		} else if (MANDATORY_FILES.equalsIgnoreCase(localName)) {
			mandatoryFile = new MandatoryFile();
			this.textBuffer = "";
		} else if (ENABLE_MANDATORY_FILES_PUSH.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (MANDATORY_FILES_SYNC_INTERVAL.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (IS_COLLECTION.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (CV_PAYLOAD.equalsIgnoreCase(localName)) {
			currentPayload = new Payload();
			this.textBuffer = "";
		} else if (APPLICATION_SETTINGS.equalsIgnoreCase(localName)) {
			appSettings = new ApplicationSettings();
			this.textBuffer = "";
		} else if ((SESSION_TIMEOUT).equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (SYNC_INTERVAL.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (CANCEL_DOWNLOADS_ON_INACTIVITY_TIMEOUT.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ALLOW_SAVE_PASSWORD.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ENABLE_COPY.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ENABLE_FILE_SHARE.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ENABLE_FILE_PRINT.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ALLOW_CREATE_NEW_FILE_FOLDER.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ENABLE_LOGIN.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (APP_LOGIN_PROXY_URL.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ENABLE_EXPORT_EVENT_LOGS_TO_FILE.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (FILE_LOCATION.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (REPOSITORY_LIST.equalsIgnoreCase(localName)) {
			repositories = new ArrayList<Repository>();
			this.textBuffer = "";
		} else if (REPOSITORY.equalsIgnoreCase(localName)) {
			currentRepository = new Repository();
			// WEBDAV is the default until a repositoryType tag overrides it.
			currentRepository.setType(RepositoryType.WEBDAV);
			// There is one filter per repository, attached when the repository closes.
			currentFilter = new FileFilter();
			this.textBuffer = "";
		} else if (REPOSITORY_TYPE.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ID.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (REPOSITORY_URL.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (REPOSITORY_DOMAIN.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (REPOSITORY_LOGIN_OPTION.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (USERNAME.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (PASSWORD.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (FILTER.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (TARGET.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (PROXY_URL.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (PROXY_ENABLED.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (RESTRICTIONS.equalsIgnoreCase(localName)) {
			// A fresh Restrictions object is made for each block, and the allowEdit, allowShare
			// and allowPrint flags are cleared.
			restrictions = new Restrictions();
			this.allowEditSet = false;
			this.allowShareSet = false;
			this.allowPrintSet = false;
			this.textBuffer = "";
		} else if (ALLOW_CELLULAR_DOWNLOAD.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ALLOW_ROAMING_DOWNLOAD.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (DOWNLOAD_PENDING.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ALLOW_EDIT.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ALLOW_SHARE.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ALLOW_EXPORT.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ALLOW_COPY_PASTE.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ALLOW_SAVEAS.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ALLOW_PRINT.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ALLOW_FILE_UPLOAD.equalsIgnoreCase(localName)) {
			// This is the only place allowFileUpload is reset, so an empty or non-true value
			// leaves it false.
			this.allowFileUpload = false;
			this.textBuffer = "";
		} else if (FOLDER_PATH.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (EXCLUDE_FROM_DLP.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ENABLE_DATA_LEAKAGE_PREVENTION.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (OPEN_HYPERLINK_IN_SECURE_BROWSER.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (CV_FEATURED_LIST.equalsIgnoreCase(localName)) {
			features = new ArrayList<String>();
			this.textBuffer = "";
		} else if (FEATURE.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (ENABLE_REPORTS_DATA_SYNC.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (REPORTS_DATA_SYNC_INTERVAL_IN_MINUTES.equalsIgnoreCase(localName)) {
			this.textBuffer = "";
		} else if (extensionHandler.handlesElement(localName)) {
			this.textBuffer = "";
		}
	}
}
