/*
 * Uploads one local file to its SharePoint repository and reports progress while the body is
 * written. upload wraps the file in a ProgressEntity, fetches a request digest first unless the
 * repository is SharePoint Online, builds a single add-file request and hands it to the upload
 * client. As the client writes the body, the inner stream adds up the bytes written, stores a
 * percentage on the RepoFile through its download-retries field and notifies the listener on a new
 * thread. progressMultiplier scales that percentage, 1 for Online and 3 otherwise, so a non-Online
 * upload reports up to about 33 from this body.
 */
package net.quaritor.securecontentlibrary.repository.sharepoint;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpStatus;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import contextinfo.RequestContext;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.managers.CheckOutManager2;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.DigestProperties;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.NetworkClientUpload;
import app.remote.model.Repository;
import listeners.ContentUploadListener;

/**
 * Handles flow to upload content to SharePoint.
 */
public class SharePointUploader {

    private RepoFile uploadItem;
    @Inject
    private NetworkClientUpload repositoryFactory;
    @Inject
    private NetworkClient httpClient;
    @Inject
    private CheckOutManager2 contentManager;
    @Inject
    private SharePointUploadRequestFactory uploadRequestFactory;
    @Inject
    private SharePointContextInfoRequestHelper requestBuilder;
    @Inject private TaskUtils taskUtils;
    private HttpEntity progressEntity;
    /**
     * The default is replaced in upload before any bytes are written.
     */
    private float progressMultiplier = 3.0f;
    private ContentUploadListener progressListener;

    public SharePointUploader(RepoFile uploadItem, ContentUploadListener progressListener) {
        // The object is created with new rather than by the injector, so members are injected
        // here, before any injected field is used.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        this.progressListener = progressListener;
        this.uploadItem = uploadItem;
    }

    private HttpEntity createFileEntity(String filePath) {
        File file = new File(filePath);
        FileEntity fileEntity = new FileEntity(file);
        // The file length is kept as the denominator of the progress percentage and the wrapper is
        // also stored in progressEntity.
        progressEntity = new ProgressEntity(fileEntity, file.length());
        return progressEntity;
    }

    /**
     * Get request digest from server, to be put as X-RequestDigest header in requests which are supposed to modify
     * data on server.
     *
     * @param repository to upload to
     * @return request digest properties, left empty if the server does not answer with status 200
     */
    private DigestProperties fetchRequestDigest(Repository repository) throws InterruptedException, IOException {
        DigestProperties digestProperties = new DigestProperties();
        NetworkRequest request = requestBuilder.createContextInfoRequest(repository);
        // Checked before the network call, so a cancelled task does not contact the server.
        taskUtils.checkInterrupted();
        HttpResponse response = httpClient.execute(request);
        try {
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Gson parser = new Gson();
                InputStream responseStream = response.getEntity().getContent();
                RequestContext requestContextObj = parser
                        .fromJson(new JsonReader(new InputStreamReader(responseStream)),
                                RequestContext.class);
                digestProperties.setTimeOutSeconds(requestContextObj.getContextInfo().getFormDigest().getTimeoutSeconds());
                digestProperties.setRequestDigestValue(requestContextObj.getContextInfo().getFormDigest().getDigestValue());
                digestProperties.setDigestInsertedTime(System.currentTimeMillis());
            }
        } finally {
            // Consuming the entity in finally releases the response body even when parsing fails.
            EntityUtils.consume(response.getEntity());
        }

        return digestProperties;
    }

    public cz.msebera.android.httpclient.client.methods.CloseableHttpResponse upload() throws IOException, InterruptedException {
        final HttpEntity fileEntity = createFileEntity(uploadItem.getLocalPath());
        NetworkRequest request;
        DigestProperties currentDigest = null;

        // SharePoint Online authorises with a bearer token, other servers need a request digest
        if (uploadItem.getRepository().getType() == RepositoryType.SHAREPOINT_ON_LINE) {
            // No digest is fetched for Online, so currentDigest stays null and buildHeaders sends
            // the bearer token instead.
            progressMultiplier = 1f;
        } else {
            currentDigest = fetchRequestDigest(uploadItem.getRepository());
            progressMultiplier = 3.0f;
        }

        request = uploadRequestFactory.createStartUploadRequest(fileEntity, uploadItem, currentDigest);
        taskUtils.checkInterrupted();
        // The response is returned to the caller unread.
        return repositoryFactory.execute(request, uploadItem);

    }

    private class ProgressEntity implements HttpEntity {

        private HttpEntity wrappedEntity;
        /**
         * Not reset in writeTo, so writing the entity a second time keeps adding to the same
         * count.
         */
        private double bytesWritten;
        private float totalLength;
        private ProgressOutputStream outputStream;

        ProgressEntity(HttpEntity wrappedEntity, float totalLength) {
            this.wrappedEntity = wrappedEntity;
            this.totalLength = totalLength;
        }

        @Override
        public void consumeContent() throws IOException {
            wrappedEntity.consumeContent();
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            return wrappedEntity.getContent();
        }

        @Override
        public Header getContentEncoding() {
            return wrappedEntity.getContentEncoding();
        }

        @Override
        public long getContentLength() {
            return wrappedEntity.getContentLength();
        }

        @Override
        public Header getContentType() {
            return wrappedEntity.getContentType();
        }

        @Override
        public boolean isChunked() {
            return wrappedEntity.isChunked();
        }

        @Override
        public boolean isRepeatable() {
            return wrappedEntity.isRepeatable();
        }

        @Override
        public boolean isStreaming() {
            return wrappedEntity.isStreaming();
        }

        @Override
        public void writeTo(OutputStream outputStream) throws IOException {
            // Each write of the entity wraps the target stream, so every byte goes through
            // progress counting.
            this.outputStream = new ProgressOutputStream(outputStream);
            wrappedEntity.writeTo(this.outputStream);
        }

        class ProgressOutputStream extends BufferedOutputStream {
            Runnable progressNotifier = new Runnable() {
                @Override
                public void run() {
                    progressListener.newContentUploadProgress(uploadItem);
                }
            };

            private ProgressOutputStream(OutputStream outputStream) {
                super(outputStream);
            }

            private synchronized void updateProgress(int count) {
                bytesWritten += count;
                // E.g. 500 of 1000 bytes with multiplier 3 gives 0.5 / 3 * 100 ≈ 16.67, stored as
                // 16; with multiplier 1 it gives 50.
                final double progress = (bytesWritten / totalLength) / progressMultiplier * 100.0d;
                int lastProgress = uploadItem.getDownloadRetries();
                uploadItem.setDownloadRetries((int) progress);
                if (progress != lastProgress) {
                    // The listener runs on a new thread so that the upload write is not held up by
                    // it.
                    new Thread(progressNotifier).start();
                }
            }

            @Override
            public void write(@NonNull byte[] buffer, int offset, int length) throws IOException {
                if (Thread.currentThread().isInterrupted()) {
                    close();
                }
                // Writes straight to the wrapped stream, bypassing this class's buffer, and counts
                // the bytes only after the write returns, so a failed write is not counted.
                out.write(buffer, offset, length);
                updateProgress(length);
            }
        }
    }
}
