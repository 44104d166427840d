package net.quaritor.securecontentlibrary.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.d0_2;

import com.google.android.gms.common.e_2;
import com.google.inject.Inject;

import cz.msebera.android.httpclient.util.k_2;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.models.NotificationData;

import org.jetbrains.annotations.NotNull;

/**
 * Builds and posts status notifications. The file-fetch notifications use their own channel,
 * separate from the general "Hub_channel".
 */
public class FileFetchNotifier {

    private final int notificationId = 9011;
    private final String channelId = "Hub_File_Fetch";
    private final String channelName = "Hub File Fetch";

    private final Context context;

    @Inject
    public FileFetchNotifier(Context context) {
        this.context = context;
    }

    public void cancelAllNotifications(){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Returns the notification without posting it. The caller decides the id it is shown under.
     */
    public Notification buildNotification(int titleId, int messageId) {
        Intent notificationIntent = new Intent();
        // notificationId doubles as the request code, so repeated builds reuse the same pending
        // intent. FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        d0_2.n_2 mBuilder =
                new d0_2.n_2(context, channelId);
        mBuilder.t0(R.drawable.notification_ic);
        mBuilder.I(Color.rgb(96, 189, 110));
        mBuilder.O(context.getString(titleId));
        mBuilder.N(context.getString(messageId));
        mBuilder.G0(1);
        mBuilder.M(pendingIntent);
        mBuilder.k0(0);
        mBuilder.j0(true);
        mBuilder.s0(true);
        mBuilder.i0(true);
        if (Build.VERSION.SDK_INT >= 31) {
            mBuilder.W(1);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel that already exists is
        // harmless, so this can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(e_2.a(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return mBuilder.h();
    }

    /**
     * Posts under data's own notification id, so a later call with the same id replaces this
     * notification.
     */
    public void showNotification(@NotNull NotificationData data) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        d0_2.n_2 builder;
        // From API 26 a notification needs a channel, so the channel is created before the builder
        // that names it.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = e_2.a("Hub_channel", "Hub channel", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            builder = new d0_2.n_2(context, "Hub_channel")
                    .t0(R.drawable.notification_ic)
                    .I(Color.rgb(0x60, 0xbd, 0x6e))
                    .O(data.getTitle())
                    .N(data.getText());
        } else {
            builder = new d0_2.n_2(context)
                    .t0(R.drawable.notification_ic)
                    .I(Color.rgb(0x60, 0xbd, 0x6e))
                    .O(data.getTitle())
                    .N(data.getText());
        }
        if (data.isAutoCancel()) {
            builder.C(true);
        }
        if (k_2.c(data.getTicker())) {
            builder.B0(data.getTicker());
        }

        builder.M(PendingIntent.getActivity(context, 0, data.getIntent(), AppUtils.withImmutableFlag(0)));

        int defaults = data.isPersistent() ? 33 : 1;
        defaults = data.isVibrate() ? defaults | 1 : defaults;
        builder.S(defaults);

        Notification notification = builder.h();
        // Ongoing notifications are removed first, so the new one is posted fresh rather than
        // updated in place.
        if (data.isOngoing()) {
            mNotificationManager.cancel(data.getNotificationId());
        }
        mNotificationManager.notify(data.getNotificationId(), notification);

    }

    /**
     * Uses fixed id 44, so the "complete" notice replaces the "in progress" one instead of adding
     * a second notification.
     */
    public void showSyncNotification(Boolean isComplete) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(44, buildNotification(isComplete ? R.string.mandatory_file_sync_notification_title_complete
                : R.string.mandatory_file_sync_notification_title,
                isComplete ? R.string.mandatory_file_sync_notification_message_complete
                        : R.string.mandatory_file_sync_notification_message));
    }
}
