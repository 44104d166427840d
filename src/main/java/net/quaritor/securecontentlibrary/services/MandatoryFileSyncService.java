package net.quaritor.securecontentlibrary.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.managers.FilePush.FilePushManager;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

/**
 * Starts the push of the mandatory files: when the configuration enables it, the next sync of
 * the mandatory files is scheduled (FilePushManager.scheduleFilePush). Callers reach it through
 * Companion, as from Kotlin.
 */
public class MandatoryFileSyncService extends Service {

    public static final Companion Companion = new Companion();

    @Inject
    private AppStoredPreferences appStoredPreferences;

    @Inject
    private FilePushManager filePushManager;

    public static final class Companion {

        private Companion() {
        }

        /**
         * Starts the service, which schedules the mandatory file sync.
         */
        public void startSync(final Context context) {
            context.startService(new Intent(context, MandatoryFileSyncService.class));
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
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
