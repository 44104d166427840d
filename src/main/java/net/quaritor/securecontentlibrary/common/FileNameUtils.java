package net.quaritor.securecontentlibrary.common;

import net.quaritor.securecontentlibrary.models.AppSettings;

/**
 * File names as messages show them.
 */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /**
     * The name, shortened in the middle when it is very long.
     */
    public static String getDisplayName(final AppSettings appSettings, final String fileName) {
        return ContentUtils.truncate(appSettings, fileName);
    }
}
