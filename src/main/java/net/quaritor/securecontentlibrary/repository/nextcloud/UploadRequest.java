package net.quaritor.securecontentlibrary.repository.nextcloud;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import app.remote.model.Repository;

import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.NetworkClientUpload;

/**
 * One upload of a local file to its place in the user's Nextcloud files: a PUT of the file to its
 * WebDAV URL.
 */
public class UploadRequest {

    private final RepoFile file;
    /**
     * Selects the listener type: ContentUploadListener2 when an existing file is written back,
     * ContentUploadListener for new content.
     */
    private final boolean isWriteBack;
    private final Object progressListener;

    @Inject
    private NetworkClientUpload uploadClient;
    @Inject
    private NextCloudRequestBuilder requestBuilder;
    @Inject
    private SourceHelper credentialsProvider;
    @Inject
    private UriUtils urlBuilder;
    @Inject
    private AppSettings appSettings;

    /**
     * Instances are created with new for each upload, so the injected fields are filled here from
     * the global injector.
     */
    public UploadRequest(RepoFile file, boolean isWriteBack, Object progressListener) {
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        this.file = file;
        this.isWriteBack = isWriteBack;
        this.progressListener = progressListener;
    }

    /**
     * Stores the percentage sent so far on the file and tells the listener when the whole number
     * changes.
     */
    private void reportProgress(long bytesWritten, long totalLength) {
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

    /**
     * Sends the local file with PUT. Through the proxy, the proxy gets the device and the server's
     * base URL.
     */
    public HttpResponse execute() throws IOException, InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        Repository repository = file.getRepository();
        Map<String, String> headers = new HashMap<>();
        if (repository.isProxyEnabled()) {
            headers.put("Device", urlBuilder.buildDeviceQueryString(appSettings));
            headers.put("serverUrl", urlBuilder.buildServerUrl(repository.getUrl().replaceAll(" ", "%20")));
        }
        NetworkRequest request = new NetworkRequest();
        request.setRequestType(HttpMethod.PUT);
        request.setUrl(requestBuilder.buildRequestUrl(file));
        request.setHeaders(headers);
        request.setUserCredentials(credentialsProvider.buildCredentials(repository));
        request.setEntity(new ProgressEntity(new FileEntity(new File(file.getLocalPath()))));
        Logger.info("[UploadRequest][execute] uploading " + file.getLocalPath() + " to " + request.getUrl());
        return uploadClient.execute(request, file);
    }

    /**
     * Counts the bytes the client writes and stops the upload once the thread is interrupted.
     */
    private class ProgressEntity extends HttpEntityWrapper {

        private final long totalLength;

        ProgressEntity(HttpEntity wrappedEntity) {
            super(wrappedEntity);
            this.totalLength = wrappedEntity.getContentLength();
        }

        @Override
        public void writeTo(OutputStream outputStream) throws IOException {
            super.writeTo(new FilterOutputStream(outputStream) {
                @Override
                public void write(int oneByte) throws IOException {
                    write(new byte[]{(byte) oneByte}, 0, 1);
                }

                private long bytesWritten;

                @Override
                public void write(byte[] buffer, int offset, int length) throws IOException {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("upload interrupted");
                    }
                    out.write(buffer, offset, length);
                    bytesWritten += length;
                    reportProgress(bytesWritten, totalLength);
                }
            });
        }
    }
}
