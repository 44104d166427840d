package net.quaritor.securecontentlibrary.repository;

import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * The local file of a WebDAV or Nextcloud upload (PUT): counts the bytes the client writes and
 * stops the upload once the thread is interrupted.
 */
public class UploadProgressEntity extends HttpEntityWrapper {

    private final RepoFile file;
    /**
     * Selects the listener type: ContentUploadListener2 when an existing file is written back,
     * ContentUploadListener for new content.
     */
    private final boolean isWriteBack;
    private final Object progressListener;
    private final long totalLength;

    public UploadProgressEntity(RepoFile file, boolean isWriteBack, Object progressListener) {
        super(new FileEntity(new File(file.getLocalPath())));
        this.file = file;
        this.isWriteBack = isWriteBack;
        this.progressListener = progressListener;
        this.totalLength = wrappedEntity.getContentLength();
    }

    /**
     * Stores the percentage sent so far on the file and tells the listener when the whole number
     * changes.
     */
    private void reportProgress(long bytesWritten) {
        int progress = (totalLength > 0) ? (int) (bytesWritten * 100 / totalLength) : 100;
        if (progress == file.getDownloadRetries()) {
            return;
        }
        file.setDownloadRetries(progress);
        if (progressListener == null) {
            return;
        }
        if (isWriteBack) {
            ((ContentUploadListener2) progressListener).contentUploadProgress(file);
        } else {
            ((ContentUploadListener) progressListener).newContentUploadProgress(file);
        }
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(new FilterOutputStream(outputStream) {
            private long bytesWritten;

            @Override
            public void write(int oneByte) throws IOException {
                write(new byte[]{(byte) oneByte}, 0, 1);
            }

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("upload interrupted");
                }
                out.write(buffer, offset, length);
                bytesWritten += length;
                reportProgress(bytesWritten);
            }
        });
    }
}
