package net.quaritor.securecontentlibrary.common;

import android.content.Context;

import java.io.File;

/**
 * File facts as screens show them: type name, size text, and the folder of the log files.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The type name of the file (a label of ContentLibraryConstants such as "Document"), or
     * "Unknown".
     */
    public static String getFileType(final String fileName) {
        return AppUtils.getProviderName(fileName);
    }

    public static String formatFileSize(final long size) {
        return AppUtils.formatFileSize(size);
    }

    public static File getLogsFolder(final Context context) {
        return ContentUtils.getLogsFolder(context);
    }
}
