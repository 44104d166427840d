package net.quaritor.securecontentlibrary.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import exceptions.ParserException;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.DownloadConflictResolver;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.contracts.FileOperationListener;
import net.quaritor.securecontentlibrary.controller.ConfigurationController;
import net.quaritor.securecontentlibrary.managers.ContentLibraryServiceManager;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.DownloadContext;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.modules.FilePropModule;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.smb.SmbRepository;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;

/**
 * Downloads one file through its repository client into the file's download path and reports
 * the outcome to the download listener (DownloadManager).
 * <p>
 * The client's getFileAccess sends the range of a partly downloaded file (the bytes already on
 * disk), so a 206 answer is appended to the file and any other answer replaces it; a content
 * library file has no HTTP answer, the agent's service writes it. Result codes:
 * 1201 downloaded, 1203 failed, 1206 unauthorised, 1208 the file's details could not be fetched,
 * 502 bad gateway. The error code tells the detail: -1 no network and -2 the network does not
 * permit the download (the file goes back to the queue and the task stays in its group until the
 * network changes), 1209 not enough space, otherwise the HTTP status or the client's code.
 */
public class DownloadTask extends BackgroundTask<Integer> {

    private static final int BUFFER_SIZE = 8192;
    /**
     * Not started, or waiting in its group after a run.
     */
    private static final int PHASE_IDLE = 0;
    private static final int PHASE_RUNNING = 1;
    private static final int PHASE_FINISHED = 2;

    private final RepoFile repoFile;
    private final Context context;
    private final RepositoryClient client;
    private final ContentDbWrapper storage;
    private final ConfigurationController downloadController;
    private final AppSettings settings;
    private final NetworkUtils networkUtils;
    private final ApplicationState applicationState;
    private final FilePropModule filePropModule;
    private final TaskGroupManager taskGroupManager;
    private final FileStateChecker fileStateChecker;
    private final boolean filePush;
    private final DownloadConflictResolver conflictResolver;
    private final SmbRepository smbRepository;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile FileOperationListener downloadListener;
    private volatile DownloadContext downloadContext;
    private volatile int errorCode;
    private int phase = PHASE_IDLE;
    private boolean fileWritten;

    public DownloadTask(final RepoFile repoFile, final Context context, final RepositoryClient client, final ContentDbWrapper storage,
                        final ConfigurationController downloadController, final AppSettings settings, final NetworkUtils networkUtils,
                        final ApplicationState applicationState, final FilePropModule filePropModule, final TaskGroupManager taskGroupManager,
                        final FileStateChecker fileStateChecker, final SmbRepository smbRepository) {
        this(repoFile, context, client, storage, downloadController, settings, networkUtils, applicationState, filePropModule,
                taskGroupManager, fileStateChecker, false, null, smbRepository);
    }

    /**
     * A file push (mandatory file) download also checks, before it starts, that the network
     * permits it.
     */
    public DownloadTask(final RepoFile repoFile, final Context context, final RepositoryClient client, final ContentDbWrapper storage,
                        final ConfigurationController downloadController, final AppSettings settings, final NetworkUtils networkUtils,
                        final ApplicationState applicationState, final FilePropModule filePropModule, final TaskGroupManager taskGroupManager,
                        final FileStateChecker fileStateChecker, final boolean filePush, final DownloadConflictResolver conflictResolver,
                        final SmbRepository smbRepository) {
        this.repoFile = repoFile;
        this.context = context;
        this.client = client;
        this.storage = storage;
        this.downloadController = downloadController;
        this.settings = settings;
        this.networkUtils = networkUtils;
        this.applicationState = applicationState;
        this.filePropModule = filePropModule;
        this.taskGroupManager = taskGroupManager;
        this.fileStateChecker = fileStateChecker;
        this.filePush = filePush;
        this.conflictResolver = conflictResolver;
        this.smbRepository = smbRepository;
    }

    @Override
    protected Integer doInBackground() {
        synchronized (this) {
            // Cancelled between being handed to the executor and running: onCancelled has already
            // taken the task out of its group.
            if (isCancelled()) {
                return null;
            }
            phase = PHASE_RUNNING;
        }
        errorCode = 0;
        fileWritten = false;
        Integer result;
        try {
            result = download();
        } finally {
            synchronized (this) {
                phase = PHASE_FINISHED;
            }
        }
        if (isCancelled()) {
            onDownloadCancelled();
            return null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Integer result) {
        if (result != null && downloadListener != null) {
            Logger.logInfo("[DownloadTask][onPostExecute] file: " + repoFile.getName() + " result: " + result + " error: " + errorCode);
            if (result == 1201) {
                downloadListener.onFileChanged(repoFile, 1201, 0);
            } else {
                downloadListener.onFileUpdated(repoFile, result, errorCode);
            }
        }
        synchronized (this) {
            phase = PHASE_IDLE;
        }
        super.onPostExecute(result);
    }

    /**
     * A running download is stopped by closing its response, which ends the blocking read; the
     * worker then cleans up and takes the task out of its group. A task that is not running is
     * taken out of its group here.
     */
    @Override
    protected void onCancelled() {
        Logger.logInfo("[DownloadTask][onCancelled] download cancelled for :" + repoFile.getName());
        boolean release = false;
        synchronized (this) {
            if (phase == PHASE_RUNNING) {
                final DownloadContext current = downloadContext;
                if (current != null) {
                    current.close();
                }
            } else if (phase == PHASE_IDLE) {
                release = true;
            }
        }
        if (release) {
            TaskGroupRelease.release(taskGroupManager, this, false);
        }
    }

    private int download() {
        Logger.logInfo("[DownloadTask][download] download started for :" + repoFile.getName());
        repoFile.setUploadRunning(false);
        repoFile.setDownloadState(DownloadStatus.DOWNLOADING);
        saveStatus(DownloadStatus.DOWNLOADING);

        if (filePush && conflictResolver != null && !conflictResolver.isDownloadAllowedOnNetworkQuietly(repoFile)) {
            Logger.logInfo("[DownloadTask][download] network does not permit the download of :" + repoFile.getName());
            errorCode = -2;
            return 1203;
        }
        if (!networkUtils.isConnected()) {
            errorCode = -1;
            return 1203;
        }
        if (client == null) {
            Logger.logError("[DownloadTask][download] no client for repository type " + repoFile.getRepository().getType());
            errorCode = 1001;
            return 1203;
        }

        InputStream input = null;
        OutputStream output = null;
        try {
            // A pushed file known only by its path gets its details first.
            if (repoFile.isPendingMandatory()) {
                final RepoFile details = filePropModule.saveFileDetails(repoFile);
                if (details == null) {
                    errorCode = 1208;
                    return 1208;
                }
                repoFile.setCreationTime(details.getCreationTime());
                repoFile.setModifiedTime(details.getModifiedTime());
                repoFile.setSize(details.getSize2());
            }

            final DownloadContext access = client.getFileAccess(repoFile);
            synchronized (this) {
                downloadContext = access;
                if (isCancelled()) {
                    return 1202;
                }
            }
            final CloseableHttpResponse response = access.getRequest();
            if (response == null) {
                return awaitContentLibraryDownload(access);
            }
            final int statusCode = response.getStatusLine().getStatusCode();
            final File target = ContentUtils.getDownloadFile(context, repoFile);
            // 206 answers the range of a partial download, so its bytes follow those on disk.
            final boolean append = statusCode == 206 && target.length() > 0;
            final long offset = append ? target.length() : 0L;
            final HttpEntity entity = response.getEntity();
            final long contentLength = entity != null ? entity.getContentLength() : -1L;
            long total = contentLength >= 0 ? offset + contentLength : 0L;
            if (total <= 0 && repoFile.getSize2() != null) {
                total = repoFile.getSize2();
            }
            final File directory = target.getParentFile();
            if (contentLength > 0 && directory != null && directory.getUsableSpace() < contentLength) {
                Logger.logError("[DownloadTask][download] not enough space for :" + repoFile.getName());
                errorCode = 1209;
                return 1203;
            }

            input = access.openStream();
            output = new FileOutputStream(target, append);
            fileWritten = true;
            final byte[] buffer = new byte[BUFFER_SIZE];
            long received = offset;
            int read;
            while (!isCancelled() && (read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                received += read;
                reportProgress(received, total);
            }
            output.flush();
            if (isCancelled()) {
                return 1202;
            }
            repoFile.setDownloadProgress(100);
            Logger.logInfo("[DownloadTask][download] download complete for :" + repoFile.getName() + " bytes: " + received);
            return 1201;
        } catch (ParserException e) {
            Logger.logException("[DownloadTask][download] request failed for :" + repoFile.getName(), e);
            if (!networkUtils.isConnected()) {
                errorCode = -1;
                return 1203;
            }
            errorCode = e.getErrorCode();
            // 416: the resume range starts at the end of the file on disk, which is then complete.
            if (errorCode == 416 && ContentUtils.getDownloadFile(context, repoFile).length() > 0) {
                repoFile.setDownloadProgress(100);
                return 1201;
            }
            return resultFor(errorCode);
        } catch (InterruptedException e) {
            Logger.logInfo("[DownloadTask][download] interrupted :" + repoFile.getName());
            errorCode = 10101;
            return 1202;
        } catch (IOException e) {
            if (isCancelled()) {
                return 1202;
            }
            Logger.logException("[DownloadTask][download] IOException for :" + repoFile.getName(), e);
            if (!networkUtils.isConnected()) {
                errorCode = -1;
            } else if (e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                errorCode = 1209;
            } else {
                errorCode = 1003;
            }
            return 1203;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
            final DownloadContext access = downloadContext;
            if (access != null) {
                access.close();
                // A content library download that the agent's service has not ended is stopped there.
                if (access.getRequest() == null && access.getProgress() < 100) {
                    AppBootstrapper.getInstance().getInjector().getInstance(ContentLibraryServiceManager.class).cancelDownload();
                }
            }
            synchronized (this) {
                downloadContext = null;
            }
        }
    }

    /**
     * A content library file comes with no HTTP response: the agent's service writes it into the
     * download file, and the context's progress reaches 100 once the service has ended. The file
     * is then downloaded when it has its size (or, with no size known, is not empty).
     */
    private int awaitContentLibraryDownload(final DownloadContext access) throws InterruptedException {
        fileWritten = true;
        while (access.getProgress() < 100 && !isCancelled()) {
            reportProgress(access.getProgress(), 100);
            Thread.sleep(50);
        }
        if (isCancelled()) {
            return 1202;
        }
        final long length = ContentUtils.getDownloadFile(context, repoFile).length();
        final Long size = repoFile.getSize2();
        if (size != null && size > 0 ? length != size : length == 0) {
            Logger.logError("[DownloadTask][download] content library download incomplete for :" + repoFile.getName() + " bytes: " + length);
            errorCode = 1003;
            return 1203;
        }
        repoFile.setDownloadProgress(100);
        Logger.logInfo("[DownloadTask][download] download complete for :" + repoFile.getName() + " bytes: " + length);
        return 1201;
    }

    private static int resultFor(final int code) {
        if (code == 401) {
            return 1206;
        } else if (code == 502) {
            return 502;
        }
        return 1203;
    }

    /**
     * The file keeps the whole percentage; listeners hear only when it changes.
     */
    private void reportProgress(final long received, final long total) {
        if (total <= 0) {
            return;
        }
        final int progress = (int) Math.min(100L, received * 100L / total);
        if (progress == repoFile.getDownloadProgress()) {
            return;
        }
        repoFile.setDownloadProgress(progress);
        final FileOperationListener listener = downloadListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFileSelected(repoFile);
                }
            });
        }
    }

    /**
     * A cancelled download leaves no partial file and no stored status; the download manager has
     * already told its listeners. The task is then taken out of its group.
     */
    private void onDownloadCancelled() {
        if (fileWritten) {
            final File target = new File(ContentUtils.getDownloadPath(context, repoFile));
            if (target.exists() && !target.delete()) {
                Logger.logError("[DownloadTask][onDownloadCancelled] unable to delete " + target.getPath());
            }
        }
        repoFile.setDownloadProgress(0);
        repoFile.setDownloadState(DownloadStatus.NOT_DOWNLOADED);
        storage.deleteDownloadingOrQueuedEntries(repoFile.getRepository().getRepositoryId(), repoFile.getUri());
        // The interrupt of the cancel is not left for the next task of this worker thread.
        Thread.interrupted();
        TaskGroupRelease.release(taskGroupManager, this, true);
    }

    private void saveStatus(final DownloadStatus status) {
        final DownloadTask2 saveDownloadStatusTask = new DownloadTask2(storage, status, repoFile.getRepository());
        saveDownloadStatusTask.setUri(repoFile.getUri());
        saveDownloadStatusTask.setVersion(repoFile.getVersion2());
        saveDownloadStatusTask.doInBackground();
    }

    private static void closeQuietly(final java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.debug("[DownloadTask][closeQuietly] " + e.getMessage());
            }
        }
    }

    public RepoFile getRepoFile() {
        return repoFile;
    }

    public String getFileName() {
        return repoFile.getName();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    public void setDownloadListener(final FileOperationListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * The client of the running request, so a caller can shut it down.
     */
    public NetworkClient getNetworkClient() {
        final DownloadContext access = downloadContext;
        if (access != null && access.getRepository() != null) {
            return access.getRepository();
        }
        return client != null ? client.getRepository() : null;
    }
}
