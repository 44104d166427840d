package net.quaritor.securecontentlibrary.common;

import java.io.File;
import java.io.IOException;

/**
 * Creates the directories and files the app keeps its content in.
 */
public class FileHelper {

    /**
     * Creates the directory with its missing parents and returns it.
     */
    public File createDirectory(final String path) {
        File directory = new File(path);
        if (!directory.exists() && !directory.mkdirs()) {
            Logger.debug("[FileHelper][createDirectory] unable to create " + path);
        }
        return directory;
    }

    /**
     * Creates the file, and its directory, when it does not exist yet, and returns it.
     */
    public File createFile(final String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            createDirectory(parent.getPath());
        }
        try {
            if (!file.exists() && !file.createNewFile()) {
                Logger.debug("[FileHelper][createFile] unable to create " + path);
            }
        } catch (IOException e) {
            Logger.error("[FileHelper][createFile] unable to create " + path, e);
        }
        return file;
    }

    public File getFile(final String path) {
        return new File(path);
    }

    /**
     * The canonical form of the file; the absolute form when the canonical one cannot be read.
     */
    public File canonicalize(final File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            Logger.error("[FileHelper][canonicalize] " + file.getPath(), e);
            return file.getAbsoluteFile();
        }
    }

    public static boolean deleteFile(final File file) {
        return FileCopier.deleteFile(file);
    }

    public static boolean delete(final File file) {
        return FileCopier.deleteFile(file);
    }
}
