/*
 * Builds the help and support screen and routes every click on it through one onClick switch,
 * including the buttons of the clear-logs dialog. onCreate injects members, may send the user to
 * the splash screen, and then lays out the screen. The help dialog and the clear-logs confirmation
 * share one dialog field. Each one closes whatever dialog is open before it is built. Event logs
 * are cleared only when the confirmation's apply button reaches onClick.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.inject.Inject;

import app.ui.binding.HelpLayoutBinding;
import app.ui.binding.HelpSupportBinding;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.CacheClearerImpl;
import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.DialogUtils;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.repository.storage.EventLogDao;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;

/**
 * The help and support screen of the drawer: the online help, the event logs, the support
 * contact, and clearing the stored event logs.
 */
public class HelpSupportActivity extends BaseActivity implements View.OnClickListener {

    @Inject
    private ApplicationState applicationState;
    @Inject
    private EventLogDao eventLogDao;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private CacheClearerImpl restartTimerOnDialogTouchCallback;

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first because redirectToSplash reads the injected applicationState.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        AppUtils.redirectToSplash(this, this, applicationState);
        // Window features must be requested before content is set, so this call stays ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        HelpSupportBinding binding = HelpSupportBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ActionBarHelper.setUpActionBar(this, R.layout.action_bar_settings, R.string.help_support, this);
        binding.help.setOnClickListener(this);
        binding.eventLogs.setOnClickListener(this);
        binding.support.setOnClickListener(this);
        binding.clearEventLogs.setOnClickListener(this);
    }

    /**
     * The apply and cancel buttons of the clear-logs dialog also use this listener, which is why
     * their ids appear among the cases.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                getOnBackPressedDispatcher().onBackPressed();
                break;
            case R.id.help:
                showHelp();
                break;
            case R.id.eventLogs:
                startActivity(new Intent(this, EventLogsActivity.class));
                break;
            case R.id.support:
                startActivity(new Intent(this, SupportInformationActivity.class));
                break;
            case R.id.clearEventLogs:
                showClearEventLogsDialog();
                break;
            // The confirmation closes first; then every stored event log is removed and a toast
            // reports it.
            case R.id.applyBtn:
                dismissDialog();
                eventLogDao.clearAllEventLogs();
                toastUtils.showToast(getString(R.string.event_logs_cleared));
                break;
            case R.id.cancelBtn:
                dismissDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home item acts like the back icon, and other items go to the framework.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The help of this version of the app, in a web view; the progress bar shows until the page
     * has loaded.
     */
    private void showHelp() {
        // Closing an open dialog first keeps the shared field pointing at the only live dialog.
        dismissDialog();
        dialog = new AppCustomDialog(this, restartTimerOnDialogTouchCallback);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final HelpLayoutBinding helpBinding = HelpLayoutBinding.inflate(getLayoutInflater());
        dialog.setContentView(helpBinding.getRoot());
        helpBinding.progressBar.setVisibility(View.VISIBLE);
        helpBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                helpBinding.progressBar.setVisibility(View.GONE);
            }
        });
        // HELP_URL_FORMAT takes APP_VERSION as its argument. The dialog is shown at once while the
        // page loads behind the progress bar.
        helpBinding.webView.loadUrl(String.format(ContentLibraryConstants.HELP_URL_FORMAT, ContentLibraryConstants.APP_VERSION));
        dialog.show();
    }

    private void showClearEventLogsDialog() {
        dismissDialog();
        dialog = new AppCustomDialog(this, restartTimerOnDialogTouchCallback);
        // showDeleteCacheDialog supplies the confirmation layout. Its header and text are then
        // replaced with the event-log wording, and both buttons are wired to this activity's
        // onClick.
        DialogUtils.showDeleteCacheDialog(dialog);
        ((TextView) dialog.findViewById(R.id.dialog_header)).setText(R.string.clear_event_logs);
        ((TextView) dialog.findViewById(R.id.dialog_text)).setText(R.string.clear_event_logs_dialog);
        dialog.findViewById(R.id.applyBtn).setOnClickListener(this);
        dialog.findViewById(R.id.cancelBtn).setOnClickListener(this);
    }

    /**
     * Called before each new dialog and by both dialog buttons. A null or already closed dialog is
     * left alone.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
