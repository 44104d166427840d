package net.quaritor.securecontentlibrary.repository.nextcloud;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.NetworkClientUpload;
import net.quaritor.securecontentlibrary.repository.UploadProgressEntity;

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
        request.setEntity(new UploadProgressEntity(file, isWriteBack, progressListener));
        Logger.info("[UploadRequest][execute] uploading " + file.getLocalPath() + " to " + request.getUrl());
        return uploadClient.execute(request, file);
    }
}
