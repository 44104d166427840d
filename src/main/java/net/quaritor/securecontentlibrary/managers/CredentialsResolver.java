package net.quaritor.securecontentlibrary.managers;

import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.RootUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

import app.remote.model.DeviceInformation;
import app.remote.model.LoginOption;
import app.remote.model.Repository;

import auth.AuthenticationException;

/**
 * Checks the device and enrollment state and resolves the credentials of LDAP repositories.
 */
public class CredentialsResolver {

	private final AppSettings userSession;
	private final AppStoredPreferences storageManager;
	private final Context context;
	private final EventLogger errorReporter;
	/**
	 * Null until fillCredentials runs. isCredentialsChanged reads it directly, so checkAndResolve
	 * must have run first.
	 */
	private ContactDetails credentials;
	private Repository selectedRepository;
	private final RepositoryDao repositoryDao;

	@Inject
	CredentialsResolver(AppSettings userSession,
						AppStoredPreferences storageManager,
						EventLogger errorReporter,
						Context context,
						RepositoryDao repositoryDao) {
		this.userSession = userSession;
		this.storageManager = storageManager;
		this.errorReporter = errorReporter;
		this.context = context;
		this.repositoryDao = repositoryDao;
	}

	/**
	 * Retrieves and synchronizes user credentials from repository settings
	 *
	 * @return boolean indicating if valid credentials were retrieved
	 */
	private boolean fillCredentials() {
		boolean credAvailable = true;
		String username = "";
		String password = "";
		String domain = "";

		// Take the credentials from the selected repository or from the stored LDAP repositories
		if (selectedRepository != null && (selectedRepository.getType() == RepositoryType.NEXT_CLOUD || this.selectedRepository.getType() == RepositoryType.SMB)) {
			if (selectedRepository.getLoginOption() == LoginOption.LDAP_AUTHENTICATION) {
				// getName holds the password.
				username = selectedRepository.getUsername();
				password = selectedRepository.getName();
				domain = selectedRepository.getDomain();
			} else {
				credAvailable = false;
			}
		} else {
			// Without such a selection, only stored LDAP repositories of type WEBDAV or
			// SHAREPOINT_ON_PREMISE count; other types are skipped even with LDAP login.
			List<Repository> connectedRepos = repositoryDao.fetchRepositories();
			boolean credentialsFound = false;
			for (Repository repository : connectedRepos) {
				if (repository.getLoginOption() == LoginOption.LDAP_AUTHENTICATION && (
						repository.getType() == RepositoryType.WEBDAV || repository.getType() == RepositoryType.SHAREPOINT_ON_PREMISE)) {
					// The first match always sets the values. A later match replaces them when the
					// match has both username and name non-empty, or when both held values are empty
					// and the match has at least one. Example: A("u1","n1") then B("u2","n2") keeps
					// B; A("","") then B("u2","n2") keeps B's values; A("u1","n1") then B("","")
					// keeps A.
					if (!credentialsFound) {
						username = repository.getUsername();
						password = repository.getName();
						domain = repository.getDomain();
						credentialsFound = true;
					} else if (!repository.getUsername().isEmpty() && !repository.getName().isEmpty()) {
						username = repository.getUsername();
						password = repository.getName();
						domain = repository.getDomain();
					} else if (username.isEmpty() && password.isEmpty()
							&& !(repository.getUsername().isEmpty() && repository.getName().isEmpty())) {
						username = repository.getUsername();
						password = repository.getName();
						domain = repository.getDomain();
					}
				}
			}

			// True whenever any match was found, even if its values are empty.
			credAvailable = credentialsFound;
		}

		// Update user credentials
		storeUsername(username);
		storePassword(password);
		storeDomain(domain);

		return credAvailable;
	}

	// Helper methods for credential storage
	private void storePassword(String password) {
		if (credentials == null) {
			credentials = new ContactDetails();
		}
		if (password == null) {
			password = "";
		}
		credentials.setPassword(password);
	}

	private void storeDomain(String domain) {
		if (credentials == null) {
			credentials = new ContactDetails();
		}
		if (domain == null) {
			domain = "";
		}
		credentials.setDomain(domain);
	}

	private void storeUsername(String username) {
		if (credentials == null) {
			credentials = new ContactDetails();
		}
		if (username == null) {
			username = "";
		}
		credentials.setUsername(username);
	}

	/**
	 * Returns stored credentials
	 *
	 * @return ContactDetails containing credentials
	 */
	public ContactDetails getCredentials() {
		return this.credentials;
	}

	/**
	 * Checks if user has configured non-local storage repositories
	 *
	 * @return boolean indicating configured cloud storage
	 */
	public boolean hasNonLocalRepositories() {
		// Check if user has repositories other than local storage
		final List<Repository> connectedRepos = userSession.getRepositories();
		// Non-local means at least one repository other than a lone MY_FILES entry; two
		// repositories of any types always count.
		return !(connectedRepos == null ||
				connectedRepos.isEmpty() ||
				(connectedRepos.size() == 1 && connectedRepos.get(0).getType() == RepositoryType.MY_FILES));
	}

	/**
	 * Primary authentication and validation method
	 * Performs comprehensive device and credential checks
	 *
	 * @return boolean indicating successful credential verification
	 * @throws AuthenticationException on validation failures
	 */
	public boolean checkAndResolve() throws AuthenticationException {
		// Checks run in this order and throw before credentials are touched: rooted (1), not
		// enrolled or not compliant (3), no non-local repository (4). Only the first two are
		// logged and sent.
		if (RootUtils.isDeviceRooted()) {
			errorReporter.logError(context.getString(R.string.event_error_device_rooted), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
			throw new AuthenticationException(1);
		}

		// If server details are not available user is not enrolled in MobiControl
		if (!hasServerSettings() || !isAuthenticated()) {
			errorReporter.logError(context.getString(R.string.event_error_device_not_enrolled), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
			throw new AuthenticationException(3);
		}

		if (!hasNonLocalRepositories()) {
			throw new AuthenticationException(4);
		}
		return fillCredentials();
	}

	/**
	 * Checks if server configuration exists
	 *
	 * @return boolean indicating valid server settings
	 */
	public boolean hasServerSettings() {
		final DeviceInformation info = userSession.getDeviceInformation();
		return (info != null && !cz.msebera.android.httpclient.util.TextUtils.isEmpty(info.getDeviceId()));
	}

	/**
	 * Checks if the application is blocked
	 *
	 * @return boolean indicating the blocked state
	 */
	public boolean isRemoteEnabled() {
		return storageManager.isApplicationBlocked();
	}

	/**
	 * Verifies that the device is enrolled and compliant
	 *
	 * @return boolean indicating successful authentication
	 */
	public boolean isAuthenticated() {
		final DeviceInformation info = userSession.getDeviceInformation();
		// Missing device information counts as neither enrolled nor compliant; both flags must
		// hold.
		final boolean mcEnrolled = (info != null) ? info.isMcEnrolled() : false;
		final boolean compliant = (info != null) ? info.isCompliant() : false;
		return (mcEnrolled && compliant);
	}

	/**
	 * Sets selected repository for credential resolution
	 *
	 * @param selectedRepository Selected repository
	 */
	public void setSelectedRepository(Repository selectedRepository) {
		this.selectedRepository = selectedRepository;
	}

	/**
	 * Compares provided credentials with stored credentials
	 *
	 * @param newCredentials credentials to compare
	 * @return boolean indicating credential modification
	 */

	public boolean isCredentialsChanged(ContactDetails newCredentials) {
		// Credential modification detection
		boolean credModified =
				!credentials.getAddress().equalsIgnoreCase(newCredentials.getAddress())
						|| !credentials.getPhone().equals(newCredentials.getPhone())
						|| !credentials.getEmail().equalsIgnoreCase(newCredentials.getEmail());

		// Address and email compare ignoring case, phone exactly, so a case-only change in address
		// or email is not reported.
		return credModified;
	}

	/** Defensive method to perform individual device status checks
	 *
	 * @return boolean indicating check result
	 * @throws AuthenticationException if any checks fail
	 */
	public boolean validate() throws AuthenticationException {
		// Device Security Validation Checklist
		if (RootUtils.isDeviceRooted()) {
			errorReporter.logError(context.getString(R.string.event_error_device_rooted), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
			throw new AuthenticationException(1);
		}

		if (!hasServerSettings() || !isAuthenticated()) {
			errorReporter.logError(context.getString(R.string.event_error_device_not_enrolled), SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
			throw new AuthenticationException(3);
		}

		if (!hasNonLocalRepositories()) {
			throw new AuthenticationException(4);
		}
		// Reaching here means all three checks passed; this method never returns false.
		return true;
	}

}
