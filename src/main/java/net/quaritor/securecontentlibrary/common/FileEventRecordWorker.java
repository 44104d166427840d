package net.quaritor.securecontentlibrary.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.managers.FileEventRecordManager;

/**
 * The periodic job that FileEventRecordManager schedules: sends the stored file event records to
 * the device-management agent. A failed send is retried with the request's backoff; the records
 * stay stored until the agent has taken them.
 */
public class FileEventRecordWorker extends Worker {

    public FileEventRecordWorker(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        final FileEventRecordManager fileEventRecordManager =
                AppBootstrapper.getInstance().getInjector().getInstance(FileEventRecordManager.class);
        final boolean sent = fileEventRecordManager.syncRecords();
        Logger.debug("[FileEventRecordWorker][doWork] records sent: " + sent);
        return sent ? Result.success() : Result.retry();
    }
}
