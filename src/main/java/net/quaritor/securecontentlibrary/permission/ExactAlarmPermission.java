package net.quaritor.securecontentlibrary.permission;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import net.quaritor.securecontentlibrary.common.Logger;

/**
 * The permission to set exact alarms, which the file push schedule uses. Before Android 12 every
 * app holds it; from Android 12 the user grants it in the system settings, and the system
 * announces a change with SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED.
 */
public final class ExactAlarmPermission {

    private ExactAlarmPermission() {
    }

    public static boolean canScheduleExactAlarms(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return alarmManager != null && alarmManager.canScheduleExactAlarms();
    }

    /**
     * Opens the system page where the user grants the app exact alarms.
     */
    public static void requestExactAlarmPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        Logger.info("[ExactAlarmPermission][requestExactAlarmPermission] asking for exact alarms");
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
