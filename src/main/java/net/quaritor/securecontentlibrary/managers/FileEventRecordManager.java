/*
 * Turns repository files into FileEventRecord rows, keeps them in a local store, and forwards them
 * to an agent service through McAgentClient. saveRecord and saveRecordWithTimestamp build a record
 * and write it to FileEventsRecordDao; the record holds the user name, repository path, hashed
 * repository and file identifiers, and download and read times. syncRecords drains that store in
 * batches of BATCH_SIZE: each batch is serialized to a JSON array, encrypted, sent, and deleted
 * only after the agent accepts it. The syncInProgress flag keeps concurrent syncRecords calls from
 * running two drains at once. scheduleSync registers a periodic WorkManager job for
 * FileEventRecordWorker under the unique name in schedulerWorkName.
 */
package net.quaritor.securecontentlibrary.managers;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.EncryptionUtilities;
import net.quaritor.securecontentlibrary.common.FileEventRecordWorker;
import net.quaritor.securecontentlibrary.common.FileStateChecker;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.FileEventRecord;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.FileEventsRecordDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;

import app.remote.model.Repository;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

public class FileEventRecordManager {

    private static final String BOX_LABEL = "Box";
    private static final String ONEDRIVE_LABEL = "OneDrive";
    private static final String ONEDRIVE_BUSINESS_LABEL = "OneDrive for Business";
    private static final String CONTENT_LIBRARY_LABEL = "Content library";
    /**
     * Largest number of records read, encrypted and sent in one agent call. The drain loop keeps
     * fetching batches of this size until the store is empty or a send fails.
     */
    private static final int BATCH_SIZE = 100;
    private final String logTag = "FileEventRecordManager";
    private final Context appContext;
    private final EncryptionUtilities cipher;
    private final FolderDao fileStorage;
    private final FileEventsRecordDao fileEventRecordStore;
    private final AppSettings appSettings;
    private final McAgentClient mcAgentClient;
    private final FileStateChecker pathResolver;
    private final AppStoredPreferences repository;
    private final String schedulerWorkName = "FileEventRecordScheduler";
    /**
     * Set by syncRecords under the instance lock and cleared by syncPendingRecords in its finally
     * block, so it stays true for the whole drain on the executor thread. It is volatile because
     * that thread clears it while other callers read it.
     */
    private volatile boolean syncInProgress = false;

    @Inject
    public FileEventRecordManager(Context appContext, EncryptionUtilities cipher, FolderDao fileStorage, FileEventsRecordDao fileEventRecordStore,
                                  AppSettings appSettings, McAgentClient mcAgentClient, FileStateChecker pathResolver, AppStoredPreferences repository) {
        this.appContext = appContext;
        this.cipher = cipher;
        this.fileStorage = fileStorage;
        this.fileEventRecordStore = fileEventRecordStore;
        this.appSettings = appSettings;
        this.mcAgentClient = mcAgentClient;
        this.pathResolver = pathResolver;
        this.repository = repository;
    }

    /**
     * Builds the file identifier by hashing the lowercased concatenation repositoryURL +
     * relativePath + name + size + path + modified date, with the date formatted as "EE, dd MMM
     * yyyy HH:mm:ss". In the call from buildRecord, repositoryURL receives the repository hash,
     * relativePath the file path and path the repository root path. The hashed string therefore
     * changes whenever the file's size or modified date changes.
     */
    private String computeRecordHash(RepoFile file, String path, @NotNull String repositoryURL, @NotNull String relativePath) {
        String t = repositoryURL + relativePath + file.getName() + file.getSize2().toString() + path +
                DateUtils.formatDate(file.getModifiedDate(), "EE, dd MMM yyyy HH:mm:ss");
        String hashValue = cipher.hash(t.toLowerCase());
        return hashValue;
    }

    /**
     * Returns the folder's mapping URI relative to the repository's configured root folder, the
     * filter target. Example: target "/Docs" with mapping URI "/Docs/Reports" gives "/Reports"; a
     * mapping URI equal to "/Docs" becomes "" and then "/". When the target is empty or "/", the
     * mapping URI comes back unchanged and no leading slash is added.
     */
    private String buildRelativePath(Repository repository, RepoFile repoFile) {
        String mappedUri = fileStorage.getMappingUri(repoFile.getFolderRepositoryId());
        String rootFolderPath = repository.getFilterFromFolder().getTarget();
        if (!TextUtils.isEmpty(rootFolderPath) && !rootFolderPath.equals("/")) {
            if (mappedUri.startsWith(rootFolderPath)) {
                mappedUri = mappedUri.substring(rootFolderPath.length());
            }
            // This also runs when the mapping URI did not start with the target, so "Other"
            // becomes "/Other".
            if (!mappedUri.startsWith("/")) {
                mappedUri = "/" + mappedUri;
            }
        }
        return mappedUri;
    }

    private List<FileEventRecord> fetchRecordBatch(int batchSize) {
        return fileEventRecordStore.getFileEventRecords(batchSize);
    }

    /**
     * Repository identifier: the hash of the lowercased string made of the service code followed
     * by the root path and the filter path.
     */
    private String computeHash(int type, String repositoryRootPath, String rootFolderPath) {
        String t = type + repositoryRootPath + rootFolderPath;
        String hashValue = cipher.hash(t.toLowerCase());
        return hashValue;
    }

    /**
     * Builds the readable repository path stored as the record's repo URL. It starts with a fixed
     * label for BOX, ONE_DRIVE (the business label), ONE_DRIVE_PERSONAL and CONTENT_LIBRARY, and
     * otherwise with the service delegate's title. Then come "/" and the filter path. Example: a
     * BOX repository with filter path "Shared" gives "Box/Shared", and with an empty filter path
     * "Box/".
     */
    private String getRepositoryRootPath(Repository repository) {
        String protocol;
        switch (repository.getType()) {
            case BOX:
                protocol = BOX_LABEL;
                break;
            case ONE_DRIVE:
                protocol = ONEDRIVE_BUSINESS_LABEL;
                break;
            case ONE_DRIVE_PERSONAL:
                protocol = ONEDRIVE_LABEL;
                break;
            case CONTENT_LIBRARY:
                protocol = CONTENT_LIBRARY_LABEL;
                break;
            default:
                protocol = repository.getServiceDelegate().getRepoTitle(appContext);
                break;
        }
        // Avoids doubling the separator when a delegate title already ends with "/".
        if (!protocol.endsWith("/")) {
            protocol += "/";
        }
        String repoPath = repository.getFilterFromFolder().getFilterPath();
        if (!TextUtils.isEmpty(repoPath)) {
            return protocol + repoPath;
        }
        return protocol;
    }

    /**
     * Sends stored records batch by batch until the store is empty or a send fails. Returns true
     * when the store was empty from the start or every batch was accepted, and false once a batch
     * is rejected. Batches accepted before the failure stay deleted. Any exception propagates
     * through the Future to syncRecords, which logs it.
     */
    private Boolean syncPendingRecords() throws Exception {
        try {
            long count = fileEventRecordStore.countFileEventRecords();
            Logger.debug("[FileEventRecordManager][fetchAndSendFileEventRecordToMCAgent] FileEventRecord Count: " + count);
            // An empty store counts as success; the finally block still clears the flag that
            // syncRecords set.
            if (count == 0) return true;

            boolean result = false;   // stays false if the first batch is empty or a batch could not be sent
            syncInProgress = true;

            List<FileEventRecord> fileEventRecords = fetchRecordBatch(BATCH_SIZE);
            // The loop moves on because a successful send deletes its batch, so the next fetch
            // returns the following records. A rejected batch stays in the store for the next run.
            while (fileEventRecords.size() > 0) {
                result = sendRecordsToMcAgent(fileEventRecords);
                if (result) {
                    fileEventRecords = fetchRecordBatch(BATCH_SIZE);
                } else {
                    break;
                }

            }
            syncInProgress = false;
            return result;
        } finally {
            // Clears the flag even when counting, fetching or sending throws, so a failed drain
            // does not block later syncRecords calls.
            syncInProgress = false;
        }
    }

    /**
     * Builds one record from a file. The parameter named pathResolver here holds the download
     * status and hides the field of that name. The credentials are read before the local variable
     * repository, declared below, hides the preferences field; that is why the key is read through
     * this.repository.
     */
    private FileEventRecord buildRecord(RepoFile repoFile, DownloadStatus pathResolver, String downloadTime) {
        ContactDetails credentials = repository.getAppLoginCredentials();
        FileEventRecord fileEventRecord = new FileEventRecord();
        fileEventRecord.setFileName(repoFile.getName());
        fileEventRecord.setFileSize(repoFile.getSize());
        fileEventRecord.setFileType(UrlUtils.getFileExtension(repoFile.getName()));
        Repository repository = repoFile.getRepository();
        String userName = "";
        if (TextUtils.isEmpty(repository.getDomain())) {
            userName = repository.getUserName();
        } else {
            userName = repository.getDomain() + "\\" + repository.getUserName();
        }
        fileEventRecord.setFilePath(buildRelativePath(repository, repoFile));
        byte[] encryptionKey = this.repository.getAppLoginEncryptionKey();
        // Content library records report the app's own login user, decrypted with the stored app
        // login key, or "-" when no login user name is stored.
        if (repository.getType() == RepositoryType.CONTENT_LIBRARY) {
            if (!TextUtils.isEmpty(credentials.getUsername()))
                userName = cipher.decrypt(encryptionKey, credentials.getUsername());
            else
                userName = "-";
        }
        fileEventRecord.setRepoUserName(userName);
        String repositoryRootPath = getRepositoryRootPath(repository);
        fileEventRecord.setRepoUrl(repositoryRootPath);
        fileEventRecord.setRepoType(repository.getServiceDelegate().serviceCode);
        // The repository identifier is computed first because it is one of the inputs to the file
        // identifier hash below.
        String computeHash = computeHash(repository.getServiceDelegate().serviceCode ,getRepositoryRootPath(repository )
                ,repository.getFilterFromFolder().getFilterPath()  );
        fileEventRecord.setRepoId(computeHash);
        fileEventRecord.setFileId(computeRecordHash(repoFile,
                fileEventRecord.getRepoUrl(), computeHash , fileEventRecord.getFilePath()));
        // The download time is recorded only when the status equals DOWNLOADED; any other status,
        // or null, leaves downloadedAt unset.
        if (pathResolver != null && pathResolver.equals(DownloadStatus.DOWNLOADED)) {
            fileEventRecord.setDownloadedAt(downloadTime);
        }
        fileEventRecord.setDownloadType(repoFile.getSyncMode().toInt());
        return fileEventRecord;
    }

    /**
     * Returns true only when the agent accepted the encrypted batch; the batch is then deleted,
     * and the deletion result is only logged. An empty list returns false without calling the
     * agent, which also ends the drain loop. A RemoteException is logged and treated as a
     * rejection, so the records stay stored.
     */
    private boolean sendRecordsToMcAgent(List<FileEventRecord> fileEventRecords) {
        Logger.debug("[FileEventRecordManager][sendFileEventRecordsToMCAgent] FileEventRecord Count: " + fileEventRecords.size());
        if (fileEventRecords.size() == 0) {
            return false;
        }
        boolean status = false;
        JSONArray jsonArray = new JSONArray();
        for (FileEventRecord record : fileEventRecords) {
            jsonArray.put(record.toJson());
        }
        try {
            // The whole JSON array is encrypted as one string, so the agent receives one encrypted
            // string per batch.
            String bundle = cipher.encrypt(jsonArray.toString());
            status = mcAgentClient.sendRecords(bundle);
        } catch (RemoteException e) {
            Logger.info("[FileEventRecordManager][sendFileEventRecordToMCAgent] exception: " + e);
        }
        if (status) {
            Logger.debug("[FileEventRecordManager][sendFileEventRecordToMCAgent] deletedRecords: " + deleteRecords(fileEventRecords) + " count:" + fileEventRecords.size());
        }
        return status;
    }
    /**
     * Registers the periodic job to run every getCacheTimeout() minutes, first after that same
     * delay, and only with a network connection. Its retry backoff is exponential and starts at
     * one minute. With KEEP, an already enqueued job of the same unique name is left as it is, so
     * a changed timeout applies only after cancelScheduledSync and a new scheduleSync. WorkManager
     * raises periods below its 15-minute minimum.
     */
    private void scheduleSyncWorker(WorkManager workManager) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest syncWorkRequest = new PeriodicWorkRequest.Builder(FileEventRecordWorker.class, appSettings.getCacheTimeout(), TimeUnit.MINUTES)
                .addTag(logTag)
                .setConstraints(constraints)
                .setInitialDelay(appSettings.getCacheTimeout(), TimeUnit.MINUTES)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .build();
        workManager.enqueueUniquePeriodicWork(schedulerWorkName, ExistingPeriodicWorkPolicy.KEEP, syncWorkRequest);
    }

    public void cancelScheduledSync() {
        WorkManager.getInstance(appContext).cancelUniqueWork(schedulerWorkName);
    }

    /**
     * An empty list returns false without touching the store.
     */
    public boolean deleteRecords(List<FileEventRecord> fileEventRecords) {
        if (!fileEventRecords.isEmpty()) {
            return fileEventRecordStore.deleteFileEventRecords(fileEventRecords);
        }
        return false;
    }

    /**
     * Only the caller that flips syncInProgress from false to true under the lock starts a drain;
     * concurrent callers return true at once without waiting for it. The drain runs on a new
     * single-thread executor, but get() blocks the calling thread until the drain ends. Returns
     * the drain's result, or false when it threw.
     */
    public boolean syncRecords() {
        Logger.debug("[FileEventRecordManager][fetchAndSendFileEventRecordToMCAgent] isSyncingInProgress: " + syncInProgress);
        synchronized (this) {
            if (syncInProgress) return true;
            syncInProgress = true;
        }
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<Boolean> bundle = executorService.submit(() -> syncPendingRecords());
        boolean status = false;
        try {
            status = bundle.get();
        } catch (Exception e) {
           Logger.error("[FileEventRecordManager][fetchAndSendFileEventRecordToMCAgent]", e);
        }
        // Shutdown lets the executor's single thread end once its task is done.
        executorService.shutdown();
        return status;
    }

    /**
     * The agent client is connected only when logging is enabled in the app settings.
     */
    public void startReportSyncIfEnabled() {
        Logger.debug("[FileEventRecordManager][initServiceConnection] is FileReportSync enable :  " + appSettings.isLogEnabled());
        if (appSettings.isLogEnabled()) {
            mcAgentClient.connect();
        }
    }

    public void saveRecord(RepoFile repoFile, DownloadStatus downloadStatus, String downloadTime) {
        FileEventRecord record = buildRecord(repoFile, downloadStatus, downloadTime);
        fileEventRecordStore.insertFile(record);
    }

    public void scheduleSync(Context context) {
        scheduleSyncWorker(WorkManager.getInstance(context));
    }

    public void syncRecordsOnDemand() {
        Logger.debug("[FileEventRecordManager][syncRecordsOnDemand] called: ");
        syncRecords();
    }

    /**
     * Records a read of a file, using timestamp as the last read time. The download time comes
     * from the file's stored download date, or from FileStateChecker when none is stored. It is
     * rewritten from the "EEE MMM dd HH:mm:ss z yyyy" form to the "EE, dd MMM yyyy HH:mm:ss" form
     * used by the file hash. The record is written with insertOrUpdateFile rather than insertFile.
     */
    public void saveRecordWithTimestamp(RepoFile repoFile, String timestamp) {
        String timeUTC = repoFile.getDownloadDate() != null ? repoFile.getDownloadDate().toString() : pathResolver.resolveDownloadDate(repoFile);
        FileEventRecord record = buildRecord(repoFile, repoFile.getDownloadStatus(),
                DateUtils.reformatDate(timeUTC, "EEE MMM dd HH:mm:ss z yyyy", "EE, dd MMM yyyy HH:mm:ss"));
        record.setLastReadAt(timestamp);
        fileEventRecordStore.insertOrUpdateFile(record);
    }
}
