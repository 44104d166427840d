package net.quaritor.securecontentlibrary.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Copies streams into files, reads streams into text and deletes files and directory trees.
 * Copies for background tasks stop with InterruptedException once the task's thread has been
 * interrupted; the partly written file is then deleted.
 */
public class FileCopier {

    private static final int BUFFER_SIZE = 8192;
    private static final String TEMPLATE_ASSET_PREFIX = "templates/template.";

    /**
     * Writes the stream into the file, replacing its content, and closes the stream.
     */
    public void copy(final File target, final InputStream source) throws IOException, InterruptedException {
        writeInterruptibly(source, target, new TaskUtils());
    }

    public void copyToFile(final File target, final InputStream source) throws IOException, InterruptedException {
        copy(target, source);
    }

    public void writeStream(final File target, final InputStream source) throws IOException, InterruptedException {
        copy(target, source);
    }

    public void writeToFile(final File target, final InputStream source) throws IOException, InterruptedException {
        copy(target, source);
    }

    /**
     * Writes the stream into the file and closes the stream; a failure is logged.
     */
    public static void copyToFile(final InputStream source, final File target) {
        if (source == null) {
            Logger.error("[FileCopier][copyToFile] no source to copy into " + target);
            return;
        }
        try (InputStream in = source; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.error("[FileCopier][copyToFile] copy failed for " + target, e);
        }
    }

    /**
     * Copies the file at sourcePath to targetPath, creating the target's directory, and stops
     * when the task is cancelled.
     */
    public static void copyFile(final String sourcePath, final String targetPath, final TaskUtils taskUtils)
            throws IOException, InterruptedException {
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        writeInterruptibly(new FileInputStream(sourcePath), target, taskUtils);
    }

    private static void writeInterruptibly(final InputStream source, final File target, final TaskUtils taskUtils)
            throws IOException, InterruptedException {
        boolean complete = false;
        try (InputStream in = source; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                taskUtils.checkInterrupted();
                out.write(buffer, 0, read);
            }
            out.flush();
            complete = true;
        } finally {
            if (!complete && target.exists() && !target.delete()) {
                Logger.warn("[FileCopier][writeInterruptibly] partial file not deleted: " + target);
            }
        }
    }

    /**
     * Reads the rest of the stream and closes it, so that its connection can be released.
     */
    public static void consume(final InputStream source) throws IOException {
        if (source == null) {
            return;
        }
        try (InputStream in = source) {
            byte[] buffer = new byte[BUFFER_SIZE];
            while (in.read(buffer) != -1) {
                // drained
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readToString(final InputStream source) throws IOException {
        try (InputStream in = source; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Same as readToString; a read failure is logged and gives an empty text.
     */
    public static String readAsString(final InputStream source) {
        try {
            return readToString(source);
        } catch (IOException e) {
            Logger.error("[FileCopier][readAsString] read failed", e);
            return "";
        }
    }

    /**
     * Opens the blank document template for the extension (docx, xlsx, pptx) from the assets;
     * null when there is none.
     */
    public static InputStream openTemplate(final Context context, final String extension) {
        try {
            return context.getAssets().open(TEMPLATE_ASSET_PREFIX + extension);
        } catch (IOException e) {
            Logger.error("[FileCopier][openTemplate] no template for " + extension, e);
            return null;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns true when nothing is left,
     * also when there was nothing to delete.
     */
    public static boolean deleteFile(final File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean deleted = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleted &= deleteFile(child);
                }
            }
        }
        deleted &= file.delete();
        if (!deleted) {
            Logger.debug("[FileCopier][deleteFile] unable to delete " + file.getPath());
        }
        return deleted;
    }

    public static void delete(final File file) {
        deleteFile(file);
    }

    public static void deleteLogsFolder(final Context context) {
        deleteFile(ContentUtils.getLogsFolder(context));
    }
}
