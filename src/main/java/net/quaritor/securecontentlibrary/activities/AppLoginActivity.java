/*
 * Runs the app's login screen: after dependency injection, a credentials resolver decides whether
 * the user must type credentials, whether saved or preset credentials fill the form, or whether
 * login starts at once. Pressing login parses and validates the typed name, pushes changed
 * credentials into settings, and hands off to an AuthenticationManager whose callback either saves
 * the credentials (encrypted when saving is enabled) and opens the content list, or shows a mapped
 * error. A resolver exception instead shows an error layout with only the event-log entry wired. A
 * local logout broadcast closes the screen.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

import app.ui.binding.AppLoginBinding;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.CollationUtils;
import net.quaritor.securecontentlibrary.common.EncryptionUtilities;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.AuthenticationListener;
import net.quaritor.securecontentlibrary.controller.FileFetchNotifier;
import auth.AuthenticationException;
import errors.AuthenticationError;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.managers.CredentialsResolver;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ConfigurationState;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

/**
 * Two layouts share one binding: setLoginLayout wires every login view, while setErrorLayout
 * assigns only eventLogsView, so the other view fields stay null on the error path.
 */
public class AppLoginActivity extends BaseActivity {

	@Inject
	private Provider<AuthenticationManager> authenticationManagerProvider;

	@Inject
	private ApplicationState applicationState;

	@Inject
	private CollationUtils collationUtils;

	@Inject
	private Context context;

	@Inject
	private EventLogger eventLogger;

	@Inject
	private FileFetchNotifier notificationController;

	@Inject
	private RepositoryDao repositoryDao;

	@Inject
	private AppSettings appSettings;

	@Inject
	private AppStoredPreferences appStoredPreferences;

	@Inject
	private EncryptionUtilities encryptionUtilities;

	@Inject
	private CredentialsResolver loginManager;

	/**
	 * Rebuilt from the text fields on each login-button press by generateUserProvidedCredentials.
	 */
	private ContactDetails userProvidedCredentials;

	private AppLoginBinding binding;

	private BroadcastReceiver logoutInitiatedReceiver;
	private Dialog progressDialog;
	private Dialog reloadDialog;
	// UI elements
	private EditText userNameEdtTxt;
	private EditText passwordEdtText;
	private CheckBox showPassword;
	private Button loginButton;
	private TextView eventLogsView;
	private LinearLayout loginPromptView;
	private View authenticationErrLayout;
	private TextView authenticationMessageTxtView;
	private View emptyView;
	/**
	 * Set once in onCreate from loginManager.checkAndResolve(); true means the form must be shown
	 * instead of logging in with preset credentials.
	 */
	private boolean isLoginScreenRequired;
	private boolean isCollationComplete;

	/**
	 * Receives the outcome of every login started by initiateLogin; it is attached to a fresh
	 * provider instance each time.
	 */
	private AuthenticationListener authenticationManagerCallback = new AuthenticationListener() {

		ToastUtils toastUtils = new ToastUtils(AppLoginActivity.this);

		@Override
		public void authenticationSuccess(Folder folder, List<RepoAuthenticationResponse> responses,
										  RequestType requestType) {
			// Order matters: the dialog is hidden and credentials are saved from the
			// still-populated text fields before startContentListActivity finishes this activity.
			hideProgressDialog();
			saveUserCredentials();
			SyncRequest request = collationUtils.createSyncRequest(folder, responses, requestType);
			startContentListActivity(request);
			// Logs with whatever applicationState holds; on the preset-credentials path this
			// activity never set it, so nothing may be logged.
			sendLoggedInEventLog();
		}

		@Override
		public void authenticationCacheAvailable(Folder folder, RequestType requestType) {
			return;
		}

		@Override
		public void authenticationFailure(AuthenticationError authenticationException) {
			// Paired with setUserLoggedIn(true) in startContentListActivity: false on failure, true just before
			// moving on.
			applicationState.setUserLoggedIn(false);
			hideProgressDialog();
			String errMsg;
			// Codes 2 and any unlisted code share the same message, so only 1 and 3 get distinct
			// text; for example, code 3 shows the network-not-active string.
			switch (authenticationException.getErrorCode()) {
				case 1:
					errMsg = getResources().getString(R.string.connection_issue);
					break;
				case 2:
					errMsg = getResources().getString(R.string.sso_login_failure_error);
					break;
				case 3:
					errMsg = getResources().getString(R.string.network_not_active);
					break;
				default:
					errMsg = getResources().getString(R.string.sso_login_failure_error);
					break;
			}

			setErrorMessage(errMsg);
			// After a failed attempt the settings' repository list is reloaded from the DAO.
			appSettings.setRepositories(repositoryDao.fetchRepositories());
		}

		@Override
		public void authenticationAppLogin(List<Repository> repositories) {
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		// Injection must happen before anything else because every @Inject field, including
		// notificationController used on the next line, is null until then.
		AppBootstrapper.getInstance().getInjector().injectMembers(this);
		clearAllNotifications();

		try {
			
			isLoginScreenRequired = loginManager.checkAndResolve();
		}
		catch(AuthenticationException err) {
			// On a resolver exception the error layout replaces the login layout and
			// setLoginLayout is skipped, so no login can be started from this instance.
			setErrorLayout(err.getErrorCode());
			return;
		}
		
		setLoginLayout();
	}

	@Override
	public void onUserInteraction() {
		// Intentionally does nothing on the login screen.
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart can run many times per instance; the guard in registerReceivers keeps the
		// receiver from being registered twice.
		registerReceivers();
	}

	private void registerReceivers() {

		// Registered once per instance; onDestroy unregisters it.
		if (logoutInitiatedReceiver != null) {
			return;
		}

		logoutInitiatedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Any logout-started broadcast on the local manager closes this screen.
				finish();
			}
		};

		IntentFilter logoutFilter = new IntentFilter("com.scl.ACTION_LOGOUT_STARTED");
		LocalBroadcastManager.getInstance(AppLoginActivity.this).registerReceiver(logoutInitiatedReceiver, logoutFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}

	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(AppLoginActivity.this).unregisterReceiver(logoutInitiatedReceiver);
	}

	private void clearAllNotifications() {
		notificationController.cancelAllNotifications();
	}

	private void setErrorLayout(int errorCode) {
		
		binding = AppLoginBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setErrorViews();
		attachEventLogsListeners();
		// This int overload maps resolver error codes: 1, 3 and 4 set specific text, and any other
		// code leaves the layout's own text unchanged.
		setErrorMessage(errorCode);
	}
	
	private void setErrorMessage(int errorMessage) {
		TextView errMsg = binding.errorMessage;
		
		switch(errorMessage) {
		case 1:
			errMsg.setText(R.string.exception_device_rooted);
			break;
		case 3:
			errMsg.setText(R.string.exception_user_not_enrolled);
			break;
		case 4:
			errMsg.setText(getString(R.string.application_not_configured)+ " " + getString(R.string.contact_admin_info));
			break;
		default:
			break;
		}

	}

	private void attachEventLogsListeners() {
		// Requires eventLogsView to be assigned first, which setErrorViews and createLoginViews
		// each do before calling this.
		eventLogsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startEventLogsActivity();
			}
		});
		
		// Long-press reveals the event-log entry, on the login and on the error layout.
		binding.logoImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				eventLogsView.setVisibility(View.VISIBLE);
				return true;
			}
		});

	}

	private void setErrorViews() {
	  eventLogsView = binding.eventLogText;

	}

	/**
	 * Needs createLoginViews to have run, since it writes to authenticationErrLayout and
	 * authenticationMessageTxtView, which both point at binding.authenticationMessage.
	 */
	private void setErrorMessage(String message) {
		authenticationErrLayout.setVisibility(View.VISIBLE);
		// emptyView comes from findViewById and may be null if the layout lacks that id.
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}
		 authenticationMessageTxtView.setText(message);
	}

	private void clearErrorMessage() {
		// INVISIBLE rather than GONE keeps the message's space in the layout while hiding it.
		authenticationErrLayout.setVisibility(View.INVISIBLE);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		authenticationMessageTxtView.setText("");
	}

	private void setLoginLayout() {
		binding = AppLoginBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		createLoginViews();
		attachListeners();

		if (isLoginScreenRequired) {
			makeLoginPromptVisible();
			ContactDetails userCredentials = getSavedUserCredentials();
			// Saved credentials are read back only under the same isSavePassword() and isAppLoginPasswordSaved()
			// condition that checks the box in makeLoginPromptVisible.
			if (appSettings.isSavePassword() && appStoredPreferences.isAppLoginPasswordSaved()) {
				// When the resolver supplies no user name, the saved name stays editable;
				// otherwise it is locked. Neither call prepends the domain.
				if (loginManager.getCredentials().getUsername().trim().isEmpty()) {
					setLoginCredentials(userCredentials, false, false);
				} else {
					setLoginCredentials(userCredentials, true, false);
				}
			} else {
				// Without a saved password the resolver's own credentials fill the form with the
				// user name locked.
				setLoginCredentials(loginManager.getCredentials(), true, false);
			}
		}

		// A remote-enabled resolver shows the blocked message and also prevents the automatic
		// login below.
		if (loginManager.isRemoteEnabled()) {
			setErrorMessage(getString(R.string.login_blocked_message));
		}

		// Automatic login runs only when no form is needed and remote mode is off.
		if (!isLoginScreenRequired && !loginManager.isRemoteEnabled()) {
			initiateLoginWithPreDefinedCredentials();
		}
	}

	private ContactDetails getSavedUserCredentials() {
		ContactDetails userCredentials = appStoredPreferences.getAppLoginCredentials();
		byte[] secret = appStoredPreferences.getAppLoginEncryptionKey();
		// Returns null unless the stored key has at least one byte; setLoginCredentials then
		// leaves the form empty.
		if (secret != null && secret.length > 0) {
			String encryptedDomain = userCredentials.getDomain();
			String encryptedUserName = userCredentials.getUsername();
			String encryptedPassword = userCredentials.getPassword();
			String decryptedDomain = encryptionUtilities.decrypt(secret, encryptedDomain);
			String decryptedUserName = encryptionUtilities.decrypt(secret, encryptedUserName);
			String decryptedPassword = encryptionUtilities.decrypt(secret, encryptedPassword);

			// The decrypted values go into a fresh instance rather than into the one returned by
			// getAppLoginCredentials().
			userCredentials = new ContactDetails();
			userCredentials.setDomain(decryptedDomain);
			userCredentials.setPassword(decryptedPassword);
			userCredentials.setUsername(decryptedUserName);

			return userCredentials;
		} else {
			return null;
		}
	}

	private void makeLoginPromptVisible() {
		loginPromptView.setVisibility(View.VISIBLE);

		if (appSettings.isSavePassword()) {
			showPassword.setVisibility(View.VISIBLE);
			if (appStoredPreferences.isAppLoginPasswordSaved()) {
				showPassword.setChecked(true);
			} else {
				showPassword.setChecked(false);
			}
		} else {
			showPassword.setVisibility(View.INVISIBLE);
		}
	}

	private void setLoginCredentials(ContactDetails userCredentials, boolean disableUserName, boolean prependDomain) {
		if (userCredentials != null && userCredentials.getUsername() != null) {

			StringBuffer sBuffer = new StringBuffer();

			// With prependDomain set and domain "corp", user "alice" becomes "corp/alice"; the
			// current callers always pass false.
			if (prependDomain && !userCredentials.getDomain().isEmpty()) {
				sBuffer.append(userCredentials.getDomain());
				sBuffer.append('/');
			}

			String userName = sBuffer.append(userCredentials.getUsername()).toString();

			userNameEdtTxt.setText(userName);
			// The field is locked only when it actually received text, so an empty name stays
			// editable.
			if (disableUserName && userNameEdtTxt.getText().toString().length() > 0) {
				userNameEdtTxt.setEnabled(false);
				userNameEdtTxt.setAlpha((float) 0.5); // change alpha to show it is not-focusable in addition to
				// native behavior.
			}
			passwordEdtText.setText(userCredentials.getPassword());
			InputMethodManager input = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

			// Focus and the soft keyboard go to the first empty field, user name before password;
			// if both are filled, neither is requested.
			if (userNameEdtTxt.getText().toString().isEmpty()) {
				userNameEdtTxt.requestFocus();
				input.showSoftInput(userNameEdtTxt,InputMethodManager.SHOW_IMPLICIT);
			} else if (passwordEdtText.getText().toString().isEmpty()) {
				passwordEdtText.requestFocus();
				input.showSoftInput(passwordEdtText, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	private void createLoginViews() {
		loginPromptView = binding.loginContainer;
		userNameEdtTxt = binding.usernameEditText;
		passwordEdtText = binding.passwordEditText;
		showPassword = binding.savePasswordCheckBox;
		loginButton = binding.loginButton;
		eventLogsView = binding.eventLogText;
		authenticationErrLayout = binding.authenticationMessage;
		authenticationMessageTxtView = binding.authenticationMessage;
		emptyView = findViewById(R.id.emptyView);
		setInputType(passwordEdtText);
	}

	private void attachListeners() {

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		userNameEdtTxt.addTextChangedListener(textWatcher);
		passwordEdtText.addTextChangedListener(textWatcher);

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initiateLoginWithUserProvidedCredentials();
			}
		});

		// Any editor action on the password field, such as the keyboard's done key, triggers the
		// same path as tapping login; returning true consumes the event.
		passwordEdtText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				loginButton.performClick();
				return true;
			}
		});
		
		attachEventLogsListeners();
	}

	private void setInputType(EditText passwordEdtText) {
		// When appSettings.isFeatureEnabled accepts this key, the password field becomes plain text, so
		// characters are shown.
		if (appSettings.isFeatureEnabled("HAI-9999")) {
			passwordEdtText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	private void startEventLogsActivity() {

		Intent intent = new Intent(this, EventLogsActivity.class);
		startActivity(intent);
	}



	private void initiateLoginWithPreDefinedCredentials() {
		initiateLogin();
	}

	private void initiateLoginWithUserProvidedCredentials() {
		// applicationState receives the parsed credentials before validateInput runs, so it is
		// updated even when validation then fails.
		generateUserProvidedCredentials();
		applicationState.setUserCredentials(userProvidedCredentials);

		if (validateInput()) {
			// Only credentials that differ from the resolver's are pushed into settings, and only
			// that branch hides the keyboard; unchanged credentials go straight to initiateLogin.
			if (shouldOverrideRepoCredentials()) {
				appSettings.applyLdapCredentials(userProvidedCredentials);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passwordEdtText.getWindowToken(),0);
				initiateLogin();
			} else {
				initiateLoginWithPreDefinedCredentials();
			}
		}
	}


	private void generateUserProvidedCredentials() {
		userProvidedCredentials = new ContactDetails();
		userProvidedCredentials.setPassword(passwordEdtText.getText().toString());
		String fullName = userNameEdtTxt.getText().toString();
		String domain = "";
		String userName = "";

		// "corp/alice" gives domain "corp" and user "alice"; "a/b/c" keeps only "b" as user;
		// "corp/" gives an empty user because split drops the trailing empty part.
		if (fullName.contains("/")) {
			String[] userNameArray = fullName.split("/");
			if (userNameArray.length > 0) {
				domain = userNameArray[0];
			}
			if (userNameArray.length > 1) {
				userName = userNameArray[1];
			}
		} else if (fullName.contains("\\")) {
			// A backslash form is first passed through replaceFirstOccurrence and then split on
			// "/" like the slash form.
			String sUsername = AppUtils.replaceFirstOccurrence(fullName, "\\", "/");
			String[] userNameArray = sUsername.split("/");
			if (userNameArray.length > 0) {
				domain = userNameArray[0];
			}
			if (userNameArray.length > 1) {
				userName = userNameArray[1];
			}
		} else {
			userName = fullName;
		}
		// An empty typed domain, as in "/alice" or a plain "alice", falls back to the resolver's
		// domain.
		if (domain == null || domain.isEmpty()) {
			domain = loginManager.getCredentials().getDomain();
		}

		userProvidedCredentials.setDomain(domain);
		userProvidedCredentials.setUsername(userName);
	}
	
	private boolean validateInput() {
		boolean isInputValid = false;
		// Validation works on trimmed text, while generateUserProvidedCredentials used the
		// untrimmed text.
		String userName = userNameEdtTxt.getText().toString().trim();
		String password = passwordEdtText.getText().toString().trim();

		if (TextUtils.isEmpty(userName)) {
			setUsernameError(getString(R.string.username_missing_error));
		} else {
			// The separator must sit at index 2 or later, so at least two characters precede it;
			// "ab\\x" is checked as domain form, while "a\\x" falls through and is treated as a
			// plain name that only needs a password.
			if (userName.contains("\\") && userName.indexOf("\\") > 1) {
				int index = userName.indexOf("\\");
				// Text after the separator must be non-blank: "corp\\ " fails with the format
				// error.
				String sBackSlash = userName.substring(index + 1, userName.length()).trim();

				if (TextUtils.isEmpty(sBackSlash)) {
					setUsernameError(getString(R.string.username_not_in_format));
					Logger.errorMessage("[LoginActivity][validateInput]: Please enter username in correct format (domain\\\\username)", true);
					return isInputValid;
				} else {
					isInputValid = true;
				}

			} else if (userName.contains("/") && userName.indexOf('/') > 1) {

				int index = userName.indexOf('/');
				String sForwardSlash = userName.substring(index + 1, userName.length()).trim();

				if (TextUtils.isEmpty(sForwardSlash)) {
					setUsernameError(getString(R.string.username_not_in_format));
					Logger.errorMessage("[LoginActivity][validateInput]: Please enter username in correct format (domain\\\\username)", true);
					return isInputValid;

				} else {
					isInputValid = true;
				}
			} else if (TextUtils.isEmpty(password)) {
				setPasswordError(getString(R.string.password_missing_error));
				Logger.errorMessage("[LoginActivity][validateInput]: Please enter the password", true);
				return isInputValid;
			} else {
				isInputValid = true;
			}
		}
		// Both domain branches accept without looking at the password, so this final check still
		// requires one; a plain name already returned earlier when the password was blank.
		if (isInputValid && TextUtils.isEmpty(password)) {
			setPasswordError(getString(R.string.password_missing_error));
			Logger.errorMessage("[LoginActivity][validateInput]: Please enter the password", true);
			isInputValid = false;
		}
		return isInputValid;
	}

	private void setUsernameError(String message) {
		userNameEdtTxt.requestFocus();
		userNameEdtTxt.setError(message);
	}

	private void setPasswordError(String message) {
		passwordEdtText.requestFocus();
		passwordEdtText.setError(message);
	}

	private boolean shouldOverrideRepoCredentials() {
		return loginManager.isCredentialsChanged(userProvidedCredentials);
	}

	private void initiateLogin() {
		//if scl is not activated, then dont start login process
		if (appStoredPreferences.getApplicationState() != ConfigurationState.CONFIGURED_SUCCESSFULLY) {
			showReloadAppDialog();
		} else if (appStoredPreferences.isApplicationBlocked()) {
			setErrorMessage(getString(R.string.login_blocked_message));
		} else {
			clearErrorMessage();
			launchProgressDialog();
			// A manager is taken from the provider on every attempt and given this activity's
			// callback before authenticate is called.
			AuthenticationManager authenticationManager = authenticationManagerProvider.get();
			authenticationManager.setAuthCallback(authenticationManagerCallback, null);
			authenticationManager.authenticate(false);
		}
	}

	private void launchProgressDialog() {

		// The dialog is built once per instance and reused; being non-cancelable, only
		// hideProgressDialog in the callback removes it.
		if (progressDialog == null) {
			progressDialog = new Dialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setContentView(R.layout.progress_dialog_layout);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			Logger.error("[LoginActivity][hideProgressDialog] Exception thrown while dismissing the progress bar" + e);
		}
	}

	private void startContentListActivity(SyncRequest request) {
		// setUserLoggedIn(true) is set before the new activity starts; finish removes the login
		// screen from the back stack.
		applicationState.setUserLoggedIn(true);
		Intent loginIntent = new Intent(this, ContentListActivity.class);
		loginIntent.putExtra("collationRequest", request);
		loginIntent.putExtra("authentication_mode", RequestType.LOGIN);
		startActivity(loginIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void sendLoggedInEventLog() {
		ContactDetails logUserCredentials = applicationState.getUserCredentials();
		if (logUserCredentials != null && logUserCredentials.getUsername() != null) {
			// The message is the user name immediately followed by the localized suffix, stored in
			// the database and sent onward per the two save modes.
			String logMsg = logUserCredentials.getUsername() + context.getString(R.string.event_log_logged_in);
			eventLogger.logInfo(logMsg, SaveMode.SAVE_IN_DB, SaveMode.SEND_TO_MC);
		}
	}

	private void showReloadAppDialog() {
		// Built lazily and non-cancelable, so the user can leave it only through OK, which
		// restarts at the splash screen and closes this one.
		if (reloadDialog == null) {
			reloadDialog = new Dialog(this);
			reloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			reloadDialog.setCanceledOnTouchOutside(false);
			reloadDialog.setCancelable(false);
			reloadDialog.setContentView(R.layout.reload_config_dialog);

			View okBtn = reloadDialog.findViewById(R.id.okBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reloadDialog.dismiss();
					launchSplashActivity();
					finish();
				}
			});
		}
		if (!reloadDialog.isShowing()) {
			reloadDialog.show();
		}
	}

	private void launchSplashActivity() {
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
	}

	private void saveUserCredentials() {
		ContactDetails saveUserCredentials = new ContactDetails();

		// A new secret comes from encryptionUtilities.generateKey() on every save and is stored alongside
		// the values it encrypted. The user name is saved exactly as typed, including any domain
		// prefix. The domain slot takes loginManager.getCredentials().getDomain(), not the typed domain.
		if (appSettings.isSavePassword() && showPassword.isChecked()) {
			byte[] secret = encryptionUtilities.generateKey();
			String domain = loginManager.getCredentials().getDomain();
			String userNameText = userNameEdtTxt.getText().toString();
			String passwordText = passwordEdtText.getText().toString();
			String encryptedDomain = encryptionUtilities.encrypt(secret, domain);
			String encryptedUserName = encryptionUtilities.encrypt(secret, userNameText);
			String encryptedPassword = encryptionUtilities.encrypt(secret, passwordText);

			saveUserCredentials.setDomain(encryptedDomain);
			saveUserCredentials.setUsername(encryptedUserName);
			saveUserCredentials.setPassword(encryptedPassword);

			appStoredPreferences.setAppLoginEncryptionKey(secret);
			appStoredPreferences.setAppLoginCredentials(saveUserCredentials);
			appStoredPreferences.setAppLoginPasswordSaved(true);
		} else {
			// Unchecked or disabled saving replaces stored credentials with an empty object,
			// clears the flag and stores a zero-length key, so a previously saved password is no
			// longer filled in.
			byte[] secret = "".getBytes();
			appStoredPreferences.setAppLoginEncryptionKey(secret);
			appStoredPreferences.setAppLoginCredentials(saveUserCredentials);
			appStoredPreferences.setAppLoginPasswordSaved(false);
		}

	}


}
