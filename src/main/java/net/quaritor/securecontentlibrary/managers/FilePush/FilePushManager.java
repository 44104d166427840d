/*
 * Runs the push of mandatory content: it matches the mandatory files and folders stored in the
 * database to the lists in fetched repositories, then downloads every stored item in priority
 * order and tracks when the whole run has ended. syncMandatoryItems turns each repository's
 * collection and non-collection entries into Folder and RepoFile models through a parser chosen by
 * repository type, and then deletes, reorders or inserts stored rows to match them. startFilePush
 * loads the stored items and sorts them. It passes each file to the download manager and submits
 * each folder as a FilePushDownloadTask that receives this manager as its observer. Download
 * callbacks raise completedCount, and once it equals totalFileCount the running flag is cleared
 * and an end broadcast is sent.
 */
package net.quaritor.securecontentlibrary.managers.FilePush;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.DownloadConflictResolver;
import net.quaritor.securecontentlibrary.common.DownloadQueue;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.LogoutEventLogger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.SaveMode;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.contracts.DownloadObserver;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.FilePushScheduleManager;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.HubApplicationSettings;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.modules.SortModule;
import net.quaritor.securecontentlibrary.parser.BoxParser;
import net.quaritor.securecontentlibrary.parser.ContentLibraryParser;
import net.quaritor.securecontentlibrary.parser.GraphPathParser;
import net.quaritor.securecontentlibrary.parser.SmbParser;
import net.quaritor.securecontentlibrary.parser.WebDavParser;
import net.quaritor.securecontentlibrary.parser.WebDavParser2;
import net.quaritor.securecontentlibrary.parser.XmlResponseParser;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.repository.storage.SecureContentDatabaseSchema;
import net.quaritor.securecontentlibrary.taskgroup.DownloadTaskGroup;
import net.quaritor.securecontentlibrary.tasks.FilePushDownloadTask;

import app.remote.model.MandatoryFile;
import app.remote.model.Repository;

import callbacks.FilePropertyListener;
import callbacks.FilePushObserver;

import exceptions.DbOperationException;

/**
 * Acts as both a download observer and a file push observer, so one instance receives per-file
 * download results and folder task events. These update the shared counters that decide when a run
 * is complete.
 */
public class FilePushManager implements DownloadObserver, FilePushObserver {
    private final DownloadManager contentManager;
    private final FileDao contentDao;
    private final FilePushScheduleManager alarmManager;
    private final WebDavParser nextCloudParser;
    private final XmlResponseParser webDavParser;
    private final WebDavParser2 sharePointParser;
    private final GraphPathParser oneDriveParser;
    private final BoxParser boxParser;
    private final ContentLibraryParser contentLibraryParser;
    private final SmbParser smbParser;
    private final AppSettings repository;
    private final DownloadQueue fileInserter;
    private final Context context;
    private final EventLogger errorReporter;
    private final HubApplicationSettings folderRepository;
    private final FolderDao folderDao;
    /**
     * Field-injected, so Guice sets it only after the constructor returns; the constructor must
     * not use it.
     */
    @Inject
    private AppStoredPreferences contentStorage;
    private final DownloadConflictResolver downloadFailureHandler;
    @Inject
    private RepositoryDao fileStorage;

    /**
     * Listeners told when a file push starts; addUiListener keeps at most one entry per equal
     * listener.
     */
    private List<FilePropertyListener> uiComponents;

    /**
     * Set by beginFilePush and cleared only by onFilePushComplete; while it is true, startFilePush
     * returns without doing anything.
     */
    private boolean filePushRunning = false;
    @Inject
    private NetworkUtils connectionState;

    private boolean paused = false;
    /**
     * Starts each run as true and is set to false by any counted failure, cancellation or
     * unauthorized result; it is the status sent in the end broadcast.
     */
    private boolean filePushSuccessful = true;
    /**
     * Number of outcomes the run waits for: stored files plus stored folders at the start, raised
     * by one for each file handed to onFileReady.
     */
    private int totalFileCount = 0;
    /**
     * Outcomes counted so far; checkFilePushComplete compares it with totalFileCount after each
     * callback.
     */
    private int completedCount = 0;
    private FilePropertyListener uiListener;
    private final TaskGroupManager taskGroupScheduler;
    private final LogoutEventLogger mandatoryFileChecker;
    @Inject
    private ApplicationState applicationState;

    /**
     * Guice constructor injection; it only stores the collaborators and creates an empty listener
     * list, so no database or network work happens here.
     */
    @Inject
    public FilePushManager(
            FileDao fileDao,
            DownloadManager downloadManager,
            XmlResponseParser xmlParser,
            AppSettings appSettings,
            DownloadQueue downloadQueue,
            FilePushScheduleManager scheduleManager,
            Context appContext,
            WebDavParser2 webDavParser2,
            GraphPathParser graphParser,
            BoxParser boxPathParser,
            WebDavParser webDavModelParser,
            ContentLibraryParser libraryParser,
            SmbParser smbFileParser,
            EventLogger eventLogger,
            DownloadConflictResolver conflictResolver,
            HubApplicationSettings hubSettings,
            FolderDao folderStore,
            TaskGroupManager taskGroupManager,
            LogoutEventLogger logoutLogger
    ) {
        contentDao = fileDao;
        repository = appSettings;
        context = appContext;
        contentManager = downloadManager;
        webDavParser = xmlParser;
        sharePointParser = webDavParser2;
        oneDriveParser = graphParser;
        alarmManager = scheduleManager;
        fileInserter = downloadQueue;
        boxParser = boxPathParser;
        nextCloudParser = webDavModelParser;
        contentLibraryParser = libraryParser;
        smbParser = smbFileParser;
        errorReporter = eventLogger;
        folderRepository = hubSettings;
        folderDao = folderStore;
        downloadFailureHandler = conflictResolver;
        uiComponents = new ArrayList<>();
        taskGroupScheduler = taskGroupManager;
        mandatoryFileChecker = logoutLogger;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this app process
     * get the FOLDER_PUSH_UI intent.
     */
    public static void sendFolderPushUiBroadcast(Context context) {
        Intent intent = new Intent("net.quaritor.securecontentlibrary.FOLDER_PUSH_UI");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Anything that is not a RepoFile is cast to Folder, so callers must pass only these two
     * kinds. A reflection failure while submitting the folder task is logged and that folder is
     * skipped, which leaves its share of totalFileCount unmet.
     */
    private void sendMandatoryContent(final ContentEntity content) {
        if (content instanceof RepoFile) {
            RepoFile fileModel = (RepoFile) content;
            prepareFileForPush(fileModel);
        } else {
            // The task gets this manager as its observer, which is how files found in the folder
            // can come back through onFileReady.
            FilePushDownloadTask downloadTask = new FilePushDownloadTask((Folder) content, this);
            try {
                // Submitted to the shared FILE_PUSH_DOWNLOAD_TASK_GROUP group, with
                // DownloadTaskGroup as the group class to create if needed.
                taskGroupScheduler.submitTask("FILE_PUSH_DOWNLOAD_TASK_GROUP", downloadTask, DownloadTaskGroup.class);
            } catch (IllegalAccessException illegalAccess) {
                Logger.error("[FilePushManager][sendMandatoryContentToDownloadManager] IllegalAccessException exception observed", illegalAccess, true);
            } catch (InstantiationException instantiationException) {
                Logger.error("[FilePushManager][sendMandatoryContentToDownloadManager] InstantiationException exception observed", instantiationException, true);
            }
        }
    }

    /**
     * Marks the file as in progress and tells every UI listener before the download begins, so the
     * listeners see the file before any download callback for it can arrive.
     */
    private void prepareFileForPush(final RepoFile fileModel) {
        fileModel.setUploadRunning(true);
        fileModel.setSize(fileModel.getModifiedTime());
        for (FilePropertyListener listener: uiComponents) {
            listener.initializeUI(fileModel);
        }
        if (contentManager != null) {
            contentManager.startFilePushDownload(fileModel);
        }
    }

    /**
     * Brings the stored mandatory folders in line with the folders listed by the repositories. For
     * example, stored {A order 1, B} and fresh {A order 2, C} give A updated to order 2, B
     * deleted, and C inserted.
     */
    private void syncMandatoryFolders(List<Repository> repoList) {
        List<Folder> freshMandatoryFolders = fetchMandatoryFolders(repoList);
        List<Folder> duplicateMandatoryFolderArray = loadUnsortedFolders();
        List<Folder> discardedFolders = new ArrayList<>();
        List<Folder> updateFolders = new ArrayList<>();

        // Both lists must support Iterator.remove. Matched pairs are taken out of both, so each
        // fresh folder can match at most one stored folder, and what is left in the fresh list is
        // new.
        Iterator<Folder> duplicateItems = duplicateMandatoryFolderArray.iterator();
        boolean match;
        outer:
        while (duplicateItems.hasNext()) {
            match = false;
            Iterator<Folder> freshItems = freshMandatoryFolders.iterator();
            Folder duplicateFolder = duplicateItems.next();

            while (freshItems.hasNext()) {
                Folder freshFolder = freshItems.next();
                // Folders count as the same when the repository id and the URI are equal, ignoring
                // case.
                if (duplicateFolder.getRepository().getRepositoryId().equalsIgnoreCase(freshFolder.getRepository().getRepositoryId())
                        && duplicateFolder.getUri().equalsIgnoreCase(freshFolder.getUri())) {
                    match = true;

                    //Update the data if the index is different
                    if (duplicateFolder.getRepoInfo().getOrder() != freshFolder.getRepoInfo().getOrder()) {
                        duplicateFolder.getRepoInfo().setOrder(freshFolder.getRepoInfo().getOrder());
                        updateFolders.add(duplicateFolder);
                    }

                    // Removing the matched fresh folder here is what keeps it from being inserted
                    // again by addMandatoryFoldersInDb below.
                    freshItems.remove();
                    duplicateItems.remove();
                    continue outer;
                }
            }

            // Reached only when no fresh folder matched, so this stored folder is no longer
            // mandatory.
            if (duplicateFolder != null && !match) {
                discardedFolders.add(duplicateFolder);
            }
        }

        // Deletes run first, then order updates, then inserts; a DbOperationException at one step
        // skips the steps after it and is only logged.
        try {
            folderDao.deleteMandatory(discardedFolders);
            folderDao.updateMandatory(updateFolders);
            addMandatoryFoldersInDb(freshMandatoryFolders);
        } catch (DbOperationException dbException) {
            Logger.warn("[LogoutModule][clearTables] exception observed", dbException);
        }
    }

    /**
     * Completion is checked only while ApplicationState.getCurrent() is null, which startFilePush
     * sets before it sends any content. When the counts are still unequal, a cancelled schedule is
     * logged as a failed completion and the run is otherwise left pending.
     */
    private void checkFilePushComplete() {
        if (ApplicationState.getCurrent() != null)
            return;
        if (totalFileCount == completedCount) {
            onFilePushComplete();
        } else if (alarmManager.isFilePushCancelled()) {
            String errorReason = context.getResources().getString(R.string.event_file_push_completion_status_failed);
            errorReporter.logError(errorReason, SaveMode.SAVE_IN_DB, SaveMode.SEND_TO_MC);
        } else {
            // Example: totalFileCount 5 and completedCount 3 log "pending 2".
            Logger.debug("[FPM][checkFilePushComplete] pending " + (totalFileCount - completedCount));
        }
    }

    /**
     * The only place that clears filePushRunning, so a run whose counts never meet blocks later
     * calls to startFilePush.
     */
    private void onFilePushComplete() {
        filePushRunning = false;
        FilePushScheduleManager.sendStatusBroadcast(context, filePushSuccessful, "net.quaritor.securecontentlibrary.filepush.end.alarm");
        Logger.info("[FilePushManager][filePushComplete] File Push Complete Status : " + filePushSuccessful);
        Logger.info("[FilePushManager][startFilePush] File Push End at Time : " + DateUtils.getCurrentDateTime());
    }

    /**
     * Chooses the parser by repository type; the two SharePoint types share one parser and the two
     * OneDrive types share another. A type not listed here gives null, which fetchMandatoryFiles
     * drops.
     */
    private RepoFile createFile(MandatoryFile broadcastedFile, Repository repository) {
        RepoFile fileModel = null;
        switch (repository.getType()) {
            case WEBDAV:
                fileModel = webDavParser.parseFileItem(broadcastedFile, repository);
                break;
            case SHAREPOINT_ON_PREMISE:
                fileModel = sharePointParser.parseDocument(broadcastedFile, repository);
                break;
            case SHAREPOINT_ON_LINE:
                fileModel = sharePointParser.parseDocument(broadcastedFile, repository);
                break;
            case ONE_DRIVE:
            case ONE_DRIVE_PERSONAL:
                fileModel = oneDriveParser.buildItem(broadcastedFile, repository);
                break;
            case BOX:
                fileModel = boxParser.parseFile(broadcastedFile, repository);
                break;
            case NEXT_CLOUD:
                fileModel = nextCloudParser.buildFileModel(broadcastedFile, repository);
                break;
            case CONTENT_LIBRARY:
                fileModel = contentLibraryParser.parseFile(broadcastedFile, repository);
                break;
            case SMB:
                fileModel = smbParser.parseFile(broadcastedFile, repository);
                break;
        }
        return fileModel;
    }

    /**
     * Folder counterpart of createFile, with the same type mapping; an unlisted type gives null,
     * which fetchMandatoryFolders drops.
     */
    private Folder createFolder(MandatoryFile broadcastedFile, Repository repository) {
        Folder folderModel = null;
        switch (repository.getType()) {
            case WEBDAV:
                folderModel = webDavParser.parseFolderItem(broadcastedFile, repository);
                break;
            case SHAREPOINT_ON_PREMISE:
                folderModel = sharePointParser.parseEntry(broadcastedFile, repository);
                break;
            case SHAREPOINT_ON_LINE:
                folderModel = sharePointParser.parseEntry(broadcastedFile, repository);
                break;
            case ONE_DRIVE:
            case ONE_DRIVE_PERSONAL:
                folderModel = oneDriveParser.buildItemFromCollation(broadcastedFile, repository);
                break;
            case BOX:
                folderModel = boxParser.parseFolder(broadcastedFile, repository);
                break;
            case NEXT_CLOUD:
                folderModel = nextCloudParser.buildModel(broadcastedFile, repository);
                break;
            case CONTENT_LIBRARY:
                folderModel = contentLibraryParser.parseFolder(broadcastedFile, repository);
                break;
            case SMB:
                folderModel = smbParser.parseFolder(broadcastedFile, repository);
                break;
        }
        return folderModel;
    }

    /**
     * Only non-collection entries whose file name passes matchesPattern for their repository
     * become files. A repository with no matching entries adds nothing, and the result is empty
     * when no repositories are given.
     */
    private List<RepoFile> fetchMandatoryFiles(List<Repository> fetchedRepos) {
        List<RepoFile> fetchedFiles = new ArrayList<>();

        for (final Repository repo : fetchedRepos) {
            List<MandatoryFile> filteredFiles = new ArrayList<>();

            for (MandatoryFile broadcastedFile : repo.getNonCollectionFiles()) {
                boolean isEligible = webDavParser.matchesPattern(broadcastedFile.getFileName(), repo);
                if (isEligible) {
                    filteredFiles.add(broadcastedFile);
                }
            }

            if (filteredFiles.isEmpty()) continue;
            for (MandatoryFile broadcastedFile : filteredFiles) {
                RepoFile fileModel = createFile(broadcastedFile, repo);
                if (fileModel != null) fetchedFiles.add(fileModel);
            }
        }
        return fetchedFiles;
    }


    /**
     * Collection entries are taken without the name filter used for files; each one becomes a
     * Folder through createFolder, and null results are skipped.
     */
    private List<Folder> fetchMandatoryFolders(List<Repository> fetchedRepos) {
        List<Folder> fetchedFolders = new ArrayList<>();

        for (final Repository repo : fetchedRepos) {
            List<MandatoryFile> filteredFolders = repo.getCollectionFiles();

            if (filteredFolders.isEmpty()) continue;
            for (MandatoryFile broadcastedFile : filteredFolders) {
                Folder folderModel = createFolder(broadcastedFile, repo);
                if (folderModel != null) fetchedFolders.add(folderModel);
            }
        }
        return fetchedFolders;
    }

    /**
     * Reads with fetchAllFolders, the list used for the push itself, while syncing reads through
     * fetchAllFoldersMapped.
     */
    private List<Folder> loadMandatoryFolders() {
        List<Folder> mandatoryFoldersList = folderDao.fetchAllFolders();
        Logger.info("[FilePushManager][getMandatoryFoldersFromDB]Mandatory Folders List In UnSorted Order : " + mandatoryFoldersList);
        return mandatoryFoldersList;
    }

    private List<Folder> loadUnsortedFolders() {
        List<Folder> unsortedList = folderDao.fetchAllFoldersMapped();
        Logger.info("[FilePushManager][getMandatoryFoldersFromDB]Mandatory Folders List In UnSorted Order : " + unsortedList);
        return unsortedList;
    }

    /**
     * Files are added before folders, and Collections.sort is stable, so a file and a folder with
     * equal priority keep the file first.
     */
    private List<ContentEntity> getSortedMandatoryContent(List<RepoFile> mandatoryFilesList, List<Folder> mandatoryFolderList) {
        List<ContentEntity> mandatoryContent = new ArrayList<>();
        mandatoryContent.addAll(mandatoryFilesList);
        mandatoryContent.addAll(mandatoryFolderList);

        Logger.info("[FilePushManager][getSortedMandatoryContent]Mandatory Content List In UnSorted Order : " + mandatoryContent);
        SortModule sortModule = new SortModule(this.context);
        // The comparator depends on the sort key being the priority string resource; it is set
        // before getComparator is called.
        sortModule.setSortKey(context.getResources().getString(R.string.sort_by_priority));

        Collections.sort(mandatoryContent, sortModule.getComparator());
        Logger.info("[FilePushManager][getSortedMandatoryContent]Mandatory Content List In Sorted Order : " + mandatoryContent);
        return mandatoryContent;
    }

    /**
     * Counts an outcome only with Wi-Fi, or with cellular when the user allows cellular downloads.
     * With no network nothing is counted, so the run stays pending rather than completing.
     */
    private void updateCompletedCount() {
        if (connectionState.isNetworkConnected()) {
            if (connectionState.isWifiConnected())
                completedCount++;
            else if (connectionState.isCellularConnected() && contentStorage.isDownloadOverCellularAllowedByUser())
                completedCount++;
        }
    }

    /**
     * Resets the per-run state and registers this manager for download callbacks before any
     * download starts, so no early result is missed.
     */
    private List<RepoFile> beginFilePush() {
        filePushRunning = true;
        completedCount = 0;
        filePushSuccessful = true;
        contentManager.addListener(this);

        List<RepoFile> mandatoryFiles = getMandatoryFiles();
        List<Folder> mandatoryFolderList = loadMandatoryFolders();

        // Example: 3 stored files and 2 stored folders set totalFileCount to 5; each file a folder
        // task later reports raises it by one more.
        totalFileCount = mandatoryFiles.size() + mandatoryFolderList.size();
        return mandatoryFiles;
    }

    /**
     * Each file is queued first and then read back by URI and repository; the stored record gets
     * the fresh mandatory data and is written as a Payload mapping.
     */
    private void addMandatoryFilesInDb(List<RepoFile> freshFileList) {
        Logger.debug("[FilePushManager][addMandatoryFilesInDb] Inserting");

        for (RepoFile mandatoryFileItem : freshFileList) {
            Logger.info("Inserting Mandatory File : " + mandatoryFileItem + "from repository : " + mandatoryFileItem.getRepository().getRepositoryId());
            fileInserter.enqueueFile(mandatoryFileItem);
            RepoFile model = contentDao.fetchFileByUri(mandatoryFileItem.getUri(), mandatoryFileItem.getRepository());
            // Relies on fetchFileByUri finding a record for the file just queued.
            model.setMandatoryFile(mandatoryFileItem.getMandatoryFile());
            contentDao.insertMandatoryFileMapping(model, SecureContentDatabaseSchema.MandatoryFileMappingTable.MappingKind.Payload);
        }
    }

    /**
     * Works like addMandatoryFilesInDb: the stored folder is looked up by mapping URI and
     * repository and gets the fresh order data before insertMandatory.
     */
    private void addMandatoryFoldersInDb(List<Folder> freshFolderList) {
        Logger.debug("[FilePushManager][addMandatoryFilesInDb] Inserting");

        for (Folder folderItem : freshFolderList) {
            Logger.info("[FilePushManager][insertMandatoryFolder]Inserting Mandatory Folder : " + folderItem + "from repository : " + folderItem.getRepository().getRepositoryId());
            fileInserter.enqueueFolder(folderItem);
            Folder model = folderDao.findFolder(folderItem.getMappingUri(), folderItem.getRepository());
            model.setRepoInfo(folderItem.getRepoInfo());
            folderDao.insertMandatory(model);
        }
    }

    /**
     * Order matters: beginFilePush resets the counters and registers the listener before anything
     * is sent. With no mandatory content the run ends at once with the success status that
     * beginFilePush just set.
     */
    public void startFilePush() {
        if (filePushRunning) {
            Logger.info("[FilePushManager][startFilePush] File Push Already Running");
            return;
        }

        Logger.info("[FilePushManager][startFilePush] File Push Start at Time : " + DateUtils.getCurrentDateTime());
        beginFilePush();
        // Loaded again after beginFilePush counted them, so the list sent and totalFileCount come
        // from separate reads of the same tables.
        List<RepoFile> mandatoryFiles = getMandatoryFiles();
        List<ContentEntity> mandatoryContent;
        List<Folder> mandatoryFolders = loadMandatoryFolders();

        mandatoryContent = getSortedMandatoryContent(mandatoryFiles, mandatoryFolders);
        Logger.info("[FilePushManager][startFilePush] Mandatory Files List : " + mandatoryFiles);

        if (mandatoryContent.isEmpty()) {
            onFilePushComplete();
            return;
        }
        // Clearing the current state lets checkFilePushComplete act on callbacks from this run.
        ApplicationState.setCurrent(null);

        for (ContentEntity item : mandatoryContent) {
            sendMandatoryContent(item);
        }
    }

    /**
     * Removes one entry equal to the listener; a listener that was never added is ignored.
     */
    public void removeUiListener(FilePropertyListener listener) {
        if (uiComponents.contains(listener)) {
            uiComponents.remove(listener);
        }
    }

    @Override
    public void onStarted() {
    }

    /**
     * A failure still counts toward completion, so one failed item does not leave the run waiting;
     * it only changes the final status.
     */
    @Override
    public void onFailed() {
        filePushSuccessful = false;
        completedCount++;
        checkFilePushComplete();
    }

    /**
     * Counted without the network checks that updateCompletedCount applies.
     */
    @Override
    public void onCompleted() {
        completedCount++;
        checkFilePushComplete();
    }

    /**
     * The total grows before the download starts, so this file's later outcome is already expected
     * when checkFilePushComplete runs.
     */
    @Override
    public void onFileReady(RepoFile fileItem) {
        totalFileCount++;
        prepareFileForPush(fileItem);
    }

    /**
     * Folders are synced before files; each step catches and logs its own database errors, so a
     * folder failure does not stop the file sync.
     */
    public void syncMandatoryItems(List<Repository> repositories) {
        syncMandatoryFolders(repositories);
        syncMandatoryFiles(repositories);
    }

    /**
     * Same matching as syncMandatoryFolders, but the stored list comes from getMandatoryFiles and
     * the order lives on the mandatory file data. Example: stored {X order 1} and fresh {X order
     * 1} change nothing, because the matched pair is removed from both lists.
     */
    public void syncMandatoryFiles(List<Repository> repoList) {
        List<RepoFile> freshMandatoryFiles = fetchMandatoryFiles(repoList);
        List<RepoFile> duplicateMandatoryFiles = getMandatoryFiles();
        List<RepoFile> discardedFiles = new ArrayList<>();
        List<RepoFile> updateFiles = new ArrayList<>();

        Iterator<RepoFile> duplicateItems = duplicateMandatoryFiles.iterator();
        boolean match;
        outer:
        while (duplicateItems.hasNext()) {
            match = false;
            Iterator<RepoFile> freshItems = freshMandatoryFiles.iterator();
            RepoFile duplicateFile = duplicateItems.next();

            while (freshItems.hasNext()) {
                RepoFile freshFile = freshItems.next();
                if (duplicateFile.getRepository().getRepositoryId().equalsIgnoreCase(freshFile.getRepository().getRepositoryId())
                        && duplicateFile.getUri().equalsIgnoreCase(freshFile.getUri())) {
                    match = true;

                    //Update the data if the index is different
                    if (duplicateFile.getMandatoryFile().getOrder() != freshFile.getMandatoryFile().getOrder()) {
                        duplicateFile.getMandatoryFile().setOrder(freshFile.getMandatoryFile().getOrder());
                        updateFiles.add(duplicateFile);
                    }

                    freshItems.remove();
                    duplicateItems.remove();
                    continue outer;
                }
            }

            if (duplicateFile != null && !match) {
                discardedFiles.add(duplicateFile);
            }
        }

        try {
            contentDao.deleteMandatoryFiles(discardedFiles);
            contentDao.updateMandatoryFiles(updateFiles);
            addMandatoryFilesInDb(freshMandatoryFiles);
        } catch (DbOperationException dbException) {
            Logger.warn("[LogoutModule][clearTables] exception observed", dbException);
        }
    }

    /**
     * Passes through the schedule manager's last sync time text.
     */
    public String getPrimaryEndpoint() {
        return alarmManager.getLastSyncTimeText();
    }

    /**
     * Passes through the schedule manager's current push status.
     */
    public String getSecondaryEndpoint() {
        return alarmManager.getFilePushStatus();
    }

    /**
     * Only mandatory files count, and priority downloads are left out so that they do not change
     * this run's counters. Every other result is counted through updateCompletedCount before it is
     * sorted by event code.
     */
    @Override
    public void onDownloadCompleteOrFailure(int eventAction, final RepoFile fileChanged) {
        if (!fileChanged.isMandatory()) return;
        Logger.info("onDownloadCompleteOrFailure FilePushManager: " +eventAction + " "+fileChanged.isDownloadingPriority() + " -- "+fileChanged.getName());
        if (fileChanged.isDownloadingPriority()) {
            return;
        }

        String reason;
        updateCompletedCount();

        switch (eventAction) {
            // 1201 changes nothing besides the count.
            case 1201:
                break;

            case 1208:
                filePushSuccessful = false;
                // Passes the file to the conflict resolver with false as its last argument; the
                // return value is not used.
                downloadFailureHandler.isDownloadAllowedOnNetwork(fileChanged, context, false);
                break;

            case 1202:
                Logger.info("file FILE_DOWNLOAD_CANCELLED :" + fileChanged.getName());
                filePushSuccessful = false;
                break;

            case 1205:
            case 1206:
                Logger.info("file FILE_PROPERTY_FAILED_UNAUTHORIZED :" + fileChanged.getName());
                filePushSuccessful = false;
                reason = context.getResources().getQuantityString(R.plurals.event_file_push_failure_reason, 1, fileChanged.getFullPath2());
                errorReporter.logError(reason, SaveMode.SAVE_IN_DB);
                break;

            // Any other code is treated as a failure only while a network is connected, and with
            // cellular only when the user allows it. The repository is read again from storage so
            // the availability check below sees the stored settings.
            default:
                if (connectionState.isNetworkConnected()) {
                    if (connectionState.isWifiConnected())
                        filePushSuccessful = false;
                    else if (connectionState.isCellularConnected()) {
                        if (contentStorage.isDownloadOverCellularAllowedByUser())
                            filePushSuccessful = false;
                    }
                    fileChanged.setRepository(fileStorage.fetchRepository(fileChanged.getRepository().getRepositoryId()));

                    // The reason is chosen in order: unavailable repository, unsupported file
                    // type, then the general failure text, which is the plural form for quantity
                    // 2.
                    if (UrlUtils.isRepositoryUnavailable(fileChanged.getRepository())) {
                        reason = context.getResources().getQuantityString(R.plurals.event_file_push_failure_reason, 1, fileChanged.getFullPath2());
                    } else if (contentManager.isFileTypeNotSupported(fileChanged)) {
                        reason = fileChanged.getFullPath2() + " " + context.getString(R.string.file_type_not_supported);
                    } else {
                        reason = context.getResources().getQuantityString(R.plurals.event_file_push_failure_reason, 2, fileChanged.getFullPath2());
                    }
                    errorReporter.logError(reason, SaveMode.SAVE_IN_DB);
                }
        }

        // Logged for every counted result, followed by the completion check shared with the other
        // callbacks.
        Logger.report("File Push End for file : " + fileChanged.getName() + " of repository : " + fileChanged.getRepository() + " finished at : " + DateUtils.getCurrentDateTime(), true);
        checkFilePushComplete();
    }

    @Override
    public void onFileTypeNotSupportedCallBack(RepoFile fileChanged) {
        updateCompletedCount();
        checkFilePushComplete();
    }

    /**
     * Stored mandatory files, used both as the push list and as the stored side when syncing
     * files.
     */
    public List<RepoFile> getMandatoryFiles() {
        List<RepoFile> mandatoryFiles = contentDao.getMandatoryFiles();
        return mandatoryFiles;
    }

    @Override
    public void update(Object arg) {

    }

    public boolean isFilePushRunning() {
        return filePushRunning;
    }

    /**
     * Adds the listener once; if an equal one is already present it is replaced in place, so the
     * list keeps its order and has no duplicates.
     */
    public void addUiListener(final FilePropertyListener uiComponent) {
        if (!uiComponents.contains(uiComponent)) {
            uiComponents.add(uiComponent);
        } else {
            int matchedIndex = uiComponents.indexOf(uiComponent);
            uiComponents.set(matchedIndex, uiComponent);
        }
    }

    /**
     * A next sync is scheduled only when at least one mandatory file or folder is stored;
     * otherwise nothing is scheduled and only a debug line is logged.
     */
    public void scheduleFilePush() {
        if (getMandatoryFiles().isEmpty() && loadMandatoryFolders().isEmpty()) {
            Logger.debug("[FilePushManager][No Files in db for File Push]");
        } else {
            alarmManager.scheduleNextSync();
        }
    }
}
