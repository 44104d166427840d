/*
 * Keeps the schedule for mandatory file pushes in the private SharedPreferences file "pref". It
 * stores the scheduled time, flags for a push that is running, queued or cancelled, a status and
 * the last sync time. scheduleNextSync uses the stored time and the push interval from
 * AppStoredPreferences to choose between two paths. One arms an alarm through
 * MandatoryFileSyncService; the other broadcasts straight away to FilePushScheduleReceiver. While
 * a push is running, no alarm is armed and the queued flag is set instead; resetSchedule cancels
 * the alarm intent and clears the running and queued flags.
 */
package net.quaritor.securecontentlibrary.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.receivers.FilePushScheduleReceiver;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.services.MandatoryFileSyncService;

public class FilePushScheduleManager {


    public static final String PREFERENCES_NAME = "pref";

    /**
     * Request code shared by the alarm PendingIntent; cancelScheduleAlarm matches on it together
     * with the receiver class.
     */
    private static final int REQUEST_CODE_ALARM = 10006;
    private final Context context;
    private final DateUtils dateFormatter;
    private final AppStoredPreferences storage;
    @Inject
    private AppSettings appSettings;
    @Inject
    private ToastUtils syncHelper;
    /**
     * Lives only in memory on this instance and starts false. It mirrors the last setSyncRunning
     * value, unlike the persisted running flag.
     */
    private boolean scheduledFlag;
    private SharedPreferences preferences;

    @Inject
    FilePushScheduleManager(Context context, DateUtils dateFormatter,
                            AppStoredPreferences storage) {
        this.context = context;
        this.dateFormatter = dateFormatter;
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.storage = storage;
    }

    /**
     * timeRemaining holds the time elapsed since the stored scheduled time. With no stored time,
     * or with a full interval elapsed, the alarm is due now. A stored time in the future is kept
     * as it is. Otherwise the alarm goes one interval after the stored time: with an interval of
     * 3,600,000 ms and a stored time 1,000,000 ms ago, the result is now + 2,600,000 ms.
     */
    private long calculateNextAlarmTime() {
        long intervalMillis = storage.getMandatoryFilePushDuration();
        long lastScheduledTime = preferences.getLong(context.getString(R.string.key_scheduled_time), 0);
        long now = System.currentTimeMillis();
        long timeRemaining = now - lastScheduledTime;
        if (lastScheduledTime == 0) {
            return now;
        }

        if (timeRemaining < 0) {
            return lastScheduledTime;
        }

        else if (timeRemaining < intervalMillis) {
            return lastScheduledTime + intervalMillis;
        }
        return now;
    }

    /**
     * True when a scheduled time is stored and less than one interval has passed since it. A
     * stored time in the future also counts, because curTime < prevInvocationTime holds whenever
     * the difference is negative.
     */
    private boolean isScheduleValid() {
        long frequencyMillis = storage.getMandatoryFilePushDuration();
        long prevInvocationTime = preferences.getLong(context.getString(R.string.key_scheduled_time), 0);
        long curTime = System.currentTimeMillis();
        long timeRemaining = curTime - prevInvocationTime;
        if (prevInvocationTime == 0) {
            return false;
        }
        // system time has been rewind back
        if (timeRemaining < 0) {
            return curTime < prevInvocationTime;
        }
        // if time between prev schedule and current schedule is within
        // the current frequency, consider the file push schedule alarm as queued
        else {
            return timeRemaining < frequencyMillis;
        }
    }

    private boolean isFilePushQueued() {
        return preferences.getBoolean(context.getString(R.string.key_file_push_queued), false);
    }

    private void markFilePushQueued() {
        preferences.edit().putBoolean(context.getString(R.string.key_file_push_queued), true).apply();
    }

    /**
     * Removes only the queued and running flags; the stored scheduled time and the cancelled flag
     * stay.
     */
    private void clearSyncState() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(context.getString(R.string.key_file_push_queued));
        editor.remove(context.getString(R.string.key_is_sync_running));
        editor.apply();
    }

    /**
     * Sends an explicit broadcast to FilePushScheduleReceiver carrying the action string and a
     * boolean status under the key named by key_file_push_status.
     */
    public static void sendStatusBroadcast(Context context, boolean status, String actionData) {
        Intent i = new Intent(context, FilePushScheduleReceiver.class);
        i.putExtra("net.quaritor.securecontentlibrary.EXTRA_ACTION_DATA", actionData);
        i.putExtra(context.getString(R.string.key_file_push_status), status);
        context.sendBroadcast(i);
    }


    /**
     * While a push is running, the alarm is not armed and the time is not saved; only the queued
     * flag is set. Otherwise the time is saved only after scheduleAlarm returns. If scheduleAlarm
     * throws, the exception is printed and swallowed and the stored time stays unchanged.
     */
    private void startScheduleAlarm(long alarmTime) {
        if (isSyncRunning()) {
            Logger.info("[FPSM][startScheduleAlarm] already Running ");
            markFilePushQueued();
            return;
        }
        try {
            MandatoryFileSyncService.Companion.scheduleAlarm(alarmTime);
            saveScheduledTime(preferences, alarmTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PendingIntent matching ignores extras, so this cancels any alarm registered for the same
     * receiver class and request code. FLAG_UPDATE_CURRENT only replaces the extras of an existing
     * PendingIntent.
     */
    public void cancelScheduleAlarm(Context context) {
        Intent intent = new Intent(context, FilePushScheduleReceiver.class);
        intent.putExtra("net.quaritor.securecontentlibrary.EXTRA_ACTION_DATA", "net.quaritor.securecontentlibrary.filepush.start.alarm");
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, REQUEST_CODE_ALARM, intent, AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Logger.info("[FPSM][startScheduleAlarm] Cancelled Time at " +
                "Successfully");
    }
    /**
     * With no stored time, the value passed to the formatter is 0.
     */
    public String getScheduledTimeText() {
        long nextScheduledTime = preferences.getLong(context.getString(R.string.key_scheduled_time),
                0);
        return dateFormatter.formatDateForType(DateUtils.DateFormatType.FILE_PUSH_DATE, nextScheduledTime);
    }
    public String getFilePushStatus() {
        return preferences.getString(context.getString(R.string.key_file_push_status), "");
    }

    /**
     * Returns "" when no last sync time is stored; otherwise formats it as "MMM dd, yyyy hh:mm a".
     */
    public String getLastSyncTimeText() {
        long lastSyncTimeLong = preferences.getLong(context.getString(R.string.key_last_sync_time_millis),
                0);

        if (lastSyncTimeLong != 0) {
            return DateFormat.format("MMM dd, yyyy hh:mm a", new Date(lastSyncTimeLong)).toString();
        }
        return "";
    }

    /**
     * Returns the live preferences object, so callers read and edit the same keys directly.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean isSyncRunning() {
        return preferences.getBoolean(context.getString(R.string.key_is_sync_running), false);
    }

    public boolean isFilePushCancelled() {
        return preferences.getBoolean(context.getString(R.string.key_is_file_push_cancelled), false);
    }

    public boolean isSyncFlagSet() {
        return scheduledFlag;
    }

    public void resetSchedule(Context context) {
        cancelScheduleAlarm(context);
        clearSyncState();
    }

    /**
     * While the stored schedule is within its interval, an alarm is armed for the computed time;
     * otherwise the push starts now. Example: after triggerImmediateSync stores the current time,
     * the next call finds the schedule valid and arms the alarm one interval later.
     */
    public void scheduleNextSync() {
        if (isScheduleValid()) startScheduleAlarm(calculateNextAlarmTime());
        else triggerImmediateSync();
    }

    /**
     * Persists the running flag and copies it into the in-memory scheduledFlag.
     */
    public void setSyncRunning(boolean status) {
        preferences.edit().putBoolean(context.getString(R.string.key_is_sync_running), status).apply();
        setSyncFlag(status);
    }

    public void setFilePushCancelled(boolean status) {
        preferences.edit().putBoolean(context.getString(R.string.key_is_file_push_cancelled), status).apply();
    }

    public void setSyncFlag(boolean scheduledFlag) {
        this.scheduledFlag = scheduledFlag;
    }

    /**
     * Writes to the given preferences object, while the key string comes from this instance's
     * context; apply() saves asynchronously.
     */
    public void saveScheduledTime(SharedPreferences prefs, long scheduledTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(context.getString(R.string.key_scheduled_time), scheduledTime);
        editor.apply();
        Logger.info("[FPSM][setSyncTime] Alarm Receiver Entered " +
                "for scheduling " + new Date(scheduledTime).toString());
    }

    /**
     * The current time is stored before broadcasting, so a later scheduleNextSync sees a fresh
     * schedule and waits a full interval instead of pushing again at once.
     */
    public void triggerImmediateSync() {
        saveScheduledTime(preferences, System.currentTimeMillis());
        Intent i = new Intent(this.context, FilePushScheduleReceiver.class);
        i.putExtra("net.quaritor.securecontentlibrary.EXTRA_ACTION_DATA",
                "net.quaritor.securecontentlibrary.filepush.start.alarm");
        context.sendBroadcast(i);
    }
}
