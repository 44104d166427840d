/*
 * Screen that shows the support contact details found in the device information of AppSettings and
 * lets the user act on them. onCreate injects dependencies, calls the splash redirect helper,
 * loads the app font and builds the layout. Building the layout requests the action-bar feature,
 * inflates the content view, adds a custom action bar with a back icon and fills three text views.
 * A tap on the number or email view passes its displayed text to the phone or email app. A
 * fallback or a toast covers the cases where that fails.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.SupportInformation;

public class SupportInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Scheme passed to Uri.fromParts, giving a tel: URI with the number as its scheme-specific
     * part.
     */
    private static final String TEL_URI_PREFIX = "tel";
    private static final String MIME_TYPE = "plain/text";
    private Typeface regularTF;
    private TextView supportContactName;
    private TextView supportContactNumberView;
    private TextView supportContactEmail;

    @Inject
    private AppSettings appSettings;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private ApplicationState applicationState;
    @Inject
    private Context context;

    @Override
    public void onClick(View v) {
        // The name view also registers this listener but has no case here, so tapping it does
        // nothing.
        switch (v.getId()) {
            case R.id.back_icon:
                // Going through the back dispatcher makes any registered back callbacks run, just
                // as for a system back press.
                getOnBackPressedDispatcher().onBackPressed();
                break;
            case R.id.support_contact_number:
                onContactNumberClicked();
                break;
            case R.id.support_contact_emailid:
                onContactEmailClicked();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the redirect helper, which receives applicationState.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        AppUtils.redirectToSplash(this, this, applicationState);
        // The font is loaded first because setUpLayout applies regularTF to the title view.
        initTypeface();
        initLayout();
    }

    private void addActionBar() {
        View customNav = LayoutInflater.from(this).inflate(R.layout.action_bar_settings, null);
        TextView actionBarTitle = ((TextView) customNav.findViewById(R.id.title_text));
        ImageView backIcon = (ImageView) customNav.findViewById(R.id.back_icon);
        actionBarTitle.setText(R.string.support_title);
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(customNav);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions((ActionBar.DISPLAY_SHOW_CUSTOM));
        backIcon.setOnClickListener(this);
    }

    private void initLayout() {
        // Android requires requestFeature before setContentView, which setUpLayout calls next; the
        // custom action bar is added only afterwards.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setUpLayout();
        addActionBar();
        setupSupportInformation();
    }

    private void initTypeface() {
        regularTF = AppUtils.getAppFont(context);
    }

    private void onContactEmailClicked() {
        String toAddress = supportContactEmail.getText().toString();
        try {
            // An empty address skips the intent entirely and shows no toast.
            if (!TextUtils.isEmpty(toAddress)) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType(MIME_TYPE);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {toAddress});
                startActivity(emailIntent);
            }
        } catch (ActivityNotFoundException ane) {
            Logger.warn("[SupportInformationActivity][onContactEmailClicked] Activity not found exception raised " + ane);
            toastUtils.showToast(context.getResources().getString(R.string.email_app_not_found));
        }
    }

    private void onContactNumberClicked() {
        String supportNumber = supportContactNumberView.getText().toString();
        PackageManager packageManager = context.getPackageManager();
        try {
            // A call is tried only for a non-empty number on a device with telephony; in any other
            // case the tap is ignored.
            if (!TextUtils.isEmpty(supportNumber)
                    && packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                Uri uri = Uri.fromParts(TEL_URI_PREFIX, supportNumber, null);
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(uri);
                startActivity(intent);
            }
        } catch (SecurityException se) {
            // ACTION_CALL needs the call permission. Without it the number is opened in the dialer
            // instead, and the user places the call.
            Logger.warn("[SupportInformationActivity][onContactNumberClicked] call not permitted, dialing instead " + se);
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts(TEL_URI_PREFIX, supportNumber, null)));
        } catch (ActivityNotFoundException ane) {
            Logger.warn("[SupportInformationActivity][onContactNumberClicked] Activity not found exception raised " + ane);
            toastUtils.showToast(context.getResources().getString(R.string.phone_app_not_found));
        }
    }

    private void populateSupportInformation(SupportInformation supportInformation) {
        supportContactName.setText(supportInformation.getCompanyName());
        supportContactNumberView.setText(supportInformation.getTelephoneNumber());
        supportContactEmail.setText(supportInformation.getEmail());

    }

    private void setUpLayout() {
        setContentView(R.layout.activity_support);
        TextView titleTextView = findViewById(R.id.scl_details);
        titleTextView.setTypeface(regularTF);
        supportContactNumberView = findViewById(R.id.support_contact_number);
        supportContactName = findViewById(R.id.full_name);
        supportContactEmail = findViewById(R.id.support_contact_emailid);
        supportContactNumberView.setOnClickListener(this);
        supportContactName.setOnClickListener(this);
        supportContactEmail.setOnClickListener(this);
    }

    private void setupSupportInformation() {
        SupportInformation supportInformation = appSettings.getDeviceInformation().getSupportInformation();
        // Without support information the three views keep whatever text the layout gives them.
        if (supportInformation != null) {
            populateSupportInformation(supportInformation);
        }
    }
}
