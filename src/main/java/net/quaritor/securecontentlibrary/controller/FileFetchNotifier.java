/*
 * Builds and posts the app's notifications: an ongoing, silent one used for file fetching and
 * mandatory-file sync, and general ones described by a NotificationData. buildNotification and
 * showNotification each make sure their own channel exists on Android 8 and later before building.
 * showSyncNotification builds through buildNotification and posts under a fixed id, so each call
 * replaces the previous sync notice. cancelAllNotifications clears everything the app has posted.
 */
package net.quaritor.securecontentlibrary.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.util.TextUtils;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.models.NotificationData;

import org.jetbrains.annotations.NotNull;

public class FileFetchNotifier {

    /**
     * Used only as the request code of the content PendingIntent in buildNotification; the sync
     * notice is posted under id 44, not under this value.
     */
    private final int notificationId = 9011;
    /**
     * Channel for notifications from buildNotification, kept apart from the "Hub_channel" used by
     * showNotification.
     */
    private final String channelId = "Hub_File_Fetch";
    private final String channelName = "Hub File Fetch";

    private final Context context;

    @Inject
    public FileFetchNotifier(Context context) {
        this.context = context;
    }

    /**
     * Cancels every notification this app has posted, including sync notices and those from
     * showNotification.
     */
    public void cancelAllNotifications(){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Returns the built notification without posting it; the caller decides where it goes. It is
     * ongoing, silent and alerts only once, so repeated updates under one id do not sound again.
     */
    public Notification buildNotification(int titleId, int messageId) {
        // The intent names no target component.
        Intent notificationIntent = new Intent();
        // FLAG_UPDATE_CURRENT makes a later build with the same request code reuse the existing
        // PendingIntent and replace its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId);
        mBuilder.setSmallIcon(R.drawable.notification_ic);
        mBuilder.setColor(Color.rgb(96, 189, 110));
        mBuilder.setContentTitle(context.getString(titleId));
        mBuilder.setContentText(context.getString(messageId));
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setSilent(true);
        mBuilder.setOngoing(true);
        // On Android 12 and later this asks for the notification to appear at once when used by a
        // foreground service, instead of after the platform's usual short delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating one that already exists does not change its
        // importance, so calling this on every build is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return mBuilder.build();
    }

    /**
     * Posts a notification built from data under data's own id, so a second call with the same id
     * replaces the first.
     */
    public void showNotification(@NotNull NotificationData data) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Hub_channel", "Hub channel", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, "Hub_channel")
                    .setSmallIcon(R.drawable.notification_ic)
                    .setColor(Color.rgb(0x60, 0xbd, 0x6e))
                    .setContentTitle(data.getTitle())
                    .setContentText(data.getText());
        } else {
            // Before Android 8 there are no channels, so the builder is created without a channel
            // id.
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification_ic)
                    .setColor(Color.rgb(0x60, 0xbd, 0x6e))
                    .setContentTitle(data.getTitle())
                    .setContentText(data.getText());
        }
        if (data.isAutoCancel()) {
            builder.setAutoCancel(true);
        }
        // The ticker is set only when one is given, so an empty or null ticker leaves the
        // builder's default.
        if (!TextUtils.isEmpty(data.getTicker())) {
            builder.setTicker(data.getTicker());
        }

        builder.setContentIntent(PendingIntent.getActivity(context, 0, data.getIntent(), AppUtils.withImmutableFlag(0)));

        // Persistent notifications start from defaults 33, others from 1; the vibrate bit is then
        // OR'd in. For example, persistent and vibrating gives 33 | 2 = 35, and plain vibrating
        // gives 1 | 2 = 3.
        int defaults = data.isPersistent() ? 33 : 1;
        defaults = data.isVibrate() ? defaults | Notification.DEFAULT_VIBRATE : defaults;
        builder.setDefaults(defaults);

        Notification notification = builder.build();
        // For ongoing notifications the old one is cancelled first, so the new one is posted
        // afresh rather than updated in place.
        if (data.isOngoing()) {
            mNotificationManager.cancel(data.getNotificationId());
        }
        mNotificationManager.notify(data.getNotificationId(), notification);

    }

    /**
     * Posts under id 44, so the complete notice replaces the in-progress one. A null isComplete
     * throws NullPointerException when unboxed.
     */
    public void showSyncNotification(Boolean isComplete) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(44, buildNotification(isComplete ? R.string.mandatory_file_sync_notification_title_complete
                : R.string.mandatory_file_sync_notification_title,
                isComplete ? R.string.mandatory_file_sync_notification_message_complete
                        : R.string.mandatory_file_sync_notification_message));
    }
}
