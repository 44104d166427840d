/*
 * The agent stand-in's debug report provider (see AgentStandIn): the app's DebugReportService
 * writes each debug report zip to DEBUG_REPORT_URI_PREFIX followed by the zip's name
 * (content://net.quaritor.mobicontrol.contentvault.debugreport/<name>). The provider opens a file
 * of that name for writing in a folder of its own, where an agent would pick the report up.
 * Write-only; it serves no queries.
 */
package stubs.agent;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AgentDebugReportProvider extends AgentProvider {

    /** The authority of DEBUG_REPORT_URI_PREFIX. */
    public static final String AUTHORITY = "net.quaritor.mobicontrol.contentvault.debugreport";

    private File folder;

    @Override
    public boolean onCreate() {
        try {
            folder = Files.createTempDirectory("agent-debug-reports").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        folder.deleteOnExit();
        return true;
    }

    /** The reports received so far, by name. */
    public List<File> getReports() {
        File[] reports = folder.listFiles();
        if (reports == null) {
            return Collections.emptyList();
        }
        Arrays.sort(reports);
        return Arrays.asList(reports);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        if (name == null || !mode.contains("w")) {
            throw new FileNotFoundException("the agent takes debug reports only: " + uri + " (" + mode + ")");
        }
        File report = new File(folder, name);
        report.deleteOnExit();
        return ParcelFileDescriptor.open(report, ParcelFileDescriptor.parseMode(mode));
    }
}
