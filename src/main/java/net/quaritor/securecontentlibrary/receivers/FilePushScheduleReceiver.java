package net.quaritor.securecontentlibrary.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.controller.FileFetchNotifier;
import net.quaritor.securecontentlibrary.managers.FilePush.FilePushManager;
import net.quaritor.securecontentlibrary.managers.FilePushScheduleManager;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

/**
 * Receives the file push broadcasts of FilePushScheduleManager: the start, sent by the alarm or
 * at once, and the end status, sent by FilePushManager when the push has finished. The start
 * marks the sync as running, tells the screens and the notification and starts the push; the end
 * stores the status and time of the sync, tells the screens and the notification and arms the
 * next alarm. The screens hear both under the
 * same action with ".local" appended.
 */
public class FilePushScheduleReceiver extends BroadcastReceiver {

    private static final String EXTRA_ACTION_DATA = "net.quaritor.securecontentlibrary.EXTRA_ACTION_DATA";
    private static final String ACTION_START = "net.quaritor.securecontentlibrary.filepush.start.alarm";
    private static final String ACTION_END = "net.quaritor.securecontentlibrary.filepush.end.alarm";

    @Inject
    private FilePushManager filePushManager;

    @Inject
    private FilePushScheduleManager filePushScheduleManager;

    @Inject
    private AppStoredPreferences appStoredPreferences;

    @Inject
    private FileFetchNotifier fileFetchNotifier;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The system creates receivers itself, so the Guice fields are injected here.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        String actionData = intent.getStringExtra(EXTRA_ACTION_DATA);
        if (actionData == null) {
            Logger.info("[FilePushScheduleReceiver][onReceive] no action received");
        } else if (actionData.equals(ACTION_START)) {
            startFilePush(context);
        } else if (actionData.equals(ACTION_END)) {
            endFilePush(context, intent.getBooleanExtra(context.getString(R.string.key_file_push_status), false));
        }
    }

    private void startFilePush(Context context) {
        if (!appStoredPreferences.isMandatoryFilePushEnabled()) {
            Logger.info("[FilePushScheduleReceiver][startFilePush] mandatory file push not enabled");
            return;
        }
        Logger.info("[FilePushScheduleReceiver][startFilePush] file push started");
        filePushScheduleManager.setFilePushCancelled(false);
        filePushScheduleManager.setSyncRunning(true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_START + ".local"));
        fileFetchNotifier.showSyncNotification(false);
        filePushManager.startFilePush();
    }

    /**
     * The status is kept as the text the sync details show: the success string, or the failed
     * one.
     */
    private void endFilePush(Context context, boolean successful) {
        Logger.info("[FilePushScheduleReceiver][endFilePush] file push ended, successful: " + successful);
        SharedPreferences.Editor editor = filePushScheduleManager.getPreferences().edit();
        editor.putString(context.getString(R.string.key_file_push_status),
                context.getString(successful ? R.string.success : R.string.failed));
        editor.putLong(context.getString(R.string.key_last_sync_time_millis), System.currentTimeMillis());
        editor.apply();
        filePushScheduleManager.setSyncRunning(false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_END + ".local"));
        fileFetchNotifier.showSyncNotification(true);
        filePushScheduleManager.scheduleNextSync();
    }
}
