/*
 * Reacts to a broadcast by asking again for the exact-alarm permission when the permission-change
 * action arrives without it, and otherwise schedules the next file push if mandatory pushing is on
 * and no sync is running.
 */
package net.quaritor.securecontentlibrary.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.managers.FilePushScheduleManager;
import net.quaritor.securecontentlibrary.permission.ExactAlarmPermission;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

public class AlarmPermissionChangeReceiver extends BroadcastReceiver {

    @Inject
    private AppStoredPreferences appStoredPreferences;

    @Inject
    private FilePushScheduleManager filePushScheduleManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fields are filled from the app injector on each broadcast because the system creates the
        // receiver itself.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        // Checking for null first keeps equals from being called on a missing action.
        if (intent.getAction() != null && (intent.getAction().equals("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED") && !ExactAlarmPermission.canScheduleExactAlarms(context))) {
            Logger.info("[AlarmPermissionChangeReceiver][onReceive][requestExactAlarmPermission] permission denied ");
            ExactAlarmPermission.requestExactAlarmPermission(context);
        } else {
            // Reached for any other action, a null action, or when exact alarms can be scheduled.
            Logger.info("[AlarmPermissionChangeReceiver][onReceive] permission granted");
            // Schedules only when no sync is already running.
            if (appStoredPreferences.isMandatoryFilePushEnabled() && !filePushScheduleManager.isSyncRunning()) {
                Logger.info("[AlarmPermissionChangeReceiver][onReceive][scheduleFilePush]");
                filePushScheduleManager.scheduleNextSync();
            }
        }
    }
}
