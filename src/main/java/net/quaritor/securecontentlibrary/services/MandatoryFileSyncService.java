package net.quaritor.securecontentlibrary.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.managers.FilePush.FilePushManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.permission.ExactAlarmPermission;
import net.quaritor.securecontentlibrary.receivers.FilePushScheduleReceiver;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

/**
 * Starts the push of the mandatory files: the configuration's mandatory files and folders are
 * stored (FilePushManager.syncMandatoryItems) and, when the configuration enables the push, the
 * next sync of the mandatory files is scheduled (FilePushManager.scheduleFilePush), whose alarm
 * scheduleAlarm arms. Callers reach it through Companion, as from Kotlin.
 */
public class MandatoryFileSyncService extends Service {

    public static final Companion Companion = new Companion();

    /**
     * The request code of the file push alarm, as FilePushScheduleManager cancels it.
     */
    private static final int REQUEST_CODE_ALARM = 10006;

    @Inject
    private AppStoredPreferences appStoredPreferences;

    @Inject
    private FilePushManager filePushManager;

    @Inject
    private AppSettings appSettings;

    public static final class Companion {

        private Companion() {
        }

        /**
         * Starts the service, which schedules the mandatory file sync.
         */
        public void startSync(final Context context) {
            context.startService(new Intent(context, MandatoryFileSyncService.class));
        }

        /**
         * Arms the file push alarm at the given wall-clock time; it wakes the device and sends the
         * start to FilePushScheduleReceiver. The intent and request code are those that
         * FilePushScheduleManager.cancelScheduleAlarm cancels, and an armed alarm is replaced.
         * Without the exact alarm permission the alarm is inexact.
         */
        public void scheduleAlarm(final long alarmTime) {
            final Context context = AppBootstrapper.getInstance().getInjector().getInstance(Context.class);
            final Intent intent = new Intent(context, FilePushScheduleReceiver.class);
            intent.putExtra("net.quaritor.securecontentlibrary.EXTRA_ACTION_DATA", "net.quaritor.securecontentlibrary.filepush.start.alarm");
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_ALARM, intent,
                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (ExactAlarmPermission.canScheduleExactAlarms(context)) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
            Logger.info("[MandatoryFileSyncService][scheduleAlarm] file push alarm set for " + new Date(alarmTime));
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        // The configured repositories carry the configuration's mandatory files and folders; the
        // stored ones are brought in line with them before the push is scheduled.
        filePushManager.syncMandatoryItems(appSettings.getRepositories());
        if (appStoredPreferences.isMandatoryFilePushEnabled()) {
            Logger.info("[MandatoryFileSyncService][onStartCommand] scheduling the mandatory file push");
            filePushManager.scheduleFilePush();
        } else {
            Logger.info("[MandatoryFileSyncService][onStartCommand] mandatory file push not enabled");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
