/*
 * Runs each start's work on its own thread. sendDebugReport makes sure the debug folder exists and
 * has writeReport fill a timestamped zip. It then copies the zip through the content resolver and
 * removes the local file whether or not the copy worked. Failures end in a log entry, and the
 * thread goes on to stopSelf.
 */
package net.quaritor.securecontentlibrary.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.LogEntry;
import net.quaritor.securecontentlibrary.repository.storage.EventLogDao;

/**
 * Sends a debug report to the device-management agent: the app's log files and all stored event
 * log entries go into one zip in the debug folder, which is written to the agent's debug report
 * provider (DEBUG_REPORT_URI_PREFIX followed by the zip's name) and then deleted. Each start sends
 * one report on a worker thread; the service stops itself when the last one is done.
 */
public class DebugReportService extends Service {

    private static final String EVENT_LOGS_ENTRY = "EventLogs.txt";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Starts are not queued: several requests run their threads at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendDebugReport();
                // With this startId, the service stops only when no later start has arrived, so an
                // earlier thread cannot cut off a later one.
                stopSelf(startId);
            }
        }, "DebugReportService").start();
        // If the process is killed, the service is not recreated to redo the report.
        return START_NOT_STICKY;
    }

    private void sendDebugReport() {
        File debugFolder = new File(ContentUtils.getDebugFolder(this));
        if (!debugFolder.exists() && !debugFolder.mkdirs()) {
            Logger.error("[DebugReportService][sendDebugReport] debug folder cannot be created: " + debugFolder, null, true);
            return;
        }
        // Locale.US keeps the digits ASCII whatever the device locale; the name has second
        // precision, as DebugReport_yyyyMMdd_HHmmss.zip.
        String reportName = "DebugReport_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".zip";
        File report = new File(debugFolder, reportName);
        try {
            writeReport(report);
            Uri target = Uri.parse(ContentLibraryConstants.DEBUG_REPORT_URI_PREFIX + reportName);
            try (InputStream in = new FileInputStream(report);
                 OutputStream out = getContentResolver().openOutputStream(target)) {
                // openOutputStream may return null, which is turned into an IOException so it is
                // logged like any other failure.
                if (out == null) {
                    throw new IOException("no output stream for " + target);
                }
                ByteStreams.copy(in, out);
            }
            Logger.info("[DebugReportService][sendDebugReport] debug report sent: " + reportName, true);
        } catch (IOException | RuntimeException e) {
            Logger.error("[DebugReportService][sendDebugReport] debug report not sent", e, true);
        } finally {
            // Also runs when writing or sending failed, so no partial zip is left in the debug
            // folder.
            if (report.exists() && !report.delete()) {
                Logger.warn("[DebugReportService][sendDebugReport] report not deleted: " + report);
            }
        }
    }

    private void writeReport(File report) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(report))) {
            // listFiles returns null when the folder is missing or unreadable. Only plain files
            // are zipped, each under its bare name, so subfolders are skipped.
            File[] logFiles = ContentUtils.getLogsFolder(this).listFiles();
            if (logFiles != null) {
                for (File logFile : logFiles) {
                    if (logFile.isFile()) {
                        zip.putNextEntry(new ZipEntry(logFile.getName()));
                        try (InputStream in = new FileInputStream(logFile)) {
                            ByteStreams.copy(in, zip);
                        }
                        zip.closeEntry();
                    }
                }
            }
            // Written even when there are no log files, so such a report still holds this entry.
            zip.putNextEntry(new ZipEntry(EVENT_LOGS_ENTRY));
            EventLogDao eventLogDao = AppBootstrapper.getInstance().getInjector().getInstance(EventLogDao.class);
            StringBuilder events = new StringBuilder();
            for (LogEntry entry : eventLogDao.getAllEventLogs(0)) {
                events.append(entry.getFormattedTimestamp()).append(' ')
                        .append(entry.getLevel()).append(' ')
                        .append(entry.getMessage()).append('\n');
            }
            zip.write(events.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }
}
