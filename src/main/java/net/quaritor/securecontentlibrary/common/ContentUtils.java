/*
 * Builds local storage paths for repository content under the app's internal files directory:
 * download, edit, search-response, repository-response and temporary-download areas. Where a
 * caller needs them, it creates the directories and files through FileHelper. Every path has the
 * shape base directory, repository id, relative path. The relative path is an MD5-named folder
 * plus file name for NEXT_CLOUD repositories, or the file's own path with the repository's root
 * folder removed for the others. It also builds RepoFile and Folder models for new local content,
 * fills viewer and editor intents with permission extras, parses server timestamps, maps type
 * labels to content types and icons, and copies gallery content into local files.
 */
package net.quaritor.securecontentlibrary.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.common.base.Optional;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.remote.model.Repository;
import app.remote.model.Restrictions;

import coroutines.DispatcherProvider;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.coroutinetask.ContentCreationTask;
import net.quaritor.securecontentlibrary.helper.ImageNewContentHelper;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.tasks.DownloadTask2;
import net.quaritor.securecontentlibrary.common.AppUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Utility to hold all common utility methods.
 */
public final class ContentUtils {

    /**
     * Private constructor so the class is never instantiated; every member is static.
     */
    private ContentUtils() {
    }

    public static final String SETTINGS_FILE_NAME = "HubApplicationSettings.txt";

    /**
     * Result is download directory + separator + repository id + relative path. Example: id "r1",
     * root folder "/Shared", file path "/shared/docs/a.txt" gives "/docs/a.txt" after stripping,
     * then "<files>/download/r1/docs/a.txt".
     */
    public static String getDownloadPath(Context context, RepoFile file) {
        String path;
        if (file.getRepository().getType() == RepositoryType.NEXT_CLOUD) {
            path = getNextCloudRelativePath(file);
        } else {
            path = file.getPath();
            String rootFolder = file.getRepository().getFilterFromFolder().getTarget();
            // An empty root folder target leaves the file path as it is.
            if (!rootFolder.isEmpty()) {
                // Pattern.quote makes any regex metacharacters in the folder name literal, and
                // (?i) makes the match ignore case, so the first occurrence is removed whatever
                // its casing.
                path = path.replaceFirst("(?i)" + Pattern.quote(rootFolder), "");
            }
        }
        // Guarantees exactly one leading slash, so the repository id and the relative path are
        // always separated; the NEXT_CLOUD path already starts with "/".
        path = path.startsWith("/") ? path : "/" + path;
        return getDownloadDirectory(context) + File.separator + file.getRepository().getId() + path;
    }

    /**
     * Save-as variant: the repository is passed separately instead of read from the file. A root
     * folder that is null, empty or "/" is not stripped. As a side effect, the parent directory of
     * the returned path is created.
     */
    public static String getDownloadPathForSaveAs(Context context, Repository repository, RepoFile repoFile) {

        String path;
        if (repository.getType() == RepositoryType.NEXT_CLOUD) {
            path = getNextCloudRelativePath(repoFile);
        } else {
            path = repoFile.getPath();
            String rootFolder = repository.getFilterFromFolder().getTarget();
            // A root of "/" is skipped here, so the path's leading slash is not removed.
            if (!(rootFolder == null || rootFolder.isEmpty() || rootFolder.equals("/"))) {
                path = path.replaceFirst("(?i)" + Pattern.quote(rootFolder), "");
            }
        }

        String updatedPath = getDownloadDirectory(context) + File.separator + repository.getId() + path;
        Logger.debug("[ContentUtils][getDownloadDirectoryPathForSaveAs] path filePath: " + updatedPath);
        // The parent directory is everything before the last "/". It is created so the caller can
        // write the file straight away; the existence result is only logged.
        int index = updatedPath.lastIndexOf("/");
        if (index != -1) {
            String directoryPath = updatedPath.substring(0, index);
            Logger.debug("[ContentUtils][getDownloadPath] path exist: " + new FileHelper().createDirectory(directoryPath).exists());
        }

        return updatedPath;
    }

    /**
     * Edited copies live beside the download area, under "<files>/edit".
     */
    public static String getEditDirectory(@NotNull Context context) {
        return getFilesDirectoryPath(context) + File.separator + "edit";
    }

    /**
     * Mirrors getDownloadPath with the same stripping and leading-slash rules, so a file's edit
     * copy keeps the same relative layout as its download copy, only under the edit directory.
     */
    public static String getEditPath(Context context, RepoFile file) {
        String path;
        if (file.getRepository().getType() == RepositoryType.NEXT_CLOUD) {
            path = getNextCloudRelativePath(file);
        } else {
            path = file.getPath();
            String rootFolder = file.getRepository().getFilterFromFolder().getTarget();
            if (!rootFolder.isEmpty()) {
                path = path.replaceFirst("(?i)" + Pattern.quote(rootFolder), "");
            }
        }
        path = path.startsWith("/") ? path : "/" + path;
        return getEditDirectory(context) + File.separator + file.getRepository().getId() + path;
    }

    /**
     * Save-as variant for the edit area. It follows the same rules as getDownloadPathForSaveAs,
     * including creating the parent directory of the returned path.
     */
    public static String getEditPathForSaveAs(Context context, Repository repository, RepoFile repoFile) {

        String path;
        if (repository.getType() == RepositoryType.NEXT_CLOUD) {
            path = getNextCloudRelativePath(repoFile);
        } else {
            path = repoFile.getPath();
            String rootFolder = repository.getFilterFromFolder().getTarget();
            if (!(rootFolder == null || rootFolder.isEmpty() || rootFolder.equals("/"))) {
                path = path.replaceFirst("(?i)" + Pattern.quote(rootFolder), "");
            }
        }

        String updatedPath = getEditDirectory(context) + File.separator + repository.getId() + path;
        Logger.debug("[ContentUtils][getEditDirectoryPathForSaveAs] path filePath: " + updatedPath);
        int index = updatedPath.lastIndexOf("/");
        if (index != -1) {
            String directoryPath = updatedPath.substring(0, index);
            Logger.debug("[ContentUtils][getEditDirectoryPathForSaveAs] path exist: " + new FileHelper().createDirectory(directoryPath).exists());
        }
        return updatedPath;
    }

    /**
     * Makes sure the parent directory of the file's edit path exists, then returns the path's File
     * passed through FileHelper.canonicalize.
     */
    public static File getEditFile(@NotNull Context context, @NotNull RepoFile file) {
        FileHelper fileHelper = new FileHelper();
        String path = getEditPath(context, file);
        // getEditPath always contains "/" after the edit directory, so lastIndexOf never returns
        // -1 here.
        fileHelper.createDirectory(path.substring(0, path.lastIndexOf("/")));
        return fileHelper.canonicalize(new File(path));
    }

    /**
     * Same edit path and directory creation as getEditFile, but the File comes from
     * FileHelper.getFile.
     */
    public static File getEditedFile(@NotNull Context context, @NotNull RepoFile file) {
        FileHelper fileHelper = new FileHelper();
        String path = getEditPath(context, file);
        fileHelper.createDirectory(path.substring(0, path.lastIndexOf("/")));
        return fileHelper.getFile(path);
    }

    /**
     * Creates the parent directory, then the file itself through FileHelper.createFile, and
     * returns it.
     */
    public static File getDownloadFile(@NotNull Context context, @NotNull RepoFile file) {
        FileHelper fileHelper = new FileHelper();
        String path = getDownloadPath(context, file);
        fileHelper.createDirectory(path.substring(0, path.lastIndexOf("/")));
        return fileHelper.createFile(path);
    }

    /**
     * App-specific "shared" directory on external storage; Context.getExternalFilesDir returns
     * null when that storage is not available.
     */
    public static File getSharedDirectory(@NotNull Context context) {
        return context.getExternalFilesDir("shared");
    }

    /**
     * Builds a RepoFile for a new file named fileName inside folder. It is marked as downloaded
     * and carries a resolved content path and the folder's repository id. A null folder gives
     * null.
     */
    public static RepoFile createContentFromFolder(FolderDao folderDao, Folder folder, String fileName, String extension) {
        RepoFile file = null;
        if (folder != null) {
            int slashCount;
            String fileUri;
            // Joins folder path and name with exactly one slash: "/docs" + "a.txt" gives
            // "/docs/a.txt", and "/" + "a.txt" gives "/a.txt".
            fileUri = folder.getPath().endsWith("/") ? folder.getPath() + fileName : folder.getPath() + "/" + fileName;
            // The slash count serves as the depth, for example "/docs/a.txt" gives 2.
            slashCount = countSlashes(fileUri);

            // Created and modified times are both the current time. The content type comes from
            // the name's extension and is null when FileUtils finds no type.
            file = new RepoFile(folder.getPath(), "", fileUri, slashCount,
                    fileName, System.currentTimeMillis(), getContentTypeForFile(fileName), System.currentTimeMillis(),
                    folder.getRepository(), 0L, -1);
            // Content created locally already exists on the device, so it starts in the DOWNLOADED
            // state.
            file.setDownloadState(DownloadStatus.DOWNLOADED);
            file.setContentPath(resolveContentPath(file));

            Repository repository = folder.getRepository();
            final String rootFolder = repository.getFilterFromFolder().getTarget();
            // When the folder is the repository root "/" but the repository is filtered to a
            // different root folder, the folder-repository id is looked up through folderDao by
            // that filter target, not from the folder's own id map.
            if ("/".equals(folder.getPath()) && !"/".equals(rootFolder)) {
                file.setFolderRepositoryId(folderDao.getFolderRepositoryId(rootFolder, repository.getId()));
            } else {
                file.setFolderRepositoryId(folder.getFolderRepositoryIds().get(repository.getId()));
            }
            // Changes the passed folder: it is flagged virtual only for MY_FILES repositories.
            folder.setVirtual(folder.getRepository().getType() == RepositoryType.MY_FILES);
        }

        return file;
    }

    /**
     * Returns the text after the last "/". With no slash the index is -1, so the whole string
     * comes back; with a trailing slash the result is empty.
     */
    public static String getFileName(@NotNull String filePath) {
        int index = filePath.lastIndexOf("/");
        return filePath.substring(index + 1);
    }

    /**
     * Builds a child Folder with the same one-slash joining and slash-count depth as
     * createContentFromFolder. It is always flagged virtual; a null parent gives null.
     */
    public static Folder createSubFolder(Folder folder, String subFolderName) {
        Folder subFolder = null;
        if (folder != null) {
            String subFolderUri;
            subFolderUri = folder.getPath().endsWith("/") ? folder.getPath() + subFolderName : folder.getPath() + "/" + subFolderName;
            int slashCount;
            slashCount = countSlashes(subFolderUri);
            subFolder = new Folder(folder.getPath(), "", subFolderUri, slashCount, subFolderName, System.currentTimeMillis(),
                    System.currentTimeMillis(), folder.getRepository());
            subFolder.setVirtual(true);
        }
        return subFolder;
    }

    /**
     * Uses the same type labels as toContentType. Null or any other label maps to the unknown
     * icon.
     */
    public static int getTypeIconResource(String fileType) {
        int iconResource;

        if ("Text".equals(fileType)) {
            iconResource = R.drawable.info_text;
        } else if ("Document".equals(fileType)) {
            iconResource = R.drawable.info_word;
        } else if ("Presentations".equals(fileType)) {
            iconResource = R.drawable.info_presentation;
        } else if ("Spreadsheets".equals(fileType)) {
            iconResource = R.drawable.info_spreadsheet;
        } else if ("Images".equals(fileType)) {
            iconResource = R.drawable.info_image;
        } else if ("PDF".equals(fileType)) {
            iconResource = R.drawable.info_pdf;
        } else if ("Video".equals(fileType)) {
            iconResource = R.drawable.info_video;
        } else if ("Audio".equals(fileType)) {
            iconResource = R.drawable.info_audio;
        } else if ("HTML".equals(fileType)) {
            iconResource = R.drawable.info_html;
        } else {
            iconResource = R.drawable.info_unknown;
        }
        return iconResource;
    }

    @androidx.annotation.NonNull
    private static String getNextCloudRelativePath(RepoFile repoFile) {
        String uri = repoFile.getRepository().getId() + repoFile.getPath();
        StringBuilder pathBuilder = new StringBuilder();
        String hashedUri = Hashing.md5().hashString(uri, StandardCharsets.UTF_8).toString();
        pathBuilder.append("/");
        pathBuilder.append(hashedUri);
        pathBuilder.append("/");
        pathBuilder.append(repoFile.getName());
        return pathBuilder.toString();
    }

    /**
     * Applies permissions to the intent which will be used to launch the video and image viewer.
     *
     * @param intent       intent.
     * @param restrictions restrictions
     */
    public static void applyViewerPermissions(Intent intent, Restrictions restrictions) {
        // Null restrictions leave the intent untouched.
        if (restrictions != null) {
            if (restrictions.isAllowEdit()) {
                // Editing is enabled only when restrictions allow it and the caller has not set
                // "edit_mode_required" to false; a missing extra counts as true.
                int canEdit = intent.getBooleanExtra("edit_mode_required", true) ? 1 : 0;
                intent.putExtra("ENABLE_EDIT", canEdit);
                intent.putExtra("ENABLE_SAVE", 1);
                // Clipboard access needs copy-paste allowed and editing enabled. When editing is
                // not allowed, ENABLE_CLIPBOARD is never put.
                if (restrictions.isAllowCopyPaste() && canEdit != 0) {
                    intent.putExtra("ENABLE_CLIPBOARD", 1);
                } else {
                    intent.putExtra("ENABLE_CLIPBOARD", 0);
                }
            } else {
                intent.putExtra("ENABLE_EDIT", 0);
                intent.putExtra("ENABLE_SAVE", 0);
            }

            // The viewer always gets save-as and PDF export turned off, whatever the restrictions
            // say.
            intent.putExtra("ENABLE_SAVEAS", 0);
            intent.putExtra("ENABLE_PDF_EXPORT", 0);

            // The share permission controls the email extra.
            if (restrictions.isAllowShare()) {
                intent.putExtra("ENABLE_EMAIL", 1);
            } else {
                intent.putExtra("ENABLE_EMAIL", 0);
            }

            if (restrictions.isAllowPrint()) {
                intent.putExtra("ENABLE_PRINT", 1);
            } else {
                intent.putExtra("ENABLE_PRINT", 0);
            }

            // Upload and upload-as are always off for the viewer.
            intent.putExtra("ENABLE_UPLOAD", 0);
            intent.putExtra("ENABLE_UPLOADAS", 0);
        }
    }

    /**
     * Applies permissions to the intent which will be used to launch the editor.
     *
     * @param intent              intent.
     * @param appStoredPreference App stored preference.
     */
    public static void applyEditorPermissions(Intent intent, AppStoredPreferences appStoredPreference) {
        // Editor flags come from stored preferences, not repository restrictions. Edit and save
        // are always on, and null preferences leave the intent untouched.
        if (appStoredPreference != null) {
            intent.putExtra("ENABLE_EDIT", 1);
            intent.putExtra("ENABLE_SAVE", 1);

            if (appStoredPreference.isEnableCopy()) {
                intent.putExtra("ENABLE_CLIPBOARD", 1);
            } else {
                intent.putExtra("ENABLE_CLIPBOARD", 0);
            }

            intent.putExtra("ENABLE_SAVEAS", 0);
            intent.putExtra("ENABLE_PDF_EXPORT", 0);

            if (appStoredPreference.isEnableFileShare()) {
                intent.putExtra("ENABLE_EMAIL", 1);
            } else {
                intent.putExtra("ENABLE_EMAIL", 0);
            }

            if (appStoredPreference.isEnableFilePrint()) {
                intent.putExtra("ENABLE_PRINT", 1);
            } else {
                intent.putExtra("ENABLE_PRINT", 0);
            }

            intent.putExtra("ENABLE_UPLOAD", 0);
            intent.putExtra("ENABLE_UPLOADAS", 0);
            // Of the two permission methods, only the editor enables new content creation.
            intent.putExtra("ENABLE_CONTENT_CREATION_NEW", 1);
        }
    }

    /**
     * Builds a RepoFile for a copy of repoFile, named with a timestamp suffix, in the "/" folder
     * of the repository fetched by the fixed id. Only the model is built; no bytes are copied. It
     * is synchronized on ContentUtils.class.
     */
    public synchronized static RepoFile createDuplicateContent(RepoFile repoFile, FolderDao folderDao, RepositoryDao repositoryDao) {
        String fileName = repoFile.getName();
        // With no dot the split point is the end of the name, so the extension is empty.
        // "report.docx" becomes "report" + "(" + stamp + ")" + ".docx"; ".bashrc" has an empty
        // base name.
        int dotIndex = fileName.lastIndexOf(".") < 0 ? fileName.length() : fileName.lastIndexOf(".");
        String fileNameWithOutExt = fileName.substring(0, dotIndex);
        String fileExt = fileName.substring(dotIndex);
        // Colons are removed from the timestamp because ':' is one of the characters
        // containsInvalidChars rejects.
        String dateTime = UrlUtils.getTimestamp().replaceAll(":", "");
        String modifiedFileName = fileNameWithOutExt + "(" + dateTime + ")" + fileExt;
        RepoFile file = createContentFromFolder(folderDao, folderDao.findFolderByRepository("/", repositoryDao.fetchRepository("c1d51244-1c8c-4941-bb41-04c7b19e976f")), modifiedFileName, fileExt);
        // Only the size is carried over from the source file.
        file.setSize(repoFile.getSize());
        return file;
    }

    public static String getDownloadDirectory(@NotNull Context context) {
        return getFilesDirectoryPath(context) + File.separator + "download";
    }

    public static String getSearchResponseDirectory(@NotNull Context context) {
        return getFilesDirectoryPath(context) + File.separator + "SearchResponse";
    }

    /**
     * Gives "<files>/SearchResponse/<repoId>/search.xml", the same file createSearchResponseFile
     * recreates.
     */
    public static String getSearchResponseFilePath(@NotNull Context context, Repository repository) {
        return getSearchResponseDirectory(context) + File.separator + repository.getId() + "/search.xml";
    }

    public static String getTemporaryDownloadDirectory(@NotNull Context context) {
        return getFilesDirectoryPath(context) + File.separator + "temporaryDownload";
    }

    /**
     * Null gives "". Input longer than 200 characters keeps the first 99 and the last 98
     * characters around "...", so the result is exactly 200. For 250 characters that is indexes
     * 0–98, "...", then 152–249; exactly 200 comes back unchanged.
     */
    public synchronized static String truncate(AppSettings settings, String input) {
        if (input == null) {
            return "";
        } else {
            if (input.length() > 200) {
                String start = input.substring(0, 99);
                String end = input.substring(input.length() - 98);
                return start + "..." + end;
            }
        }
        return input;
    }

    /**
     * Counts slashes as the length lost when they are removed: "/a/b/" has length 5 and "ab" has
     * length 2, so 3.
     */
    public static int countSlashes(String subFolderUri) {
        return subFolderUri.length() - subFolderUri.replace("/", "").length();
    }

    public static boolean containsInvalidChars(String name) {
        // The character class matches any single / : * ? " < ' > \ or |. Any one of them gives
        // true; an empty name gives false.
        String matchString = "[\\/:*?\"<'>\\\\|]";
        Pattern containsInvalidChar = Pattern.compile(matchString);

        String stringToMatch = name.replaceAll("/", Matcher.quoteReplacement("\\/"));
        Matcher matcher = containsInvalidChar.matcher(stringToMatch);

        return matcher.find();
    }

    private static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts; read-only or absent storage gives false.
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    private static File getPublicDownloadsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Copies the gallery item to a fresh image path from ImageNewContentHelper and returns that
     * path, or "" when the copy fails.
     */
    public static String getPathFromUri(final Context context, Uri galleryFileUri) {

        return resolveGalleryUriToPath(context, galleryFileUri, ImageNewContentHelper.getNewImagePath(new WeakReference<>(context)));
    }

    public static void startContentCreationTask(ContentCreationManager contentCreationManager,
                                                Context context,
                                                TaskUtils taskUtils,
                                                Intent intent,
                                                String fileType,
                                                DispatcherProvider coroutinesDispatchers) {
        // Each call creates a new task instance and passes all arguments through to execute.
        ContentCreationTask contentCreationTask = new ContentCreationTask();
        contentCreationTask.execute(contentCreationManager, context, taskUtils, intent, fileType, coroutinesDispatchers);
    }

    /**
     * Ensures "<files>/RepositoryResponse/<repoId>" exists, deletes any earlier file at
     * sourceFilePath beneath it, and returns the location passed through FileHelper.canonicalize.
     */
    public static File createContentCollationPath(@NotNull Context context, Repository repository, String sourceFilePath) {
        String directory = getRepositoryResponsePath(context, repository);
        FileHelper fileHelper = new FileHelper();
        File contentResponseDir = fileHelper.createDirectory(directory);
        File contentResponsePath = new File(contentResponseDir + "/" + sourceFilePath);
        // A leftover response from an earlier request is removed, so the new response starts at an
        // empty location.
        if (contentResponsePath.exists()) {
            contentResponsePath.delete();
        }

        contentResponsePath = fileHelper.canonicalize(contentResponsePath);

        Logger.debug("[ContentUtils][createContentResponsePath] : returning content collation path : " + contentResponsePath.getPath());
        return contentResponsePath;
    }

    /**
     * Replaces "<files>/SearchResponse/<repoId>/search.xml": any existing file is deleted first,
     * then a fresh one is created and returned.
     */
    public static File createSearchResponseFile(@NotNull String repoId, @NotNull Context context) {
        String directory = getSearchResponseDirectory(context) + File.separator + repoId;
        FileHelper fileHelper = new FileHelper();
        File contentResponseDir = fileHelper.createDirectory(directory);
        File contentResponsePath = new File(contentResponseDir + "/" + "search.xml");

        FileHelper.deleteFile(contentResponsePath);
        contentResponsePath = fileHelper.createFile(contentResponseDir + "/" + "search.xml");

        Logger.debug("[ContentUtils][createContentResponsePath] : returning content collation path : " + contentResponsePath.getPath());
        return contentResponsePath;
    }

    /**
     * Creates a file under "<files>/temporaryDownload/<repositoryId>" named by the URI-decoded
     * filePath. Throws IllegalArgumentException when the decoded name resolves outside that
     * directory.
     */
    public static File createTemporaryDownloadFile(@NotNull Context context, @NotNull String filePath, String repositoryId) {
        String directory = getTemporaryDownloadDirectory(context);
        FileHelper fileHelper = new FileHelper();
        File contentResponseDir = fileHelper.createDirectory(directory + "/" + repositoryId);
        // Decoding happens before the containment check, so encoded separators are checked as real
        // ones: "..%2Fx" decodes to "../x", which resolves to a parent directory and is rejected.
        String fileName = Uri.decode(filePath);
        if (!isWithinDirectory(contentResponseDir, new File(contentResponseDir + "/" + fileName))) {
            throw new IllegalArgumentException("File path resolves outside of the temporary download directory");
        }
        File contentResponsePath = fileHelper.createFile(contentResponseDir + "/" + fileName);

        Logger.debug("[ContentUtils][createTemporaryDownloadPath] : returning download path : " + contentResponsePath.getPath());
        return contentResponsePath;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. An IOException counts as outside.
     */
    private static boolean isWithinDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            // The trailing separator stops a sibling with a longer name from matching: base
            // "/t/r1" must not accept "/t/r10/x".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            Logger.error("[ContentUtils][isWithinDirectory] error : " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Deletes the edited file.
     *
     * @param context           context.
     * @param sourceFileDetails source file details.
     */
    public static void deleteEditedFile(Context context, RepoFile sourceFileDetails) {
        // getEditedFile also creates the parent directory. delete returns false when the file is
        // absent, and that outcome is only logged.
        File file = getEditedFile(context, sourceFileDetails);

        if (file.delete()) {
            Logger.debug("[ContentUtils][deleteEditedFile] deleted edited file");
        } else {
            Logger.debug("[ContentUtils][deleteEditedFile] unable to edited file");
        }
    }

    /**
     * Deletes all the edit directories for all the repositories.
     *
     * @param context      context.
     * @param repositories repositories
     */
    public static void deleteEditFiles(@NotNull Context context, List<Repository> repositories) {
        FileHelper fileHelper = new FileHelper();
        // Removes each listed repository's folder under the edit directory; the edit directory
        // itself and folders of unlisted repositories stay.
        for (Repository repository : repositories) {
            File repoDir = new File(getEditDirectory(context) + "/" + repository.getId());
            if (repoDir.exists()) {
                FileHelper.deleteFile(repoDir);
            }
        }
    }

    /**
     * Deletes all the download directories for all the repositories.
     *
     * @param context      context.
     * @param repositories repositories
     */
    public static void deleteDownloadFiles(@NotNull Context context, List<Repository> repositories) {
        FileHelper fileHelper = new FileHelper();
        // Same as deleteEditFiles, but for each repository's folder under the download directory.
        for (Repository repository : repositories) {
            File repoDir = new File(getDownloadDirectory(context) + "/" + repository.getId());
            if (repoDir.exists()) {
                FileHelper.deleteFile(repoDir);
            }
        }
    }

    /**
     * Deletes all search response.
     *
     * @param context context,
     */
    public static void deleteSearchResponse(Context context) {
        // Removes the whole search-response directory, for all repositories at once.
        FileHelper.deleteFile(new File(getSearchResponseDirectory(context)));
    }

    /**
     * Marks the file as downloaded and stores it before building the task, so DownloadTask2
     * receives DOWNLOADED as its state. It then runs the task, updates the sync state and returns
     * the row read back from the database. It is synchronized on ContentUtils.class.
     */
    public static synchronized RepoFile downloadContent(ContentDbWrapper contentDbWrapper,
                                                        FileDao fileDao,
                                                        RepoFile repoFile,
                                                        boolean openContent) {
        repoFile.setDownloadState(DownloadStatus.DOWNLOADED);
        fileDao.insertOrUpdateFileByMappingUri(repoFile);

        DownloadTask2 downloadTask =
                new DownloadTask2(contentDbWrapper, repoFile.getDownloadState(), repoFile.getRepository());
        downloadTask.setUri(repoFile.getUri());
        downloadTask.setVersion(repoFile.getVersion2());
        downloadTask.setTime(new Date(repoFile.getLastModified()));
        // Calling doInBackground directly runs the task on the calling thread, so this method
        // blocks until the task returns.
        downloadTask.doInBackground();

        fileDao.updateFileSyncState(repoFile, openContent);
        // Returns the stored row rather than the argument, so the caller sees the fields the DAO
        // updates wrote.
        return fileDao.fetchFileByUri(repoFile.getUri(), repoFile.getRepository());
    }

    /**
     * Returns a folder path under the public Downloads directory, creating the folder if needed.
     * Returns "" when external storage is not mounted or the folder still does not exist.
     */
    public static String getExternalPath(final String path) {
        String externalPath = "";
        if (isExternalStorageMounted()) {
            externalPath = createExternalEventLogFolder(path);
        }
        return externalPath;
    }

    /**
     * Builds the target under Downloads and creates each missing segment one level at a time:
     * "logs/app" makes Downloads/logs, then Downloads/logs/app.
     */
    private static String createExternalEventLogFolder(final String path) {
        String storageFolder;
        if (path.startsWith("/")) {
            storageFolder = getPublicDownloadsDirectory() + path;
        } else {
            storageFolder = getPublicDownloadsDirectory() + File.separator + path;
        }

        final File kioskStorageFolder = new File(storageFolder);
        if (!kioskStorageFolder.exists()) {
            // Removing the Downloads prefix plus separator leaves the relative segments:
            // "/logs/app" gives "<Downloads>/logs/app", then "logs/app".
            String actualPath = storageFolder.replace(getPublicDownloadsDirectory() + File.separator, "");
            String[] structureArray = actualPath.split("/");

            StringBuilder kioskPath = new StringBuilder(getPublicDownloadsDirectory().getPath());

            try {
                for (String folder : structureArray) {
                    kioskPath.append(File.separator);
                    kioskPath.append(folder);
                    File kioskFolder = new File(kioskPath.toString());
                    if (!kioskFolder.exists()) {
                        // mkdir creates only one level, which is why the loop walks the segments.
                        // A failed mkdir is not logged, and the loop goes on.
                        if (kioskFolder.mkdir()) {
                            Logger.info("[ContentUtils]" + folder, false);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.warn("Exception in [createExternalEventLogFolder][ContentUtils] +" + e, false);
            }
        }

        // The final existence check decides the result, so any segment that could not be created
        // gives "".
        if (kioskStorageFolder.exists()) {
            return storageFolder;
        }
        return "";
    }

    public static String getRepositoryResponseDirectory(@NotNull Context context) {
        return getFilesDirectoryPath(context) + File.separator + "RepositoryResponse";
    }

    public static String getFilesDirectoryPath(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * The directory under which the app keeps its files, the base of the viewer's own directories.
     */
    public static String getBasePath(Context context) {
        return getFilesDirectoryPath(context);
    }

    /**
     * Directory that createContentCollationPath creates and writes into.
     */
    public static String getRepositoryResponsePath(@NotNull Context context, Repository repository) {
        return getRepositoryResponseDirectory(context) + File.separator + repository.getId();
    }

    /**
     * Reads the first 19 characters in "yyyy-MM-dd'T'HH:mm:ss" form as UTC. Empty input or a parse
     * failure gives 0, which callers cannot tell apart from the epoch.
     */
    public static long parseContentCreationTime(@NotNull String creationTime) {
        if (TextUtils.isEmpty(creationTime)) {
            return 0;
        }

        // A new SimpleDateFormat is built on each call because instances are not thread-safe and
        // this method is not synchronized.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            /*
             * Retrieve the date up to the last second of time and ignore
             * milliseconds and timezone, if present.
             */
            Date parsedDate = format.parse(creationTime.substring(0, Math.min(19, creationTime.length())));
            long parsedCreationTime = parsedDate.getTime();
            Logger.debug("[ContentUtils][getContentCreationTime] " + parsedDate);
            return parsedCreationTime;
        } catch (ParseException e) {
            Logger.error("[ContentUtils][getContentCreationTime] Parser Exception raised" + e);
            return 0;
        }
    }

    /**
     * Null when FileUtils reports no type; otherwise toContentType, which gives NOTRECOGNIZED for
     * unmatched labels.
     */
    public static ContentType getContentTypeForFile(String fileName) {
        final String fileType = FileUtils.getFileType(fileName);
        ContentType contentType = null;
        if (fileType != null) {
            contentType = toContentType(fileType);
        }
        return contentType;
    }

    /**
     * Parses the HTTP-style "EEE, dd MMM yyyy HH:mm:ss" form as UTC. Empty input or a parse
     * failure gives 0.
     */
    public static long parseContentModifiedTime(@NotNull String modifiedTime) {
        if (TextUtils.isEmpty(modifiedTime)) {
            return 0;
        }
        // Locale.ENGLISH lets English day and month names parse on any device locale.
        // DateFormat.parse(String) ignores text after the pattern, such as a trailing zone name.
        final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long parsedContentTime;
        try {
            final Date parsedDate = format.parse(modifiedTime);
            parsedContentTime = parsedDate.getTime();
            Logger.debug("[ContentUtils][getContentModifiedTime] : " + parsedDate);
            return parsedContentTime;
        } catch (ParseException ex) {
            Logger.error("[ContentUtils][getContentModifiedTime] Parser Exception raised" + ex);
            return 0;
        }
    }

    /**
     * Returns a name only for URIs that contain "/" and end with "/": "a/b/My%20Docs/" gives "My
     * Docs". Any other input, including null, gives absent.
     */
    public static Optional<String> getContentName(String uri) {
        // Check the uri for folder-ness, and get the last part
        Optional<String> fileNameOptional = Optional.absent();
        if (!TextUtils.isEmpty(uri) && uri.contains("/")) {
            if (uri.endsWith("/")) {
                //folder case, so get the name
                String urlString = uri.substring(0, uri.length() - 1);
                String fileName = urlString.substring(urlString.lastIndexOf('/') + 1);
                Logger.debug("[ContentUtils] [getContentName] : file name : " + fileName + " uri : " + urlString);
                try {
                    // URLDecoder also turns '+' into a space. "UTF-8" is always supported, so the
                    // fallback to the raw segment should not run.
                    fileNameOptional = Optional.of(URLDecoder.decode(fileName, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger.error("[ContentUtils] [getContentName] : Exception in decoding the content name" + e);
                    fileNameOptional = Optional.of(fileName);
                }
            }
        }
        return fileNameOptional;
    }

    /**
     * The labels match those in getTypeIconResource. Null or any unlisted label stays
     * NOTRECOGNIZED.
     */
    public static ContentType toContentType(String itemType) {
        ContentType contentType = ContentType.NOTRECOGNIZED;
        if ("Text".equals(itemType)) {
            contentType = ContentType.TEXT;
        } else if ("Document".equals(itemType)) {
            contentType = ContentType.DOCUMENT;
        } else if ("Presentations".equals(itemType)) {
            contentType = ContentType.POWERPOINT;
        } else if ("Spreadsheets".equals(itemType)) {
            contentType = ContentType.EXCEL;
        } else if ("Images".equals(itemType)) {
            contentType = ContentType.IMAGE;
        } else if ("PDF".equals(itemType)) {
            contentType = ContentType.PDF;
        } else if ("Audio".equals(itemType)) {
            contentType = ContentType.AUDIO;
        } else if ("Video".equals(itemType)) {
            contentType = ContentType.VIDEO;
        } else if ("HTML".equals(itemType)) {
            contentType = ContentType.WEB;
        }

        return contentType;
    }

    /**
     * SharePoint repositories (on-premise and online) get the path with the root folder replaced
     * by "/", passed through UrlUtils.resolveSharePointPath. Every other type uses the file's own
     * path.
     */
    private static String resolveContentPath(final RepoFile file) {
        String rootFolder = file.getRepository().getFilterFromFolder().getTarget();
        String sharePointPath = file.getPath();
        // Unlike the storage-path methods, this match is case-sensitive.
        sharePointPath = sharePointPath.replaceFirst(Pattern.quote(rootFolder), "/");
        if (file.getRepository().getType() == RepositoryType.SHAREPOINT_ON_PREMISE ||
                file.getRepository().getType() == RepositoryType.SHAREPOINT_ON_LINE) {

            sharePointPath = UrlUtils.resolveSharePointPath(sharePointPath, file.getRepository(), new UriUtils());
        } else {
            sharePointPath = file.getPath();
        }
        return sharePointPath;
    }

    public static String getDebugFolder(Context context) {
        return getFilesDirectoryPath(context) + File.separator + "debugFolder";
    }

    public static File getLogsFolder(Context context) {
        return new File(getFilesDirectoryPath(context), "SOTI_LOGS");
    }

    /**
     * Copies the content behind assetUri to abstractPath, with its extension replaced by the one
     * for the URI's MIME type. Returns the new path, or "" when the stream is null or an
     * IOException occurs.
     */
    public static String resolveGalleryUriToPath(Context context, Uri assetUri, String abstractPath) {

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        ContentResolver contentResolver = context.getContentResolver();
        String extension = mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(assetUri));

        // Keeps everything up to and including the last dot: "/x/img.jpg" with "png" gives
        // "/x/img.png". With no dot, index -1 + 1 is 0, so only the extension remains.
        String newAbstractPath = abstractPath.substring(0, abstractPath.lastIndexOf(".") + 1) + extension;

        try (InputStream is = contentResolver.openInputStream(assetUri)) {

            if (is != null) {
                // copy the content into a temporary file
                File file = new File(newAbstractPath);
                // Registers the copy for deletion when the virtual machine exits normally.
                file.deleteOnExit();
                try (FileOutputStream os = new FileOutputStream(file)) {
                    ByteStreams.copy(is, os);
                }
                is.close();
                return newAbstractPath;
            } else {
                return "";
            }
        } catch (IOException e) {
            Logger.error("[ContentUtils][resolveGalleryUriToPath] error : " + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Like the three wrappers below, this delegates to truncate, so every display and file name
     * shares the same 200-character limit.
     */
    public static String getDisplayName(AppSettings settings, String name) {
        return truncate(settings, name);
    }

    public static String formatFileName(AppSettings settings, String name) {
        return truncate(settings, name);
    }

    public static String formatContentName(AppSettings settings, String name) {
        return truncate(settings, name);
    }

    public static String getRepoDisplayName(AppSettings settings, String name) {
        return truncate(settings, name);
    }

    /**
     * The local path of a file is its download path.
     */
    public static String getLocalFilePath(Context context, RepoFile file) {
        return getDownloadPath(context, file);
    }

    /**
     * The type icon of files with this extension (without the dot).
     */
    public static int getIconForExtension(String extension) {
        // A dot is prepended so FileUtils.getFileType sees a file name: "pdf" is passed as ".pdf".
        return getTypeIconResource(FileUtils.getFileType("." + extension));
    }

    public static void saveImageAs(ContentCreationManager contentCreationManager,
                                   Context context,
                                   TaskUtils taskUtils,
                                   Intent intent,
                                   String fileType,
                                   DispatcherProvider coroutinesDispatchers) {
        // Same as startContentCreationTask; the file type argument decides what the task creates.
        startContentCreationTask(contentCreationManager, context, taskUtils, intent, fileType, coroutinesDispatchers);
    }
}
