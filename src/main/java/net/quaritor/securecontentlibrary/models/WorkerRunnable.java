/*
 * Runs a BackgroundTask on whatever thread calls run. onPreExecute is posted to a Handler on the
 * main looper, doInBackground runs on the calling thread, and onPostExecute gets the stored result
 * on that same calling thread. The task's status moves from NEW in the constructor to RUNNING just
 * before doInBackground.
 */
package net.quaritor.securecontentlibrary.models;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import net.quaritor.securecontentlibrary.common.CrashHandler;
import net.quaritor.securecontentlibrary.common.Logger;

public class WorkerRunnable implements Runnable, Handler.Callback {
    private static final int STATUS_ON_PRE_EXECUTE = 1;
    private static final int STATUS_ON_POST_EXECUTE = 2;
    private static final int STATUS_ON_UPDATE = 3;

    private final BackgroundTask task;
    private final Handler handler;

    private Object result;

    public WorkerRunnable(BackgroundTask task) {
        this.task = task;
        task.setTaskStatus(TaskStatus.NEW);
        // The handler is bound to the main looper, so messages it queues run on the main thread no
        // matter which thread built this object.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    private void sendStatus(int status) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("status", status);

        msg.setData(data);

        if(status == STATUS_ON_POST_EXECUTE && task instanceof BackgroundTask) {    // handled on the calling thread
            handleMessage(msg);
            return;
        } 

        // sendMessage only queues the message, so onPreExecute may run on the main thread after
        // doInBackground has already started here.
        handler.sendMessage(msg);
    }

    public BackgroundTask getTask() {
        return task;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        int status = data.getInt("status");

        switch (status) {
            case STATUS_ON_PRE_EXECUTE:
                Logger.debug("[WorkerRunnable][handleMessage] ON_PRE_EXECUTE received");
                task.onPreExecute();
                break;
            case STATUS_ON_UPDATE:
                Logger.debug("[WorkerRunnable][handleMessage] ON_UPDATE received");
                // Only logged; nothing in this class sends this status.
                break;
            case STATUS_ON_POST_EXECUTE:
                Logger.debug("[WorkerRunnable][handleMessage] ON_POST_EXECUTE received");
                task.onPostExecute(result);
                break;
            default:
                Logger.warn("[WorkerRunnable][handleMessage] unknown message received :" + status);
        }

        // Returning true tells the Handler that the message is fully handled.
        return true;    
    }

    @Override
    public void run() {
        // A task cancelled before it starts gets no callbacks at all, not even onPreExecute.
        if (task.isCancelled()) {
            Logger.debug("[WorkerRunnable][run] task skipped as it is cancelled");
            return;
        }
        task.setThread(Thread.currentThread());
        // This replaces the JVM-wide default handler, so it covers every thread without its own
        // handler, not just this one.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        sendStatus(STATUS_ON_PRE_EXECUTE);

        task.setTaskStatus(TaskStatus.RUNNING); 
        result = task.doInBackground();
        
        // A cancel during doInBackground suppresses onPostExecute, though the result has already
        // been stored.
        if (!task.isCancelled()) {
            sendStatus(STATUS_ON_POST_EXECUTE);
        }       
    }
}
