package net.quaritor.securecontentlibrary.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Error screen that offers a way back to login and, after a long-press on the image, a way into
 * the event logs.
 */
public class ErrorActivity extends Activity implements View.OnClickListener,View.OnLongClickListener {
	private TextView eventLogsButton;
	private TextView appVersion;
	private TextView authenticationMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_activity);
		findViewById(R.id.loginButton).setOnClickListener(this);
		eventLogsButton = (TextView) findViewById(R.id.eventLogsButton);
		appVersion = (TextView) findViewById(R.id.appVersion);
		eventLogsButton.setOnClickListener(this);
		authenticationMessage = (TextView) findViewById(R.id.authenticationMessage);
		findViewById(R.id.scl_image).setOnLongClickListener(this);
		
		// The extra defaults to false, so without it the authentication message keeps whatever the
		// layout sets.
		boolean permissionsDenied = getIntent().getBooleanExtra("permissions_denied", false);
		/* Getting the application version from AppUtils */
		String version = AppUtils.getVersionLabel(this);
		appVersion.setText(version);
		
		if (permissionsDenied) {
			authenticationMessage.setText(getString(R.string.permission_error_message));
		}
	}
	@Override
	public void onClick(View eachView) {
		switch (eachView.getId()) {
			case R.id.loginButton:
				// Login restarts from SplashActivity, and finish() drops this screen so Back does
				// not return to it.
				Intent intent = new Intent(ErrorActivity.this, SplashActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.eventLogsButton:
				/* Open the event logs screen */
				Intent logsIntent = new Intent(ErrorActivity.this, EventLogsActivity.class);
	 			// Tells EventLogsActivity it was opened from a screen before login.
	 			logsIntent.putExtra("launchedFromLoginScreen", true);
	 			startActivity(logsIntent);
				break;
			default:
				Logger.debug("[ErrorActivity][onClick] unknown button clicked");
				break;
		}
	}
	
	/**
	 * Long-pressing the image is the only place here that makes the event logs button visible.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.scl_image:
				/* show the event logs button */
				eventLogsButton.setVisibility(View.VISIBLE);
				// Returning true consumes the long-press so no click follows it.
				return true;
			default:
				break;
		}
		return false;
	}
}
