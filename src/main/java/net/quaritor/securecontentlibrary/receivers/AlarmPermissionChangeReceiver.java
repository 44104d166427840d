package net.quaritor.securecontentlibrary.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import l.a.c.j.n;
import l.a.c.p.k.c;

import net.quaritor.securecontentlibrary.common.b0;

public class AlarmPermissionChangeReceiver extends BroadcastReceiver {

    @Inject
    private c appStoredPreferences;

    @Inject
    private n filePushScheduleManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The system creates receivers itself, so the Guice fields stay null until members are
        // injected here, before any use.
        l.a.c.c.a.b().a().injectMembers(this);
        // Only this action with a false check takes the first branch; any other action, including
        // a null one, goes to scheduling.
        if (intent.getAction() != null && (intent.getAction().equals("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED") && !l.a.c.o.a.a(context))) {
            b0.a("[AlarmPermissionChangeReceiver][onReceive][requestExactAlarmPermission] permission denied ");
            l.a.c.o.a.b(context);
        } else {
            b0.a("[AlarmPermissionChangeReceiver][onReceive] permission granted");
            if (appStoredPreferences.D() && !filePushScheduleManager.e()) {
                b0.a("[AlarmPermissionChangeReceiver][onReceive][scheduleFilePush]");
                filePushScheduleManager.h();
            }
        }
    }
}
