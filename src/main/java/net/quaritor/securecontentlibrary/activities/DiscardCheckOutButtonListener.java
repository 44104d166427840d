/*
 * Sends a discard check-out request for one file through CheckOutManager and shows its progress
 * and outcome. onClick hands the file and this object to the manager as the listener.
 * discardCheckOutRunning opens or updates a single progress dialog. The success and failure
 * callbacks close that dialog, show a toast, log the event unless the network was missing, and
 * pass the file and a code to the UI listener. The loading dialog is the only state these
 * callbacks share.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.FileNameUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.DiscardCheckOutListener;
import net.quaritor.securecontentlibrary.contracts.DiscardCheckoutUiListener;
import net.quaritor.securecontentlibrary.managers.CheckOutManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;

/**
 * Discards this user's check-out of one file. A non-cancelable progress dialog shows while the
 * request runs; the result goes to the UI listener: 123456789 when the check-out was discarded,
 * otherwise the failure reason (-1 no network, or the HTTP status).
 */
public class DiscardCheckOutButtonListener implements DiscardCheckOutListener {

    /**
     * Handed to the UI listener on success instead of a failure status.
     */
    private static final int DISCARD_DONE = 123456789;

    private final Context activityContext;
    private final RepoFile file;
    private final AppSettings appSettings;
    private final DiscardCheckoutUiListener discardCheckoutUiListener;
    /**
     * Stays null until the first progress callback. It is reused while it is showing, so later
     * progress messages only change its header.
     */
    private Dialog loadingDialog;

    @Inject
    private CheckOutManager checkOutManager;
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private EventLogger eventLogger;

    public DiscardCheckOutButtonListener(Context activityContext, RepoFile file, AppSettings appSettings,
                                         DiscardCheckoutUiListener discardCheckoutUiListener) {
        this.activityContext = activityContext;
        this.file = file;
        this.appSettings = appSettings;
        this.discardCheckoutUiListener = discardCheckoutUiListener;
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    /**
     * The manager receives this object, so its progress and result come back through the callbacks
     * below.
     */
    public void onClick() {
        checkOutManager.discardCheckOut(file, this);
    }

    @Override
    public void discardCheckOutRunning(String message) {
        // A dialog is built only when none is open. A further progress message while one is
        // showing goes straight to the header update.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new AppCustomDialog(activityContext, restartTimerOnDialogTouchCallback);
            DialogUtils.show(loadingDialog, file, activityContext, appSettings);
            // The request can't be abandoned from this dialog. The cancel button, when the layout
            // has one, is hidden with INVISIBLE, so it keeps its space.
            loadingDialog.setCancelable(false);
            Button cancel = (Button) loadingDialog.findViewById(R.id.cancelBtn);
            if (cancel != null) {
                cancel.setVisibility(View.INVISIBLE);
            }
        }
        TextView header = (TextView) loadingDialog.findViewById(R.id.dialog_header);
        if (header != null) {
            header.setText(message);
        }
    }

    @Override
    public void discardCheckOutSuccess(RepoFile content) {
        dismissDialog();
        toastUtils.showToast(activityContext.getString(R.string.discard_checkout_success,
                FileNameUtils.getDisplayName(appSettings, content.getName())));
        eventLogger.logInfo(activityContext.getString(R.string.discard_checkout_success, content.getFullPath2()),
                SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
        discardCheckoutUiListener.discardCheckoutUIUpdate(content, DISCARD_DONE);
    }

    @Override
    public void discardCheckOutFail(RepoFile repoFile, int status) {
        dismissDialog();
        // A status of -1 shows only the network toast and logs nothing. Any other status shows the
        // file's failure toast and logs an error with SEND_TO_MC and SAVE_IN_DB.
        if (status == -1) {
            toastUtils.showToast(activityContext.getString(R.string.network_not_active));
        } else {
            toastUtils.showToast(activityContext.getString(R.string.discard_checkout_failure,
                    FileNameUtils.getDisplayName(appSettings, repoFile.getName())));
            eventLogger.logError(activityContext.getString(R.string.discard_checkout_failure, repoFile.getFullPath2()),
                    SaveMode.SEND_TO_MC, SaveMode.SAVE_IN_DB);
        }
        // Both failure cases reach the UI listener with the status unchanged; for example, 404
        // arrives as 404.
        discardCheckoutUiListener.discardCheckoutUIUpdate(repoFile, status);
    }

    /**
     * Does nothing when no progress dialog was ever opened or it is already closed, so a result
     * that arrives without a progress message still completes.
     */
    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
