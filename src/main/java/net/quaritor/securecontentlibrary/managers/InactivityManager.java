/*
 * Decides whether the session inactivity timer on ConfigurationController may start or stop.
 * startTimeout does not start it while a file-push sync runs or while this instance is suspended.
 * It also does not start it while downloads or uploads are pending, unless downloads are cancelled
 * on inactivity. Otherwise it posts startSessionTimer to the main thread. restartTimeout always
 * force-stops the timer first, so a refused start leaves the timer stopped.
 */
package net.quaritor.securecontentlibrary.managers;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.controller.ConfigurationController;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentUpdationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;

public class InactivityManager {


	@Inject
	private DownloadManager downloadManager;

	@Inject
	private ContentCreationManager contentCreationManager;

	@Inject
	private ContentUpdationManager contentUpdationManager;

	@Inject
	private FilePushScheduleManager filePushScheduleManager;

	@Inject
	private ConfigurationController configurationController;

	@Inject
	private AppSettings appSettings;

	/**
	 * Set by callers. While true, startTimeout returns early, but stopTimeout ignores this flag.
	 */
	private boolean suspended = false;

	private boolean saveInProgress = false;

	public boolean getSuspended() {
		return this.suspended;
	}

	public void restartTimeout() {
		stopTimeout(true);
		startTimeout();
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	public void setSaveInProgress(boolean saveInProgress) {
		this.saveInProgress = saveInProgress;
	}

	public void startTimeout() {
		Logger.info("[InactivityManager][startInactivityTimeout] - Starting timer trying");
		if (filePushScheduleManager.isSyncRunning()) {
			return;
		}

		// Pending work keeps the session alive unless downloads are cancelled on inactivity
		if (!appSettings.isCancelDownloadsOnInactivity()
				&& (downloadManager.hasAnyDownloads() || downloadManager.hasAnyFilePushDownloads() || contentCreationManager.hasPendingUploads() || contentUpdationManager
				.hasPendingUploads() || filePushScheduleManager.isSyncRunning())) {
			return;
		}

		if (suspended) {
			return;
		}


		Logger.info("[InactivityManager][startInactivityTimeout] - Starting timer success");

		// Posted to the main looper so the timer is started on the main thread, whichever thread
		// calls startTimeout.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				configurationController.startSessionTimer();
			}
		});
	}

	public void stopTimeout(boolean force) {
		if (force) {
			configurationController.stopSessionTimer();
			Logger.debug("[InactivityManager][stopInactivityTimeout] - Stopping timer");
			return;

		}

		// A non-forced stop happens only when downloads are not cancelled on inactivity. With that
		// setting on, the timer keeps running.
		if (!appSettings.isCancelDownloadsOnInactivity()) {
			configurationController.stopSessionTimer();
			Logger.debug("[InactivityManager][stopInactivityTimeout] - Stopping timer");

		}
	}
}
