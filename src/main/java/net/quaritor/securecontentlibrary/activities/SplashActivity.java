/*
 * Launch screen that decides where the user goes next. onCreate injects dependencies, renames the
 * previous log file, logs the launch and starts the connectivity service. A logged-in user whose
 * authentication has just completed goes straight to ContentListActivity. Everyone else gets the
 * splash flow: the progress bar is sized and animated, and once runtime permissions are held
 * StartupManager reads the configuration. Its completion callback checks for a content-library
 * repository and agent compatibility before opening AppLoginActivity. If permissions are missing
 * they are requested instead, and the result either relaunches this activity or opens
 * ErrorActivity.
 */
package net.quaritor.securecontentlibrary.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.inject.Inject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.config.McAgentCompatibilityManager;
import app.remote.model.Repository;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.FileUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.SimpleCompletionCallback;
import net.quaritor.securecontentlibrary.managers.StartupManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.permission.PermissionChecker;
import net.quaritor.securecontentlibrary.repository.storage.FeatureToggleDao;
import net.quaritor.securecontentlibrary.services.ConnectivityChangeService;
import net.quaritor.securecontentlibrary.services.MandatoryFileSyncService;
import net.quaritor.securecontentlibrary.ui.UiCommons;

/**
 * the first activity to show the logo and read the configuration
 */
public class SplashActivity extends BaseActivity {

    private TextView appVersion;

    /**
     * Injected fields stay null until injectMembers runs in onCreate, so none of them may be used
     * before that call.
     */
    @Inject
    private StartupManager startupManager;

    @Inject
    private ApplicationState applicationState;

    @Inject
    private AppSettings mAppSettings;

    @Inject
    private McAgentCompatibilityManager mcAgentCompatibilityManager;

    /**
     * Created in setSplashOperation; it also requests the permissions, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private PermissionChecker runtimePermissionHelper;

    @Inject
    private FeatureToggleDao featureToggleDao;

    /**
     * Set only when the splash layout is inflated; updateProgress and the timer depend on that
     * having happened.
     */
    private ProgressBar progress_splash;

    /**
     * Handed to StartupManager.readConfiguration and run once the configuration has been read.
     */
    private final SimpleCompletionCallback readConfigurationCallback = new SimpleCompletionCallback() {
        @Override
        public void onCompleted() {
            Logger.debug("[ReadConfigurationCallback][onCompleted]reading configuration successful");
            // Only setups with a content-library repository need the agent compatibility check;
            // all others go straight to login.
            if (verifyIfContentLibraryAvailable()) {
                if (mcAgentCompatibilityManager.isCompatible(SplashActivity.this, "2025.0.0")) {
                    startAppLogin();
                } else {
                    // The same version string is passed to the check and formatted into the
                    // message. The only action offered leads to login, so the dialog warns the
                    // user but does not stop the flow.
                    final AlertDialog alertDialog = DialogUtils.confirmDialog(SplashActivity.this, getString(R.string.upgrade_mc_agent),
                            String.format(SplashActivity.this.getString(R.string.mc_agent_update_message_for_cl), "2025.0.0"),
                            (dialog, which) -> startAppLogin());

                    // Hiding the negative button and turning off cancel on outside touch leave the
                    // confirm button as the only way onward.
                    Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    cancelButton.setVisibility(View.GONE);

                    alertDialog.setCanceledOnTouchOutside(false);
                }
            } else {
                startAppLogin();
            }
        }
    };

    /**
     * Back press closes the splash screen
     */

    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };


    /**
     * super is not called, so any inherited reaction to user interaction is skipped on this
     * screen.
     */
    @Override
    public void onUserInteraction() {
    }

    /**
     * dayOffset counts days from now: -1 gives yesterday, -2 the day before. The result is
     * formatted as dd-MM-yyyy in GMT.
     */
    private String getPreviousDay(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayOffset);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Rename the old log file present if any when the app opens
     */
    private void renameOldLogFileIfPresent() {
        File directory = FileUtils.getLogsFolder(this);
        File[] files = directory.listFiles();

        // listFiles returns null when the folder is missing or unreadable; in that case, and for
        // an empty folder, nothing is renamed.
        if (files != null && files.length != 0) {
            for (File foundFile : files) {
                if (foundFile.getName().equalsIgnoreCase("Logs.log")) {
                    // The old log gets yesterday's GMT date in dd-MM-yyyy form as its name, with
                    // no extension. If that name is taken, the day before is tried. If both exist,
                    // the file stays as Logs.log.
                    String newPathName = getPreviousDay(-1);
                    File to = new File(directory, newPathName);
                    if (to.exists()) {
                        newPathName = getPreviousDay(-2);
                        to = new File(directory, newPathName);
                    }
                    if (!to.exists()) {
                        foundFile.renameTo(to);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Zero animation resources stop any transition from playing as the splash appears.
        overridePendingTransition(0, 0);
        // This must run before applicationState and the other injected fields are used below.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        UiCommons.showPocView(this);
        renameOldLogFileIfPresent();
        addLogOnAppLaunch();
        startConnectivityChangeService();
        // Binding the callback to this activity's lifecycle removes it automatically when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        // A logged-in user can still end up in the splash flow; setContentList decides.
        if(applicationState.isUserLoggedIn()) {
            setContentList();
        }else {
            setSplashOperation();
        }
    }
    private void addLogOnAppLaunch() {
        try {
            // Reads the version of the "net.quaritor.hub" package. A missing package is only logged,
            // and the launch continues.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo("net.quaritor.hub", 0);
            String version = pInfo.versionName;
            Logger.info("Android version :" + Build.VERSION.RELEASE + "ExampleApp version : " + version, true);
        }  catch (PackageManager.NameNotFoundException e) {
            Logger.error("exception observed", e);
        }
    }

    private void startConnectivityChangeService() {
        startService(new Intent(this, ConnectivityChangeService.class));
    }

    /**
     * This routine is used to perform SplashOperations
     */
    private void setSplashOperation() {
        setContentView(R.layout.activity_splash);
        progress_splash = (ProgressBar) findViewById(R.id.progress_splash);
        appVersion = (TextView)findViewById(R.id.appVersion);
        appVersion.setText(AppUtils.getVersionLabel(this));
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = progress_splash.getLayoutParams();
        // The bar spans half the screen width, for example 540 px on a display 1080 px wide.
        params.width = displayMetrics.widthPixels / 2;
        progress_splash.setLayoutParams(params);
        startupManager.initialize();
        runtimePermissionHelper = PermissionChecker.getInstance(this);
        // Configuration is read only when every permission is already held. Otherwise the flow
        // continues in onRequestPermissionsResult, which relaunches this activity.
        if (runtimePermissionHelper.hasAllPermissions()) {
            startProgressUpdater();
            startupManager.readConfiguration(readConfigurationCallback);
        } else {
            runtimePermissionHelper.setActivity(this);
            runtimePermissionHelper.requestPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startProgressUpdater() {
        // The timer is created inside a runnable posted to the main looper, so its ticks arrive on
        // the UI thread, where the bar may be changed.
        Handler h = new Handler(Looper.getMainLooper());
        updateProgress(20);
        h.post(new Runnable() {
            public void run() {
                // Ticks every 10 ms for up to 5 s. Starting from 20, each tick adds 2 until the
                // value passes 95, so the bar stops at 96 after 38 ticks. Only startAppLogin takes
                // it to 100.
                new CountDownTimer(5000, 10) {
                    @Override
                    public void onFinish() {
                    }
                    @Override
                    public void onTick(long millisUntilFinished) {
                        int progress = progress_splash.getProgress();
                        if (progress <= 95) {
                            progress += 2;
                            updateProgress(progress);
                        }
                    }
                }.start();
            }
        });
    }

    private void updateProgress(int progress) {
        progress_splash.setProgress(progress);
    }

    /**
     * this routine is for starting the Login activity from the function which set the progress bar
     */
    private void startAppLogin() {
        // The bar is filled before leaving. The mandatory file sync starts here, so it begins on
        // every route that reaches login.
        updateProgress(100);
        MandatoryFileSyncService.Companion.startSync(this);
        startActivity(new Intent(this, AppLoginActivity.class));
        finish();
    }

    private void setContentList() {
        Logger.debug("[SplashActivity][onCreate] user is logged in");
        // The flag is cleared before forwarding, so only the first launch after authentication
        // skips to the content list; later launches run the splash flow.
        if (applicationState.isAuthenticationComplete()) {
        applicationState.setAuthenticationComplete(false);
            Intent accessRootIntent = new Intent(this,ContentListActivity.class);
            accessRootIntent.putExtra("isAuthenticationComplete",true);
            startActivity(accessRootIntent);
            finish();
        }else {
            setSplashOperation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false, so an empty grantResults array, as when the request is interrupted, counts
        // as a denial.
        boolean isAllPermissionGranted = false;
        Map<String, Integer> perms = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        // The first denied entry ends the loop with false; the result is true only if every entry
        // was granted.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                isAllPermissionGranted = true;
            } else {
                isAllPermissionGranted = false;
                break;
            }
        }

        /** check if there are any permission denied */
        if (isAllPermissionGranted) {
            // A fresh instance repeats the whole onCreate sequence and, with permissions now held,
            // reads the configuration.
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            Intent errorIntent = new Intent(this, ErrorActivity.class);
            errorIntent.putExtra("permissions_denied", true);
            startActivity(errorIntent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the splash never stays in the back stack once another screen
        // covers it.
        finish();
    }

    /**
     * Returns true at the first content-library repository; an empty list gives false.
     */
    private boolean verifyIfContentLibraryAvailable() {
        List<Repository> repositories = mAppSettings.getRepositories();
        for (Repository repository : repositories) {
            if (repository.getType() == RepositoryType.CONTENT_LIBRARY) {
                return true;
            }
        }
        return false;
    }
}
