/*
 * Shows a sign-in screen for the repository passed in the launching intent, authenticates against
 * it, and returns the resulting sync request to the caller. onCreate injects dependencies, reads
 * the repository and asks the credentials resolver whether a prompt is needed; a resolver
 * exception switches to an error layout instead. On the login layout the fields are pre-filled
 * from saved encrypted credentials or from the resolver, and the login button parses and validates
 * the entry before authentication starts. When no prompt is needed and remote is not enabled,
 * login starts at once with the configured credentials. Results arrive on one shared listener,
 * which either saves the credentials and finishes with the result or shows an error.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.activity.OnBackPressedCallback;

import errors.AuthenticationError;
import auth.AuthenticationException;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.CollationUtils;
import net.quaritor.securecontentlibrary.common.DownloadQueue;
import net.quaritor.securecontentlibrary.common.EncryptionUtilities;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.AuthenticationListener;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.managers.CredentialsResolver;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

/**
 * Prompts for the repository credentials and authenticates against the repository.
 **/
public class RepoLoginActivity extends BaseActivity {

    /**
     * Injected fields stay null until onCreate calls injectMembers, so nothing may use them before
     * that call.
     */
    @Inject
    private ApplicationState applicationState;

    @Inject
    private CredentialsResolver loginManager;

    /**
     * Injected as a provider, so initiateLogin obtains its manager at login time through get()
     * instead of holding one from injection.
     */
    @Inject
    private Provider<AuthenticationManager> authenticationManagerProvider;

    @Inject
    private CollationUtils collationUtils;

    @Inject
    private AppSettings appSettings;

    @Inject
    private EncryptionUtilities encryptionUtilities;

    @Inject
    private RepositoryDao repositoryDao;

    @Inject
    private AppStoredPreferences appStoredPreferences;

    @Inject
    private EventLogger eventLogger;

    @Inject
    private DownloadQueue fileHierarchyCreationUtils;

    @Inject
    private Context context;

    /**
     * createLoginViews fills the view fields on the login layout. On the error layout only
     * eventLogsView is assigned, by setErrorViews, and the others stay null.
     */
    private LinearLayout loginPromptView;
    private EditText userNameEdtTxt;
    private EditText passwordEdtText;
    private CheckBox showPassword;
    private Button loginButton;
    private TextView authenticationMessageTxtView;
    private TextView eventLogsView;
    /**
     * Result of checkAndResolve. True means the user must type credentials; false lets login start
     * with the resolved credentials.
     */
    private boolean isLoginScreenRequired;
    private Dialog progressDialog;
    private TextChangeListener textChangeListener;
    /**
     * Rebuilt on each login button press by generateUserProvidedCredentials and also handed to
     * applicationState.
     */
    private ContactDetails userProvidedCredentials;
    private Dialog reloadDialog;
    private Repository repository;
    private BroadcastReceiver logoutInitiatedReceiver;


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations shows the screen without a transition animation.
        overridePendingTransition(0, 0);
        // Injection has to happen before the resolver and settings calls below, because they use
        // injected fields.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        extractIntentData();
        // Back is always intercepted and only finishes, so no result is set and the caller gets
        // the default canceled result.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        try {
            // The repository is set before checkAndResolve so that the resolution applies to this
            // repository.
            loginManager.setSelectedRepository(repository);
            isLoginScreenRequired = loginManager.checkAndResolve();
        }
        catch (AuthenticationException ae) {
            setErrorLayout(ae.getErrorCode());
            return;
        }

        setLoginLayout();
    }

    private void extractIntentData() {
        // Reads the repository the caller put in the "repo_data" extra; the rest of the screen
        // works on this object.
        repository = (Repository) getIntent().getSerializableExtra("repo_data");
    }

    /**
     * Sets the login layout.
     **/
    private void setLoginLayout() {
        // Order matters: the layout must be inflated before views are found, and views must be
        // found before listeners are attached and fields filled.
        setContentView(R.layout.repo_login_layout);
        // Keeps a touch outside the window from closing the screen.
        setFinishOnTouchOutside(false);
        createLoginViews();
        attachListeners();
        if (isLoginScreenRequired) {
            makeLoginPromptVisible();
            ContactDetails savedUserCredentials = getSavedUserCredentials();
            // Saved credentials are used only when the save-password setting is on and this
            // repository has a saved password. If the resolver's user name is blank, the saved
            // user name stays editable (allowOnlyMounts false); otherwise a non-empty user name
            // field is locked.
            if (appSettings.isSavePassword() && appStoredPreferences.isPasswordSaved(repository)) {
                if (loginManager.getCredentials().getUserName().trim().isEmpty()) {
                    setLoginCredentials(savedUserCredentials, false, false);
                }
                else {
                    setLoginCredentials(savedUserCredentials, true, false);
                }
            }
            else {
                // Without saved credentials, the resolver's credentials fill the form, and a
                // non-empty user name field is locked.
                setLoginCredentials(loginManager.getCredentials(), true, false);
            }
        }
        // With remote enabled, the blocked-login message is shown, and the automatic login below
        // is skipped.
        if (loginManager.isRemoteEnabled()) {
            setErrorMessage(getString(R.string.login_blocked_message));
        }
        // Automatic login runs only when neither a prompt is needed nor remote is enabled. If it
        // fails while the prompt view is not visible, the failure handler finishes the screen and
        // shows a toast.
        if (!isLoginScreenRequired && !loginManager.isRemoteEnabled()) {
            initiateLoginWithPreDefinedCredentials();
        }
        setHeaderViews();
    }

    /**
     * Constructed enabled (true), so this callback handles every back press while the activity is
     * alive.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };

    /**
     * Sets the views in header bar.
     **/
    private void setHeaderViews() {
        // The close icon finishes without setting a result, the same as back.
        ImageView headerCloseImageView = (ImageView) findViewById(R.id.login_header_close);
        headerCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // finish entire activity
            }
        });
    }

    /**
     * Makes the given field a plain text field when the setting is enabled.
     **/
    private void setInputType(EditText passwordEdtText) {
        // When this feature flag is on, the password field becomes plain text input, so what is
        // typed is not masked.
        if (appSettings.isFeatureEnabled("HAI-9999")) {
            passwordEdtText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Attach the listeners.
     **/
    private void attachListeners() {
        // One watcher instance is created lazily and shared by both fields.
        if (textChangeListener == null) {
            textChangeListener = new TextChangeListener();
        }
        userNameEdtTxt.addTextChangedListener(textChangeListener);
        passwordEdtText.addTextChangedListener(textChangeListener);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateLoginWithUserProvidedCredentials();
            }
        });

        eventLogsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEventLogsActivity();
            }
        });

        // Any editor action on the password field, such as the keyboard's done key, clicks the
        // login button; returning true consumes the action.
        passwordEdtText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                loginButton.performClick();
                return true;
            }
        });
    }

    /**
     * Finds the views of the login layout.
     **/
    private void createLoginViews() {
        loginPromptView = (LinearLayout) findViewById(R.id.loginPrompt1);
        userNameEdtTxt = (EditText) findViewById(R.id.userName);
        passwordEdtText = (EditText) findViewById(R.id.password);
        // The save-password check box is held in the field showPassword. Its checked state decides
        // in saveUserCredentials whether credentials are stored.
        showPassword = (CheckBox) findViewById(R.id.savePassword);
        loginButton = (Button) findViewById(R.id.loginButton);
        eventLogsView = (TextView) findViewById(R.id.eventLogsButton);
        authenticationMessageTxtView = (TextView) findViewById(R.id.authenticationMessage);
        // The password input type is adjusted once, right after the views are found.
        setInputType(passwordEdtText);
    }

    /**
     * Sets the error layout with version and error message.
     **/
    private void setErrorLayout(int errorCode) {
        // The error layout shows the app version and a message chosen by the resolver's error
        // code, in place of any login form.
        setContentView(R.layout.login_blank_layout);
        TextView appVersionTxt = (TextView) findViewById(R.id.appVersion);
        appVersionTxt.setText(AppUtils.getAppVersion(RepoLoginActivity.this));
        setErrorViews();
        setErrorListeners();
        setErrorMessage(errorCode);
    }

    /**
     * Sets the views in error layout.
     **/
    private void setErrorViews() {
        eventLogsView = (TextView) findViewById(R.id.eventLogsButton);
    }

    /**
     * Attaches the listeners of the error layout.
     **/
    private void setErrorListeners() {
        eventLogsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEventLogsActivity();
            }
        });

        // A long press on the image makes the event log button visible; returning true consumes
        // the press so that no click follows.
        findViewById(R.id.scl_image).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                eventLogsView.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    /**
     * Shows the error message for the given error code in the error layout.
     **/
    private void setErrorMessage(int messageType) {
        TextView messageTextView = (TextView) findViewById(R.id.errMsgDetailsTextView);
        // Codes 1, 3 and 4 map to the rooted-device, not-enrolled and not-configured messages, and
        // code 4 joins two strings with a space. Any other code leaves the text view unchanged.
        switch (messageType) {
            case 1:
                messageTextView.setText(R.string.exception_device_rooted);
                break;
            case 3:
                messageTextView.setText(R.string.exception_user_not_enrolled);
                break;
            case 4:
                messageTextView.setText(getString(R.string.application_not_configured) + " " + getString(R.string.contact_admin_info));
                break;
        }
    }

    /**
     * Shows the given authentication error message.
     **/
    private void setErrorMessage(String message) {
        // Overload for the login layout. It shows the authentication message view, which
        // clearErrorMessage hides again before each attempt.
        authenticationMessageTxtView.setVisibility(View.VISIBLE);
        authenticationMessageTxtView.setText(message);
    }

    /**
     * Sets the success response into the intent and sends it back to the calling activity.
     **/
    private void setLoginResult(SyncRequest collationRequest) {
        // Reuses the launching intent, so its "repo_data" extra goes back together with the sync
        // request and RequestType.LOGIN.
        Intent mainActivityIntent = getIntent();
        mainActivityIntent.putExtra("collationRequest", collationRequest);
        mainActivityIntent.putExtra("authentication_mode", RequestType.LOGIN);
        // Result code 2001 is set only here, on a successful authentication; finish then hands
        // control back to the caller.
        setResult(2001, mainActivityIntent);
        finish();
    }

    /**
     * Starts the event log activity.
     **/
    private void startEventLogsActivity() {
        Intent eventLogsIntent = new Intent(RepoLoginActivity.this, EventLogsActivity.class);
        startActivity(eventLogsIntent);
    }

    /**
     * Starts the splash activity.
     **/
    private void launchSplashActivity() {
        // Used by the reload dialog's OK button, which also finishes this activity.
        Intent splashActivityLauncherIntent = new Intent(RepoLoginActivity.this, SplashActivity.class);
        startActivity(splashActivityLauncherIntent);
    }

    /**
     * Clears if any error set anywhere.
     **/
    private void clearErrorMessage() {
        // Hides the view and empties its text, so a stale message does not show during a new
        // attempt.
        authenticationMessageTxtView.setVisibility(View.GONE);
        authenticationMessageTxtView.setText("");
    }

    /**
     * Shows the login prompt and, if allowed, the save password option.
     **/
    private void makeLoginPromptVisible() {
        loginPromptView.setVisibility(View.VISIBLE);
        // The check box appears only when the save-password setting is on. Its first state mirrors
        // whether this repository already has a saved password, so unchecking it and logging in
        // clears the saved copy through saveUserCredentials.
        if (appSettings.isSavePassword()) {
            showPassword.setVisibility(View.VISIBLE);
            if (appStoredPreferences.isPasswordSaved(repository)) {
                showPassword.setChecked(true);
            }
            else {
                showPassword.setChecked(false);
            }
        }
        else {
            showPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Launches the progress dialog.
     **/
    private void launchProgressDialog() {
        // The dialog is built once and reused across attempts. It cannot be cancelled by back or
        // by an outside touch, so it stays up until the callback hides it. The isShowing check
        // avoids showing it twice.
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

    /**
     * Hides the progress dialog.
     **/
    private void hideProgressDialog() {
        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached, so the exception is logged and not propagated.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch (IllegalArgumentException illegalArgumentException) {
            Logger.error("[RepoLoginActivity][hideProgressDialog] Exception thrown while dismissing the progress bar" +
                    illegalArgumentException);
        }
    }

    /**
     * @return the decrypted saved credentials, or null if none are saved
     **/
    private ContactDetails getSavedUserCredentials() {
        // Stored values are encrypted with a per-repository key. All three are decrypted only when
        // the stored key array is non-empty and the stored user name is non-empty; otherwise null
        // is returned. After the not-saving branch of saveUserCredentials stores an empty key
        // array, the length check fails.
        ContactDetails savedUserCredentials = appStoredPreferences.getCredentials(repository);
        byte[] encryptedToken = appStoredPreferences.getRepositoryEncryptionKey(repository);
        if (encryptedToken != null && encryptedToken.length > 0 && !TextUtils.isEmpty(savedUserCredentials.getUserName())) {
            String domain = encryptionUtilities.decrypt(encryptedToken, savedUserCredentials.getDomain());
            String userName = encryptionUtilities.decrypt(encryptedToken, savedUserCredentials.getUserName());
            String password = encryptionUtilities.decrypt(encryptedToken, savedUserCredentials.getPassword());

            ContactDetails userCredentials = new ContactDetails();
            userCredentials.setDomain(domain);
            userCredentials.setPassword(password);
            userCredentials.setUserName(userName);

            return userCredentials;
        }
        return null;
    }

    /**
     * Saves the encrypted credentials when the user chose to save the password, otherwise clears the saved ones.
     **/
    private void saveUserCredentials() {
        // Each save generates a new key, encrypts domain, user name and password with it, and
        // stores key and ciphertext per repository. The domain comes from the resolver, while user
        // name and password are the raw field text, including any typed prefix such as corp/alice.
        ContactDetails userCredentials = new ContactDetails();
        if (appSettings.isSavePassword() && showPassword.isChecked()) {
            byte[] encryptionToken = encryptionUtilities.generateKey();
            String domain = loginManager.getCredentials().getDomain();
            String userName = userNameEdtTxt.getText().toString();
            String password = passwordEdtText.getText().toString();

            String encDomain = encryptionUtilities.encrypt(encryptionToken, domain);
            String encUserName = encryptionUtilities.encrypt(encryptionToken, userName);
            String encPassword = encryptionUtilities.encrypt(encryptionToken, password);

            userCredentials.setDomain(encDomain);
            userCredentials.setUserName(encUserName);
            userCredentials.setPassword(encPassword);
            appStoredPreferences.setRepositoryEncryptionKey(encryptionToken, repository);
            appStoredPreferences.saveCredentials(userCredentials, repository);
            appStoredPreferences.setPasswordSaved(true, repository);
        }
        else {
            // When saving is off, an empty key array and an empty ContactDetails overwrite the old
            // values, and the saved flag is cleared, so setLoginLayout will not use saved
            // credentials next time.
            appStoredPreferences.setRepositoryEncryptionKey("".getBytes(), repository);
            appStoredPreferences.saveCredentials(userCredentials, repository);
            appStoredPreferences.setPasswordSaved(false, repository);
        }
    }

    /**
     * Logs the logged in event of the current user.
     **/
    private void sendLoggedInEventLog() {
        // Logs only when application state holds credentials with a non-null user name. The user
        // name is prefixed to the logged-in text, and the event is saved in the database and sent
        // on.
        ContactDetails userCredentials = applicationState.getUserCredentials();
        if (userCredentials != null && userCredentials.getUserName() != null) {
            eventLogger.log(userCredentials.getUserName() + context.getString(R.string.event_log_logged_in), SaveMode.SAVE_IN_DB, SaveMode.SEND_TO_MC);
        }
    }

    /**
     * Initializes the login action.
     **/
    private void initiateLogin() {
        // The stored blocked flag stops the attempt before any dialog or manager is created.
        // Otherwise the old message is cleared, progress is shown, and a manager is fetched and
        // given this screen's callback before authentication starts.
        if (appStoredPreferences.isApplicationBlocked()) {
            setErrorMessage(getString(R.string.login_blocked_message));
        }
        else {
            clearErrorMessage();
            launchProgressDialog();
            AuthenticationManager authenticationManager = authenticationManagerProvider.get();
            authenticationManager.setAuthCallback(authenticationManagerCallback, repository);
            // NEXT_CLOUD and SMB repositories go through authenticateRepository with the
            // repository; every other type uses authenticate. Both paths pass false.
            if (repository.getType() == RepositoryType.NEXT_CLOUD || repository.getType() == RepositoryType.SMB) {
                authenticationManager.authenticateRepository(false, repository);
            }
            else {
                authenticationManager.authenticate(false);
            }
        }
    }

    /**
     * Sets the parameters required for login.
     **/
    private void initiateLoginWithUserProvidedCredentials() {
        // The credentials are parsed and stored in applicationState before validation, so
        // applicationState holds them even when validation then fails.
        generateUserProvidedCredentials();
        applicationState.setUserCredentials(userProvidedCredentials);
        if (validateInput()) {
            // Changed credentials are applied to the settings before login, per repository for
            // NEXT_CLOUD and SMB. Unchanged entries log in with the configured credentials,
            // without applying anything or hiding the keyboard.
            if (shouldOverrideRepoCredentials()) {
                if (repository.getType() == RepositoryType.NEXT_CLOUD || repository.getType() == RepositoryType.SMB) {
                    appSettings.applyLdapCredentialsTo(userProvidedCredentials, repository);
                }
                else {
                    appSettings.applyLdapCredentials(userProvidedCredentials);
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden before the progress dialog appears.
                inputMethodManager.hideSoftInputFromWindow(passwordEdtText.getWindowToken(), 0);
                initiateLogin();
            }
            else {
                initiateLoginWithPreDefinedCredentials();
            }
        }
    }

    /**
     * This method generates the credentials based on the values provided by the user.
     **/
    private void generateUserProvidedCredentials() {
        // Splits the user name field into domain and user at the separator. For example,
        // corp/alice gives domain corp and user alice, and corp\alice is first turned into
        // corp/alice with the same result. With more parts, a/b/c keeps user b and drops c. For
        // corp/ the split yields only corp, so the user name becomes empty.
        userProvidedCredentials = new ContactDetails();
        userProvidedCredentials.setPassword(passwordEdtText.getText().toString());

        String userName = userNameEdtTxt.getText().toString();
        String domainName = "";
        if ((userName.contains("/"))) {
            String[] domainAndUserNamePair = userName.split("/");
            domainName = domainAndUserNamePair.length > 0 ? domainAndUserNamePair[0] : "";
            userName = domainAndUserNamePair.length > 1 ? domainAndUserNamePair[1] : "";
        }
        else if (userName.contains("\\")) {
            final String userNameWithBackSlashConvertedToForwardSlash = AppUtils.replace(userName, "\\", "/");
            final String[] domainAndUserNamePair = userNameWithBackSlashConvertedToForwardSlash.split("/");
            domainName = domainAndUserNamePair.length > 0 ? domainAndUserNamePair[0] : "";
            userName = domainAndUserNamePair.length > 1 ? domainAndUserNamePair[1] : "";
        }

        // An empty domain falls back to the resolver's domain. For example, plain alice or /alice
        // both get the configured domain.
        if (domainName == null || domainName.isEmpty()) {
            domainName = loginManager.getCredentials().getDomain();
        }
        userProvidedCredentials.setDomain(domainName);
        userProvidedCredentials.setUserName(userName);
    }

    /**
     * @return true if initial app credentials needs to be overriden
     **/
    private boolean shouldOverrideRepoCredentials() {
        // The resolver decides whether the parsed entry differs from the credentials it already
        // holds; this picks between the override and plain login paths.
        return loginManager.isCredentialsChanged(userProvidedCredentials);
    }

    /**
     * Logs in with the credentials already configured.
     **/
    private void initiateLoginWithPreDefinedCredentials() {
        initiateLogin();
    }

    /**
     * Validates the user entered details (user name and password).
     *
     * @return boolean
     **/
    private boolean validateInput() {
        // Both fields are trimmed first, so input made only of spaces counts as missing.
        String userName = userNameEdtTxt.getText().toString().trim();
        String password = passwordEdtText.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            setUsernameError(getString(R.string.username_missing_error));
            return false;
        }
        else if (userName.contains("\\") && userName.indexOf("\\") > 1) {
            if (TextUtils.isEmpty(userName.substring(userName.indexOf("\\") + 1, userName.length()).trim())) {
                setUsernameError(getString(R.string.username_not_in_format));
                Logger.info("[RepoLoginActivity][validateInput]: Please enter username in correct format (domain\\\\username)", true);
                return false;
            }
        }
        else if (userName.contains("/") && userName.indexOf("/") > 1) {
            if (TextUtils.isEmpty(userName.substring(userName.indexOf("/") + 1, userName.length()).trim())) {
                setUsernameError(getString(R.string.username_not_in_format));
                Logger.info("[RepoLoginActivity][validateInput]: Please enter username in correct format (domain\\\\username)", true);
                return false;
            }
        }
        // The password is checked only after the user name passes, so at most one field error is
        // shown per press.
        if (TextUtils.isEmpty(password)) {
            setPasswordError(getString(R.string.password_missing_error));
            Logger.info("[RepoLoginActivity][validateInput]: Please enter the password", true);
            return false;
        }
        return true;
    }

    /**
     * Shows the given error message on the user name field.
     **/
    private void setUsernameError(String errorMessage) {
        // Focus is requested first so that the error appears on the field the user is moved to.
        userNameEdtTxt.requestFocus();
        userNameEdtTxt.setError(errorMessage);
    }

    /**
     * @param errorMessage Sets the password error message in the edit text box.
     **/
    private void setPasswordError(String errorMessage) {
        passwordEdtText.requestFocus();
        passwordEdtText.setError(errorMessage);
    }

    /**
     * Sets the login credentials based on the parameters provided.
     *
     * @param userCredentials  credentials
     **/
    private void setLoginCredentials(ContactDetails userCredentials, boolean allowOnlyMounts, boolean isFromShareIntent) {
        // Null credentials or a null user name leave the fields untouched. A "domain/" prefix is
        // added only when isFromShareIntent is true; every call in this class passes false, so
        // only the user name is shown.
        if (userCredentials != null && userCredentials.getUserName() != null) {
            StringBuffer userNameString = new StringBuffer();
            if (isFromShareIntent) {
                if (!userCredentials.getDomain().isEmpty()) {
                    userNameString.append(userCredentials.getDomain());
                    userNameString.append('/');
                }
            }
            userNameString.append(userCredentials.getUserName());
            userNameEdtTxt.setText(userNameString.toString());

            // A non-empty user name is locked when allowOnlyMounts is set, and alpha 0.5 greys the
            // field out.
            if (allowOnlyMounts && userNameEdtTxt.getText().toString().length() > 0) {
                userNameEdtTxt.setEnabled(false);
                userNameEdtTxt.setAlpha(0.5f);
            }
            passwordEdtText.setText(userCredentials.getPassword());
            InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Focus and the soft keyboard go to the first empty field. For example, a filled user
            // name with no password focuses the password field.
            if (userNameEdtTxt.getText().toString().isEmpty()) {
                userNameEdtTxt.requestFocus();
                inputMethod.showSoftInput(userNameEdtTxt, InputMethodManager.SHOW_IMPLICIT);
            }
            else if (passwordEdtText.getText().toString().isEmpty()) {
                passwordEdtText.requestFocus();
                inputMethod.showSoftInput(passwordEdtText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Shared listener handed to every authentication manager in initiateLogin. Its ToastUtils is
     * bound to this activity when the listener is created.
     */
    private final AuthenticationListener authenticationManagerCallback = new AuthenticationListener() {
        ToastUtils toastUtils = new ToastUtils(RepoLoginActivity.this);

        @Override
        public void authenticationSuccess(Folder folder, List<RepoAuthenticationResponse> authCredentialsList, RequestType requestType) {
            // The dialog is hidden first. Credentials are saved before finish because
            // saveUserCredentials reads the edit texts and the check box.
            hideProgressDialog();
            saveUserCredentials();

            // Builds the sync request from the folder, the per-repository responses and the
            // request type, and returns it through setLoginResult.
            SyncRequest collationRequest = collationUtils.createSyncRequest(folder, authCredentialsList, requestType);
            setLoginResult(collationRequest);
        }

        @Override
        public void authenticationAppLogin(List<Repository> repositories) {

        }

        @Override
        public void authenticationFailure(AuthenticationError errorCode) {
            String errorMessage;
            // Code 1 shows the connection issue and 3 the inactive-network text; code 2 and any
            // other code fall back to the login failure text.
            switch (errorCode.getErrorCode()) {

                case 1:
                    errorMessage = getResources().getString(R.string.connection_issue);
                    break;

                case 2:
                    errorMessage = getResources().getString(R.string.sso_login_failure_error);
                    break;

                case 3:
                    errorMessage = getResources().getString(R.string.network_not_active);
                    break;

                default:
                    errorMessage = getResources().getString(R.string.sso_login_failure_error);
                    break;
            }
            hideProgressDialog();
            // While the prompt is visible, the message stays on screen so the user can retry.
            // Otherwise, as after an automatic login, the screen finishes and the message appears
            // as a toast.
            if (loginPromptView.getVisibility() == View.VISIBLE) {
                setErrorMessage(errorMessage);
            }
            else {
                finish();
                toastUtils.showToast(errorMessage);
            }
            // After every failure the repositories are reloaded from the DAO into the settings.
            appSettings.setRepositories(repositoryDao.fetchRepositories());
        }

        @Override
        public void authenticationCacheAvailable(Folder rootFolder, RequestType requestType) {
        }
    };

    /**
     * The callback for the process when user input has changed.
     **/
    private class TextChangeListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            onUserInteraction();
        }
    }

    /**
     * Shows a dialog that launches the splash screen again.
     **/
    private void showReloadAppDialog() {
        // The dialog is built once and cannot be cancelled. Its OK button dismisses it, launches
        // the splash screen and finishes this activity.
        if (reloadDialog == null) {
            reloadDialog = new Dialog(this);
            reloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            reloadDialog.setCanceledOnTouchOutside(false);
            reloadDialog.setCancelable(false);
            reloadDialog.setContentView(R.layout.reload_config_dialog);
            reloadDialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadDialog.dismiss();
                    launchSplashActivity();
                    finish(); // finish entire activity
                }
            });
        }
        if (!reloadDialog.isShowing()) {
            reloadDialog.show();
        }
    }
}
