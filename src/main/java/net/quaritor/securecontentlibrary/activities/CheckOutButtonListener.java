/*
 * Handles a tap on a check-out button for one repository file. It checks network availability,
 * file-type support and download eligibility, then registers itself with the CheckOutManager and
 * starts the check-out. The manager reports back through the CheckOutCallback methods. The first
 * running report opens a non-cancellable progress dialog, and the success or failure report closes
 * it and passes the result to the CheckOutUiCallback given by the caller.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.RestartTimerOnDialogTouchCallback;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.common.DownloadUtils;
import net.quaritor.securecontentlibrary.contracts.CheckOutCallback;
import net.quaritor.securecontentlibrary.contracts.CheckOutUiCallback;
import net.quaritor.securecontentlibrary.managers.CheckOutManager;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.common.FileNameUtils;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;

public class CheckOutButtonListener implements View.OnClickListener, CheckOutCallback {
    private final Context activityContext;
    private final RepoFile file;

    @Inject
    private final AppSettings appSettings;
    @Inject
    private DownloadManager downloadManager;
    @Inject
    private DownloadUtils downloadUtils;
    @Inject
    private CheckOutManager checkOutManager;
    @Inject
    private RestartTimerOnDialogTouchCallback restartTimerOnDialogTouchCallback;
    @Inject
    private NetworkUtils networkUtils;
    @Inject
    private ToastUtils toastUtils;
    /**
     * Header and loadingDialog stay null until the first checkOutRunning report creates them in
     * showProgressDialog.
     */
    private TextView header;
    private Dialog loadingDialog;
    private final CheckOutUiCallback checkOutUIUpdateCallBack;

    public CheckOutButtonListener(Context activityContext, RepoFile file, CheckOutUiCallback checkOutUIUpdateCallBack,AppSettings appSettings) {
        this.activityContext = activityContext;
        this.file = file;
        this.checkOutUIUpdateCallBack = checkOutUIUpdateCallBack;
        this.appSettings = appSettings;
        // Fills the @Inject fields from the application component; onClick and the dialog code
        // depend on them, so the listener has to be built through this constructor before it is
        // attached to a view.
        AppBootstrapper.getComponent().getInjector().injectMembers(this);
    }


    @Override
    public void onClick(View view) {
        if(networkUtils.isNetworkAvailable())
        {

            if (downloadManager.isFileTypeNotSupported(file)) {
                // The toast shows the display name worked out from appSettings, followed by the
                // localized message, and no check-out is started.
                toastUtils.showToast(FileNameUtils.getDisplayName(appSettings,file.getName()) + " " + activityContext.getString(R.string.file_type_not_supported));
            } else {
                // When canDownload returns false, the click ends here and this class shows no
                // toast.
                if(downloadUtils.canDownload(file)) {
                    // Registration comes before checkOut so that callbacks raised during this
                    // check-out reach this listener.
                    registerCheckOutManager();
                    checkOutManager.checkOut(file);
                }
            }
        }else{

            toastUtils.showToast(activityContext.getString(R.string.network_not_active));

        }
    }

    private void registerCheckOutManager() {
        checkOutManager.registerCallback(this);
    }

    private void showProgressDialog() {
        loadingDialog = new AppCustomDialog(activityContext, restartTimerOnDialogTouchCallback);
        DialogUtils.show(loadingDialog,this.file, this.activityContext, appSettings);
        // Non-cancellable, so the back key cannot close it while the check-out runs; only
        // checkOutFail or checkOutSuccess dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {}
        });
        header = (TextView) loadingDialog.findViewById(R.id.dialog_header);
        header.setText("Checking Out");
        Button cancel   = (Button) loadingDialog.findViewById(R.id.cancelBtn);
        // INVISIBLE hides the cancel button but keeps its space in the layout, because this dialog
        // offers no way to stop a check-out.
        cancel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void checkOutFail(RepoFile checkedOutFile,int responseCode) {
        // Relies on checkOutRunning having created the dialog first. The dialog closes before the
        // UI callback runs.
        loadingDialog.dismiss();
        checkOutUIUpdateCallBack.updateCheckOutState(checkedOutFile,  responseCode);
    }

    @Override
    public void checkOutRunning(int checkOutPosition) {
        // Repeated running reports reuse the dialog already on screen instead of stacking new
        // ones; checkOutPosition is not used.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            showProgressDialog();
        }
    }

    @Override
    public void checkOutSuccess(RepoFile checkedOutFile) {
        loadingDialog.dismiss();
        // Both outcomes go through updateCheckOutState. On success the second argument is the
        // fixed value 1234567, while failure passes the response code it received.
        checkOutUIUpdateCallBack.updateCheckOutState(checkedOutFile,1234567);
    }

}
