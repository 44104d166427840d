/*
 * Hosts a document viewer and editor activity on top of an embedded engine reached through
 * TGVBase, tgvApp and the TGVConfig, TGVRequest and TGVScreen singletons. onCreate registers three
 * listeners, and the engine then drives the flow: onConfigReady pushes display sizes, paths and
 * the permission flags read from the launch intent, onViewReady opens the intent's document, and
 * onDocumentLoaded creates the SecureWrxUIController whose listener builds the toolbar UI. Engine
 * requests for email, images, printing and the clipboard are answered at once or by a sub-activity
 * whose result returns through handleOnActivityResult, matched by request code and the shared
 * event field. Saves mark the document so onPause records its local edit state, and onDestroy
 * blocks on a thread that detaches listeners, shuts the engine down and deletes the working
 * directories.
 */
package net.quaritor.securecontentlibrary.ue2fileviewer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.entwrx.tgv.TGVBase;
import com.entwrx.tgv.app.common.RequestExcelCellEditDialog;
import com.entwrx.tgv.app.common.RequestStringDialog;
import com.entwrx.tgv.lib.TGVCommandResult;
import com.entwrx.tgv.lib.TGVError;
import com.entwrx.tgv.lib.TGVExternalStorage;
import com.entwrx.tgv.lib.TGVFile;
import com.entwrx.tgv.lib.TGVKey;
import com.entwrx.tgv.lib.TGVSecureFSRegister;
import com.entwrx.tgv.lib.TGVThread;
import com.entwrx.tgv.lib.app.TGVAppDocumentLoadedEvent;
import com.entwrx.tgv.lib.app.TGVAppEventAdapter;
import com.entwrx.tgv.lib.app.TGVAppEventListener;
import com.entwrx.tgv.lib.app.TGVAppInitFailedEvent;
import com.entwrx.tgv.lib.app.TGVAppLoadFlags;
import com.entwrx.tgv.lib.app.TGVAppRequestShutdownEvent;
import com.entwrx.tgv.lib.app.TGVAppSaveToTempFileEvent;
import com.entwrx.tgv.lib.app.TGVAppShutdownType;
import com.entwrx.tgv.lib.app.TGVAppUe2FileviewerView;
import com.entwrx.tgv.lib.app.TGVAppViews;
import com.entwrx.tgv.lib.config.TGVConfig;
import com.entwrx.tgv.lib.config.TGVConfigEventAdapter;
import com.entwrx.tgv.lib.config.TGVConfigEventListener;
import com.entwrx.tgv.lib.config.TGVConfigKeyString;
import com.entwrx.tgv.lib.print.PrintInterface;
import com.entwrx.tgv.lib.request.TGVRequest;
import com.entwrx.tgv.lib.request.TGVRequestEventAdapter;
import com.entwrx.tgv.lib.request.TGVRequestEventListener;
import com.entwrx.tgv.lib.request.TGVRequestExcelCellEdit;
import com.entwrx.tgv.lib.request.TGVRequestGetClipboard;
import com.entwrx.tgv.lib.request.TGVRequestGetImage;
import com.entwrx.tgv.lib.request.TGVRequestGetSavePath;
import com.entwrx.tgv.lib.request.TGVRequestImageType;
import com.entwrx.tgv.lib.request.TGVRequestMessageEdit;
import com.entwrx.tgv.lib.request.TGVRequestPrintDocument;
import com.entwrx.tgv.lib.request.TGVRequestResultType;
import com.entwrx.tgv.lib.request.TGVRequestSearchForPrinters;
import com.entwrx.tgv.lib.request.TGVRequestString;
import com.entwrx.tgv.lib.request.TGVRequestTransitionEvent;
import com.entwrx.tgv.lib.request.TGVRequestUploadDocument;
import com.entwrx.tgv.lib.request.TGVRequestUploadDocumentType;
import com.entwrx.tgv.lib.screen.TGVScreen;
import com.google.inject.Inject;
import com.beldarix.javacontrols.Action;
import com.beldarix.javacontrols.FatalErrorDialog;
import com.beldarix.javacontrols.FormattingAction;
import com.beldarix.javacontrols.RequestInfoAction;
import com.beldarix.javacontrols.SecureWrxUIController;
import com.beldarix.javacontrols.SecureWrxUIListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.common.ActivityResultCallback;
import activityresult.ActivityResultHelper;
import coroutines.CoroutineLauncher;
import coroutines.DispatcherProvider;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.PicselViewerClosingActivity;
import net.quaritor.securecontentlibrary.activities.PrintDialogActivity;
import net.quaritor.securecontentlibrary.activities.SaveAsActivity;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.CrashHandler;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.common.WindowInsetsHelper;
import net.quaritor.securecontentlibrary.controller.ConfigurationController;
import net.quaritor.securecontentlibrary.coroutinetask.ImageInsertTask;
import net.quaritor.securecontentlibrary.managers.InactivityManager;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.receivers.FileNewVersionAvailableReceiver;
import net.quaritor.securecontentlibrary.receivers.LogoutReceiver;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;

/**
 * Implements ActivityResultCallback so the ActivityResultHelper built in onCreate with this
 * activity as callback routes every launched sub-activity's result to handleOnActivityResult
 * together with its request code.
 */
public class PicselViewer extends TGVBase implements ActivityResultCallback {

    private static final String TAG = "PicselViewer";
    private static final String debugTag = "ENTWRX Example";
    /**
     * Request codes given to activityResultLauncher; handleOnActivityResult also handles the
     * literal codes 1001 (formula selection) and 1002 (save as), which must stay distinct from
     * these four.
     */
    private static final int ACTIVITY_MESSAGE_EDIT = 1;
    private static final int ACTIVITY_GET_IMAGE_GALLERY = 2;
    private static final int ACTIVITY_GET_IMAGE_CAMERA = 3;
    private static final int ACTIVITY_GET_SAVE_PATH = 4;
    /**
     * An integer, so onConfigReady divides the average dpi by 25 rather than 25.4 when converting
     * to dots per millimetre.
     */
    private static final int MM_PER_INCH = 25;
    /**
     * Finger travel in millimetres, turned into pixels for PicselInt_wanderThreshold in
     * onConfigReady.
     */
    private static final double WANDERTHRESHOLD_IN_MM = 3.0;
    /**
     * Static, so it outlives one activity instance: it becomes true only when tgvApp.start
     * succeeds and false only in the doCleanUp shutdown loop, and startPicsel uses it to choose
     * between loading into the running engine and starting it.
     */
    static boolean picselAppRunning;
    /**
     * Sentinel for subActivityRequestCode meaning no image sub-activity is open, so finish() goes
     * straight to super.finish.
     */
    private static final int NO_ACTIVE_SUB_ACTIVITY = -1;
    /**
     * MIME types accepted by isSupportedExtension, filled once by the static block below.
     */
    private static final ArrayList<String> SUPPORTED_MIME_TYPES = new ArrayList<String>();
    /**
     * Timestamp written to the database by updateFileLocalEditState: first the opened file's
     * lastModified value, then the wall-clock time of the latest save callback.
     */
    private long lastModifiedTime;
    /**
     * Set by the save callback and cleared after onPause writes the edit state, so each save is
     * written to the database once.
     */
    private boolean isDocumentEdited;

    static {
        SUPPORTED_MIME_TYPES.add("application/msword");
        SUPPORTED_MIME_TYPES.add("application/vnd.ms-excel");
        SUPPORTED_MIME_TYPES.add("text/comma-separated-values");
        SUPPORTED_MIME_TYPES.add("application/powerpoint");
        SUPPORTED_MIME_TYPES.add("application/vnd.ms-powerpoint");
        SUPPORTED_MIME_TYPES.add("application/pdf");
        SUPPORTED_MIME_TYPES.add("text/plain");
        SUPPORTED_MIME_TYPES.add("application/x-hwp");
        SUPPORTED_MIME_TYPES.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        SUPPORTED_MIME_TYPES.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        SUPPORTED_MIME_TYPES.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        SUPPORTED_MIME_TYPES.add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        SUPPORTED_MIME_TYPES.add("image/x-wmf");
        SUPPORTED_MIME_TYPES.add("image/x-emf");
        SUPPORTED_MIME_TYPES.add("image/bmp");
        SUPPORTED_MIME_TYPES.add("image/gif");
        SUPPORTED_MIME_TYPES.add("image/jpeg");
        SUPPORTED_MIME_TYPES.add("image/png");
    }

    /**
     * Permission flags, 1 meaning on and 0 off; readIntentExtra overwrites them from intent
     * extras, keeping these values where an extra is absent, and setUIProperties copies them into
     * the engine config.
     */
    private int enableEdit = 1;
    private int enableColumnResize = 0;
    private int enableEmail = 1;
    private int enablePrint = 1;
    private int enableSave = 1;
    private int enableSaveAs = 1;
    private int enableUpload = 0;
    private int enableUploadAs = 0;
    private int enableClipboard = 1;
    private int enablePdfExport = 1;
    /**
     * Repository file from the FILE intent extra; it can be null, and the email-subject and
     * link-handling paths check for that before using it.
     */
    private RepoFile file;
    private TGVRequest tgvRequest;
    private TGVScreen tgvScreen;
    private TGVRequestEventListener tgvRequestListener;
    private TGVConfig tgvConfig;
    private TGVConfigEventListener tgvConfigListener;
    private TGVAppEventListener tgvAppEventListener;
    private TGVExternalStorage extStorageObj;
    private BroadcastReceiver logoutReceiver;
    /**
     * Engine settings directory, set in onConfigReady to the secure path plus /tmp; getExternalDir
     * builds the out folder beneath it.
     */
    private String tmpFiles;
    /**
     * Set by onInitFailed so onRequestShutdown does not call finish again after onError has
     * already finished the activity.
     */
    private boolean tgvInitFailure = false;
    /**
     * Starts true so out-of-memory reports before the first document reaches the screen are
     * dropped; onDocumentOnScreen clears it and each processed out-of-memory report sets it again.
     */
    private boolean suppressOomAlertDialog = true;
    private PrintInterface printInterface = null;
    /**
     * Page count last reported by onScreenPagesChanged.
     */
    private int numPages = 0;
    /**
     * Set when the engine is first started with a content URI; onConfigReady turns it into the
     * PicselConfig_startedWithTempFile config key.
     */
    private boolean startedWithTempFile = false;
    /**
     * Splash view added by showLoadingScreen during onCreate and removed by hideLoadingScreen,
     * which sets it back to null.
     */
    private View loadingScreen = null;
    /**
     * Camera output path made by getTempCameraImageFile and read by the camera result branch,
     * which clears it after notifying the engine.
     */
    private String mCurrentPhotoPath;

    /**
     * Pending engine request of whichever kind was raised last: message edit, image or save path.
     * Each result branch checks its type with instanceof, so a result whose kind does not match
     * the stored request does nothing.
     */
    private Object event;
    private boolean finishingByUser = false;

    /**
     * Set by finish() while an image sub-activity is open, so the image result branches call
     * super.finish once the result has been handled.
     */
    private boolean subActivityFinished;
    /**
     * Request code of the open image sub-activity, set in onGetImage and reset to the sentinel in
     * the image result branches.
     */
    private int subActivityRequestCode = NO_ACTIVE_SUB_ACTIVITY;
    private SecureWrxUIController secureWrxUIController;
    /**
     * Blocking dialog shown during save as and PDF export; created on first use and kept for
     * reuse.
     */
    private AppCustomDialog progressBarSaving;
    /**
     * Remembers whether the pending save as targets PDF, because the 1002 result branch needs it
     * after SaveAsActivity returns.
     */
    private boolean saveAsPdfCalled;
    @Inject
    private ConfigurationController configurationController;
    @Inject
    private FileDao fileDao;
    @Inject
    private AppSettings appSettings;
    @Inject
    private InactivityManager inactivityManager;
    @Inject
    private CoroutineLauncher coroutineLauncher;
    @Inject
    private DispatcherProvider dispatcherProvider;
    @Inject
    private TaskGroupManager taskManager;
    @Inject
    private AppStoredPreferences appStoredPreferences;
    @Inject
    private ContentCreationManager contentCreationManager;
    @Inject
    private SharedContentEntityList sharedContentEntityList;
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;
    @Inject
    private TaskUtils taskUtils;
    @Inject
    private ToastUtils toastUtils;
    private String uriFilePath;
    /**
     * Save-as destination from the 1002 result, read again in onSaveAsCompletedCallback once the
     * conversion ends.
     */
    private ContentEntity contentEntityTarget;
    private boolean shouldStartContentCreationOnDestroy;
    private FileNewVersionAvailableReceiver fileNewVersionAvailableReceiver;
    /**
     * Created in onCreate; every launch through it returns to handleOnActivityResult with the
     * request code it was given.
     */
    private ActivityResultHelper activityResultLauncher;

    private ActivityResultLauncher<Intent> saveAsActivityResultLauncher;

    /**
     * Deletes the attachment copies made for email, the edit and viewer directories and the
     * engine's secure /tmp settings directory, the same path onConfigReady assigns to tmpFiles.
     */
    private void deleteExtraDataInSecureWRX() {
        FileViewerHelper fileViewerHelper = new FileViewerHelper();
        FileCopier.delete(new File(fileViewerHelper.getAttachmentDirectory(new WeakReference<Context>(PicselViewer.this))));
        FileCopier.delete(new File(fileViewerHelper.getEditDirectory(new WeakReference<Context>(PicselViewer.this))));
        FileCopier.delete(new File(fileViewerHelper.getViewerDirectory(PicselViewer.this)));
        FileCopier.delete(new File(fileViewerHelper.getSecurePath() + "/tmp"));
    }

    /**
     * Runs the cleanup on a TGVThread and joins it, so onDestroy does not return until the engine
     * is down and the files are gone; an interrupt only prints the stack trace and lets onDestroy
     * continue.
     */
    private void doCleanUp() {
        Thread shutDownThread = new TGVThread() {
            @Override
            public void run() {
                // Delete the files left in the external output directory.
                File file = getExternalDir();
                // Deletes each entry directly inside tmpFiles/out without recursing into
                // subfolders, and the pass is skipped once extStorageObj is null.
                if (extStorageObj != null) {
                    if (file != null) {
                        if (file.isDirectory()) {
                            String[] children = file.list();
                            if (children != null) {
                                for (String child : children) {
                                    File temp = new File(file, child);
                                    temp.delete();
                                }
                            }
                        }
                    }
                }
                // Listeners are detached before the engine shuts down, so events raised during
                // shutdown reach no handler in this activity.
                if (tgvApp != null) {
                    tgvApp.removeAppEventListener(tgvAppEventListener);
                }

                if (tgvConfig != null) {
                    tgvConfig.removeConfigEventListener(tgvConfigListener);
                    tgvConfig = null;
                }

                // Free the TGVRequest object and remove the associated event listener
                if (tgvRequest != null) {
                    tgvRequest.removeRequestEventListener(tgvRequestListener);
                    tgvRequest = null;
                }

                // Free the TGVScreen object
                if (tgvScreen != null) {
                    tgvScreen = null;
                }

                // Free the Picsel external storage wrapper
                if (extStorageObj != null) {
                    extStorageObj = null;
                }

                //Shutdown the picsel Viewer.
                if (picselAppRunning) {
                    // Repeats shutDown until it reports success, logging each failed attempt; a
                    // null tgvApp ends the loop at once. Clearing the static flag lets the next
                    // instance start the engine afresh.
                    while (picselAppRunning) {
                        if (tgvApp != null) {
                            if (!tgvApp.shutDown()) {
                                Logger.info("[PicselViewer][doCleanUp]Failed to shut down");
                            } else {
                                picselAppRunning = false;
                            }
                        } else {
                            picselAppRunning = false;
                        }
                    }
                }

                // Runs after the loop, once the engine has reported that it shut down.
                deleteExtraDataInSecureWRX();
            }
        };
        try {
            shutDownThread.start();
            shutDownThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both this method and getAppMarketUrl return the store base URL followed by this app's own
     * package name; onConfigReady writes each to a separate config key.
     */
    private static String getAppMarketRateUrl(Context context) {
        String marketBaseUrl = getMarketBaseUrl();

        String appPackage = context.getPackageName();
        return marketBaseUrl + appPackage;
    }

    static String getAppMarketUrl(Context context) {
        String marketBaseUrl = getMarketBaseUrl();

        String appPackage = context.getPackageName();
        return marketBaseUrl + appPackage;
    }

    /**
     * Creates the path for a new camera image and returns it as a file.
     */
    public File getTempCameraImageFile() {
        // The path is kept in mCurrentPhotoPath so the ACTIVITY_GET_IMAGE_CAMERA result branch can
        // check the captured file and hand its path to the engine.
        FileViewerHelper fileViewerHelper = new FileViewerHelper();
        mCurrentPhotoPath = fileViewerHelper.createCameraImagePath(new WeakReference<Context>(this));
        return new File(mCurrentPhotoPath);
    }

    /**
     * @param intent intent carrying the document uri
     */
    private Uri getDocumentUri(Intent intent) {
        return intent.getData();
    }

    /**
     * Returns the file we save the externalised data to.
     */
    private File getExternalDir() {
        // Resolves against tmpFiles, so the path is meaningful only after onConfigReady has set
        // that field.
        return new File(tmpFiles + "/out");
    }

    private int getFileIconResourceId(String fileName) {
        // The icon shown on the splash screen is chosen from the provider name derived from the
        // file name.
        String contentType = AppUtils.getProviderName(fileName);
        return ContentUtils.getTypeIconResource(contentType);
    }

    /**
     * @return market url to download app.
     */
    private static String getMarketBaseUrl() {
        return "market://details?id=";
    }

    /**
     * Hide the loading screen
     */
    private void hideLoadingScreen() {
        // Returns early once the view is gone, so onSplashScreenDone, onDocumentClosed and the
        // HOME view change can each call this and only the first one removes the view.
        if (loadingScreen == null) {
            return;
        }
        removeView(loadingScreen);
        loadingScreen = null;
    }

    private void hideSavingLoader() {
        // Dismisses only a showing dialog; the instance stays for reuse by showSavingLoader.
        if (progressBarSaving != null && progressBarSaving.isShowing()) {
            progressBarSaving.dismiss();
        }
    }

    private void initSecureWrxNewController() {
        // Created once per activity, on the first onDocumentLoaded; the listener passed in has
        // initUIOnFileTypeInfoReceived, which continues with loadSecureWrxNewUIController.
        if (this.secureWrxUIController == null) {
            this.secureWrxUIController = new SecureWrxUIController(getSupportActionBar(), this,
                    tgvApp, uiControllerListener, getIntent(), mainView, this);

            this.secureWrxUIController.performUiOperation(new Action(RequestInfoAction.GET_FILE_TYPE));
        }
    }

    public static boolean isSupportedExtension(String fileName) {
        // MimeTypeMap expects a bare extension such as pdf, which maps to application/pdf and
        // gives true; an unknown extension yields null, which is not in the list, so the result is
        // false.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName);
        return SUPPORTED_MIME_TYPES.contains(mimeType);
    }

    private void loadSecureWrxNewUIController() {

        // Does nothing until initSecureWrxNewController has created the controller.
        if (this.secureWrxUIController != null) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                secureWrxUIController.initHeaderView();
                Handler handler = new Handler(Looper.getMainLooper());
                // Measures after a 500 ms delay on the main thread; the height passed on is the
                // visible window frame minus the action bar, for example a 2000 px frame with a
                // 150 px bar gives 1850.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Rect r = new Rect();
                        viewGroup.getWindowVisibleDisplayFrame(r);
                        visibleAreaHeightCallback((r.height() - actionBar.getHeight()),
                                actionBar.getHeight());
                    }
                }, 500);
            }

            secureWrxUIController.initSecureWrxInViewOrEditMode();

            secureWrxUIController.performUiOperation(new Action(FormattingAction.GET_DOCUMENT_SPECIFIC_FONT_FAMILIES));

            // The header back button finishes and then runs onBackBtnPressed, which opens the
            // closing activity and lets the controller handle the back action.
            findViewById(R.id.btnBackHeader).setOnClickListener(v -> {
                finish();
                onBackBtnPressed();
            });
        }
    }

    /**
     * Used when no document handler matches the file: stops new-version tracking, shows the
     * corrupted-file toast and closes without the fatal dialog.
     */
    private void onDocumentAgentMatchFail() {
        resetFileNewVersionAvailableFile();
        toastUtils.showToast(getString(R.string.key_file_is_corrupted));
        finish();
    }

    /**
     * Try to open an URL with Surf app.
     *
     * @param url
     */
    private void openAppInSurf(String url) {
        // Checks installed packages in turn: the named package receives the URL; failing that, the
        // store package opens the named package's store page; otherwise a toast reports that no
        // app was found.
        if (AppUtils.isPackageInstalled("net.quaritor.surf", PicselViewer.this)) {
            Intent startSurfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startSurfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startSurfIntent);
        } else if (AppUtils.isPackageInstalled("com.android.vending", PicselViewer.this)) { //Google play installed
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.quaritor.surf"));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);
        } else {
            toastUtils.showToast(getString(R.string.toast_app_not_found));
        }
    }

    /**
     * Launches device installed app to view the @param url
     *
     * @param url : url to open
     */
    private void openFileInAvailableApp(String url) {
        // Starts the intent only when at least one activity resolves it, so an unhandled link
        // produces a toast instead of an ActivityNotFoundException.
        Uri path = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, path);
        intent.setData(path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> packageList = pm.queryIntentActivities(intent, 0);
        if (packageList.size() > 0) {
            startActivity(intent);
        } else {
            toastUtils.showToast(getString(R.string.toast_app_not_found));
        }
    }

    /**
     * Opens the file in viewer.
     *
     * @param intent : Intent which has extra data to load the particular file in different views
     */
    private void openFileInViewer(Intent intent) {
        // A VIEW intent opens its data URI; the VIEW extra holds a UE2FvSample.ViewType ordinal,
        // defaults to DOCUMENT_INFO_VIEW when absent, and unknown ordinals fall to DEFAULT_VIEW.
        // Any other action starts the engine on its explorer view with no document.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri documentUri = getDocumentUri(intent);
            uriFilePath = documentUri.getPath();
            // The file's own time becomes the starting edit timestamp; a missing file yields 0
            // from lastModified.
            lastModifiedTime = (new File(uriFilePath)).lastModified();
            int view = intent.getIntExtra("VIEW", UE2FvSample.ViewType.DOCUMENT_INFO_VIEW.ordinal());
            if (view == UE2FvSample.ViewType.DOCUMENT_INFO_VIEW.ordinal()) {
                startPicsel(documentUri, TGVAppViews.DOCUMENT_INFO_VIEW);
            } else if (view == UE2FvSample.ViewType.DOCUMENT_PRINT_VIEW.ordinal()) {
                startPicsel(documentUri, TGVAppViews.PRINT_VIEW);
            } else if (view == UE2FvSample.ViewType.DOCUMENT_SLIDESHOW_VIEW.ordinal()) {
                startPicsel(documentUri, TGVAppViews.SLIDESHOW_VIEW);
            } else {
                startPicsel(documentUri, TGVAppViews.DEFAULT_VIEW);
            }
        } else {
            startPicselWithoutDocument();
        }
    }

    private void openPicselViewerClosingActivity() {
        // Started from onBackBtnPressed just before the controller handles the back press.
        Intent savingFileIntent = new Intent(this, PicselViewerClosingActivity.class);
        savingFileIntent.putExtra("FILE_NAME", (String) getIntent().getSerializableExtra("FILE_NAME"));
        startActivity(savingFileIntent);
    }

    /**
     * Reads intent then extract all information
     */
    private void readIntentExtra(Intent intent) {
        // Go through the permissions and set them accordingly
        enableEdit = intent.getIntExtra("ENABLE_EDIT", enableEdit);
        // Each read falls back to the current field value, so a later call with a new intent keeps
        // earlier settings for any extras it lacks.
        enableColumnResize = intent.getIntExtra("ENABLE_COLUMN_RESIZE", enableColumnResize);
        enableEmail = intent.getIntExtra("ENABLE_EMAIL", enableEmail);
        enablePrint = intent.getIntExtra("ENABLE_PRINT", enablePrint);
        enableSave = intent.getIntExtra("ENABLE_SAVE", enableSave);
        enableSaveAs = intent.getIntExtra("ENABLE_SAVEAS", enableSaveAs);
        enableUpload = intent.getIntExtra("ENABLE_UPLOAD", enableUpload);
        enableUploadAs = intent.getIntExtra("ENABLE_UPLOADAS", enableUpload);
        enablePdfExport = intent.getIntExtra("ENABLE_PDF_EXPORT", enablePdfExport);
        enableClipboard = intent.getIntExtra("ENABLE_CLIPBOARD", enableClipboard);
        // FILE is read before setFileNewVersionAvailable, which hands its URI to the receiver only
        // when the file has a mandatory file.
        file = (RepoFile) intent.getSerializableExtra("FILE");
        setFileNewVersionAvailable(file);
    }

    private void registerLogoutReceiver() {
        // Local broadcasts only; the receiver is unregistered in onDestroy.
        logoutReceiver = new LogoutReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.scl.ACTION_LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);
    }

    private void registerNewFileAvailableReceiver() {
        // Registered in onCreate, before onViewReady's readIntentExtra calls
        // setFileNewVersionAvailable on this receiver.
        fileNewVersionAvailableReceiver = new FileNewVersionAvailableReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.net.soti.securecontentlibrary.file.new.available");
        LocalBroadcastManager.getInstance(PicselViewer.this).registerReceiver(fileNewVersionAvailableReceiver, filter);
    }

    private void resetFileNewVersionAvailableFile() {
        // Called on stop, on errors and on cancelled loads, so the receiver no longer holds this
        // document's URI.
        fileNewVersionAvailableReceiver.setFileCurrentlyViewed(null);
    }

    private void sendBroadcastIfNewVersionAvailable(RepoFile fileToCheck) {
        // Compares the database copy's modified time with the opened file's; a strictly newer
        // database entry, for example 2000 against 1500, sends the local new-version broadcast,
        // while equal or older times send nothing.
        if (fileToCheck != null && fileToCheck.getMandatoryFile() != null) {
            ContentEntity fileInDB = fileDao.fetchFileByUri(fileToCheck.getUri(), fileToCheck.getRepository());
            if (fileInDB != null && fileInDB.getModifiedTime() > fileToCheck.getModifiedTime()) {
                Intent brodcastIntent = new Intent();
                brodcastIntent.setAction("com.net.soti.securecontentlibrary.file.new.available");
                brodcastIntent.putExtra("com.net.soti.securecontentlibrary.file.new.available", file.getUri());
                LocalBroadcastManager.getInstance(PicselViewer.this).sendBroadcast(brodcastIntent);
            }
        }
    }

    private void setActionBar(String fileName) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the action bar takes the view through setCustomView
        // below.
        View actionBarView = inflater.inflate(R.layout.action_bar_settings, null);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setCustomView(actionBarView);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7ac143")));
        }

        TextView title = (TextView) actionBarView.findViewById(R.id.title_text);
        title.setText(fileName);
        ImageView backIcon = actionBarView.findViewById(R.id.back_icon);
        // The back icon in this header stays disabled while the splash screen shows.
        backIcon.setEnabled(false);
    }

    private void setDocumentEditedDetails() {
        // Called from onDocumentSaveCallback; the current time replaces the file's own timestamp
        // for the next database update.
        isDocumentEdited = true;
        lastModifiedTime = System.currentTimeMillis();
    }

    private void setFileNewVersionAvailable(RepoFile newFile) {
        // Files without a mandatory file are not tracked, leaving the receiver's current URI
        // unchanged.
        if (newFile != null && newFile.getMandatoryFile() != null) {
            fileNewVersionAvailableReceiver.setFileCurrentlyViewed(newFile.getUri());
        }
    }

    private void setIsEditEnable() {
        // Only the value 1 enables edit mode; any other value, such as 0, gives view mode.
        isInEditMode = (this.enableEdit == 1);
        collapsedBarHeight = (int) getResources().getDimension(com.beldarix.R.dimen.dp_height_to_reduce_in_edit_mode);
    }

    /**
     * Sets the UI properties from the permissions read from the intent.
     */
    private void setUIProperties() {

        // Set the Email Permission
        tgvConfig.setInt(TGVConfigKeyString.PicselConfig_emailSupported, enableEmail);

        // Set Enable/Disable the Print functionality
        tgvConfig.setInt(TGVConfigKeyString.PicselConfig_printingSupported, enablePrint);

        // Set the Edit Permission
        tgvConfig.setInt(TGVConfigKeyString.PicselConfig_docEditable, enableEdit);

        // Set the column Resize Permission
        tgvConfig.setInt(TGVConfigKeyString.PicselConfig_columnResizable, enableColumnResize);
        // Called from onConfigReady, so tgvConfig is set; the engine sees the flag values held at
        // that moment, since later changes to the fields are not pushed again.
        Logger.info("[PicselViewer][setUIProperties] setUIProperties: SaveAs" + enableSaveAs);
        tgvConfig.setInt(TGVConfigKeyString.PicselConfig_saveAs, enableSaveAs);
        tgvConfig.setInt(TGVConfigKeyString.PicselConfig_allowSave, enableSave);
        tgvConfig.setInt(TGVConfigKeyString.PicselConfig_allowUpload, enableUpload);
        tgvConfig.setInt(TGVConfigKeyString.PicselConfig_allowUploadAs, enableUploadAs);
        tgvConfig.setInt(TGVConfigKeyString.PicselConfig_allowPdfExport, enablePdfExport);
        tgvConfig.setInt(TGVConfigKeyString.PicselConfig_allowClipboard, enableClipboard);
    }

    /**
     * Show loading screen
     */
    private void showLoadingScreen() {
        // Runs from onCreate before the engine starts, using only the launch intent's FILE_NAME
        // extra for the header title, label and icon.
        String fileName = getIntent().getStringExtra("FILE_NAME");
        loadingScreen = getLayoutInflater().inflate(R.layout.securewrx_splash_layout, null, false);
        ImageView imageView = (ImageView) loadingScreen.findViewById(R.id.download_file_icon);
        TextView textView = (TextView) loadingScreen.findViewById(R.id.download_file_name);
        ProgressBar progressBar = (ProgressBar) loadingScreen.findViewById(R.id.download_Progress_Bar);
        int color = getResources().getColor(R.color.light_green);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        setActionBar(fileName);
        textView.setText(fileName);
        imageView.setImageResource(getFileIconResourceId(fileName));
        progressBar.setIndeterminate(true);
        // Added over the engine view until one of the hide callbacks removes it.
        addView(loadingScreen);
    }

    private void showSavingLoader(String title) {
        // The first call builds a non-cancellable, untitled dialog; later calls only change its
        // message, so saving and PDF export share one instance.
        if (progressBarSaving == null) {
            progressBarSaving = new AppCustomDialog(this, restartTimerOnDialogTouchCallback);
            progressBarSaving.setCanceledOnTouchOutside(false);
            progressBarSaving.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressBarSaving.setContentView(R.layout.progress_dialog_layout);
            TextView messageTextView = (TextView) progressBarSaving.findViewById(R.id.content_loading);
            messageTextView.setText(title);
            progressBarSaving.setCancelable(false);
        } else {
            TextView messageTextView = (TextView) progressBarSaving.findViewById(R.id.content_loading);
            messageTextView.setText(title);
        }

        if (!progressBarSaving.isShowing()) {
            progressBarSaving.show();
        }
    }

    /**
     * Launches Picsel part of app.
     *
     * @param documentUri : Uri file path to be opened
     */
    private void startPicsel(Uri documentUri, TGVAppViews initialView) {
        // With the engine already running, the document is loaded into it and a content URI sets
        // the temp-file config key directly instead of through startedWithTempFile; a
        // COMMAND_FAILED load finishes the activity through onError.
        if (picselAppRunning) {
            if (documentUri.getScheme().startsWith("content")) {
                tgvConfig.setInt(TGVConfigKeyString.PicselConfig_startedWithTempFile, 1);
            }
            if (tgvApp.loadDocument(documentUri, this, TGVAppLoadFlags.STARTUP_FILE, initialView) == TGVCommandResult.COMMAND_FAILED) {
                onError("Document failed to load");
            }
        } else {
            //If the URI passed to TG-Viewer starts with "content" it is treated as a temporary file.
            if (documentUri != null && documentUri.getScheme().startsWith("content")) {
                // Recorded for onConfigReady, which turns it into the startedWithTempFile config
                // key.
                startedWithTempFile = true;
            }
            // picselAppRunning becomes true only when start does not report COMMAND_FAILED;
            // otherwise the next call tries start again.
            if (tgvApp.start("dispman-ue2fileviewer", documentUri, this, initialView) != TGVCommandResult.COMMAND_FAILED) {
                picselAppRunning = true;
            }
        }
    }

    /**
     * Launches Picsel part of app to show the file explorer only.
     */
    private void startPicselWithoutDocument() {
        // Starts on the explorer view with a null URI, for intents whose action is not VIEW.
        if (tgvApp.start("dispman-ue2fileviewer", (Uri) null, this, TGVAppViews.VISUAL_EXPLORER_VIEW) != TGVCommandResult.COMMAND_FAILED) {
            picselAppRunning = true;
        }
    }

    /**
     * Callbacks the SecureWrxUIController uses to reach this activity: adding and removing views,
     * keyboard and action bar control, sub-activity launches and save notifications.
     */
    SecureWrxUIListener uiControllerListener = new SecureWrxUIListener() {
        @Override
        public void addView(View view) {
            // Null views are ignored here and in removeView.
            if (view != null)
                PicselViewer.this.addView(view);
        }

        @Override
        public void hideKeyboardFromDocument() {
            if (viewGroup != null) {
                Log.d("SecureWRX", "[PicselViewer][SecureWrxUIListener][hideKeyboardFromDocument] called");
                viewGroup.hideSoftKeyboard();
            }
        }

        @Override
        public void initUIOnFileTypeInfoReceived() {
            loadSecureWrxNewUIController();
        }

        @Override
        public boolean isPicselAppRunning() {
            // Reads the static flag, so it reports whether the engine is running at all, not
            // whether this instance started it.
            return picselAppRunning;
        }

        @Override
        public void onDocumentSaveCallback() {
            Log.d("SecureWRX", "devuser->> onDocumentSaveCallback");
            //Mark the document has been edited so we can later change its edit state in DB
            setDocumentEditedDetails();
        }

        @Override
        public void onSaveAsCompletedCallback(boolean onSaveSuccess) {
            // Ends the save as begun in the 1002 result branch: the inactivity timer is
            // unsuspended and restarted and the loader hidden whatever the outcome.
            Logger.info("[PicselViewer][SecureWrxUIListener][onSaveAsCompletedCallback] success: " + onSaveSuccess);
            inactivityManager.setSuspended(false);
            inactivityManager.startTimeout();
            hideSavingLoader();
            if (onSaveSuccess) {
                // On success the size of the converted file at the save-as edit path is copied
                // into the target, which is then handed to contentCreationManager after finishing;
                // a missing file keeps the old size.
                File outFile = new File(ContentUtils.getEditPathForSaveAs(PicselViewer.this, contentEntityTarget.getRepository(), (RepoFile) contentEntityTarget));
                if (outFile.exists()) {
                    ((RepoFile) contentEntityTarget).setSize(outFile.length());
                }
                finish();
                contentCreationManager.startSave(false, contentEntityTarget);
            } else {
                // On failure only the toast shows and the viewer stays open.
                toastUtils.showToast(getString(R.string.err_msg_save_as_conversion_failed));
            }
        }

        @Override
        public void removeView(View view) {
            if (view != null)
                PicselViewer.this.removeView(view);
        }

        @Override
        public void setActionbarState(boolean visible) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (visible)
                    actionBar.show();
                else actionBar.hide();
            }
        }

        @Override
        public void setScreenActiveRectangle(int left, int top, int right, int bottom) {
            // tgvScreen is null after doCleanUp, so late calls are ignored.
            if (tgvScreen != null) {
                tgvScreen.setActiveRectangle(left, top, right, bottom);
            }
        }

        @Override
        public void showKeyboardInDocument() {
            if (viewGroup != null) {
                Log.d("SecureWRX", "[PicselViewer][SecureWrxUIListener][showKeyboardInDocument] called");
                viewGroup.showSoftKeyboard();
            }
        }

        @Override
        public void startActivityForResult(Class<?> clz, int RequestCode) {
            // Launches through activityResultLauncher with the caller's request code, and the
            // result returns to handleOnActivityResult, where 1001 carries a formula; a null class
            // launches nothing.
            if (clz != null) {
                Intent myIntent = new Intent(PicselViewer.this, clz);
                activityResultLauncher.launch(myIntent, RequestCode);
            }
        }

        @Override
        public void startSaveAsActivityForResult(boolean isPdf) {
            // saveAsPdfCalled must be set before the launch because the 1002 branch reads it when
            // SaveAsActivity returns; location and default name come from the launch intent.
            saveAsPdfCalled = isPdf;
            Intent myIntent = new Intent(PicselViewer.this, SaveAsActivity.class);
            myIntent.putExtra("SAVE_AS_LOCATION", PicselViewer.this.getIntent().getStringExtra("newFileCurrentLocation"));
            myIntent.putExtra("SAVE_AS_DEFAULT_NAME", PicselViewer.this.getIntent().getStringExtra("FILE_NAME"));
            myIntent.putExtra("SAVE_AS_PDF", isPdf);
            activityResultLauncher.launch(myIntent, 1002);
        }

        @Override
        public void updateVisibleAreaAndActionBarHeight() {
            final ActionBar actionBar = getSupportActionBar();
            // A hidden or missing action bar counts as height 0, so the document gets the whole
            // visible frame.
            int actionBarHeight = 0;
            if (actionBar != null && actionBar.isShowing()) {
                actionBarHeight = actionBar.getHeight();
            }

            Rect r = new Rect();
            viewGroup.getWindowVisibleDisplayFrame(r);
            visibleAreaHeightCallback((r.height() - actionBarHeight), actionBarHeight);
        }
    };

    /* Unregister the receiver on Picsel destroy */
    private void unregisterFileNewVersionAvailableReceiver() {
        LocalBroadcastManager.getInstance(PicselViewer.this).unregisterReceiver(fileNewVersionAvailableReceiver);
    }

    private void unregisterLogoutReceiver() {
        LocalBroadcastManager.getInstance(PicselViewer.this).unregisterReceiver(logoutReceiver);
    }

    private void updateFileLocalEditState() {
        // Writes only when a save happened since the last write: the database gets the true flag,
        // lastModifiedTime and the file's current length, then the flag clears so a second onPause
        // writes nothing.
        if (uriFilePath != null && isDocumentEdited) {
            File file = new File(uriFilePath);
            fileDao.updateFileLocalEditState(PicselViewer.this.file, true, lastModifiedTime, file.length());
            isDocumentEdited = false;
        }
    }

    /**
     * Overridden to properly handle results from subactivities launched at the UE2 application level
     */
    @Override
    public void finish() {
        // While a camera or gallery sub-activity is open, finish closes that sub-activity and
        // records the request; the image result branch then calls super.finish, so the engine's
        // image request is answered before the activity goes.
        if (subActivityRequestCode != NO_ACTIVE_SUB_ACTIVITY) {
            subActivityFinished = true;
            finishActivity(subActivityRequestCode);
        } else {
            super.finish();
        }
    }

    @Override
    public void handleOnActivityResult(Intent data, int resultCode, int requestCode) {
        // Branches are picked by request code; those tied to engine requests check the shared
        // event's type and answer it through tgvRequest with ACCEPTED or REJECTED.
        switch (requestCode) {
            case ACTIVITY_MESSAGE_EDIT: {
                if (event instanceof TGVRequestMessageEdit) {
                    TGVRequestMessageEdit emailEvent = (TGVRequestMessageEdit) event;
                    // Any result other than RESULT_CANCELED, including a custom code, is reported
                    // as ACCEPTED.
                    if (resultCode != Activity.RESULT_CANCELED) {
                        emailEvent.setResult(TGVRequestResultType.ACCEPTED);
                    } else {
                        emailEvent.setResult(TGVRequestResultType.REJECTED);
                    }
                    tgvRequest.notifyMessageEdit(emailEvent);
                }
            }
            break;

            case ACTIVITY_GET_IMAGE_GALLERY: {
                if (event instanceof TGVRequestGetImage) {
                    TGVRequestGetImage getImageEvent = (TGVRequestGetImage) event;
                    if (resultCode != Activity.RESULT_CANCELED) {
                        getImageEvent.setResult(TGVRequestResultType.ACCEPTED);
                        // Get image URI.
                        Uri imageUri = data.getData();

                        // A null URI, a null MIME type or a non-image type each reject the request
                        // with a toast; an image URI goes to ImageInsertTask together with the
                        // event and tgvRequest, and this branch does not notify the engine on that
                        // path.
                        if (imageUri != null) {
                            // Try to get MIME type for URI.
                            String mimeType = getContentResolver().getType(imageUri);

                            if (mimeType != null) {
                                if (mimeType.startsWith("image")) {
                                    //Insert cell image into document.
                                    new ImageInsertTask(PicselViewer.this, getImageEvent, tgvRequest, dispatcherProvider, coroutineLauncher).execute(imageUri);
                                } else {
                                    // Not an image, so show toast
                                    toastUtils.showToast(getString(R.string.cannot_insert_image));
                                    getImageEvent.setResult(TGVRequestResultType.REJECTED);
                                    tgvRequest.notifyGetImage(getImageEvent);
                                }
                            } else {
                                // Unknown type, so show toast
                                toastUtils.showToast(getString(R.string.cannot_insert_image));
                                getImageEvent.setResult(TGVRequestResultType.REJECTED);
                                tgvRequest.notifyGetImage(getImageEvent);
                            }
                        } else {
                            // Unknown type, so show toast
                            toastUtils.showToast(getString(R.string.cannot_insert_image));
                            getImageEvent.setResult(TGVRequestResultType.REJECTED);
                            tgvRequest.notifyGetImage(getImageEvent);
                        }
                    } else {
                        getImageEvent.setResult(TGVRequestResultType.REJECTED);
                        tgvRequest.notifyGetImage(getImageEvent);
                    }
                }

                // Cleared whatever the result, and a finish deferred by finish() completes here.
                subActivityRequestCode = NO_ACTIVE_SUB_ACTIVITY;
                if (subActivityFinished) {
                    super.finish();
                }
            }

            break;

            // Formula result: only RESULT_OK with an existing controller forwards the
            // KEY_EXTRA_FORMULA string.
            case 1001: {
                if (resultCode == Activity.RESULT_OK) {
                    if (secureWrxUIController != null) {
                        secureWrxUIController.onFormulaSelected(data.getStringExtra("KEY_EXTRA_FORMULA"));
                    }
                }
                break;
            }

            case 1002: {
                if (resultCode == Activity.RESULT_OK) {
                    // Destination chosen in SaveAsActivity; its local path is pointed at the edit
                    // path computed for save as before any saving starts.
                    ContentEntity target = (ContentEntity) data.getSerializableExtra("FILE");
                    contentEntityTarget = target;
                    if (secureWrxUIController != null && target instanceof RepoFile) {
                        RepoFile repoFile = (RepoFile) target;
                        String editPath = ContentUtils.getEditPathForSaveAs(this, target.getRepository(), repoFile);
                        repoFile.setLocalPath(editPath);
                        showSavingLoader(getString(saveAsPdfCalled ? R.string.msg_exporting_to_pdf : R.string.msg_saving));
                        // Images are saved directly instead of through the viewer.
                        if (!saveAsPdfCalled && ContentUtils.getContentTypeForFile(repoFile.getName()) == ContentType.IMAGE) {
                            ContentUtils.saveImageAs(contentCreationManager, this, taskUtils, data,
                                    getIntent().getData().getPath(), dispatcherProvider);
                            hideSavingLoader();
                            finish();
                            return;
                        }
                        // A session timeout of 0 or less suspends the inactivity manager for the
                        // save, while a positive timeout leaves it running;
                        // onSaveAsCompletedCallback later unsuspends and restarts it.
                        inactivityManager.setSuspended(appSettings.getSessionTimeout() <= 0);
                        inactivityManager.setSaveInProgress(true);
                        // Passes editPath as the output location; the outcome comes back through
                        // onSaveAsCompletedCallback.
                        secureWrxUIController.callSaveAsWithLocation(saveAsPdfCalled, editPath);
                    }
                }
                break;
            }

            case ACTIVITY_GET_IMAGE_CAMERA:

                if (event instanceof TGVRequestGetImage) {
                    TGVRequestGetImage getImageEvent = (TGVRequestGetImage) event;
                    if (resultCode != Activity.RESULT_CANCELED) {
                        try {

                            // With no recorded camera path the request is rejected without reading
                            // any file.
                            if (null == mCurrentPhotoPath) {
                                Log.e("SecureWRX", "[PicselViewer][onActivityResult] External storage is missing");
                                getImageEvent.setResult(TGVRequestResultType.REJECTED);
                                tgvRequest.notifyGetImage(getImageEvent);
                            } else {
                                File file = new File(mCurrentPhotoPath);
                                // The file must exist and be readable to be accepted; either way
                                // the engine is notified and the path cleared so the next capture
                                // gets a new one.
                                if (file.exists() && file.canRead()) {
                                    getImageEvent.setResult(TGVRequestResultType.ACCEPTED);
                                    Log.d("SecureWRX", "[PicselViewer][onActivityResult] Captured camera path: " + mCurrentPhotoPath);
                                    getImageEvent.setResponse(mCurrentPhotoPath);
                                } else {
                                    getImageEvent.setResult(TGVRequestResultType.REJECTED);
                                    Log.e("SecureWRX", "[PicselViewer][onActivityResult] File not accessible");
                                }
                                tgvRequest.notifyGetImage(getImageEvent);
                                mCurrentPhotoPath = null;
                            }
                        } catch (Exception e) {
                            Logger.error("[PicselViewer][onActivityResult] exception observed ", e);
                        }
                    } else {
                        getImageEvent.setResult(TGVRequestResultType.REJECTED);
                        tgvRequest.notifyGetImage(getImageEvent);
                    }

                    subActivityRequestCode = NO_ACTIVE_SUB_ACTIVITY;
                    if (subActivityFinished) {
                        super.finish();
                    }
                }
                break;

            case ACTIVITY_GET_SAVE_PATH: {
                if (event instanceof TGVRequestGetSavePath) {
                    TGVRequestGetSavePath getSavePathEvent = (TGVRequestGetSavePath) event;
                    if (resultCode != Activity.RESULT_CANCELED) {
                        getSavePathEvent.setResult(TGVRequestResultType.ACCEPTED);
                        // Uses the encoded path of the returned URI, so characters such as spaces
                        // stay percent-encoded, for example a b becomes a%20b.
                        getSavePathEvent.setResponse(data.getData().getEncodedPath());
                    } else {
                        getSavePathEvent.setResult(TGVRequestResultType.REJECTED);
                    }
                    tgvRequest.notifyGetSavePath(getSavePathEvent);
                }
            }
            break;

            default: {
                break;
            }
        }
    }

    @Override
    protected boolean isAcceptableGpu(String renderer) {
        // Five listed device models are never accepted. Otherwise the renderer string decides: the
        // first family has its digits joined and rejects only 530 and 531, the second needs a
        // joined number of at least 205, the last two are accepted at any version, and anything
        // else returns false.
        String model = Build.MODEL;
        if (!model.equals("A853") && !model.equals("A854") && !model.equals("A855") && !model.equals("Droid")
                && !model.equals("Milestone")) {
            if (renderer.contains("PowerVR SGX")) {
                // Every run of non-digits is removed, so all digits in the string are joined, for
                // example a string ending in SGX 540 gives 540, which is accepted; unparsable
                // digits fall into the catch and reach return false.
                String digits = renderer.replaceAll("\\D+", "");
                try {
                    int version = Integer.parseInt(digits);
                    return version != 530 && version != 531;
                } catch (Exception e) {
                    // Unparsable version: not acceptable
                }
            } else if (renderer.contains("Adreno")) {
                String digits = renderer.replaceAll("\\D+", "");
                try {
                    // Digits are joined the same way, so a string ending in 220 is accepted and
                    // one ending in 200 is not; more digits than an int holds throw and lead to
                    // false.
                    if (Integer.parseInt(digits) >= 205) {
                        return true;
                    }
                } catch (Exception e) {
                    // Unparsable version: not acceptable
                }
            } else {
                if (renderer.contains("NVIDIA")) {
                    return true;
                }
                if (renderer.contains("Mali")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (secureWrxUIController != null) {
            secureWrxUIController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed first so crashes during the rest of setup also reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        overridePendingTransition(0, 0);
        // Injection must come before the preference read a few lines below.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        FileViewerHelper.basePath = ContentUtils.getBasePath(this);
        // The window feature and FLAG_SECURE are applied before super.onCreate, since
        // requestFeature must precede adding content.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Screenshots and screen recording are blocked unless the ENABLESCREENCAPTURE preference
        // is true; it defaults to false.
        if (!appStoredPreferences.getBoolean("ENABLESCREENCAPTURE", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onCreate(savedInstanceState);
        // The storage wrapper is reset and rebuilt for this instance's data directory; doCleanUp
        // later drops the reference.
        TGVExternalStorage.resetTGVExternalStorageObject();
        extStorageObj = TGVExternalStorage.getTGVExternalStorageObject(getApplicationInfo().dataDir,
                new WeakReference<Context>(this));
        showLoadingScreen();
        // The heap limit from getMaxHeap(32768) and expanding heap are set on tgvApp after
        // super.onCreate and before the engine is started.
        int maxHeap = getMaxHeap(32768);
        tgvApp.setHeapLimit(maxHeap);
        tgvApp.setExpandingHeap();
        // Listeners are added here, before any document is opened; doCleanUp removes each one.
        tgvConfig = TGVConfig.getInstance();
        tgvConfigListener = new PicselViewerConfigListener();
        tgvConfig.addConfigEventListener(tgvConfigListener);
        tgvRequest = TGVRequest.getInstance();
        tgvRequestListener = new PicselViewerRequestListener();
        tgvRequest.addRequestEventListener(tgvRequestListener);
        tgvAppEventListener = new PicselViewerAppListener();
        tgvApp.addAppEventListener(tgvAppEventListener);
        tgvScreen = TGVScreen.getInstance();
        new TGVFile(this);
        TGVSecureFSRegister.register(FileViewerHelper.class);
        registerLogoutReceiver();
        registerNewFileAvailableReceiver();
        activityResultLauncher = new ActivityResultHelper(this, this);
        // API level 35 and up: WindowInsetsHelper applies the window insets.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.applyWindowInsets(getWindow());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each options-menu request becomes a SOFT_KEY_1 press and release sent to the engine;
        // returning false keeps the system menu from showing.
        super.onCreateOptionsMenu(menu);
        // Forward the menu request to the viewer as a soft key press.
        tgvApp.keyPress(TGVKey.SOFT_KEY_1, 0);
        tgvApp.keyRelease(TGVKey.SOFT_KEY_1);
        return false;
    }

    /**
     * Cleans up the viewer and unregisters the receivers.
     */
    @Override
    protected void onDestroy() {
        // doCleanUp blocks until the engine is down; the receivers come off afterwards and the
        // base class tears down last.
        doCleanUp();
        unregisterLogoutReceiver();
        unregisterFileNewVersionAvailableReceiver();
        super.onDestroy();
    }

    /**
     * Called when a fatal error that requires terminating the application has occurred
     */
    public void onError(String msg) {
        // Used for load and init failures: clears the receiver's current URI and finishes, which
        // first closes an open image sub-activity if there is one.
        Logger.info("[PicselViewer][onError] msg : " + msg);
        resetFileNewVersionAvailableFile();
        finish();
    }

    @Override
    protected void onKeyBoardVisible(boolean visible, int keyboardHeight) {
        if (secureWrxUIController != null)
            secureWrxUIController.onKeyBoardVisible(visible, keyboardHeight);
    }

    @Override
    protected void onKeyBoardWillOpen() {
        if (secureWrxUIController != null)
            secureWrxUIController.onKeyboardWillOpen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open search view swallows every key; the menu key returns false, and volume down asks
        // the engine to save to a temporary file, whose progress is logged by
        // onSaveToTempFileInfoEvent.
        if (secureWrxUIController != null && secureWrxUIController.isSearchViewVisible())
            return true;
            // Don't do anything on Menu key
        else if (keyCode == KeyEvent.KEYCODE_MENU)
            return false;
            // Volume down saves the output to a temporary file
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            tgvApp.saveToTemporaryFile();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.debug("[PicselViewer][onLowMemory] memory low quit here");
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so onViewReady reads the new intent's extras and URI; with the
        // engine not running or a non-VIEW action, only the stored intent changes.
        setIntent(intent);

        if (picselAppRunning) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                onViewReady();
            }
        }
    }

    @Override
    public void onPause() {
        // The edit state is stored before the activity leaves the foreground.
        updateFileLocalEditState();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the viewed URI that onStop cleared, then checks the database for a newer
        // version.
        setFileNewVersionAvailable(file);
        sendBroadcastIfNewVersionAvailable(file);
    }

    @Override
    protected void onStop() {
        super.onStop();
        resetFileNewVersionAvailableFile();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (secureWrxUIController != null) {
            secureWrxUIController.resetUIActionPerformedState();
            secureWrxUIController.applyExcelCellTextFromOutsideTap(false);
            if (secureWrxUIController.isHandleTouchFromClipboardDismiss()) {
                // Consume the touch that dismissed the clipboard instead of passing it to the document
                secureWrxUIController.resetHandleTouchFromClipboardDismiss();
                return true;
            }
        }
        return super.onTouch(view, event);
    }

    @Override
    public void onUserInteraction() {
        inactivityManager.restartTimeout();
        super.onUserInteraction();
    }

    /**
     * Called in response to the application having been initialised and ready to start
     * loading documents.
     */
    @Override
    public void onViewReady() {
        // Order matters: readIntentExtra sets file and the flags, setIsEditEnable reads
        // enableEdit, and only then is the document opened; onNewIntent runs this again for a new
        // VIEW intent.
        Intent viewerIntent = getIntent();
        readIntentExtra(viewerIntent);
        setIsEditEnable();
        Logger.debug("-------before intent src uri from intent " + file);
        openFileInViewer(viewerIntent);
    }

    @Override
    protected boolean shouldHandleShowHideKeyboard() {
        if (secureWrxUIController != null)
            return secureWrxUIController.shouldHandlerShowHideKeyboard();
        else return false;
    }

    @Override
    protected boolean isSearchViewVisible() {
        if (secureWrxUIController != null) {
            return secureWrxUIController.isSearchViewVisible();
        }
        return false;
    }

    @Override
    protected boolean onBackBtnPressed() {
        // With no controller yet, back is left to the base class; otherwise the closing activity
        // opens before the controller handles back.
        if (secureWrxUIController != null) {
            openPicselViewerClosingActivity();
            return secureWrxUIController.onBackPressed();
        }
        return false;
    }

    @Override
    protected void visibleAreaHeightCallback(int height, int actionBarHeight) {
        if (secureWrxUIController != null) {
            Log.d("SecureWRX", "[PicselViewer][visibleAreaHeightCallback] height: " + height);
            secureWrxUIController.setVisibleAreaHeight(height);
            secureWrxUIController.setActionBarHeight(actionBarHeight);
        }
    }

    /**
     * Class to handle any TGVAppEvent's  generated by the TGV Viewer. Most of these will only have
     * basic implementations.
     */
    class PicselViewerAppListener extends TGVAppEventAdapter {

        /**
         * Shows the dialog only when showMessage is true, with the text chosen in onError.
         */
        private void showFatalError(String msg, boolean showMessage) {
            if (showMessage) {
                FatalErrorDialog dialog = new FatalErrorDialog(PicselViewer.this, msg);
                dialog.show();
            }
        }

        @Override
        public void onDocumentClosed() {
            if (loadingScreen != null)
                hideLoadingScreen();
        }

        @Override
        public void onDocumentLoadCancel(String uri) {
            resetFileNewVersionAvailableFile();
        }

        @Override
        public void onDocumentLoaded(final TGVAppDocumentLoadedEvent event) {
            // A new document resets clipboard tracking, so the next onGetClipboard returns the
            // current text even if it equals the last text sent.
            getNewClipboardText = true;
            lastUniqueClipboardText = null;
            initSecureWrxNewController();
        }

        @Override
        public void onDocumentOnScreen(String name) {
            suppressOomAlertDialog = false;
        }

        @Override
        public void onError(TGVError errorCode, boolean isFatal) {
            String msg;
            boolean isShowError = true;

            // Every fatal error is handled as OUT_OF_MEMORY. An out-of-memory report is dropped
            // while suppressed; otherwise it sets suppression again, so one report is processed
            // per onDocumentOnScreen.
            if (isFatal)
                errorCode = TGVError.OUT_OF_MEMORY;

            if (errorCode == TGVError.OUT_OF_MEMORY) {
                if (suppressOomAlertDialog) {
                    return;
                } else {
                    suppressOomAlertDialog = true;
                }
            }

            // Only the no-data, translation, internal, password and charset errors show the
            // dialog; AGENT_MATCH_FAILED closes the viewer with a toast instead, and
            // out-of-memory, settings-path and unknown codes show nothing.
            switch (errorCode) {
                case DOCUMENT_AGENT_MATCH_FAILED:
                    msg = getString(com.beldarix.R.string.swrx_msg_cannot_open_file);
                    Logger.info("[PicselViewer][onError]Error: DOCUMENT_AGENT_MATCH_FAILED");
                    onDocumentAgentMatchFail();
                    isShowError = false;
                    break;
                case DOCUMENT_AGENT_MATCH_FAILED_NO_DATA:
                    msg = getString(com.beldarix.R.string.swrx_msg_cannot_open_file);
                    Logger.info("[PicselViewer][onError]Error: DOCUMENT_AGENT_MATCH_FAILED_NO_DATA");
                    break;

                case DOCUMENT_TRANSLATION_FAILED:
                    msg = getString(com.beldarix.R.string.swrx_msg_cannot_open_file);
                    Logger.info("[PicselViewer][onError]Error: DOCUMENT_TRANSLATION_FAILED");
                    break;

                case DOCUMENT_INTERNAL_ERROR:
                    msg = getString(com.beldarix.R.string.swrx_msg_cannot_open_file);
                    Logger.info("[PicselViewer][onError]Error: DOCUMENT_INTERNAL_ERROR");
                    break;

                case DOCUMENT_PASSWORD_PROTECTED:
                    msg = "Error: DOCUMENT_PASSWORD_PROTECTED";
                    Logger.info("[PicselViewer][onError] Error: DOCUMENT_PASSWORD_PROTECTED");
                    break;

                case DOCUMENT_UNSUPPORTED_CHARSET:
                    msg = getString(com.beldarix.R.string.swrx_msg_cannot_open_file);
                    Logger.info("[PicselViewer][onError]Error: DOCUMENT_UNSUPPORTED_CHARSET");
                    break;

                case OUT_OF_MEMORY:
                    msg = "Error: OUT_OF_MEMORY";
                    isShowError = false;
                    Logger.info("[PicselViewer][onError]Error: OUT_OF_MEMORY");
                    break;

                case SETTINGS_PATH_UNDEFINED:
                    msg = "Error: SETTINGS_PATH_UNDEFINED";
                    isShowError = false;
                    Logger.info("[PicselViewer][onError] Error: SETTINGS_PATH_UNDEFINED");
                    break;

                default:
                    msg = "Error: Undefined";
                    isShowError = false;
                    break;
            }
            showFatalError(msg, isShowError);
        }

        @Override
        public void onFatal() {
            Logger.info("[PicselViewer][onFatal] fatal error");
            resetFileNewVersionAvailableFile();
            finish();
        }

        @Override
        public void onInitFailed(TGVAppInitFailedEvent event) {
            Logger.info("[PicselViewer][onInitFailed]Error: Initialisation Failed");
            // Set first so onRequestShutdown skips its finish; each branch passes a localized
            // message to onError, which finishes the activity.
            tgvInitFailure = true;
            switch (event.getFailedCode()) {
                case LICENSE:
                    PicselViewer.this.onError(getString(com.beldarix.R.string.init_error_license));
                    Logger.info("[PicselViewer][onInitFailed]InitFailed: Internal License Check");
                    break;
                case PICSEL_CONTEXT:
                    PicselViewer.this.onError(getString(com.beldarix.R.string.init_error_memory));
                    Logger.info("[PicselViewer][onInitFailed]InitFailed: Not Enough Memory");
                    break;
                case APP:
                    PicselViewer.this.onError(getString(com.beldarix.R.string.init_error_app));
                    Logger.info("[PicselViewer][onInitFailed] InitFailed: UE2 Application");
                    break;
                case THREAD_MODEL:
                    PicselViewer.this.onError(getString(com.beldarix.R.string.init_error_threads));
                    Logger.info("[PicselViewer][onInitFailed] InitFailed: Thread Failure");
                    break;

                default:
                    PicselViewer.this.onError(getString(com.beldarix.R.string.init_error_unknown));
                    Logger.info("[PicselViewer][onInitFailed] InitFailed: Unexpected Error");
                    break;
            }
        }

        @Override
        public void onInlineTextEntry(boolean setVisible, boolean password, boolean action) {
            if (setVisible) {
                viewGroup.showSoftKeyboard(password, action);
            } else {
                viewGroup.hideSoftKeyboard();
            }
        }

        @Override
        public void onMenuItemSelected(int itemId) {
        }

        @Override
        public void onRequestShutdown(TGVAppRequestShutdownEvent event) {
            // Finishes only for host shutdown or NONE, and only when initialisation did not fail.
            if (event.getShutdownType() == TGVAppShutdownType.SHUTDOWN_HOST_APPLICATION
                    || event.getShutdownType() == TGVAppShutdownType.NONE) {
                if (!tgvInitFailure) {
                    finish();
                }
            }
        }

        @Override
        public void onSaveToTempFileInfoEvent(TGVAppSaveToTempFileEvent event, String outFile) {
            switch (event) {
                case STARTED:
                    Logger.info("[PicselViewer][onSaveToTempFileInfoEvent]SaveToTemporary - STARTED");
                    break;

                case UNABLE_TO_START:
                    Logger.info("[PicselViewer][onSaveToTempFileInfoEvent]SaveToTemporary - UNABLE_TO_START");
                    break;

                case ENDED_SUCCESS:
                    Logger.info("[PicselViewer][onSaveToTempFileInfoEvent]SaveToTemporary - ENDED_SUCCESS, outfile=" + outFile);
                    break;

                default:
                    Logger.info("[PicselViewer][onSaveToTempFileInfoEvent]SaveToTemporary - ENDED_ERROR");
                    break;
            }
        }

        @Override
        public void onScreenPagesChanged(int screen, int pages) {
            numPages = pages;
        }

        @Override
        public void onSetClipboardText(String text) {
            setClipboardText(text);
        }

        @Override
        public void onSetFullScreen(boolean isFullScreen) {
            setFullScreen2(isFullScreen);
        }

        @Override
        public void onSetRequestedOrientation(int orientation) {
            int r;
            // A request of 5 maps to the sensor variant of the current orientation, so portrait
            // becomes SENSOR_PORTRAIT and the screen may flip but stays portrait; any other value
            // passes straight to setRequestedOrientation.
            if (orientation == 5) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    r = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                } else {
                    r = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                }
            } else {
                r = orientation;
            }

            setRequestedOrientation(r);
        }

        @Override
        public void onSplashScreenDone() {
            hideLoadingScreen();
        }

        @Override
        public void onStartActivityWithIntent(String action, boolean newTask, String filepath) {

            if (filepath.startsWith("http")) {
                if (file != null && file.getRepository().getRestrictions().isAllowExport()) {
                    final String surfUrl = filepath.replaceFirst("http", "surf");
                    openAppInSurf(surfUrl);
                } else {
                    openFileInAvailableApp(filepath);
                }
            } else {
                startActivityWithIntent(action, filepath);
            }
        }

        @Override
        public void onUe2FileviewerDocEditStateChanged(int newDocEditState) {

        }

        @Override
        public void onUe2FileviewerTopbarStatusChanged(int topBarStatus) {
        }

        @Override
        public void onUe2FileviewerViewChanged(int newView) {
            // Reaching the HOME view also ends the splash screen.
            if (newView == TGVAppUe2FileviewerView.HOME.toInt()) {
                hideLoadingScreen();
            }
        }
    }

    /**
     * Class to handle any TGVConfigEvent's generated by the TGV Viewer. onConfigReady sets up
     * the viewer configuration.
     */
    class PicselViewerConfigListener extends TGVConfigEventAdapter {

        @Override
        public void onConfigReady() {

            // Worked example for 320 by 320 dpi on a 1080 by 1920 screen: dpmm is 320 / 25 = 12.8,
            // the page buffer is 1080 * 1920 * 2 = 4147200, the cache is 2160 by 3840, and the
            // wander threshold is (int) (12.8 * 3.0) = 38 pixels.
            double dpiAvg = (tgvDisplay.screenGetXdpi() + tgvDisplay.screenGetYdpi()) / 2.0;
            double dpmm = dpiAvg / MM_PER_INCH;
            int height = tgvDisplay.screenGetHeight();
            int width = tgvDisplay.screenGetWidth();

            int pageBufferSize = width * height * 2;
            tgvConfig.setInt(TGVConfigKeyString.DispmanPageBufferSize,
                    pageBufferSize);
            tgvConfig.setInt(TGVConfigKeyString.Picsel_HQCacheWidth,
                    width * 2);
            tgvConfig.setInt(TGVConfigKeyString.Picsel_HQCacheHeight,
                    height * 2);
            int wanderThreshold = (int) (dpmm * WANDERTHRESHOLD_IN_MM);
            tgvConfig.setInt(TGVConfigKeyString.PicselInt_wanderThreshold, wanderThreshold);
            tgvConfig.setString(TGVConfigKeyString.Picsel_resourcePath, "file://localhost");

            if ((extStorageObj != null) && (extStorageObj.getPrimaryExternalDrive() != null)) {
                Logger.info("[PicselViewer][onConfigReady]Cannot create temporary storage directory '/mnt/sdcard/secure/tmp'");
            }
            FileViewerHelper fileViewerHelper = new FileViewerHelper();
            // The same directory deleteExtraDataInSecureWRX removes on cleanup; getExternalDir
            // places the out folder under it.
            tmpFiles = fileViewerHelper.getSecurePath() + "/tmp";
            tgvConfig.setString(TGVConfigKeyString.Picsel_settingsPath,
                    tmpFiles);
            try {
                File f = new File(tmpFiles);
                f.mkdirs();
            } catch (Exception e) {
                Logger.info("[PicselViewer][onConfigReady]Cannot create temporary storage directory '" + tmpFiles + "'");
            }

            // The user documents folder is created when missing before the engine is given its
            // path.
            String userDocumentsPath = fileViewerHelper.getUserDocumentsPath();
            File myCustomPathObject = new File(userDocumentsPath);
            if (!myCustomPathObject.exists()) {
                myCustomPathObject.mkdirs();
            }

            tgvConfig.setString(
                    TGVConfigKeyString.Picsel_userDocumentsFolder,
                    userDocumentsPath);
            tgvConfig.setInt(TGVConfigKeyString.Picsel_inlineTextEntry, 1);

            // Permission flags are pushed here, so the engine gets the values held when the config
            // becomes ready.
            setUIProperties();

            tgvConfig.setInt(TGVConfigKeyString.PicselConfig_hasMenuButton, 1);

            String marketUrl = PicselViewer.getAppMarketUrl(PicselViewer.this);
            tgvConfig.setString(TGVConfigKeyString.PicselConfig_appMarketUrl, marketUrl);

            marketUrl = PicselViewer.getAppMarketRateUrl(PicselViewer.this);
            tgvConfig.setString(TGVConfigKeyString.PicselConfig_appMarketRateUrl, marketUrl);

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Camera support is switched off only when no activity can handle image capture;
            // otherwise the engine's default stands.
            if (getPackageManager().resolveActivity(intent, 0) == null) {
                tgvConfig.setInt(TGVConfigKeyString.PicselConfig_cameraSupported, 0);
            }

            // Tell the viewer it was started with a temporary file.
            if (startedWithTempFile) {
                tgvConfig.setInt(TGVConfigKeyString.PicselConfig_startedWithTempFile, 1);
            }
            setLocale();
        }
    }

    /**
     * Class to handle any TGVRequestEvent's generated by the TGV Viewer.
     */
    class PicselViewerRequestListener extends TGVRequestEventAdapter {
        public PicselViewerRequestListener() {
        }

        @Override
        public void onExcelCellEdit(TGVRequestExcelCellEdit excelCellEditRequest) {
            new RequestExcelCellEditDialog(PicselViewer.this, tgvRequest, excelCellEditRequest).show();
        }

        @Override
        public void onGetClipboard(TGVRequestGetClipboard clipboardEvent) {
            String text;

            // Always accepted; the response is null when there is no clipboard text or when it
            // equals the last text sent, so copying abc twice answers abc and then null.
            clipboardEvent.setResult(TGVRequestResultType.ACCEPTED);

            text = getClipboardText();

            if (text == null) {
                clipboardEvent.setResponse(null);
            } else {
                // copy picsel behaviour for clipboard operation, let engine know if its same as before
                if (lastUniqueClipboardText != null && (text == null || text.compareTo(lastUniqueClipboardText) == 0)) {
                    clipboardEvent.setResponse(null);
                } else {
                    lastUniqueClipboardText = text;
                    clipboardEvent.setResponse(text);
                }
            }

            tgvRequest.notifyGetClipboard(clipboardEvent);
        }

        @Override
        public void onGetImage(TGVRequestGetImage getImageEvent) {
            // Stored so the gallery or camera result branch can answer it.
            event = getImageEvent;
            TGVRequestImageType imageType = getImageEvent.getImageType();

            switch (imageType) {
                case CAMERA:
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photo = getTempCameraImageFile();
                    // The camera writes into the temp file through a FileProvider content URI, and
                    // subActivityRequestCode is set so finish() waits for the result.
                    if (photo != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, androidx.core.content.FileProvider.getUriForFile(PicselViewer.this, "net.quaritor.hub.fileprovider", photo));
                        activityResultLauncher.launch(intent, ACTIVITY_GET_IMAGE_CAMERA);
                        subActivityRequestCode = ACTIVITY_GET_IMAGE_CAMERA;
                    }
                    break;

                default:
                    // Any other image type opens a chooser for image content, answered in the
                    // gallery result branch.
                    Intent getPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                    getPhoto.setType("image/*"); //$NON-NLS-1$
                    activityResultLauncher.launch(Intent.createChooser(getPhoto, getString(R.string.select_image)), ACTIVITY_GET_IMAGE_GALLERY);
                    subActivityRequestCode = ACTIVITY_GET_IMAGE_GALLERY;
            }
        }

        @Override
        public void onGetSavePath(TGVRequestGetSavePath getSavePathEvent) {
            // Only stored; the ACTIVITY_GET_SAVE_PATH branch answers it when a result with that
            // code arrives.
            event = getSavePathEvent;
        }

        @Override
        public void onMessageEdit(TGVRequestMessageEdit emailEvent) {
            String action;
            String[] attachments = emailEvent.getAttachments();

            Intent emailIntent = null;

            // Zero or one attachment uses ACTION_SEND and more use ACTION_SEND_MULTIPLE; zero
            // attachments also set the type to text/plain.
            if (attachments.length > 1) {
                action = Intent.ACTION_SEND_MULTIPLE;
            } else {
                action = Intent.ACTION_SEND;
            }

            emailIntent = new Intent(action);

            if (attachments.length == 0) {
                // No attachments defined, open email application with
                // no attachments
                // (Set the mime type to text only when no other type
                // exists)
                emailIntent.setType("text/plain");
            } else {
                ArrayList<Uri> uriList;

                uriList = new ArrayList<Uri>();

                FileViewerHelper fileViewerHelper = new FileViewerHelper();
                // Attachments are copied into this folder and shared from the copies;
                // deleteExtraDataInSecureWRX removes the folder on cleanup.
                File folder = new File(fileViewerHelper.getAttachmentDirectory(new WeakReference<Context>(PicselViewer.this)));
                folder.mkdirs();

                // Create attachments list from emailEvent
                for (String attachment : attachments) {
                    String decodedPath = null;
                    try {
                        // Percent escapes and plus signs are decoded, for example My%20Report.doc
                        // becomes My Report.doc.
                        decodedPath = URLDecoder.decode(attachment, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.debug("[PicselViewerRequest][onMessageEdit] exception");
                    }

                    File src = new File(decodedPath);
                    File dst = new File(folder, src.getName());

                    // Copied in 8 KB chunks; any failure reports ERROR to the engine and returns
                    // without opening the chooser.
                    try (InputStream in = new FileInputStream(src);
                         OutputStream out = new FileOutputStream(dst)) {

                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                        emailEvent.setResult(TGVRequestResultType.ERROR);
                        tgvRequest.notifyMessageEdit(emailEvent);
                        return;
                    }

                    // Convert attachment path to Uri
                    Uri path = androidx.core.content.FileProvider.getUriForFile(PicselViewer.this, "net.quaritor.hub.fileprovider", dst);

                    // Create Uri List
                    uriList.add(path);
                }

                // if multiple items use ACTION_SEND_MULTIPLE
                if (attachments.length == 1) {
                    // Only one attachment provided
                    // Set the stream.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
                    // setFlags replaces every flag, leaving only read permission for the receiving
                    // app.
                    emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Set the stream MIME type.
                    emailIntent.setType(emailEvent.getMimeTypes()[0]);
                } else {
                    // More than one item to attach
                    // Set the stream.
                    emailIntent.putParcelableArrayListExtra(
                            Intent.EXTRA_STREAM, uriList);
                    // Allow any app to handle the attachments as their mime types differ.
                    emailIntent.setType("*/*");
                }
            }


            String to = emailEvent.getTo();
            String cc = emailEvent.getCc();
            String bcc = emailEvent.getBcc();
            String message = emailEvent.getMessage();

            // Each non-null recipient string is split on commas without trimming, so two
            // comma-separated addresses become a two-element array and a space after a comma stays
            // in the next entry.
            if (to != null) {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to.split(","));
            }

            if (cc != null) {
                emailIntent.putExtra(Intent.EXTRA_CC, cc.split(","));
            }
            if (bcc != null) {
                emailIntent.putExtra(Intent.EXTRA_BCC, bcc.split(","));
            }

            if (message != null) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            }

            // The subject is the repository file's name, falling back to the FILE_NAME extra.
            if (file != null && file.getName() != null) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
            } else {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("FILE_NAME"));
            }

            // Stored before the launch so the ACTIVITY_MESSAGE_EDIT branch can report ACCEPTED or
            // REJECTED.
            event = emailEvent;
            activityResultLauncher.launch(Intent.createChooser(emailIntent, null), ACTIVITY_MESSAGE_EDIT);

        }

        @Override
        public void onPrintDocument(TGVRequestPrintDocument printDocumentEvent) {
            Intent print = new Intent(PicselViewer.this, PrintDialogActivity.class);
            final Uri uri = getIntent().getData();

            String fileName = getIntent().getStringExtra("FILE_NAME");
            // The extension is taken after the last dot and lower-cased, so Report.PDF gives pdf
            // and application/pdf; a name without a dot is used whole as the extension.
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

            print.setDataAndType(uri, mimeType);
            print.putExtra("title", fileName);
            // The engine is notified before the print dialog starts; the dialog gets the launch
            // intent's document URI and the looked-up MIME type.
            if (tgvRequest != null)
                tgvRequest.notifyPrintDocument(printDocumentEvent);
            startActivity(print);
        }

        @Override
        public void onSearchForPrinters(TGVRequestSearchForPrinters searchForPrintersEvent) {
            // Hands the request back to the engine unchanged.
            if (searchForPrintersEvent != null)
                tgvRequest.notifySearchForPrinters(searchForPrintersEvent);
        }

        @Override
        public void onString(TGVRequestString stringEvent) {
            new RequestStringDialog(PicselViewer.this, tgvRequest,
                    stringEvent).show();
        }

        @Override
        public void onTransition(TGVRequestTransitionEvent transitionEvent) {
            // Every transition is accepted.
            transitionEvent.setResult(TGVRequestResultType.ACCEPTED);
            tgvRequest.notifyTransition(transitionEvent);
        }

        @Override
        public void onUploadDocument(TGVRequestUploadDocument uploadDocumentEvent) {
            // Builds a long toast describing the request; for SAVE_AS the new name is set to the
            // original name, and every request is then accepted.
            String uploadState = "Upload Document Request:\n";
            uploadState = uploadState + "FileNameOriginal: " + uploadDocumentEvent.getFileNameOriginal() + '\n';
            uploadState = uploadState + "FileNameTemp: " + uploadDocumentEvent.getFileNameTemp() + '\n';
            uploadState = uploadState + "Mime: " + uploadDocumentEvent.getMime();
            if (uploadDocumentEvent.getType() == TGVRequestUploadDocumentType.SAVE_AS) {
                uploadState = uploadState + "Type: Save As\n";
            } else {
                uploadState = uploadState + "Type: Save\n";
            }
            Toast toast = Toast.makeText(getApplicationContext(), uploadState, Toast.LENGTH_LONG);
            toast.show();

            String sourceFileName = uploadDocumentEvent.getFileNameOriginal();
            String tempFileName = uploadDocumentEvent.getFileNameTemp();
            String mime = uploadDocumentEvent.getMime();
            if (uploadDocumentEvent.getType() == TGVRequestUploadDocumentType.SAVE_AS) {
                uploadDocumentEvent.setFileNameNew(sourceFileName);
            }
            uploadDocumentEvent.setResult(TGVRequestResultType.ACCEPTED);
            tgvRequest.notifyUploadDocument(uploadDocumentEvent);
        }
    }
}
