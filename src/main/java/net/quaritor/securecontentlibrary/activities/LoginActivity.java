package net.quaritor.securecontentlibrary.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.CollationUtils;
import net.quaritor.securecontentlibrary.common.EncryptionUtilities;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.d.StringUtils;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.AuthenticationListener;
import net.quaritor.securecontentlibrary.f.NotificationController;
import auth.AuthenticationException;
import errors.AuthenticationError;
import net.quaritor.securecontentlibrary.h.AuthenticationManager;
import net.quaritor.securecontentlibrary.h.LoginManager;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

public class LoginActivity extends BaseActivity {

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
	private NotificationController notificationController;

	@Inject
	private RepositoryDao repositoryDao;

	@Inject
	private AppSettings appSettings;

	@Inject
	private AppStoredPreferences appStoredPreferences;

	@Inject
	private EncryptionUtilities encryptionUtilities;

	@Inject
	private LoginManager loginManager;

	private UserCredentials userProvidedCredentials;

	private BroadcastReceiver logoutInitiatedReceiver;
	private Dialog progressDialog;
	private Dialog reloadDialog;
	private ImageView hubIconImgView;
	// UI elements
	private EditText userNameEdtTxt;
	private EditText passwordEdtText;
	private CheckBox showPassword;
	private Button loginButton;
	private TextView eventLogsView;
	private LinearLayout loginPromptView;
	private LinearLayout authenticationErrLayout;
	private TextView authenticationMessageTxtView;
	private View emptyView;
	private boolean isLoginScreenRequired;
	private boolean isCollationComplete;

	private AuthenticationListener authenticationManagerCallback = new AuthenticationListener() {

		ToastUtils toastUtils = new ToastUtils(LoginActivity.this);

		@Override
		public void authenticationSuccess(UserInfo userInfo, List<AuthenticationItem> appList,
										  AuthenticationMode authenticationMode) {
			// The dialog is dismissed and the fields are read before startContentListActivity
			// finishes this activity.
			hideProgressDialog();
			saveUserCredentials();
			CollationRequest request = collationUtils.a(userInfo, appList, authenticationMode);
			startContentListActivity(request);
			sendLoggedInEventLog();
		}

		@Override
		public void authenticationCacheAvailable(UserInfo userInfo, AuthenticationMode authenticationMode) {
			// Returns without hiding the progress dialog.
			return;
		}

		@Override
		public void authenticationFailure(AuthenticationError authenticationException) {
			// Paired with e(true) in startContentListActivity: false on failure, true just before
			// moving on.
			applicationState.e(false);
			hideProgressDialog();
			String errMsg;
			// Codes 1 to 3 have their own messages; any other code shows the same text as 2.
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
			appSettings.b(repositoryDao.c());
		}

		@Override
		public void authenticationAppLogin(List<AppLoginInfo> appList) {
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero resources disable the entry transition animation.
		overridePendingTransition(0, 0);
		// Members must be injected before clearAllNotifications or any other use of the injected
		// fields.
		AppBootstrapper.getInstance().getInjector().injectMembers(this);
		clearAllNotifications();

		try {
			
			isLoginScreenRequired = loginManager.a();
		}
		catch(AuthenticationException err) {
			// After this return only the blank error layout exists and the login-view fields stay
			// null, so no login-path method may run on this instance.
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
		registerReceivers();
	}

	private void registerReceivers() {

		// Closes this screen when a local logout-started broadcast arrives.
		logoutInitiatedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};

		IntentFilter logoutFilter = new IntentFilter("com.scl.ACTION_LOGOUT_STARTED");
		LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(logoutInitiatedReceiver, logoutFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}

	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(logoutInitiatedReceiver);
	}

	private void clearAllNotifications() {
		notificationController.a();
	}

	private void setErrorLayout(int errorCode) {
		
		setContentView(R.layout.login_blank_layout);
		setErrorViews();
		setErrorListeners();
		setErrorMessage(errorCode);
	}
	
	/**
	 * Only codes 1, 3 and 4 set text. Any other code, including 2, leaves the layout's text
	 * unchanged.
	 */
	private void setErrorMessage(int errorMessage) {
		TextView errMsg = (TextView) findViewById(R.id.errMsgDetailsTextView);
		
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

	private void setErrorListeners() {
		eventLogsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startEventLogsActivity();
			}
		});
		
		// Same long-press reveal as on the login layout, for the error layout.
		findViewById(R.id.scl_image).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				eventLogsView.setVisibility(View.VISIBLE);
				return true;
			}
		});

	}

	private void setErrorViews() {
	  eventLogsView = (TextView)findViewById(R.id.eventLogsButton);

	}

	/**
	 * Needs the login layout's views. emptyView may be absent from the layout, in which case
	 * findViewById left it null.
	 */
	private void setErrorMessage(String message) {
		authenticationErrLayout.setVisibility(View.VISIBLE);
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}
		 authenticationMessageTxtView.setText(message);
	}

	private void clearErrorMessage() {
		authenticationErrLayout.setVisibility(View.INVISIBLE);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		authenticationMessageTxtView.setText("");
	}

	private void setLoginLayout() {
		setContentView(R.layout.login_layout);
		createLoginViews();
		attachListeners();

		if (isLoginScreenRequired) {
			makeLoginPromptVisible();
			UserCredentials userCredentials = getSavedUserCredentials();
			// Saved credentials are read back only under the same appSettings.f() and y()
			// condition that checks the box in makeLoginPromptVisible.
			if (appSettings.f() && appStoredPreferences.y()) {
				if (loginManager.c().a().trim().isEmpty()) {
					setLoginCredentials(userCredentials, false, false);
				} else {
					setLoginCredentials(userCredentials, true, false);
				}
			} else {
				setLoginCredentials(loginManager.c(), true, false);
			}
		}

		// A blocked state shows the message and also stops the automatic login below.
		if (loginManager.l()) {
			setErrorMessage(getString(R.string.login_blocked_message));
		}

		// Auto-login only when no prompt is needed and login is not blocked.
		if (!isLoginScreenRequired && !loginManager.l()) {
			initiateLoginWithPreDefinedCredentials();
		}
	}

	private UserCredentials getSavedUserCredentials() {
		UserCredentials userCredentials = appStoredPreferences.s();
		byte[] secret = appStoredPreferences.x();
		// Returns null when the stored secret is null or has no bytes; setLoginCredentials treats
		// null as nothing to prefill.
		if (secret != null && secret.length > 0) {
			String domainKey = userCredentials.c();
			String userKey = userCredentials.a();
			String passKey = userCredentials.b();
			String decryptedDomain = encryptionUtilities.b(secret, domainKey);
			String decryptedUserName = encryptionUtilities.b(secret, userKey);
			String decryptedPassword = encryptionUtilities.b(secret, passKey);

			// The decrypted values go into a fresh instance rather than into the one returned by
			// s().
			userCredentials = new UserCredentials();
			userCredentials.c(decryptedDomain);
			userCredentials.b(decryptedPassword);
			userCredentials.a(decryptedUserName);

			return userCredentials;
		} else {
			return null;
		}
	}

	private void makeLoginPromptVisible() {
		loginPromptView.setVisibility(View.VISIBLE);

		if (appSettings.f()) {
			showPassword.setVisibility(View.VISIBLE);
			if (appStoredPreferences.y()) {
				showPassword.setChecked(true);
			} else {
				showPassword.setChecked(false);
			}
		} else {
			showPassword.setVisibility(View.INVISIBLE);
		}
	}

	private void setLoginCredentials(UserCredentials userCredentials, boolean disableUserName, boolean prependDomain) {
		if (userCredentials != null && userCredentials.a() != null) {

			StringBuffer sBuffer = new StringBuffer();

			// Every call here passes false. With true, domain "corp" and user "bob" would give
			// "corp/bob", the form generateUserProvidedCredentials splits.
			if (prependDomain && !userCredentials.c().isEmpty()) {
				sBuffer.append(userCredentials.c());
				sBuffer.append('/');
			}

			String userName = sBuffer.append(userCredentials.a()).toString();

			userNameEdtTxt.setText(userName);
			// Locks the field only when it ended up non-empty, so an empty user name stays
			// editable.
			if (disableUserName && userNameEdtTxt.getText().toString().length() > 0) {
				userNameEdtTxt.setEnabled(false);
				userNameEdtTxt.setAlpha((float) 0.5); // change alpha to show it is not-focusable in addition to
				// native behavior.
			}
			passwordEdtText.setText(userCredentials.b());
			InputMethodManager input = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

			// Focuses the first empty field and raises the keyboard there; when both are filled,
			// focus is left alone.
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
		  hubIconImgView = (ImageView) findViewById(R.id.scl_image);
		loginPromptView = (LinearLayout) findViewById(R.id.loginPrompt);
		userNameEdtTxt = (EditText) findViewById(R.id.userName);
		passwordEdtText = (EditText) findViewById(R.id.password);
		showPassword = (CheckBox) findViewById(R.id.savePassword);
		loginButton = (Button) findViewById(R.id.loginButton);
		eventLogsView = (TextView)findViewById(R.id.eventLogsButton);
		authenticationErrLayout = (LinearLayout) findViewById(R.id.authentication);
		authenticationMessageTxtView = (TextView) findViewById(R.id.authenticationMessage);
		emptyView = findViewById(R.id.emptyView);
		setInputType(passwordEdtText);
	}

	private void attachListeners() {

		userNameEdtTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passwordEdtText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initiateLoginWithUserProvidedCredentials();
			}
		});

		eventLogsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startEventLogsActivity();

			}
		});

		passwordEdtText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action on the password field, including Enter, logs in through the
				// button; returning true consumes it.
				loginButton.performClick();
				return true;
			}
		});
		
		// Long-press reveals the event-log entry.
		hubIconImgView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				  eventLogsView.setVisibility(View.VISIBLE);
				return true;
			}
		});

	}

	private void setInputType(EditText passwordEdtText) {
		// When appSettings.a accepts this key, the password field becomes plain text, so
		// characters are shown.
		if (appSettings.a("HAI-9999")) {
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
		generateUserProvidedCredentials();
		// This runs before validateInput, so applicationState receives the credentials even when
		// validation then rejects them.
		applicationState.a(userProvidedCredentials);

		if (validateInput()) {
			// Both branches call initiateLogin. Only this one stores the entered credentials and
			// hides the keyboard first.
			if (shouldOverrideRepoCredentials()) {
				appSettings.a(userProvidedCredentials);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passwordEdtText.getWindowToken(),0);
				initiateLogin();
			} else {
				initiateLoginWithPreDefinedCredentials();
			}
		}
	}


	private void generateUserProvidedCredentials() {
		userProvidedCredentials = new UserCredentials();
		userProvidedCredentials.b(passwordEdtText.getText().toString());
		String fullName = userNameEdtTxt.getText().toString();
		String domain = "";
		String userName = "";

		// Only the first two "/" pieces are used. "corp/user" gives domain "corp" and user "user".
		// "corp/user/x" drops "x". "/user" leaves the domain empty, so the fallback below applies.
		// "corp/" yields only ["corp"] because split drops trailing empty strings, so the user
		// name stays empty.
		if (fullName.contains("/")) {
			String[] userNameArray = fullName.split("/");
			if (userNameArray.length > 0) {
				domain = userNameArray[0];
			}
			if (userNameArray.length > 1) {
				userName = userNameArray[1];
			}
		} else if (fullName.contains("\\")) {
			String sUsername = StringUtils.a(fullName, "\\", "/");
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
		if (domain == null || domain.isEmpty()) {
			domain = loginManager.c().c();
		}

		userProvidedCredentials.c(domain);
		userProvidedCredentials.a(userName);
	}
	
	private boolean validateInput() {
		boolean isInputValid = false;
		String userName = userNameEdtTxt.getText().toString().trim();
		String password = passwordEdtText.getText().toString().trim();

		if (TextUtils.isEmpty(userName)) {
			setUsernameError(getString(R.string.username_missing_error));
		} else {
			if (userName.contains("\\") && userName.indexOf("\\") > 1) {
				int index = userName.indexOf("\\");
				String sBackSlash = userName.substring(index + 1, userName.length()).trim();

				if (TextUtils.isEmpty(sBackSlash)) {
					setUsernameError(getString(R.string.username_not_in_format));
					Logger.b("[LoginActivity][validateInput]: Please enter username in correct format (domain\\\\username)", true);
					return isInputValid;
				} else {
					isInputValid = true;
				}

			} else if (userName.contains("/") && userName.indexOf('/') > 1) {

				int index = userName.indexOf('/');
				String sForwardSlash = userName.substring(index + 1, userName.length()).trim();

				if (TextUtils.isEmpty(sForwardSlash)) {
					setUsernameError(getString(R.string.username_not_in_format));
					Logger.b("[LoginActivity][validateInput]: Please enter username in correct format (domain\\\\username)", true);
					return isInputValid;

				} else {
					isInputValid = true;
				}
			} else if (TextUtils.isEmpty(password)) {
				setPasswordError(getString(R.string.password_missing_error));
				Logger.b("[LoginActivity][validateInput]: Please enter the password", true);
				return isInputValid;
			} else {
				isInputValid = true;
			}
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
		return loginManager.a(userProvidedCredentials);
	}

	/**
	 * Three outcomes: the reload dialog, the blocked message, or a new authentication run with
	 * this activity's callback.
	 */
	private void initiateLogin() {
		//if scl is not activated, then dont start login process
		if (!appStoredPreferences.a()) {
			showReloadAppDialog();
		} else if (appStoredPreferences.f()) {
			setErrorMessage(getString(R.string.login_blocked_message));
		} else {
			clearErrorMessage();
			launchProgressDialog();
			AuthenticationManager authenticationManager = authenticationManagerProvider.get();
			authenticationManager.a(authenticationManagerCallback);
			authenticationManager.a(false);
		}
	}

	private void launchProgressDialog() {

		// Built once and reused. It is not cancelable, so the user cannot dismiss it while
		// authentication runs; the isShowing check avoids showing it twice.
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
		// Dismissing after the window has detached throws IllegalArgumentException; it is logged
		// and ignored.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			Logger.b("[LoginActivity][hideProgressDialog] Exception thrown while dismissing the progress bar" + e);
		}
	}

	private void startContentListActivity(CollationRequest request) {
		applicationState.e(true);
		Intent loginIntent = new Intent(this, ContentListActivity.class);
		loginIntent.putExtra("collationRequest", request);
		// Always LOGIN, whatever mode the callback received.
		loginIntent.putExtra("authentication_mode", AuthenticationMode.LOGIN);
		startActivity(loginIntent);
		// Finishing removes the login screen from the back stack.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void sendLoggedInEventLog() {
		UserCredentials logUserCredentials = applicationState.l();
		if (logUserCredentials != null && logUserCredentials.a() != null) {
			// The resource text is appended directly, with no separator added here.
			String logMsg = logUserCredentials.a() + context.getString(R.string.event_log_logged_in);
			eventLogger.c(logMsg, LogDestination.SAVE_IN_DB, LogDestination.SEND_TO_MC);
		}
	}

	private void showReloadAppDialog() {
		if (reloadDialog == null) {
			reloadDialog = new Dialog(this);
			reloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			reloadDialog.setCanceledOnTouchOutside(false);
			reloadDialog.setCancelable(false);
			reloadDialog.setContentView(R.layout.reload_config_dialog);

			View okBtn = reloadDialog.findViewById(R.id.okBtn);
			// OK dismisses the dialog, restarts from the splash screen and closes this one.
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
		UserCredentials saveUserCredentials = new UserCredentials();

		// A new secret comes from encryptionUtilities.a() on every save and is stored alongside
		// the values it encrypted. The user name is saved exactly as typed, including any domain
		// prefix. The domain slot takes loginManager.c().c(), not the typed domain.
		if (appSettings.f() && showPassword.isChecked()) {
			byte[] secret = encryptionUtilities.a();
			String repositoryID = loginManager.c().c();
			String userNameText = userNameEdtTxt.getText().toString();
			String passwordText = passwordEdtText.getText().toString();
			String encryptedDomain = encryptionUtilities.a(secret, repositoryID);
			String encryptedUserName = encryptionUtilities.a(secret, userNameText);
			String encryptedPassword = encryptionUtilities.a(secret, passwordText);

			saveUserCredentials.c(encryptedDomain);
			saveUserCredentials.a(encryptedUserName);
			saveUserCredentials.b(encryptedPassword);

			appStoredPreferences.a(secret);
			appStoredPreferences.a(saveUserCredentials);
			appStoredPreferences.g(true);
		} else {
			byte[] secret = "".getBytes();
			appStoredPreferences.a(secret);
			appStoredPreferences.b(saveUserCredentials);
			appStoredPreferences.g(false);
		}

	}


}
